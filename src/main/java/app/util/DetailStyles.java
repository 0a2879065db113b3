package app.util;

/**
 * What a details row shows under the name: size and date, size and date with owner and
 * permissions (local files), or nothing.
 */
public enum DetailStyles {
    SIZE_DATE, FULL, NAME_ONLY
}
