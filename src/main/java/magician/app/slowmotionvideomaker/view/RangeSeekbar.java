/*
 * Maps each of the nine steps to an x position, inset from both edges by the thumb radius, and
 * uses the same mapping for drawing and for touches. The radius is a quarter of the view height,
 * so the thumb spans half the height. Every touch event moves and redraws the thumb, while the
 * listener is called only once per gesture.
 */
package magician.app.slowmotionvideomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Speed slider with nine steps, 0 (slowest) to 8 (fastest); it starts at 4, normal speed. A touch
 * moves the thumb to the nearest step, and lifting the finger reports that step to the listener.
 */
public class RangeSeekbar extends View {
    private static final int STEPS = 9;

    public interface OnSlideListener {
        void onSlide(int index);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSlideListener listener;
    private int index = 4;

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(4);
        thumbPaint.setColor(0xFFFF6F00);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float stepX(int step) {
        float r = radius();
        // Example: width 500 and height 40 give r = 10, so steps are (500 - 20) / 8 = 60 px apart:
        // step 0 is at x 10, step 4 at 250 and step 8 at 490.
        return r + step * (getWidth() - 2 * r) / (STEPS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(stepX(0), y, stepX(STEPS - 1), y, linePaint);
        for (int i = 0; i < STEPS; i++) {
            canvas.drawCircle(stepX(i), y, radius() / 3, linePaint);
        }
        canvas.drawCircle(stepX(index), y, radius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        float fraction = (event.getX() - r) / (getWidth() - 2 * r);
        // Rounding picks the nearest step, and the clamp keeps touches past either end at 0 or 8.
        // With the numbers above, x = 290 gives (290 - 10) / 480 ≈ 0.583, times 8 is 4.67, which
        // rounds to step 5.
        index = Math.max(0, Math.min(STEPS - 1, Math.round(fraction * (STEPS - 1))));
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onSlide(index);
        }
        // Returning true claims the gesture, so the later MOVE and UP events are delivered here.
        return true;
    }
}
