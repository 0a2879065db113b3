/*
 * Logger that discards all output. Every logging method, fail included, has an empty body, all
 * five is*Enabled checks return false, and getName returns "NOP". The shared INSTANCE can be
 * passed wherever a Logger is required to turn logging off, and because it is Serializable it can
 * stay inside serialized objects.
 */
package app.util;

import java.io.IOException;
import java.io.Serializable;

public final class NopLogger implements Logger, Serializable {
  /**
   * A single shared instance is enough because no method reads or keeps any state.
   */
  public static final NopLogger INSTANCE = new NopLogger();

  @Override
  public final void debug(String str) {
  }

  @Override
  public final void debug(Object obj, Object obj2, String string) {
  }

  @Override
  public final void debug(Object obj, String string) {
  }

  @Override
  public final void debug(Object... objects) {
  }

  @Override
  public final void debug(String string, Exception ex) {
  }

  @Override
  public final void error(String string) {
  }

  @Override
  public final void error(String string, Throwable thr) {
  }

  @Override
  public final void error(Object obj, Object obj2, String string) {
  }

  @Override
  public final void error(Object obj, String string) {
  }

  @Override
  public final void error(Object... objects) {
  }

  @Override
  public final void error(String string, IOException exception) {
  }

  @Override
  public final void error(String string, Exception ex) {
  }

  /**
   * fail is silent too, so the IOException passed to it is dropped rather than rethrown or
   * recorded.
   */
  @Override
  public final void fail(Long long1, IOException iOException) {
  }

  @Override
  public final String getName() {
    return "NOP";
  }

  @Override
  public final void info(String string) {
  }

  @Override
  public final void info(Object obj, Object obj2, String string) {
  }

  @Override
  public final void info(String string, Object... objects) {
  }

  @Override
  public final void info(Object obj, String string) {
  }

  /**
   * Callers that test these flags before building a message skip that work, because every level
   * reports false.
   */
  @Override
  public final boolean isDebugEnabled() {
    return false;
  }

  @Override
  public final boolean isErrorEnabled() {
    return false;
  }

  @Override
  public final boolean isInfoEnabled() {
    return false;
  }

  @Override
  public final boolean isTraceEnabled() {
    return false;
  }

  @Override
  public final boolean isWarnEnabled() {
    return false;
  }

  @Override
  public final void trace(String string) {
  }

  @Override
  public final void trace(Object obj, Object obj2, String string) {
  }

  @Override
  public final void trace(Object obj, String string) {
  }

  @Override
  public final void warn(String string) {
  }

  @Override
  public final void warn(Object... objects) {
  }

  @Override
  public final void warn(Object obj, String string) {
  }

  @Override
  public final void warn(String string, Exception ex) {
  }
}
