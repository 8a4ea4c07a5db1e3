/*
 * Draws a circular progress ring with a centred percentage. Colours and stroke width come from
 * styled attributes when the view is inflated. setProgress stores the value and redraws, and
 * onDraw derives both the arc and the text from progress and maxProgress.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrovia.common.DzConfig;

import com.syrovia.common.ColorResources;
import com.syrovia.view.StyleableRes;

public class DownLoadProgressView extends View {
    /**
     * Resolved once when the class loads and shared by every instance.
     */
    private final static int defaultProgressColor = DzConfig.getColor(ColorResources.DZ_BASE_COLOR);
    private final static int backgroundColor = DzConfig.getColor(ColorResources.DZ_GRAY_COLOR);

    private int progress;
    private int maxProgress = 100;
    private int progressColor;
    private int strokeWidth;

    public DownLoadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.DownloadProgerssView);
        progressColor = array.getColor(StyleableRes.DownloadProgerssView_download_progress_color, defaultProgressColor);
        // The fallback of 5 is in pixels and applies when the attribute is absent.
        strokeWidth = array.getDimensionPixelSize(StyleableRes.DownloadProgerssView_download_progress_stroke_width, 5);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The smaller side sizes the ring, so a wide view keeps a round circle anchored at its
        // left edge.
        if (width > height) {
            width = height;
        }
        int textSize = Math.min(height > width ? width : height, height > width ? width : height) / 5;
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // width / 6 uses integer division before widening to float. Example: 300 px gives 50, a
        // ring box from 50 to 250, and a text size of 60.
        float pading = width / 6;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        RectF rectF = new RectF(new Rect((int) pading, (int) pading, (int) (pading * 5), (int) (pading * 5)));
        canvas.drawArc(rectF, 0f, 360f, false, paint);

        paint.setColor(progressColor);
        // Starts at 270 degrees, the top, and sweeps clockwise. The integer math makes progress 25
        // of 100 give 90 degrees.
        canvas.drawArc(rectF, 270, progress * 360 / maxProgress, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Subtracting half of the font's top and bottom metrics puts the text's vertical middle on
        // the ring's centre.
        int baseLineY = (int) (rectF.centerY() - fontMetrics.top * 0.5 - fontMetrics.bottom * 0.5);
        // width / 2 matches the ring centre, which sits at three times the padding (150 in the 300
        // px example). The percentage truncates, so 1 of 3 shows 33%.
        canvas.drawText(progress * 100 / maxProgress + "%", width / 2, baseLineY, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate must be called on the UI thread.
        invalidate();
    }
}
