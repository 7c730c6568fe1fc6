/*
 * Keeps the drawing history as an ordered list of shape drawers, with undo and redo.
 * lastDrawerOffset is zero or negative and counts how many trailing drawers moveBack has hidden.
 * Each add first discards the hidden drawers, so redo is lost once drawing resumes, and a listener
 * is told whether redo is possible. Points and paths that continue the previous stroke merge into
 * it, unless the color changed since.
 */
package com.zenveria.android.model.drawing;

import android.graphics.Color;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.List;

public class ShapeDrawersCollection {
    public static final int DEFAULT_COLOR = Color.RED;
    public static final int DEFAULT_WIDTH = 4;

    private final LinkedList<ShapeDrawer<?>> drawers = new LinkedList<>();
    private ForwardStateListener forwardStateListener;
    private int color = DEFAULT_COLOR;
    private float width = DEFAULT_WIDTH;
    private int lastDrawerOffset = 0;
    private boolean isConfigurationChanged;

    public void setForwardStateListener(ForwardStateListener forwardStateListener) {
        this.forwardStateListener = forwardStateListener;
    }

    public void addPoint(Point point) {
        resetLastDrawerOffset();
        // A repeated point, or one equal to the last path's end, adds nothing. After a color
        // change the point is always added so the new color shows.
        if (!drawers.isEmpty() && !isConfigurationChanged) {
            ShapeDrawer<?> lastShapeDrawer = drawers.getLast();
            if (lastShapeDrawer instanceof PointDrawer) {
                if (((PointDrawer) lastShapeDrawer).getDrawObject().equals(point)) {
                    return;
                }
            } else if (lastShapeDrawer instanceof PathDrawer) {
                if (((PathDrawer) lastShapeDrawer).getDrawObject().getEnd().equals(point)) {
                    return;
                }
            }
        }
        drawers.add(new PointDrawer(point, color).setWidth(width));
        isConfigurationChanged = false;
    }

    public void addPath(FixedPath path) {
        resetLastDrawerOffset();
        if (!drawers.isEmpty() && !isConfigurationChanged) {
            ShapeDrawer<?> lastShapeDrawer = drawers.getLast();
            // A path starting at the last lone point replaces that point. A path starting where
            // the last path ends is appended to that path, keeping one drawer per continuous
            // stroke.
            if (lastShapeDrawer instanceof PointDrawer) {
                if (((PointDrawer) lastShapeDrawer).getDrawObject().equals(path.getStart())) {
                    drawers.removeLast();
                    drawers.add(new PathDrawer(path, color).setWidth(width));
                    return;
                }
            } else if (lastShapeDrawer instanceof PathDrawer
                    && ((PathDrawer) lastShapeDrawer).getDrawObject().getEnd().equals(path.getStart())) {
                ((PathDrawer) lastShapeDrawer).getDrawObject().addPath(path);
                return;
            }
        }
        drawers.add(new PathDrawer(path, color).setWidth(width));
        isConfigurationChanged = false;
    }

    public void addMultilineText(List<TextDrawer> texts) {
        resetLastDrawerOffset();
        drawers.add(new MultilineTextDrawer(texts, color).setWidth(width));
    }

    public boolean moveForward() {
        if (lastDrawerOffset < 0) {
            lastDrawerOffset++;
            updateForwardState();
            return true;
        }
        return false;
    }

    public boolean moveBack() {
        // Allowed while at least one drawer is visible; with 3 drawers the offset can fall to -3.
        if (lastDrawerOffset + drawers.size() > 0) {
            lastDrawerOffset--;
            updateForwardState();
            return true;
        }
        return false;
    }

    private void resetLastDrawerOffset() {
        while (lastDrawerOffset < 0) {
            drawers.removeLast();
            lastDrawerOffset++;
        }
        updateForwardState();
    }

    private void updateForwardState() {
        if (forwardStateListener != null)
            forwardStateListener.onForwardStateChanged(lastDrawerOffset < 0);
    }

    /**
     *
     * @return a list of configured ShapeDrawer objects to be drawn
     */
    public List<ShapeDrawer<?>> getShapeDrawers() {
        // With 5 drawers and offset -2 this returns the first 3. The view is backed by the list,
        // so any later add or removal makes it throw ConcurrentModificationException on use.
        return drawers.subList(0, drawers.size() + lastDrawerOffset);
    }

    /**
     *
     * @param  color configures the ShapeDrawer objects added afterwards
     */
    public void setColor(int color) {
        if (this.color == color)
            return;
        this.color = color;
        // Blocks merging until the next point or path is added; width changes never block it.
        isConfigurationChanged = true;
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public interface ForwardStateListener {
        void onForwardStateChanged(boolean canMoveForward);
    }
}
