/*
 * Draws an android.graphics.Point on a Canvas as a single anti-aliased, filled dot in a given
 * color.
 */
package com.zenveria.android.model.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public class PointDrawer extends ShapeDrawer<Point> {

    PointDrawer(Point point, int color) {
        super(point, color);
    }

    @Override
    Paint getDefaultPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // Canvas.drawPoint shapes the dot by the paint's cap, so ROUND gives a round dot instead
        // of a square one.
        paint.setStrokeCap(Paint.Cap.ROUND);

        return paint;
    }

    @Override
    public void drawShape(Canvas canvas) {
        canvas.drawPoint(drawObject.x, drawObject.y, paint);
    }
}
