/*
 * Lite-style message with a kind, a label and a timestamp. Each static setter sets a presence bit
 * in bitField0_: 1 for kind, 2 for label and 4 for timestamp. The static block registers
 * DEFAULT_INSTANCE with MessageBase, and dynamicMethod answers numbered requests from the runtime.
 */
package app.util;

public final class RecordProto extends MessageBase {
    private final static RecordProto DEFAULT_INSTANCE = new RecordProto();
    private int bitField0_;
    private int kind_;
    private String label_ = "";
    private long timestamp_;

    public static Wrapper newBuilder() {
        return (Wrapper) DEFAULT_INSTANCE.createBuilder();
    }

    static {
        MessageBase.registerDefaultInstance(RecordProto.class, DEFAULT_INSTANCE);
    }

    public static void setLabel(RecordProto record, String value) {
        record.bitField0_ |= 2;
        record.label_ = value;
    }

    public static void setTimestamp(RecordProto record, long uint64Value) {
        record.bitField0_ |= 4;
        record.timestamp_ = uint64Value;
    }

    public static void setKind(RecordProto record, int kind) {
        // The stored kind is the given value minus 2, so kind 3 is kept as 1.
        record.kind_ = kind - 2;
        record.bitField0_ |= 1;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Request 1 returns the byte 1, 3 a RawMessage over the default instance, 4 a new
        // instance, 5 a Wrapper builder and 6 the default instance. Request 2 and any other number
        // reach throw null, which raises a NullPointerException.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
                break;
            case 2:
                Object[] objects = new Object[]{"", "", "", ""};
                return new RawMessage(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new RecordProto();
            case 4:
                return new Wrapper(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
        throw null;
    }
}
