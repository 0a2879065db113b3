/*
 * Defines a message type with a single shared default instance, which is registered with
 * MessageBase when the class loads.
 */
package app.util;

public final class ProtoMessage extends MessageBase {
    private static final ProtoMessage defaultInstance = new ProtoMessage();
    private int count;
    private int flags;

    static {
        MessageBase.registerDefaultInstance(ProtoMessage.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Dispatches on i - 1. Code 1 returns the byte 1, 3 a RawMessage on the default instance,
        // 4 a fresh instance, 5 a wrapper of the default and 6 the default itself. Any other code,
        // 2 included, reaches throw null and so throws a NullPointerException.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new RawMessage(defaultInstance, "", new Object[]{"", "", ParserUtils.VERIFIER});
            case 3:
                return new ProtoMessage();
            case 4:
                return new DefaultWrapper(defaultInstance);
            case 5:
                return defaultInstance;
            default:
                throw null;
        }
    }
}
