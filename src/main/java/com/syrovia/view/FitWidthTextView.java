/*
 * Single-line TextView that shrinks its font so the whole text fits the view width. The size read
 * at construction is the upper bound. On a width change or a text change, fitTextWidth measures
 * the text with a private paint copy, lowers the size one pixel per step down to 10, and applies
 * the result in sp.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;


/**
 * 重写textView，让字体随着宽度变化
 */
public class FitWidthTextView extends AppCompatTextView {


    /**
     * 默认文字大小，也是文字能达到的最大尺寸
     */
    private float originalTextSize;

    /**
     * 文本最小字体
     */
    private float minTextSize = 10;
    private Paint paint;


    public FitWidthTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setGravity(this.getGravity());
        // Fitting measures the text as one run, so the view is held to one line.
        this.setLines(1);
        initPaint();
    }


    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new TextPaint();
        paint.set(this.getPaint());
        originalTextSize = this.getTextSize();
    }

    /**
     * 根据视图的宽度来得到文本显示的最佳大小
     *
     * @param text      视图上的文本
     * @param textWidth 视图的宽度
     */
    private void fitTextWidth(String text, int textWidth) {
        if (textWidth > 0) {
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            float trySize = originalTextSize;
            paint.setTextSize(trySize);
            // Font spacing is added to the measured width as a margin. For example, starting from
            // 40 px, each pass drops the size by 1 until text width plus spacing fits the padded
            // width, or the size reaches 10.
            while ((paint.measureText(text) + paint.getFontSpacing()) > availableWidth) {
                if (--trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
                paint.setTextSize(trySize);
            }
            this.setTextSize(com.syrovia.common.ViewUtils.px2sp(this.getContext(), trySize));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            fitTextWidth(this.getText().toString(), w);
        }
    }

    /**
     * 当文本发生改变时，重新计算textSize大小
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        fitTextWidth(text.toString(), this.getWidth());
        super.onTextChanged(text, start, before, after);
    }
}
