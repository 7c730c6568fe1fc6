package com.zenveria.android.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Placeholder drawable shown while the real image is being loaded. It draws the wrapped
 * placeholder (if any); {@link #cancel()} stops the loading it stands for, e.g. when its view is recycled.
 */
public abstract class AsyncDrawable extends Drawable {

    private final Drawable wrappedDrawable;

    public AsyncDrawable(Drawable drawable) {
        this.wrappedDrawable = drawable;
    }

    public Drawable getWrappedDrawable() {
        return wrappedDrawable;
    }

    /**
     * Stops loading the image; the result will not be shown.
     */
    public abstract void cancel();

    @Override
    public void draw(Canvas canvas) {
        if (wrappedDrawable != null) {
            wrappedDrawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable != null ? wrappedDrawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable != null ? wrappedDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable != null ? wrappedDrawable.getIntrinsicHeight() : -1;
    }
}
