/*
 * Stand-in for the SLF4J logger API as the bundled copies use it (NopLogger implements it; the
 * SMB copies get one from LoggerFactory), and for SubstituteLoggerFactory's parts (ChannelRegistry).
 */
package app.util;

import java.io.IOException;

interface Logger {
    void debug(String msg);
    void debug(Object arg1, Object arg2, String format);
    void debug(Object arg, String format);
    void debug(Object... args);
    void debug(String msg, Exception e);
    void error(String msg);
    void error(String msg, Throwable t);
    void error(Object arg1, Object arg2, String format);
    void error(Object arg, String format);
    void error(Object... args);
    void error(String msg, IOException e);
    void error(String msg, Exception e);
    void fail(Long value, IOException e);
    String getName();
    void info(String msg);
    void info(Object arg1, Object arg2, String format);
    void info(String format, Object... args);
    void info(Object arg, String format);
    boolean isDebugEnabled();
    boolean isErrorEnabled();
    boolean isInfoEnabled();
    boolean isTraceEnabled();
    boolean isWarnEnabled();
    void trace(String msg);
    void trace(Object arg1, Object arg2, String format);
    void trace(Object arg, String format);
    void warn(String msg);
    void warn(Object... args);
    void warn(Object arg, String format);
    void warn(String msg, Exception e);
}

final class LoggerFactory {
    static Logger getLogger(Class<?> type) {
        // Always gives the no-op logger here; SLF4J returns a logger from the binding on the
        // classpath and falls back to no-op only when none is found.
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
