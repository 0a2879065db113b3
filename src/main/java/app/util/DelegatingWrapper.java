/*
 * Concrete WrapperBase that only hands its message to the base constructor.
 */
package app.util;

public final class DelegatingWrapper extends WrapperBase {
    public DelegatingWrapper(MessageBase message) {
        super(message);
    }
}
