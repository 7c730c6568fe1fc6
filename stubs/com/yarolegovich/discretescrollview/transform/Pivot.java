/*
 * Stand-in for com.yarolegovich.discretescrollview.transform.Pivot of DiscreteScrollView (not served by
 * Maven Central): the point of an item view that a transformer scales about.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public final class Pivot {

    private Pivot() {
    }

    /** Where on the x axis. */
    public enum X {
        LEFT, CENTER, RIGHT;

        void setOn(final View view) {
            view.setPivotX(this == LEFT ? 0f : this == CENTER ? view.getWidth() * 0.5f : view.getWidth());
        }
    }

    /** Where on the y axis. */
    public enum Y {
        TOP, CENTER, BOTTOM;

        void setOn(final View view) {
            view.setPivotY(this == TOP ? 0f : this == CENTER ? view.getHeight() * 0.5f : view.getHeight());
        }
    }
}
