/*
 * Reads the device's mount table into parallel lists and marks as SD mounts those whose mount
 * point is a storage volume root other than the primary external storage. Volume roots are the
 * primary directory plus the app's per-volume external files folders, each cut back before its
 * Android/data part. The constructor loads the mounts at once, and loadMounts can be called again
 * to refresh them.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * Storage volumes and mounts of the device.
 */
public class AppDirs {
    public static String[] sdDevicePaths = null;
    public final Object context;
    /**
     * mountPoints, mountDevices and mountTypes share indexes: entry i of each comes from the same
     * /proc/mounts line. sdMounts and sdDevices are paired the same way.
     */
    public final ArrayList<String> mountPoints = new ArrayList<>();
    public final ArrayList<String> mountDevices = new ArrayList<>();
    public final ArrayList<String> mountTypes = new ArrayList<>();
    public final ArrayList<String> sdMounts = new ArrayList<>();
    public final ArrayList<String> sdDevices = new ArrayList<>();

    public AppDirs(Context context) {
        this.context = context;
        loadMounts(context, false);
    }

    public static File getDefaultDir(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The folder holding each app's external data folder
     */
    public static String getDataRoot(Context context) {
        return PathUtils.combinePath(getDefaultDir(context).getPath(), "Android/data");
    }

    /**
     * Reads /proc/mounts; SD mounts are the storage volumes other than the primary one
     */
    public void loadMounts(Context context, boolean reload) {
        // Cleared first so a second call replaces the lists instead of appending to them; if the
        // file cannot be read they stay empty.
        mountPoints.clear();
        mountDevices.clear();
        mountTypes.clear();
        sdMounts.clear();
        sdDevices.clear();
        ArrayList<String> lines = lib3c_root.readFile("/proc/mounts", false);
        ArrayList<String> volumes = new ArrayList<>();
        for (String volume : getVolumePaths()) volumes.add(volume);
        String primary = getDefaultDir(context).getPath();
        if (lines == null) return;
        for (String line : lines) {
            // A mounts line starts with device, mount point and filesystem type separated by
            // spaces; shorter lines are skipped.
            String[] fields = line.split(" ");
            if (fields.length < 3) continue;
            mountDevices.add(fields[0]);
            mountPoints.add(fields[1]);
            mountTypes.add(fields[2]);
            if (volumes.contains(fields[1]) && !fields[1].equals(primary)) {
                sdMounts.add(fields[1]);
                sdDevices.add(fields[0]);
            }
        }
    }

    public String[] getSdMountPoints() {
        return sdMounts.toArray(new String[0]);
    }

    public String[] getSdDevices(Context context) {
        return sdDevices.toArray(new String[0]);
    }

    /**
     * The roots of the primary storage and of each removable volume the app can reach
     */
    public String[] getVolumePaths() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getPath());
        File[] dirs = ((Context) context).getExternalFilesDirs(null);
        for (File dir : dirs) {
            // getExternalFilesDirs gives null for a volume that is not currently available.
            if (dir == null) continue;
            String path = dir.getPath();
            // For example /storage/sdcard1/Android/data/pkg/files becomes /storage/sdcard1. The
            // primary volume's folder reduces to the path already added, so it is not repeated.
            int ndx = path.indexOf("/Android/data/");
            if (ndx != -1) path = path.substring(0, ndx);
            if (!paths.contains(path)) paths.add(path);
        }
        return paths.toArray(new String[0]);
    }
}
