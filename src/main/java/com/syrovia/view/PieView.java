/*
 * Draws a pie chart centred in the padded content area, with an optional centre hole sized as a
 * percentage of the pie radius, optional centre text and labels grouped by quadrant. onSizeChanged
 * stores the padded size and calls computeLayout, which derives the radius and the aspect ratio;
 * onMeasure later uses that ratio to fix the height. onDraw moves the origin to the centre, then
 * draws the background, the centre and the labels in that order. Every step shares one Paint and
 * changes its colour and text size as it goes. Most setters store a value and call invalidate to
 * schedule a redraw.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;


import java.util.ArrayList;

/**
 * 饼状图
 *
 */
public class PieView extends View {
    private Paint paint;//画笔

    private ArrayList<?> data;//数据源

    private ArrayList<Integer> colors;

    private boolean showHole;//是否显示中间圆洞

    private int holeColor;//中间圆洞颜色

    private int contentTextSize;//中心内容字体大小

    private String contentText;

    private int contentTextColor;//中心内容字体颜色

    /**
     * Read as a percentage and divided by 100 where used: 50 with a radius of 200 gives a hole
     * radius of 100.
     */
    private float holeRadiusProportion; //中间洞半径占整个饼图半径的比例

    /**
     * Content width without padding, set in onSizeChanged; onDraw and onMeasure read it before any
     * other layout has run.
     */
    private float viewWidth;

    private RectF pieRect;

    /**
     * Pie radius in pixels, computed in computeLayout and measured from the translated origin at
     * the pie centre.
     */
    private float radius;

    //象限四 的 文字最多行数
    private int quadrantFourMaxItems;

    private int miniPercent;

    private float labelGap;

    private float labelLength;

    private float labelSpacing;

    //画布上下边距
    private float innerMarginTop;
    private float innerMarginBottom;

    //标签偏移倍数
    private float labelOffsetMultiplier;

    private float viewHeight;
    //视图比例
    private float aspectRatio;
    //默认标签文本字体大小
    private int textSize;


    /**
     * 在指定画布上绘制饼图
     * @param canvas 画布
     */
     private void drawBackground(Canvas canvas) {
        if (!showHole) {
            for (Object pieModel : data) {
                java.util.Objects.requireNonNull(pieModel);
                throw null;
            }
        } else {  // show hole radius

            // The same percentage conversion as in drawCenter, so the hole drawn here matches the
            // one drawn there.
            float holeRadius = radius * holeRadiusProportion / 100;

            RectF middleRect = new RectF(-holeRadius, -holeRadius, holeRadius, holeRadius);

            for (Object pieModel : data) {
                java.util.Objects.requireNonNull(pieModel);
                throw null;
            }
            paint.setColor(holeColor);
            canvas.drawCircle(0, 0, holeRadius, paint);
        }
    }

    /**
     * 绘制圆心内容部分
     * @param canvas 画布
     */
    private void drawCenter(Canvas canvas) {
        if (!showHole) { //不显示内部圆洞就不绘制中心内容文字
            return;
        }

        float holeR = radius * holeRadiusProportion / 100;//圆洞半径

        //绘制内部圆洞
        paint.setColor(holeColor);
        canvas.drawCircle(0, 0, holeR, paint);

        if (!TextUtils.isEmpty(contentText)) {   //不为空则绘制，空值不绘制
            paint.setColor(contentTextColor);
            paint.setTextSize(com.syrovia.common.ViewUtils.getTextSizePx(getContext(), contentTextSize));

            //文字绘制位置等信息计算
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float contentTextWidth = paint.measureText(contentText);
            // Text height is the span from ascent to descent; ascent is negative, so abs keeps the
            // value positive.
            float contentTextHeight = Math.abs(fontMetrics.descent - fontMetrics.ascent);

            //以圆住为轴心绘制文字
            float x = 0 - (contentTextWidth / 2f);
            // Baseline chosen so the text is vertically centred on the origin: with ascent -30 and
            // descent 10, the height is 40 and y = 20 - 10 = 10, so the glyphs span -20 to 20.
            float y = contentTextHeight / 2 - fontMetrics.descent;
            canvas.drawText(contentText, x, y, paint);
        }

        // Puts back the default label size, because the centre text changed the text size on the
        // shared paint that label drawing uses next.
        paint.setTextSize(com.syrovia.common.ViewUtils.getTextSizePx(getContext(), textSize));
    }

