/*
 * Every member is a no-op: the four callbacks do nothing, getSettingsActivity returns null and
 * getHeaderId returns 0, so callers must handle a null activity class and a zero id.
 */
package app.util;

import android.content.Context;

/**
 * Used when the app's settings provider cannot be created: does nothing.
 */
public class EmptyAppSettings implements SupportInfoProvider {
    @Override
    public void addSupportFiles(Context context, SupportWriter writer, String path, ProgressListener listener) {
    }

    @Override
    public void updateImportedSettings(Context context, String key, String values) {
    }

    @Override
    public void clearCache(Context context) {
    }

    @Override
    public Class<?> getSettingsActivity() {
        return null;
    }

    @Override
    public void exportWidgets(Context context) {
    }

    @Override
    public int getHeaderId() {
        return 0;
    }
}
