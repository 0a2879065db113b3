/*
 * Draws a debug overlay for a MotionLayout path. It draws the path polyline, circles at its two
 * ends, diamond markers at key points and, depending on the mode, dashed guide lines with labels
 * giving a point's position as a fraction. points holds x,y pairs whose first pair is the start
 * and last pair the end. handleCoords holds the marker positions. path, points and, for mode 4,
 * selectedCount and pointModes are filled in by the caller before drawMotionPath runs.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.constraintlayout.motion.widget.MotionLayout;

public final class MotionPathDrawer {
    public final MotionLayout layout;
    public final Paint linePaint;
    public final Paint pointPaint;
    public final Paint arrowPaint;
    public final Paint dashPaint;
    public final Paint labelPaint;
    public final Rect textBounds;
    /**
     * Flat float array passed to Canvas.drawLines, which takes four floats per segment; the
     * drawing code reads the first and last pairs as the path's end points.
     */
    public float[] points;
    /**
     * Reused for each diamond marker; it must be assigned before drawing, since the constructor
     * leaves it null.
     */
    public Path path;
    public final int pointStride;
    public final float[] labelPositions;
    /**
     * Marker i is at indices i*2 and i*2+1; 100 floats give room for 50 markers.
     */
    public final float[] handleCoords;
    /**
     * Number of pointModes entries that mode 4 scans to decide which shared guides to draw.
     */
    public int selectedCount;
    /**
     * One style per key point, with entry i-1 belonging to marker i: 1 diagonal, 0 horizontal, 2
     * vertical measure.
     */
    public final int[] pointModes;

    public MotionPathDrawer(MotionLayout layout) {
        this.layout = layout;
        textBounds = new Rect();
        pointStride = 1;

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xFFFFAA33);
        linePaint.setStrokeWidth(2.0f);
        linePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(0xFFE0759A);
        pointPaint.setStrokeWidth(2.0f);
        pointPaint.setStyle(Paint.Style.STROKE);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(0xFF33AA00);
        dashPaint.setStrokeWidth(2.0f);
        dashPaint.setStyle(Paint.Style.STROKE);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(0xFF33AA00);
        // 12 scaled by the display density, so labels keep the same physical size on every screen.
        labelPaint.setTextSize(12.0f * layout.getContext().getResources().getDisplayMetrics().density);
        labelPositions = new float[8];
        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        // Dashes are 4 pixels on, 8 off.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4.0f, 8.0f}, 0.0f));

        handleCoords = new float[100];
        pointModes = new int[50];
    }

    /**
     * Drawing order is guides, then the polyline, then markers, then the end circles, so later
     * items draw over earlier ones. In mode 4, the diagonal is drawn once if any selected point
     * uses style 1, and the bounding box once if any uses style 0. Mode 2 always draws the
     * diagonal, and mode 3 the box. containerWidth and containerHeight stay 0 when the target has
     * no view.
     */
    public final void drawMotionPath(Canvas canvas, int mode, int pointCount, MotionTarget keyPositionEvent) {
        int[] pointModes = this.pointModes;
        Paint dashPaint = this.dashPaint;

        if (mode == 4) {
            boolean hasTransition = false;
            boolean hasRectangle = false;
            for (int i = 0; i < selectedCount; i++) {
                if (pointModes[i] == 1) {
                    hasTransition = true;
                }
                if (pointModes[i] == 0) {
                    hasRectangle = true;
                }
            }
            if (hasTransition) {
                canvas.drawLine(this.points[0], this.points[1], this.points[this.points.length - 2], this.points[this.points.length - 1], dashPaint);
            }
            if (hasRectangle) {
                drawBounds(canvas);
            }
        }
        if (mode == 2) {
            canvas.drawLine(this.points[0], this.points[1], this.points[this.points.length - 2], this.points[this.points.length - 1], dashPaint);
        }
        if (mode == 3) {
            drawBounds(canvas);
        }
        canvas.drawLines(this.points, this.linePaint);
        int containerWidth = 0;
        int containerHeight = 0;
        if (keyPositionEvent.view != null) {
            containerWidth = keyPositionEvent.view.getWidth();
            containerHeight = keyPositionEvent.view.getHeight();
        }
        // Skips the first and last points, which get end circles instead of markers; with
        // pointCount 5, markers 1 to 3 are drawn.
        for (int i = 1; i < pointCount - 1; i++) {
            // In mode 4, markers whose style entry is 0 are not drawn.
            if (mode != 4 || pointModes[i - 1] != 0) {
                int coordIndex = i * 2;
                float x = this.handleCoords[coordIndex];
                float y = this.handleCoords[coordIndex + 1];

                // Builds a diamond that reaches 10 pixels from (x, y) in each direction.
                path.reset();
                path.moveTo(x, y + 10.0f);
                path.lineTo(x + 10.0f, y);
                path.lineTo(x, y - 10.0f);
                path.lineTo(x - 10.0f, y);
                path.close();

                MotionPoint motionPoint = (MotionPoint) keyPositionEvent.keyPoints.get(i - 1);
                Paint arrowPaint = this.arrowPaint;

                if (mode == 4) {
                    if (pointModes[i - 1] == 1) {
                        drawDiagonalMeasure(canvas, x - 0.0f, y - 0.0f);
                    } else if (pointModes[i - 1] == 0) {
                        drawHorizontalMeasure(canvas, x - 0.0f, y - 0.0f);
                    } else if (pointModes[i - 1] == 2) {
                        drawVerticalMeasure(canvas, x - 0.0f, y - 0.0f, containerWidth, containerHeight);
                    }
                    canvas.drawPath(path, arrowPaint);
                }

                if (mode == 2) {
                    drawDiagonalMeasure(canvas, x - 0.0f, y - 0.0f);
                }
                if (mode == 3) {
                    drawHorizontalMeasure(canvas, x - 0.0f, y - 0.0f);
                }
                if (mode == 6) {
                    drawVerticalMeasure(canvas, x - 0.0f, y - 0.0f, containerWidth, containerHeight);
                }
                canvas.drawPath(path, arrowPaint);
            }
        }

        // Needs at least one x,y pair; circles of radius 8 mark the start and the end.
        if (points.length > 1) {
            canvas.drawCircle(points[0], points[1], 8.0f, pointPaint);
            canvas.drawCircle(points[points.length - 2], points[points.length - 1], 8.0f, pointPaint);
        }
    }

    /**
     * Draws two dashed sides of the box spanned by start and end: the bottom edge (larger y) and
     * the left edge (smaller x). With start (10,100) and end (50,20), it draws (10,100) to
     * (50,100) and (10,20) to (10,100).
     */
    public final void drawBounds(Canvas canvas) {
        float startX = points[0];
        float startY = points[1];
        float endX = points[points.length - 2];
        float endY = points[points.length - 1];

        canvas.drawLine(Math.min(startX, endX), Math.max(startY, endY),
                Math.max(startX, endX), Math.max(startY, endY),
                dashPaint);

        canvas.drawLine(Math.min(startX, endX), Math.min(startY, endY),
                Math.min(startX, endX), Math.max(startY, endY),
                dashPaint);
    }

    /**
     * Draws dashed lines from the point left to the box's left edge and down to its bottom edge.
     * Each is labelled with its length as a fraction of the box width or height, from a percent
     * with 0.5 added and then truncated. With start (0,100), end (200,0) and point (50,40): width
     * part 50*100/200 + 0.5 = 25.5 gives "0.25", and height part (100-40)*100/100 + 0.5 = 60.5
     * gives "0.6".
     */
    public final void drawHorizontalMeasure(Canvas canvas, float x, float y) {
        float startX = points[0];
        float startY = points[1];
        float endX = points[points.length - 2];
        float endY = points[points.length - 1];

        float baseY = Math.max(startY, endY);
        float baseX = Math.min(startX, endX);

        float horizontalDistance = x - Math.min(startX, endX);
        float verticalDistance = Math.max(startY, endY) - y;

        double percentage = horizontalDistance * 100.0f / Math.abs(endX - startX) + 0.5d;
        String percentText = "" + ((int) percentage / 100.0f);

        labelPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);
        float textOffset = -20.0f;
        // The width label is centred over the horizontal guide, 20 pixels above the point.
        float textPosX = horizontalDistance / 2.0f - (textBounds.width() / 2);
        canvas.drawText(percentText, baseX + textPosX, y + textOffset, labelPaint);

        canvas.drawLine(x, y, Math.min(startX, endX), y, dashPaint);

        percentage = verticalDistance * 100.0f / Math.abs(endY - startY) + 0.5d;
        percentText = "" + ((int) percentage / 100.0f);

        labelPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);
        float horizontalPosX = 5.0f;
        // The height label sits 5 pixels right of the vertical guide, centred along it.
        float verticalPosY = verticalDistance / 2.0f - (textBounds.height() / 2);
        canvas.drawText(percentText, x + horizontalPosX, baseY - verticalPosY, labelPaint);

        canvas.drawLine(x, y, x, Math.max(startY, endY), dashPaint);
    }

    /**
     * Projects the point onto the line from start to end, draws a dashed line from the point to
     * that foot, and labels that distance as a fraction of the start-to-end length, truncated to
     * two decimals without adding 0.5. With start (0,0), end (100,0) and point (30,40): t =
     * 3000/10000 = 0.3, foot (30,0), distance 40, label "0.4".
     */
    public final void drawDiagonalMeasure(Canvas canvas, float x, float y) {
        float startX = points[0];
        float startY = points[1];
        float endX = points[points.length - 2];
        float endY = points[points.length - 1];

        float diagonalLength = (float) Math.hypot(startX - endX, startY - endY);
        float deltaX = endX - startX;
        float deltaY = endY - startY;
        // Projection of the point onto the line from start to end
        float projection = ((y - startY) * deltaY + (x - startX) * deltaX) / (diagonalLength * diagonalLength);

        float intersectionX = deltaX * projection + startX;
        float intersectionY = projection * deltaY + startY;

        Path diagonalPath = new Path();
        diagonalPath.moveTo(x, y);
        diagonalPath.lineTo(intersectionX, intersectionY);

        float distance = (float) Math.hypot(intersectionX - x, intersectionY - y);
        String percentText = "" + ((int) (distance * 100.0f / diagonalLength) / 100.0f);

        labelPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);
        float textOffset = -20.0f;
        // The label follows the path from the point to the foot, centred on it and offset 20
        // pixels to one side.
        canvas.drawTextOnPath(percentText, diagonalPath, distance / 2.0f - (textBounds.width() / 2), textOffset, labelPaint);

        canvas.drawLine(x, y, intersectionX, intersectionY, dashPaint);
    }

    /**
     * Gives the point's position within the room left when the container is removed from the
     * layout, as (x - containerWidth/2) / (layoutWidth - containerWidth). The half-width uses
     * integer division. With layout width 500, container 100 and x 250: (250-50)*100/400 + 0.5 =
     * 50.5, giving "0.5". The y fraction uses the heights the same way.
     */
    public final void drawVerticalMeasure(Canvas canvas, float x, float y, int containerWidth, int containerHeight) {
        double horizontalPercentage = 100.0f * (x - containerWidth / 2) / (layout.getWidth() - containerWidth) + 0.5d;
        String percentText = "" + ((int) horizontalPercentage / 100.0f);

        labelPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);
        float textOffset = -20.0f;
        float textPosX = x / 2.0f - (textBounds.width() / 2);
        canvas.drawText(percentText, 0.0f + textPosX, y + textOffset, labelPaint);

        // Math.min(0.0f, 1.0f) is 0, so the horizontal guide runs to x = 0.
        canvas.drawLine(x, y, Math.min(0.0f, 1.0f), y, dashPaint);

        double verticalPercentage = 100.0f * (y - containerHeight / 2) / (layout.getHeight() - containerHeight) + 0.5d;
        percentText = "" + ((int) verticalPercentage / 100.0f);

        labelPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);
        float horizontalPosX = 5.0f;
        float verticalPosY = y / 2.0f - (textBounds.height() / 2);
        canvas.drawText(percentText, x + horizontalPosX, 0.0f - verticalPosY, labelPaint);

        // Math.max(0.0f, 1.0f) is 1, so the vertical guide runs to y = 1.
        canvas.drawLine(x, y, x, Math.max(0.0f, 1.0f), dashPaint);
    }
}
