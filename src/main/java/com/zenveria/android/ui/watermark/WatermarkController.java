/*
 * Builds the watermark text inside a container and positions it. The watermark data comes from the
 * media item itself or, failing that, from device settings fetched asynchronously. Each alignment
 * takes its own path. Corner rotation and random placement use helper objects. Fill-diagonal
 * rotates the text and sizes it to the diagonal. Any other alignment uses a fixed gravity with
 * margins that are computed once layout is done. The host reports content size changes so the
 * diagonal text can be refitted. The host also forwards pause and resume.
 */
package com.zenveria.android.ui.watermark;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.enums.Alignment;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.model.WatermarkInfo;
import com.zenveria.android.model.WatermarkSettings;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.widget.WatermarkTextView;
import com.zenveria.android.utils.AsyncFetcher.ResultListener;
import com.zenveria.android.utils.Result;

import javax.inject.Inject;

public class WatermarkController {

	private static final float OFFSET_PERCENT = 0.035f;
	// factor applied to the diagonal length used as the text width
	private static final float FILL_DIAGONAL_WIDTH_REDUCE = 0.8f;
	/**
	 * Bound to the main looper so view updates from the settings callback run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final WatermarkTextView watermarkText;
	private final WatermarkRotator rotateHandler;
	private final WatermarkRandomizer randomizer;
	/**
	 * Package-private so the generated members injector can assign it. The constructor fills it
	 * before anything else runs.
	 */
	@Inject
	BaseContentSourceManager contentSourceManager;
	private final FrameLayout watermarkContainer;
	/**
	 * The last info that was applied, or null before setup. The size-change methods read it to
	 * decide whether to refit diagonal text.
	 */
	private WatermarkInfo watermarkInfo;

	public WatermarkController(FrameLayout watermarkContainer) {
		Zenveria.getComponent().inject(this);

		this.watermarkContainer = watermarkContainer;
		watermarkText = (WatermarkTextView) watermarkContainer.findViewById(R.id.watermarkText);
		rotateHandler = new WatermarkRotator(watermarkText);
		randomizer = new WatermarkRandomizer(watermarkContainer, watermarkText);
	}

	public void setupWatermark(final MediaItem mediaItem, final User user) {
		WatermarkInfo watermarkInfo = mediaItem.getWatermark();
		if (watermarkInfo != null) {
			setupWatermark(watermarkInfo, user);
		} else {
			String contentSourceSlug = mediaItem.contentSourceSlug;
			// Only onDone is handled. Intermediate results are ignored.
			contentSourceManager.getDeviceSettings(contentSourceSlug).setResultListener(new ResultListener<DeviceSettings, DataSource>() {
				@Override public void onResult(Result<DeviceSettings, DataSource> result) { }
				@Override
				public void onDone(Result<DeviceSettings, DataSource> result) {
					DeviceSettings deviceSettings = result.getValue();
					if (deviceSettings != null) {
						final WatermarkSettings watermarkSettings = deviceSettings.getWatermark();
						// The settings apply only when their document flag matches a document item
						// or their video flag matches an episode. Because && binds tighter than
						// ||, each pair is tested separately.
						if (watermarkSettings != null && (watermarkSettings.isDocument() && mediaItem.isDocument() || watermarkSettings.isVideo() && mediaItem.isEpisode())) {
							handler.post(new Runnable() {
								@Override public void run() {
									// WatermarkSettings is passed where a WatermarkInfo is
									// expected, so it must be a WatermarkInfo type.
									setupWatermark(watermarkSettings, user);
								}
							});
						}
					}
				}
			});
		}
	}

