/*
 * Runs background work on a shared cached thread pool and hands each end back to the main thread
 * through one shared Handler. executeOnExecutor calls onPreExecute on the caller's thread, wraps
 * doInBackground in a FutureTask and queues it. postResult then picks onCancelled or onPostExecute
 * from the task's cancelled flag, so each start ends in exactly one of them. publishProgress posts
 * values to onProgressUpdate the same way, but drops them once the task is cancelled.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the app's background tasks: doInBackground runs on a pool thread, then onPostExecute,
 * or onCancelled once cancel was called, runs on the main thread. publishProgress hands values to
 * onProgressUpdate on the main thread. state is 0 before start, 1 running, 3 finished.
 */
public abstract class AppAsyncTask<Params, Progress, Result> {
    public static final Executor executor = Executors.newCachedThreadPool();
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set to 1 at start and to 3 on the main thread just before onCancelled or onPostExecute;
     * volatile so other threads read the latest value.
     */
    public volatile int state = 0;
    public FutureTask<Result> task;

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onCancelled() {
    }

    public final AppAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(executor, params);
    }

    public final AppAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... values) {
        // no values: subclasses read them as Void[]
        final Params[] params = values.length == 0 ? (Params[]) new Void[0] : values;
        state = 1;
        onPreExecute();
        // Tells done() whether call() ever started, so a task cancelled while still queued reports
        // its end once, and a task that started does not report twice.
        final AtomicBoolean invoked = new AtomicBoolean();
        task = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                invoked.set(true);
                Result result = null;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    Log.e("3c.ui", "Task " + getClass().getName() + " failed", e);
                    // A failed doInBackground still reaches the main thread with a null result
                    // through the finally below; rethrowing marks the FutureTask as failed.
                    throw e;
                } finally {
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // cancelled before it ran: still report the end
                if (!invoked.get()) {
                    postResult(null);
                }
            }
        };
        exec.execute(task);
        return this;
    }

    public final boolean cancel(boolean mayInterrupt) {
        // False when execute was never called or the task has already completed.
        return task != null && task.cancel(mayInterrupt);
    }

    public final void publishProgress(Progress... progress) {
        final Progress[] values = progress.length == 0 ? (Progress[]) new Void[0] : progress;
        if (!task.isCancelled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void postResult(final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = 3;
                // A task cancelled mid-run still posts its result, but the result is dropped here
                // and onCancelled runs instead.
                if (task.isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
            }
        });
    }
}
