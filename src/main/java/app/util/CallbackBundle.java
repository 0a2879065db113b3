/*
 * Declares no members of its own and merges FileStatInfo and BundleCallback into one type.
 */
package app.util;

public interface CallbackBundle extends FileStatInfo, BundleCallback {
}
