/*
 * Custom view that fills a diagonal band across one corner of a square and writes a text label
 * along that band. onSizeChanged derives radius from the view's size, and onMeasure keeps the view
 * square. onDraw moves the origin to the center and rotates in quarter turns for the chosen
 * corner. It then draws the band path, rotates a further 45 degrees and places the text parallel
 * to the band.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CornerLabelView extends View {
    private Path path = new Path(); // 梯形path
    /**
     * Expected range is 0 to 3, each step adding a 90 degree clockwise turn.
     */
    private int corner; // 角位置，画布旋转 corner*90 度
    private Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 梯形画笔
    private int radius; // 视图宽高中较小值的一半
    private int labelSize; // 底边长度

    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG); // 文字画笔
    private String text = ""; // 文字内容
    private int textOffset; // 文字偏移值

    public CornerLabelView(Context context) {
        super(context);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(radius, radius); // 坐标轴移动到中心位置
        canvas.rotate(90 * corner); // 坐标轴顺时针旋转
        // The cap turns the band into the whole triangle, and the capped value is written back to
        // the field.
        if (labelSize > radius * 2) {
            labelSize = radius * 2;
        }
        path.reset();
        // For radius 50 and labelSize 40 the vertices are (-50,-50), (-10,-50), (50,10), (50,50);
        // the closing edge runs through the origin along the diagonal, the opposite edge is
        // parallel to it, and the band height is labelSize·√2/2, about 28.
        path.moveTo(-radius, -radius);
        path.lineTo(labelSize - radius, -radius);
        path.lineTo(radius, radius - labelSize);
        path.lineTo(radius, radius);
        path.close();
        // 绘制梯形
        canvas.drawPath(path, trianglePaint);

        canvas.rotate(45); // 将画布旋转到和梯形平行
        int textHeight = (int) -(textPaint.ascent() + textPaint.descent());// 文字高度
        int trapeziumHeight = (int) ((Math.sqrt(2) / 2) * labelSize); // 等腰梯形高度
        // The cast applies before the division, giving minus half the text width so the text is
        // centered on the rotated x axis.
        int textLength = (int) -textPaint.measureText(text) / 2;// 文字长度的一半
        int startValue;
        // After the 45 degree turn the band lies at negative y, between the diagonal at 0 and
        // minus trapeziumHeight, so the baselines chosen here are negative.
        if (textOffset >= 0) {
            if (corner != 1 && corner != 2) {//顺时针翻转起始坐标点不在梯形的左上角
                if (textOffset < textPaint.descent()) {
                    textOffset = (int) textPaint.descent();
                }
                if (textOffset > (trapeziumHeight - textHeight) / 2) {
                    textOffset = (trapeziumHeight - textHeight) / 2;//防止文字跑到梯形之外
                }
                startValue = -textOffset;//顺时针旋转到90、180、270度，起始坐标点在左上角，坐标轴是按照梯形顺时针翻转到物理左上角
            } else {
                float baseLine = trapeziumHeight - (textOffset - textPaint.ascent());
                if (baseLine < (trapeziumHeight - textHeight) / 2) {//防止文字跑到梯形之外
                    startValue = -(trapeziumHeight - textHeight) / 2;
                } else {
                    startValue = (int) -(trapeziumHeight - (textOffset - textPaint.ascent()));
                }
            }
        } else {
            // A negative textOffset centers the text in the band; labelSize is also capped at
            // radius here, and that value is kept for later draws.
            if (labelSize > radius) {
                labelSize = radius;
            }
            // Puts the baseline midway across the band, shifted by half the text height: a band
            // height of 28 with text height 10 gives a startValue of -9.
            int trapeziumHeight2 = (int) ((-(Math.sqrt(2) / 2) * labelSize) + textHeight) / 2;
            startValue = trapeziumHeight2;
        }
        // The translate and flip map (x, y) to (-x, -y - height), turning the text half a turn
        // inside the band, so corners 1 and 2 end up at ±45 degrees like corners 0 and 3.
        if (corner == 1 || corner == 2) {
            canvas.translate(0, (float) (-(Math.sqrt(2) / 2) * labelSize));
            canvas.scale(-1f, -1f); // 将画布翻转
        }
        canvas.drawText(text, textLength, startValue, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // If both sides wrap, the view is a square of twice labelSize; if one side wraps, a square
        // of the other side; if both are fixed and unequal, a square of the smaller; equal fixed
        // sides keep super's result.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(labelSize * 2, labelSize * 2);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(heightSize, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, widthSize);
        } else if (widthSize != heightSize) {
            int minSize = Math.min(widthSize, heightSize);
            setMeasuredDimension(minSize, minSize);
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // 获取宽高中较小值的一半
        radius = Math.min(newWidth, newHeight) / 2;
    }
}
