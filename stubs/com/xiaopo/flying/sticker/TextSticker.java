/*
 * Stand-in for the sticker library (replacement in stubs/): a text drawn in one colour, alignment
 * and typeface, with its size fitted by resizeText.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Unlike the library's TextSticker, which draws its text over a background drawable, this stub
 * draws no background, and resizeText only shrinks the size in 1dp steps until the widest line
 * fits two thirds of the screen width.
 */
public class TextSticker extends Sticker {
    private static final float MAX_TEXT_SIZE_DP = 32;
    private static final float MIN_TEXT_SIZE_DP = 8;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int maxWidth;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextSticker(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        paint.setTextSize(MAX_TEXT_SIZE_DP * density);
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        layout = null;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
        return this;
    }

    /**
     * Picks the largest text size, from 32dp down to 8dp, at which every line fits the sticker's
     * width, two thirds of the screen.
     */
    public TextSticker resizeText() {
        float size = MAX_TEXT_SIZE_DP * density;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE_DP * density && widestLine() > maxWidth) {
            size -= density;
            paint.setTextSize(size);
        }
        layout = null;
        return this;
    }

    private float widestLine() {
        float widest = 0;
        for (String line : text.split("\n")) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }

    private StaticLayout layout() {
        if (layout == null) {
            int width = Math.max(1, (int) Math.ceil(widestLine()));
            layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
        }
        return layout;
    }

    @Override
    public int getWidth() {
        return layout().getWidth();
    }

    @Override
    public int getHeight() {
        return layout().getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        layout().draw(canvas);
    }
}
