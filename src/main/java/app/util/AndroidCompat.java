/*
 * Static pass-throughs to newer Android platform calls, so callers reach rounded-corner insets,
 * ContentInfo building, package checksum requests and expedited jobs only through this class. Each
 * method forwards its arguments unchanged apart from the fixed literals noted below, and none
 * keeps state.
 */
package app.util;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public abstract class AndroidCompat {
    /**
     * The literal positions 0 to 3 match RoundedCorner's POSITION_TOP_LEFT, POSITION_TOP_RIGHT,
     * POSITION_BOTTOM_RIGHT and POSITION_BOTTOM_LEFT. The platform returns null when that corner
     * is not rounded.
     */
    public static RoundedCorner getRoundedCornerBottomLeft(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(3);
    }

    public static RoundedCorner getRoundedCornerBottomRight(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(2);
    }

    public static RoundedCorner getRoundedCornerTopLeft(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(0);
    }

    public static RoundedCorner getRoundedCornerTopRight(WindowInsets windowInsets) {
        return windowInsets.getRoundedCorner(1);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int source) {
        return new ContentInfo.Builder(clipData, source);
    }

    public static void requestPackageChecksums(PackageManager packageManager, String packageName, ArrayList trustedInstallers, PackageManager.OnChecksumsReadyListener listener) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // The false argument leaves split APKs out of the request, and 8 is passed as the required
        // checksum type mask. Results arrive later through the listener, not as a return value.
        packageManager.requestChecksums(packageName, false, 8, trustedInstallers, listener);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setExpeditedJob(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }
}
