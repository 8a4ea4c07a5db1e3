/*
 * Holds a label editor's drawing settings and its defaults for new objects as typed properties,
 * each keyed by a static PropertyDef constant, and converts lengths between millimetres, printer
 * pixels and on-screen view pixels. Printer DPI, density and zoom rate are also cached in float
 * fields, so the conversions and the derived scaleFactor need no property lookup; their setters
 * refresh both the cache and the stored property. Instances form a parent chain. A child copies
 * its parent's values when built, registers itself on the parent through onAttach, and then
 * re-reads each listed key whenever onRecordChanged reports that key changed. The shared
 * defaultParams instance has no parent and is the root that the one-argument constructor attaches
 * to.
 */
package com.syrovia.editor.label.manager;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.LabelUtils;
import com.syrovia.view.ResourceStrings;

import app.serial.PropertyDef;
import app.serial.PropertyObject;
import app.serial.RecordListener;
import app.serial.CombinedListener;
import app.serial.ChangeEvent2;
import app.serial.XmlDocs;
import app.serial.ValueCodec;

import java.util.List;

import com.syrovia.common.ColorResources;
import app.res.StringResourceIds;

import editing.ControlEditor;
import listener.DataListener;
import listener.RibbonListener;

/**
 * 描述: 标签绘制参数
 */
public class LabelParams extends PropertyObject implements XmlDocs.CreatorContext, RecordListener {

    // 打印机分辨率
    public final static PropertyDef printerDpiKey = new PropertyDef(LabelParams.class, "PrinterDPI", DzConfig.getFloat(StringResourceIds.DzCommon_printer_default_dpi, 203f), 65);

    // 实际与编辑器（像素距离）的比例系数
    public final static PropertyDef densityKey = new PropertyDef(LabelParams.class, "Density", 3d, 65);

    // 缩放比率
    public final static PropertyDef zoomRateKey = new PropertyDef(LabelParams.class, "ZoomRate", 1d, 65);

    // 是否显示数据列名
    public final static PropertyDef showDataColumnNameKey = new PropertyDef(LabelParams.class, "displayDataColumnName", false, 65);

    // 数据列名是否高亮
    public final static PropertyDef highlightDataColumnNameKey = new PropertyDef(LabelParams.class, "dataColumnNameHighlight", false, 65);

    // 数据列名高亮色
    public final static PropertyDef dataColumnNameHighlightColorKey = new PropertyDef(LabelParams.class, "dataColumnNameHighlightColor", ResourceStrings.getColor(ColorResources.iOS_positiveButtonColor), 65, ValueCodec.INT_ARRAY);

    // 编辑对象边线色
    public final static PropertyDef modifierBorderColorKey = new PropertyDef(LabelParams.class, "modifierBorderColor", ResourceStrings.getColor(ColorResources.iOS_positiveButtonColor), 65, ValueCodec.INT_ARRAY);

    // 编辑表格选中色
    public final static PropertyDef tableCellSelectedColorKey = new PropertyDef(LabelParams.class, "tableCellSelectedColor", ResourceStrings.getColor(ColorResources.cell_background_selected), 65, ValueCodec.INT_ARRAY);

    // 图片是否吸附
    public final static PropertyDef pictureAdsorptionKey = new PropertyDef(LabelParams.class, "pictureAdsorption", true, 65);

    // 是否支持网格
    public final static PropertyDef supportGridKey = new PropertyDef(LabelParams.class, "supportGrid", false, 65);

    // 网格大小
    public final static PropertyDef gridSizeKey = new PropertyDef(LabelParams.class, "gridSize", 1, 65);

    // 网格颜色
    public final static PropertyDef gridColorKey = new PropertyDef(LabelParams.class, "gridColor", ResourceStrings.getColor(ColorResources.DZ_SYSTEM_LINE_COLOR), 65, ValueCodec.INT_ARRAY);

    // 标签宽度
    public final static PropertyDef labelWidthKey = new PropertyDef(LabelParams.class, "labelWidth;width", 40d, 65);

    /**
     * Its name string, like several others here, holds more than one name separated by semicolons;
     * getLabelHeight reads it back as a float, though the default is given as a double.
     */
    public final static PropertyDef labelHeightKey = new PropertyDef(LabelParams.class, "labelHeight;height", 30d, 65);

    /**
     * Enumerated key: the full Direction values array is passed with the Normal default, and
     * getPrintOrientation turns the stored value back into an enum by looking it up in that same
     * array.
     */
    public final static PropertyDef printOrientationKey = new PropertyDef(LabelParams.class, "printOrientation;orientation;direction", DzBitmap.Direction.values(), DzBitmap.Direction.Normal, 65);

