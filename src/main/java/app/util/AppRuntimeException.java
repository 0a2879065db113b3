/*
 * Unchecked exception that carries only a message string to RuntimeException.
 */
package app.util;

public final class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(String message) {
        super(message);
    }
}
