/*
 * Adds no behaviour of its own; it passes source to FileDelegate.
 */
package app.util;

public final class SmbFileWrapper extends FileDelegate {
    public SmbFileWrapper(FileSource source) {
        super(source);
    }
}
