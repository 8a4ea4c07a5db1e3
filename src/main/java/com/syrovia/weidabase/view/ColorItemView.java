package com.syrovia.weidabase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.syrovia.common.ViewUtils;
import com.syrovia.view.ResourceStrings;

import com.syrovia.common.ColorResources;

/**
 * Draws a filled circle in the set color, with a gray outline for white-like colors and an outer
 * ring when selected.
 */
public class ColorItemView extends View {
    private int color;
    private int ringColor;
    private boolean isChecked;

    public ColorItemView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float x = width / 2f;
        float y = height / 2f;
        // Min is half the smaller side in pixels. Example: a 150 px square gives a fill radius
        // of 37.5 px and a ring radius of 52.5 px at any density.
        float min = Math.min(width, height) / 2f;
        float radius = min * 0.5f;
        float ringRadius = min * 0.7f;
        if (isChecked) {
            Paint ringPaint = new Paint();
            ringPaint.setColor(ringColor);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ViewUtils.getDensity(getContext()) * 2);
            canvas.drawCircle(x, y, ringRadius, ringPaint);
        }

        // A value of 1 or the configured white gets a gray outline. It is drawn before the fill at
        // the same radius, so the fill covers the inner half of the stroke.
        if (color == 1 || color == ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR)) {
            Paint outlinePaint = new Paint();
            outlinePaint.setColor(ResourceStrings.getColor(ColorResources.DZ_GRAY_COLOR));
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(ViewUtils.getDensity(getContext()) * 1);
            canvas.drawCircle(x, y, radius, outlinePaint);
        }
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, radius, paint);
    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }


    @Override
    public void setSelected(boolean selected) {
        // The super call updates the selected state and requests a redraw when it changes.
        this.isChecked = selected;
        super.setSelected(selected);
    }
}
