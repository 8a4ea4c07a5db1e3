/*
 * TextView that wraps text itself by inserting newline characters where the measured width would
 * pass the view's inner width. setAdaptiveText sets the text, then justifyText reads it back from
 * the view and replaces it with the wrapped copy.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class JustifyTextView extends AppCompatTextView {

    protected JustifyTextView() {
        super(null);
    }

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据设置的大小和字体排列方式更新字符换行
     *
     * @param textView 制定要对齐的文本
     */
    private String justifyText(TextView textView) {
        String text = textView.getText().toString();

        Paint paint = textView.getPaint();

        // 根据Textview的width计算需要换行的位置
        float availWidth = textView.getWidth()
                - textView.getPaddingLeft() - textView.getPaddingRight();

        // Carriage returns are dropped and the text is split on its own newlines, which the loop
        // puts back between source lines.
        String[] splitText = text.replaceAll("\r", "").split("\n");

        StringBuilder textBuilder = new StringBuilder();
        int lineIndex = 0;

        for (String oneLineText : splitText) {
            if (lineIndex++ > 0) {
                textBuilder.append("\n");
            }

            // 如果一行的宽度没有超过控件宽度，不换行
            if (paint.measureText(oneLineText) <= availWidth) {
                textBuilder.append(oneLineText);
                continue;
            }

            // 计算原字符串中每个字符的宽度总和
            float totalWidth = 0f;
            // Widths are summed one character at a time. For example, with 100 px available and 30
            // px characters, three fit at 90 and the fourth reaches 120. A newline is then added,
            // and i-- retries that character on the new line with the sum reset.
            for (int i = 0; i != oneLineText.length(); ++i) {
                char thisChar = oneLineText.charAt(i);

                float charWidth = paint.measureText(String.valueOf(thisChar));
                totalWidth += charWidth;

                // 计算宽度相加没超过总宽度，这说明还在行内；单个字符比整行还宽时也放在行首，避免无限换行
                if (totalWidth <= availWidth || totalWidth == charWidth) {
                    textBuilder.append(thisChar);
                }
                // 否则，就表示需要换行了
                else {
                    textBuilder.append("\n");

                    // 回退
                    i--;
                    totalWidth = 0f;
                }
            }
        }

        return textBuilder.toString();
    }

    public void setAdaptiveText(String text) {
        setText(text);

        // The width is read from the view at this point, so the result depends on the view having
        // been laid out.
        setText(justifyText(this));
    }
}
