/*
 * Draws a rectangle, rounded rectangle, ellipse or circle inside the control's box, stroked with
 * the line width and optionally filled. The shape is chosen by a property, not by which of its tag
 * names was read. Size limits come from the label's shape or a fixed 30 mm, and the line-width
 * limits are derived from those size limits in steps of 0.25.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;
import android.graphics.RectF;

import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;

import com.syrovia.editor.label.manager.LabelParams;

/**
 * 矩形/圆形/椭圆控件
 */

public class RectangleControl extends BaseControl {

    // region 常量和类变量

    public static enum RectangleType {
        Rectangle,
        RoundRectangle,
        Ellipse,
        /**
         * A Circle uses the smaller half-dimension of the box as its radius, so it stays round in
         * a non-square box.
         */
        Circle
    }

    /** 矩形类型 */
    public static final PropertyDef rectangleTypeProp = new PropertyDef(RectangleControl.class, "type;rectangleType", RectangleType.values(), RectangleType.Rectangle, 4130);
    /** 线条宽度 */
    public static final PropertyDef lineWidthProp = new PropertyDef(RectangleControl.class, "lineWidth", 0.25f, 4098);
    /** 圆角宽度 */
    public static final PropertyDef cornerWidthProp = new PropertyDef(RectangleControl.class, "cornerWidth", 1.0, 4098);
    /** 是否填充 */
    public static final PropertyDef filledProp = new PropertyDef(RectangleControl.class, "filled", false, 4098);
    /** 默认的宽度 */
    public static final PropertyDef widthProp2 = new PropertyDef(RectangleControl.class, BaseControl.widthProp, 10.0);
    /** 默认的高度 */
    public static final PropertyDef heightProp2 = new PropertyDef(RectangleControl.class, BaseControl.heightProp, 10.0);

    /**
     * Every listed tag name builds a RectangleControl; create casts the context to LabelParams.
     */
    protected static final TagRegistry.ClassEntry factory = new TagRegistry.ClassEntry(RectangleControl.class, new XmlDocs.ClassCreator() {
        @Override
        public String getTagName() {
            return "Rectangle;Rect;Circle;Ellipse";
        }

        @Override
        public Object create(XmlDocs.CreatorContext context) {
            return new RectangleControl((LabelParams) context);
        }
    });

    // endregion

    // region 构造函数

    public RectangleControl(LabelParams manager) {
        super(manager);
    }

    // endregion

    // region 公有属性

    public double getMaxLineWidth() {
        // 10% of the smaller size limit, rounded down to a 0.25 step and never negative. Limits of
        // 30 give 3 / 0.25 = 12 steps, so 3.0; a limit of 18 gives 1.8 / 0.25 = 7.2, so 7 steps
        // and 1.75.
        return Math.max(0, (int) Math.floor(Math.min(getMaxWidth(), getMaxHeight()) * 0.1 / 0.25)) * 0.25;
    }

    public double getMaxHeight() {
        // When isFlagSet0xc is true the limit is 30. Otherwise a wide label gives 0.8 of its
        // height, a tall label 0.4 of its height, and a 60x40 label that is neither gives min(60,
        // 40) * 0.6 = 24.
        double height;
        if (isFlagSet0xc()) {
            height = 30;
        } else {
            LabelControl label = (LabelControl) getDocument().getSelf();
            if (label.isWide()) {
                height = label.getLabelHeight() * 0.8;
            } else if (label.isTall()) {
                height = label.getLabelHeight() * 0.4;
            } else {
                height = Math.min(label.getLabelWidth(), label.getLabelHeight()) * 0.6;
            }
        }
        return height;
    }

    public double getMinLineWidth() {
        // 4% of the smaller size limit in 0.25 steps, but at least one step. A limit of 30 gives
        // 4.8, so 4 steps and 1.0; a limit of 5 gives 0.8, so 0 steps, raised to 0.25.
        return Math.max(1, (int) Math.floor(Math.min(getMaxWidth(), getMaxHeight()) * 0.04 / 0.25)) * 0.25;
    }

