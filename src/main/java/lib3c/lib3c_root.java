/*
 * Runs shell commands either through su, with the command fed on standard input, or through sh -c,
 * collecting the output lines and treating a non-zero exit as failure with null. Root is probed
 * once by prepare and kept in rootGranted; helpers that read rootGranted directly run as root only
 * after that probe. File helpers build their command lines with quote, and setAccess remounts the
 * longest mount point holding a path, remembering the ones it made writable so only those are set
 * back to read-only.
 */
package lib3c;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Runs shell commands, as root through su when it is granted, and holds the application context.
 */
public class lib3c_root {
    public static Context appContext = null;
    public static boolean rootGranted = false;
    public static boolean pseudoShell = false;
    private static boolean prepared = false;
    private static final HashSet<String> remounted = new HashSet<>();

    public static void init(Context context) {
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Checks once whether su runs and gives uid 0.
     */
    public static synchronized void prepare() {
        if (prepared) return;
        // The flag is set before the probe, so a failed or denied su is not tried again.
        prepared = true;
        ArrayList<String> out = run(new String[]{"su"}, "id");
        // Only the first output line is checked for "uid=0".
        rootGranted = out != null && !out.isEmpty() && out.get(0).contains("uid=0");
        Log.i("3c.root", "Root granted: " + rootGranted);
    }

    public static boolean isRootAvailable() {
        prepare();
        return rootGranted;
    }

    /**
     * Runs a command, as root when asked and granted, else in a plain shell
     * @return the output lines, or null if the command could not run or failed
     */
    public static ArrayList<String> runCommand(String command, boolean root) {
        if (root && isRootAvailable())
            return run(new String[]{"su"}, command);
        // Without root, the command goes as an argument to sh -c and stdin is closed empty.
        return run(new String[]{"sh", "-c", command}, null);
    }

    private static ArrayList<String> run(String[] shell, String input) {
        Process process = null;
        try {
            // Errors are merged into the output, so the returned lines include stderr text.
            process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            OutputStream os = process.getOutputStream();
            if (input != null)
                os.write((input + "\nexit\n").getBytes());
            os.close();
            ArrayList<String> lines = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
                lines.add(line);
            reader.close();
            // Output is read to its end before waiting, so a full pipe cannot stall the process.
            return process.waitFor() == 0 ? lines : null;
        } catch (Exception e) {
            Log.w("3c.root", "Failed to run " + shell[0] + ": " + e.getMessage());
            return null;
        } finally {
            // destroy runs on every path, ending the shell if reading failed.
            if (process != null) process.destroy();
        }
    }

    /**
     * Quotes a path for the shell, leaving a trailing * to match names
     */
    public static String quote(String path) {
        boolean glob = path.endsWith("*");
        if (glob) path = path.substring(0, path.length() - 1);
        // Each quote inside becomes '\'' to close, escape and reopen: /a/b's* gives '/a/b'\''s'*
        // with the * left outside the quotes for the shell to expand.
        return "'" + path.replace("'", "'\\''") + "'" + (glob ? "*" : "");
    }

    public static boolean chmod(boolean root, boolean recursive, String mode, String path) {
        return runCommand("chmod " + (recursive ? "-R " : "") + mode + " " + quote(path), root) != null;
    }

    public static boolean chown(boolean root, boolean recursive, String uid, String gid, String path) {
        return runCommand("chown " + (recursive ? "-R " : "") + uid + ":" + gid + " " + quote(path), root) != null;
    }

    public static boolean delete(String path, boolean recursive) {
        // Uses rootGranted as already set rather than probing, as do exists, copy, restoreContext
        // and setContext.
        return runCommand("rm -f" + (recursive ? "r " : " ") + quote(path), rootGranted) != null;
    }

    public static boolean exists(String path) {
        // The root check runs only when the app cannot see the path itself.
        return new File(path).exists() || (rootGranted && runCommand("ls -d " + quote(path), true) != null);
    }

    public static boolean copy(String source, String destination) {
        return runCommand("cp " + quote(source) + " " + quote(destination), rootGranted) != null;
    }

    public static ArrayList<String> readFile(String path, boolean root) {
        return runCommand("cat " + quote(path), root);
    }

    public static boolean restoreContext(String path) {
        return runCommand("restorecon " + quote(path), rootGranted) != null;
    }

    public static boolean setContext(String label, String path, boolean recursive) {
        return runCommand("chcon " + (recursive ? "-R " : "") + label + " " + quote(path), rootGranted) != null;
    }

    /**
     * Tells whether the path (or its nearest existing parent) is out of the app's write access
     */
    public static boolean needsRoot(String path) {
        File file = new File(path);
        while (file != null && !file.exists())
            file = file.getParentFile();
        // With no existing ancestor, or one the app cannot write, root is needed: for /data/x/y
        // where only /data exists, /data's write access decides.
        return file == null || !file.canWrite();
    }

    /**
     * Gets mode, owner and group of a path
     * @return {"rwxr-xr-x", user, group}, or null
     */
    public static String[] getOwnerInfo(String path) {
        ArrayList<String> out = runCommand("stat -c '%A %U %G' " + quote(path), rootGranted || needsRoot(path));
        if (out == null || out.isEmpty()) return null;
        String[] fields = out.get(0).trim().split(" +");
        // Expects one line like "-rwxr-xr-x root root"; the leading type character is dropped,
        // leaving "rwxr-xr-x".
        if (fields.length != 3 || fields[0].length() != 10) return null;
        fields[0] = fields[0].substring(1);
        return fields;
    }

    public static long getFolderSize(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children == null) {
            // A folder the app cannot list is sized as root with du in kilobytes: "12\t/path"
            // gives 12 × 1024 = 12288 bytes; otherwise the path's own length is used.
            if (file.isDirectory() && rootGranted) {
                ArrayList<String> out = runCommand("du -sk " + quote(path), true);
                if (out != null && !out.isEmpty())
                    return Long.parseLong(out.get(0).split("\\s+")[0]) * 1024;
            }
            return file.length();
        }
        long size = 0;
        for (File child : children)
            size += child.isDirectory() ? getFolderSize(child.getPath()) : child.length();
        return size;
    }

    /**
     * Remounts the file system holding the path read-write (grant), or back read-only (release)
     * @return true if the mount was changed
     */
    public static boolean setAccess(String path, boolean grant) {
        if (!rootGranted) return false;
        ArrayList<String> mounts = readFile("/proc/mounts", false);
        if (mounts == null) return false;
        String point = null;
        boolean readOnly = false;
        for (String line : mounts) {
            String[] fields = line.split(" ");
            // A mount matches when the path is its mount point or lies below it, with "/" taken
            // without adding a second slash; the longest match wins, so /system/app/x picks
            // /system over /.
            if (fields.length > 3 && (path.equals(fields[1]) || path.startsWith(fields[1].endsWith("/") ? fields[1] : fields[1] + "/"))
                    && (point == null || fields[1].length() > point.length())) {
                point = fields[1];
                // The fourth field holds the mount options, which start with "ro" for a read-only
                // mount.
                readOnly = fields[3].startsWith("ro");
            }
        }
        if (point == null) return false;
        synchronized (remounted) {
            // Only a mount that was read-only is remounted, and it is recorded so a release can
            // undo exactly that change.
            if (grant && readOnly && runCommand("mount -o remount,rw " + quote(point), true) != null) {
                remounted.add(point);
                return true;
            }
            // A release acts only on mounts this class made writable; others stay as they are.
            if (!grant && remounted.remove(point))
                return runCommand("mount -o remount,ro " + quote(point), true) != null;
        }
        return false;
    }
}
