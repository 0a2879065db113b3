package app.util;

import android.content.Context;

/**
 * The app's settings hooks: support files, settings import, cache, settings screen.
 */
public interface SupportInfoProvider {
    void addSupportFiles(Context context, SupportWriter writer, String path, ProgressListener listener);

    void updateImportedSettings(Context context, String key, String values);

    void clearCache(Context context);

    Class<?> getSettingsActivity();

    void exportWidgets(Context context);

    int getHeaderId();
}
