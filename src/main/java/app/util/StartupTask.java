package app.util;

import android.os.AsyncTask;

/**
 * Runs the app's background start-up work, then its post-init step on the main thread.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {
    private final InitCallback callback;

    public StartupTask(InitCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AndroidVersion.getActivities().initBackground(callback);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!callback.isFinishing()) {
            AndroidVersion.getActivities().postInit(callback);
        }
    }
}
