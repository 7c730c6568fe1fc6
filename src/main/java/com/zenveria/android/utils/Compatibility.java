/*
 * Touch geometry helpers that read only pointers 0 and 1 of a MotionEvent.
 */
package com.zenveria.android.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

public class Compatibility {
	/**
	 * Needs at least two pointers, and pointers at (0,0) and (3,4) give 5.
	 */
	public static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * For the same two pointers this sets point to (1.5, 2).
	 */
	public static void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public static int getActionPointer2DownMotionEvent() {
		return MotionEvent.ACTION_POINTER_2_DOWN;
	}
}