    public double getMaxWidth() {
        // Mirrors getMaxHeight, with the factors on the label width: 0.4 for wide labels and 0.8
        // for tall ones.
        double width;
        if (isFlagSet0xc()) {
            width = 30;
        } else {
            LabelControl label = (LabelControl) getDocument().getSelf();
            if (label.isWide()) {
                width = label.getLabelWidth() * 0.4;
            } else if (label.isTall()) {
                width = label.getLabelWidth() * 0.8;
            } else {
                width = Math.min(label.getLabelWidth(), label.getLabelHeight()) * 0.6;
            }
        }
        return width;
    }

    public float getCornerWidth() {
        return getFloat(cornerWidthProp);
    }

    public boolean isFilled() {
        return getBoolean(filledProp);
    }

    public float getLineWidth() {
        return getFloat(lineWidthProp);
    }

    public RectangleType getRectangleType() {
        return (RectangleType) getEnumOf(RectangleType.values(), rectangleTypeProp);
    }

    /**
     * The double and float overloads write through setDouble and setFloat respectively.
     */
    public boolean setCornerWidth(double cornerWidth) {
        return setDouble(cornerWidthProp, cornerWidth);
    }

    public boolean setCornerWidth(float cornerWidth) {
        return setFloat(cornerWidthProp, cornerWidth);
    }

    public boolean setFilled(boolean fill) {
        return setBoolean(filledProp, fill);
    }

    public boolean setLineWidth(double lineWidth) {
        return setDouble(lineWidthProp, lineWidth);
    }

    public boolean setLineWidth(float lineWidth) {
        return setFloat(lineWidthProp, lineWidth);
    }

    // endregion

    // region 公有方法

    @Override
    public TagRegistry.ClassEntry getType() {
        return factory;
    }

    public boolean setRectangleType(RectangleType rectangleType) {
        return setValue(RectangleControl.rectangleTypeProp, rectangleType);
    }

    // endregion

    // region 私有方法

    @Override
    protected boolean isPersistent(PropertyDef prop) {
        // Alignment is not saved for this control.
        if (prop == horAlignmentProp
                || prop == verAlignmentProp) {
            return false;
        }
        return super.isPersistent(prop);
    }

    @Override
    protected void onDraw(final DrawContext dc) {
        super.onDraw(dc);

        LabelParams m = getManager();

        // The line width in millimetres becomes the stroke width in pixels.
        float width = m.mmToPixels(getLineWidth());
        dc.paint.setStrokeWidth(width);
        dc.paint.setStyle(isFilled() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

        // Strokes are centered on the shape's edge, so insetting by half the stroke keeps it
        // inside the box. A 4 px stroke insets by 2 px.
        float drawPadding = width / 2;
        float radius;
        switch (getRectangleType()) {
            case Ellipse:
                dc.canvas.drawOval(new RectF(drawPadding, drawPadding, dc.width - drawPadding, dc.height - drawPadding), dc.paint);
                break;
            case Circle:
                // Centered in the box; a 100x60 box with a 4 px stroke gives radius min(50, 30) -
                // 2 = 28.
                dc.canvas.drawCircle(dc.width/2,dc.height/2,Math.min(dc.width/2,dc.height/2)-drawPadding,dc.paint);
                break;
            case RoundRectangle:
                // The corner width becomes pixels and serves as both radii.
                radius = m.mmToPixels(getCornerWidth());
                dc.canvas.drawRoundRect(new RectF(drawPadding, drawPadding, dc.width - drawPadding, dc.height - drawPadding), radius, radius, dc.paint);
                break;
            default:
                // Plain Rectangle, and any other type, draws a square-cornered rect with the same
                // inset.
                dc.canvas.drawRect(drawPadding, drawPadding, dc.width - drawPadding, dc.height - drawPadding, dc.paint);
                break;
        }
    }

    // endregion
}
