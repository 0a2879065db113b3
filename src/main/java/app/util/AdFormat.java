/*
 * Lists three ad format kinds: native, custom native and banner.
 */
package app.util;

public enum AdFormat {
    NATIVE, CUSTOM_NATIVE, BANNER
}
