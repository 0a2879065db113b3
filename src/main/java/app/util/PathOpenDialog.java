package app.util;

import lib3c.app.explorer.explorer;

/**
 * Pick mode: asks whether the file at path is the one to hand back; the callback hears the answer.
 */
public final class PathOpenDialog {
    public final ConfirmDialog dialog;

    public PathOpenDialog(explorer explorer, String path, OpenCallback callback) {
        dialog = new ConfirmDialog(explorer, path, callback, true);
    }
}
