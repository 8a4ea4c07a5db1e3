/*
 * Represents a whole label document in the editor: a container control whose saved settings (size,
 * gap, print settings, mirror layout, data file) are declared as static PropertyDef fields and
 * read and written through the inherited property store. A label is built by create, by
 * loadFromFile, or by the registered XML creator. Loading runs onLoadFinished to migrate values
 * from older versions, then commitIfNeeded to reload the background, border and spreadsheet.
 * saveToFile writes through XmlDocs, and writeStringProperty changes how file-backed values are
 * written. onDraw clips to the label, draws background and border, then draws the children once
 * per color-layer rectangle plus any mirrored copies, while convertText, expandText and
 * getCellText replace bracketed references with child-control text or cells of the current
 * spreadsheet row.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;
import com.syrovia.common.StringUtils;
import com.syrovia.common.UniqueId;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.utils.LabelUtils;
import com.syrovia.editor.label.view.LabelView;
import layout.LayoutInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.view.ResourceStrings;

import config.AppConfig;
import listener.DataListener;
import app.label.ColorLayer;
import app.label.ImageFile;
import app.label.MirrorInfo;
import app.label.PageInfo;
import app.res.StringResourceIds;
import app.serial.PropertyDef;
import app.serial.PropertyObject;
import app.serial.TagRegistry;
import app.serial.ValueCodec;
import app.serial.XmlDocs;
import text.BaseTextLayout;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Root control of a label. It hands itself to its LabelParams as the DataListener, and it answers
 * field and cell lookups from its spreadsheet or its string values.
 */
public class LabelControl extends ContainerControl implements DataListener {
	/**
	 * Editor-only flag. When set, onDraw rotates the canvas by the print direction's value around
	 * the view centre before drawing the background; the print path never reads it.
	 */
	private boolean rotated = false;
	/**
	 * Index of the color-layer rectangle being drawn. onDraw sets it for each layer so
	 * getDrawColor returns that layer's color, and resets it to 0 afterwards so calls made outside
	 * drawing use the first layer.
	 */
	private int currentIndex = 0;

	/**
	 * Side of a flag label that carries the tail. getLocalBounds removes that strip from the
	 * usable area, and getTailRect returns the strip itself.
	 */
	public static enum TailDirection {
		Up,
		Down,
		Left,
		Right,
	};

	public static final Logger2 logger = Logger2.forName("DzLabelEditor.Control");

	/**
	 * Named values used for field lookups when no spreadsheet sheet is loaded. Keys are compared
	 * after StringUtils.normalizedKey, and hasValues only checks whether the map exists, not
	 * whether it has entries.
	 */
	protected Map stringValues;
	/**
	 * 操作模式
	 */
	public LabelView.OperationMode operationMode;
	/**
	 * Source-to-paper scale of the middle slice, stored by drawBackgroundImage on its stretching
	 * path (not on the tiling path).
	 */
	protected float sliceScale;

	/**
	 * How copies of the children are drawn. LT2RB adds a copy rotated 180 degrees and makes
	 * hitTest also check the reflected point. Syntropy repeats the children over a row/column
	 * grid. None draws them once.
	 */
	public static enum MirrorMode {
		None, LT2RB, Syntropy
	};

	/**
	 * Paper gap kinds, each carrying the integer exposed through value(). Every kind except None
	 * adds the gap length in getPaperLength.
	 */
	public static enum GapType implements EnumUtils.ValueEnum {
		None       (0),  Hole       (1),  Gap   (2),  Black        (3),  Transparent  (4);

		private final int _value;

		private GapType(int value) { _value = value; }

		@Override
		public int value() { return _value; }
	}

	/**
	 * Label categories with their stored integer codes. Sub-types use their own codes, and values
	 * are read back through getEnumOf or asEnumOf by matching these enums.
	 */
	public static enum LabelType implements EnumUtils.ValueEnum {
		Normal                          ( 0),
		Line                            ( 1),
		Asset                           ( 2), // 资产标签
		Dianli                          ( 3), // 电力标签
		Dianli_other                    ( 300),
		Dianli_biaoxiang                ( 301),
		Dianli_dianneng                 ( 302),
		Dianli_kongkai                 ( 303),
		JiaQian                         ( 4),
		JiaQian_store_money_qrcode      ( 4001),
		JiaQian_store_tobacco           ( 401),
		JiaQian_store_medicine          ( 402),
		SchoolTable                     ( 5), // 课表标签
		Name                            ( 6),
		Photo                           ( 7), // 相片标签
		;

		private final int _value;

		private LabelType(int value) { _value = value; }
		@Override
		public int value() { return _value; }
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// 标签公共属性
	///////////////////////////////////////////////////////////////////////////////////////////////

	public final static PropertyDef versionProperty = new PropertyDef(LabelControl.class, "version", "1.4", 4098);

	public final static PropertyDef borderProperty = new PropertyDef(LabelControl.class, "border", (Object) null, 2);

	/**
	 * Zero means unset. drawBackgroundImage then uses the default params' border scale, and
	 * drawNineSlice multiplies its rate by this value only when it is non-zero.
	 */
	public final static PropertyDef borderScaleProperty = new PropertyDef(LabelControl.class, "borderScale", 0.0, 2);

	/**
	 * saveToFile overwrites this with the base name of the file the label had before the save.
	 * parseTemplateId reads it straight from a file without building a label.
	 */
	public final static PropertyDef templateIdProperty = new PropertyDef(LabelControl.class, "templateID", "", 4098);

	public final static PropertyDef labelNameProperty = new PropertyDef(LabelControl.class, "labelName;name", "", 4098);

	/**
	 * Holds per-language names as 'lang=value' entries joined by '|=|'. updateKeyValue writes
	 * these entries and getLocalizedNameFrom reads them.
	 */
	public final static PropertyDef internationalNameProperty = new PropertyDef(LabelControl.class, "internationalName", "", 4098);

	/**
	 * Width and height are in millimetres (every drawing path converts them with mmToPixels or
	 * mmToViewLength). The defaults of 40 and 30 match the fallbacks in getDefaultWidth and
	 * getDefaultHeight.
	 */
	public final static PropertyDef labelWidthProperty = new PropertyDef(LabelControl.class, BaseControl.widthProp, "labelWidth;width", 40.0);

	public final static PropertyDef labelHeightProperty = new PropertyDef(LabelControl.class, BaseControl.heightProp, "labelHeight;height", 30.0);

	public final static PropertyDef gapTypeProperty = new PropertyDef(LabelControl.class, "gapType", GapType.values(), GapType.Gap, 4130);

	public final static PropertyDef gapLengthProperty = new PropertyDef(LabelControl.class, "gapLength", 3.0, 4098);

	/**
	 * Bound to BaseControl's direction property, so getPrintDirection reads the inherited
	 * direction. This class's own getDirection override always answers Normal.
	 */
	public final static PropertyDef printOrientationProperty = new PropertyDef(LabelControl.class, BaseControl.directionProp, "printOrientation;orientation;direction", 0);

	// 打印机的参数
	public final static PropertyDef printDarknessProperty = new PropertyDef(LabelControl.class, "printDarkness;printStrength", 255, 4098);

	public final static PropertyDef printSpeedProperty = new PropertyDef(LabelControl.class, "printSpeed", 255, 4098);

	public final static PropertyDef printHorOffsetProperty = new PropertyDef(LabelControl.class, "printHorOffset;horizontalOffset", 0.0, 4098);

	public final static PropertyDef printVerOffsetProperty = new PropertyDef(LabelControl.class, "printVerOffset;verticalOffset", 0.0, 4098);

	public final static PropertyDef horFlipProperty = new PropertyDef(LabelControl.class, "horFlip", false, 4097);

	/**
	 * isPersistent keeps this property out of saved files.
	 */
	public final static PropertyDef repeatRemindProperty = new PropertyDef(LabelControl.class, "repeatRemind", false, 4097);

	/**
	 * Turns on the tail: getLocalBounds, getTailRect, the editor hint and the grid width all
	 * depend on it.
	 */
	public final static PropertyDef flagLabelProperty = new PropertyDef(LabelControl.class, "isFlagLabel", false, 4130);

	public final static PropertyDef tailDirectionProperty = new PropertyDef(LabelControl.class, "tailDirection", TailDirection.values(), TailDirection.Right, 4098);

	/**
	 * Tail length in mm. It only takes effect while it is shorter than the label along the side it
	 * cuts.
	 */
	public final static PropertyDef tailLengthProperty = new PropertyDef(LabelControl.class, "tailLength", 0.0, 4098);

	public final static PropertyDef mirrorModeProperty = new PropertyDef(LabelControl.class, "mirrorMode", MirrorMode.values(), MirrorMode.None, 4098);

	/**
	 * Grid size used in Syntropy mode. getCopyCount multiplies the row and column counts, and
	 * drawMirrorGrid draws one copy per cell.
	 */
	public final static PropertyDef mirrorRowCountProperty = new PropertyDef(LabelControl.class, "mirrorRowCount", 0, 4131);

	public final static PropertyDef mirrorColCountProperty = new PropertyDef(LabelControl.class, "mirrorColCount", 0, 4130);

	public final static PropertyDef mirrorRowGapProperty = new PropertyDef(LabelControl.class, "mirrorRowGap", 0.0, 4098);

	public final static PropertyDef mirrorColGapProperty = new PropertyDef(LabelControl.class, "mirrorColGap", 0.0, 4098);

	public final static PropertyDef multirowPrintProperty = new PropertyDef(LabelControl.class, "multirowPrint", false, 4130);

	/**
	 * Per-layer colors decoded as an int array. Their count splits the label width into equal
	 * color layers in getColumnLayouts.
	 */
	public final static PropertyDef drawColorHexProperty = new PropertyDef(LabelControl.class, "drawColorHex", null, 3, ValueCodec.INT_ARRAY);

	public final static PropertyDef backgroundProperty = new PropertyDef(LabelControl.class, "background", (Object) null, 4098);

	/**
	 * Stores only the file name. The file itself is kept under AppConfig.dataDir, where
	 * openExcelData copies or moves it.
	 */
	public final static PropertyDef dataFileProperty = new PropertyDef(LabelControl.class, "dataFile", null, 4194);

	/**
	 * Holds the sheet name as text after loading, and is then replaced by an ExcelData object in
	 * commitIfNeeded or setDataSheet. getExcelData returns it only when it is an ExcelData.
	 */
	public final static PropertyDef dataSheetProperty = new PropertyDef(LabelControl.class, "dataSheet", (Object) null, 4162);

	/**
	 * 1-based page into the spreadsheet rows. A change to it, to dataFile or to dataSheet resets
	 * the cached pageInfo through notifyChanged.
	 */
	public final static PropertyDef currentPageNoProperty = new PropertyDef(LabelControl.class, "currPageNo;currentPageNumber", 1, 4162);

	/**
	 * Tied to BaseControl's lockMovement prop. onLoadFinished removes it from files older than
	 * 1.3.
	 */
	public final static PropertyDef obsoleteProperty = new PropertyDef(LabelControl.class, 66, BaseControl.lockMovementProp);

	public final static PropertyDef labelTypeProperty = new PropertyDef(LabelControl.class, "labelType", LabelType.values(), LabelType.Normal, 4098);

	public final static PropertyDef labelMaterialNameProperty = new PropertyDef(LabelControl.class, "BiaoQianCaiZhiName", null, 4098);

	public final static PropertyDef backgroundPhotoFrameProperty = new PropertyDef(LabelControl.class, "backgroundPhotoFrame", false, 4098);

	public final static PropertyDef supportRibbonColorProperty = new PropertyDef(LabelControl.class, "supportRibbonColor", false, 1);

	/**
	 * Sentinel meaning "not computed". getLayoutInfo compares against this exact instance and
	 * recomputes when it finds it, and resetPageInfo stores it back.
	 */
	public static final PageInfo defaultPageInfo = new PageInfo(null, 0, 0);
	public final static PropertyDef pageInfoProperty = new PropertyDef(LabelControl.class, "pageInfo", LabelControl.defaultPageInfo, 1);

	///////////////////////////////////////////////////////////////////////////////////////////////
	// 注册该控件的类型为标签，在静态初始化函数中执行
	///////////////////////////////////////////////////////////////////////////////////////////////

	protected final static TagRegistry.ClassEntry registry;

	static {
		// 强制执行条形码、二维码、文本、图片、表格等子类的静态初始化函数
		BarcodeControl.descriptor.creator.getTagName();
		ImageControl.imageFactory.creator.getTagName();
		LineControl.factory.creator.getTagName();
		LogoControl.logoFactory.creator.getTagName();
		QRCodeControl.factory.creator.getTagName();
		RectangleControl.factory.creator.getTagName();
		TableControl.tableTypeInfo.creator.getTagName();
		TextControl.controlType.creator.getTagName();
		ArcTextControl.ARC_TEXT_TYPE.creator.getTagName();
		DateTimeControl.controlFactory.creator.getTagName();

		// 强制执行BASE属性列表静态初始化属性声明
		LabelParams.printerDpiKey.getClass();

		// 强制执行选择管理静态初始化属性声明
		SelectionManager.selectionModeProperty.getClass();

		// Runs after the forced initializations, so the registry already holds every control class
		// listed above.
		TagRegistry.dumpRegistry();

		// Registers this class under 'LPAPI;LabelPrintAPI'. parseLabelInfo and parseTemplateId
		// compare a file's root creator with this entry and reject files that are not labels. The
		// creator casts its context to LabelParams, so the loader must supply one.
		registry = new TagRegistry.ClassEntry(
			LabelControl.class,
			new XmlDocs.ClassCreator() {
				@Override
				public Object create(XmlDocs.CreatorContext context) {
					return new LabelControl((LabelParams) context);
				}

				@Override
				public String getTagName() {
					return "LPAPI;LabelPrintAPI";
				}
			});
	}

