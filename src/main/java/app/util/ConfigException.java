/*
 * An AppException subtype built from a message alone, or from a message and its cause.
 */
package app.util;

public class ConfigException extends AppException {
    public ConfigException(String str) {
        super(str);
    }

    public ConfigException(String str, Throwable th) {
        super(str, th);
    }
}
