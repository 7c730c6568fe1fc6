/*
 * A text view for a watermark that can switch to a fill-wide mode. In that mode it matches its
 * parent's width on one centred line, and after each layout it rescales its text size so the text
 * spans the width. The new size is posted, not applied during layout, so each resize triggers one
 * more layout. That pass measures a near-equal size and stops.
 */
package com.zenveria.android.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text of the watermark laid over documents and videos. In fill-wide mode it spans the whole
 * width of its container on one line, its text sized to fill that width.
 */
public class WatermarkTextView extends AppCompatTextView {

    private boolean fillWide;

    public WatermarkTextView(Context context) {
        super(context);
    }

    public WatermarkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFillWide(boolean fillWide) {
        // The early return keeps repeated calls with the same value from rewriting the layout
        // params and requesting a layout again.
        if (this.fillWide == fillWide) {
            return;
        }
        this.fillWide = fillWide;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Before the view is attached to a parent there are no layout params yet, so only the mode
        // and text settings change.
        if (layoutParams != null) {
            layoutParams.width = fillWide ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
        }
        // Only the fill-wide case sets single line and centre gravity. Turning the mode off leaves
        // those settings as they are.
        if (fillWide) {
            setSingleLine();
            setGravity(Gravity.CENTER);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (fillWide) {
            // The available width is the laid-out width minus the compound paddings, which include
            // padding and any compound drawables.
            fitTextToWidth(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
        }
    }

    private void fitTextToWidth(int availableWidth) {
        CharSequence text = getText();
        if (availableWidth <= 0 || text == null || text.length() == 0) {
            return;
        }
        TextPaint paint = getPaint();
        float textWidth = paint.measureText(text, 0, text.length());
        if (textWidth <= 0) {
            return;
        }
        // The text width grows in step with the text size, so the size is scaled by the width
        // ratio. For example, at 20 px the text measures 100 px, and the available width is 300
        // px, so the new size is 20 × 300 / 100 = 60 px.
        float fittingSize = paint.getTextSize() * availableWidth / textWidth;
        // The half-pixel tolerance ends the cycle of resize and relayout once the measured size
        // matches closely enough.
        if (Math.abs(fittingSize - paint.getTextSize()) > 0.5f) {
            final float size = fittingSize;
            // not during layout: the new size lays the view out again
            post(new Runnable() {
                @Override
                public void run() {
                    // Pixel units are used because the fitting size comes from the paint's text
                    // size, which is in pixels.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            });
        }
    }
}
