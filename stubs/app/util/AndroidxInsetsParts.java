/*
 * Stand-in for androidx.core internals (ViewCompat's animator map, SoftwareKeyboardControllerCompat,
 * the WindowInsetsControllerCompat implementations, ColorUtils' XYZ buffer, and the decor-fits
 * switch of WindowCompat) that AndroidVersion names.
 */
package app.util;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.WeakHashMap;

final class ViewCompatHelper {
    static final WeakHashMap animatorMap = new WeakHashMap();
}

final class KeyboardController {
    final View view;

    KeyboardController(View view) {
        this.view = view;
    }
}

class InsetsController {
    private final WindowInsetsControllerCompat controller;

    InsetsController(Window window, KeyboardController keyboardController) {
        controller = new WindowInsetsControllerCompat(window, keyboardController.view);
    }

    // Dark system bar icons over a light background
    void setLightMode(boolean light) {
        controller.setAppearanceLightStatusBars(light);
        controller.setAppearanceLightNavigationBars(light);
    }
}

/**
 * The per-API subclasses add nothing here, so all of them behave like the base, whereas
 * androidx.core's implementations use different platform calls for each API level.
 */
final class InsetsControllerApi35 extends InsetsController {
    InsetsControllerApi35(Window window, KeyboardController keyboardController) {
        super(window, keyboardController);
    }
}

final class InsetsControllerApi30 extends InsetsController {
    InsetsControllerApi30(Window window, KeyboardController keyboardController) {
        super(window, keyboardController);
    }
}

final class InsetsControllerApi26 extends InsetsController {
    InsetsControllerApi26(Window window, KeyboardController keyboardController) {
        super(window, keyboardController);
    }
}

final class InsetsControllerBase extends InsetsController {
    InsetsControllerBase(Window window, KeyboardController keyboardController) {
        super(window, keyboardController);
    }
}

final class ColorConverter {
    static final ThreadLocal<double[]> TEMP_XYZ = new ThreadLocal<>();
}

final class WindowEdgeHelper {
    static void enable(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }
}
