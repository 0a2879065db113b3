package app.util;

import android.widget.LinearLayout;

/**
 * One queued preview of PreviewLoader: the file, the view to show it in and the cache entry the
 * preview is loaded into.
 */
public final class PreviewRequest {
    public final ExplorerFile file;
    public LinearLayout view;
    public FileDetails preview;

    public PreviewRequest(ExplorerFile file, FileItemView view) {
        this.file = file;
        this.view = (LinearLayout) view;
    }
}
