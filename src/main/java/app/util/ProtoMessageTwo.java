/*
 * Message type with list, count and oneof-style state/value fields, handled like ProtoMessageOne
 * through dynamicMethod and registered at class load.
 */
package app.util;

public final class ProtoMessageTwo extends MessageBase {
    private static final ProtoMessageTwo DEFAULT_INSTANCE = new ProtoMessageTwo();
    private int bitField;
    private int state = 0;
    private Object value;
    private int count;
    private ProtoList first;
    private ProtoList second;
    private int total;
    private int flags;

    @Override
    public final Object dynamicMethod(int operation) {
        switch (operation - 1) {
            case 0:
                return (byte) 1;
            case 2:
                // Mixes field-name slots with enum verifiers and the EntryMessage class, which
                // describes list element types for the schema.
                Object[] info = {"", "", "", "", EnumVerifiers.B, "", EnumVerifiers.C, "", "", "", EnumVerifiers.D, EntryMessage.class};
                return new RawMessage(DEFAULT_INSTANCE, "", info);
            case 3:
                return new ProtoMessageTwo();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                // Operation 2 and unlisted operations throw NullPointerException.
                throw null;
        }
    }

    static {
        MessageBase.registerDefaultInstance(ProtoMessageTwo.class, DEFAULT_INSTANCE);
    }
}
