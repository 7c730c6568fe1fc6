/*
 * Draws several TextDrawer lines as one shape, in list order.
 */
package com.zenveria.android.model.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public class MultilineTextDrawer extends ShapeDrawer<List<TextDrawer>> {

    MultilineTextDrawer(List<TextDrawer> lineTexts, int color) {
        super(lineTexts, color);
    }

    @Override
    Paint getDefaultPaint(int color) {
        // Reuses the first line's Paint, so setColor and setWidth here change only that line; an
        // empty list throws at construction.
        return drawObject.get(0).paint;
    }

    @Override
    public void drawShape(Canvas canvas) {
        for (int i = 0; i < drawObject.size(); i++) {
            drawObject.get(i).drawShape(canvas);
        }
    }
}
