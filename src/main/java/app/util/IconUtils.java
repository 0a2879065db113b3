package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import ccc71.explorer.R;

/**
 * Icons tinted with the accent color, or with the given color when it is not 0.
 */
public final class IconUtils {
    // Tinted icons for color 0, by resource id.
    public static final SparseArray<Drawable.ConstantState> iconCache = new SparseArray<>();

    public static void setTintedIcon(int resId, int color, Context context, ImageView view) {
        Drawable.ConstantState state = color == 0 ? iconCache.get(resId) : null;
        if (state == null) {
            Drawable drawable = AppCompatResources.getDrawable(context, resId).mutate();
            drawable.setTint(color != 0 ? color : Prefs.getAccentColor());
            state = drawable.getConstantState();
            if (color == 0) {
                iconCache.put(resId, state);
            }
        }
        view.setTag(R.id.tag_hue, color);
        view.setImageDrawable(state.newDrawable(context.getResources()).mutate());
    }
}
