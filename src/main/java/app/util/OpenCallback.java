package app.util;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import lib3c.app.explorer.explorer;
import lib3c.files.file_provider;

/**
 * Pick mode: once confirmed, the file goes back to the calling app (as the picked ringtone in
 * ringtone mode) with a read grant, and the explorer closes.
 */
public final class OpenCallback implements ConfirmListener {
    public final explorer explorer;
    public final ExplorerFile file;

    public OpenCallback(explorer explorer, ExplorerFile file) {
        this.explorer = explorer;
        this.file = file;
    }

    @Override
    public void onConfirmed(boolean confirmed) {
        if (!confirmed) return;
        Uri uri = file_provider.getRemoteUri(explorer, file);
        Intent result = new Intent();
        result.setDataAndType(uri, file.getMimeType2());
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (explorer.ringtoneMode) {
            result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
        }
        explorer.setResult(Activity.RESULT_OK, result);
        explorer.pickMode = false;
        explorer.finish();
    }
}
