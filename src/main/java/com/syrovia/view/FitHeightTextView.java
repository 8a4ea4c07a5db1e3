/*
 * TextView that shrinks its font until the height of one line of glyphs fits the view height. The
 * size captured at construction is the ceiling. Whenever the height or the text changes,
 * fitTextHeight steps a private copy of the paint down one pixel at a time from that ceiling,
 * stops at 8, and applies the result in sp.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;


/**
 * 重写textView，让字体随着高度变化
 */
public class FitHeightTextView extends AppCompatTextView {


    /**
     * 默认文字大小，也是文字能达到的最大尺寸
     */
    private float originalTextSize;

    /**
     * 文本最小字体
     */
    private float minTextSize = 8;
    private Paint paint;


    public FitHeightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Vertical centering is added to whatever gravity the attributes set, so the shrunk line
        // sits in the middle.
        this.setGravity(this.getGravity() | Gravity.CENTER_VERTICAL);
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
     * 设置文本字体尺寸以适应控件高度
     */
    private void fitTextHeight(String text, int textHeight) {
        if (textHeight > 0) {
            int availableHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();
            float trySize = originalTextSize;
            paint.setTextSize(trySize);
            // Line height is descent minus ascent. For example, with a 60 px view and 10 px
            // padding at top and bottom, sizes drop from the original until that span is at most
            // 40.
            while ((paint.descent() - paint.ascent()) > availableHeight) {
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
        if (h != oldh) {
            fitTextHeight(this.getText().toString(), h);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        fitTextHeight(text.toString(), this.getHeight());
        super.onTextChanged(text, start, before, after);
    }
}
