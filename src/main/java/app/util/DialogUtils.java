package app.util;

import ccc71.explorer.R;

/**
 * Helpers for the file dialogs.
 */
public final class DialogUtils {
    // The icon a file dialog shows for the file: the file's own type icon.
    public static int getThemeId(ExplorerFile file) {
        return file instanceof FileItem ? ((FileItem) file).getIconResource(file.requiresRoot()) : R.drawable.file;
    }
}
