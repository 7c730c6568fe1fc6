/*
 * Lets the user annotate a bitmap inside a zoomable PhotoView. setImageBitmap keeps the source and
 * shows a mutable ARGB_8888 copy. Each change repaints the source onto that copy and replays the
 * drawers held in ShapeDrawersCollection, which also keeps the colour, the stroke width and the
 * undo/redo position. While a bitmap is set, dispatchTouchEvent sends every touch to the brush or
 * text handler instead of PhotoView's zoom, and view points are mapped to picture points through
 * the inverted image matrix. Typed text stays in an outside EditText, reached through the
 * DrawTextViewHolder, until addRemainingText turns it into one TextDrawer per line.
 */
package com.zenveria.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.zenveria.android.model.drawing.FixedPath;
import com.zenveria.android.model.drawing.ShapeDrawer;
import com.zenveria.android.model.drawing.ShapeDrawersCollection;
import com.zenveria.android.model.drawing.TextDrawer;
import com.zenveria.android.ui.fragment.AnnotationsFragment;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Picture the user annotates: strokes drawn with a finger (BRUSH) or text typed where the picture
 * is tapped (TEXT), in the chosen colour, with undo and redo. The annotations are drawn into a copy
 * of the picture, so {@link #getDrawable()} gives the annotated picture. While annotating, the
 * touches draw instead of zooming.
 */
public class EditablePhotoView extends PhotoView {

    public enum DrawingStyle {
        TEXT,
        BRUSH
    }

    /** stroke width on screen, in dp */
    private static final float STROKE_WIDTH_DP = 4f;

    /**
     * Ordered annotations plus the current colour and width; undo and redo move through it, and
     * redraw replays what getShapeDrawers returns.
     */
    private final ShapeDrawersCollection shapeDrawers = new ShapeDrawersCollection();
    /**
     * Scratch matrix and point reused by toPicture and pictureScale, so no objects are allocated
     * per touch sample.
     */
    private final Matrix inverseMatrix = new Matrix();
    private final float[] point = new float[2];
    /**
     * Distance in pixels a text-mode touch may drift and still count as a tap.
     */
    private final float touchSlop;

    private DrawingStyle drawingStyle = DrawingStyle.BRUSH;
    private AnnotationsFragment.DrawTextViewHolder drawTextViewHolder;

    /**
     * Source given to setImageBitmap; most redraws repaint it under the annotations.
     */
    private Bitmap originalBitmap;
    /**
     * Mutable copy that is actually shown; null means there is no picture, which turns annotating
     * off.
     */
    private Bitmap annotatedBitmap;

    /** last point of the stroke being drawn, in picture coordinates */
    private Point strokeEnd;
    /**
     * Down position in view coordinates, used by text mode to tell a tap from a drag.
     */
    private float downX;
    private float downY;
    /**
     * Set in brush mode once any segment is added, and in text mode once the touch passes
     * touchSlop.
     */
    private boolean moved;

    /** where the text being typed goes, in picture coordinates; null if no text is being typed */
    private float[] textAnchor;
    /** picture pixels per view pixel when the text editor was opened */
    private float textScale = 1f;

    public EditablePhotoView(Context context) {
        this(context, null);
    }

    public EditablePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditablePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shows a copy of the picture to annotate; the picture itself is left unchanged.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        // Copied with mutable set to true so the Canvas in redraw can write into it, leaving the
        // caller's bitmap as it is.
        annotatedBitmap = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
        super.setImageBitmap(annotatedBitmap);
        // Replays any annotations already held onto the new copy.
        redraw(bitmap);
    }

    public void setDrawTextViewHolder(AnnotationsFragment.DrawTextViewHolder drawTextViewHolder) {
        this.drawTextViewHolder = drawTextViewHolder;
    }

    public void setForwardStateListener(ShapeDrawersCollection.ForwardStateListener listener) {
        shapeDrawers.setForwardStateListener(listener);
    }

    public void setDrawingStyle(DrawingStyle drawingStyle) {
        if (this.drawingStyle != drawingStyle) {
            // Switching modes commits any open text first, so text typed in TEXT mode is not lost
            // when BRUSH starts.
            addRemainingText();
            this.drawingStyle = drawingStyle;
        }
    }

    public void setDrawingColor(int color) {
        shapeDrawers.setColor(color);
        // Recolours only the open editor; committed text keeps the colour each TextDrawer was
        // built with.
        if (drawTextViewHolder != null && textAnchor != null) {
            drawTextViewHolder.getEditText().setTextColor(color);
        }
    }

    /**
     * Undoes the last annotation.
     *
     * @param original the picture without annotations
     */
    public void moveBack(Bitmap original) {
        // Open text is committed first, so it becomes the last annotation before moveBack runs.
        addRemainingText();
        // Redraws only when moveBack reports a change; with nothing to undo, the bitmap is
        // untouched.
        if (shapeDrawers.moveBack()) {
            redraw(original);
        }
    }

    /**
     * Redoes the last undone annotation.
     *
     * @param original the picture without annotations
     */
    public void moveForward(Bitmap original) {
        if (shapeDrawers.moveForward()) {
            redraw(original);
        }
    }

    /**
     * Draws the text being typed into the picture and closes the text editor.
     */
    public void addRemainingText() {
        if (drawTextViewHolder == null || textAnchor == null) {
            return;
        }
        EditText editText = drawTextViewHolder.getEditText();
        String text = editText.getText().toString();
        // The anchor is cleared and the editor hidden before the blank check, so blank text closes
        // the editor without adding anything.
        float[] anchor = textAnchor;
        textAnchor = null;
        drawTextViewHolder.hideEditText();
        if (TextUtils.isEmpty(text.trim()) || annotatedBitmap == null) {
            return;
        }

        // Editor sizes are in view pixels, and textScale turns them into picture pixels: a 42 px
        // text size at textScale 0.5 (picture zoomed 2x) gives 21.
        float textSize = editText.getTextSize() * textScale;
        Paint.FontMetrics metrics = editText.getPaint().getFontMetrics();
        float lineHeight = (metrics.descent - metrics.ascent) * textScale;
        float ascent = -metrics.ascent * textScale;
        float x = anchor[0] + editText.getPaddingLeft() * textScale;
        // Adding the scaled ascent puts the first line's baseline where the editor's first line
        // sat.
        float y = anchor[1] + editText.getPaddingTop() * textScale + ascent;

        List<TextDrawer> lines = new ArrayList<>();
        // Each line gets its own drawer, lineHeight apart; split drops trailing empty lines.
        for (String line : text.split("\n")) {
            TextDrawer lineDrawer = new TextDrawer(line, shapeDrawers.getColor(), textSize);
            lineDrawer.setTypeface(editText.getTypeface());
            lineDrawer.setPosition(x, y);
            lines.add(lineDrawer);
            y += lineHeight;
        }
        shapeDrawers.addMultilineText(lines);
        redraw(originalBitmap);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a picture the view behaves as a plain PhotoView, zoom included.
        if (annotatedBitmap == null) {
            return super.dispatchTouchEvent(event);
        }
        if (drawingStyle == DrawingStyle.BRUSH) {
            onBrushTouch(event);
        } else {
            onTextTouch(event);
        }
        // Consuming every event keeps PhotoView's zoom and pan from seeing touches while
        // annotating.
        return true;
    }

    private void onBrushTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the stroke away mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Width is set per stroke in picture pixels so it looks 4 dp wide on screen: at
                // density 2 and pictureScale 0.5 that is 4 picture pixels.
                shapeDrawers.setWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density * pictureScale());
                strokeEnd = toPicture(event.getX(), event.getY());
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no DOWN before it, or one after CANCEL, is ignored.
                if (strokeEnd == null) {
                    break;
                }
                // Samples batched into this event are replayed so fast strokes keep their curve
                // instead of cutting corners.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(toPicture(event.getHistoricalX(i), event.getHistoricalY(i)));
                }
                lineTo(toPicture(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never moved adds a single point, so a tap leaves a dot.
                if (strokeEnd != null && !moved) {
                    shapeDrawers.addPoint(strokeEnd);
                    redraw(originalBitmap);
                }
                strokeEnd = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                strokeEnd = null;
                break;
            default:
                break;
        }
    }

    private void lineTo(Point end) {
        // Samples that round to the same picture pixel add no zero-length segment.
        if (end.equals(strokeEnd)) {
            return;
        }
        Path path = new Path();
        path.moveTo(strokeEnd.x, strokeEnd.y);
        path.lineTo(end.x, end.y);
        // Each segment is its own drawer, and each one triggers a full repaint of the source plus
        // all drawers.
        shapeDrawers.addPath(new FixedPath(path, strokeEnd, end));
        strokeEnd = end;
        moved = true;
        redraw(originalBitmap);
    }

    private void onTextTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drift beyond touchSlop on either axis makes the gesture a drag, which opens no
                // editor.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    openTextEditor(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
    }

    private void openTextEditor(float x, float y) {
        // Text already open is committed before a new editor opens at the tapped point.
        addRemainingText();
        if (drawTextViewHolder == null) {
            return;
        }
        Point anchor = toPicture(x, y);
        textAnchor = new float[]{anchor.x, anchor.y};
        // Captured now; addRemainingText uses it to convert the editor's sizes to picture pixels.
        textScale = pictureScale();
        // The editor is placed in parent coordinates: the view's offset plus the touch point.
        drawTextViewHolder.showEditText(Math.round(getLeft() + x), Math.round(getTop() + y), shapeDrawers.getColor());
    }

    /**
     * @return the point of the picture under the view point
     */
    private Point toPicture(float x, float y) {
        // The inverted image matrix maps view space back to bitmap space, and padding is removed
        // first because ImageView applies the matrix inside the padding.
        getImageMatrix().invert(inverseMatrix);
        point[0] = x - getPaddingLeft();
        point[1] = y - getPaddingTop();
        inverseMatrix.mapPoints(point);
        // Rounded to whole pixels, which is why lineTo can compare points for equality.
        return new Point(Math.round(point[0]), Math.round(point[1]));
    }

    /**
     * @return picture pixels per view pixel at the present zoom
     */
    private float pictureScale() {
        getImageMatrix().invert(inverseMatrix);
        // mapRadius(1) gives the picture length of one view pixel, for example 0.5 when zoomed to
        // 2x.
        return inverseMatrix.mapRadius(1f);
    }

    /**
     * Draws the picture again with the annotations that are not undone.
     */
    private void redraw(Bitmap original) {
        if (annotatedBitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(annotatedBitmap);
        // With a null original, earlier pixels stay under the replayed drawers.
        if (original != null) {
            canvas.drawBitmap(original, 0, 0, null);
        }
        for (ShapeDrawer<?> drawer : shapeDrawers.getShapeDrawers()) {
            drawer.drawShape(canvas);
        }
        invalidate();
    }
}