    private void drawLabels(Canvas canvas) {
        double angle=Math.atan(labelGap/labelLength);
        Math.cos(angle);
        Math.sin(angle);

        LabelSlot[] slots = new LabelSlot[4];
        for (int i = 0; i < 4; i++) {
            slots[i] = new LabelSlot();
        }
       layoutLabels(slots);

        for (Object pieModel : data) {
            java.util.Objects.requireNonNull(pieModel);
            throw null;
        }
    }

   //布局标签
    private void layoutLabels(LabelSlot[] slots) {
        for (int i = 0; i < 4; i++) slots[i] = new LabelSlot();
        for (Object model : data) {
            java.util.Objects.requireNonNull(model);
            throw null;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineH = fm.descent - fm.ascent;

        for (int i = 0; i < 4; i++) {
            LabelSlot slot = slots[i];
            if (slot.topCount > 0) {
                // Top offset is three lines plus spacing for each extra label: with lineH 20,
                // multiplier 2 and 3 labels, the result is 60 + 2*40 = 140.
                slot.topOffset = lineH * 3 + (slot.topCount - 1) * lineH * labelOffsetMultiplier;
            }
            if (slot.bottomCount > 0) {
                // Unlike the top offset, this uses the full count, so 3 bottom labels give 60 +
                // 3*40 = 180 with the same numbers.
                slot.bottomOffset = lineH * 3 + slot.bottomCount * lineH * labelOffsetMultiplier;
            }
        }
    }

    private void computeLayout() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // This line height includes leading and runs from top to bottom, so it is taller than the
        // ascent-to-descent height used in layoutLabels.
        float lineH = fm.bottom - fm.top + fm.leading;

        float totalV = innerMarginTop + innerMarginBottom + labelGap;
        float totalH = innerMarginTop + innerMarginBottom + labelLength + labelSpacing;

        // 计算纵横比和半径，确保饼图完全显示
        aspectRatio = viewWidth / (totalV * 2 + viewWidth + lineH * 2 - totalH * 2);

        float width = viewWidth;
        float height = viewHeight;

        float h;
        // A view wider than the ratio is limited by its height; a narrower one takes its usable
        // height from the width so the pie still fits.
        if (width / height >= aspectRatio) {
            h = height;
        } else {
            h = width / aspectRatio;
        }
        // Half the usable height minus the vertical reserve and one text line: h 580 gives 290 -
        // 40 - 30 = 220.
        radius = h / 2.0f - totalV - lineH;

        // 计算饼图半径和位置
        pieRect = new RectF(-radius, -radius, radius, radius);
    }

  //判断饼图数据是否为空
    private boolean isDataEmpty() {
        // Treats null and an empty list alike; onDraw then shows the hint text in place of the
        // chart.
        return data == null || data.size() == 0;
    }

  //标签偏移量
  public void setLabelOffsetMultiplier(float offsetMultiplier) {
        this.labelOffsetMultiplier = offsetMultiplier;
        invalidate();
    }

   //设置数据
    public void setData(ArrayList<Object> pieData) {
        // Keeps the caller's list itself, so later changes to that list show up at the next draw.
        data = pieData;
        updateData();
        invalidate();
    }

    public int getQuadrantFourMaxItems() {
        return quadrantFourMaxItems;
    }

    //设置象限四标签
    public void setQuadrantFourMaxItems(int quadrantFourMaxItems) {
        this.quadrantFourMaxItems = quadrantFourMaxItems;
        invalidate();
    }

