/*
 * Answers another app's query with one row saying whether this app holds any subscription. query
 * first checks the packages of the calling uid against two name prefixes. If the premium check is
 * available, it makes sure AppConfig is loaded, waiting up to three seconds, and then looks for
 * any subscription id among the recorded purchases. The insert, update, delete and getType methods
 * do nothing and return null or zero.
 */
package lib3c.inapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;

import app.util.AppConfig;
import app.util.LatchCallback;
import app.util.PremiumCheck;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Subscription check, answers trusted packages with this app's subscription state
 */

public class lib3c_subscription_provider extends ContentProvider {
    @Override
    public final Uri insert (Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Provide cursor result
        Context context = getContext();

        final String[] columnNames = new String[]{"_id", "package", "msg"};
        final MatrixCursor returnCursor = new MatrixCursor(columnNames);
        // Without a context the package manager and config can't be reached, so an empty cursor
        // with the three columns is returned instead of a row.
        if (context == null) return returnCursor;

        // Check if calling package is trusted, root (uid 0) callers get no answer
        boolean call_trusted = false;
        // This is the uid of the process making the IPC call; one uid can map to several packages
        // when they share a user id, so each package is checked.
        int caller_uid = Binder.getCallingUid();
        if (caller_uid != 0) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(caller_uid);
            if (packageNames != null) {
                for (String package_name : packageNames) {
                    if (package_name.startsWith("ccc71.") || package_name.startsWith("com.c71.")) {
                        call_trusted = true;
                        break;
                    }
                }
            }
        }

        if (!call_trusted) {
            // Callers whose packages match neither prefix, and uid 0, get null rather than a
            // cursor.
            return null;
        }

        // Check our own subscription state
        String tag = AppConfig.tag;
        boolean subscribed = false;
        if (PremiumCheck.isAvailable(context)) {
            if (!AppConfig.loaded) {
                final CountDownLatch latch = new CountDownLatch(1);
                // The LatchCallback counts the latch down when loading completes, which lets this
                // thread block until then.
                AppConfig.load(context, new LatchCallback(0, latch));

                // The wait is capped at 3000 ms; on timeout the loop below reads whatever
                // AppConfig holds at that moment, so a slow load can yield "false" instead of
                // blocking the caller.
                try {
                    // noinspection ResultOfMethodCallIgnored
                    latch.await(3000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so code further up the stack still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }

	        // subscribed turns true as soon as any one subscription id is found in purchases; with
	        // no ids or no matches it stays false.
	        for (String subs : AppConfig.subscriptionIds) {
		        if (AppConfig.purchases.contains(subs)) {
			        subscribed = true;
			        break;
		        }
	        }
        }

        // msg carries the flag as the string "true" or "false", so a subscribed app answers the
        // row (1, its own package name, "true").
        returnCursor.addRow(new Object[]{1, context.getPackageName(), String.valueOf(subscribed)});
        return returnCursor;
    }
}
