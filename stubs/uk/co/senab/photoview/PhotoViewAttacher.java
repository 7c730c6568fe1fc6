/*
 * Stand-in for uk.co.senab.photoview.PhotoViewAttacher of the PhotoView fork the project was written
 * against (see PhotoView). Makes an ImageView zoomable: the picture is fitted to the view, then pinch
 * zooms (up to MAX_SCALE), a drag pans, a double tap steps the zoom, a tap is reported to the
 * OnViewTapListener and a horizontal fling while not zoomed in is reported to the OnSwipeListener.
 * The picture's rectangle on screen is reported to the OnMatrixChangedListener after every change.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /** Told where the picture is drawn, in view coordinates, whenever that changes. */
    public interface OnMatrixChangedListener {

        void onMatrixChanged(RectF rect);
    }

    /** Told of a horizontal fling over the picture while it is not zoomed in. */
    public interface OnSwipeListener {

        /** The finger moved from right to left. */
        void onSwipeLeft();

        /** The finger moved from left to right. */
        void onSwipeRight();
    }

    /** Told of a single tap on the view, in view coordinates. */
    public interface OnViewTapListener {

        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;
    /** Slowest fling, in pixels per second, taken as a swipe. */
    private static final float SWIPE_MIN_VELOCITY = 500f;

    private ImageView imageView;
    private ViewTreeObserver viewTreeObserver;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    /** Fits the picture in the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private int lastWidth;
    private int lastHeight;

    private OnMatrixChangedListener matrixChangeListener;
    private OnSwipeListener swipeListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(final ImageView imageView) {
        this.imageView = imageView;
        if (imageView instanceof PhotoView) {
            // Before this attacher takes the touches: the one it replaces lets go of them.
            ((PhotoView) imageView).setAttacher(this);
        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        viewTreeObserver = imageView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);

        scaleGestureDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(final ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float dx, final float dy) {
                if (scaleGestureDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float vx, final float vy) {
                if (swipeListener == null || getScale() > MIN_SCALE + 0.01f
                        || Math.abs(vx) < SWIPE_MIN_VELOCITY || Math.abs(vx) < Math.abs(vy)) {
                    return false;
                }
                if (vx < 0) {
                    swipeListener.onSwipeLeft();
                } else {
                    swipeListener.onSwipeRight();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                if (viewTapListener != null && PhotoViewAttacher.this.imageView != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                final float scale = getScale();
                final float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }
        });

        update();
    }

    public void setOnMatrixChangeListener(final OnMatrixChangedListener listener) {
        this.matrixChangeListener = listener;
    }

    public void setOnSwipeDetector(final OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setOnViewTapListener(final OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /** Lets go of the view: no more touch handling or layout watching, and no listeners. */
    public void cleanup() {
        if (imageView == null) {
            return;
        }
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        } else if (imageView.getViewTreeObserver().isAlive()) {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        imageView.setOnTouchListener(null);
        matrixChangeListener = null;
        swipeListener = null;
        viewTapListener = null;
        imageView = null;
    }

    /** Fits the (new) picture to the view again, zoom reset. */
    void update() {
        if (imageView == null) {
            return;
        }
        final Drawable drawable = imageView.getDrawable();
        final int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        final int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public void onGlobalLayout() {
        if (imageView == null) {
            return;
        }
        if (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            update();
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (imageView == null || imageView.getDrawable() == null) {
            return false;
        }
        final ViewParent parent = view.getParent();
        if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // While zoomed in, the drags are ours, not a scrolling parent's.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
        }
        boolean handled = scaleGestureDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (getScale() < MIN_SCALE) {
                // Pinched out below the fitted size: back to it.
                zoomBy(MIN_SCALE / getScale(), view.getWidth() / 2f, view.getHeight() / 2f);
            }
        }
        return handled;
    }

    /** The user's zoom: 1 when the picture just fits. */
    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    private void zoomBy(final float factor, final float focusX, final float focusY) {
        final float scale = getScale();
        final float target = Math.max(MIN_SCALE * 0.75f, Math.min(MAX_SCALE, scale * factor));
        final float applied = target / scale;
        suppMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the picture on screen (centred where it is smaller than the view), then shows it. */
    private void applyMatrix() {
        if (imageView == null) {
            return;
        }
        final RectF rect = getDisplayRect();
        if (rect != null) {
            final float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            final float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            suppMatrix.postTranslate(boundsDelta(rect.left, rect.right, viewWidth),
                    boundsDelta(rect.top, rect.bottom, viewHeight));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        final RectF shown = getDisplayRect();
        if (matrixChangeListener != null && shown != null) {
            matrixChangeListener.onMatrixChanged(shown);
        }
    }

    /** How far to move a span [start, end] so that it is centred in, or covers, [0, size]. */
    private static float boundsDelta(final float start, final float end, final float size) {
        final float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    /** Where the picture is drawn now (base and user matrices), or null with no picture. */
    private RectF getDisplayRect() {
        final Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        final Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return new RectF(displayRect);
    }
}
