/*
 * Works out a tab's icon resource in the background, then sets it on the image view on the UI
 * thread.
 */
package app.util;

import androidx.appcompat.widget.AppCompatImageView;

import lib3c.app.explorer.explorer_strip;

/**
 * Finds a tab's icon away from the UI thread and sets it on the tab.
 */
public final class IconLoadTask extends AppAsyncTask<Void, Void, Integer> {
    public final explorer_strip strip;
    public final ExplorerFile entry;
    public final AppCompatImageView icon;

    public IconLoadTask(explorer_strip strip, ExplorerFile entry, AppCompatImageView icon) {
        this.strip = strip;
        this.entry = entry;
        this.icon = icon;
    }

    @Override
    public Integer doInBackground(Void... params) {
        return entry instanceof FileItem ? ((FileItem) entry).getIconResource(entry.requiresRoot()) : 0;
    }

    @Override
    public void onPostExecute(Integer res) {
        // A non-FileItem entry yields 0, and 0 or null leaves the current image unchanged.
        if (res != null && res != 0) icon.setImageResource(res);
    }
}
