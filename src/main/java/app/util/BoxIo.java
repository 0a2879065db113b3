package app.util;

import android.content.Context;
import android.content.res.Configuration;

import ccc71.explorer.R;

/**
 * Display settings of the file views.
 */
public final class BoxIo {

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Icon size in dp of the preview grid: 96 with big previews, else 48.
     */
    public static int getIconSize(Context context) {
        return Prefs.getReader().getBoolean(context.getString(R.string.PREFSKEY_EXPLORER_PREVIEW_BIG), false) ? 96 : 48;
    }

    public static boolean isShowHidden(Context context) {
        return Prefs.getReader().getBoolean(context.getString(R.string.PREFSKEY_EXPLORER_SHOW_ALL), false);
    }

    /**
     * Text size (sp) chosen in the settings.
     */
    public static float getTextScale(Context context) {
        return Float.parseFloat(Prefs.getReader().getString(context.getString(R.string.PREFSKEY_FONT_SIZE), "14"));
    }

    // Little-endian field access of the bundled SMB message copies: (value, offset, buffer).

    public static void writeInt2(long value, int offset, byte[] dst) {
        dst[offset] = (byte) value;
        dst[offset + 1] = (byte) (value >> 8);
    }

    public static void writeInt(long value, int offset, byte[] dst) {
        writeInt2(value, offset, dst);
        writeInt2(value >> 16, offset + 2, dst);
    }

    public static void writeInt64(long value, int offset, byte[] dst) {
        writeInt(value, offset, dst);
        writeInt(value >> 32, offset + 4, dst);
    }

    public static int readUInt16(int offset, byte[] src) {
        return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8);
    }

    public static int readInt4(int offset, byte[] src) {
        return readUInt16(offset, src) | (readUInt16(offset + 2, src) << 16);
    }

    public static long readInt8(int offset, byte[] src) {
        return (readInt4(offset, src) & 0xFFFFFFFFL) | ((long) readInt4(offset + 4, src) << 32);
    }

    /**
     * Reads a Windows FILETIME (100 ns since 1601) as Java milliseconds.
     */
    public static long readTime(int offset, byte[] src) {
        return readInt8(offset, src) / 10000L - 11644473600000L;
    }
}
