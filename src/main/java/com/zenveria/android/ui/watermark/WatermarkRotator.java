/*
 * Cycles a watermark through the alignments that Alignment.getNextRotatable yields, one step every
 * INTERVAL milliseconds (5000). Each step rewrites the view's FrameLayout gravity and zeroes its
 * left and top margins. One Runnable re-posts itself on the Handler while isRunning is true. start
 * and stop set that flag, while pause and resume only drop or re-post the callback.
 */
package com.zenveria.android.ui.watermark;

import android.os.Handler;
import android.widget.FrameLayout;

import com.zenveria.android.enums.Alignment;
import com.zenveria.android.ui.widget.WatermarkTextView;

/**
 * Moves the watermark to another position (corner or side) at regular intervals.
 */
class WatermarkRotator {

	private static final long INTERVAL = 5000;

	private final WatermarkTextView watermarkTextView;
	private final Handler handler = new Handler();
	private Alignment current;
	private boolean isRunning;

	WatermarkRotator(WatermarkTextView watermarkTextView) {
		this.watermarkTextView = watermarkTextView;
	}

	private void moveToNextPosition() {
		current = Alignment.getNextRotatable(current);
		// The view's layout params must be FrameLayout params, or this cast throws
		// ClassCastException.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) watermarkTextView.getLayoutParams();
		layoutParams.gravity = current.asGravity();
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;
		watermarkTextView.setLayoutParams(layoutParams);
	}

	private final Runnable rotateRunnable = new Runnable() {
		@Override
		public void run() {
			if (isRunning) {
				moveToNextPosition();
				handler.postDelayed(rotateRunnable, INTERVAL);
			}
		}
	};

	public void start() {
		if (!isRunning) {
			isRunning = true;
			handler.post(rotateRunnable);
		}
	}

	public void stop() {
		isRunning = false;
		handler.removeCallbacks(rotateRunnable);
	}

	public void resume() {
		// Removing first keeps repeated resume calls from running two rotation chains; if the
		// rotator is stopped, the posted run sees isRunning false and does nothing.
		handler.removeCallbacks(rotateRunnable);
		handler.post(rotateRunnable);
	}

	public void pause() {
		handler.removeCallbacks(rotateRunnable);
	}
}
