/*
 * Stand-in for androidx.activity's EdgeToEdge internals (SystemBarStyle, its night-mode detector,
 * the default scrim and the per-API EdgeToEdgeImpl classes) that AndroidVersion names.
 */
package app.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

interface ResourceFunction {
    Object invoke(Resources resources);
}

// Answers whether the resources are in night mode
final class NightModeCheck implements ResourceFunction {
    private final int kind;

    NightModeCheck(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}

final class BarStyle {
    final ResourceFunction detectDarkMode;

    BarStyle(ResourceFunction detectDarkMode) {
        this.detectDarkMode = detectDarkMode;
    }
}

final class EdgeToEdgeDefaults {
    static final int DEFAULT_SCRIM = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
}

class EdgeToEdgeImpl {
    /**
     * Both bar styles are ignored and both bars are made transparent, whereas androidx.activity's
     * per-API versions color the bars from each style's scrim.
     */
    void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        controller.setAppearanceLightStatusBars(!statusBarIsDark);
        controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
    }

    void adjustLayoutInDisplayCutoutMode(Window window) {
    }
}

class EdgeToEdgeApi28 extends EdgeToEdgeImpl {
    @Override
    void adjustLayoutInDisplayCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}

/**
 * This class inherits the short-edges cutout mode, whereas androidx.activity's API 30 version uses
 * the ALWAYS mode.
 */
final class EdgeToEdgeApi30 extends EdgeToEdgeApi28 {
}

final class EdgeToEdgeApi29 extends EdgeToEdgeApi28 {
}

final class EdgeToEdgeApi26 extends EdgeToEdgeImpl {
}

final class EdgeToEdgeBase extends EdgeToEdgeImpl {
}
