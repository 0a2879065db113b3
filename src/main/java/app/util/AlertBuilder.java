package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * AlertDialog builder whose show also sets whether a touch outside cancels the dialog and who
 * hears its dismissal.
 */
public class AlertBuilder extends AlertDialog.Builder {

    public AlertBuilder(Context context) {
        super(context);
    }

    public AlertDialog show(boolean cancelOnTouchOutside, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }
}