    // 标签间隙类型
    public final static PropertyDef gapTypeKey = new PropertyDef(LabelParams.class, "gapType", LabelControl.GapType.values(), LabelControl.GapType.Gap, 65);

    public static double defaultLabelWidth, defaultLabelHeight;

    public static List pageList;

    public static boolean flagDefaultOn = true;
    public static boolean flagDefaultOff = false;
    public static boolean flagEnabled = true;

    // 新建默认是否自动选择字体
    public final static PropertyDef autoFontNameKey = new PropertyDef(LabelParams.class, "autoFontName", true, 65);
    // 新建默认字体
    public final static PropertyDef fontNameKey = new PropertyDef(LabelParams.class, "fontName", "HarmonyOS Sans", 65);
    // 新建默认自适应字号
    public final static PropertyDef autoFontHeightKey = new PropertyDef(LabelParams.class, "autoFontHeight", true, 65);
    // 新建默认字号
    public final static PropertyDef fontHeightKey = new PropertyDef(LabelParams.class, "fontHeight", LabelUtils.fontSizeToHeight(7.0), 65);
    // 新建默认文字换行
    public final static PropertyDef autoReturnKey = new PropertyDef(LabelParams.class, "autoReturn", FontControl.AutoReturnMode.values(), FontControl.AutoReturnMode.Word, 65);
    // 新建默认文字高度自适应
    public final static PropertyDef autoHeightKey = new PropertyDef(LabelParams.class, "autoHeight", true, 65);

    // 新建默认日期格式
    public final static PropertyDef dateFormatKey = new PropertyDef(LabelParams.class, "dateFormat", "yyyy-MM-dd", 65);
    // 新建默认时间格式
    public final static PropertyDef timeFormatKey = new PropertyDef(LabelParams.class, "timeFormat", "HH:mm:ss", 65);
    // 新建默认条码类型
    public final static PropertyDef barcodeTypeKey = new PropertyDef(LabelParams.class, "type;barcodeType", BarcodeControl.BarcodeType.values(), BarcodeControl.BarcodeType.CODE128, 65);
    // 二维码容错等级属性
    public final static PropertyDef eccLevelKey = new PropertyDef(LabelParams.class, "eccLevel", QRCodeControl.EccLevel.values(), QRCodeControl.EccLevel.Low, 65);
    // 二维码边框大小属性
    public final static PropertyDef zoneSizeKey = new PropertyDef(LabelParams.class, "zoneSize", QRCodeControl.ZoneSize.values(), QRCodeControl.ZoneSize.None, 65);

    // 是否平铺
    public final static PropertyDef imageTileKey = new PropertyDef(LabelParams.class, "tile;imageTile", false, 65);

    // 新建默认图片颜色模式
    public final static PropertyDef colorModeKey = new PropertyDef(LabelParams.class, "colorMode", ImageControl.ColorMode.values(), ImageControl.ColorMode.HalfTone, 65);
    // 新建默认图片黑白阈值
    public final static PropertyDef thresholdKey = new PropertyDef(LabelParams.class, "threshold", 128, 65);
    // 新建默认边框比例
    public final static PropertyDef borderScaleKey = new PropertyDef(LabelParams.class, "borderScale", 0, 65);

    // 默认记录打印历史
    public final static PropertyDef recordPrintHistoryKey = new PropertyDef(LabelParams.class, "recordPrintHistory", true, 65);
    // 默认自动翻页
    public final static PropertyDef automaticPrintPageKey = new PropertyDef(LabelParams.class, "automaticPrintPage", true, 65);
    // 默认返回上次打印
    public final static PropertyDef returnPreviousPrintedKey = new PropertyDef(LabelParams.class, "returnPreviousPrinted", false, 65);
    // 默认如果内容为空时是否显示特定图片
    public final static PropertyDef shownNullImageIfContentNullKey = new PropertyDef(LabelParams.class, "shownNullImageIfContentNull", true, 65);
    // 默认是否显示锁住图标
    public final static PropertyDef shownLockIconKey = new PropertyDef(LabelParams.class, "shownLockIcon", true, 65);

    // 是否打印分隔线
    public final static PropertyDef printSeparateLineKey = new PropertyDef(LabelControl.class, "printSeparateLine", false, 65);

    public final static PropertyDef supportRibbonColorKey = new PropertyDef(LabelParams.class, "supportRibbonColor", false, 65);

    /**
     * Must stay declared above defaultParams. Static fields initialise in textual order, and
     * building defaultParams with selectable false assigns this field, which would still be null
     * if it were declared later. Every non-selectable instance shares this one manager, so
     * listeners added through addChangeListener on any of them land on the same object.
     */
    protected final static SelectionManager noSelection = new SelectionManager(SelectionManager.SelectionMode.None);

