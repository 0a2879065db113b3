package app.util;

public final class ProtoMessage2 extends MessageBase {

    private static final ProtoMessage2 DEFAULT_INSTANCE;

    static {
        final ProtoMessage2 defaultInstance = new ProtoMessage2();
        DEFAULT_INSTANCE = defaultInstance;
        MessageBase.registerDefaultInstance(ProtoMessage2.class, defaultInstance);
    }

    private int offset;
    private int length;
    private int flags;

    @Override
    public final Object dynamicMethod(final int i) {
        switch (i - 1) {
            case 0: {
                return (byte) 1;
            }
            case 2: {
                return new RawMessage(DEFAULT_INSTANCE, "", new Object[]{"", "", ValueVerifier.INSTANCE, "", ParserUtils.VERIFIER});
            }
            case 3: {
                return new ProtoMessage2();
            }
            case 4: {
                return new DefaultWrapper(ProtoMessage2.DEFAULT_INSTANCE);
            }
            case 5: {
                return ProtoMessage2.DEFAULT_INSTANCE;
            }
            default: {
                throw null;
            }
        }
    }
}
