package app.util;

/**
 * A kernel file system (/proc, /sys) whose files report a zero length while having content.
 */
public final class SpecialFileSystem {
    public static final String[] MOUNTS = {"/proc/", "/sys/"};
    public static final SpecialFileSystem INSTANCE = new SpecialFileSystem();

    public static SpecialFileSystem of(String path) {
        for (String mount : MOUNTS) {
            if (path.startsWith(mount)) return INSTANCE;
        }
        return null;
    }
}
