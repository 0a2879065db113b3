/*
 * Fills the whole view with freePaint, then paints from the left edge a usedPaint rectangle whose
 * width is the used share of used + free. setUsedFree stores both values and requests a redraw.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar: the used part of a volume drawn over its whole size.
 */
public class lib3c_usage_bar extends View {
    public final Paint usedPaint = new Paint();
    public final Paint freePaint = new Paint();
    /**
     * used and free need only share a unit; the bar uses their ratio.
     */
    public long used;
    public long free;

    public lib3c_usage_bar(Context context) {
        this(context, null);
    }

    public lib3c_usage_bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        usedPaint.setColor(Color.rgb(0x33, 0x99, 0xcc));
        freePaint.setColor(Color.GRAY);
    }

    public void setUsedFree(long used, long free) {
        this.used = used;
        this.free = free;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, freePaint);
        // Example: used 3, free 1 on a 200 px wide view gives total 4 and a used rectangle 200 ×
        // 0.75 = 150 px wide.
        long total = used + free;
        // A total of zero skips the division, leaving the bar all gray.
        if (total > 0) {
            canvas.drawRect(0, 0, (float) (width * ((double) used / total)), height, usedPaint);
        }
    }
}
