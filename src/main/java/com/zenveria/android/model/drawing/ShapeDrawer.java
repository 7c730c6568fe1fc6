package com.zenveria.android.model.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class ShapeDrawer<T> {
    protected final T drawObject;
    protected final Paint paint;

    /**
     * getDefaultPaint runs here, before subclass fields are initialized, so implementations may
     * rely only on drawObject and color.
     */
    ShapeDrawer(T drawObject, int color) {
        this.drawObject = drawObject;
        // drawObject is assigned first because implementations may read it.
        this.paint = getDefaultPaint(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }


    public T getDrawObject() {
        return drawObject;
    }

    /**
     * @param width stroke width of the paint
     * @return this ShapeDrawer
     */
    public ShapeDrawer<T> setWidth(float width) {
        paint.setStrokeWidth(width);
        return this;
    }

    /**
     * @param color of the paint for the ShapeDrawer.
     * @return Configured paint for this ShapeDrawer object
     */
    abstract Paint getDefaultPaint(int color);

    /**
     * Draw ShapeDrawer on the canvas.
     *
     * @param canvas to draw the ShapeDrawer object
     */
    public abstract void drawShape(Canvas canvas);
}
