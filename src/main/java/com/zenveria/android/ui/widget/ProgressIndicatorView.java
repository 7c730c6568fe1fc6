package com.zenveria.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenveria.android.R;

/**
 * Thin bar showing the progress of the channel sync (upper half, while it runs) and of the
 * downloads (lower half: the downloaded part, then the failed part).
 */
public class ProgressIndicatorView extends View {

    private final Paint syncPaint = new Paint();
    private final Paint loadedPaint = new Paint();
    private final Paint failedPaint = new Paint();

    private float syncProgress = 1f;
    private float loadedProgress;
    private float failedProgress;

    public ProgressIndicatorView(Context context) {
        this(context, null);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        syncPaint.setColor(ContextCompat.getColor(context, R.color.downloader_loading));
        loadedPaint.setColor(ContextCompat.getColor(context, R.color.downloader_finished));
        failedPaint.setColor(ContextCompat.getColor(context, R.color.downloader_failed));
    }

    /**
     * @param progress part of the channels synced, 0 to 1; 1 when the sync is over
     */
    public void setSyncProgress(float progress) {
        syncProgress = clamp(progress);
        invalidate();
    }

    /**
     * @param loaded part of the downloads finished, 0 to 1
     * @param failed part of the downloads failed, 0 to 1
     */
    public void setLoadProgress(float loaded, float failed) {
        loadedProgress = clamp(loaded);
        failedProgress = clamp(failed);
        invalidate();
    }

    private static float clamp(float value) {
        if (Float.isNaN(value)) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float middle = top + height / 2f;

        if (syncProgress < 1f) {
            canvas.drawRect(left, top, left + width * syncProgress, middle, syncPaint);
        }

        float loadedEnd = left + width * loadedProgress;
        if (loadedProgress > 0f) {
            canvas.drawRect(left, middle, loadedEnd, top + height, loadedPaint);
        }
        if (failedProgress > 0f) {
            canvas.drawRect(loadedEnd, middle, Math.min(left + width, loadedEnd + width * failedProgress), top + height, failedPaint);
        }
    }
}
