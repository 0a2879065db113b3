package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ccc71.explorer.R;

/**
 * Sends a file to another app through the share chooser; a null mime type sends it as any type.
 */
public final class OpenUriHelper {
    private OpenUriHelper() {
    }

    public static void openUri(Activity activity, Uri uri, String mime) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mime != null ? mime : "*/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(send, null));
        } catch (Exception e) {
            ToastUtil.show(activity, R.string.text_op_failed);
        }
    }
}