    /**
     * Root of the parent chain. It is built with no parent, so it keeps its own values and never
     * mirrors anything. The constructor reads printerDpiKey, densityKey and zoomRateKey, so those
     * keys must also be declared above this line.
     */
    public static final LabelParams defaultParams = new LabelParams(false, null);

    public static String emptyText = "";

    public final String labelViewFile = "LabelView_Param.env";
    public final String defaultFile = "Default_Param.env";
    public final String printSettingFile = "Print_Setting_Param.env";
    public final String printerRibbonFile = "Printer_Ribbon_Param.env";

    public int dataIndex = 0;
    /**
     * Data row offset added to the current page (multi-copy printing).
     */
    public int pageOffset = 0;
    /**
     * While a label is saved with embedded resources, images and data files are written inline.
     */
    public boolean embedResources = false;

    public boolean ready = false;

    public int backgroundColor = Color.WHITE;

    public int lastSelected = -1;

    /**
     * Cached copies of the DPI, density and zoom properties. After construction only setDpi,
     * setDensity and setZoomRate change them in this class, and each also refreshes scaleFactor
     * and the stored property; assigning a field directly would leave those out of step.
     */
    protected float dpi;
    protected float density;
    protected float zoomRate;

    /**
     * Derived by updateScale from the three cached values and used only by scaleSize.
     */
    protected float scaleFactor;

    /**
     * A Single-mode manager of its own when the instance is selectable, otherwise the shared
     * noSelection.
     */
    protected final SelectionManager selectionManager;

    /**
     * Source of inherited values. It is null for defaultParams or when null is passed, and then
     * copyParentParams and applyToParent do nothing.
     */
    protected LabelParams parent;

    /**
     * These three listeners are only stored and handed back by their getters; this class never
     * calls them.
     */
    protected ControlEditor printListener;
    protected DataListener dataListener;
    protected RibbonListener ribbonListener;

    /**
     * Attaches to the shared defaultParams, so the new instance starts with the global defaults
     * and follows later changes to them.
     */
    public LabelParams(boolean selectable) {
        this(selectable, defaultParams);
    }

    /**
     * The three cached floats are first seeded from their keys through getFloat(null), and the
     * parent's values then override them. The final updateScale is needed even with a parent: the
     * setters recompute the scale only when a value actually differs, and with no parent no setter
     * runs at all, so scaleFactor would otherwise stay 0.
     */
    public LabelParams(boolean selectable, LabelParams parent) {
        dpi = printerDpiKey.getFloat(null);
        density = densityKey.getFloat(null);
        zoomRate = zoomRateKey.getFloat(null);
        if (selectable)
            selectionManager = new SelectionManager(SelectionManager.SelectionMode.Single);
        else
            selectionManager = noSelection;

        this.parent = parent;
        if (parent != null) {
            // Copies everything first and then registers, so from this point each change on the
            // parent reaches onRecordChanged.
            copyParentParams();
            parent.onAttach(this);
        }
        updateScale();
    }

    // 打印机分辨率
    public float getDpi() {
        // Returns the cached field rather than re-reading printerDpiKey; setDpi keeps the two
        // equal.
        return dpi;
    }

    // 实际与编辑器（像素距离）的比例系数
    public float getDensity() {
        return density;
    }

    // 当前缩放比率
    public float getZoomRate() {
        return zoomRate;
    }

    // 返回是否显示数据列名
    public boolean isDisplayDataColumnName() {
        return getBoolean(showDataColumnNameKey);
    }

    // 返回数据列名是否高亮
    public boolean isDataColumnNameHighlight() {
        return getBoolean(highlightDataColumnNameKey);
    }

    // 返回数据列名高亮色
    public int getDataColumnNameHighlightColor() {
        // Only the first array element is used. A missing or empty array yields black, so a child
        // copying from such a parent gets black, not the key's default.
        int[] ia = getIntArray(dataColumnNameHighlightColorKey);
        if ((ia != null) && (ia.length > 0))
            return ia[0];
        return Color.BLACK;
    }

    // 编辑对象边线色
    public int getModifierBorderColor() {
        int[] ia = getIntArray(modifierBorderColorKey);
        if ((ia != null) && (ia.length > 0))
            return ia[0];
        return Color.BLACK;
    }

    // 编辑表格选中色
    public int getTableCellSelectedColor() {
        int[] ia = getIntArray(tableCellSelectedColorKey);
        if ((ia != null) && (ia.length > 0))
            return ia[0];
        return Color.BLACK;
    }

    // 图片是否吸附
    public boolean isPictureAdsorption() {
        return getBoolean(pictureAdsorptionKey);
    }

    // 是否支持网格
    public boolean isSupportGrid() {
        return getBoolean(supportGridKey);
    }

    // 网格大小
    public float getGridSize() {
        return getFloat(gridSizeKey);
    }

