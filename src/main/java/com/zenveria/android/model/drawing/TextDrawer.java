/*
 * Draws one string at a stored position, (0, 0) until setPosition, with an anti-aliased Paint
 * whose size, typeface and color can change.
 */
package com.zenveria.android.model.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextDrawer extends ShapeDrawer<String> {
    private float x, y;

    public TextDrawer(String drawObject, int color, float textSize) {
        super(drawObject, color);
        paint.setTextSize(textSize);
    }

    @Override
    Paint getDefaultPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSkewX(0);
        paint.setDither(true);

        return paint;
    }

    @Override
    public void drawShape(Canvas canvas) {
        float textSize = paint.getTextSize();
        canvas.save();
        // The canvas shrinks 100 times while size and position grow 100 times, so the text lands
        // in the same place at the same size. For example, size 0.2 at (0.5, 0.3) is laid out at
        // size 20 at (50, 30). The stored size is restored afterwards.
        canvas.scale(0.01f, 0.01f);
        paint.setTextSize(textSize * 100f);
        canvas.drawText(drawObject, x * 100f, y * 100f, paint);
        canvas.restore();
        paint.setTextSize(textSize);
    }

    public void setSize(float size) {
        paint.setTextSize(size);
    }

    public void setTypeface(Typeface tf) {
        paint.setTypeface(tf);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
