/*
 * A FrameLayout that reports its size to one optional listener. It reports when its size changes,
 * when it is attached while a listener is set, and when a listener is set while the view is
 * attached. Each report is posted to the view's message queue, so it runs after the current layout
 * work. The listener is checked again inside each Runnable, because it may have been cleared
 * before the Runnable runs.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DzFrameLayout extends FrameLayout {
    public interface OnLayoutSizeChangedListener {
        void onLayoutSizeChanged(FrameLayout view, int w, int h, int oldw, int oldh);
    }

    protected OnLayoutSizeChangedListener sizeChangedListener = null;

    public DzFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (sizeChangedListener != null) {
            // On attach there is no old size, so the current width and height are passed as both
            // new and old values, for example 300, 200, 300, 200.
            post(new Runnable() {
                @Override
                public void run() {
                    if (sizeChangedListener != null) {
                        int w = getWidth();
                        int h = getHeight();
                        sizeChangedListener.onLayoutSizeChanged(DzFrameLayout.this, w, h, w, h);
                    }
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (sizeChangedListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (sizeChangedListener != null)
                        sizeChangedListener.onLayoutSizeChanged(DzFrameLayout.this, w, h, oldw, oldh);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    public void setOnSizeChangedListener(OnLayoutSizeChangedListener listener) {
        sizeChangedListener = listener;

        // If the view is not attached yet, nothing is posted here, because onAttachedToWindow will
        // send the first report. Posting here too would deliver that report twice.
        if ((listener != null) && isAttachedToWindow()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (sizeChangedListener != null) {
                        int w = getWidth();
                        int h = getHeight();
                        sizeChangedListener.onLayoutSizeChanged(DzFrameLayout.this, w, h, w, h);
                    }
                }
            });
        }
    }
}