    // 默认参数支持网格时返回其网格大小，否则返回 0.5
    public float getGridSizeOrDefault() {
        // Reads the shared defaults, never this instance, so grid settings changed on this
        // instance alone have no effect here. The fallback of 0.5 applies whenever the defaults
        // have grid support switched off.
        if (defaultParams.isSupportGrid())
            return defaultParams.getGridSize();
        return 0.5f;
    }

    // 网格颜色
    public int getGridColor() {
        int[] ia = getIntArray(gridColorKey);
        if ((ia != null) && (ia.length > 0))
            return ia[0];
        return Color.BLACK;
    }

    // 纸张宽
    public float getLabelWidth() {
        return getFloat(labelWidthKey);
    }

    // 纸张高
    public float getLabelHeight() {
        return getFloat(labelHeightKey);
    }

    // 标签打印方向
    public DzBitmap.Direction getPrintOrientation() {
        return (DzBitmap.Direction) getEnumOf(DzBitmap.Direction.values(), printOrientationKey);
    }

    // 选中控件管理器
    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    // 标签间隙类型
    public LabelControl.GapType getGapType() {
        return (LabelControl.GapType) getEnumOf(LabelControl.GapType.values(), gapTypeKey);
    }

    // 新建默认字体
    public String getFontName() {
        return getString(fontNameKey);
    }

    // 新建默认字号
    public float getFontHeight() {
        return getFloat(fontHeightKey);
    }

    // 新建默认文字换行
    public FontControl.AutoReturnMode getAutoReturn() {
        return (FontControl.AutoReturnMode) getEnumOf(FontControl.AutoReturnMode.values(), autoReturnKey);
    }

    // 新建默认日期格式
    public String getDateFormat() {
        return getString(dateFormatKey);
    }

    // 新建默认时间格式
    public String getTimeFormat() {
        return getString(timeFormatKey);
    }

    // 新建默认条码类型
    public BarcodeControl.BarcodeType getBarcodeType() {
        // Because AUTO and null both become CODE128 here, copyParentParams and onRecordChanged
        // copy CODE128 into a child whose parent stores AUTO.
        BarcodeControl.BarcodeType rlt = (BarcodeControl.BarcodeType) getEnumOf(BarcodeControl.BarcodeType.values(), barcodeTypeKey);
        // 默认或自动,返回CODE128
        if (rlt == null || rlt == BarcodeControl.BarcodeType.AUTO)
            rlt = BarcodeControl.BarcodeType.CODE128;
        return rlt;
    }

    // 二维码容错等级属性
    public QRCodeControl.EccLevel getEccLevel() {
        return (QRCodeControl.EccLevel) getEnumOf(QRCodeControl.EccLevel.values(), eccLevelKey);
    }

    // 二维码边框大小属性
    public QRCodeControl.ZoneSize getZoneSize() {
        return (QRCodeControl.ZoneSize) getEnumOf(QRCodeControl.ZoneSize.values(), zoneSizeKey);
    }

    // 是否平铺
    public boolean isImageTile() {
        return getBoolean(imageTileKey);
    }

    // 新建默认图片颜色模式
    public ImageControl.ColorMode getColorMode() {
        return (ImageControl.ColorMode) getEnumOf(ImageControl.ColorMode.values(), colorModeKey);
    }

    // 新建默认图片黑白阈值
    public int getThreshold() {
        return getInt(thresholdKey);
    }

    // 新建默认边框比例
    public float getBorderScale() {
        return getFloat(borderScaleKey);
    }

    // 默认是否记录打印历史
    public boolean isRecordPrintHistory() {
        return getBoolean(recordPrintHistoryKey);
    }

    // 默认是否自动翻页
    public boolean isAutomaticPrintPage() {
        return getBoolean(automaticPrintPageKey);
    }

    // 默认是否返回上次打印
    public boolean isReturnPreviousPrinted() {
        return getBoolean(returnPreviousPrintedKey);
    }

    // 默认如果内容为空时是否显示特定图片
    public boolean isShownNullImageIfContentNull() {
        return getBoolean(shownNullImageIfContentNullKey);
    }

    // 默认标签是否显示锁住图标
    public boolean isShownLockIcon() {
        return getBoolean(shownLockIconKey);
    }

    public boolean isPrintSeparateLine() {
        return getBoolean(printSeparateLineKey);
    }

    public boolean isSupportRibbonColor() {
        return getBoolean(supportRibbonColorKey);
    }

    public boolean setSupportRibbonColor(boolean value) {
        return setBoolean(supportRibbonColorKey, value);
    }

    /**
     * Writes the same key that isDisplayDataColumnName reads. The copy and mirror code use this
     * pair to keep a child's column-name display flag equal to its parent's.
     */
    public boolean setPrintDisplayDataColumnName(boolean b) {
        return setBoolean(showDataColumnNameKey, b);
    }

