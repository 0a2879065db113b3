/*
 * Message type with no declared accessors, whose dynamicMethod answers framework requests by
 * operation number and whose default instance is registered when the class loads.
 */
package app.util;

public final class ProtoMessageOne extends MessageBase {
    private static final ProtoMessageOne DEFAULT_INSTANCE = new ProtoMessageOne();
    private int bitField;
    private PayloadMessage payload;
    private TimedEvent extra;

    @Override
    public final Object dynamicMethod(int operation) {
        // Operation 1 returns 1, 3 returns schema info, 4 returns a new instance, 5 returns a
        // builder and 6 returns the default instance.
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] info = {"", "", ""};
                return new RawMessage(DEFAULT_INSTANCE, "", info);
            case 3:
                return new ProtoMessageOne();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                // Operation 2 and unknown operations throw NullPointerException.
                throw null;
        }
    }

    static {
        MessageBase.registerDefaultInstance(ProtoMessageOne.class, DEFAULT_INSTANCE);
    }
}
