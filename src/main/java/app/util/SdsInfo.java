package app.util;

/**
 * Network shares that can be duplicated: their names.
 */
public final class SdsInfo {
    public Object names = new String[0];
}
