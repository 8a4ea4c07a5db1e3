package layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.manager.LabelParams;

/**
 * Lays a text along the circle inscribed in the control's box, on the outside of the circle
 * (alignment 0, text above the centre reading clockwise) or inside it (alignment 1), and draws the
 * circle border of lineWidth.
 */
public class ArcTextLayout extends FontControl.TextLayout {
    protected final String arcText;
    protected final float lineWidthPx;
    protected final float boxW;
    protected final float boxH;
    protected final int alignment;
    protected final boolean antiColor;

    public ArcTextLayout(LabelParams dm, Paint paint, String text, float charSpacing, float lineSpacing, float lineWidth,
                         float width, float height, boolean specialSize, int alignment, boolean antiColor) {
        super(paint, text, charSpacing, lineSpacing, FontControl.AutoReturnMode.None,
                BaseControl.HorizontalAlignment.Center, BaseControl.VerticalAlignment.Top, 0, 0);
        this.arcText = text == null ? "" : text;
        this.lineWidthPx = lineWidth;
        this.boxW = dm.mmToPixels(width);
        this.boxH = dm.mmToPixels(height);
        this.alignment = alignment;
        this.antiColor = antiColor;
        this.width = boxW;
        this.height = boxH;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y) {
        float radius = Math.min(boxW, boxH) / 2;
        float cx = x + boxW / 2;
        float cy = y + boxH / 2;
        if (lineWidthPx > 0) {
            Paint.Style style = paint.getStyle();
            float stroke = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidthPx);
            canvas.drawCircle(cx, cy, radius - lineWidthPx / 2, paint);
            paint.setStyle(style);
            paint.setStrokeWidth(stroke);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textRadius = alignment == 0 ? radius - lineWidthPx + fm.ascent : radius - lineWidthPx - fm.descent;
        if (textRadius <= 0) {
            return;
        }
        Path path = new Path();
        RectF oval = new RectF(cx - textRadius, cy - textRadius, cx + textRadius, cy + textRadius);
        // A text longer than the circle is narrowed to go round it once (addArc takes the sweep
        // mod 360, which would pile the rest of the glyphs on the arc's end).
        float scaleX = paint.getTextScaleX();
        float length = paint.measureText(arcText);
        float circle = (float) (2 * Math.PI * textRadius);
        if (length > circle) {
            paint.setTextScaleX(scaleX * circle / length);
        }
        float sweep = (float) Math.min(359.9, Math.toDegrees(Math.min(length, circle) / textRadius));
        if (alignment == 0) {
            path.addArc(oval, -90 - sweep / 2, sweep);
        } else {
            path.addArc(oval, 90 + sweep / 2, -sweep);
        }
        canvas.drawTextOnPath(arcText, path, 0, 0, paint);
        paint.setTextScaleX(scaleX);
    }
}
