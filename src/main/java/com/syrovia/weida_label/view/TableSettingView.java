/*
 * Custom view that draws a grid of square cells, columnCount wide and rowCount tall, and
 * highlights the top-left block of selectedColumnCount by selectedRowCount cells. onMeasure sets
 * the width to 80% of the screen and derives cellSize from it. onDraw then places cells using that
 * cellSize, so drawing depends on a measure pass having run first. Touch events go to
 * gestureDetector when one is set, and otherwise to the default View handling.
 */
package com.syrovia.weida_label.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syrovia.common.ViewUtils;

public class TableSettingView extends View {

    private int columnCount;  // 列数
    private int rowCount;     // 行数
    private int selectedColumnCount;  // 选中列数
    private int selectedRowCount;     // 选中行数
    private int paddingX;  // x轴方向paddingx且为左右两侧paddingx
    private int paddingY;  // y轴方向paddingy且为上下两侧paddingy
    private float spacing; // 间距

    private int normalFillColor;    // 未选中填充颜色
    private int selectedFillColor;  // 已选中填充颜色
    private int normalStrokeColor;  // 未选中线条颜色
    private int selectedStrokeColor;  // 已选中线条颜色

    /**
     * Computed in onMeasure rather than set directly; onDraw reads it.
     */
    private int cellSize;        // 一个格子的大小
    private Context context;

    protected GestureDetector gestureDetector;

    public TableSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public interface RowOrColumnChangedListener {
    }

    public void setRowOrColumnChanedListener(RowOrColumnChangedListener rowOrColumnChangedListener) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        if (columnCount > 0 && rowCount > 0) {
            for (int i = 0; i < columnCount; i++) {
                for (int j = 0; j < rowCount; j++) {
                    float width;
                    // A cell counts as selected only when both its column and its row fall inside
                    // the selected counts. For example, with 2 and 3 the selection is the 2×3
                    // block at the top left.
                    if (i < selectedColumnCount && j < selectedRowCount){
                        strokePaint.setColor(selectedStrokeColor);
                        width = 4f;
                        strokePaint.setStrokeWidth(width);
                        fillPaint.setColor(selectedFillColor);
                    } else {
                        strokePaint.setColor(normalStrokeColor);
                        width = 2f;
                        strokePaint.setStrokeWidth(width);
                        fillPaint.setColor(normalFillColor);
                    }
                    // Cells step by cellSize plus spacing from the padding edge. With paddingX 20,
                    // cellSize 144 and spacing 10, column 2 starts at 20 + 2 × 154 = 328.
                    float left = paddingX + i * (cellSize + spacing);
                    float top = paddingY + j * (cellSize + spacing);
                    float right = left + cellSize;
                    float bottom = top + cellSize;
                    RectF outerRect = new RectF(left, top, right, bottom);
                    // A stroke is centred on the rectangle edge, so the fill is inset by half the
                    // stroke width. Without the inset, the fill, drawn second, would cover the
                    // inner half of the border.
                    RectF innerRect = new RectF(left + width / 2, top + width / 2, right - width / 2, bottom - width / 2);
                    canvas.drawRect(outerRect, strokePaint);
                    canvas.drawRect(innerRect, fillPaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 子view宽度 = 0.8 * 屏幕的宽度
        int desiredWidth = (int) (0.8 * ViewUtils.getScreenWidth(context));
        // The parent's measure specs do not affect the final size; the width is always 80% of the
        // screen width.
        float totalContentWidth = desiredWidth - 2 * paddingX;
        // Truncated to whole pixels. A 1000 px screen gives width 800; minus 2 × 20 padding is
        // 760; minus 4 gaps of 10 for 5 columns is 720; so cellSize is 144.
        cellSize = (int) ((totalContentWidth - (columnCount - 1) * spacing) / columnCount);

        // 高度
        float totalDesiredHeight = rowCount * cellSize + (rowCount - 1) * spacing + 2 * paddingY;
        // With 3 rows and paddingY 20 the height is 3 × 144 + 2 × 10 + 2 × 20 = 492.
        setMeasuredDimension(desiredWidth, (int) totalDesiredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)){
            return true;
        }
        return super.onTouchEvent(event);
    }
}
