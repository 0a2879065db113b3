/*
 * Stand-in for OkHttp's cookie date patterns and its UTC time zone constant, which the cookie
 * date parser copied into AndroidVersion names.
 */
package app.util;

import java.util.TimeZone;
import java.util.regex.Pattern;

final class CookieDates {
    static final Pattern YEAR_PATTERN = Pattern.compile("(\\d{2,4})[^\\d]*");
    static final Pattern MONTH_PATTERN = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*");
    static final Pattern DAY_OF_MONTH_PATTERN = Pattern.compile("(\\d{1,2})[^\\d]*");
    static final Pattern TIME_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*");
}

final class TimeZones {
    static final TimeZone UTC = TimeZone.getTimeZone("GMT");
}
