package app.util;

import android.view.View;
import android.widget.Button;

import ccc71.explorer.R;

import java.util.ArrayList;

import lib3c.app.explorer.explorer;

/**
 * Paste button: copies the copied items, or moves the cut items, into the current folder. When
 * the task ends the button goes and the folder is listed again.
 */
public final class PasteClickListener implements View.OnClickListener, FileChangeListener {
    public final int mode;
    public final explorer explorer;
    public final Button button;

    public PasteClickListener(int mode, explorer explorer, Button button) {
        this.mode = mode;
        this.explorer = explorer;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        boolean copyOnly = explorer.copiedItems.size() != 0;
        ArrayList<ExplorerFile> items = new ArrayList<>(copyOnly ? explorer.copiedItems : explorer.cutItems);
        if (items.size() != 0 && explorer.currentFolder != null) {
            // "yes to all" / "no to all" of the name-clash prompt last for one paste only
            ArchiveWriter.skipAll = ArchiveWriter.overwriteAll = false;
            new CopyFileTask(explorer, explorer.getString(R.string.text_copying), items, explorer.currentFolder, copyOnly, this).execute();
        }
    }

    @Override
    public void onFilesChanged(boolean changed, Object[] files) {
        for (Object file : files) {
            explorer.deleteFile(explorer, (ExplorerFile) file);
        }
    }

    @Override
    public void onTaskFinished(boolean success) {
        button.setVisibility(View.GONE);
        explorer.copiedItems.clear();
        explorer.cutItems.clear();
        if (!explorer.isFinishing()) {
            explorer.navigateTo(explorer.currentFolder, false);
        }
    }
}
