package app.util;

/**
 * String joining helpers.
 */
public class PathStringUtil {

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }
}
