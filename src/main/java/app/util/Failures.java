package app.util;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

import java.io.IOException;

/**
 * Shared failure helpers, and (as an instance) an insets listener that consumes the insets so a
 * view inside an already padded host is not padded again.
 */
public class Failures implements OnApplyWindowInsetsListener {
    private final int kind;

    public Failures(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return WindowInsetsCompat.CONSUMED;
    }

    public static void failWithValue(String value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void failWithInt(int value, String prefix) throws IOException {
        throw new IOException(prefix + value);
    }

    public static void failState(String message) {
        throw new IllegalStateException(message);
    }

    public static void failWithCause(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }
}
