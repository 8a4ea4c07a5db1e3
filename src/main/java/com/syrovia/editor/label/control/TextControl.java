/*
 * Lays a label's text out into a cached TextLayout and draws it, with anti-color, vertical-display
 * and auto-height options kept as properties. The cached layoutResult is rebuilt in three places.
 * resetSnapshot and setDirty(false) rebuild it and also size the control from the measured text.
 * onDraw rebuilds it when it is missing, when an active mirror mode is on, or for one print pass
 * of Excel text. Selection handles are trimmed for auto-height text, and tags not recognised on
 * load fall back to fixed font and layout defaults.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;

import text.BaseTextLayout;
import app.label.MirrorInfo;
import app.res.StringResourceIds;
import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;

import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ValueProvider;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.LabelUtils;

import java.util.List;

public class TextControl extends FontControl {
    public static final PropertyDef textProperty = new PropertyDef(TextControl.class, 0x1022, BaseControl.directionProp);
    public static final PropertyDef textAlignProperty = new PropertyDef(TextControl.class, 0x1022, BaseControl.horAlignmentProp);
    public static final PropertyDef textStyleProperty = new PropertyDef(TextControl.class, 0x1022, BaseControl.verAlignmentProp);
    public static final PropertyDef antiColorProperty = new PropertyDef(TextControl.class, "antiColor", false, 0x1023);
    public static final PropertyDef lineWidthProperty = new PropertyDef(ArcTextControl.class, "lineWidth", 0.5f, 0x1002);//圆形文本边框宽度属性
    public static final PropertyDef verDisplayProperty = new PropertyDef(TextControl.class, "verDisplay", false, 0x1003);//垂直显示

    /**
     * Set by the label canvas while this control's text is being edited in the input dialog.
     */
    protected boolean editing;

    /**
     * The source of bound values for this text; none is attached by default.
     */
    public ValueProvider getValueProvider() {
        return null;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * Registers this class under the tag name "Text;String"; the creator casts the creation
     * context to LabelParams, so any other context type fails with a ClassCastException.
     */
    protected static final TagRegistry.ClassEntry controlType = new TagRegistry.ClassEntry(TextControl.class, new XmlDocs.ClassCreator() {
        @Override
        public String getTagName() {
            return "Text;String";
        }

        @Override
        public Object create(XmlDocs.CreatorContext creationContext) {
            return new TextControl((LabelParams) creationContext);
        }
    });

    /**
     * Cached TextLayout, held as Object and cast on use; null until the first draw or snapshot
     * reset builds it.
     */
    protected Object layoutResult;

    public TextControl(LabelParams paramPageManager) {
        super(paramPageManager);
    }

    @Override
    public boolean isAntiColor() {
        return getBoolean(antiColorProperty);
    }

    @Override
    public String getDefaultText() {
        return DzConfig.getString(StringResourceIds.DzLabelEditor_empty_text_hint);
    }

    @Override
    protected void onDraw(DrawContext context) {
        super.onDraw(context);

        MirrorInfo pageInfo = getDocument().buildPageInfo();

        boolean isPrinting = (context.result == DrawResult.Print) || (context.result == DrawResult.Share);
        // Only for Excel-bound text with column names shown does the printed text differ from the
        // cached screen layout, which shows the column name; this case builds a one-off layout
        // from the real data.
        boolean printLayout = isPrinting && (getContentType() == ContentType.Excel) && getManager().isDisplayDataColumnName();
        // Kept so the screen layout can be restored after the print pass; without it the next
        // on-screen draw would reuse the cache and show data instead of column names.
        Object screenLayout = layoutResult;
        if (printLayout) {
            // 打印时强制刷新文本
            layoutResult = createTextLayout(context.paint, getDisplayText(isPrinting), true, true, true, true, true, true, !isAutoHeight());
        } else if (layoutResult == null) {
            layoutResult = createTextLayout(context.paint, getDisplayText(isPrinting), true, true, true, true, true, true, !isAutoHeight());
        } else if (pageInfo != null && pageInfo.isActive() && pageInfo.getMode() != LabelControl.MirrorMode.None) {
            // 如果是当页内容或者是镜像，则重新生成一遍文本
            layoutResult = createTextLayout(context.paint, getDisplayText(isPrinting), true, true, true, true, true, true, !isAutoHeight());
        }

        if (!isFlagSet0x200() && isAntiColor()) {
            // 绘制一个前景色的填充背景，以便在背景图中显示出反白效果
            drawBackground(context);
        }

        ((TextLayout) layoutResult).draw(context.canvas, context.paint);
        if (printLayout) {
            layoutResult = screenLayout;
        }
    }

    /**
     * Resolved once when the class loads, unlike getDefaultText, which reads the string on every
     * call.
     */
    public static final String emptyHint = DzConfig.getString(StringResourceIds.DzLabelEditor_empty_text_hint);

    /**
     * Uses the default params' font height when auto font height is off and that height is
     * positive; otherwise derives it from the label size. Example: a 40 by 30 label that is
     * neither wide nor tall gives min(40, 30) * 0.1 = 3.0, and a wide label 30 high gives 30 *
     * 0.25 = 7.5, each then rounded by LabelUtils.roundFontSize.
     */
    public double getDefaultFontSize() {
        LabelParams params = LabelParams.defaultParams;
        if (!params.isAutoFontHeight()) {
            // 如果不自动调整文本大小，则默认的文本大小为默认的文本高度
            double fontHeight = params.getFontHeight();
            if (fontHeight > 0) {
                return fontHeight;
            }
        }

        double fontHeight;
        if (isFlagSet0xc()) {
            fontHeight = 2.469;
        } else {
            LabelControl labelControl = (LabelControl) getDocument().getSelf();
            if (labelControl.isWide()) {
                fontHeight = labelControl.getLabelHeight() * 0.25;
            } else {
                fontHeight = (labelControl.isTall() ? labelControl.getLabelWidth() : Math.min(labelControl.getLabelWidth(), labelControl.getLabelHeight())) * 0.1; // 1/10
            }
        }
        return LabelUtils.roundFontSize((float) fontHeight);
    }

    /**
     * Both bounds scale from the default size: a default of 3.0 gives 5.0 here and 18.0 from
     * getMaxFontSize.
     */
    public double getMinFontSize() {
        return getDefaultFontSize() + 2;
    }

    public double getMaxFontSize() {
        return getDefaultFontSize() * 6;
    }

    /**
     * Covers the whole control area, from 0,0 to the context width and height, with the first fill
     * color; only Print, not Share, asks getFillColors for print colors.
     */
    protected void drawBackground(DrawContext drawContext) {
        Paint fillPaint = new Paint();
        boolean isJustPrint = drawContext.result == DrawResult.Print;
        int[] colors = getFillColors(isJustPrint);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(colors[0]);
        drawContext.canvas.drawRect(0, 0, drawContext.width, drawContext.height, fillPaint);
    }

    /**
     * 获得编辑器对象对应的标签类型。
     *
     * @return 对应的标签类型，TagRegistry.ClassEntry。
     */
    @Override
    public TagRegistry.ClassEntry getType() {
        return controlType;
    }


    /**
     * Printing uses the real display text; screen drawing uses getExcelText, which may show the
     * column name. With vertical display each character goes on its own line, so "ABC" becomes
     * "A\nB\nC" with no trailing break; text that StringUtils.isEmpty accepts is returned as is.
     */
    protected String getDisplayText(boolean isPrinting) {
        String text = isPrinting ? getDisplayText() : getExcelText();
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        if (!isVerDisplay()) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i < text.length() - 1) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    //获取圆形文本外框宽度
    public float getLineWidth() {
        return getFloat(lineWidthProperty);
    }

    //EXCEL文件中文本显示
    public String getExcelText() {
        LabelParams params = getDocument().getManager();
        if ((getContentType() == ContentType.Excel)
                && (params.isDisplayDataColumnName())) {
            String sourceText = getDataColumnName();
            return getDocument().convertText(sourceText);
        }
        return super.getDisplayText();
    }

    //判断垂直显示状态
    public boolean isVerDisplay() {
        return getBoolean(verDisplayProperty);
    }

    //设置圆形文本外框宽度
    public boolean setLineWidth(float lineWidth) {
        return setFloat(lineWidthProperty, lineWidth);
    }

    //设置垂直显示状态
    public boolean setVerDisplay(boolean verDisplayProp) {
        return setBoolean(verDisplayProperty, verDisplayProp);
    }

    /* 属性监听处理 */
    @Override
    protected void resetSnapshot(PropertyDef prop) {
        super.resetSnapshot(prop);

        if (prop == xorYKey)
            return;

        String text = getDisplayText(false);

        Paint paint = createPaint(DrawResult.Print);

        setSizeInternal(0, 0);

        float fontHeight = BaseTextLayout.getFontHeight(paint) / 2;
        fontHeight = getManager().pixelsToMm(fontHeight);

        layoutResult = createTextLayout(paint, text, true, true, true, true, true, true, !isAutoHeight());
        if (isAutoHeight()) {
            //自适应字号
            float maxHeight = Math.max(fontHeight, getManager().pixelsToMm(((TextLayout) layoutResult).height));//获得最大值
            if (!EditorLength.isEqual(getDisplayHeight(), maxHeight)) setSizeAlongAxis(maxHeight);
            setSizeInternal(fontHeight, 1);
        } else {
            setSizeInternal(fontHeight, 1);
        }

        if (pendingState != null) {
            // 还存在一个等待处理的状态，那么需要重新生成文本
            layoutResult = createTextLayout(paint, text, true, true, true, true, true, true, !isAutoHeight());
        }
    }

    @Override
    public boolean setAntiColor(boolean antiColor) {
        return setBoolean(antiColorProperty, antiColor);
    }

    // 自适应字号时隐藏变形、比例标签
    @Override
    protected int getSelectionFlagsFor(SelectionManager.SelectedType selectedType) {
        // For auto-height text, clears the flag bit with value 4 when sideways and the bit with
        // value 2 otherwise; for example, flags 7 become 3 when sideways or 5 when not.
        if (isAutoHeight()) {
            if (isSideways()) {
                return super.getSelectionFlagsFor(selectedType) & ~(4);
            } else {
                return super.getSelectionFlagsFor(selectedType) & ~(2);
            }
        }

        return super.getSelectionFlagsFor(selectedType);
    }

    @Override
    public void setDirty(boolean dirty) {
        super.setDirty(dirty);

        if (dirty || getManager() == null)
            return;

        String text = getDisplayText();
        Paint paint = createPaint(DrawResult.Print);
        // This layout is built with a different option set from the cached one and serves only to
        // measure; it is never stored in layoutResult.
        BaseTextLayout layout = createTextLayout(paint, text, true, true, false, false, false, false, false);
        if (!(layout instanceof TextLayout))
            return;

        float width = getManager().pixelsToMm(layout.width);
        float height = getManager().pixelsToMm(layout.height);
        // Width is at least 10 mm, so text measuring 6.2 mm wide still gets 10, while height
        // follows the measured text exactly.
        setOrthogonalSize(Math.max(width, 10f));
        setSizeAlongAxis(height);

    }

    @Override
    protected boolean isPersistent(PropertyDef prop) {
        if (prop.isHidden() && isChildLocked()) {
            return false;
        }

        return super.isPersistent(prop);
    }

    @Override
    public void onUnknownTags(java.util.List tags) {
        // Tags are matched by identity against the known constants; each matched tag gets a fixed
        // default, and unmatched entries are ignored.
        if (tags == null)
            return;
        for (Object tag : tags) {
            if (tag == FONT_NAME) {
                setFontName("HarmonyOS Sans");
            } else if (tag == FONT_HEIGHT) {
                setFontHeight(LabelUtils.fontSizeOf(7.0));
            } else if (tag == AUTO_HEIGHT) {
                setAutoHeight(true);
            } else if (tag == AUTO_RETURN) {
                setAutoReturn(AutoReturnMode.None);
            }
        }
    }
}
