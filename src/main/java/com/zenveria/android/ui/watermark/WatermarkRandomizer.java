/*
 * Moves the watermark text to a random spot at a fixed interval while it is running. Each tick
 * recomputes a safe area from the current text bounds and the container size, then places the
 * text's top-left corner at random inside that area. The isRunning flag controls whether the loop
 * reschedules itself. Pause and resume only remove or repost the pending tick.
 */
package com.zenveria.android.ui.watermark;

import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zenveria.android.ui.widget.WatermarkTextView;

import java.util.Random;

class WatermarkRandomizer {

	private static final long INTERVAL = 5000;
	private static final float BORDER_PART = 0.15f;

	private final FrameLayout watermarkContainer;
	private final WatermarkTextView watermarkTextView;
	private final Rect safeArea = new Rect();
	private final Random random = new Random();
	/**
	 * Created without a looper argument, so it uses the looper of the thread that builds the
	 * randomizer.
	 */
	private final Handler handler = new Handler();
	private boolean isRunning;

	WatermarkRandomizer(FrameLayout watermarkContainer, WatermarkTextView watermarkTextView) {
		this.watermarkContainer = watermarkContainer;
		this.watermarkTextView = watermarkTextView;
	}
	
	private void setupSafeArea() {
		String text = watermarkTextView.getText().toString();
		Rect textRect = new Rect();
		watermarkTextView.getPaint().getTextBounds(text, 0, text.length(), textRect);
		int textWidth = textRect.width();
		int textHeight = textRect.height();

		int containerWidth = watermarkContainer.getRight() - watermarkContainer.getLeft();
		int containerHeight = watermarkContainer.getBottom() - watermarkContainer.getTop();

		if (textWidth > containerWidth) {// Not enough space to show the whole watermark. Fill full width.
			watermarkTextView.setFillWide(true);
		}

		// For example, a 1000-wide container with 300-wide text gives left 150 and right 1000 -
		// 300 - 300 = 400. The text can then start anywhere from 150 to 399.
		safeArea.left = Math.round(containerWidth * BORDER_PART);
		safeArea.right = containerWidth - safeArea.left * 2 - textWidth;
		// When the text is too wide, right is clamped to left. The width becomes zero and the
		// position stays fixed at left.
		if (safeArea.right < safeArea.left) {
			safeArea.right = safeArea.left;
		}

		 safeArea.top = Math.round(containerHeight * BORDER_PART);
		 safeArea.bottom = containerHeight - safeArea.top * 2 - textHeight;
		if (safeArea.bottom < safeArea.top) {
			safeArea.bottom = safeArea.top;
		}
	}

	private void randomizePosition() {
		// nextInt needs a positive bound, so a zero width or height falls back to the area's left
		// or top edge.
		int left = safeArea.width() > 0 ? safeArea.left + random.nextInt(safeArea.width()) : safeArea.left;
		int top = safeArea.height() > 0 ? safeArea.top + random.nextInt(safeArea.height()) : safeArea.top;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) watermarkTextView.getLayoutParams();
		// START|TOP gravity makes the margins measure from the top-left of the container.
		layoutParams.gravity = Gravity.START | Gravity.TOP;
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		watermarkTextView.setLayoutParams(layoutParams);
	}

	private final Runnable randomizeRunnable = new Runnable() {
		@Override
		public void run() {
			// Once stop clears the flag, the next pending tick does nothing and does not
			// reschedule, so the loop ends.
			if (isRunning) {
				setupSafeArea();
				randomizePosition();
				handler.postDelayed(randomizeRunnable, INTERVAL);
			}
		}
	};

	public void start() {
		if (!isRunning) {
			isRunning = true;
			// Compute the safe area right away; the runnable then positions the watermark.
			setupSafeArea();
			handler.post(randomizeRunnable);
		}
	}

	public void stop() {
		// Only clears the flag. The text stays where it was last placed.
		isRunning = false;
	}

	public void resume() {
		// If the randomizer is not running, the reposted tick only checks the flag and exits.
		handler.post(randomizeRunnable);
	}

	public void pause() {
		handler.removeCallbacks(randomizeRunnable);
	}
}
