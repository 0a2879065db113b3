package app.util;

import android.content.Context;

import ccc71.explorer.R;

import java.util.ArrayList;

/**
 * Delete confirmation: once confirmed, DeleteFilesTask deletes files for owner (the explorer).
 */
public final class DeleteRequest implements ConfirmListener {
    public Object owner;
    public ArrayList<ExplorerFile> files;

    @Override
    public void onConfirmed(boolean confirmed) {
        if (confirmed) {
            new DeleteFilesTask(this, owner, ((Context) owner).getString(R.string.text_processing)).execute();
        }
    }
}
