/*
 * The constructor runs the fit loop once and leaves lines, textSize, lineHeight, width and height
 * set for draw, which reuses them. Both the constructor and draw set the paint's text size for
 * their work and restore the caller's size afterwards. layout fills lines and measures them, fits
 * compares the result with the box, and measure is the shared width rule that adds charSpacing
 * between glyphs.
 */
package text;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.syrovia.editor.label.control.BaseControl.HorizontalAlignment;
import com.syrovia.editor.label.control.BaseControl.VerticalAlignment;
import com.syrovia.editor.label.control.FontControl.AutoReturnMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a text in pixels: splits it on line breaks, wraps it to the box width per
 * AutoReturnMode, spaces glyphs and lines, shrinks the text size (not below minFontSize) until it
 * fits a bounded box, and draws it aligned in the box. A width or height of 0 means unbounded.
 */
public class BaseTextLayout {
    protected final String text;
    protected final float minFontSize;
    protected final float charSpacing;
    protected final float lineSpacing;
    protected final AutoReturnMode autoReturn;
    protected final HorizontalAlignment horAlign;
    protected final VerticalAlignment verAlign;
    protected final float boxWidth;
    protected final float boxHeight;
    protected final List<String> lines = new ArrayList<>();
    protected float textSize;
    protected float lineHeight;

    /**
     * Measured size of the laid-out text, in pixels.
     */
    public float width;
    public float height;

    public BaseTextLayout(Paint paint, String text, float minFontSize, float charSpacing, float lineSpacing,
                          AutoReturnMode autoReturn, HorizontalAlignment horAlign, VerticalAlignment verAlign,
                          float width, float height) {
        this.text = text == null ? "" : text;
        this.minFontSize = minFontSize;
        this.charSpacing = charSpacing;
        this.lineSpacing = lineSpacing;
        this.autoReturn = autoReturn == null ? AutoReturnMode.None : autoReturn;
        this.horAlign = horAlign == null ? HorizontalAlignment.Left : horAlign;
        this.verAlign = verAlign == null ? VerticalAlignment.Top : verAlign;
        // A box side at or below zero, or at Float.MAX_VALUE, is stored as 0, which every later
        // check treats as unbounded.
        this.boxWidth = width > 0 && width < Float.MAX_VALUE ? width : 0;
        this.boxHeight = height > 0 && height < Float.MAX_VALUE ? height : 0;

        float oldSize = paint.getTextSize();
        textSize = oldSize;
        layout(paint);
        // Each pass shrinks the text size by 5% and clamps it at minFontSize. For example, with a
        // minimum of 18, sizes go 20, 19, 18.05 and then 18, where the loop stops even if the text
        // still overflows. A start size at or below minFontSize skips the loop entirely.
        while (!fits() && textSize > minFontSize) {
            textSize = Math.max(minFontSize, textSize * 0.95f);
            layout(paint);
        }
        paint.setTextSize(oldSize);
    }

    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    protected boolean fits() {
        // Up to half a pixel of overflow still counts as fitting, so text measured at 100.4 fits a
        // 100 px box.
        return (boxWidth <= 0 || width <= boxWidth + 0.5f) && (boxHeight <= 0 || height <= boxHeight + 0.5f);
    }

    protected float measure(Paint paint, String s) {
        if (s.isEmpty()) {
            return 0;
        }
        // Spacing goes only between glyphs. For example, "abc" 30 px wide with charSpacing 2
        // measures 30 + 2 * 2 = 34.
        return paint.measureText(s) + charSpacing * (s.length() - 1);
    }

