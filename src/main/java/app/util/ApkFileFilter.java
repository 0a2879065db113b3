/*
 * Shared, stateless FileFilter that accepts names ending in ".apk"; the suffix check is
 * case-sensitive.
 */
package app.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter on APK files.
 */

final public
class ApkFileFilter implements FileFilter {

    public static final ApkFileFilter INSTANCE=new ApkFileFilter();

    @Override
    public final boolean accept(File pathname) {
        return (pathname.getName().endsWith(".apk"));
    }
}
