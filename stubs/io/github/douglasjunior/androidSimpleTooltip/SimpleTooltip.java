/*
 * Stand-in for the android-simple-tooltip library (replacement in stubs/): shows a content layout
 * in a PopupWindow above or below its anchor view, once the anchor is laid out. It has no arrow,
 * animation or overlay, so those settings are accepted and left unused.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Unlike the library, which can also place a tooltip at the start or end of its anchor, this stub
 * only checks whether gravity is Gravity.TOP, which puts the popup above the anchor, and puts it
 * below for any other value, centring it horizontally on the anchor in both cases.
 */
public class SimpleTooltip {
    private final PopupWindow popupWindow;
    private final View anchorView;
    private final View contentView;
    private final int gravity;
    private boolean dismissed;

    private SimpleTooltip(final Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        contentView = LayoutInflater.from(builder.context).inflate(builder.contentViewId, null);
        popupWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, builder.modal);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.dismissOnInsideTouch) {
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return true;
                }
            });
        }
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show() {
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (dismissed || anchorView.getWindowToken() == null) {
                    return;
                }
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int yOff = gravity == Gravity.TOP ? -(anchorView.getHeight() + contentView.getMeasuredHeight()) : 0;
                int xOff = (anchorView.getWidth() - contentView.getMeasuredWidth()) / 2;
                popupWindow.showAsDropDown(anchorView, xOff, yOff);
            }
        });
    }

    public void dismiss() {
        dismissed = true;
        popupWindow.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int gravity = Gravity.BOTTOM;
        private int contentViewId;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean modal;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public Builder animationDuration(long duration) {
            return this;
        }

        public Builder animationPadding(float padding) {
            return this;
        }

        public Builder contentView(int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