    protected void layout(Paint paint) {
        paint.setTextSize(textSize);
        lines.clear();
        // The limit -1 keeps trailing empty strings, so "a\n" yields two lines and a final newline
        // adds height.
        for (String para : text.split("\n", -1)) {
            if (boxWidth <= 0 || autoReturn == AutoReturnMode.None) {
                lines.add(para);
                continue;
            }
            int start = 0;
            while (start < para.length()) {
                // A line takes at least one character even if that character alone overflows, so
                // start always advances and the loop ends.
                int end = start + 1;
                while (end < para.length() && measure(paint, para.substring(start, end + 1)) <= boxWidth) {
                    end++;
                }
                if (end < para.length() && autoReturn == AutoReturnMode.Word) {
                    // In Word mode the break moves back to just after the last space at or before
                    // end, which keeps the space on the upper line. If there is no such space
                    // after start, the line breaks mid-word.
                    int space = para.lastIndexOf(' ', end);
                    if (space > start) {
                        end = space + 1;
                    }
                }
                lines.add(para.substring(start, end));
                start = end;
            }
            // An empty paragraph adds nothing in the loop above, so it is added here to keep blank
            // lines.
            if (para.isEmpty()) {
                lines.add(para);
            }
        }
        lineHeight = getFontHeight(paint);
        width = 0;
        for (String line : lines) {
            width = Math.max(width, measure(paint, line));
        }
        // For example, 3 lines with lineHeight 10 and lineSpacing 2 give 3 * 10 + 2 * 2 = 34.
        height = lines.size() * lineHeight + Math.max(0, lines.size() - 1) * lineSpacing;
    }

    public void draw(Canvas canvas, Paint paint) {
        draw(canvas, paint, 0, 0);
    }

    public void draw(Canvas canvas, Paint paint, float x, float y) {
        float oldSize = paint.getTextSize();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // With an unbounded side, the measured text size is used as the box on that side, so
        // centering or right-aligning along it moves nothing.
        float boxW = boxWidth > 0 ? boxWidth : width;
        float boxH = boxHeight > 0 ? boxHeight : height;
        int n = lines.size();
        float top;
        float step = lineHeight + lineSpacing;
        switch (verAlign) {
            case Center:
                top = (boxH - height) / 2;
                break;
            case Bottom:
                top = boxH - height;
                break;
            case Stretch:
                if (n > 1) {
                    top = 0;
                    // Stretch pins the first line to the top and the last line to the bottom. For
                    // example, boxH 100, lineHeight 10 and 4 lines give step 30, with line tops at
                    // 0, 30, 60 and 90.
                    step = (boxH - lineHeight) / (n - 1);
                } else {
                    top = (boxH - height) / 2;
                }
                break;
            default:
                top = 0;
                break;
        }
        for (int i = 0; i < n; i++) {
            String line = lines.get(i);
            // FontMetrics.ascent is negative, so subtracting it moves from the line's top down to
            // its baseline.
            float baseline = y + top + i * step - fm.ascent;
            float lw = measure(paint, line);
            float spacing = charSpacing;
            float left;
            switch (horAlign) {
                case Center:
                    left = (boxW - lw) / 2;
                    break;
                case Right:
                    left = boxW - lw;
                    break;
                case Stretch:
                    left = 0;
                    if (line.length() > 1) {
                        // Horizontal Stretch spreads the leftover width evenly between glyphs. For
                        // example, a 100 px box with 70 px of glyphs in 4 characters gives spacing
                        // 10, while a single character is centered instead.
                        spacing = (boxW - paint.measureText(line)) / (line.length() - 1);
                    } else {
                        left = (boxW - lw) / 2;
                    }
                    break;
                default:
                    left = 0;
                    break;
            }
            // With zero spacing the line is drawn in one call. Otherwise it is drawn glyph by
            // glyph, each glyph advancing by its own width plus the spacing.
            if (spacing == 0) {
                canvas.drawText(line, x + left, baseline, paint);
            } else {
                float cx = x + left;
                for (int c = 0; c < line.length(); c++) {
                    String ch = line.substring(c, c + 1);
                    canvas.drawText(ch, cx, baseline, paint);
                    cx += paint.measureText(ch) + spacing;
                }
            }
        }
        paint.setTextSize(oldSize);
    }
}