	private void setupWatermark(WatermarkInfo watermarkInfo, final User user) {
		this.watermarkInfo = watermarkInfo;
		watermarkText.setText(watermarkInfo.formatText(user));
		watermarkText.setTextColor(watermarkInfo.getTextColor());
		watermarkText.setBackgroundColor(watermarkInfo.getBackColor());
		Alignment alignment = watermarkInfo.getAlignment();

		if (alignment == Alignment.ROTATE_CORNERS) {
			rotateHandler.start();
			setupWatermarkHorizontalText(watermarkInfo, alignment);
		} else if (alignment == Alignment.RANDOM) {
			setupWatermarkHorizontalText(watermarkInfo, Alignment.RANDOM);
			randomizer.start();
		} else if (alignment == Alignment.FILL_DIAGONAL) {
			// Uses the container's current size. Before layout this is zero and nothing is fitted
			// until onContentSizeChanged reports a real size.
			setupFillDiagonalAlignment(watermarkContainer.getWidth(), watermarkContainer.getHeight());
		} else {
			rotateHandler.stop();
			randomizer.stop();
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) watermarkText.getLayoutParams();
			layoutParams.gravity = alignment.asGravity();
			watermarkText.setLayoutParams(layoutParams);
			setupWatermarkHorizontalText(watermarkInfo, alignment);
			// The margins depend on the container's measured size, so they are set after the first
			// layout. The listener then removes itself so this runs only once.
			watermarkContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					watermarkContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) watermarkContainer.getLayoutParams();
					// For example, a 1000x600 container gets horizontal margins of 35 and vertical
					// margins of 21.
					int offsetX = (int) (watermarkContainer.getWidth() * OFFSET_PERCENT);
					int offsetY = (int) (watermarkContainer.getHeight() * OFFSET_PERCENT);
					layoutParams.setMargins(offsetX, offsetY, offsetX, offsetY);
					watermarkContainer.setLayoutParams(layoutParams);
				}
			});
		}
		watermarkText.setVisibility(View.VISIBLE);
	}

	private void setupWatermarkHorizontalText(WatermarkInfo watermarkInfo, Alignment alignment) {
		watermarkText.setFillWide(alignment == Alignment.FILL_WIDE);
		int defaultTextSize = watermarkText.getResources().getDimensionPixelSize(R.dimen.watermarkTextSize);
		// The default dimension is scaled by the info's factor. For example, 40px with a scale of
		// 1.5 gives 60px text.
		watermarkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * watermarkInfo.getSizeScale());
	}

	public void resume() {
		rotateHandler.resume();
		randomizer.resume();
	}

	public void pause() {
		rotateHandler.pause();
		randomizer.pause();
	}

	public void onContentSizeChanged(int width, int height) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) watermarkContainer.getLayoutParams();
		// Skips the relayout when the size is unchanged.
		if (layoutParams.width != width || layoutParams.height != height) {
			layoutParams.width = width;
			layoutParams.height = height;
			watermarkContainer.setLayoutParams(layoutParams);

			if (watermarkInfo != null && watermarkInfo.getAlignment() == Alignment.FILL_DIAGONAL) {
				setupFillDiagonalAlignment(width, height);
			}
		}
	}

	public void onContentSizeChanged(Rect frame) {
		// This overload requires the container's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) watermarkContainer.getLayoutParams();
		layoutParams.topMargin = frame.top;
		layoutParams.leftMargin = frame.left;
		layoutParams.width = frame.width();
		layoutParams.height = frame.height();
		watermarkContainer.setLayoutParams(layoutParams);

		if (watermarkInfo != null && watermarkInfo.getAlignment() == Alignment.FILL_DIAGONAL) {
			setupFillDiagonalAlignment(frame.width(), frame.height());
		}
	}

	/**
	 * Returns early on a zero size, because atan(h/0) and a zero target width cannot be fitted.
	 */
	private void setupFillDiagonalAlignment(int width, int height) {
		if (width == 0 || height == 0) {
			return;
		}

		// For example, 1600x900 gives atan(0.5625), about 29.4 degrees. The negative rotation
		// turns the text counter-clockwise so it rises from bottom-left to top-right.
		double angle = Math.atan(height / (float)width);
		watermarkText.setRotation(-(float) Math.toDegrees(angle));
		watermarkText.setSingleLine();

		String text = watermarkText.getText().toString();
		// Empty text fits at any size, so the grow loop below would never end.
		if (TextUtils.isEmpty(text)) {
			return;
		}

		TextPaint textPaint = watermarkText.getPaint();
		// For 1600x900 the diagonal is about 1835.8, and multiplying by 0.8 gives 1468.
		int diagonalWidth = (int) (Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) * FILL_DIAGONAL_WIDTH_REDUCE);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) watermarkText.getLayoutParams();
		layoutParams.width = diagonalWidth;
		layoutParams.gravity = Alignment.FILL_DIAGONAL.asGravity();
		watermarkText.setLayoutParams(layoutParams);
		// first grow the text until it no longer fits the width
		while (text.contentEquals(TextUtils.ellipsize(text, textPaint, diagonalWidth, TextUtils.TruncateAt.END))) {
			// The text size on the view's own paint grows 1px at a time until ellipsize has to
			// truncate. The shrink loop then stops at the largest whole-pixel size that fits.
			textPaint.setTextSize(textPaint.getTextSize() + 1f);
		}
		// then reduce if needed
		while (!text.contentEquals(TextUtils.ellipsize(text, textPaint, diagonalWidth, TextUtils.TruncateAt.END))) {
			textPaint.setTextSize(textPaint.getTextSize() - 1f);
		}
	}

	public void setWatermarkVisible(boolean visible) {
		// GONE also removes the text from layout, not only from view.
		watermarkText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
