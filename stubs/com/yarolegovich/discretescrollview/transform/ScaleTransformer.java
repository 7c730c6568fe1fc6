/*
 * Stand-in for com.yarolegovich.discretescrollview.transform.ScaleTransformer of DiscreteScrollView (not
 * served by Maven Central): scales each item from maxScale (the centred item) down to minScale (one item
 * away and further), about its pivot.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Interpolates linearly by the distance from the centre, capped at one item: with the default
 * scales 0.8 and 1, an item half an item from the centre gets 0.8 + 0.2 × 0.5 = 0.9 on both axes,
 * after its pivot is set from its current size.
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private Pivot.X pivotX = Pivot.X.CENTER;
    private Pivot.Y pivotY = Pivot.Y.CENTER;
    private float minScale = 0.8f;
    private float maxScale = 1f;

    @Override
    public void transformItem(final View item, final float position) {
        pivotX.setOn(item);
        pivotY.setOn(item);
        final float closeness = 1f - Math.min(1f, Math.abs(position));
        final float scale = minScale + (maxScale - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    /** Sets up a ScaleTransformer. */
    public static class Builder {

        private Pivot.X pivotX = Pivot.X.CENTER;
        private Pivot.Y pivotY = Pivot.Y.CENTER;
        private float minScale = 0.8f;
        private float maxScale = 1f;

        public Builder setMinScale(final float scale) {
            minScale = scale;
            return this;
        }

        public Builder setMaxScale(final float scale) {
            maxScale = scale;
            return this;
        }

        public Builder setPivotX(final Pivot.X pivotX) {
            this.pivotX = pivotX;
            return this;
        }

        public Builder setPivotY(final Pivot.Y pivotY) {
            this.pivotY = pivotY;
            return this;
        }

        public ScaleTransformer build() {
            final ScaleTransformer transformer = new ScaleTransformer();
            transformer.pivotX = pivotX;
            transformer.pivotY = pivotY;
            transformer.minScale = minScale;
            transformer.maxScale = maxScale;
            return transformer;
        }
    }
}
