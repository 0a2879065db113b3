/*
 * Holds a Throwable describing a failure; the static block builds one around a CodedException with
 * code 3.
 */
package app.util;

public final class FailureHolder {
    public final Throwable failure;

    public FailureHolder(Throwable failure) {
        boolean enabled = FutureFlags.ENABLED;
        this.failure = failure;
    }

    static {
        new FailureHolder(new CodedException("Failure occurred while trying to finish a future.", 3));
    }
}
