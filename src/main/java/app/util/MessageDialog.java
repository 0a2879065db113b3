package app.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a message with an OK button; OK runs the optional action.
 */
public class MessageDialog {
    public MessageDialog(Activity activity, int messageId, Runnable action) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (action != null) {
                        action.run();
                    }
                })
                .show();
    }
}
