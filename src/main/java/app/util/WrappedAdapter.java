/*
 * Adds no behavior: the constructor passes its MessageBase straight to WrapperBase.
 */
package app.util;

public final class WrappedAdapter extends WrapperBase {
    public WrappedAdapter(MessageBase adapterWrapper) {
        super(adapterWrapper);
    }
}
