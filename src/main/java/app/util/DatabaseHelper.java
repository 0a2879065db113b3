/*
 * Shares one SQLiteDatabase per owner name across helper instances, counting references in static
 * maps guarded by LOCK. The owner-based constructor adds a reference and opens the database only
 * on the first one, while close() drops this instance's reference and, at zero, closes the shared
 * database and its opener. getDatabase() reopens the database when its map entry is missing.
 * finalize() logs and passes the instance to an AsyncWriteTask when close() was never reached.
 */
package app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

import lib3c.lib3c_root;

/**
 * Reference-counted access to one shared database per owner name.
 * The last release closes the database and its opener.
 */
public abstract class DatabaseHelper {
    /**
     * Guards both static maps, so two helpers for one owner cannot both read a count of zero and
     * open twice.
     */
    public static final Object LOCK = new Object();
    public Exception leakTrace;
    /**
     * Set only by the owner constructor, so close() releases at most one counted reference per
     * instance.
     */
    public boolean tracked;
    /**
     * A missing key reads as -1 through getLockCount(), which callers treat as zero.
     */
    public static final HashMap<String, Integer> lockCounts = new HashMap<>();
    public static final HashMap<String, SQLiteDatabase> openDatabases = new HashMap<>();

    public final Context context;
    public DbOwner owner;
    public DatabaseOpener helper;

    /**
     * Registers an existing handle and adds a reference, but leaves tracked false, so close() on
     * this instance changes nothing.
     */
    public DatabaseHelper(Context context, SQLiteDatabase db) {
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = null;
        }

        // Always track that database has been used
        synchronized (LOCK) {
            openDatabases.put(getOwnerName(), db);

            // No reference yet: count it as a new one
            int lock = getLockCount();
            if (lock < 0) {
                lock = 0;
            }
            lockCounts.put(getOwnerName(), lock + 1);
        }
    }

    public DatabaseHelper(final Context context, final DbOwner owner) {
        this.context = context.getApplicationContext();
        this.owner = owner;

        // Reported by finalize() if close() was never called
        this.leakTrace = new Exception("Process has leaked " + getClass().getName());

        // Always track that database has been requested
        synchronized (LOCK) {
            int lock = getLockCount();
            if (lock < 0) {
                lock = 0;
            }
            lockCounts.put(getOwnerName(), lock + 1);
            // Compares the count read before the increment. For example, with no entry: -1 becomes
            // 0, 1 is stored and open() runs; the next instance reads 1, stores 2 and skips
            // open().
            if (lock == 0) {
                open();
            }
            tracked = true;
        }
    }

    public void close() {
        if (this.tracked) {
            this.leakTrace = null;
            this.tracked = false;

            // Check and update usage count
            synchronized (LOCK) {
                int lock = getLockCount();
                // Clamps at zero, so extra releases never make the count negative.
                if (lock > 0) lock--;
                lockCounts.put(getOwnerName(), lock);
                // The database is closed only when no tracked reference remains for this owner
                // name.
                if (lock == 0) {
                    SQLiteDatabase db = openDatabases.remove(getOwnerName());
                    if (db != null) {
                        db.close();
                    }
                    if (this.helper != null) {
                        this.helper.close();
                        this.helper = null;
                        // The owner is cleared only together with the opener, which leaves
                        // getOwnerName() returning null afterwards.
                        owner = null;
                    }
                }
            }
        }
    }

    public final String getOwnerName() {
        return owner != null?owner.getName():null;
    }

    public final SQLiteDatabase getDatabase() {
        // the map is read under the lock its writers hold
        synchronized (LOCK) {
            SQLiteDatabase db = openDatabases.get(getOwnerName());
            if (db == null) {
                Log.e("", "Error DB is NULL, lock_count = " + lockCounts.get(getOwnerName()), new Exception("DB is NULL or closed"));
                // Reopens under LOCK; the second map read returns null if open() failed.
                open();
            }
            return openDatabases.get(getOwnerName());
        }
    }

    public final int getLockCount() {
        Integer count = lockCounts.get(getOwnerName());
        return count==null?-1:count;
    }

    /**
     * Not synchronized itself; both callers here hold LOCK.
     */
    public final void open() {
        if (helper == null) {
            helper = new DatabaseOpener(context, owner);
        }
        try {
            SQLiteDatabase db = openDatabases.get(getOwnerName());
            if (db == null) {
                db = helper.getWritableDatabase();
                openDatabases.put(getOwnerName(), db);
                // The handle is put into the map before this check, so later lookups find it even
                // if repair fails.
                if (db.isReadOnly()) {
                    Log.e("", "DB is READ-ONLY, attempting to repair");
                    // try to repair ownership and permissions of the data folder
                    db.close();
                    int uid = context.getApplicationInfo().uid;
                    String filesDir =  context.getApplicationInfo().dataDir;
                    // Resets owner and group of the data folder to the app uid, then sets mode
                    // 755, using root when it is available.
                    lib3c_root.chown(lib3c_root.isRootAvailable(), true, String.valueOf(uid), String.valueOf(uid), filesDir);
                    lib3c_root.chmod(lib3c_root.isRootAvailable(), true, "755", filesDir);

                    db = helper.getWritableDatabase();
                    openDatabases.put(getOwnerName(), db);
                    if (db.isReadOnly()) {
                        Log.e("", "Can't open WRITABLE DB");
                    }
                }
                else if (!db.isOpen()) {
                    Log.e("", "DB is NOT actually opened, attempting again in 1 second");
                    db.close();
                    openDatabases.remove(getOwnerName());
                    // Waits 500 ms, then retries by calling open() again recursively.
                    SystemClock.sleep(500);
                    open();
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged and swallowed, which can leave the map without an entry.
            Log.e("", "Can't open DB", e);
        }
    }

    /**
     * If the user forgets to call close(), try to fix it
     */
    @Override
    public void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            // Warns only when close() never ran, and skips instances whose simple class name is
            // lib3c_shared_prefs.
            if ((this.leakTrace != null || tracked) && !this.getClass().getSimpleName().equals("lib3c_shared_prefs")) {
                Log.w("", this.getClass().getName() + ".close() was never called to clean-up resources", this.leakTrace);
                new AsyncWriteTask(7, this);
            }
        }
    }
}
