/*
 * A ScrollView that, on each touch release, posts an empty message to a main-thread handler 20 ms
 * later. It also lets ancestors intercept touches when the view's vertical scale is positive and
 * forbids it otherwise. All other touch handling is left to ScrollView.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DzScrollView extends ScrollView {
	public interface ScrollListener {
	}

	public void setOnScrollListener(ScrollListener l) {
	}

	protected DzScrollView() {
		super(null);
	}

	public DzScrollView(Context context) {
		super(context);
	}

	public DzScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Handler scrollHandler = new Handler(Looper.getMainLooper());

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			if (getScaleY() > 0) {
				this.requestDisallowInterceptTouchEvent(false);
			} else {
				this.requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.onTouchEvent(event);
	}
}
