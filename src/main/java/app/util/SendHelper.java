package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import ccc71.explorer.R;

/**
 * Sends a file to another app through the share chooser; a null mime type sends it as any type.
 * A file:// URI goes out as the file provider's content URI ("root_files" of the paths XML), which
 * other apps can read with the grant.
 */
public final class SendHelper {
    private SendHelper() {
    }

    public static void sendUri(Activity activity, Uri uri, String mime) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mime != null ? mime : "*/*");
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (uri != null && "file".equals(uri.getScheme())) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(uri.getPath()));
            }
            send.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(Intent.createChooser(send, null));
        } catch (Exception e) {
            ToastUtil.show(activity, R.string.text_op_failed);
        }
    }
}