    public void setRibbonListener(RibbonListener l) {
        ribbonListener = l;
    }

    public RibbonListener getRibbonListener() {
        return ribbonListener;
    }

    public void setPrintListener(ControlEditor l) {
        printListener = l;
    }

    public ControlEditor getPrintListener() {
        return printListener;
    }

    public boolean setDataColumnNameHighlight(boolean b) {
        return setBoolean(highlightDataColumnNameKey, b);
    }

    /**
     * Stores the colour as a one-element int array, which the colour getters read back from index
     * 0.
     */
    public boolean setDataColumnNameHighlightColor(int s) {
        return setIntArray(dataColumnNameHighlightColorKey, s);
    }

    // 编辑对象边线色
    public boolean setModifierBorderColor(int s) {
        return setIntArray(modifierBorderColorKey, s);
    }

    // 编辑表格选中色
    public boolean setTableCellSelectedColor(int s) {
        return setIntArray(tableCellSelectedColorKey, s);
    }

    public boolean setPictureAdsorption(boolean value) {
        return setBoolean(pictureAdsorptionKey, value);
    }

    public boolean setSupportGrid(boolean value) {
        return setBoolean(supportGridKey, value);
    }

    public boolean setGridSize(float value) {
        return setFloat(gridSizeKey, value);
    }

    public boolean setGridColor(int value) {
        return setIntArray(gridColorKey, value);
    }

    public boolean setLabelWidth(float value) {
        return setFloat(labelWidthKey, value);
    }

    public boolean setLabelHeight(float value) {
        return setFloat(labelHeightKey, value);
    }

    /**
     * Enum values go through setValue; the matching getter recovers them with getEnumOf against
     * the enum's values array.
     */
    public boolean setPrintOrientation(DzBitmap.Direction value) {
        return setValue(printOrientationKey, value);
    }

    // 标签间隙类型
    public boolean setGapType(LabelControl.GapType v) {
        return setValue(gapTypeKey, v);
    }

    //  新建默认字体
    public boolean setFontName(String v) {
        return setString(fontNameKey, v);
    }

    //  新建默认字号
    public boolean setFontHeight(float v) {
        return setFloat(fontHeightKey, v);
    }

    //  新建默认文字换行
    public boolean setAutoReturn(FontControl.AutoReturnMode v) {
        return setValue(autoReturnKey, v);
    }

    //  新建默认日期格式
    public boolean setDateFormat(String v) {
        return setString(dateFormatKey, v);
    }

    //  新建默认时间格式
    public boolean setTimeFormat(String v) {
        return setString(timeFormatKey, v);
    }

    //  新建默认条码类型
    public boolean setBarcodeType(BarcodeControl.BarcodeType v) {
        return setValue(barcodeTypeKey, v);
    }

    //  二维码容错等级属性
    public boolean setEccLevel(QRCodeControl.EccLevel v) {
        return setValue(eccLevelKey, v);
    }

    //  二维码边框大小属性
    public boolean setZoneSize(QRCodeControl.ZoneSize v) {
        return setValue(zoneSizeKey, v);
    }

    //  是否平铺
    public boolean setImageTile(boolean v) {
        return setBoolean(imageTileKey, v);
    }

    //  新建默认图片颜色模式
    public boolean setColorMode(ImageControl.ColorMode v) {
        return setValue(colorModeKey, v);
    }

    //  新建默认图片黑白阈值
    public boolean setThreshold(int value) {
        return setInt(thresholdKey, value);
    }

    //  新建默认文字高度自适应
    public boolean setAutoHeight(boolean value) {
        return setBoolean(autoHeightKey, value);
    }

    //  默认是否自动翻页
    public boolean setAutomaticPrintPage(boolean value) {
        return setBoolean(automaticPrintPageKey, value);
    }

    //  设置是否显示标签锁住图标
    public boolean setShownLockIcon(boolean value) {
        return setBoolean(shownLockIconKey, value);
    }

    // 默认如果内容为空时是否显示特定图片
    public boolean setShownNullImageIfContentNull(boolean value) {
        return setBoolean(shownNullImageIfContentNullKey, value);
    }

    //  新建默认自适应字号
    public boolean setAutoFontHeight(boolean value) {
        return setBoolean(autoFontHeightKey, value);
    }

    // 新建默认是否自动选择字体
    public boolean setAutoFontName(boolean value) {
        return setBoolean(autoFontNameKey, value);
    }

    // 新建默认边框比例
    public boolean setBorderScale(float value) {
        return setFloat(borderScaleKey, value);
    }

    // 默认是否记录打印历史
    public boolean setRecordPrintHistory(boolean value) {
        return setBoolean(recordPrintHistoryKey, value);
    }

