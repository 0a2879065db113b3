/*
 * Message holding options_ and settings_ behind a presence bit field, with a default instance
 * registered in MessageBase. dynamicMethod maps request 1 to the byte 1, 3 to a RawMessage, 4 to a
 * new instance, 5 to a DefaultWrapper builder and 6 to the default instance. Request 2 and any
 * other number throw a NullPointerException through throw null.
 */
package app.util;

public final class RequestProto extends MessageBase {
    private final static RequestProto DEFAULT_INSTANCE = new RequestProto();
    private int bitField0_;
    private ToggleSettingsProto options_;
    private ProtoMessage settings_;

    static {
        MessageBase.registerDefaultInstance(RequestProto.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
                break;
            case 2:
                Object[] objects = new Object[]{"", "", ""};
                return new RawMessage(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new RequestProto();
            case 4:
                return new DefaultWrapper(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
        throw null;
    }
}
