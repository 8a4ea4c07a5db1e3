package com.syrovia.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Hold-to-repeat for a button: a tap clicks once; holding it clicks again and again (every
 * {@link #REPEAT_INTERVAL} ms after the long-press time) until it is released. Each repeated click
 * is reported to the {@link HoldListener}, before and after it, with its number (1, 2, ...).
 */
public class DrawableUtils implements View.OnTouchListener, Runnable {
	private static final long REPEAT_INTERVAL = 100;

	public interface HoldListener {
		/**
		 * Called before the count-th repeated click.
		 */
		void onPrevHold(View v, long count);

		/**
		 * Called after the count-th repeated click.
		 */
		void onNextHold(View v, long count);
	}

	private final View.OnClickListener clickListener;
	private final View target;
	private final HoldListener holdListener;
	private long holdCount = 0;
	private boolean pressed = false;

	@SuppressLint("ClickableViewAccessibility")
	public DrawableUtils(View.OnClickListener clickListener, View target, HoldListener holdListener) {
		this.clickListener = clickListener;
		this.target = target;
		this.holdListener = holdListener;
		target.setOnTouchListener(this);
		target.setOnClickListener(clickListener);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!v.isEnabled()) return false;
				pressed = true;
				holdCount = 0;
				v.setPressed(true);
				v.postDelayed(this, ViewConfiguration.getLongPressTimeout());
				return true;
			case MotionEvent.ACTION_UP:
				if (!pressed) return false;
				stop(v);
				// A release before any repeat is a plain tap.
				if (holdCount == 0 && v.isEnabled()) v.performClick();
				return true;
			case MotionEvent.ACTION_CANCEL:
				stop(v);
				return true;
			default:
				return pressed;
		}
	}

	private void stop(View v) {
		pressed = false;
		v.setPressed(false);
		v.removeCallbacks(this);
	}

	/**
	 * One repeated click while the button is held; stops when the button gets disabled.
	 */
	@Override
	public void run() {
		if (!pressed) return;
		if (!target.isEnabled()) {
			stop(target);
			return;
		}
		holdCount++;
		if (holdListener != null) holdListener.onPrevHold(target, holdCount);
		if (clickListener != null) clickListener.onClick(target);
		if (holdListener != null) holdListener.onNextHold(target, holdCount);
		target.postDelayed(this, REPEAT_INTERVAL);
	}
}
