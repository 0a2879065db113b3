/*
 * A checked IOException subtype built from a message, optionally together with its underlying
 * cause.
 */
package app.util;

import java.io.IOException;

public class FileIoException extends IOException {
    public FileIoException(String str) {
        super(str);
    }

    public FileIoException(String str, Throwable th) {
        super(str, th);
    }
}
