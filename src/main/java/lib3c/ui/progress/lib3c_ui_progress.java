package lib3c.ui.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import app.util.BackgroundTask;

/**
 * Progress dialog of a BackgroundTask; instances lists the dialogs on screen. Cancel stops the
 * task.
 */
public class lib3c_ui_progress extends ProgressDialog implements DialogInterface.OnClickListener {
    public static final ArrayList<lib3c_ui_progress> instances = new ArrayList<>();
    public final BackgroundTask owner;

    public lib3c_ui_progress(Context context, BackgroundTask owner) {
        super(context);
        this.owner = owner;
        setTitle(owner.title);
        if (owner.iconRes != 0) {
            setIcon(owner.iconRes);
        }
        setIndeterminate(owner.indeterminate);
        setProgressStyle(owner.indeterminate ? STYLE_SPINNER : STYLE_HORIZONTAL);
        setCancelable(false);
        if (owner.cancelable) {
            setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.setActive(false);
        owner.complete(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        instances.add(this);
    }

    @Override
    public void onStop() {
        instances.remove(this);
        super.onStop();
    }
}
