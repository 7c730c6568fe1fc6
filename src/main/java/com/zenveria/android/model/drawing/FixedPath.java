/*
 * Pairs an Android Path with a fixed start point and a movable end point, so strokes can be
 * chained. Appending a segment extends the path and moves the end, while the start stays where the
 * stroke began.
 */
package com.zenveria.android.model.drawing;

import android.graphics.Path;
import android.graphics.Point;

public class FixedPath {
    private final Path path;
    private final Point start;
    private Point end;

    public FixedPath(Path path, Point start, Point end) {
        this.path = path;
        this.start = start;
        this.end = end;
    }

    public void addPath(Path path, Point end) {
        this.path.addPath(path);
        this.end = end;
    }

    public void addPath(FixedPath fixedPath) {
        this.path.addPath(fixedPath.path);
        this.end = fixedPath.end;
    }

    public Path getPath() {
        return path;
    }

    public Point getStart() {
        return start;
    }

    public Point getEnd() {
        return end;
    }

}