  //重置标签偏移量
  public void resetLabelOffsets() {
        for (Object pieModel : data) {
            java.util.Objects.requireNonNull(pieModel);
            throw null;
        }
        labelOffsetMultiplier = 2.0f;
    }


    /**
     * 设置饼图颜色
     * @param colors 颜色
     */
    public void setColors(ArrayList<Integer> colors) {
        // Keeps the caller's list and runs updateColors, which returns at once when no data is set
        // yet.
        this.colors = colors;
        updateColors();
        invalidate();// 重绘视图
    }

    //显示洞半径（中间的）
    public void setShowHole(boolean showHole) {
        this.showHole = showHole;
        invalidate();
    }

   //洞半径占整个饼图百分比
    public void setHoleRadiusProportion(float holeRadiusProportion) {
        this.holeRadiusProportion = holeRadiusProportion;
        invalidate();
    }

    //中间洞显示内容
    public void setContentText(String contentText) {
        this.contentText = contentText;
        invalidate();
    }

   //中间洞字体大小
    public void setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        invalidate();
    }

    public void setMiniPercent(int miniPercent) {
        this.miniPercent = miniPercent;
        invalidate();
    }

    //中间洞字体颜色
    public void setContentTextColor(int contentTextColor) {
        this.contentTextColor = contentTextColor;
        invalidate();
    }

   //默认字体大小
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Recreating the paint applies the new size and also resets its colour to white.
        initPaint();
        invalidate();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // The stored textSize goes through ViewUtils.getTextSizePx before it is applied, and
        // drawCenter uses the same conversion to restore it.
        paint.setTextSize(com.syrovia.common.ViewUtils.getTextSizePx(getContext(), textSize));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f);
    }

    //更新数据
    private void updateData() {
        // With no data, updateData returns here and resetLabelOffsets never runs, so the label
        // offset multiplier keeps its current value.
        if (isDataEmpty()) {
            return;
        }

        if (data.size() > 0) {
            java.util.Objects.requireNonNull(data.get(0));
            throw null;
        }
        resetLabelOffsets();
    }

    //更新颜色
    private void updateColors() {
        if (isDataEmpty()) {
            return;
        }

        if (data.size() > 0) {
            java.util.Objects.requireNonNull(data.get(0));

            int colorIndex = 0;
            if (colorIndex >= colors.size()) {
                colorIndex = colorIndex % colors.size();
            }
            colors.get(colorIndex).intValue();
            throw null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After this translate, every drawing call uses coordinates relative to the pie centre,
        // which is why pieRect and the hole are centred at (0,0).
        canvas.translate(getPaddingLeft() + viewWidth / 2.0f, getPaddingTop() + viewHeight / 2.0f);
        if (isDataEmpty()) {
            paint.setColor(Color.BLACK);
            // The fixed -120 x offset moves the hint text left of the centre.
            canvas.drawText("请通过setData添加数据", -120.0f, 0.0f, paint);
        } else {
            // The hole and centre text are drawn after the background so they cover the middle,
            // and labels come last so they sit on top.
            drawBackground(canvas);
            drawCenter(canvas);
            drawLabels(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //避免比例变形
        if (this.aspectRatio != 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            float ratio = viewWidth / this.aspectRatio;
            heightMeasureSpec = (int) ratio;
            setMeasuredDimension(getMeasuredWidth(), heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stores the size without padding so the layout and the centre translate in onDraw work on
        // the content area only.
        viewWidth = w - getPaddingStart() - getPaddingEnd();
        viewHeight = h - getPaddingTop() - getPaddingBottom();

        computeLayout();
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Paint must exist before the first measure, draw or setter that uses it.
        initPaint();
    }

    /**
     * Holds, for one quadrant, how many labels sit above and below and the vertical offsets
     * layoutLabels derives from those counts.
     */
    private static class LabelSlot {
        int topCount;
        int bottomCount;
        float topOffset;
        float bottomOffset;

        LabelSlot() {
            topCount = 0;
            bottomCount = 0;
            topOffset = 0;
            bottomOffset = 0;
        }
    }
}
