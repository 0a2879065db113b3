package app.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Video frames fitted into a box by the retriever itself (API 27+).
 */
public final class VideoFrames {
    public static Bitmap getScaledFrame(MediaMetadataRetriever retriever, int width, int height) {
        return retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
    }
}