	/**
	 * Passes 'Page' up to ContainerControl, then hands this label to the params as their
	 * DataListener.
	 */
	protected LabelControl(LabelParams params) {
		super(params, "Page");

		params.setDataListener(this);
	}

	/**
	 * Gives a freshly created control its starting sizes, fonts and settings, keyed by the type
	 * name passed to createControl. Most values come from LabelParams.defaultParams, and unknown
	 * names are left alone. Any exception, including a ClassCastException when a name maps to a
	 * different class, is printed and swallowed, so createControl still returns the control.
	 */
	private void initTypeDefaults(String name, BaseControl newControl) {
		if (StringUtils.isEmpty(name) || newControl == null) {
			return;
		}
		try {
			switch (name) {
				case "Barcode":
					BarcodeControl barcodeControl = (BarcodeControl)newControl;
					// As in create, setOrthogonalSizeDouble receives the first size and
					// setSizeDouble the second.
					barcodeControl.setOrthogonalSizeDouble(barcodeControl.getBaseHeight());
					barcodeControl.setSizeDouble(barcodeControl.getBarcodeHeight());
					barcodeControl.setFontName(barcodeControl.getEffectiveFontName());
					barcodeControl.setFontHeight(BarcodeControl.fontSizeProperty.asFloat(null));
					barcodeControl.setBarcodeType(LabelParams.defaultParams.getBarcodeType());
					break;
				case "Qrcode":
					QRCodeControl qrcodeControl = (QRCodeControl) newControl;
					qrcodeControl.setOrthogonalSizeDouble(qrcodeControl.computeDefaultWidth());
					qrcodeControl.setSizeDouble(qrcodeControl.getDefaultWidth());
					LabelParams params = LabelParams.defaultParams;
					qrcodeControl.setZoneSize(params.getZoneSize());
					qrcodeControl.setEccLevel(params.getEccLevel());
					break;
				case "Text":
					TextControl textControl = (TextControl)newControl;
					textControl.setOrthogonalSizeDouble(textControl.getMaxFontSize());
					textControl.setSizeDouble(textControl.getMinFontSize());
					textControl.setFontName(textControl.getEffectiveFontName());
					textControl.setFontHeight(textControl.getDefaultFontSize());
					LabelParams textParams = LabelParams.defaultParams;
					textControl.setAutoReturn(textParams.getAutoReturn());
					textControl.setAutoHeight(textParams.isAutoHeight());
					break;
				case "ArcText":
					ArcTextControl arcTextControl = (ArcTextControl) newControl;
					arcTextControl.setOrthogonalSizeDouble(arcTextControl.getMaxFontSize());
					arcTextControl.setSizeDouble(arcTextControl.getMinFontSize());
					arcTextControl.setFontName(arcTextControl.getEffectiveFontName());
					arcTextControl.setFontHeight(arcTextControl.getDefaultFontSize());
					arcTextControl.setAutoReturn(LabelParams.defaultParams.getAutoReturn());
					// Arc text never grows its height automatically, while plain text follows the
					// default params.
					arcTextControl.setAutoHeight(false);
					break;
				case "Time":
					DateTimeControl dateTimeControl = (DateTimeControl)newControl;
					dateTimeControl.setOrthogonalSizeDouble(dateTimeControl.getMaxFontSize());
					dateTimeControl.setSizeDouble(dateTimeControl.getMinFontSize());
					dateTimeControl.setFontName(dateTimeControl.getEffectiveFontName());
					dateTimeControl.setFontHeight(dateTimeControl.getDefaultFontSize());
					// Date/time text is fixed to no wrapping, whatever the default params say.
					dateTimeControl.setAutoReturn(FontControl.AutoReturnMode.None);
					LabelParams timeParams = LabelParams.defaultParams;
					dateTimeControl.setAutoHeight(timeParams.isAutoHeight());
					dateTimeControl.setDateFormat(timeParams.getDateFormat());
					dateTimeControl.setTimeFormat(timeParams.getTimeFormat());
					break;
				case "Line":
					LineControl lineControl = (LineControl) newControl;
					lineControl.setOrthogonalSizeDouble(lineControl.getMaxExtent());
					lineControl.setSizeDouble(lineControl.getMinWidth());
					// Replaces both sizes just set with 0.25 by 0.25 through setSizeInternal.
					lineControl.setSizeInternal(0.25F, 0.25F);
					break;
				case "Rectangle":
					RectangleControl rectangleControl = (RectangleControl) newControl;
					rectangleControl.setOrthogonalSizeDouble(rectangleControl.getMaxWidth());
					rectangleControl.setSizeDouble(rectangleControl.getMaxHeight());
					rectangleControl.setLineWidth(rectangleControl.getMinLineWidth());
					rectangleControl.setCornerWidth(rectangleControl.getMaxLineWidth());
					break;
				case "Image":
					ImageControl imageControl = (ImageControl)newControl;
					imageControl.setOrthogonalSizeDouble(imageControl.getDefaultImageWidth());
					imageControl.setSizeDouble(imageControl.getDefaultImageHeight());
					LabelParams imgParams = LabelParams.defaultParams;
					imageControl.setImageTile(imgParams.isImageTile());
					imageControl.setColorMode(imgParams.getColorMode());
					imageControl.setThreshold(imgParams.getThreshold());
					break;
				case "Logo": {
					LogoControl logoControl = (LogoControl) newControl;
					logoControl.setOrthogonalSizeDouble(logoControl.getDefaultImageWidth());
					logoControl.setSizeDouble(logoControl.getDefaultImageHeight());
					LabelParams params1 = LabelParams.defaultParams;
					logoControl.setImageTile(params1.isImageTile());
					// Logos always keep their original colors; only the tile and threshold
					// settings come from the defaults.
					logoControl.setColorMode(ImageControl.ColorMode.Original);
					logoControl.setThreshold(params1.getThreshold());
				} break;
				case "Table":
					TableControl tableControl = (TableControl)newControl;
					tableControl.setOrthogonalSizeDouble(tableControl.getPageWidth());
					tableControl.setSizeDouble(tableControl.getMaxWidth());
					tableControl.setLineWidth(tableControl.getDefaultLineWidth());
					tableControl.setRowCount(tableControl.getMinRows());
					tableControl.setColumnCount(tableControl.getMinColumns());
					break;
				default:
					break;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Position, alignment, the printing flag and repeatRemind are never saved for the label
	 * itself. Every other property follows the container's rule.
	 */
	@Override
	protected boolean isPersistent(PropertyDef property) {
		if (	property == BaseControl.xProp ||
				property == BaseControl.yProp ||
				property == BaseControl.horAlignmentProp ||
				property == BaseControl.verAlignmentProp ||
				property == BaseControl.printingProp ||
				property == repeatRemindProperty
			) {
			return false;
		}

		return super.isPersistent(property);
	}

	/**
	 * A new data file, sheet or page changes the row layout, so the cached page info is dropped
	 * and the next getLayoutInfo rebuilds it.
	 */
	@Override
	protected void notifyChanged(PropertyDef property, Object oldValue, Object newValue, DzProvider.ChangedType changedType) {
		super.notifyChanged(property, oldValue, newValue, changedType);
		if (property == dataFileProperty || property == dataSheetProperty
				|| property == currentPageNoProperty) {
			resetPageInfo();
		}
	}

	/**
	 * Uses the default params' label width when it is positive, and 40 mm otherwise, so a zero or
	 * negative setting falls back.
	 */
	public double getDefaultWidth() {
		LabelParams params = LabelParams.defaultParams;
		return params.getLabelWidth() > 0.0F ? params.getLabelWidth() : 40.0;
	}

	public double getDefaultHeight() {
		LabelParams params = LabelParams.defaultParams;
		return params.getLabelHeight() > 0.0F ? params.getLabelHeight() : 30.0;
	}

	@Override
	public BaseControl getSelf() { return this; }

	@Override
	public TagRegistry.ClassEntry getType() { return registry; }

	/**
	 * Lists files in the label's folder named '<base>.*.*', such as 'abc.1.png' beside 'abc.wdfx'.
	 * makeUniqueName uses them to skip numbers already taken.
	 */
	protected ArrayList listImageFiles() { return FileUtils.listFiles(FileUtils.getParentDir(fileName), FileUtils.getBaseName(fileName) + ".*.*"); }

	/**
	 * Compares version strings as text, ignoring case, so '1.10' sorts before '1.4'. A label with
	 * no stored version is never 'before' anything.
	 */
	public boolean isVersionBefore(String _version) { return hasProperty(versionProperty) && getVersion().compareToIgnoreCase(_version) < 0; }

	public String getVersion() { return getString(versionProperty); }

	@Override
	public String getDirectoryPath() { return FileUtils.getParentDir(fileName); }

	protected String fileName = null;
	@Override
	public String getFileName() { return fileName; }
	public void setFileName(String value) { fileName = value; }
	/**
	 * Unique path under the label directory with the .wdfx extension. create assigns one to every
	 * new label, including copies.
	 */
	public static String createDefaultFileName() { return AppConfig.labelDir + UniqueId.generate() + ".wdfx"; }

	public String getBackground() { return (String) getValue(backgroundProperty); }

	public boolean setBackground(String name) { return setBackgroundImage(name, false); }

	/**
	 * With direct set, the name is used as a path as given; otherwise findImageFile resolves it
	 * against the label's folder and base name. Returns false, leaving the property unchanged,
	 * when the name is empty or no ImageFile results.
	 */
	public boolean setBackgroundImage(String name, boolean direct) {
		if (StringUtils.isEmpty(name)) {
			return false;
		}
		ImageFile file;
		if (direct) {
			file = ImageFile.fromPath(null, null, name);
		} else {
			file = findImageFile(name);
		}
		if (file == null) {
			return false;
		}
		setBackgroundFile(file);
		return true;
	}

	public ImageFile findImageFile(String path) {
		return ImageFile.fromPath(getDirectoryPath(), FileUtils.getBaseName(getFileName()), path);
	}

	/**
	 * Stores the label's base name joined directly to the image's file name, or '' for null.
	 * drawBackground later puts the document folder in front of this value to read the file.
	 */
	public boolean setBackgroundFile(ImageFile file) {
		return setValue(backgroundProperty, (file == null) ? "" : FileUtils.getBaseName(getFileName()) + file.fileName);
	}

	public String getBorder() { return (String) getValue(borderProperty); }

	public boolean isBackgroundPhotoFrame() {
		return getBoolean(backgroundPhotoFrameProperty);
	}

	public float getBorderScale() { return getFloat(borderScaleProperty); }

	public String getTemplateId() { return getString(templateIdProperty); }

	public boolean setTemplateId(String value) { return setString(templateIdProperty, value); }

	public String getLabelName() { return getString(labelNameProperty); }

	public boolean setLabelName(String value) { return setString(labelNameProperty, value); }

	public String getInternationalName() { return getString(internationalNameProperty); }

	/**
	 * Merges the value into the existing multi-language string for the app's current language, so
	 * entries for other languages are kept.
	 */
	public boolean setInternationalName(String value) { return setString(internationalNameProperty, updateKeyValue(getInternationalName(), value)); }

	/**
	 * 更新数据键值
	 */
	public String updateKeyValue(String source, String value) {
		String key = DzApplication.getInstance().language;
		// Entries have the form "lang=value", joined by "|=|". An entry is replaced when it
		// starts with the app language and '='; otherwise a new entry is appended. Example:
		// "en=Box|=|zh=盒" with "en" and "Crate" gives "en=Crate|=|zh=盒".
		String[] splits = StringUtils.isEmpty(source) ? new String[] {} : source.split("[|]=[|]");
		// A null value is stored as an empty entry such as 'en=' rather than being dropped.
		if (value == null) {
			value = "";
		}
		boolean found = false;
		// Every entry with the prefix is replaced, so repeated entries for one language all get
		// the new value.
		for (int i = 0; i < splits.length; i++) {
			if (splits[i].startsWith(key + "=")) {
				splits[i] = key + "=" + value;
				found = true;
			}
		}
		if (found) {
			return StringUtils.joinStrings("|=|", splits);
		}
		// No entry matched, so the entries are copied and a new one is appended at the end.
		String[] ret = new String[splits.length + 1];
		for (int i = 0; i < splits.length; i++) {
			ret[i] = splits[i];
		}
		ret[splits.length] = key + "=" + value;
		return StringUtils.joinStrings("|=|", ret);
	}

	public String getLocalizedName() {
		String value = getString(internationalNameProperty);
		return getLocalizedNameFrom(value);
	}

	/**
	 * Returns the first '|=|' entry whose text before its first '=' equals the app language. The
	 * name is the text between the first and second '=' ('en=' gives ''). It falls back to
	 * labelName when the input is empty or no entry matches.
	 */
	public String getLocalizedNameFrom(String value) {
		if (!TextUtils.isEmpty(value)) {
			String language = DzApplication.getInstance().language;
			String[] splits = value.split("[|]=[|]");
			for (String multiLanguageStr : splits) {
				if (StringUtils.containsText(multiLanguageStr, "=")) {
					String[] multiLanguages = multiLanguageStr.split("=", -1);
					if (StringUtils.equalsNullSafe(multiLanguages[0], language)) {
						return multiLanguages[1];
					}
				}
			}
		} else {
			return getString(labelNameProperty);
		}
		return getString(labelNameProperty);
	}

	public float getLabelWidth() { return getFloat(labelWidthProperty); }

	public boolean setLabelWidth(float value) { return setFloat(labelWidthProperty, value); }

	public float getLabelHeight() { return getFloat(labelHeightProperty); }

	public boolean setLabelHeight(float value) { return setFloat(labelHeightProperty, value); }

	public boolean setGapType(GapType value) { return setValue(gapTypeProperty, value); }

	public float getGapLength() { return getFloat(gapLengthProperty); }

	public boolean setGapLength(float value) { return setFloat(gapLengthProperty, value); }

	/**
	 * Goes through super because this class overrides getDirection to always return Normal.
	 */
	public DzBitmap.Direction getPrintDirection() { return super.getDirection(); }

	public boolean setPrintDirection(DzBitmap.Direction value) { return super.setDirection(value); }

	public boolean setPrintDarkness(int value) { return setInt(printDarknessProperty, value); }

	public int getPrintDarkness() { return getInt(printDarknessProperty); }

	public boolean setPrintSpeed(int value) { return setInt(printSpeedProperty, value); }

	public int getPrintSpeed() { return getInt(printSpeedProperty); }

	public float getHorOffset() { return getFloat(printHorOffsetProperty); }

	public boolean setHorOffset(float value) { return setFloat(printHorOffsetProperty, value); }

	public float getVerOffset() { return getFloat(printVerOffsetProperty); }

	public boolean setVerOffset(float value) { return setFloat(printVerOffsetProperty, value); }

	public boolean isHorFlip() { return getBoolean(horFlipProperty); }

	public boolean setHorFlip(boolean value) { return setBoolean(horFlipProperty, value); }

	public MirrorMode getMirrorMode() { return (MirrorMode) getEnumOf(MirrorMode.values(), mirrorModeProperty); }

	public boolean setMirrorMode(MirrorMode value) { return setValue(mirrorModeProperty, value); }

	/**
	 * Label height converted to view units, the same unit getWidthPixels uses for the width.
	 */
	public float getScaledHeight() { return getManager().mmToViewLength(getLabelHeight()); }

	public int getMirrorRowCount() { return getInt(mirrorRowCountProperty); }

	public int getMirrorColCount() { return getInt(mirrorColCountProperty); }

	public float getMirrorRowGap() { return getFloat(mirrorRowGapProperty); }

	public float getMirrorColGap() { return getFloat(mirrorColGapProperty); }

	public boolean isMultirowPrint() { return getBoolean(multirowPrintProperty); }

	public boolean isSyntropyMultirow() { return getMirrorMode() == MirrorMode.Syntropy && isMultirowPrint(); }

	public boolean isFlagLabel() { return getBoolean(flagLabelProperty); }

	public int[] getDrawColors() { return getIntArray(drawColorHexProperty); }

	public String getDataFile() { return getString(dataFileProperty); }

	public boolean setSupportRibbonColor(boolean value) { return setBoolean(supportRibbonColorProperty, value); }

	public TailDirection getTailDirection() { return (TailDirection) getEnumOf(TailDirection.values(), tailDirectionProperty); }

	public float getTailLength() { return getFloat(tailLengthProperty); }

	@Override
	public MirrorInfo buildPageInfo() {
		MirrorInfo ret = new MirrorInfo();
		ret.setMirrorMode(getMirrorMode());
		ret.setRowCount(getMirrorRowCount());
		ret.setColCount(getMirrorColCount());
		ret.setRowGap(getMirrorRowGap());
		ret.setColGap(getMirrorColGap());
		ret.setMultirowPrint(isMultirowPrint());
		ret.setWidth(getLabelWidth());
		ret.setHeight(getLabelHeight());

		return ret;
	}

	public void setOperationMode(LabelView.OperationMode operationMode) {
		this.operationMode = operationMode;
	}

	public LabelView.OperationMode getOperationMode() {
		return operationMode;
	}

	// ======================================================================== //

	@Override
	public boolean hasValues() {
		return stringValues != null;
	}

	@Override
	public boolean hasExcelData(boolean checkDataSheet) {
		if (checkDataSheet) {
			ExcelData data = getExcelData();
			return data != null && data.sheet != null;
		} else {
			return ! TextUtils.isEmpty(getDataFile());
		}
	}

	public boolean save() { return saveToFile(fileName, false); }

	/**
	 * The label drawn at dpi for printing, sharing or previews: date/time fields show the current
	 * time, the bitmap is the label size in dots, unturned.
	 */
	public Bitmap renderBitmap(BaseControl.DrawResult result, float dpi) {
		// The label's own dpi (its editor view draws with it) is restored afterwards.
		float oldDpi = getManager().getDpi();
		// Marked changed after switching to the print dpi and again after restoring the old one,
		// so the environment key follows each switch.
		getManager().setDpi(dpi);
		markEnvironmentChanged(BaseControl.environmentKey);
		updateAllDateTime(new java.util.Date(), true, true);
		// Both sizes are rounded up with ceil. If either is zero or negative, no bitmap is drawn
		// and null is returned, though the old dpi is still restored.
		int width = (int) Math.ceil(getManager().mmToPixels(getLabelWidth()));
		int height = (int) Math.ceil(getManager().mmToPixels(getLabelHeight()));
		Bitmap bitmap = null;
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			draw(new Canvas(bitmap), result);
		}
		getManager().setDpi(oldDpi);
		markEnvironmentChanged(BaseControl.environmentKey);
		// Print direction and flip are applied by the printer's BitmapPackage from the print params.
		return bitmap;
	}

	public boolean saveFile(boolean embed) { return saveToFile(fileName, embed); }

	/**
	 * Sets embedResources only for this save, so writeStringProperty embeds file contents, and
	 * always clears it afterwards. templateID takes the base name of the previous file before
	 * writing. fileName holds the new name during the write and is put back when the save does not
	 * succeed, including after an IOException.
	 */
	public boolean saveToFile(String newFileName, boolean embed) {
		LabelParams manager = getManager();
		manager.embedResources = embed;
		String oldName = fileName;
		boolean ret = false;
		setTemplateId(FileUtils.getBaseName(oldName));
		try {
			fileName = newFileName;
			ret = XmlDocs.saveFile(this, newFileName);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			manager.embedResources = false;
			if (! ret) {
				fileName = oldName;
			}
		}
		return ret;
	}

	@Override
	public String makeUniqueName(String fileExt) {
		if (fileExt == null) {
			return null;
		}
		if (! fileExt.isEmpty() && fileExt.charAt(0) != '.') {
			fileExt = "." + fileExt;
		}
		// 取得所有图片文件列表
		ArrayList<String> imageFiles = listImageFiles();

		Map<String, Map> mapExistFiles = new HashMap<String, Map>();
		if (imageFiles != null && imageFiles.size() > 0) {
			for (String fileName : imageFiles) {
				mapExistFiles.put(StringUtils.normalizedKey(FileUtils.getBaseName(fileName)), null);
			}
		}

		int i = 1;
		String prefix = StringUtils.normalizedKey(FileUtils.getBaseName(fileName));
		for (;;) {
			if (! mapExistFiles.containsKey(prefix + "." + i)) {
				return FileUtils.replaceExtension(fileName, "." + i + fileExt);
			}
			i++;
		}
	}

	// ======================================================================== //

	public static LabelControl create(PropertyObject copyFrom, LabelParams manager) {
		LabelControl labelControl = new LabelControl(manager);
		if (copyFrom != null) {
			labelControl.copyFrom(copyFrom);
		} else {
			labelControl.setOrthogonalSizeDouble(labelControl.getDefaultWidth());
			labelControl.setSizeDouble(labelControl.getDefaultHeight());

			LabelParams params = LabelParams.defaultParams;
			labelControl.setGapType(params.getGapType());
			labelControl.setPrintDirection(params.getPrintOrientation());
		}

		String text = createDefaultFileName();
		labelControl.setFileName(text);
		return labelControl;
	}

	/**
	 * Returns null when the root element is not a label or when parsing or reading fails. The file
	 * name is set first because getDirectoryPath and listImageFiles derive from it. onLoadFinished
	 * migrates old values before commitIfNeeded reloads images and spreadsheet data.
	 */
	public static LabelControl loadFromFile(String fileName, LabelParams manager) {
		try {
			XmlDocs.XmlNode labelControl = XmlDocs.loadFile(fileName, manager);
			if (! (labelControl instanceof LabelControl)) return null;
			((LabelControl) labelControl).setFileName(fileName);
			((LabelControl) labelControl).onLoadFinished(true);
			((LabelControl) labelControl).commitIfNeeded();
			return (LabelControl) labelControl;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Summary of a label's main settings, filled either from a live LabelControl or by
	 * parseLabelInfo straight from a file.
	 */
	public static class LabelInfo {
		public String templateId;
		public String fileName;
		public String internationalName;
		public String labelName;
		public float labelWidth;
		public float labelHeight;
		public DzBitmap.Direction direction;
		public GapType gapType;
		public int printDarkness;
		public LabelType labelType;
		public String dataFile;

		/**
		 * Starts from the property and key defaults for parseLabelInfo to overwrite. templateId
		 * and labelName stay null unless the file has them, and dataFile is never set on this
		 * path.
		 */
		public LabelInfo(String _fileName) {
			fileName = _fileName;
			internationalName = LabelControl.internationalNameProperty.asString(null);
			labelWidth = LabelParams.labelWidthKey.asFloat(null);
			labelHeight = LabelParams.labelHeightKey.asFloat(null);
			direction = (DzBitmap.Direction) LabelParams.printOrientationKey.asEnumOf(DzBitmap.Direction.values(), null);
			gapType = (GapType) LabelParams.gapTypeKey.asEnumOf(GapType.values(), null);
			printDarkness = LabelControl.printDarknessProperty.asInt(null);
			labelType = (LabelType) LabelControl.labelTypeProperty.asEnumOf(LabelType.values(), null);
		}

		public LabelInfo(LabelControl tag) {
			templateId = tag.getTemplateId();
			fileName = tag.getFileName();
			internationalName = tag.getInternationalName();
			labelName = tag.getLabelName();
			labelWidth = tag.getLabelWidth();
			labelHeight = tag.getLabelHeight();
			direction = tag.getPrintDirection();
			gapType = tag.getGapType();
			printDarkness = tag.getPrintDarkness();
			labelType = tag.getLabelType();
			dataFile = tag.getDataFile();
		}
	}

	/**
	 * Fills a LabelInfo from the root's direct non-container children by matching each tag name
	 * against the label properties and LabelParams keys, so nested controls are skipped. When a
	 * tag appears twice, the later one wins. Returns null when the file does not load, the root is
	 * not a label, or anything throws.
	 */
	public static LabelInfo parseLabelInfo(String fileName) {
		try {
			DzTagObject tagObject = DzTagObject.load(fileName);
			if (tagObject == null) {
				return null;
			}
			if (TagRegistry.findCreatorByName(tagObject.name) != registry) {
				return null;
			}

			LabelInfo labelInfo = new LabelInfo(fileName);
			AbstractCollection child = tagObject.children;
			if (child != null) {
				for (DzTagObject object : (AbstractCollection<DzTagObject>) child) {
					if (object.type == DzTagObject.Type.Container) {
						continue;
					}

					if (labelNameProperty.matchesName(object.name)) {
						labelInfo.labelName = object.value;
					} else if (internationalNameProperty.matchesName(object.name)) {
						labelInfo.internationalName = object.value;
					} else if (LabelParams.labelWidthKey.matchesName(object.name)) {
						labelInfo.labelWidth = LabelParams.labelWidthKey.asFloat(object.value);
					} else if (LabelParams.labelHeightKey.matchesName(object.name)) {
						labelInfo.labelHeight = LabelParams.labelHeightKey.asFloat(object.value);
					} else if (LabelParams.printOrientationKey.matchesName(object.name)) {
						labelInfo.direction = (DzBitmap.Direction) LabelParams.printOrientationKey.asEnumOf(DzBitmap.Direction.values(), object.value);
					} else if (LabelParams.gapTypeKey.matchesName(object.name)) {
						labelInfo.gapType = (GapType) LabelParams.gapTypeKey.asEnumOf(GapType.values(), object.value);
					} else if (printDarknessProperty.matchesName(object.name)) {
						labelInfo.printDarkness = printDarknessProperty.asInt(object.value);
					} else if (labelTypeProperty.matchesName(object.name)) {
						labelInfo.labelType = (LabelType) labelTypeProperty.asEnumOf(LabelType.values(), object.value);
					} else if (templateIdProperty.matchesName(object.name)) {
						labelInfo.templateId = templateIdProperty.asString(object.value);
					}
				}
			}
			return labelInfo;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Same root check as parseLabelInfo, but returns the raw text of the first templateID tag
	 * among the direct children. Returns null when there is none.
	 */
	public static String parseTemplateId(String fileName) {
		try {
			DzTagObject tagObject = DzTagObject.load(fileName);
			if (tagObject == null) {
				return null;
			}
			if (TagRegistry.findCreatorByName(tagObject.name) != registry) {
				return null;
			}

			AbstractCollection child = tagObject.children;
			if (child != null) {
				for (DzTagObject object : (AbstractCollection<DzTagObject>) child) {
					if (object.type == DzTagObject.Type.Container) {
						continue;
					}

					if (templateIdProperty.matchesName(object.name)) {
						return object.value;
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Largest mirror index among direct children, and 0 when there are none.
	 */
	private int getMaxChildOrder() {
		int maxOrder = 0;
		List children = getChildList().getItems();
		if (children != null && children.size() > 0) {
			for (Object object : children) {
				if (object instanceof BaseControl) {
					maxOrder = Math.max(((BaseControl)object).getMirrorIndex(), maxOrder);
				}
			}
		}
		return maxOrder;
	}

	/**
	 * Label copies per printed page, 1 unless multirow print is on. Syntropy uses rows × columns
	 * (2 × 3 gives 6, and either count being 0 gives 0). LT2RB uses the highest child mirror index
	 * plus 2. Other modes use that index plus 1, which is at least 1.
	 */
	public int getCopyCount() {
		int copyCount = 1;
		if (isMultirowPrint()) {
			int maxOrder = getMaxChildOrder();
			copyCount = maxOrder + 1;
			switch (getMirrorMode()) {
				case Syntropy:
					copyCount = getMirrorRowCount() * getMirrorColCount();
					break;
				case LT2RB:
					copyCount = maxOrder + 2;
					break;
				default:
					copyCount = (copyCount > 1 ? copyCount : 1);
					break;
			}
		}
		return copyCount;
	}

	/**
	 * Sheet rows divided by copies per page, rounded up: 10 rows and 3 copies give 4 pages. A copy
	 * count of 0 falls back to one row per page, and without a loaded sheet the answer is 1.
	 */
	public int getPageCount() {
		if (! hasExcelData(true)) {
			return 1;
		}
		ExcelData data = getExcelData();
		if (data == null) {
			return 1;
		}
		double copyCount = getCopyCount();
		if (copyCount > 0) {
			return (int) Math.ceil(data.sheet.getRowCount() / copyCount);
		} else {
			return data.sheet.getRowCount();
		}
	}

	public int getCurrentPage() { return getInt(currentPageNoProperty); }

	public boolean setCurrentPage(int value) { return setInt(currentPageNoProperty, value); }

	@Override
	public Object getExcelField(int col, String field) {
		ExcelData excelData = (col < 0) ? null : getExcelData();
		if (excelData != null && excelData.sheet != null) {
			int rowIndex = getCurrentPage() + getManager().pageOffset;
			String rawValue = excelData.sheet.getImageName(rowIndex, findColumnIndex(col, field));
			if (TextUtils.isEmpty(rawValue)) {
				return "";
			}
			return excelData.imagesDir + rawValue;
		}
		if (stringValues != null) {
			String key = StringUtils.normalizedKey(field);
			if (stringValues.containsKey(key)) {
				Object rawValue = stringValues.get(key);
				return rawValue != null ? rawValue : "";
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		LayoutInfo pageInfo = (LayoutInfo) getValue(pageInfoProperty);
		if (pageInfo == defaultPageInfo) {
			if (hasExcelData(false)) {
				ExcelData value1 = getExcelData();
				if (value1 != null) {
					DzExcel.DzSheet sheet = value1.sheet;
					if (sheet != null) {
						boolean p = sheet.hasData();
						int rowCount = (p && getCurrentPage() > 1) ? getCurrentPage() : 1;
						int columnCount;
						if (p && getPageCount() > 1) {
							columnCount = getPageCount();
						} else {
							columnCount = 1;
						}
						pageInfo = new PageInfo(this, rowCount, columnCount);
					} else {
						pageInfo = null;
					}
				} else {
					// A data file name is stored but no ExcelData is loaded, so a single 1 × 1
					// page is used.
					pageInfo = new PageInfo(this, 1, 1);
				}
			} else {
				pageInfo = super.getLayoutInfo();
			}
			setValue(pageInfoProperty, pageInfo);
		}
		return pageInfo;
	}

	public boolean hasExcelSheet() {
		ExcelData value = getExcelData();
		return value != null && value.sheet != null;
	}

	@Override
	public void resetPageInfo() {
		setValue(pageInfoProperty, defaultPageInfo);
	}

	@Override
	public ExcelData getExcelData() {
		if (getValue(dataSheetProperty) instanceof ExcelData) {
			return (ExcelData) getValue(dataSheetProperty);
		} else {
			return null;
		}
	}

	/**
	 * Stores the sheet. When setValue returns true, a null sheet removes the current page and a
	 * real sheet resets it to page 1. When setValue returns false, the page is left alone and the
	 * method returns false.
	 */
	public boolean setDataSheet(ExcelData arg) {
		if (setValue(dataSheetProperty, arg)) {
			if (arg == null || arg.sheet == null) {
				removeValue(currentPageNoProperty);
				return true;
			}
			arg.sheet.getRowCount();
			setCurrentPage(1);
			return true;
		}
		return false;
	}

	/**
	 * An empty name clears the file name, sheet and page, and fails only when clearing the name
	 * fails. Otherwise only the file-name part is stored and the file is opened through
	 * openExcelFile. A failed open stores a null sheet, yet true is still returned.
	 */
	public boolean setExcelFile(String excelFileName) {
		if (TextUtils.isEmpty(excelFileName)) {
			if (! setString(dataFileProperty, (String) null)) {
				return false;
			}
			removeValue(dataSheetProperty);
			removeValue(currentPageNoProperty);
		} else {
			setString(dataFileProperty, FileUtils.getFileName(excelFileName));
			setDataSheet(openExcelFile(excelFileName, true));
		}
		return true;
	}

	@Override
	protected boolean commitIfNeeded() {
		boolean ret = false;
		if (loadImageProperty(backgroundProperty)) {
			ret = true;
		}
		if (loadBitmapProperty(borderProperty, (int) getWidthPixels(), (int) getScaledHeight(), getDrawColor())) {
			ret = true;
		}
		String dataDir = AppConfig.dataDir;
		if (restoreFile(dataFileProperty, dataDir)) {
			ret = true;
		}
		if (hasExcelData(false)) {
			String dataFile = getDataFile();
			setValue(dataSheetProperty, openExcelData(dataDir, dataFile, getString(dataSheetProperty), true));
		} else {
			setValue(dataSheetProperty, null);
		}
		int i = 0;
		while (i < 5 && super.commitIfNeeded()) {
			i++;
			ret = true;
		}
		return ret;
	}

	/**
	 * 是否支持按实际墨带颜色图层打印
	 */
	public boolean isSupportRibbonColor() {
		return getBoolean(supportRibbonColorProperty);
	}

	/**
	 * 是否是特殊标签尺寸（用于支持图层打印）
	 */
	public boolean isSpecialSize() {
		// True only when the printer defaults and this label both support ribbon colors, a page
		// list exists, and the label matches the default label size in its print orientation. That
		// means width × height for Normal or Rotate180, and swapped for the 90-degree directions,
		// compared with exact float equality.
		if (!LabelParams.defaultParams.isSupportRibbonColor()) {
			return false;
		}
		if (!isSupportRibbonColor()) {
			return false;
		}
		if (LabelParams.pageList == null) {
			return false;
		}
		DzBitmap.Direction dir = getPrintDirection();
		float width = getLabelWidth();
		float height = getLabelHeight();
		boolean isSpecialSize = false;
		if (dir == DzBitmap.Direction.Normal || dir == DzBitmap.Direction.Rotate180) {
			isSpecialSize = (width == LabelParams.defaultLabelWidth && height == LabelParams.defaultLabelHeight);
		} else if (dir == DzBitmap.Direction.Left90 || dir == DzBitmap.Direction.Right90) {
			isSpecialSize = (width == LabelParams.defaultLabelHeight && height == LabelParams.defaultLabelWidth);
		}
		return isSpecialSize;
	}

	@Override
	protected void onDraw(BaseControl.DrawContext context) {
		Path path = new Path();
		path.addRect(new RectF(0.0F, 0.0F, getDeviceWidth(), getDeviceHeight()), Path.Direction.CW);
		// Clipping first keeps every later step, mirrored copies included, inside the label
		// rectangle.
		context.canvas.clipPath(path);

		// 先绘制背景框
		if (context.result == BaseControl.DrawResult.Print) {
			context.canvas.drawColor(Color.WHITE);
			if (LabelParams.defaultParams.isPrintSeparateLine()) {
				drawPerforation(context);
			}
		} else {
			// 旋转
			if (isRotated()) {
				// This rotation is not undone within this method, so the background, border and
				// children all draw rotated.
				context.canvas.rotate(getPrintDirection().value(), context.width / 2.0F, context.height / 2.0F);
			}
			// A photo-frame background is drawn after the children instead, so the frame covers
			// them.
			if (!isBackgroundPhotoFrame()) {
				drawBackground(context);
			}
		}

		// 绘制边框
		if (LabelParams.flagDefaultOff) {
			drawBackgroundImage(context.canvas, true);
		} else {
			// The border path is the document folder plus the stored border name; when that file
			// is missing no border is drawn.
			String borderFile = getDocument().getDirectoryPath() + getBorder();
			if (FileUtils.exists(borderFile)) {
				Bitmap bitmap = DzBitmap.loadBitmap(borderFile, (int) getWidthPixels(), (int) getScaledHeight(), getDrawColor());
				if (bitmap != null) {
					int imgWidth = bitmap.getWidth();
					int imgHeight = bitmap.getHeight();
					int left = (int)(imgWidth * 0.33);
					int top = (int)(0.33 * imgHeight);
					int right = (int)(imgWidth * 0.66);
					int bottom = (int)(imgHeight * 0.66);

					float borderWidth = imgWidth / 20.0f;
					float borderHeight = imgHeight / 20.0f;
					float labelWidth = getLabelWidth();
					float labelHeight = getLabelHeight();
					double mScale;
					// A twentieth of the image size in pixels is compared with the label size in
					// mm. When the label is at least that large both ways, the scale is one
					// millimetre's pixels divided by 20; otherwise it is the smaller ratio of that
					// twentieth to the label size. A 200×100 image gives 10×5, so a 40×30 label
					// takes the first case.
					if (labelWidth >= borderWidth && labelHeight >= borderHeight) {
						mScale = getManager().mmToPixelsInt(1) / 20.0f;
					} else {
						mScale = Math.min((double) (borderWidth / labelWidth), (double) (borderHeight / labelHeight));
					}
					drawNineSlice(context.canvas, bitmap, left, top, right, bottom, mScale, true);
				}
			}
		}

		// The tail hint is drawn only in the editor, never in previews or prints.
		if (isFlagLabel() && context.result == BaseControl.DrawResult.Editor) {
			drawTailRegionHint(context);
		}

		LabelParams curPrinter = LabelParams.defaultParams;
		// The grid is drawn only in the editor, in cell-alignment mode, when the printer supports
		// a grid. Lines start one step in and stop before the far edge, and a flag label's tail
		// length is taken off the width. For a 40 mm label with a 5 mm grid, seven lines are drawn
		// at 5..35 mm.
		if (curPrinter.isSupportGrid() && getOperationMode() == LabelView.OperationMode.CellAlignment && context.result == BaseControl.DrawResult.Editor) {
			float gridSize = getManager().mmToPixels(curPrinter.getGridSize());
			float labelWidth = isFlagLabel() ? (getDeviceWidth() - getManager().mmToPixels(getTailLength())) : getDeviceWidth();
			float labelHeight = getDeviceHeight();
			int gridColor = curPrinter.getGridColor();

			Paint paint = new Paint();
			paint.setColor(gridColor);

			for (int i = 1; i < labelWidth / gridSize; i++) {
				context.canvas.drawLine(gridSize * i, 0, gridSize * i, labelHeight, paint);
			}
			for (int j = 1; j < labelHeight / gridSize; j++) {
				context.canvas.drawLine(0, gridSize * j, labelWidth, gridSize * j, paint);
			}
		}

		// 绘制多行打印
		List<Rect> mirrorRects = getMirrorRects(context.width, context.height);
		// With several color layers, and not when printing, the children are drawn once per layer
		// rectangle. Each pass is clipped to its rectangle and sets currentIndex so getDrawColor
		// returns that layer's color, and save/restore drops the clip before the next layer.
		if (context.result != BaseControl.DrawResult.Print && mirrorRects != null && mirrorRects.size() > 0) {
			for (int i = 0; i < mirrorRects.size(); i++) {
				currentIndex = i;
				context.canvas.save();
				context.canvas.clipRect(mirrorRects.get(i));
				super.onDraw(context);
				if (isBackgroundPhotoFrame()) {
					drawBackground(context);
				}
				drawRotatedMirror(context);
				drawMirrorGrid(context);
				context.canvas.restore();
			}
		} else {
			super.onDraw(context);
			if (isBackgroundPhotoFrame()) {
				drawBackground(context);
			}
			drawRotatedMirror(context);
			drawMirrorGrid(context);
		}
		// Reset so getDrawColor calls made outside drawing use the first layer.
		currentIndex = 0;
	}

	/**
	 * Draws the background image stretched over the whole label when its file exists. Otherwise it
	 * fills the label with the params' background color and outlines it, using the single-border
	 * color when nothing is selected and selection is enabled, and the label border color in every
	 * other case.
	 */
	private void drawBackground(BaseControl.DrawContext context) {
		String bgFileName = getDocument().getDirectoryPath() + getBackground();
		Bitmap bitmap = null;
		if (FileUtils.exists(bgFileName)) {
			bitmap = DzBitmap.decodeFile(bgFileName);
		}

		if (isBackgroundPhotoFrame() && context.result == BaseControl.DrawResult.Print) {
			// For printing, a photo-frame background first goes through DzBitmap.forPrint.
			bitmap = DzBitmap.forPrint(bitmap);
		}

		LabelParams manager = getManager();
		// 设备逻辑圆角
		float corner = manager.mmToPixels(0.0F);
		RectF rectF = new RectF(0.0F, 0.0F, getDeviceWidth(), getDeviceHeight());
		if (bitmap == null) {
			context.paint.setColor(manager.backgroundColor);
			context.paint.setStyle(Paint.Style.FILL);
			context.canvas.drawRoundRect(rectF, corner, corner, context.paint);
			// 标签边框
			if (getSelectionManager().getCount() == 0 && getSelectionMode() != SelectionManager.SelectionMode.None) {
				context.paint.setColor(BaseControl.borderColorSingle);
			} else {
				context.paint.setColor(BaseControl.borderColorLabel);
			}
			context.paint.setStyle(Paint.Style.STROKE);
			context.paint.setStrokeWidth(1.0F);
			context.canvas.drawRoundRect(rectF, corner, corner, context.paint);
		} else {
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dst = new Rect(0, 0, (int) getDeviceWidth(), (int) getDeviceHeight());
			context.canvas.drawBitmap(bitmap, src, dst, context.paint);
			// The bitmap is decoded again on every call, so it is recycled right after drawing.
			bitmap.recycle();
		}
	}

	/**
	 * 绘制标签的背景框（九宫格或者整图拉伸）
	 */
	private void drawBackgroundImage(Canvas canvas, boolean isImageSrc) {
		int scaleSlice = 20;
		LabelParams DzPrinter = getManager();
		// 默认边框路径
		String borderFile = getDocument().getDirectoryPath() + getBorder();
		if (!FileUtils.exists(borderFile)) {
			return;
		}

		float paperWidth = getLabelWidth();
		float paperHeight = getLabelHeight();
		int dstPaperWidth = (int) DzPrinter.mmToPixels(paperWidth);
		int dstPaperHeight = (int) DzPrinter.mmToPixels(paperHeight);
		int wDrawWidth = (int) DzPrinter.mmToViewLength(paperWidth);
		int wDrawHeight = (int) DzPrinter.mmToViewLength(paperHeight);
		Bitmap bitmap = DzBitmap.loadBitmap(borderFile, 0, 0, getDrawColor());
		if (bitmap == null) {
			return;
		}
		boolean isToRotate;
		boolean isToReverse;
		if (LabelParams.flagDefaultOff) {
			float rect1 = (float) bitmap.getHeight() / bitmap.getWidth();
			float rect2 = (float) wDrawHeight / wDrawWidth;
			double bitmapRate = rect1;
			// 边框图片与标签的横竖方向不一致时旋转图片
			isToRotate = (bitmapRate > 1.1 && rect2 < 1.0F) || (bitmapRate < 0.9 && rect2 > 1.0F);
			if (isToRotate) {
				bitmap = DzBitmap.rotate(bitmap, DzBitmap.Direction.Right90, Bitmap.Config.ARGB_8888);
			}
			// 绘制lable是否需要翻转
			isToReverse = bitmapRate < 1.0;
		} else {
			isToRotate = false;
			isToReverse = false;
		}
		boolean isSvg = StringUtils.endsWithText(borderFile, "svg_dtmp");
		// 为边框留出四周的边距
		int xOffset;
		int yOffset;
		if (!isSvg && !LabelParams.flagDefaultOff) {
			yOffset = 0;
			xOffset = 0;
		} else {
			// Svg borders, or any border while the flag is on, get a 1 mm margin on every side: in
			// view units for the view size and in printer pixels for the paper size. xOffset and
			// yOffset both become the 1 mm pixel offset.
			int margin = Math.round(DzPrinter.mmToViewLengthD(1.0)) * 2;
			wDrawWidth -= margin;
			wDrawHeight -= margin;
			yOffset = Math.round(DzPrinter.mmToPixelsD(1.0));
			margin = yOffset * 2;
			dstPaperWidth -= margin;
			dstPaperHeight -= margin;
			xOffset = yOffset;
		}
		// A zero border scale on the label falls back to the default params' scale.
		double scale = getBorderScale();
		if (getBorderScale() == 0.0F) {
			scale = LabelParams.defaultParams.getBorderScale();
		}
		int drawWidth, drawHeight;
		// A positive scale fits the image into the view while keeping its aspect, then multiplies
		// by scale. A 300×100 image in a 200×200 view fits as 200×66, and scale 0.5 gives 100×33.
		if (scale > 0.0) {
			int borderHeight = bitmap.getHeight() * wDrawWidth / bitmap.getWidth();
			int borderWidth;
			if (borderHeight > wDrawHeight) {
				borderWidth = bitmap.getWidth() * wDrawHeight / bitmap.getHeight();
				borderHeight = wDrawHeight;
			} else {
				borderWidth = wDrawWidth;
			}
			drawWidth = (int) (borderWidth * scale);
			drawHeight = (int) (borderHeight * scale);
		} else {
			drawWidth = (int) DzPrinter.mmToPixelsInt(bitmap.getWidth() / scaleSlice);
			drawHeight = (int) DzPrinter.mmToPixelsInt(bitmap.getHeight() / scaleSlice);
			double widthRate = (float) drawWidth / wDrawWidth;
			double heightRate = (float) drawHeight / wDrawHeight;
			if (widthRate > 1.0 || heightRate > 1.0) {
				// 按照大比例进行缩放
				double scaleMax = Math.max(widthRate, heightRate);
				drawWidth = (int) (drawWidth / scaleMax);
				drawHeight = (int) (drawHeight / scaleMax);
			}
		}
		// Svg borders are rendered again at the target size, with width and height swapped before
		// rotating; other borders are scaled.
		if (isSvg) {
			if (isToRotate) {
				Bitmap rotateBitmap = DzBitmap.loadBitmap(borderFile, drawHeight, drawWidth, getDrawColor());
				bitmap = DzBitmap.rotate(rotateBitmap, isToReverse ? DzBitmap.Direction.Left90 : DzBitmap.Direction.Right90, Bitmap.Config.ARGB_8888);
			} else {
				bitmap = DzBitmap.loadBitmap(borderFile, drawWidth, drawHeight, getDrawColor());
			}
		} else {
			bitmap = DzBitmap.scale(bitmap, drawWidth, drawHeight);
		}
		Paint paint = new Paint();
		// 边框比标签更细长时直接整图拉伸
		if (dstPaperWidth > dstPaperHeight) {
			if ((float) drawWidth / drawHeight > (float) dstPaperWidth / dstPaperHeight) {
				RectF rectSource = new RectF(xOffset, yOffset, xOffset + dstPaperWidth, yOffset + dstPaperHeight);
				canvas.drawBitmap(bitmap, null, rectSource, paint);
				return;
			}
		} else if ((float) drawHeight / drawWidth > (float) dstPaperHeight / dstPaperWidth) {
			RectF rectSource = new RectF(xOffset, yOffset, xOffset + dstPaperWidth, yOffset + dstPaperHeight);
			canvas.drawBitmap(bitmap, null, rectSource, paint);
			return;
		}

		// 九宫格处理
		if (isImageSrc) {
			// 两端保留，中间部分平铺
			int viewRate = wDrawHeight / wDrawWidth;
			int middleSrc;
			float sripeScale;
			int leftSrc, rightSrc, topSrc, bottomSrc;
			int leftDst, rightDst, topDst, bottomDst;
			int middleDst;
			if (viewRate < 1) {
				// The left and right caps are each 45% of the image width, leaving about 10% as
				// the repeating middle. sripeScale maps the image height onto the paper height.
				leftSrc = (int) Math.floor(bitmap.getWidth() * 0.45F);
				rightSrc = (int) Math.floor(bitmap.getWidth() * 0.45F);
				middleSrc = bitmap.getWidth() - leftSrc - rightSrc;
				sripeScale = (float) bitmap.getHeight() / dstPaperHeight;
				leftDst = (int) (leftSrc / sripeScale);
				rightDst = (int) (rightSrc / sripeScale);
				middleDst = dstPaperWidth - leftDst - rightDst;
				topSrc = 0;
				bottomSrc = 0;
				bottomDst = 0;
				topDst = 0;
			} else {
				topSrc = (int) Math.floor(bitmap.getHeight() * 0.45F);
				bottomSrc = (int) Math.floor(bitmap.getHeight() * 0.45F);
				middleSrc = bitmap.getHeight() - topSrc - bottomSrc;
				sripeScale = (float) bitmap.getWidth() / dstPaperWidth;
				topDst = (int) (topSrc / sripeScale);
				bottomDst = (int) (bottomSrc / sripeScale);
				middleDst = dstPaperHeight - topDst - bottomDst;
				leftDst = 0;
				rightSrc = 0;
				rightDst = 0;
				leftSrc = 0;
			}
			// tileDst is the middle band's length on paper. The paper length is cut by whatever is
			// left after whole tiles, and half of that is added as a shift. For middleDst 105 and
			// tileDst 20, 5 is left, so the width shrinks by 5 and x moves by 2.
			int tileDst = (int) (middleSrc / sripeScale);
			int remainder = middleDst - middleDst / tileDst * tileDst;
			int halfRemainder = (int) Math.ceil(remainder / 2);
			if (viewRate < 1) {
				if (remainder > 0) {
					dstPaperWidth -= remainder;
					xOffset += halfRemainder;
				}
				float left = xOffset;
				float top = yOffset;
				canvas.drawBitmap(bitmap, new Rect(0, 0, leftSrc, drawHeight),
						new RectF(left, top, leftDst + left, dstPaperHeight + top), paint);
				// Tiles begin right after the left cap and continue until they reach the right
				// cap's start. The right cap is then drawn against the paper's right edge.
				for (; leftDst < dstPaperWidth - rightDst; leftDst += tileDst) {
					int x = xOffset + leftDst;
					canvas.drawBitmap(bitmap, new Rect(leftSrc, 0, drawWidth - rightSrc, drawHeight),
							new RectF(x - 0.0F, top, x + tileDst + 0.0F, yOffset + dstPaperHeight), paint);
				}
				int right = xOffset + dstPaperWidth;
				canvas.drawBitmap(bitmap, new Rect(drawWidth - rightSrc, 0, drawWidth, drawHeight),
						new RectF(right - rightDst, top, right, yOffset + dstPaperHeight), paint);
			} else {
				if (remainder > 0) {
					yOffset += halfRemainder;
					dstPaperHeight -= remainder;
				}
				float left = xOffset;
				float right = xOffset + dstPaperWidth;
				canvas.drawBitmap(bitmap, new Rect(0, 0, drawWidth, topSrc),
						new RectF(left, yOffset, right, yOffset + topDst), paint);
				for (; topDst < dstPaperHeight - bottomDst; topDst += tileDst) {
					int y = yOffset + topDst;
					canvas.drawBitmap(bitmap, new Rect(0, topSrc, drawWidth, drawHeight - bottomSrc),
							new RectF(left, y - 0.0F, right, y + tileDst + 0.0F), paint);
				}
				int bottom = yOffset + dstPaperHeight;
				canvas.drawBitmap(bitmap, new Rect(0, drawHeight - bottomSrc, drawWidth, drawHeight),
						new RectF(left, bottom - bottomDst, right, bottom), paint);
			}
		} else {
			// 两端保留，中间部分拉伸
			int viewRate = wDrawHeight / wDrawWidth;
			int leftSrc, rightSrc, topSrc, bottomSrc;
			int leftDst, rightDst, topDst, bottomDst;
			if (viewRate < 1) {
				leftSrc = (int) Math.floor(bitmap.getWidth() * 0.5F);
				rightSrc = leftSrc - 1;
				float sripeScale = (float) bitmap.getHeight() / dstPaperHeight;
				this.sliceScale = sripeScale;
				rightDst = (int) (rightSrc / sripeScale);
				leftDst = (int) (leftSrc / sripeScale);
				bottomDst = 0;
				topSrc = 0;
				bottomSrc = 0;
				topDst = 0;
			} else {
				topSrc = (int) Math.floor(bitmap.getHeight() * 0.5F);
				bottomSrc = topSrc - 1;
				// 纵向的比例
				float sripeScale = (float) bitmap.getWidth() / dstPaperWidth;
				this.sliceScale = sripeScale;
				topDst = (int) (topSrc / sripeScale);
				bottomDst = (int) (bottomSrc / sripeScale);
				leftDst = 0;
				leftSrc = 0;
				rightSrc = 0;
				rightDst = 0;
			}
			if (viewRate < 1) {
				float left = xOffset;
				float top = yOffset;
				canvas.drawBitmap(bitmap, new Rect(0, 0, leftSrc, drawHeight),
						new RectF(left, top, leftDst + left, dstPaperHeight + top), paint);
				int rightSrcStart = drawWidth - rightSrc;
				int right = xOffset + dstPaperWidth;
				float rightStart = right - rightDst;
				float bottom = yOffset + dstPaperHeight;
				canvas.drawBitmap(bitmap, new Rect(leftSrc, 0, rightSrcStart, drawHeight),
						new RectF(xOffset + leftDst, top, rightStart, bottom), paint);
				canvas.drawBitmap(bitmap, new Rect(rightSrcStart, 0, drawWidth, drawHeight),
						new RectF(rightStart, top, right, bottom), paint);
			} else {
				float left = xOffset;
				int top = yOffset;
				float right = dstPaperWidth + xOffset;
				canvas.drawBitmap(bitmap, new Rect(0, 0, drawWidth, topSrc),
						new RectF(left, top, right, xOffset + topDst), paint);
				int middleSrcEnd = drawHeight - bottomSrc;
				int bottom = top + dstPaperHeight;
				float bottomStart = bottom - bottomDst;
				canvas.drawBitmap(bitmap, new Rect(0, topSrc, drawWidth, middleSrcEnd),
						new RectF(left, top + topDst, right, bottomStart), paint);
				canvas.drawBitmap(bitmap, new Rect(0, middleSrcEnd, drawWidth, drawHeight),
						new RectF(left, bottomStart, right, bottom), paint);
			}
		}
	}

	/**
	 * 按九宫格绘制边框图片，四角按比例缩放，可选平铺四边
	 */
	private void drawNineSlice(Canvas canvas, Bitmap bitmap, int left, int top, int right, int bottom, double scaleW, boolean isFillContent) {
		if (bitmap == null) {
			return;
		}
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		float border = getManager().mmToPixelsInt(1);
		float paperWidthPixels = getManager().mmToPixels(getLabelWidth());
		float doubleBorder = 2.0F * border;
		double paperWidth = paperWidthPixels - doubleBorder;
		double paperHeight = getManager().mmToPixels(getLabelHeight()) - doubleBorder;
		double bitmapWidthD = bitmapWidth;
		double bitmapHeightD = bitmapHeight;
		double wholeRate = Math.min(paperWidth / bitmapWidthD, paperHeight / bitmapHeightD);
		if (!(scaleW > 0.0)) {
			scaleW = 1.0;
		}
		double rate;
		if (scaleW < wholeRate) {
			rate = scaleW;
		} else {
			rate = Math.min(scaleW, wholeRate);
		}
		if (getBorderScale() != 0.0F) {
			rate *= (double) getBorderScale();
		}
		int maxBitmapWidth = (int) Math.floor(bitmapWidthD * rate);
		int maxBitmapHeight = (int) Math.floor(bitmapHeightD * rate);
		int srcLeft = (int) Math.floor(left);
		int srcTop = (int) Math.floor(top);
		int srcRight = (int) Math.ceil(right);
		int srcBottom = (int) Math.ceil(bottom);
		int srcMiddleWidth = srcRight - srcLeft;
		int srcMiddleHeight = srcBottom - srcTop;
		int dstLeft = (int) Math.floor(srcLeft * rate);
		int dstTop = (int) Math.floor(srcTop * rate);
		int dstRight = (int) Math.ceil(srcRight * rate);
		int dstBottom = (int) Math.ceil(srcBottom * rate);
		// These are where the right and bottom corners begin, chosen so the corners end at the
		// inset paper edge.
		int rightStart = (int) (paperWidth - (maxBitmapWidth - dstRight));
		int bottomStart = (int) (paperHeight - (maxBitmapHeight - dstBottom));
		Paint centerPaint = new Paint();
		int tileHeight = dstBottom - dstTop;
		int tileWidth = dstRight - dstLeft;

		float leftEnd = dstLeft + border;
		float topEnd = dstTop + border;
		float rightStartX = rightStart + border;
		float rightEnd = (int) paperWidth + border;
		float bottomStartY = bottomStart + border;
		float bottomEnd = (int) paperHeight + border;

		// 四个角
		canvas.drawBitmap(bitmap, new Rect(0, 0, srcLeft, srcTop), new RectF(border, border, leftEnd, topEnd), centerPaint);
		canvas.drawBitmap(bitmap, new Rect(srcRight, 0, bitmapWidth, srcTop), new RectF(rightStartX, border, rightEnd, topEnd), centerPaint);
		canvas.drawBitmap(bitmap, new Rect(0, srcBottom, srcLeft, bitmapHeight), new RectF(border, bottomStartY, leftEnd, bottomEnd), centerPaint);
		canvas.drawBitmap(bitmap, new Rect(srcRight, srcBottom, bitmapWidth, bitmapHeight), new RectF(rightStartX, bottomStartY, rightEnd, bottomEnd), centerPaint);
		if (isFillContent) {
			// 上下两边平铺
			while (dstLeft < rightStart) {
				int remain = rightStart - dstLeft;
				int srcEnd;
				int dstEnd;
				if (remain < tileWidth) {
					srcEnd = srcLeft + remain * srcMiddleWidth / tileWidth;
					dstEnd = rightStart;
				} else {
					dstEnd = dstLeft + tileWidth;
					srcEnd = srcLeft + srcMiddleWidth;
				}
				float x0 = dstLeft + border;
				float x1 = dstEnd + border;
				canvas.drawBitmap(bitmap, new Rect(srcLeft, 0, srcEnd, srcTop), new RectF(x0, border, x1, topEnd), centerPaint);
				canvas.drawBitmap(bitmap, new Rect(srcLeft, srcBottom, srcEnd, bitmapHeight), new RectF(x0, bottomStartY, x1, bottomEnd), centerPaint);
				dstLeft += tileWidth;
			}
			// 左右两边平铺
			for (; dstTop < bottomStart; dstTop += tileHeight) {
				int remain = bottomStart - dstTop;
				int srcEnd;
				int dstEnd;
				if (remain < tileHeight) {
					srcEnd = srcTop + remain * srcMiddleHeight / tileHeight;
					dstEnd = bottomStart;
				} else {
					dstEnd = dstTop + tileHeight;
					srcEnd = srcTop + srcMiddleHeight;
				}
				float y0 = dstTop + border;
				float y1 = dstEnd + border;
				canvas.drawBitmap(bitmap, new Rect(0, srcTop, srcLeft, srcEnd), new RectF(border, y0, leftEnd, y1), centerPaint);
				canvas.drawBitmap(bitmap, new Rect(srcRight, srcTop, bitmapWidth, srcEnd), new RectF(rightStartX, y0, rightEnd, y1), centerPaint);
			}
		}
	}

	/**
	 * In LT2RB mode, rotates the canvas 180 degrees around the centre of the usable area and draws
	 * the children again in a context carrying copy index 1 (drawMirrorGrid uses row × columns +
	 * column in that place). The rotation is still on the canvas when this method returns.
	 */
	private void drawRotatedMirror(BaseControl.DrawContext context) {
		if (getMirrorMode() == LabelControl.MirrorMode.LT2RB) {
			RectF bounds = getLocalBounds();
			RectF viewBounds = getManager().mmToViewRect(bounds);
			context.canvas.rotate(180.0f, viewBounds.centerX(), viewBounds.centerY());
			BaseControl.DrawContext frontContext = new BaseControl.DrawContext(
					context.canvas,
					context.paint,
					context.result,
					context.direction,
					context.width,
					context.height,
					true,
					1);

			super.drawChildren(frontContext);
		}
	}

	/**
	 * Draws a dashed strip 2 pixels tall along the bottom edge in alternating 4-pixel segments:
	 * black and white when printing, otherwise the control's paint and fill colors. The last
	 * segment is cut at the width.
	 */
	private void drawPerforation(BaseControl.DrawContext context) {
		int parity = 1;
		float next;
		for (float space = 0.0F; space < context.width; space = next) {
			context.paint.setColor(parity != 0 ? (context.result == BaseControl.DrawResult.Print ? Color.BLACK : getPaintColors(false)[0]) : (context.result == BaseControl.DrawResult.Print ? Color.WHITE : getFillColors(false)[0]));
			Canvas canvas = context.canvas;
			float top = context.height - 2.0F;
			next = space + 4.0F;
			canvas.drawRect(space, top, Math.min(next, context.width), context.height, context.paint);
			parity ^= 1;
		}
	}

	/**
	 * In Syntropy mode, draws the children again in every grid cell except the first. Each copy is
	 * shifted by column × column gap and row × row gap (mm converted to pixels) and wrapped in
	 * save/restore. A 2×2 grid with 10 mm gaps adds copies at (10,0), (0,10) and (10,10) mm.
	 */
	private void drawMirrorGrid(BaseControl.DrawContext context) {
		// 绘制镜像
		MirrorInfo pageInfo = getDocument().buildPageInfo();
		if (pageInfo != null && pageInfo.getMirrorMode() == MirrorMode.Syntropy) {
			int rows = pageInfo.getRowCount();
			int columns = pageInfo.getColCount();
			double colOffset = pageInfo.getColGap();
			double rowOffset = pageInfo.getRowGap();
			for (int i = 0; i < rows; i++) {
				double y = i * rowOffset;
				for (int j = 0; j < columns; j++) {
					// 第一个不绘制
					if (j != 0 || i != 0) {
						context.canvas.save();
						context.canvas.translate(getManager().mmToPixelsD(j * colOffset), getManager().mmToPixelsD(y));
						BaseControl.DrawContext frontContext = new BaseControl.DrawContext(
								context.canvas,
								context.paint,
								context.result,
								context.direction,
								context.width,
								context.height,
								true,
								i * columns + j);
						super.drawChildren(frontContext);
						context.canvas.restore();
					}
				}
			}
		}
	}

	/**
	 * Shades the tail rectangle in translucent black and writes the "cannot edit" hint in white.
	 * The text size is a sixth of the rectangle height, laid out in the middle 60% of its width
	 * and 40% of its height.
	 */
	private void drawTailRegionHint(BaseControl.DrawContext context) {
		if (! isFlagLabel()) return;
		RectF tailRect = getTailRect();
		if (tailRect == null) return;
		Paint paint = new Paint();
		paint.setColor(Color.argb(64, 0, 0, 0));
		RectF dstRectF = getManager().mmToViewRect(tailRect);
		context.canvas.drawRect(dstRectF, paint);
		Paint textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(dstRectF.height() / 6.0F);
		String strHint = ResourceStrings.getString(StringResourceIds.DzLabelEditor_tail_region_cannot_edit);
		BaseTextLayout staticLayout = new BaseTextLayout(textPaint,
				strHint,
				LabelUtils.toPixels(3.0), 0.0F, 0.0F,
				FontControl.AutoReturnMode.Char,
				BaseControl.HorizontalAlignment.Center,
				BaseControl.VerticalAlignment.Center,
				dstRectF.width() * 0.6f,
				dstRectF.height() * 0.4f);
		staticLayout.draw(context.canvas, textPaint, dstRectF.left + dstRectF.width() * 0.2f, dstRectF.top + dstRectF.height() * 0.3f);
	}

	/**
	 * Just for editor.
	 */
	public void setRotated(boolean _rotated) {
		rotated = _rotated;
	}

	/**
	 * Just for editor.
	 */
	public boolean isRotated() {
		return rotated;
	}

	@Override
	public String convertText(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		// 没有控件引用
		if (text.indexOf('[') < 0 && text.indexOf('\uff3b') < 0 && text.indexOf('\u3010') < 0) {
			return text;
		}

		text = text.replace("\\n", "\n");
		int startIdx = 0;
		String result = null;

		while (startIdx < text.length()) {
			List<Integer> indexes = new ArrayList<Integer>();
			//正常的中括号预找
			int indexOfHead = text.indexOf('[', startIdx);
			if (indexOfHead >= 0) indexes.add(indexOfHead);
			//全角的中括号预找
			int indexOfHeadFull = text.indexOf('\uff3b', startIdx);
			if (indexOfHeadFull >= 0) indexes.add(indexOfHeadFull);
			//cjk的中括号预找
			int indexOfHeadCjk = text.indexOf('\u3010', startIdx);
			if (indexOfHeadCjk >= 0) indexes.add(indexOfHeadCjk);

			//没有更多引用，直接拼接剩余的子串
			if (indexes.size() <= 0) {
				return result + text.substring(startIdx);
			}
			try {
				int indexOfStart = Collections.min(indexes);// 找到第一个开始控件头
				// Each closing bracket is searched for after an opening bracket of its own kind.
				// The one used is the one matching whichever opening bracket comes first.
				int indexOfTail = (indexOfHead < 0) ? -1 : text.indexOf(']', indexOfHead + 1);
				int indexOfTailFull = (indexOfHeadFull < 0) ? -1 : text.indexOf('\uff3d', indexOfHeadFull + 1);
				int indexOfTailCjk = (indexOfHeadCjk < 0) ? -1 : text.indexOf('\u3011', indexOfHeadCjk + 1);
				if (indexOfStart != indexOfHead) {
					indexOfTail = (indexOfStart == indexOfHeadFull) ? indexOfTailFull : indexOfTailCjk;
				}

				if (indexOfStart >= 0 && indexOfTail >= 0) {
					if (result == null) result = "";
					result += text.substring(startIdx, indexOfStart);

					String ctrlList = text.substring(indexOfStart + 1, indexOfTail).replace('\uff0c', ',');
					for (int indexOfCtrlSplit = 0; indexOfCtrlSplit < ctrlList.length();) {
						int indexOfComma = ctrlList.indexOf(',', indexOfCtrlSplit);
						int indexOfChangeLine = ctrlList.indexOf('\n', indexOfCtrlSplit);
						String segment;
						if (indexOfComma >= 0 && (indexOfComma < indexOfChangeLine || indexOfChangeLine < 0)) {
							segment = ctrlList.substring(indexOfCtrlSplit, indexOfComma);
							indexOfCtrlSplit = indexOfComma + 1;
						} else if (indexOfChangeLine >= 0) {
							segment = ctrlList.substring(indexOfCtrlSplit, indexOfChangeLine);
							indexOfCtrlSplit = indexOfChangeLine + 1;
						} else {
							segment = ctrlList.substring(indexOfCtrlSplit);
							// Moves past the end so the loop stops, and keeps the newline check
							// below from matching the last item.
							indexOfCtrlSplit = ctrlList.length() + 2;
						}

						String ret = lookupControlText(segment);
						result += (ret != null) ? ret : segment;
						// A newline is written only when this item ended at a newline.
						if (indexOfCtrlSplit == indexOfChangeLine + 1) {
							result += "\n";
						}
					}
					startIdx = indexOfTail + 1;
				} else if (result == null) {
					// An opening bracket without a closing one gives null when nothing has been
					// converted yet; otherwise the rest of the text is appended as is.
					return null;
				} else {
					return result + text.substring(startIdx);
				}
			} catch (Throwable t) {
				// On any exception, the text converted so far is returned.
				t.printStackTrace();
				return result;
			}
		}
		return result;
	}

	/**
	 * Resolves one 'type=id' item against the direct children. With no children the item comes
	 * back as is; without an id part it is wrapped in ASCII brackets again; an empty id returns
	 * the item. The first child that accepts the id decides: 'id=T1' gives '[' + value + ']',
	 * 'value=T1' gives '[]' followed by the value, and any other type gives '[]'. If no child
	 * accepts it, the item is returned.
	 */
	protected String lookupControlText(String seg) {
		List children = getChildList().getItems();
		if (children == null || children.size() <= 0) {
			return seg;
		}

		String[] s = StringUtils.splitByChars(seg, "=");
		if (s == null || s.length <= 1) {
			return "[" + seg + "]";
		}
		String type = s[0];
		String ctrlId = s[1];
		if (StringUtils.isEmpty(ctrlId)) {
			return seg;
		}

		for (BaseControl control : (List<BaseControl>) children) {
			if (control.acceptsString(ctrlId)) {
				String value = control.resolvePath(ctrlId);
				return StringUtils.equalsNullSafe(type, "id") ? "[" + value + "]" :
						StringUtils.equalsNullSafe(type, "value") ? "[]" + value :
								"[]";
			}
		}
		return seg;
	}

	/**
	 * Same bracket scanning as convertText, but each item is a field name resolved through
	 * getCellText for the given copy, so it reads spreadsheet cells or string values. Unlike
	 * convertText, text without brackets gives null, which getCellText treats as no expansion.
	 * Items are trimmed for the lookup, but an unresolved item keeps its untrimmed text.
	 */
	protected String expandText(int col, String text, int startCopyIndex, int totalCopyCount) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		// 没有控件引用
		if (text.indexOf('[') < 0 && text.indexOf('\uff3b') < 0 && text.indexOf('\u3010') < 0) {
			return null;
		}

		text = text.replace("\\n", "\n");
		int startIdx = 0;
		String result = null;

		while (startIdx < text.length()) {
			List<Integer> indexes = new ArrayList<Integer>();
			//正常的中括号预找
			int indexOfHead = text.indexOf('[', startIdx);
			if (indexOfHead >= 0) indexes.add(indexOfHead);
			//全角的中括号预找
			int indexOfHeadFull = text.indexOf('\uff3b', startIdx);
			if (indexOfHeadFull >= 0) indexes.add(indexOfHeadFull);
			//cjk的中括号预找
			int indexOfHeadCjk = text.indexOf('\u3010', startIdx);
			if (indexOfHeadCjk >= 0) indexes.add(indexOfHeadCjk);

			//没有更多引用，直接拼接剩余的子串
			if (indexes.size() <= 0) {
				return result + text.substring(startIdx);
			}
			int indexOfStart = Collections.min(indexes);// 找到第一个开始控件头
			int indexOfTail = (indexOfHead < 0) ? -1 : text.indexOf(']', indexOfHead + 1);
			int indexOfTailFull = (indexOfHeadFull < 0) ? -1 : text.indexOf('\uff3d', indexOfHeadFull + 1);
			int indexOfTailCjk = (indexOfHeadCjk < 0) ? -1 : text.indexOf('\u3011', indexOfHeadCjk + 1);
			if (indexOfStart != indexOfHead) {
				indexOfTail = (indexOfStart == indexOfHeadFull) ? indexOfTailFull : indexOfTailCjk;
			}

			if (indexOfStart >= 0 && indexOfTail >= 0) {
				if (result == null) result = "";
				result += text.substring(startIdx, indexOfStart);

				String ctrlList = text.substring(indexOfStart + 1, indexOfTail).replace('\uff0c', ',');
				for (int indexOfCtrlSplit = 0; indexOfCtrlSplit < ctrlList.length(); ) {
					int indexOfComma = ctrlList.indexOf(',', indexOfCtrlSplit);
					int indexOfChangeLine = ctrlList.indexOf('\n', indexOfCtrlSplit);
					String ctrlId;
					if (indexOfComma >= 0 && (indexOfComma < indexOfChangeLine || indexOfChangeLine < 0)) {
						ctrlId = ctrlList.substring(indexOfCtrlSplit, indexOfComma);
						indexOfCtrlSplit = indexOfComma + 1;
					} else if (indexOfChangeLine >= 0) {
						ctrlId = ctrlList.substring(indexOfCtrlSplit, indexOfChangeLine);
						indexOfCtrlSplit = indexOfChangeLine + 1;
					} else {
						ctrlId = ctrlList.substring(indexOfCtrlSplit);
						indexOfCtrlSplit = ctrlList.length() + 2;
					}

					String ret = getCellText(col, ctrlId.trim(), startCopyIndex, totalCopyCount);
					result += (ret != null) ? ret : ctrlId;
					if (indexOfCtrlSplit == indexOfChangeLine + 1) {
						result += "\n";
					}
				}
				startIdx = indexOfTail + 1;
			} else if (result == null) {
				return null;
			} else {
				return result + text.substring(startIdx);
			}
		}
		return result;
	}

	@Override
	public String getCellText(int col, String field, int startCopyIndex, int totalCopyCount) {
		ExcelData excelData = (col < 0) ? null : getExcelData();
		if (excelData != null && excelData.sheet != null) {
			int rowIndex = getCurrentPage() + getManager().pageOffset;
			if (isMultirowPrint()) {
				rowIndex--;
				rowIndex = rowIndex * getCopyCount() + startCopyIndex + 1 + totalCopyCount;
			}
			String rawValue;
			// Image columns give the image name rather than the cell value.
			if (excelData.sheet.isImageColumn(findColumnIndex(col, field))) {
				rawValue = excelData.sheet.getImageName(rowIndex, findColumnIndex(col, field));
			} else {
				rawValue = excelData.sheet.getCellValue(rowIndex, findColumnIndex(col, field));
			}
			// When there is no cell value, the field is treated as a bracket template and expanded
			// against the sheet with column 0.
			if (rawValue == null) {
				rawValue = expandText(0, field, startCopyIndex, totalCopyCount);
			}
			rawValue = StringUtils.nullToEmpty(rawValue);
			return rawValue;
		} else if (stringValues != null) {
			String key = StringUtils.normalizedKey(field);
			if (stringValues.containsKey(key)) {
				Object rawValue = stringValues.get(key);
				return (rawValue instanceof String) ? (String)rawValue : "";
			}
			// An unknown key is expanded with col −1, which keeps the nested getCellText calls
			// away from the sheet. For a negative col the result stays null, so callers can tell
			// that nothing matched.
			String rawValue = expandText(-1, field, startCopyIndex, totalCopyCount);
			if (col >= 0) {
				rawValue = StringUtils.nullToEmpty(rawValue);
			}
			return rawValue;
		} else {
			return expandText(0, field, startCopyIndex, totalCopyCount);
		}
	}

	@Override
	public int findColumnIndex(int col, String field) {
		ExcelData excelData = getExcelData();
		if (excelData != null && excelData.sheet != null) {
			if (col > 0 && col <= excelData.sheet.columnNames.size() && StringUtils.compareNullSafeIgnoreCase((String) excelData.sheet.columnNames.get(col - 1), field) == 0) {
				return col;
			}
			if (!TextUtils.isEmpty(field)) {
				int colCount = excelData.sheet.columnNames.size();
				for (int i = 0; i < colCount; i ++) {
					if (StringUtils.compareNullSafeIgnoreCase((String) excelData.sheet.columnNames.get(i), field) == 0) {
						return (i + 1);
					}
				}
			}
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * 打开Excel数据文件
	 */
	public static ExcelData openExcelFile(String excelFileName, boolean errorMode) {
		return openExcelData(AppConfig.dataDir, excelFileName, null, errorMode);
	}

	/**
	 * 打开Excel数据文件
	 */
	public static ExcelData openExcelData(String dataDir, String excelFileName, String sheetName, boolean errorMode) {
		if (!StringUtils.isEmpty(dataDir) && !StringUtils.isEmpty(excelFileName)) {
			String targetDir = FileUtils.withTrailingSlash(dataDir);
			FileUtils.makeDirs(targetDir);
			String sourceDir = FileUtils.getParentDir(excelFileName);
			String cPath;
			boolean moved = false;
			if (!TextUtils.isEmpty(sourceDir) && !StringUtils.equalsLoose(sourceDir, targetDir)) {
				cPath = targetDir + FileUtils.getFileName(excelFileName);
				if (StringUtils.startsWithIgnoreCase(excelFileName, targetDir)) {
					FileUtils.delete(cPath);
					// 移动到数据目录
					if (! FileUtils.moveFile(excelFileName, cPath)) {
						return null;
					}
					moved = true;
				} else {
					// 复制到数据目录
					if (! FileUtils.copyFile(excelFileName, cPath)) {
						return null;
					}
				}
			} else {
				cPath = TextUtils.isEmpty(sourceDir) ? targetDir + excelFileName : excelFileName;
				// When the file is used in place, sourceDir is cleared, so a failed load below
				// never deletes it. Only a copy is removed on failure; a moved file is moved back.
				sourceDir = null;
			}
			// 图片存放目录
			String imagesFolderPath = FileUtils.withTrailingSlash(FileUtils.replaceExtension(cPath, ".images"));
			DzExcel value = DzExcel.loadFile(cPath, imagesFolderPath, null, (int) LabelParams.defaultParams.getDpi(), errorMode);
			if (value == null) {
				if (moved) {
					FileUtils.moveFile(cPath, excelFileName);
				} else if (sourceDir != null) {
					FileUtils.delete(cPath);
				}
				return null;
			}
			// 打开指定的表名，若不存在则取第1张sheet
			DzExcel.DzSheet sheet = value.getSheet(sheetName);
			DzExcel.DzSheet dataSheet = (sheet == null) ? value.getFirstSheet() : sheet;
			// When the workbook has no sheet, the requested name is kept so it can still be saved.
			String name = (dataSheet != null) ? dataSheet.name : sheetName;
			return new ExcelData(FileUtils.getFileName(cPath), value, dataSheet, name, imagesFolderPath);
		}
		return null;
	}

	@Override
	public DzBitmap.Direction getDirection() {
		return DzBitmap.Direction.Normal;
	}

	/**
	 * Color layers: the printer page list for special sizes. Otherwise there is one layer per draw
	 * color, each an equal whole-millimetre share of the label width at offsets 0, w, 2w and so
	 * on; 40 mm with 3 colors gives width 13 at offsets 0, 13 and 26. Null when there are no draw
	 * colors.
	 */
	public List getColumnLayouts() {
		if (isSpecialSize()) {
			return LabelParams.pageList;
		}
		int[] ints = getDrawColors();
		if (ints != null && ints.length > 0) {
			int count = ints.length;
			List<ColorLayer> list = new ArrayList<ColorLayer>();
			int width = (int)(getLabelWidth() / count);
			for (int i = 0; i < count; i ++) {
				ColorLayer layout = new ColorLayer();
				layout.color = ints[i];
				layout.offset = i * width;
				layout.width = width;
				list.add(layout);
			}
			return list;
		}
		return null;
	}

	/**
	 * Color of the layer currently being drawn, or black when there are no layers or currentIndex
	 * is past the end.
	 */
	public int getDrawColor() {
		List layouts = getColumnLayouts();
		if (layouts != null) {
			int size = layouts.size();
			int index = currentIndex;
			if (size > index) {
				return ((ColorLayer) layouts.get(index)).color;
			}
		}
		return Color.BLACK;
	}

	/**
	 * 按颜色图层计算各图层的绘制区域，只有一个图层时返回null
	 */
	public List getMirrorRects(double width, double height) {
		List layouts = getColumnLayouts();
		if (layouts != null && !layouts.isEmpty()) {
			if (layouts.size() == 1) {
				return null;
			}
			// The printer's software flags decide where the band of layers sits on the page. With
			// both bits of 0x600 clear it is pushed to the far end; with 0x200 set it is centred;
			// otherwise it stays at the start. A band of zero width is never shifted.
			int flags = DzPrinterImpl.getInstance().getPrinterParam().softwareFlags;
			int alignMask = flags & 0x600;
			int maxRight = 0;
			int minLeft = 0;
			for (int i = 0; i < layouts.size(); i++) {
				ColorLayer layer = (ColorLayer) layouts.get(i);
				// minLeft and maxRight start at 0, so only negative offsets lower the left edge
				// and the band is always measured from at least 0.
				minLeft = (int) Math.min(getManager().mmToPixelsD(layer.offset), minLeft);
				maxRight = (int) Math.max(getManager().mmToPixelsD(layer.offset) + getManager().mmToPixelsD(layer.width), maxRight);
			}
			int totalWidth = maxRight - minLeft;
			boolean alignToEnd;
			boolean alignToCenter;
			if (totalWidth != 0) {
				alignToEnd = alignMask == 0;
				alignToCenter = (flags & 0x200) != 0;
			} else {
				alignToEnd = false;
				alignToCenter = false;
			}
			DzBitmap.Direction direction = getPrintDirection();
			List rects = new ArrayList<>();
			for (int i = 0; i < layouts.size(); i++) {
				ColorLayer layer = (ColorLayer) layouts.get(i);
				int start = (int) getManager().mmToPixelsD(layer.offset);
				int size = (int) getManager().mmToPixelsD(layer.width);
				int shift;
				// The 90-degree directions shift along the label height; Normal and Rotate180
				// shift along the width.
				if (direction != DzBitmap.Direction.Normal && direction != DzBitmap.Direction.Rotate180) {
					if (direction != DzBitmap.Direction.Right90 && direction != DzBitmap.Direction.Left90) {
						shift = 0;
					} else if (alignToEnd) {
						shift = (int) (height - totalWidth - minLeft * 2);
					} else if (!alignToCenter) {
						shift = 0;
					} else {
						shift = (int) ((height - totalWidth - minLeft * 2) * 0.5);
					}
				} else if (alignToEnd) {
					shift = (int) (width - totalWidth - minLeft * 2);
				} else if (!alignToCenter) {
					shift = 0;
				} else {
					shift = (int) ((width - totalWidth - minLeft * 2) * 0.5);
				}
				Rect rect;
				// Each rectangle spans the full size across the band. Rotate180 and Right90 count
				// positions from the far edge. For Normal, a 400-pixel width, a 300-pixel band and
				// end alignment give shift 100, so a layer at 0..150 maps to 100..250.
				if (direction == DzBitmap.Direction.Normal) {
					int pos = start + shift;
					rect = new Rect(pos, 0, size + pos, (int) height);
				} else if (direction == DzBitmap.Direction.Rotate180) {
					int pos = (int) (width - start - size - shift);
					rect = new Rect(pos, 0, size + pos, (int) height);
				} else if (direction == DzBitmap.Direction.Right90) {
					int pos = (int) (height - start - size - shift);
					rect = new Rect(0, pos, (int) width, size + pos);
				} else if (direction == DzBitmap.Direction.Left90) {
					int pos = start + shift;
					rect = new Rect(0, pos, (int) width, size + pos);
				} else {
					rect = null;
				}
				if (rect != null) {
					rects.add(rect);
				}
			}
			return rects;
		}
		return null;
	}

	/**
	 * Usable width and height, which leave out a flag label's tail.
	 */
	public float getPageWidth() { return getLocalBounds().width(); }

	public float getPageHeight() { return getLocalBounds().height(); }

	@Override
	public RectF getLocalBounds() {
		RectF bounds = new RectF(0.0F, 0.0F, getLabelWidth(), getLabelHeight());
		if (isFlagLabel()) {
			// 计算有效区域的尺寸
			float tailLength = getTailLength();
			switch (getTailDirection()) {
				case Left:
					if (tailLength < bounds.right) {
						bounds.left = tailLength;
					}
					break;
				case Up:
					if (tailLength < bounds.bottom) {
						bounds.top = tailLength;
					}
					break;
				case Right:
					if (tailLength < bounds.right) {
						bounds.right -= tailLength;
					}
					break;
				case Down:
					if (tailLength < bounds.bottom) {
						bounds.bottom -= tailLength;
					}
					break;
				default:
					break;
			}
		}
		return bounds;
	}

	/**
	 * The strip that getLocalBounds removes: for the same 50×20 label with a 10 mm right tail,
	 * (40,0,50,20). A tail that is not shorter leaves the whole label rectangle, and non-flag
	 * labels give null.
	 */
	public RectF getTailRect() {
		if (isFlagLabel()) {
			RectF bounds = new RectF(0.0F, 0.0F, getLabelWidth(), getLabelHeight());
			float tailLength = getTailLength();
			switch (getTailDirection()) {
				case Left:
					if (tailLength < bounds.right) {
						bounds.right = tailLength;
					}
					break;
				case Up:
					if (tailLength < bounds.bottom) {
						bounds.bottom = tailLength;
					}
					break;
				case Right:
					if (tailLength < bounds.right) {
						bounds.left = bounds.right - tailLength;
					}
					break;
				case Down:
					if (tailLength < bounds.bottom) {
						bounds.top = bounds.bottom - tailLength;
					}
					break;
				default:
					break;
			}
			return bounds;
		} else {
			return null;
		}
	}

	@Override
	public BaseControl.HitTestResult hitTest(PointF point) {
		BaseControl.HitTestResult result = super.hitTest(point);
		if ((result == null || result.control == this) && getMirrorMode() == MirrorMode.LT2RB) {
			RectF bounds = getLocalBounds();
			point.x = bounds.centerX() * 2.0F - point.x;
			point.y = bounds.centerY() * 2.0F - point.y;
			BaseControl.HitTestResult mirrored = super.hitTest(point);
			if (mirrored != null) {
				BaseControl control = mirrored.control;
				if (control != this) {
					result = new BaseControl.HitTestResult(BaseControl.HitTestPosition.Inside, control, true);
				}
			}
		}
		return result;
	}

	@Override
	public BaseControl hitTestChild(BaseControl child, BaseControl.HitTestPosition position, float x, float y, Map map) {
		return null;
	}

	/**
	 * Instantiates the registered type for the tag name, then applies its generic defaults
	 * followed by the per-type ones. Returns null for an empty name, an object that is not a
	 * control, or any exception.
	 */
	public BaseControl createControl(String typeName) {
		if (TextUtils.isEmpty(typeName)) {
			return null;
		}
		try {
			Object object = TagRegistry.instantiate(getManager(), typeName);
			if (!(object instanceof BaseControl)) {
				return null;
			}
			BaseControl control = (BaseControl) object;
			control.applyDefaults();
			initTypeDefaults(typeName, control);
			return control;
		} catch (Throwable t) {
			return null;
		}
	}

	@Override
	public void writeStringProperty(XmlSerializer serializer, PropertyDef property, String namespace) throws IOException {
		if (property != backgroundProperty && property != borderProperty) {
			String value = "";
			if (property == dataFileProperty) {
				String dataFile = getDataFile();
				if (!TextUtils.isEmpty(dataFile)) {
					if (getManager().embedResources) {
						value = BaseControl.encodeSecret(AppConfig.dataDir + dataFile, dataFile);
					} else {
						value = dataFile;
					}
				}
				XmlDocs.writeTextTag(serializer, property.name, value, namespace);
			} else if (property == dataSheetProperty) {
				ExcelData data = getExcelData();
				String sheetName = data != null ? data.sheetName : value;
				XmlDocs.writeTextTag(serializer, property.name, sheetName, namespace);
			} else {
				super.writeStringProperty(serializer, property, namespace);
			}
		} else {
			String name;
			if (property == backgroundProperty) {
				name = getBackground();
			} else {
				name = getBorder();
			}
			if (getManager().embedResources) {
				String embedded = BaseControl.encodeSecret(getDocument().getDirectoryPath() + name, FileUtils.getFileName(StringUtils.removeSuffix(name, "_dtmp")));
				XmlDocs.writeTextTag(serializer, property.name, embedded, namespace);
			} else {
				String plain = StringUtils.removeSuffix(name, "_dtmp");
				XmlDocs.writeTextTag(serializer, property.name, plain, namespace);
			}
		}
	}

	@Override
	public void onLoadFinished(boolean loaded) {
		super.onLoadFinished(loaded);
		if (loaded) {
			if (isVersionBefore("1.1")) {
				if (hasProperty(printDarknessProperty)) {
					int darkness = getPrintDarkness();
					if (darkness >= 1 && darkness <= 15) {
						setPrintDarkness(darkness - 1);
					} else {
						setPrintDarkness(255);
					}
				}
				if (hasProperty(printSpeedProperty)) {
					int speed = getPrintSpeed();
					if (speed >= 1 && speed <= 5) {
						setPrintSpeed(speed - 1);
					} else {
						setPrintSpeed(255);
					}
				}
			}
			if (isVersionBefore("1.4")) {
				if (!isFlagLabel()) {
					setMirrorMode(MirrorMode.None);
				}
				if (isVersionBefore("1.3")) {
					if (isMovementLocked()) {
						countChildren(true);
					}
					removeValue(obsoleteProperty);
				}
			}
		}
		setValue(versionProperty, versionProperty.defaultValue);
	}

	@Override
	public void release() {
		resetSelection();
		super.release();
	}

	/**
	 * Label width in view units, used to size the border bitmap.
	 */
	public float getWidthPixels() {
		return getManager().mmToViewLength(getLabelWidth());
	}

	/**
	 * Taller than 1.6 times the width: 20×40 gives 2.0, so the label is tall.
	 */
	public boolean isTall() {
		return getLabelHeight() / getLabelWidth() > 1.6;
	}

	public boolean isWide() {
		return getLabelWidth() / getLabelHeight() > 1.6;
	}

	public void resetSelection() {
		getSelectionManager().clearSelection();
	}

	/**
	 * Width across the feed direction: the label width when the print direction is upright, the
	 * height otherwise.
	 */
	public float getPaperWidth() {
		boolean isUpright = BaseControl.isUpright(getPrintDirection());
		if (isUpright) {
			return getLabelWidth();
		} else {
			return getLabelHeight();
		}
	}

	/**
	 * Length along the feed, plus the gap for every gap type except None. A 40×30 upright label
	 * with a 3 mm gap gives 33.
	 */
	public float getPaperLength() {
		boolean isUpright = BaseControl.isUpright(getPrintDirection());
		float length = isUpright ? getLabelHeight() : getLabelWidth();
		switch (getGapType()) {
			case None:
				break;
			default:
				length += getGapLength();
				break;
		}
		return length;
	}

	/**
	 * Only marks the environment as changed; the selection itself is not touched.
	 */
	public void setDefaultSelection() {
		markEnvironmentChanged(BaseControl.environmentKey);
	}

	public GapType getGapType() {
		return (GapType) getEnumOf(GapType.values(), gapTypeProperty);
	}

	public LabelType getLabelType() { return (LabelType) getEnumOf(LabelType.values(), labelTypeProperty); }

	/**
	 * Clears the selection, then selects the first child of the first selected control's parent. A
	 * control with no parent uses the label. When that parent has no children and is not the
	 * label, the parent itself is selected. Nothing happens when there is no selection.
	 */
	public void selectParent() {
		SelectionManager selectionManager = getSelectionManager();
		if (selectionManager == null) return;
		BaseControl control = selectionManager.getFirstControl();
		if (control == null) return;
		ContainerControl parent = control.getParent();
		if (parent == null) {
			parent = this;
		}
		selectionManager.clearSelection();
		if (selectionManager.isEmpty()) {
			BaseControl firstChild = parent.getFirstChild();
			if (firstChild != null) {
				selectionManager.selectControl(firstChild);
			} else if (parent != this) {
				selectionManager.selectControl(parent);
			}
		}
	}

	public void selectControl(BaseControl control) {
		if (control == null) {
			resetSelection();
		} else {
			getSelectionManager().selectControl(control);
		}
	}

	@Override
	public boolean isIndexSelectable(int unit) {
		if (unit == 0) {
			return true;
		}
		boolean isSelectable = super.isIndexSelectable(unit);
		// 有表格数据时按页移动
		if (hasExcelData(true)) {
			getExcelData();
			int newIndex = getCurrentPage() + unit;
			if (newIndex < 1) {
				newIndex = 1;
			} else if (newIndex > getPageCount()) {
				newIndex = getPageCount();
			}
			if (setCurrentPage(newIndex)) {
				return true;
			}
		}
		return isSelectable;
	}

}
