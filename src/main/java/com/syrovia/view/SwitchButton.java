/*
 * Draws and toggles a two-state switch. A click runs toggle, which flips checked, redraws and then
 * calls the listener, while setChecked and setColors only store values and ask for a redraw.
 * onMeasure asks for 51 by 31 dp plus padding, and onDraw takes the track radius and knob position
 * from whatever size the layout grants.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap toggles it and tells the
 * listener; setChecked only changes what it shows.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private static final float WIDTH_DP = 51f;
    private static final float HEIGHT_DP = 31f;
    private static final float KNOB_MARGIN_DP = 2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private boolean checked;
    private int checkedColor = 0xFF4CD964;
    private int uncheckedColor = 0xFFE5E5E5;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // A disabled view gets no click, so toggle does not run after setEnabled(false).
        setOnClickListener(v -> toggle());
    }

    /**
     * Track colour when checked and when unchecked.
     */
    public void setColors(int checkedColor, int uncheckedColor) {
        this.checkedColor = checkedColor;
        this.uncheckedColor = uncheckedColor;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Shows the state without telling the listener.
     */
    public void setChecked(boolean checked) {
        // An unchanged state returns early, so repeated calls cause no redraw.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    private void toggle() {
        checked = !checked;
        invalidate();
        if (listener != null)
            listener.onCheckedChanged(this, checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the wanted width is 102 px plus left and right padding; resolveSize uses
        // the parent's size when it is exact and caps the wanted size under AT_MOST.
        int width = resolveSize(Math.round(WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(Math.round(HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;
        // With a 102 by 62 px content area the radius is 31, which makes both ends of the track
        // semicircles.
        float radius = height / 2f;

        paint.setColor(checked ? checkedColor : uncheckedColor);
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float margin = KNOB_MARGIN_DP * getResources().getDisplayMetrics().density;
        // At density 2 the margin is 4 px, so the knob radius is 27, and when checked its centre
        // sits at left + 71, one radius in from the right end.
        float knobRadius = radius - margin;
        float cx = checked ? left + width - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}
