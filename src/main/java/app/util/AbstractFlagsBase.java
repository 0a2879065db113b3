/*
 * Abstract Flags base whose constructor passes 0 to its byte-buffer superclass.
 */
package app.util;

public abstract class AbstractFlagsBase
    extends AbstractWithByteBuffer implements Flags {

  public static final int NO_FLAGS = 0;

  protected AbstractFlagsBase() {
    super(0);
  }
}
