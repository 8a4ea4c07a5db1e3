/*
 * A label element drawn as a solid bar, a dashed bar or a diagonal line across its box. Its
 * geometry is held as x and y plus two delta properties. writeBody turns these into x1, y1, x2 and
 * y2 tags, and setChildren reads those tags back and rebuilds x, y and the deltas. For that reason
 * isPersistent reports those four properties as not persistent. onDraw picks the shape from the
 * line type and turns millimetre sizes into pixels through the manager.
 */
package com.syrovia.editor.label.control;

import android.graphics.Color;
import android.graphics.Paint;

import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;

import com.syrovia.common.FuzzyFloat;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.utils.EditorLength;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 线条控件
 */
public class LineControl extends BaseControl {

    // region 常量和类变量

    /** 线条类型 */
    public enum LineType {
        Solid,
        Dash,
        /**
         * onDraw draws this as a diagonal from the lower-left corner (0, height) to the
         * upper-right corner (width, 0); LT_RB draws the other diagonal.
         */
        LB_RT,
        LT_RB,
    }

    /** 虚线间隔 */
    public static final PropertyDef dashGap = new PropertyDef(LineControl.class, "dashGap", 1.0, 4098);
    /** 线条类型 */
    public static final PropertyDef lineType = new PropertyDef(LineControl.class, "type;lineType", LineType.values(), LineType.Solid, 4130);
    /** 默认线条的x方向偏移量 */
    public static final PropertyDef lineDeltaX = new PropertyDef(LineControl.class, BaseControl.widthProp, 10.0);
    /** 默认线条的y方向偏移量 */
    public static final PropertyDef lineDeltaY = new PropertyDef(LineControl.class, BaseControl.heightProp, 0.5);

    /**
     * Maps the "Line" tag to this class; create casts the creator context to LabelParams, so the
     * context must be one.
     */
    protected static final TagRegistry.ClassEntry factory = new TagRegistry.ClassEntry(LineControl.class, new XmlDocs.ClassCreator() {
        @Override
        public String getTagName() {
            return "Line";
        }

        @Override
        public Object create(XmlDocs.CreatorContext context) {
            return new LineControl((LabelParams) context);
        }
    });

    // endregion

    // region 构造函数

    public LineControl(LabelParams manager) {
        super(manager);
    }

    // endregion

    // region 公有属性

    public double getMinWidth() {
        return 0.5;
    }

    /**
     * When isFlagSet0xc is true the limit is a fixed 10. Otherwise it comes from the label: a
     * 50x30 label that is neither wide nor tall gives min(50, 30) * 0.6 = 18, and a wide label 100
     * wide gives 40.
     */
    public double getMaxExtent() {
        double max;
        if (isFlagSet0xc()) {
            max = 10;
        } else {
            // The document's self object must be a LabelControl, or this cast throws.
            LabelControl label = (LabelControl) getDocument().getSelf();
            if (label.isWide()) {
                max = label.getLabelWidth() * 0.4;
            } else if (label.isTall()) {
                max = label.getLabelWidth() * 0.8;
            } else {
                max = Math.min(label.getLabelWidth(), label.getLabelHeight()) * 0.6;
            }
        }
        return max;
    }

    public float getDashGap() {
        return getFloat(dashGap);
    }

    public LineType getLineType() {
        return (LineType) getEnumOf(LineType.values(), lineType);
    }

    public boolean setDashGap(float dashGap) {
        return setFloat(LineControl.dashGap, dashGap);
    }

    public boolean setLineType(LineType lineType) {
        return setValue(LineControl.lineType, lineType);
    }

    // endregion

    // region 私有属性

    @Override
    protected int[] getFillColors(boolean print) {
        // Printing gives black under anti-color and white otherwise. On screen the fill is
        // transparent unless anti-color is on, in which case the base colors are used.
        if (print) {
            if (isAntiColor()) {
                return new int[]{Color.BLACK};
            }
            return new int[]{Color.WHITE};
        } else if (!isAntiColor()) {
            return new int[]{Color.TRANSPARENT};
        } else {
            return super.getFillColors(false);
        }
    }

    // endregion

    // region 公有方法

    @Override
    public TagRegistry.ClassEntry getType() {
        return factory;
    }

