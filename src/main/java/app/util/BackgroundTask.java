/*
 * Adds a progress dialog and user prompts to AppAsyncTask for explorer operations. When the task
 * is started from a live activity, onPreExecute registers it in the progress service's shared task
 * list and shows a dialog. setProgressItem and setProgressCount publish values that
 * onProgressUpdate writes into that dialog, and dismissProgress undoes both steps. Subclasses put
 * their work in the no-argument doInBackground.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;

import lib3c.ui.progress.lib3c_progress_service;
import lib3c.ui.progress.lib3c_ui_progress;

/**
 * Task with an optional progress dialog on its owner activity. Work goes in doInBackground();
 * requestUserInput asks the user on the main thread through showUserPrompt while the background
 * thread waits for complete(answer).
 */
public abstract class BackgroundTask extends AppAsyncTask<Object, Object, Object> implements ProgressListener {
    public final Context context;
    public final Activity activity;
    public final String title;
    public final int iconRes;
    public final boolean showProgress;
    public final boolean cancelable;
    public final boolean indeterminate;
    // units of setProgressItem values: 2 bytes, 3 KB, other plain counts
    public int progressKind;
    /**
     * answer is written before answered, and both are volatile, so code that sees answered true
     * also sees the answer.
     */
    public volatile boolean answered;
    public volatile Object answer;
    public lib3c_ui_progress dialog;
    // this task in the progress service's queue while its dialog is shown
    public ProgressTask progress;

    public BackgroundTask() {
        this(null, null, 0, false, false, false);
    }

    public BackgroundTask(Object owner, String title, int iconRes) {
        this(owner, title, iconRes, true, true, false);
    }

    public BackgroundTask(Object owner, int titleRes, int iconRes, boolean cancelable, boolean indeterminate) {
        // A title resource needs a Context owner; any other owner gets no title.
        this(owner, owner instanceof Context ? ((Context) owner).getString(titleRes) : null, iconRes, true, cancelable, indeterminate);
    }

    private BackgroundTask(Object owner, String title, int iconRes, boolean showProgress, boolean cancelable, boolean indeterminate) {
        this.context = owner instanceof Context ? (Context) owner : null;
        this.activity = owner instanceof Activity ? (Activity) owner : null;
        this.title = title;
        this.iconRes = iconRes;
        this.showProgress = showProgress;
        this.cancelable = cancelable;
        this.indeterminate = indeterminate;
    }

    public void doInBackground() {
    }

    @Override
    public Object doInBackground(Object... params) {
        doInBackground();
        return null;
    }

    @Override
    public void onPreExecute() {
        // There is no dialog without a live activity: not for the no-argument constructor, and not
        // while the activity is finishing. Progress updates are then ignored.
        if (showProgress && activity != null && !activity.isFinishing()) {
            progress = new ProgressTask();
            progress.title = title;
            progress.controller = this;
            // The service's task list is shared across threads, so every add and remove holds its
            // lock.
            synchronized (lib3c_progress_service.tasks) {
                lib3c_progress_service.tasks.add(progress);
            }
            dialog = new lib3c_ui_progress(activity, this);
            dialog.show();
        }
    }

    @Override
    public void onCancelled() {
        dismissProgress();
    }

    /**
     * values: (count, index) for the whole operation, or (max, name, position) for one item.
     */
    @Override
    public void onProgressUpdate(Object... values) {
        if (dialog == null) {
            return;
        }
        // Two values are (count, index) and set the bar. Three are (max, name, position) and set
        // the message, adding position and max on a line below the name only when max is positive.
        // Example: progressKind 3, max 3072 and position 1024 show the name above one MiB and
        // three MiB, both as file sizes.
        if (values.length == 2) {
            dialog.setMax((Integer) values[0]);
            dialog.setProgress((Integer) values[1]);
        } else {
            int max = (Integer) values[0];
            String text = (String) values[1];
            if (max > 0) {
                text += "\n" + format((Integer) values[2]) + " / " + format(max);
            }
            dialog.setMessage(text);
        }
    }

    private String format(int value) {
        if (progressKind == 2 || progressKind == 3) {
            // Kind 3 values are KiB and are turned into bytes before formatting.
            return Formatter.formatFileSize(dialog.getContext(), progressKind == 3 ? value * 1024L : value);
        }
        return String.valueOf(value);
    }

    @Override
    public final void setProgressItem(int max, String name, int position) {
        publishProgress(max, name, position);
    }

    public final void setProgressCount(int count, int index) {
        publishProgress(count, index);
    }

    /**
     * Each part is nulled after removal, so a second call does nothing.
     */
    public final void dismissProgress() {
        if (progress != null) {
            synchronized (lib3c_progress_service.tasks) {
                lib3c_progress_service.tasks.remove(progress);
            }
            progress = null;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public final void requestUserInput(int kind, final Object data) {
        // The prompt runs on the main thread, while the caller's background thread waits until
        // complete sets answered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showUserPrompt(activity, data);
            }
        });
    }

    public void showUserPrompt(Activity activity, Object data) {
        // Without an override the prompt answers null at once, so a waiting background thread does
        // not hang.
        complete(null);
    }

    public final void complete(Object answer) {
        this.answer = answer;
        this.answered = true;
    }

    public final void setActive(boolean active) {
        if (!active) {
            // Deactivating cancels without interrupting the background thread; reactivating does
            // nothing.
            cancel(false);
        }
    }
}
