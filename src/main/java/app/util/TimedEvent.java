/*
 * Message holding an event type and a timestamp, with one default instance built and registered
 * when the class loads. dynamicMethod answers MessageBase's numbered requests with instances tied
 * to that default.
 */
package app.util;

public  final class TimedEvent extends MessageBase
{
    private int bitField;
    private EventData type;
    private long timestamp;

    private static final TimedEvent DEFAULT_INSTANCE;
    static {
        TimedEvent defaultInstance = new TimedEvent();
        DEFAULT_INSTANCE = defaultInstance;

        registerDefaultInstance(TimedEvent.class, defaultInstance);
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Request 1 gives the byte 1, 3 a RawMessage, 4 a new instance, 5 a DefaultWrapper and 6
        // the default. Any other number raises a NullPointerException through throw null.
        switch (method - 1) {
            case 3:
                return new TimedEvent();
            case 4:
                return new DefaultWrapper(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 0:
                return (byte) 1;
            case 2:
                Object objects[] = {"", "", ""};
                TimedEvent timedEvent1 = DEFAULT_INSTANCE;
                return new RawMessage(timedEvent1, "", objects);
        }
        throw null;
    }
}
