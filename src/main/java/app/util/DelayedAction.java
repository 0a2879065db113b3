package app.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import lib3c.ui.widgets.lib3c_drop_down;

import ccc71.explorer.R;

/**
 * Deferred action chosen by mode. 8: a picked SELinux context is copied into the label field
 * (holder = the label TextView). 22: once confirmed, the document tree picker is opened on the
 * storage path (target) so the user can grant access to it; the grant comes back as request 10001.
 */
public final class DelayedAction implements ConfirmListener, AdapterView.OnItemSelectedListener, DropDownSelectionListener {
    public final int mode;
    public final Object target;
    public final Object holder;

    public DelayedAction(int mode, Object target, Object holder) {
        this.mode = mode;
        this.target = target;
        this.holder = holder;
    }

    @Override
    public void onConfirmed(boolean confirmed) {
        if (mode == 22 && confirmed) {
            Activity activity = (Activity) holder;
            String path = (String) target;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Same document id form as explorer uses: "/storage/emulated/0/x" -> "primary:x".
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                    path.replace("/storage/emulated/0/", "primary:").replace("/storage/", "").replace("/Android", ":Android")));
            try {
                activity.startActivityForResult(intent, 10001);
            } catch (Exception e) {
                ToastUtil.show(activity, R.string.text_op_failed);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mode == 8) {
            ((TextView) holder).setText(String.valueOf(parent.getItemAtPosition(position)));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(lib3c_drop_down dropDown, int position) {
        if (mode == 8) {
            ((TextView) holder).setText(dropDown.getEntries()[position]);
        }
    }
}
