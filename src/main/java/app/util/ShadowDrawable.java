/*
 * Fills only the top strip of its bounds, topInset pixels tall, with the tint colour; the rest
 * stays transparent. Alpha and colour filter go to the same Paint, so they apply to that strip.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background layer that paints the strip above topInset (behind the status bar) in tint.
 */
public class ShadowDrawable extends Drawable {
    public int topInset;
    public int tint;
    private final Paint paint = new Paint();

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(tint);
        // If topInset is 0 the rectangle has no height, so nothing is drawn.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + topInset, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because most of the area is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
