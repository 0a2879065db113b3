package app.util;

import android.graphics.Bitmap;

/**
 * A row or cell showing one file: its tag is the file shown, setIcon shows a loaded preview.
 */
public interface FileItemView {
    Object getTag();

    void setIcon(Bitmap bitmap);
}