    // 默认是否返回上次打印
    public boolean setReturnPreviousPrinted(boolean value) {
        return setBoolean(returnPreviousPrintedKey, value);
    }

    public void setDataListener(DataListener l) {
        dataListener = l;
    }

    public DataListener getDataListener() {
        return dataListener;
    }

    /**
     * For example, with 203 DPI, density 3 and zoom 1: 25.4 × 3 / 203 / 1 ≈ 0.3754. Doubling the
     * zoom halves the factor. A DPI or zoom of 0 would divide by zero.
     */
    protected void updateScale() {
        scaleFactor = (float) (25.4d * density / dpi / zoomRate);
    }

    public boolean setDpi(float value) {
        // A value within EditorLength's tolerance of the cached one changes nothing, neither the
        // cache nor the stored property, and returns false.
        if (EditorLength.isEqual(dpi, value))
            return false;
        // The cache and scale are updated before setFloat, so the getters and conversions already
        // report the new DPI when the stored property changes. The method returns setFloat's
        // result.
        dpi = value;
        updateScale();
        return setFloat(printerDpiKey, value);
    }

    public boolean setDensity(float value) {
        if (EditorLength.isEqual(density, value))
            return false;
        density = value;
        updateScale();
        return setFloat(densityKey, value);
    }

    /**
     * Multiplies the zoom by 1.25, so repeated calls from 1 give 1.25, then 1.5625. zoomOut
     * divides by the same step, so one call in and one out returns to the start, up to float
     * rounding.
     */
    public boolean zoomIn() {
        return setZoomRate(zoomRate * 1.25f);
    }

    public boolean zoomOut() {
        return setZoomRate(zoomRate / 1.25f);
    }

    /**
     * Uses the same onAttach registration the constructor uses to hook a child onto its parent.
     */
    public void addListener(RecordListener listener) {
        onAttach(listener);
    }

    public void removeListener(RecordListener listener) {
        onDetach(listener);
    }

    /**
     * Registers on the selection manager, not on this object's properties, so a non-selectable
     * instance adds the listener to the shared noSelection manager.
     */
    public void addChangeListener(CombinedListener listener) {
        getSelectionManager().addListener(listener);
    }

    public void removeChangeListener(CombinedListener listener) {
        getSelectionManager().removeListener(listener);
    }

    public boolean setZoomRate(float value) {
        // Same order as setDpi: the tolerance check, then the cache, then the scale, then the
        // stored property.
        if (EditorLength.isEqual(zoomRate, value))
            return false;
        zoomRate = value;
        updateScale();
        return setFloat(zoomRateKey, value);
    }

    // 新建默认自适应字号
    public boolean isAutoFontHeight() {
        return getBoolean(autoFontHeightKey);
    }

    // 新建默认是否自动选择字体
    public boolean isAutoFontName() {
        return getBoolean(autoFontNameKey);
    }

    //  新建默认文字高度自适应
    public boolean isAutoHeight() {
        return getBoolean(autoHeightKey);
    }

    // 按缩放系数换算长度
    public float scaleSize(float pixelSize) {
        // With the 0.3754 factor from 203 DPI, density 3 and zoom 1, a size of 100 becomes about
        // 37.5.
        return pixelSize * scaleFactor;
    }

    // 返回按照绘制参数对象将将像素值转换为毫米
    public float pixelsToMmInt(int pix) {
        // Same formula as pixelsToMm, taking an int. At 203 DPI, 203 pixels give exactly 25.4 mm,
        // and 8 pixels give about 1.0 mm.
        return (float) (pix * 25.4d / dpi);
    }

    // 返回按照绘制参数对象将将像素值转换为毫米
    public float pixelsToMm(float pix) {
        return (float) (pix * 25.4d / dpi);
    }

    // 返回按照绘制参数将毫米转换为像素值
    public float mmToPixelsInt(int mm) {
        // The result is not rounded despite the name. At 203 DPI, 40 mm gives 40 × 203 / 25.4 ≈
        // 319.7 pixels.
        return (float) ((mm * dpi) / 25.4d);
    }

    // 返回按照绘制参数将毫米转换为像素值
    public float mmToPixelsD(double mm) {
        return (float) ((mm * dpi) / 25.4d);
    }

    // 返回按照绘制参数将毫米转换为像素值
    public float mmToPixels(float mm) {
        return (float) ((mm * dpi) / 25.4d);
    }

    // 将尺寸毫米转换为现在显示的像素值
    public float mmToViewLength(float v) {
        // Printer pixels multiplied by the zoom. At 203 DPI and zoom 1.25, 40 mm gives about 319.7
        // × 1.25 ≈ 399.6 view pixels.
        return mmToPixels(v) * zoomRate;
    }

