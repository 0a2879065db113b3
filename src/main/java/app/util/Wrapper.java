/*
 * Subclass that hands its message to WrapperBase and adds no behaviour of its own.
 */
package app.util;

public final class Wrapper extends WrapperBase {
    public Wrapper(MessageBase messageBase) {
        super(messageBase);
    }
}
