/*
 * Draws a circular button with an optional centred icon and a soft shadow on its own canvas, and
 * animates it in and out by scaling. Builder collects the icon, colour, gravity and dp margins,
 * and attach makes a 56 dp square button and adds it to a container. hidden records the requested
 * state apart from any running animation, so repeated show or hide calls do nothing, and a late
 * hide end action cannot hide a button shown again.
 */
package com.zenveria.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Round floating button with an icon, put over a container with {@link Builder}. It can be hidden
 * and shown again with a scale animation.
 */
public class FloatingActionButton extends View {

    private static final int SIZE_DP = 56;
    private static final int SHADOW_RADIUS_DP = 3;
    private static final int SHADOW_OFFSET_DP = 1;
    private static final int ANIMATION_DURATION = 200;

    /**
     * Carries both the fill colour and the shadow; setFloatingActionButtonColor changes only the
     * colour.
     */
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    /**
     * Requested state, set before any animation starts.
     */
    private boolean hidden;

    public FloatingActionButton(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        buttonPaint.setStyle(Paint.Style.FILL);
        buttonPaint.setColor(Color.WHITE);
        // The shadow is black at alpha 100 of 255, blurred over 3 dp and offset 1 dp downward.
        buttonPaint.setShadowLayer(SHADOW_RADIUS_DP * density, 0, SHADOW_OFFSET_DP * density, Color.argb(100, 0, 0, 0));
        // the shadow layer is drawn only in software
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
        setFocusable(true);
    }

    public void setFloatingActionButtonColor(int color) {
        buttonPaint.setColor(color);
        invalidate();
    }

    public void setFloatingActionButtonDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // The circle is inset by blur plus offset so the shadow fits in the view: at density 3 in
        // a 168 px view, shadow is 12 px and radius 72 px.
        float shadow = (SHADOW_RADIUS_DP + SHADOW_OFFSET_DP) * density;
        float radius = Math.min(getWidth(), getHeight()) / 2f - shadow;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, buttonPaint);
        if (drawable != null) {
            // Drawables with no intrinsic size, such as plain colour drawables, are drawn radius
            // pixels square.
            int iconWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.round(radius);
            int iconHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.round(radius);
            int left = Math.round(cx - iconWidth / 2f);
            int top = Math.round(cy - iconHeight / 2f);
            drawable.setBounds(left, top, left + iconWidth, top + iconHeight);
            drawable.draw(canvas);
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public void hideFloatingActionButtonImmediately() {
        hidden = true;
        // Cancelling first stops a running show animation from scaling the button back up.
        animate().cancel();
        setScaleX(0f);
        setScaleY(0f);
        setVisibility(INVISIBLE);
    }

    public void hideFloatingActionButton() {
        if (hidden) {
            return;
        }
        hidden = true;
        animate().scaleX(0f).scaleY(0f).setDuration(ANIMATION_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because showFloatingActionButton may run during the 200 ms
                        // animation; without this, the shown button would turn invisible.
                        if (hidden) {
                            setVisibility(INVISIBLE);
                        }
                    }
                }).start();
    }

    public void showFloatingActionButton() {
        if (!hidden) {
            return;
        }
        hidden = false;
        // Made visible before scaling up, since an INVISIBLE view draws nothing while it grows.
        setVisibility(VISIBLE);
        animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * Makes a button and puts it over a container.
     */
    public static class Builder {
        private final Context context;
        private Drawable drawable;
        private int color = Color.WHITE;
        /**
         * By default the button sits in the bottom end corner.
         */
        private int gravity = Gravity.BOTTOM | Gravity.END;
        private int marginLeft;
        private int marginTop;
        private int marginRight;
        private int marginBottom;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.color = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Margins from the container's edges, in dp.
         */
        public Builder withMargins(int left, int top, int right, int bottom) {
            this.marginLeft = left;
            this.marginTop = top;
            this.marginRight = right;
            this.marginBottom = bottom;
            return this;
        }

        /**
         * @return the button, added to the container
         */
        public FloatingActionButton attach(ViewGroup container) {
            float density = context.getResources().getDisplayMetrics().density;
            // The button is square: 56 dp at density 1.5 gives 84 px.
            int size = Math.round(SIZE_DP * density);

            FloatingActionButton button = new FloatingActionButton(context);
            button.setFloatingActionButtonColor(color);
            button.setFloatingActionButtonDrawable(drawable);

            ViewGroup.MarginLayoutParams params;
            // Only FrameLayout params carry gravity; other containers get the margins alone.
            if (container instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(size, size, gravity);
            } else {
                params = new ViewGroup.MarginLayoutParams(size, size);
            }
            // Margins are converted from dp here: 16 dp at density 2.5 gives 40 px.
            params.setMargins(Math.round(marginLeft * density), Math.round(marginTop * density),
                    Math.round(marginRight * density), Math.round(marginBottom * density));
            container.addView(button, params);
            return button;
        }
    }
}
