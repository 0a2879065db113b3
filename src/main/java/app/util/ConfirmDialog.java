package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Question shown at once with a positive and a negative button; the listener hears which was
 * pressed. Cancelling tells nobody.
 */
public final class ConfirmDialog implements DialogInterface.OnClickListener {
    public final ConfirmListener listener;
    public final AlertDialog dialog;
    public String positiveText;

    public ConfirmDialog(Context context, int id, String message, ConfirmListener listener) {
        this(context, id, message, listener, true, false);
    }

    public ConfirmDialog(Context context, int messageId, ConfirmListener listener, boolean cancelable) {
        this(context, 0, context.getString(messageId), listener, cancelable, false);
    }

    public ConfirmDialog(Context context, String message, ConfirmListener listener, boolean cancelable) {
        this(context, 0, message, listener, cancelable, false);
    }

    // id names the question for the caller; yesNo labels the buttons Yes / No instead of OK / Cancel.
    public ConfirmDialog(Context context, int id, String message, ConfirmListener listener, boolean cancelable, boolean yesNo) {
        this.listener = listener;
        positiveText = context.getString(yesNo ? android.R.string.yes : android.R.string.ok);
        AlertBuilder builder = new AlertBuilder(context);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positiveText, this);
        builder.setNegativeButton(yesNo ? android.R.string.no : android.R.string.cancel, this);
        dialog = builder.show(cancelable, null);
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (listener != null) {
            listener.onConfirmed(which == DialogInterface.BUTTON_POSITIVE);
        }
    }
}
