/*
 * A ViewPager whose swiping can be turned off. When paging is disabled, both touch hooks answer
 * false before the base class sees the event, so a drag neither moves the pages nor is taken from
 * the child views.
 */
package com.zenveria.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off.
 */
public class SwipeConfigurableViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SwipeConfigurableViewPager(Context context) {
        super(context);
    }

    public SwipeConfigurableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This takes effect from the next touch event. A drag already under way simply stops getting
     * events through the base class.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Answering false to a down event means this view does not claim the gesture, so the rest
        // of it goes to other views.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
