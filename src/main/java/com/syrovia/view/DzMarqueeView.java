/*
 * A text view that turns on marquee scrolling by selecting itself at construction, following the
 * marqueeEnabled attribute. It can also pad itself so that compound drawables sit next to the
 * text. After each layout, it measures its natural size and adds the spare width or height as
 * padding on the side where the gravity leaves empty room. This moves a drawable on that side
 * toward the text. Text changes request a new layout so the padding is worked out again.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public class DzMarqueeView extends DzTextView {
	protected boolean adjustDrawablePadding = true;

	/**
	 *
	 * @return 启用文本图标间距调整
	 */
	public boolean getAdjustDrawablePadding() {
		return adjustDrawablePadding;
	}

	public DzMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DzMarqueeView);
		setSelected(a.getBoolean(StyleableRes.DzMarqueeView_marqueeEnabled, true));
		adjustDrawablePadding = a.getBoolean(StyleableRes.DzMarqueeView_adjustDrawablePadding, true);
		a.recycle();
	}

	@SuppressLint("NewApi")
	public Point getWrapContentSize() {
		int widthAndState = getMeasuredWidthAndState();
		int heightAndState = getMeasuredHeightAndState();
		measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Point point = new Point(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(widthAndState, heightAndState);
		return point;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (adjustDrawablePadding && isPaddingOffsetRequired()) try {
			// Each d value is the room taken on that side by a compound drawable and its padding.
			// All four being 0 means there are no drawables and nothing to adjust.
			int dl = getCompoundPaddingLeft() - getPaddingLeft();
			int dr = getCompoundPaddingRight() - getPaddingRight();
			int dt = getCompoundPaddingTop() - getPaddingTop();
			int db = getCompoundPaddingBottom() - getPaddingBottom();

			if (!(dl == 0 && dr == 0 && dt == 0 && db == 0)) {
				Point point = getWrapContentSize();
				int pl = 0, pr = 0;
				// Example: width 300, natural width 200, left gravity and a right drawable give rl
				// 100, so 100 px go to the right padding and the drawable moves next to the text.
				// With centered gravity the space is split, so rl 101 gives pr 50 and pl 51.
				int rl = getWidth() - point.x;
				switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
					case Gravity.LEFT:
						if (dr != 0) pr = rl;
						break;
					case Gravity.RIGHT:
						if (dl != 0) pl = rl;
						break;
					default:
						if (dl != 0 || dr != 0) {
							pr = rl / 2;
							pl = rl - pr;
						}
						break;
				}
				int pt = 0, pb = 0;
				int rt = getHeight() - point.y;
				switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
					case Gravity.TOP:
						if (db != 0) pb = rt;
						break;
					case Gravity.BOTTOM:
						if (dt != 0) pt = rt;
						break;
					default:
						if (dt != 0 || db != 0) {
							pb = rt / 2;
							pt = rt - pb;
						}
						break;
				}

				// Padding changes only when some side is nonzero. Each side is clamped at 0
				// because rl or rt is negative when the text is wider or taller than the view.
				if (pl != 0 || pt != 0 || pr != 0 || pb != 0) {
					setPadding(
							Math.max(0, pl + getPaddingLeft()),
							Math.max(0, pt + getPaddingTop()),
							Math.max(0, pr + getPaddingRight()),
							Math.max(0, pb + getPaddingBottom()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if (adjustDrawablePadding && isPaddingOffsetRequired()) {
			requestLayout();
		}
	}

	public void setAdjustDrawablePadding(boolean adjust) { // 调整文本与Drawable的间距
		if (adjustDrawablePadding != adjust) {
			adjustDrawablePadding = adjust;
			requestLayout();
		}
	}
}
