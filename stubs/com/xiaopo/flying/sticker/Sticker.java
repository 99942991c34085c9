/*
 * Stand-in for the sticker library (replacement in stubs/): something drawn on a StickerView at
 * an offset that dragging changes.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;

public abstract class Sticker {
    /**
     * Offset only; the library positions stickers by Matrix.
     */
    float x, y;

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y);
        drawContent(canvas);
        canvas.restore();
    }

    boolean contains(float px, float py) {
        return px >= x && px <= x + getWidth() && py >= y && py <= y + getHeight();
    }
}
