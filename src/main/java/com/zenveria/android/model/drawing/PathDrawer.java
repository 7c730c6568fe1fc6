/*
 * Draws a FixedPath on a Canvas as an anti-aliased stroked outline in a given color.
 */
package com.zenveria.android.model.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PathDrawer extends ShapeDrawer<FixedPath> {

    PathDrawer(FixedPath path, int color) {
        super(path, color);
    }

    @Override
    Paint getDefaultPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        // STROKE traces the path without filling it, and the ROUND join and cap soften its corners
        // and both ends.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        return paint;
    }

    @Override
    public void drawShape(Canvas canvas) {
        canvas.drawPath(drawObject.getPath(), paint);
    }
}
