package app.util;

import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * Permissions, owner and SELinux label of files, through the shell.
 */
public final class FileUtils2 {
    /**
     * @return {"rwxr-xr-x", user, group}, or null for files with no local path
     */
    public static String[] getOwnerInfo(ExplorerFile file) {
        if (file == null || file.toFile() == null) return null;
        return lib3c_root.getOwnerInfo(file.getPath());
    }

    public static String getContextLabel(ExplorerFile file) {
        if (file == null || file.toFile() == null) return null;
        ArrayList<String> out = lib3c_root.runCommand("stat -c %C " + lib3c_root.quote(file.getPath()), lib3c_root.rootGranted);
        return out == null || out.isEmpty() ? null : out.get(0).trim();
    }

    /**
     * Turns "rwxr-xr-x" into 755 (octal digits written in decimal), 0 if it is not a mode
     */
    public static int parseMode(String mode) {
        if (mode == null || mode.length() < 9) return 0;
        int result = 0;
        for (int i = 0; i < 3; i++) {
            int digit = 0;
            if (mode.charAt(i * 3) == 'r') digit += 4;
            if (mode.charAt(i * 3 + 1) == 'w') digit += 2;
            if ("xst".indexOf(mode.charAt(i * 3 + 2)) != -1) digit += 1;
            result = result * 10 + digit;
        }
        return result;
    }
}
