/*
 * Stand-in for the SLF4J logger API as the bundled copies use it (NopLogger implements it; the
 * SMB copies get one from LoggerFactory), and for SubstituteLoggerFactory's parts (ChannelRegistry).
 */
package app.util;

import java.io.IOException;

interface Logger {
    void debug(String str);
    void debug(Object obj, Object obj2, String string);
    void debug(Object obj, String string);
    void debug(Object... objects);
    void debug(String string, Exception ex);
    void error(String string);
    void error(String string, Throwable thr);
    void error(Object obj, Object obj2, String string);
    void error(Object obj, String string);
    void error(Object... objects);
    void error(String string, IOException exception);
    void error(String string, Exception ex);
    void fail(Long long1, IOException iOException);
    String getName();
    void info(String string);
    void info(Object obj, Object obj2, String string);
    void info(String string, Object... objects);
    void info(Object obj, String string);
    boolean isDebugEnabled();
    boolean isErrorEnabled();
    boolean isInfoEnabled();
    boolean isTraceEnabled();
    boolean isWarnEnabled();
    void trace(String string);
    void trace(Object obj, Object obj2, String string);
    void trace(Object obj, String string);
    void warn(String string);
    void warn(Object... objects);
    void warn(Object obj, String string);
    void warn(String string, Exception ex);
}

final class LoggerFactory {
    static Logger getLogger(Class<?> type) {
        return NopLogger.INSTANCE;
    }
}

interface ChannelProvider {
    MessageChannel getChannel(String name);
}

class MessageChannel {
}

final class QueuedChannel extends MessageChannel {
    QueuedChannel(String name, java.util.Queue queue, boolean daemon) {
    }
}
