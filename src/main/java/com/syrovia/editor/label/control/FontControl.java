/*
 * Base for controls that draw text: it stores font name, height, style bits, character spacing,
 * line spacing, wrapping and auto-height as properties and turns them into an Android TextPaint
 * and a TextLayout. createPaint resolves the typeface through the manager's FontSelector and
 * applies size and style flags. lineSpacingFor measures that paint's font height, and
 * computeLineSpacing turns a LineSpace preset or a stored number into extra spacing. The
 * Paint-based createTextLayout passes its values through TextLayout.toPixels with the manager,
 * while the DrawContext variant takes pixel sizes from a rectangle and draws at once.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.serial.PropertyDef;
import app.serial.ValueCodec;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FuzzyFloat;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.utils.LabelUtils;
import editor.control.binding.FontSelector;
import text.BaseTextLayout;

public abstract class FontControl extends ContentControl {

    /**
     * 最小字体大小
     */
    public static final float MIN_FONT_SIZE = LabelUtils.fromMm(3.0);
    /**
     * 最大字体大小
     */
    public static final float MAX_FONT_SIZE = LabelUtils.fromMm(300.0);
    /**
     * 默认字体名称
     */
    public static String DEFAULT_FONT_NAME = LabelParams.emptyText;

    /**
     * Default for FONT_HEIGHT, in the same fromMm unit as the size limits above; createPaint never
     * sets a text size below MIN_FONT_SIZE.
     */
    public static final float DEFAULT_FONT_HEIGHT = LabelUtils.fromMm(7.0);

    /**
     * 加粗
     */
    public static final int FONT_STYLE_BOLD = 1;

    /**
     * 斜体
     */
    public static final int FONT_STYLE_ITALIC = 2;

    /**
     * 下划线
     */
    public static final int FONT_STYLE_UNDERLINE = 4;

    /**
     * 删除线
     */
    public static final int FONT_STYLE_STRIKETHRU = 8;

    public static final PropertyDef FONT_NAME = new PropertyDef(FontControl.class, "fontName", DEFAULT_FONT_NAME, 4098);
    public static final PropertyDef FONT_HEIGHT = new PropertyDef(FontControl.class, "fontHeight", DEFAULT_FONT_HEIGHT, 4098);
    /**
     * FONT_STYLE holds the OR of the FONT_STYLE_* flags, for example 5 for bold with underline.
     */
    public static final PropertyDef FONT_STYLE = new PropertyDef(FontControl.class, "fontStyle", 0, 6146);
    public static final PropertyDef CHAR_SPACE = new PropertyDef(FontControl.class, "charSpace", 0.0, 4098);
    public static final PropertyDef AUTO_RETURN = new PropertyDef(FontControl.class, "autoReturn", AutoReturnMode.values(), AutoReturnMode.None, 4098);
    public static final PropertyDef AUTO_HEIGHT = new PropertyDef(FontControl.class, "autoHeight", true, 4138);
    /**
     * LINE_SPACE is read and written through LineSpaceConverter, so it can hold a LineSpace preset
     * or a number.
     */
    public static final PropertyDef LINE_SPACE = new PropertyDef(FontControl.class, "lineSpace", LineSpace.LineSpace_1_0, 4130, new FontControl.LineSpaceConverter());


    public enum LineSpace {
        /**
         * 单倍行间距
         */
        LineSpace_1_0,
        /**
         * 1.2倍行间距
         */
        LineSpace_1_2,
        /**
         * 1.5倍行间距
         */
        LineSpace_1_5,
        /**
         * 2.0倍行间距
         */
        LineSpace_2_0;
    }

    public enum AutoReturnMode {
        /**
         * 不自动换行
         */
        None,
        /**
         * 字符自动换行
         */
        Char,
        /**
         * 单词自动换行
         */
        Word;
    }

    public static class TextLayout extends BaseTextLayout {
        /**
         * Only positive infinity exceeds Float.MAX_VALUE, so an unbounded size passes through
         * unchanged instead of going to mmToPixels.
         */
        public static float toPixels(LabelParams dm, float mm) {
            if (mm > Float.MAX_VALUE) {
                return mm;
            }
            return dm.mmToPixels(mm);
        }

        /**
         * Takes sizes that are already in pixels and passes MIN_FONT_SIZE unconverted, while the
         * overload below runs it and every size through toPixels.
         */
        public TextLayout(
                Paint paint, String text, float charSpacing, float lineSpacing,
                AutoReturnMode autoReturn,
                HorizontalAlignment horAlign, VerticalAlignment verAlign,
                float width, float height) {
            super(paint, text, MIN_FONT_SIZE, charSpacing, lineSpacing, autoReturn, horAlign, verAlign, width, height);
        }

        public TextLayout(LabelParams dm, Paint paint, String text, float charSpacing,
                          float lineSpacing,
                          AutoReturnMode autoReturn,
                          HorizontalAlignment horAlign, VerticalAlignment verAlign,
                          float width, float height) {
            super(paint, text, toPixels(dm, MIN_FONT_SIZE), toPixels(dm, charSpacing), toPixels(dm,
                    lineSpacing), autoReturn, horAlign, verAlign, toPixels(dm, width), toPixels(dm
                    , height));
        }
    }

    public static class LineSpaceConverter extends ValueCodec {
        @Override
        public String format(Object value) {
            // Non-LineSpace values go to the base codec; presets become "1_0", "1_2", "1_5" or
            // "2_0", the same strings that parse accepts.
            if (!(value instanceof LineSpace)) {
                return super.format(value);
            }
            switch ((LineSpace) value) {
                case LineSpace_1_2:
                    return "1_2";
                case LineSpace_1_5:
                    return "1_5";
                case LineSpace_2_0:
                    return "2_0";
                default:
                    return "1_0";
            }
        }

        @Override
        public Object parse(Object value) {
            // Accepts the enum, any number (wrapped as FuzzyFloat), the preset strings in any
            // case, or an enum name. Anything else goes through FuzzyFloat.valueOf, so LINE_SPACE
            // holds either a LineSpace or a number.
            if (value instanceof LineSpace)
                return value;
            else if (value instanceof FuzzyFloat)
                return value;
            else if (value instanceof Float)
                return new FuzzyFloat((Float) value);
            else if (value instanceof Double)
                return new FuzzyFloat((Double) value);
            else if (value instanceof Integer)
                return new FuzzyFloat(((Integer) value).intValue());
            else if (value instanceof String) {
                String strValue = (String) value;
                // A string such as "1_5" matches a preset regardless of case; "1.5" matches none
                // and, unless EnumUtils.parse recognises it, goes to FuzzyFloat.valueOf.
                if (strValue.compareToIgnoreCase("1_0") == 0)
                    return LineSpace.LineSpace_1_0;
                if (strValue.compareToIgnoreCase("1_2") == 0)
                    return LineSpace.LineSpace_1_2;
                if (strValue.compareToIgnoreCase("1_5") == 0)
                    return LineSpace.LineSpace_1_5;
                if (strValue.compareToIgnoreCase("2_0") == 0)
                    return LineSpace.LineSpace_2_0;
                Object result = EnumUtils.parse(LineSpace.class, value);
                if (result != null) {
                    return result;
                }
            }
            return FuzzyFloat.valueOf(value);
        }
    }
    public FontControl(LabelParams documentParams) {
        super(documentParams);
    }

    /**
     * 获取是否加粗
     *
     * @return true, 加粗.
     */
    public boolean isFakeBold() {
        return (getFontStyle() & FONT_STYLE_BOLD) != 0;
    }

    /**
     * 获取字号
     *
     * @return 字号
     */
    public float getFontHeight() {
        return getFloat(FONT_HEIGHT);
    }

    /**
     * 获取字号
     *
     * @return 字号(mm)
     */
    public float getFontHeightMm() {
        return LabelUtils.toMm(getFloat(FONT_HEIGHT));
    }

    public String getFontHeightText() {
        return LabelUtils.formatMm(getFontHeightMm());
    }

    /**
     * 获取是否斜体
     *
     * @return 是否斜体
     */
    public boolean isItalic() {
        return (getFontStyle() & FONT_STYLE_ITALIC) != 0;
    }

    /**
     * 获取字体名称
     *
     * @return 字体名称
     */
    public String getFontName() {
        return getString(FONT_NAME);
    }

    /**
     * 获取是否删除线
     *
     * @return 否删除线
     */
    public boolean isStrikeThru() {
        return (getFontStyle() & FONT_STYLE_STRIKETHRU) != 0;
    }

    /**
     * 获取字体风格
     *
     * @return 字体风格
     */
    public int getFontStyle() {
        return getInt(FONT_STYLE);
    }

    /**
     * 判断是否下划线
     *
     * @return 是否下划线
     */
    public boolean isUnderline() {
        return (getFontStyle() & FONT_STYLE_UNDERLINE) != 0;

    }

    @Override
    public void setDirty(boolean isDirty) {
        super.setDirty(isDirty);
        // Clearing the dirty flag resets the font name to LabelParams.emptyText when a manager is
        // attached, the same value DEFAULT_FONT_NAME is initialised with.
        if (!isDirty && getManager() != null) {
            setFontName(LabelParams.emptyText);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", ").append(getFontName()).append(", ").append(getFontHeightText());
        return sb.toString();
    }

    public boolean setAutoHeight(boolean autoHeight) {
        return setBoolean(AUTO_HEIGHT, autoHeight);
    }

    /**
     * 自动换行方式
     *
     * @return the auto return
     */
    public AutoReturnMode getAutoReturnMode() {
        return (AutoReturnMode) getEnumOf(AutoReturnMode.values(), AUTO_RETURN);
    }

    public boolean setAutoReturn(AutoReturnMode autoReturn) {
        return setValue(AUTO_RETURN, autoReturn);
    }

    /**
     * 获取字符间距
     *
     * @return 字符间距
     */
    public float getCharSpace() {
        return getFloat(CHAR_SPACE);
    }

    /**
     * 设置字符间距
     *
     * @param charSpace the char space
     * @return true, if set char space
     */
    public boolean setCharSpace(float charSpace) {
        return setFloat(CHAR_SPACE, charSpace);
    }

    /**
     * 设置是否加粗
     *
     * @param fakeBold true: 加粗
     * @return true, if sets the fake bold
     */
    public boolean setFakeBold(boolean fakeBold) {
        // A read-modify-write on the style bits keeps the other flags: style 7 with
        // setFakeBold(false) becomes 6.
        int style = getFontStyle();
        if (fakeBold) {
            style |= FONT_STYLE_BOLD;
        } else {
            style &= ~FONT_STYLE_BOLD;
        }

        return setFontStyle(style);
    }

    /**
     * 设置字号
     *
     * @param fontHeight 字号
     * @return true, if sets the font size
     */
    public boolean setFontHeight(double fontHeight) {
        // The double and float overloads store through setDouble and setFloat; getFontHeight reads
        // the value back as a float.
        return setDouble(FONT_HEIGHT, fontHeight);
    }

    public boolean setFontHeight(float fontHeight) {
        return setFloat(FONT_HEIGHT, fontHeight);
    }

    /**
     * 设置是否斜体
     *
     * @param italic true: 斜体
     * @return true, if sets the italic
     */
    public boolean setItalic(boolean italic) {
        // Same pattern for italic: only bit 2 changes, so style 5 becomes 7.
        int style = getFontStyle();
        if (italic) {
            style |= FONT_STYLE_ITALIC;
        } else {
            style &= ~FONT_STYLE_ITALIC;
        }

        return setFontStyle(style);
    }

    /**
     * 设置字体名称
     *
     * @param fontName 字体名称
     * @return true, if sets the font name
     */
    public boolean setFontName(String fontName) {
        return setString(FONT_NAME, fontName);
    }

    /**
     * 设置是否删除线
     *
     * @param strikeThru true: 删除线
     * @return true, if sets the strike thru
     */
    public boolean setStrikeThru(boolean strikeThru) {
        int style = getFontStyle();
        if (strikeThru) {
            style |= FONT_STYLE_STRIKETHRU;
        } else {
            style &= ~FONT_STYLE_STRIKETHRU;
        }

        return setFontStyle(style);
    }

    /**
     * 设置字体风格
     *
     * @param fontStyle the font style
     * @return true, if set font style
     */
    public boolean setFontStyle(int fontStyle) {
        // Replaces all style bits at once, unlike the single-flag setters.
        return setInt(FONT_STYLE, fontStyle);
    }

    /**
     * 设置开关是否下划线
     *
     * @param underline true: 下划线
     * @return true, if sets the underline
     */
    public boolean setUnderline(boolean underline) {
        int style = getFontStyle();
        if (underline) {
            style |= FONT_STYLE_UNDERLINE;
        } else {
            style &= ~FONT_STYLE_UNDERLINE;
        }

        return setFontStyle(style);
    }

    /**
     * 设置行间距
     *
     * @param lineSpace 行间距
     * @return true, if sets the line space
     */
    public boolean setLineSpace(float lineSpace) {
        // Stores a raw number, which computeLineSpacing later uses directly as the extra spacing
        // instead of deriving it from the font height.
        return setFloat(LINE_SPACE, lineSpace);
    }

    public boolean setLineSpace(LineSpace lineSpace) {
        return setValue(LINE_SPACE, lineSpace);
    }

    /**
     * 创建画笔
     *
     * @return the paint
     */
    @Override
    protected Paint createPaint(DrawResult dr) {
        // initPaint prepares the TextPaint first, and the font settings below are layered on top
        // of it.
        Paint p = super.initPaint(new TextPaint(), dr);

        FontSelector fl = getManager().getPrintListener();
        // Without a FontSelector the paint keeps whatever typeface initPaint left.
        if (fl != null) {
            // 字体
            Typeface typeface = fl.getFontTypeface(this, getFontName());

            // Falls back to DEFAULT_FONT_NAME only when it is non-empty and differs, ignoring
            // case, from the name just tried, so the same lookup is not repeated.
            if (typeface == null && !StringUtils.isEmpty(FontControl.DEFAULT_FONT_NAME) && !FontControl.DEFAULT_FONT_NAME.equalsIgnoreCase(getFontName())) {
                // 找不到时使用默认字体
                typeface = fl.getFontTypeface(this, FontControl.DEFAULT_FONT_NAME);
            }

            // When both lookups fail, the typeface is left as it was.
            if (typeface != null) {
                p.setTypeface(typeface);
            }
        }

        // Both sizes go through mmToPixels and the larger one wins, so a stored height below
        // MIN_FONT_SIZE still draws at the minimum.
        float minTextSize = getManager().mmToPixels(FontControl.MIN_FONT_SIZE);
        float textSize = getManager().mmToPixels(getFontHeight());

        // 字符大小
        p.setTextSize(Math.max(textSize, minTextSize));
        // 是否加粗
        p.setFakeBoldText(isFakeBold());
        // 是否斜体
        p.setTextSkewX(isItalic() ? -0.25f : 0.0f);
        // 是否下划线
        p.setUnderlineText(isUnderline());
        // 是否删除线
        p.setStrikeThruText(isStrikeThru());
        // 线性文本
        p.setLinearText(true);
        p.setTextAlign(Paint.Align.LEFT);

        // 返回画笔
        return p;
    }

    /**
     * Used by the rounding methods; here the first argument plays no part and only the new height
     * is stored.
     */
    protected boolean applyFontHeight(float textSize, float textSize2) {
        return setFontHeight(textSize2);
    }

    public String getEffectiveFontName() {
        // Reads the shared LabelParams.defaultParams, not this control's FONT_NAME: it gives
        // DEFAULT_FONT_NAME when automatic font naming is on, and the default params' font name
        // otherwise.
        return LabelParams.defaultParams.isAutoFontName() ? FontControl.DEFAULT_FONT_NAME : LabelParams.defaultParams.getFontName();
    }

    public TextLayout createTextLayout(
            DrawContext dc, String text, RectF rectF, float charSpacing, float lineSpacing,
            AutoReturnMode autoReturn,
            HorizontalAlignment horAlign, VerticalAlignment verAlign) {
        // Sizes come straight from rectF with no mm conversion, and the layout is drawn onto
        // dc.canvas at the rectangle's top-left before it is returned.
        TextLayout layout = new TextLayout(
                dc.paint,
                text,
                charSpacing, lineSpacing,
                autoReturn,
                horAlign, verAlign,
                rectF.width(), rectF.height());
        layout.draw(dc.canvas, dc.paint, rectF.left, rectF.top);
        return layout;
    }

    /**
     * 构造一个显示在对象顶部的文字布局
     *
     * @param dc       绘制内容
     * @param text     显示的文本
     * @param rectF    显示的区域
     * @param horAlign 水平方向对齐方式
     * @return 构造的文字布局
     */
    public TextLayout createTopLayout(DrawContext dc, String text, RectF rectF,
                                      HorizontalAlignment horAlign) {
        // Uses no character or line spacing and top alignment; createLayoutWithMode differs only
        // in letting the caller choose wrapping.
        return createTextLayout(dc, text, rectF, 0.0F, 0.0F, AutoReturnMode.None, horAlign, VerticalAlignment.Top);
    }

    /**
     * 根据指定的自动换行方式构建一个文字布局
     *
     * @param dc         绘制内容
     * @param text       要布局的文字
     * @param rectF      显示的区域
     * @param autoReturn 自动换行方式
     * @param horAlign   水平方向对齐方式
     * @return 构造的文字布局
     */
    public TextLayout createLayoutWithMode(DrawContext dc, String text, RectF rectF,
                                           AutoReturnMode autoReturn, HorizontalAlignment horAlign) {
        return createTextLayout(dc, text, rectF, 0.0F, 0.0F, autoReturn, horAlign, VerticalAlignment.Top);
    }

    /**
     * 向下取整字体尺寸
     *
     * @return true, if round font size down
     */
    public boolean roundFontHeightDown() {
        // Works in millimetres: the layout height is converted with toMm, rounded, and converted
        // back with fromMmValue before applyFontHeight stores it.
        float h = getFontHeightForLayout();

        return applyFontHeight(h, LabelUtils.fromMmValue(LabelUtils.roundDown(LabelUtils.toMm(h))));
    }

    /**
     * 向上取整字体尺寸
     *
     * @return true, if round font size up
     */
    public boolean roundFontHeightUp() {
        float h = getFontHeightForLayout();

        return applyFontHeight(h, LabelUtils.fromMmValue(LabelUtils.roundUp(LabelUtils.toMm(h))));
    }

    /**
     * Returns the plain font height here; both rounding methods read the height through this
     * method.
     */
    public float getFontHeightForLayout() {
        return getFontHeight();
    }

    public float getPrintLineSpacing() {
        // Stretch alignment yields zero; otherwise a print paint is built only to measure its font
        // height for lineSpacingFor.
        if (getVerAlignment() == VerticalAlignment.Stretch) {
            // 如果是拉伸排版，不设置行间距，自动计算
            return 0.0f;
        } else {
            Paint textPaint = createPaint(DrawResult.Print);
            return lineSpacingFor(textPaint);
        }
    }

    /**
     * 获取行间距
     *
     * @return the line space
     */
    public Object getLineSpaceValue() {
        // Returns whatever the converter produced, either a LineSpace or a number.
        return getValue(LINE_SPACE);

    }

    protected float computeLineSpacing(float fontHeightPixel) {
        float r = 0;
        if (getVerAlignment() == VerticalAlignment.Stretch) {
            // 如果是拉伸排版，不设置行间距，自动计算
            return r;
        } else {
            // Presets give the extra space above single spacing as a fraction of the font height
            // in mm. A paint font height that pixelsToMm turns into 4 mm gives 0.8 mm for
            // LineSpace_1_2, 2 mm for 1_5 and 4 mm for 2_0, while LineSpace_1_0 adds 0.
            Object lineSpace = getLineSpaceValue();
            if (lineSpace instanceof LineSpace) {
                switch ((LineSpace) lineSpace) {
                    case LineSpace_1_0:
                        // 默认行间距
                        break;

                    case LineSpace_1_2:
                        // 1.2倍行间距
                        r = (float) (manager.pixelsToMm(fontHeightPixel) * 0.2);
                        break;

                    case LineSpace_1_5:
                        // 1.5倍行间距
                        r = (float) (manager.pixelsToMm(fontHeightPixel) * 0.5);
                        break;

                    case LineSpace_2_0:
                        // 2倍行间距
                        r = (float) (manager.pixelsToMm(fontHeightPixel) * 1.0);
                        break;
                }
            } else {
                // A non-preset value, such as a number stored by setLineSpace(float), is converted
                // with FuzzyFloat.toFloat and returned as it is.
                r = (float) FuzzyFloat.toFloat(lineSpace, 0.0f);
            }
        }
        return r;
    }

    /**
     * 根据画笔的字体高度计算行间距
     *
     * @return lineSpace
     */
    protected float lineSpacingFor(Paint p) {
        // Measures the paint's font height in pixels, which computeLineSpacing converts to mm for
        // the presets.
        float fontHeight = BaseTextLayout.getFontHeight(p);
        return computeLineSpacing(fontHeight);
    }

    public boolean isAutoSizable(boolean checkParent) {
        return isAutoHeight();
    }

    public boolean isAutoHeight() {
        return getBoolean(AUTO_HEIGHT);
    }

    public TextLayout createTextLayout(
            Paint paint,
            String text,
            boolean useCharSpace,
            boolean useLineSpace,
            boolean useAutoReturn,
            boolean useHorAlign,
            boolean useVerAlign,
            boolean autoWidth,
            boolean autoHeight
    ) {
        // Each flag chooses between this control's setting and a neutral value (0 spacing, no
        // wrapping, Left, Top, 0 size). The spacing and size values, including line spacing from
        // lineSpacingFor, go through toPixels in the manager-aware TextLayout constructor, and
        // nothing is drawn.
        TextLayout result = new TextLayout(
                getManager(),
                paint,
                text,
                useCharSpace ? getCharSpace() : 0.0F,
                useLineSpace ? lineSpacingFor(paint) : 0.0F,
                useAutoReturn ? getAutoReturnMode() : AutoReturnMode.None,
                useHorAlign ? getHorAlignment() : HorizontalAlignment.Left,
                useVerAlign ? getVerAlignment() : VerticalAlignment.Top,
                autoWidth ? getDisplayWidth() : 0.0F,
                autoHeight ? getDisplayHeight() : 0.0F);
        return result;
    }
}