    // 将尺寸毫米转换为现在显示的像素值
    public float mmToViewLengthD(double v) {
        return mmToPixelsD(v) * zoomRate;
    }

    // 将显示的像素长度转换成毫米
    public float viewToMmLength(float l) {
        // Inverse of mmToViewLength: the zoom is divided out first, then pixels become
        // millimetres. At 203 DPI and zoom 1.25, 399.6 gives back about 40 mm.
        return pixelsToMm(l / zoomRate);
    }

    // 将显示长度换算为标签长度
    public float viewToLabelLength(float l) {
        // Unlike the millimetre conversions, this uses density and ignores DPI. With density 3 and
        // zoom 1.5, a view length of 30 becomes 60.
        return l * density / zoomRate;
    }

    // 将矩形由毫米转换为像素值（不含缩放）
    public RectF mmToViewRect(RectF rcMm) {
        // Each edge is converted on its own with mmToPixels, so the zoom is not applied. Use
        // mmToViewLength on each edge for a zoomed rectangle.
        float x1 = mmToPixels(rcMm.left);
        float y1 = mmToPixels(rcMm.top);
        float x2 = mmToPixels(rcMm.right);
        float y2 = mmToPixels(rcMm.bottom);
        return new RectF(x1, y1, x2, y2);
    }

    // 将坐标毫米转换为现在显示的像素值
    public PointF mmToViewPoint(PointF ptMm) {
        // Each coordinate goes through mmToViewLength, so the zoom is applied, unlike
        // mmToViewRect.
        return new PointF(mmToViewLength(ptMm.x), mmToViewLength(ptMm.y));
    }

    // 将坐标像素转换成毫米，考虑屏幕像素换算
    public PointF viewToMmPoint(PointF ptView) {
        // Inverse of mmToViewPoint: the zoom is removed before each coordinate is turned into
        // millimetres.
        return new PointF(viewToMmLength(ptView.x), viewToMmLength(ptView.y));
    }

    /**
     * Does nothing without a parent. Otherwise it passes this object to parent.copyFrom.
     */
    public void applyToParent() {
        // Works in the opposite direction to copyParentParams: the whole state of this object is
        // handed up, while downward mirroring copies only the keys listed in that method.
        if (parent != null) {

            // The parent receives this object's current state.
            parent.copyFrom(this);
        }
    }

    // 复制参数值
    public void copyParentParams() {
        if (parent == null)
            return;

        // Any throwable from a setter stops the remaining copies. Values set before it stay
        // applied, and the constructor still goes on to register on the parent.
        try {

            // DPI and density go through their own setters so that scaleFactor follows them. Zoom
            // rate is not copied, so each instance keeps its own zoom, and printSeparateLineKey is
            // not copied either.
            setDpi(parent.getDpi());
            setDensity(parent.getDensity());
            setPrintDisplayDataColumnName(parent.isDisplayDataColumnName());

            setDataColumnNameHighlight(parent.isDataColumnNameHighlight());
            // Only the parent's first colour element is carried over, and a parent with no colour
            // gives black.
            setDataColumnNameHighlightColor(parent.getDataColumnNameHighlightColor());

            setPictureAdsorption(parent.isPictureAdsorption());

            setSupportGrid(parent.isSupportGrid());
            setGridSize(parent.getGridSize());
            setGridColor(parent.getGridColor());

            setModifierBorderColor(parent.getModifierBorderColor());
            setTableCellSelectedColor(parent.getTableCellSelectedColor());

            setSupportRibbonColor(parent.isSupportRibbonColor());

            setLabelWidth(parent.getLabelWidth());
            setLabelHeight(parent.getLabelHeight());

            setPrintOrientation(parent.getPrintOrientation());

            setGapType(parent.getGapType());

            setAutoFontName(parent.isAutoFontName());
            setFontName(parent.getFontName());
            setAutoFontHeight(parent.isAutoFontHeight());
            setFontHeight(parent.getFontHeight());
            setAutoReturn(parent.getAutoReturn());

            setAutoHeight(parent.isAutoHeight());

            setDateFormat(parent.getDateFormat());

            setTimeFormat(parent.getTimeFormat());
            // The parent's getter never returns AUTO, so a child never inherits AUTO from a parent
            // through this call.
            setBarcodeType(parent.getBarcodeType());

            setEccLevel(parent.getEccLevel());
            setZoneSize(parent.getZoneSize());

            setImageTile(parent.isImageTile());

            setColorMode(parent.getColorMode());
            setThreshold(parent.getThreshold());
            setBorderScale(parent.getBorderScale());

            setRecordPrintHistory(parent.isRecordPrintHistory());

            setAutomaticPrintPage(parent.isAutomaticPrintPage());
            setReturnPreviousPrinted(parent.isReturnPreviousPrinted());

            setShownNullImageIfContentNull(parent.isShownNullImageIfContentNull());
            setShownLockIcon(parent.isShownLockIcon());
        } catch (Throwable e) {
            // Only prints the stack trace, so the caller cannot tell that the copy stopped part
            // way.
            e.printStackTrace();
        }
    }

