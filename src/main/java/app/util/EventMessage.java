/*
 * Message with an optional payload and a microsecond timestamp, created through
 * EventMessageBuilder from one registered default instance. The static setters store a field and
 * set its presence bit in bitField: bit 1 for payload, bit 2 for timestamp. dynamicMethod answers
 * the base class's numbered requests.
 */
package app.util;

public final class EventMessage extends MessageBase {
    private static final EventMessage DEFAULT_INSTANCE;
    private int bitField;
    private PayloadMessage payload;
    private long timestampMicros;

    public static void setPayload(EventMessage eventMessage, PayloadMessage payload) {
        eventMessage.payload = payload;
        eventMessage.bitField |= 1;
    }

    public static void setTimestampMicros(EventMessage eventMessage, long timestampMicros) {
        eventMessage.bitField |= 2;
        eventMessage.timestampMicros = timestampMicros;
    }

    public static EventMessageBuilder newBuilder() {
        return (EventMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Requests are numbered from 1: 1 yields the flag 1, 3 a RawMessage over the default, 4 a
        // new instance, 5 a builder, and 6 the default; any other number reaches throw null.
        int ordinal = i - 1;
        if (ordinal == 0) {
            return (byte) 1;
        }
        if (ordinal == 2) {
            return new RawMessage(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
        }
        if (ordinal == 3) {
            return new EventMessage();
        }
        if (ordinal == 4) {
            return new EventMessageBuilder(DEFAULT_INSTANCE);
        }
        if (ordinal == 5) {
            return DEFAULT_INSTANCE;
        }
        throw null;
    }

    static {
        EventMessage eventMessage = new EventMessage();
        DEFAULT_INSTANCE = eventMessage;
        MessageBase.registerDefaultInstance(EventMessage.class, eventMessage);
    }
}
