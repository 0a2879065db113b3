/*
 * Subclass of au0 that only passes the given cu0 to its superclass constructor.
 */
package app.util;

public final class AdWrapper extends ads_mobile_sdk.au0 {

    public AdWrapper(final ads_mobile_sdk.cu0 wrapped) {
        super(wrapped);
    }
}
