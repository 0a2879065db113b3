/*
 * Message with label and summary strings, both defaulting to empty. Static setters record which
 * fields were written as bits in zzd. newBuilder, and dynamicMethod code 5, hand out a
 * LabelSummaryProtoBuilder over the shared default instance.
 */
package app.util;

public final class LabelSummaryProto extends MessageBase {
    private static final LabelSummaryProto DEFAULT_INSTANCE;
    // Field names are read reflectively by the message schema
    private int zzd;
    private String zze = "";
    private String zzf = "";

    static {
        LabelSummaryProto labelSummaryProto = new LabelSummaryProto();
        DEFAULT_INSTANCE = labelSummaryProto;
        MessageBase.registerDefaultInstance(LabelSummaryProto.class, labelSummaryProto);
    }

    public static void setLabel(LabelSummaryProto message, String value) {
        // getClass throws on a null value before anything changes. Bit 1 then marks the label as
        // set.
        value.getClass();
        message.zzd |= 1;
        message.zze = value;
    }

    public static void setSummary(LabelSummaryProto message, String value) {
        // Same null check as setLabel, with bit 2 marking the summary as set.
        value.getClass();
        message.zzd |= 2;
        message.zzf = value;
    }

    public static LabelSummaryProtoBuilder newBuilder() {
        return (LabelSummaryProtoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int i) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                // Code 3 returns the schema, code 4 a fresh message and code 6 the default;
                // unknown codes throw.
                return new RawMessage(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            }
            if (i2 == 3) {
                return new LabelSummaryProto();
            }
            if (i2 == 4) {
                return new LabelSummaryProtoBuilder(DEFAULT_INSTANCE);
            }
            if (i2 != 5) {
                throw null;
            }
            return DEFAULT_INSTANCE;
        }
        return (byte) 1;
    }
}
