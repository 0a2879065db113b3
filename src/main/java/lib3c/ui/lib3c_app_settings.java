/*
 * Writes mount diagnostics into a support bundle and supplies this app's settings activity, string
 * class and header resource. addSupportFiles writes mount_info.txt in four sections: raw
 * /proc/mounts lines, mount points known to AppDirs with their devices and types, SD mount points
 * with their sysfs paths, and the OS external files directories. The SD sysfs paths are cached in
 * the static AppDirs.sdDevicePaths and rebuilt when their count differs from the SD mount count.
 * updateImportedSettings, clearCache and exportWidgets have empty bodies.
 */
package lib3c.ui;

import android.content.Context;

import app.util.AppDirs;
import app.util.BackgroundTask;
import app.util.FileFactory;
import app.util.FileUtils;
import app.util.ProgressListener;
import app.util.SupportInfoProvider;
import app.util.SupportWriter;

import ccc71.explorer.R;
import ccc71.explorer.settings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.ArrayList;

import lib3c.lib3c_root;

public class lib3c_app_settings implements SupportInfoProvider {
    @Override
    public void addSupportFiles(Context context, SupportWriter w, String path, ProgressListener listener) {
        // Write mounts information
        final BufferedOutputStream os = w.openFile(path + "/support/mount_info.txt");
        ((BackgroundTask)listener).setProgressItem(70, "Adding mount information", 50);
        // Every line in the file ends with CRLF.
        SupportWriter.write(os, "Mount Points:\r\n");
        SupportWriter.write(os, "=============\r\n");
        // Add recognized mounts
        ArrayList<String> mounts = lib3c_root.readFile("/proc/mounts", false);
        // A null result from reading /proc/mounts leaves this section with only its header.
        if (mounts != null) {
            int count = mounts.size();
            for (int i = 0; i < count; i ++) {
                String mount = mounts.get(i);
                String logEntry = "mnt: " + mount + "\r\n";
                SupportWriter.write(os, logEntry);
            }
        }
        SupportWriter.write(os, "Recognized Mount Points:\r\n");
        SupportWriter.write(os, "========================\r\n");

        AppDirs appDirs = new AppDirs(context);
        Context dirsContext = (Context) appDirs.context;
        ArrayList<String> mountPoints = appDirs.mountPoints;
        // Each of the three lists calls loadMounts when it is empty, before its array copy is
        // taken.
        if (mountPoints.isEmpty()) {
            appDirs.loadMounts(dirsContext, true);
        }
        final String[] mps = mountPoints.toArray(new String[0]);
        ArrayList<String> mountDevices = appDirs.mountDevices;
        if (mountDevices.isEmpty()) {
            appDirs.loadMounts(dirsContext, true);
        }
        final String[] devices = mountDevices.toArray(new String[0]);
        ArrayList<String> mountTypes = appDirs.mountTypes;
        if (mountTypes.isEmpty()) {
            appDirs.loadMounts(dirsContext, true);
        }
        final String[] types = mountTypes.toArray(new String[0]);
        int count = mps.length;
        for (int i = 0; i < count; i++) {
            // When devices or types is shorter than mps, the index error is caught and that mount
            // is printed with "undefined" instead of ending the loop.
            try {
                String logEntry = "mnt: " + mps[i] + " on " + devices[i] + " (" + types[i] + ")\r\n";
                SupportWriter.write(os, logEntry);
            } catch (Exception ignored) {
                String logEntry = "mnt: " + mps[i] + " on undefined (undefined)\r\n";
                SupportWriter.write(os, logEntry);
            }
        }
        SupportWriter.write(os, "Recognized SD Mount Points:\r\n");
        SupportWriter.write(os, "===========================\r\n");
        final String[] mnts = appDirs.getSdMountPoints();
        final String[] devs = appDirs.getSdDevices(context);
        final String[] sysPaths;
        // The cached paths are reused only when there is exactly one per SD mount; otherwise they
        // are rebuilt from the device list.
        if ((AppDirs.sdDevicePaths != null) && (AppDirs.sdDevicePaths.length == appDirs.sdMounts.size())) {
            sysPaths = AppDirs.sdDevicePaths.clone();
        }
        else {
            String[] paths = appDirs.getSdDevices(context);
            String[] partitions = null;

            // Each device path is rewritten in place toward a sysfs path.
            for (int i = 0, n = paths.length ; i < n ; i++) {
                String pp = paths[i];
                // A vold path ends in a major:minor pair: for "/dev/block/vold/179:65", number
                // becomes "179" and device becomes "65".
                if (pp.contains("/vold/")) {
                    String number = null;
                    String device = null;
                    // Find devX:Y for device
                    int slash = pp.lastIndexOf('/');
                    int colon = pp.lastIndexOf(':');
                    int separator = pp.lastIndexOf(',');
                    // When there is no comma, or the comma sits before the colon, an underscore is
                    // tried as the separator.
                    if ((separator == -1) || (separator < colon)) separator = pp.lastIndexOf('_');
                    if (colon > slash) {
                        number = pp.substring(slash + 1, colon);
                        device = pp.substring(colon + 1);
                        Integer intNumber = null;
                        try {
                            intNumber = Integer.parseInt(number);
                        } catch (Exception ignored) {
                        }
                        // When the text between slash and colon isn't an integer, the pair is
                        // taken from around the separator instead; "/dev/block/vold/public:179,65"
                        // gives "public", which fails to parse, so the pair becomes 179 and 65.
                        if (intNumber == null && separator != -1 && separator > colon) {
                            number = pp.substring(colon + 1, separator);
                            device = pp.substring(separator + 1);
                        }
                    }
                    // find the partition device for major, minor number
                    if (number != null && device != null) {
                        // /proc/partitions is read once, on the first vold entry that needs it.
                        if (partitions == null) partitions = FileUtils.readLines("/proc/partitions");
                        for (String part : partitions) {
                            String line = part.trim();
                            // Lines split into major, minor, block count and name; lines with
                            // fewer than four fields, such as blank ones, are skipped.
                            String[] partSplit = line.split("[ \t]+");
                            if (partSplit.length < 4) {
                                continue;
                            }
                            // A match turns the path into the named block device, for example
                            // "/dev/block/mmcblk1p1".
                            if (partSplit[0].equals(number) && partSplit[1].equals(device)) {
                                pp = "/dev/block/" + partSplit[3];
                                break;
                            }
                        }
                    }
                    // Map remaining vold/X:Y to its bdi path
                    pp = pp.replace("/dev/block/vold/", "/sys/devices/virtual/bdi/");
                }
                if (pp.contains("/dev/block")) {
                    // The real path is mapped from /dev/block to /sys/block, and a 'p' after the
                    // last slash cuts the partition suffix, so "/sys/block/mmcblk1p1" becomes
                    // "/sys/block/mmcblk1".
                    pp = FileFactory.fromPath(pp).getRealPath().replace("/dev/block/", "/sys/block/");
                    int bar = pp.lastIndexOf('/');
                    int partition = pp.lastIndexOf('p');
                    if (partition > bar) pp = pp.substring(0, partition);
                    // For names containing "sd", the path is cut to "sd" plus one letter, so
                    // "/sys/block/sda1" becomes "/sys/block/sda".
                    bar = pp.lastIndexOf("sd");
                    if (bar != -1) pp = pp.substring(0, bar + 3);
                }
                paths[i] = pp;
            }

            // The rebuilt paths become the shared cache for later calls, and sysPaths gets its own
            // copy.
            AppDirs.sdDevicePaths = paths;
            sysPaths = AppDirs.sdDevicePaths.clone();
        }
        count = mnts.length;
        for (int i = 0; i < count; i++) {
            // mnts, devs and sysPaths are read at the same index, so each SD mount is printed with
            // its device and sysfs path.
            String logEntry = "mnt: " + mnts[i] + " on " + devs[i] + " (" + sysPaths[i] + ")\r\n";
            SupportWriter.write(os, logEntry);
        }

        SupportWriter.write(os, "OS SD List:\r\n");
        SupportWriter.write(os, "===========\r\n");
        // An entry is null when its storage volume isn't currently available, and the loop prints
        // such an entry as "Null???".
        final File[] goodStorage = context.getExternalFilesDirs("");
        count = goodStorage.length;
        for (int i = 0; i < count; i++) {
            if (goodStorage[i] != null) {
                SupportWriter.write(os, "mnt: " + goodStorage[i].getPath() + "\r\n");
            } else {
                SupportWriter.write(os, "mnt: Null???\r\n");
            }
        }

        // A failure to close is ignored, so building the support bundle carries on.
        try {
            os.close();
        } catch (Exception er) {
        }
    }

    @Override
    public void updateImportedSettings(Context context, String key, String values) {
    }

    @Override
    public void clearCache(Context context) {
    }

    @Override
    public Class<?> getSettingsActivity() {
        return settings.class;
    }

    @Override
    public void exportWidgets(Context context) {
    }

    public Class<?> getStringClass() {
        return R.string.class;
    }

    @Override
    public int getHeaderId() {
        return R.xml.at_hcs_headers;
    }

}
