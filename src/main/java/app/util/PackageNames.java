package app.util;

/**
 * Package names of the sibling apps that shortcuts and the terminal action point at. The ids are
 * not in this code base, so they stay empty: such a target counts as not installed.
 */
public class PackageNames {
    public static String taskManager = "";
    public static String taskRecorder = "";
    public static String batteryMonitor = "";
    public static String bs = "";
    public static String cpuManager = "";
    public static String sb = "";
    public static String terminal = "";
    public static String logReader = "";
    public static String kernelTweaker = "";
}