    // endregion

    // region 私有方法

    @Override
    protected boolean isPersistent(PropertyDef prop) {
        // Position, deltas and alignment are written as the x1..y2 endpoint tags in writeBody, so
        // they must not also be saved as plain properties.
        if (prop == BaseControl.xProp
                || prop == BaseControl.yProp
                || prop == lineDeltaX
                || prop == lineDeltaY
                || prop == horAlignmentProp
                || prop == verAlignmentProp) {
            return false;
        }
        return super.isPersistent(prop);
    }

    @Override
    protected void onDraw(final DrawContext dc) {
        super.onDraw(dc);

        // FILL style makes each drawRect below a filled bar rather than an outline.
        dc.paint.setStyle(Paint.Style.FILL);
        if (getLineType() == LineType.Dash && getDashGap() >= 0.01f) {
            float pixelsGap = getManager().mmToPixels(getDashGap());
            boolean black = true;
            // Segments alternate dark and light, each pixelsGap wide, and the last one is clipped
            // to the box. A 100 px box with an 8 px gap gives 13 segments starting at 0, 8, ...,
            // 96, and the last one spans 96 to 100.
            for (float begin = 0; begin < dc.width; black = !black) {
                // Dark segments use black when printing, else the first paint color. Light
                // segments use white when printing, else the first fill color, which is
                // transparent on screen unless anti-color is on.
                dc.paint.setColor(black
                        ? (dc.result == DrawResult.Print ? Color.BLACK : getPaintColors(false)[0])
                        : (dc.result == DrawResult.Print ? Color.WHITE : getFillColors(false)[0]));

                float end = begin + pixelsGap;
                dc.canvas.drawRect(begin, 0, Math.min(end, dc.width), dc.height, dc.paint);
                begin = end;
            }
        } else if (getLineType() == LineType.LB_RT) {
            // Diagonals are stroked a fixed 0.5 mm wide, whatever the box size.
            dc.paint.setStrokeWidth(getManager().mmToPixelsD(0.5));
            dc.canvas.drawLine(0,dc.height,dc.width,0,dc.paint);
        } else if (getLineType() == LineType.LT_RB) {
            dc.paint.setStrokeWidth(getManager().mmToPixelsD(0.5));
            dc.canvas.drawLine(0,0,dc.width,dc.height,dc.paint);
        } else {
            // Solid lines, and Dash lines with a gap under 0.01, fill the whole box.
            dc.canvas.drawRect(0, 0, dc.width, dc.height, dc.paint);
        }
    }

    @Override
    public void writeBody(XmlSerializer serializer, String tagName, Iterable skipTags) throws IOException {
        // Endpoints are written before the base body. With x = 5 and deltaX = 10, x2 is written as
        // 15.
        XmlDocs.writeTextTag(serializer, "x1", EditorLength.toStoredString(getX()), tagName);
        XmlDocs.writeTextTag(serializer, "y1", EditorLength.toStoredString(getY()), tagName);
        XmlDocs.writeTextTag(serializer, "x2", EditorLength.toStoredString(getX() + getFloat(lineDeltaX)), tagName);
        XmlDocs.writeTextTag(serializer, "y2", EditorLength.toStoredString(getY() + getFloat(lineDeltaY)), tagName);
        super.writeBody(serializer, tagName, skipTags);
    }

    @Override
    public void setChildren(Iterable children) {
        super.setChildren(children);

        // The base class takes the children first. Missing or unparseable endpoint tags count as
        // 0, so x1 = 5 with x2 missing gives deltaX = -5.
        float x1 = FuzzyFloat.parseFloatOrDefault(getTagText("x1"), 0.0f);
        float y1 = FuzzyFloat.parseFloatOrDefault(getTagText("y1"), 0.0f);
        float x2 = FuzzyFloat.parseFloatOrDefault(getTagText("x2"), 0.0f);
        float y2 = FuzzyFloat.parseFloatOrDefault(getTagText("y2"), 0.0f);

        setFloat(BaseControl.xProp, x1);
        setFloat(BaseControl.yProp, y1);
        setFloat(lineDeltaX, x2 - x1);
        setFloat(lineDeltaY, y2 - y1);
    }
    // endregion
}
