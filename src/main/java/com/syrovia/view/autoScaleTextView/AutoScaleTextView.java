package com.syrovia.view.autoScaleTextView;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text view whose text shrinks, down to 8sp, so that each line of its text fits the
 * width; with room enough it is shown at the size set. Text that may wrap is left at its size.
 */
public class AutoScaleTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Size set from the layout or setTextSize, in pixels.
     */
    private float preferredTextSize;
    private boolean scaling;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferredTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!scaling) {
            preferredTextSize = getTextSize();
            requestLayout();
        }
    }

    /**
     * A new text is fitted at the next measure, also when the view's size stays the same.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (getMaxLines() == 1)
            requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && getMaxLines() == 1) {
            int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            fitText(available);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fitText(int available) {
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float size = preferredTextSize;
        CharSequence text = getText();
        if (available > 0 && text != null && text.length() > 0) {
            TextPaint paint = new TextPaint(getPaint());
            String[] lines = text.toString().split("\n");
            while (size > minSize) {
                paint.setTextSize(size);
                float widest = 0;
                for (String line : lines)
                    widest = Math.max(widest, paint.measureText(line));
                if (widest <= available)
                    break;
                size = Math.max(minSize, size - 1f);
            }
        }
        if (size != getTextSize()) {
            scaling = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            scaling = false;
        }
    }
}
