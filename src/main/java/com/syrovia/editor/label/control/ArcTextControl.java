/*
 * Draws its text along an arc over a filled circle and is created from the "ArcText" XML tag. Its
 * font size is derived from the enclosing label's width and height, and setDirty writes that size
 * back onto the control. Layout is delegated to ArcTextLayout, and several text properties are
 * left out of persistence.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;

import com.syrovia.common.DzConfig;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.utils.LabelUtils;

import layout.ArcTextLayout;
import app.res.StringResourceIds;
import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;

/**
 * 弧形文字。
 */
public class ArcTextControl extends TextControl {

    public static final String EMPTY_TEXT_HINT = DzConfig.getString(StringResourceIds.DzLabelEditor_empty_text_hint) ;

    public static final PropertyDef ARC_OFFSET_PROPERTY = new PropertyDef(ArcTextControl.class, BaseControl.heightProp, 20.0);
    /**
     * The key comes from FontControl.AUTO_HEIGHT. This property is also excluded from
     * persistence in isPersistent.
     */
    public static final PropertyDef ARC_BOLD_PROPERTY = new PropertyDef(ArcTextControl.class, FontControl.AUTO_HEIGHT, false);

    public static final PropertyDef ARC_ALIGNMENT_PROPERTY = new PropertyDef(ArcTextControl.class, "arcAlignment", ArcAlignment.values(), ArcAlignment.Out, 4098);

    /**
     * The creator casts its context to LabelParams, so it works only with contexts of that type.
     */
    protected static final TagRegistry.ClassEntry ARC_TEXT_TYPE = new TagRegistry.ClassEntry(ArcTextControl.class, new XmlDocs.ClassCreator() {
        @Override
        public String getTagName() { return "ArcText"; }
        @Override
        public Object create(XmlDocs.CreatorContext context) { return new ArcTextControl((LabelParams) context); }
    });

    public enum ArcAlignment {
        Out,
        In,
    }

    public ArcTextControl(LabelParams params) {
        super(params);
    }

    @Override
    public String getDefaultText() { return DzConfig.getString(StringResourceIds.DzLabelEditor_empty_text_hint); }

    /**
     * Reads the shared LabelParams.defaultParams, not this control's parameters. With a fixed
     * height it uses that height, or DEFAULT_FONT_HEIGHT when the height is not positive. With
     * auto height it converts 15% of the label-derived size.
     */
    @Override
    public double getDefaultFontSize() {
        LabelParams params = LabelParams.defaultParams;
        return !params.isAutoFontHeight() ? ((params.getFontHeight() > 0) ? params.getFontHeight() : FontControl.DEFAULT_FONT_HEIGHT) : LabelUtils.toFontSize((float) (getMinFontSize()
        * 0.15));
    }

    /**
     * Min and max are equal, so the size is fixed by the label's shape.
     */
    @Override
    public double getMinFontSize() { return getMaxFontSize(); }

    /**
     * Requires the document's root to be a LabelControl. Wide labels use 60% of the height, tall
     * ones 60% of the width, and others 40% of the shorter side; a wide label is checked first.
     * Example: a 50 x 20 wide label gives 12, and a 20 x 20 one gives 8.
     */
    @Override
    public double getMaxFontSize() {
        LabelControl labelControl = (LabelControl) getDocument().getSelf();
        double scale = 0.6;
        double size;
        if (labelControl.isWide()) {
            size = labelControl.getLabelHeight();
        } else if (!labelControl.isTall()) {
            size = Math.min(labelControl.getLabelWidth(), labelControl.getLabelHeight());
            scale = 0.4;
        } else {
            size = labelControl.getLabelWidth();
        }
        return size * scale;
    }

    @Override
    protected void drawBackground(BaseControl.DrawContext context) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL) ;
        paint.setColor(getFillColors(context.result == BaseControl.DrawResult.Print)[0]) ;
        // A 100 x 80 area with line width 4 gives min(50, 40) - 2 = 38.
        float radius = Math.min(context.width / 2.0f, context.height / 2.0f) - getLineWidth() / 2.0f;
        context.canvas.drawCircle(/* center X */ context.width / 2.0f, /* center Y */ context.height / 2.0f, /* radius */ radius, paint);
    }

    @Override
    public TagRegistry.ClassEntry getType() { return ARC_TEXT_TYPE; }

    @Override
    protected String getDisplayText(boolean paramBoolean) { return getDisplayText(); }

    /**
     * The result is a multiple of 0.25 and at least 0.25. A size of 30 gives floor(4.8) = 4, so
     * 1.0; a size of 5 gives floor(0.8) = 0, which is raised to 1, so 0.25.
     */
    public float getArcStepSize() {
        return (float) (Math.max(1, (int) Math.floor(getMinFontSize() * 0.04 / 0.25)) * 0.25);
    }

    public ArcAlignment getArcAlignment() {
        return (ArcAlignment) getEnumOf(ArcAlignment.values(), ARC_ALIGNMENT_PROPERTY);
    }

    public boolean setArcAlignment(ArcAlignment paramArcAlignment) {
        return setValue(ARC_ALIGNMENT_PROPERTY, paramArcAlignment);
    }

    @Override
    protected boolean isPersistent(PropertyDef propertyDef) {
        return (propertyDef == TextControl.textAlignProperty || propertyDef == TextControl.textStyleProperty || propertyDef == FontControl.CHAR_SPACE || propertyDef == FontControl.AUTO_RETURN || propertyDef == ARC_BOLD_PROPERTY || propertyDef == FontControl.LINE_SPACE) ? false : super.isPersistent(propertyDef);
    }

    @Override
    public void setDirty(boolean paramBoolean) {
        // When the flag is cleared and a manager is attached, both dimensions are set from the
        // label-derived font size.
        super.setDirty(paramBoolean);
        if (!paramBoolean && getManager() != null) {
            setOrthogonalSizeDouble(getMaxFontSize());
            setSizeDouble(getMinFontSize());
        }
    }

    @Override
    public FontControl.TextLayout createTextLayout(Paint paramPaint, String paramString, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5, boolean paramBoolean6, boolean paramBoolean7) {
        // Only the paint and text are taken from the arguments; the boolean flags are not used,
        // and alignment is passed as its ordinal (Out 0, In 1).
        return new ArcTextLayout(getManager(), paramPaint, paramString, 0.0F, 0.0F, getLineWidth(), getDisplayWidth(), getDisplayHeight(), ((LabelControl) getDocument().getSelf()).isSpecialSize(), getArcAlignment().ordinal(), isAntiColor());
    }

    @Override
    public boolean isAutoSizable(boolean paramBoolean) {
        return super.isAutoSizable(paramBoolean);
    }
}
