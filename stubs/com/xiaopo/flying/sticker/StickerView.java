/*
 * Stand-in for the sticker library (replacement in stubs/): a layer that draws its stickers,
 * lets the user drag the one touched, reports a double tap on it and saves what it shows as a
 * PNG. It has no zoom, flip or delete icons.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's StickerView, which also scales, rotates, flips and deletes stickers through
 * its corner icons and two-finger gestures, this stub only moves the touched sticker by a
 * one-finger drag, so onStickerDeleted, onStickerZoomFinished and onStickerFlipped are never
 * called here.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private OnStickerOperationListener listener;
    private Sticker current;
    private boolean locked;
    private boolean constrained;
    private boolean dragged;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (current != null && listener != null) {
                    listener.onStickerClicked(current);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (current != null && listener != null) {
                    listener.onStickerDoubleTapped(current);
                }
                return true;
            }
        });
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    /**
     * When set, dragging keeps each sticker inside the view.
     */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Adds the sticker centred in the view; a change of the view's size centres it again.
     */
    public StickerView addSticker(@NonNull Sticker sticker) {
        center(sticker);
        stickers.add(sticker);
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        return this;
    }

    private void center(Sticker sticker) {
        sticker.x = Math.max(0, (getWidth() - sticker.getWidth()) / 2f);
        sticker.y = Math.max(0, (getHeight() - sticker.getHeight()) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Sticker sticker : stickers) {
            center(sticker);
        }
    }

    public void removeAllStickers() {
        stickers.clear();
        current = null;
        invalidate();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) {
                        current = stickers.get(i);
                    }
                }
                if (current == null) {
                    return false;
                }
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    moveCurrent(event.getX() - lastX, event.getY() - lastY);
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null && dragged && listener != null) {
                    listener.onStickerDragFinished(current);
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void moveCurrent(float dx, float dy) {
        current.x += dx;
        current.y += dy;
        if (constrained) {
            current.x = Math.max(0, Math.min(getWidth() - current.getWidth(), current.x));
            current.y = Math.max(0, Math.min(getHeight() - current.getHeight(), current.y));
        }
        invalidate();
    }

    /**
     * Writes what the view shows, with a transparent background, to the file as a PNG.
     */
    public void save(@NonNull File file) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