    /**
     * Undoes the onAttach done in the constructor, so this instance stops mirroring its parent.
     * The parent field is kept, so applyToParent and copyParentParams still work afterwards.
     */
    public void release() {
        if (parent != null)
            parent.onDetach(this);
    }

    /**
     * Calls parent without a null check, so it assumes a parent set in the constructor. Each
     * branch re-reads one key through the parent's getter and writes it through this instance's
     * setter, and the same getter effects apply: AUTO becomes CODE128, and colours keep only their
     * first element. Zoom rate is not handled, so zooming a parent leaves its children's zoom
     * unchanged.
     */
    @Override
    public void onRecordChanged(ChangeEvent2 e) {
        // Keys are compared by identity, which works because every key is a single static
        // PropertyDef. Only the changed key is re-read from the parent. Keys not listed here are
        // ignored.
        PropertyDef key = e.target;
        if (key == printerDpiKey)
            setDpi(parent.getDpi());
        else if (key == densityKey)
            setDensity(parent.getDensity());
        else if (key == showDataColumnNameKey)
            setPrintDisplayDataColumnName(parent.isDisplayDataColumnName());
        else if (key == highlightDataColumnNameKey)
            setDataColumnNameHighlight(parent.isDataColumnNameHighlight());
        else if (key == dataColumnNameHighlightColorKey)
            setDataColumnNameHighlightColor(parent.getDataColumnNameHighlightColor());
        else if (key == modifierBorderColorKey)
            setModifierBorderColor(parent.getModifierBorderColor());
        else if (key == tableCellSelectedColorKey)
            setTableCellSelectedColor(parent.getTableCellSelectedColor());
        else if (key == supportRibbonColorKey)
            setSupportRibbonColor(parent.isSupportRibbonColor());
        else if (key == pictureAdsorptionKey)
            setPictureAdsorption(parent.isPictureAdsorption());
        else if (key == supportGridKey)
            setSupportGrid(parent.isSupportGrid());
        else if (key == gridSizeKey)
            setGridSize(parent.getGridSize());
        else if (key == gridColorKey)
            setGridColor(parent.getGridColor());
        else if (key == labelWidthKey)
            setLabelWidth(parent.getLabelWidth());
        else if (key == labelHeightKey)
            setLabelHeight(parent.getLabelHeight());
        else if (key == printOrientationKey)
            setPrintOrientation(parent.getPrintOrientation());
        else if (key == gapTypeKey)
            setGapType(parent.getGapType());
        else if (key == autoFontNameKey)
            setAutoFontName(parent.isAutoFontName());
        else if (key == fontNameKey)
            setFontName(parent.getFontName());
        else if (key == autoFontHeightKey)
            setAutoFontHeight(parent.isAutoFontHeight());
        else if (key == fontHeightKey)
            setFontHeight(parent.getFontHeight());
        else if (key == autoReturnKey)
            setAutoReturn(parent.getAutoReturn());
        else if (key == autoHeightKey)
            setAutoHeight(parent.isAutoHeight());
        else if (key == dateFormatKey)
            setDateFormat(parent.getDateFormat());
        else if (key == timeFormatKey)
            setTimeFormat(parent.getTimeFormat());
        else if (key == barcodeTypeKey)
            setBarcodeType(parent.getBarcodeType());
        else if (key == eccLevelKey)
            setEccLevel(parent.getEccLevel());
        else if (key == zoneSizeKey)
            setZoneSize(parent.getZoneSize());
        else if (key == imageTileKey)
            setImageTile(parent.isImageTile());
        else if (key == colorModeKey)
            setColorMode(parent.getColorMode());
        else if (key == thresholdKey)
            setThreshold(parent.getThreshold());
        else if (key == borderScaleKey)
            setBorderScale(parent.getBorderScale());
        else if (key == recordPrintHistoryKey)
            setRecordPrintHistory(parent.isRecordPrintHistory());
        else if (key == automaticPrintPageKey)
            setAutomaticPrintPage(parent.isAutomaticPrintPage());
        else if (key == returnPreviousPrintedKey)
            setReturnPreviousPrinted(parent.isReturnPreviousPrinted());
        else if (key == shownNullImageIfContentNullKey)
            setShownNullImageIfContentNull(parent.isShownNullImageIfContentNull());
        else if (key == shownLockIconKey)
            setShownLockIcon(parent.isShownLockIcon());
    }
}
