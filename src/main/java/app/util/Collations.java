package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * Name order, date and time formats and size texts shared by the lists.
 */
public final class Collations {
    public static final Comparator<String> NAME_ORDER = String.CASE_INSENSITIVE_ORDER;
    public static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    public static final DateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final DateFormat timeFormat12 = new SimpleDateFormat("h:mm a", Locale.getDefault());
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public static String formatSize(long bytes) {
        return formatSize(1, bytes, 0);
    }

    /**
     * @param decimals digits after the point for units above bytes
     * @param size the size, counted in 1024^unit bytes
     */
    public static String formatSize(int decimals, long size, int unit) {
        double value = size;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), unit == 0 ? "%.0f %s" : "%." + decimals + "f %s", value, UNITS[unit]);
    }
}
