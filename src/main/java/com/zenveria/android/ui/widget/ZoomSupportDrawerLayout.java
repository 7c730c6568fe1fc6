package com.zenveria.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * DrawerLayout over zoomable content: pinches (more than one finger) go to the content while the
 * drawer is closed, and the pointer errors DrawerLayout's drag helper raises on multi-touch are ignored.
 */
public class ZoomSupportDrawerLayout extends DrawerLayout {

    public ZoomSupportDrawerLayout(Context context) {
        super(context);
    }

    public ZoomSupportDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomSupportDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1 && !isDrawerOpen(GravityCompat.START) && !isDrawerOpen(GravityCompat.END)) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // "pointerIndex out of range" from the drag helper during a pinch
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
