/*
 * Draws a QR, PDF417 or Data Matrix code from the control's encode text. encodeContent builds an
 * encoder hint map from the properties and returns a module matrix, and createBitmap turns that
 * matrix into a bitmap in the current paint and fill colors. getBitmap keeps screen bitmaps in
 * bitmapCache, keyed by color, and markInternalState drops the entry for the current color. After
 * most property changes, resetSnapshot clears that entry and resizes the control from the matrix
 * size. onDraw scales the bitmap into the box, snapping to whole-module multiples when the scale
 * is small. It renders a fresh bitmap for print and share output and recycles it after drawing.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import app.res.StringResourceIds;
import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;

import barcode.BarcodeMatrix;
import barcode.BitmapRenderer;
import barcode.DataMatrixEncoder;
import barcode.Pdf417Encoder;
import barcode.QrEncoder;
import com.google.zxing.pdf417.encoder.Dimensions;

import com.syrovia.common.DzConfig;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.common.EnumUtils;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.zxing.EncodeHintType;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码/条形码控件
 */

public class QRCodeControl extends ContentControl {

    // region 常量和类变量

    /**
     * 纠错等级
     */
    public enum EccLevel implements Serializable {
        /**
         * Each value wraps a zxing level; encodeContent sends it only for QR codes.
         */
        Low(ErrorCorrectionLevel.L),
        Middle(ErrorCorrectionLevel.M),
        Quality(ErrorCorrectionLevel.Q),
        High(ErrorCorrectionLevel.H),
        ;

        final ErrorCorrectionLevel level;

        EccLevel(ErrorCorrectionLevel l) {
            level = l;
        }

        /**
         * 获得zxing的纠错等级
         *
         * @return zxing的纠错等级
         */
        public ErrorCorrectionLevel getLevel() {
            return level;
        }
    }

    /**
     * 区域的大小
     */
    public enum ZoneSize implements EnumUtils.ValueEnum {
        /**
         * The number is sent as the MARGIN hint for QR codes.
         */
        None(0),
        Zone2(2),
        Zone4(4);

        final int value;

        ZoneSize(int z) {
            value = z;
        }

        @Override
        public int value() {
            return value;
        }
    }

    /**
     * 码类型
     */
    public enum CodeType implements EnumUtils.ValueEnum {
        /**
         * value() gives the int form that setCodeType accepts.
         */
        QRCode(0),
        PDF417(1),
        DataMatrix(2),
        ;

        final int code;

        CodeType(int c) {
            code = c;
        }

        @Override
        public int value() {
            return code;
        }
    }
    /**
     * DM码形状
     */
    public enum DMCodeShape implements EnumUtils.ValueEnum {
        /**
         * encodeContent maps Square to FORCE_SQUARE, Rectangle to FORCE_RECTANGLE and None to
         * FORCE_NONE.
         */
        None(0),
        Square(1),
        Rectangle(2),
        ;

        final int shapeValue;

        DMCodeShape(int c) {
            shapeValue = c;
        }

        @Override
        public int value() {
            return shapeValue;
        }
    }

    /**
     * getContent returns this when the content is empty, except in the Excel case.
     */
    public static final String emptyHint = DzConfig.getString(StringResourceIds.DzLabelEditor_empty_qrcode_hint);
    /**
     * Defaults to 1. resetSnapshot multiplies the matrix width and height by it before converting
     * pixels to millimetres.
     */
    public static final int minBarDots = DzConfig.getInt(StringResourceIds.DzLabelEditor_min_bar_dots, 1);
    /** 默认宽度 */
    public static final PropertyDef qrWidthProp = new PropertyDef(QRCodeControl.class, BaseControl.widthProp, 10.0);
    /** 默认高度 */
    public static final PropertyDef qrHeightProp = new PropertyDef(QRCodeControl.class, BaseControl.heightProp, 10.0);
    /** x方向的左右对齐方式 */
    public static final PropertyDef qrHorizontalAlignProp = new PropertyDef(QRCodeControl.class, BaseControl.horAlignmentProp, HorizontalAlignment.Center);
    /** y方向的顶对底对齐方式 */
    public static final PropertyDef qrVerticalAlignProp = new PropertyDef(QRCodeControl.class, BaseControl.verAlignmentProp, VerticalAlignment.Center);
    /** 二维码边框 */
    public static final PropertyDef zoneSizeProp = new PropertyDef(QRCodeControl.class, "zoneSize", ZoneSize.values(), ZoneSize.None, 2);
    /** 二维码的编码纠错等级 */
    public static final PropertyDef eccLevelProp = new PropertyDef(QRCodeControl.class, "eccLevel", EccLevel.values(), EccLevel.Low, 2);
    /** 码类型 */
    public static final PropertyDef codeTypeProp = new PropertyDef(QRCodeControl.class, "type", CodeType.values(), CodeType.QRCode, 34);
    /** 二维码的版本 */
    public static final PropertyDef versionProp = new PropertyDef(QRCodeControl.class, "version", 0, 2);
    /** 二维码的编码模式*/
    public static final PropertyDef modeProp = new PropertyDef(QRCodeControl.class, "mode", 0, 2);
    /** 二维码的掩码方式 */
    public static final PropertyDef maskProp = new PropertyDef(QRCodeControl.class, "mask", -1, 2);
    /** DM码形状 */
    public static final PropertyDef dmCodeShapeProp = new PropertyDef(QRCodeControl.class, "dmCodeShape", DMCodeShape.values(), DMCodeShape.None, 2);
    /** 开启二维码暗水印 */
    public static final PropertyDef waterMarkModeProp = new PropertyDef(QRCodeControl.class, "waterMarkMode", -1, 34);
    /** 二维码暗水印的种子 */
    public static final PropertyDef waterMarkSeedProp = new PropertyDef(QRCodeControl.class, "waterMarkSeed", 0, 2);

    /**
     * The tag string holds two names separated by a semicolon; create casts the context to
     * LabelParams.
     */
    protected static final TagRegistry.ClassEntry factory = new TagRegistry.ClassEntry(QRCodeControl.class, new XmlDocs.ClassCreator() {
        @Override
        public String getTagName() {
            return "Qrcode;Barcode2D";
        }

        @Override
        public Object create(XmlDocs.CreatorContext context) {
            return new QRCodeControl((LabelParams) context);
        }
    });

    /** 缓存的码图 */
    protected Map<String, Bitmap> bitmapCache;

    /**
     * When non-null, it is passed to the QR encoder as the RAWBYTES hint. setContent clears it.
     */
    protected Object rawBytes;

    // endregion

    // region 构造函数

    public QRCodeControl(LabelParams manager) {
        super(manager);
    }

    // endregion

    // region 公有属性

    public double getDefaultWidth() {
        return computeDefaultWidth();
    }

    /**
     * When isFlagSet0xc is true the size is a fixed 10. Otherwise a 40x30 label that is neither
     * wide nor tall gives min(40, 30) * 0.3 = 9, and a wide label 20 high gives 8.
     */
    public double computeDefaultWidth() {
        double size;
        if (isFlagSet0xc()) {
            size = 10;
        } else {
            LabelControl label = (LabelControl) getDocument().getSelf();
            if (label.isWide()) {
                size = label.getLabelHeight() * 0.4;
            } else if (label.isTall()) {
                size = label.getLabelWidth() * 0.4;
            } else {
                size = Math.min(label.getLabelWidth(), label.getLabelHeight()) * 0.3;
            }
        }
        return size;
    }

    public CodeType getCodeType() {
        return (CodeType) getEnumOf(CodeType.values(), codeTypeProp);
    }

    public DMCodeShape getDmCodeShape() {
        return (DMCodeShape) getEnumOf(DMCodeShape.values(), dmCodeShapeProp);
    }

    public EccLevel getEccLevel() {
        return (EccLevel) getEnumOf(EccLevel.values(), eccLevelProp);
    }

    public int getMask() {
        return getInt(maskProp);
    }

    public int getMode() {
        return getInt(modeProp);
    }

    public int getVersion() {
        return getInt(versionProp);
    }

    public int getWaterMarkMode() {
        return getInt(waterMarkModeProp);
    }

    public int getWaterMarkSeed() {
        return getInt(waterMarkSeedProp);
    }

    public ZoneSize getZoneSize() {
        return (ZoneSize) getEnumOf(ZoneSize.values(), zoneSizeProp);
    }

    /**
     * The raw int is passed to setValue, not a CodeType.
     */
    public boolean setCodeType(int type) {
        return setValue(codeTypeProp, type);
    }

    public boolean setDmCodeShape(int shape) {
        return setValue(dmCodeShapeProp, shape);
    }

    public boolean setEccLevel(EccLevel eccLevel) {
        return setValue(eccLevelProp, eccLevel);
    }

    public boolean setZoneSize(ZoneSize zoneSize) {
        return setValue(zoneSizeProp, zoneSize);
    }

    @Override
    public void markInternalState() {
        super.markInternalState();

        if (bitmapCache == null) {
            return;
        }
        // The key must be built exactly as in getBitmap, or the stale bitmap would stay cached.
        String key;
        if (isAntiColor()) {
            key = IntValue.toDecimalString(getFillColors(false)[0]) + "_B";
        } else {
            key = IntValue.toDecimalString(getPaintColors(false)[0]) + "_F";
        }
        bitmapCache.remove(key);
    }

    // endregion

    // region 公有方法

    @Override
    protected void resetSnapshot(PropertyDef prop) {
        super.resetSnapshot(prop);
        // Every property except lock movement and direction drops the cached bitmap and
        // re-encodes. A 21x21 matrix with minBarDots = 1 sizes the control to pixelsToMmInt(21) on
        // each side, and empty content gives 0 x 0.
        if (prop != BaseControl.lockMovementProp && prop != BaseControl.directionProp) {
            markInternalState();

            BarcodeMatrix matrix = encodeContent();
            if (matrix != null && matrix.bits != null) {
                setSizeInternal(getManager().pixelsToMmInt(matrix.width * minBarDots), getManager().pixelsToMmInt(matrix.height * minBarDots));
            } else {
                setSizeInternal(0, 0);
            }
        }
    }

    @Override
    protected void onDraw(DrawContext dc) {
        super.onDraw(dc);

        // On screen the cached bitmap is used. Print and share output always re-encodes and
        // renders with print colors, as does a screen draw with no cached bitmap.
        Bitmap bitmap = getBitmap();
        if (bitmap == null || dc.result == DrawResult.Print || dc.result == DrawResult.Share) {
            BarcodeMatrix matrix = encodeContent();
            if (matrix == null || matrix.bits == null) {
                bitmap = null;
            } else {
                bitmap = createBitmap(matrix, dc.result == DrawResult.Print || dc.result == DrawResult.Share);
            }
        }

        if (bitmap != null) {
            int finalImgWidth;
            int finalImgHeight;
            switch (getCodeType()) {
                case QRCode:{
                    // A QR code is square, with a side equal to the smaller box dimension. Below
                    // 2.5x the side snaps to a whole multiple of the bitmap width, so modules stay
                    // equal: a 25 px bitmap in a 60x80 box gives 60 px, scale 2.4, truncated to 2,
                    // so 50 px. A box smaller than the bitmap gives size 0. The added 0.0001 keeps
                    // a product such as 2.99999 from truncating one step down.
                    finalImgHeight = (int)(0.0001+Math.min(dc.width,  dc.height));
                    float qrScale = (float) finalImgHeight / bitmap.getWidth();
                    if (qrScale < 2.5f) {
                        finalImgHeight = bitmap.getWidth() * (int)(0.0001+qrScale);
                    }
                    finalImgWidth = finalImgHeight;
                }break;
                default:{
                    // When the box is relatively wider than the bitmap the height is fitted,
                    // otherwise the width, keeping the aspect ratio. A 100x30 bitmap in a 200x90
                    // box takes the width branch and gives 200x60 at scale 2.0, which the snap
                    // keeps at 2.
                    if (dc.width / dc.height > bitmap.getWidth() * 1.0f / bitmap.getHeight()) {
                        finalImgHeight = (int)(0.0001+dc.height);
                        finalImgWidth = bitmap.getWidth() * finalImgHeight / bitmap.getHeight();
                        float qrScale = (float) finalImgHeight / (float) bitmap.getHeight();
                        if(qrScale<2.5f){
                            finalImgWidth = bitmap.getWidth() * (int)(0.0001+qrScale);
                            finalImgHeight = bitmap.getHeight() * (int)(0.0001+qrScale);
                        }
                    } else {
                        finalImgWidth = (int)(0.0001+dc.width);
                        finalImgHeight = bitmap.getHeight() * finalImgWidth / bitmap.getWidth();
                        float qrScale = (float) finalImgWidth / (float) bitmap.getWidth();
                        if(qrScale<2.5f){
                            finalImgWidth = bitmap.getWidth() * (int)(0.0001+qrScale);
                            finalImgHeight = bitmap.getHeight() * (int)(0.0001+qrScale);
                        }
                    }
                }break;
            }

            int left;
            // Left gives 0, Right the remaining space, and anything else centers: a 60 px box with
            // a 50 px image gives left = 5.
            switch (getHorAlignment()) {
                case Left:
                    left = 0;
                    break;
                case Right:
                    left = (int) (dc.width - finalImgWidth);
                    break;
                default:
                    left = (int) ((dc.width - finalImgWidth) / 2f);
                    break;
            }

            int top;
            switch (getVerAlignment()) {
                case Top:
                    top = 0;
                    break;
                case Bottom:
                    top = (int) (dc.height - finalImgHeight);
                    break;
                default:
                    top = (int) ((dc.height - finalImgHeight) / 2f);
                    break;
            }

            // A null source rect draws the whole bitmap scaled into the target rect.
            dc.canvas.drawBitmap(bitmap, null, new Rect(left, top, left + finalImgWidth, top + finalImgHeight), dc.paint);
        }
        // Only a bitmap made for this draw is recycled; the cached one must stay usable.
        if (bitmap != null && bitmap != getBitmap()) {
            bitmap.recycle();
        }
    }

    @Override
    public TagRegistry.ClassEntry getType() {
        return factory;
    }

    @Override
    public String getDefaultText() {
        return emptyHint;
    }

    @Override
    public String getContent() {
        // Empty content under Excel content type with Excel data stays empty instead of showing
        // the hint. Other empty content returns the hint. Non-empty text is returned trimmed only
        // when StringUtils.hasHost accepts the trimmed form.
        String content = super.getContent();
        if (TextUtils.isEmpty(content) && getDocument().hasExcelData(false) && getContentType() == ContentType.Excel) {
            return content;
        } else if (TextUtils.isEmpty(content)) {
            return getDefaultText();
        }

        String trimmed = content.trim();
        if (StringUtils.hasHost(trimmed)) {
            return trimmed;
        }
        return content;
    }

    @Override
    public boolean setContent(String content) {
        // Reports a change when raw bytes were dropped, even if the text itself is unchanged.
        boolean isChanged = rawBytes != null;
        rawBytes = null;
        return super.setContent(content) || isChanged;
    }

    // endregion

    // region 私有方法

    @Override
    protected boolean isPersistent(PropertyDef prop) {
        if (prop == qrHorizontalAlignProp ||
                prop == qrVerticalAlignProp
                ) {
            return false;
        }
        return super.isPersistent(prop);
    }

    @Override
    protected int[] getPaintColors(boolean print) {
        // On screen under anti-color the modules use LabelParams.defaultParams.lastSelected
        // instead of the base paint color.
        if (!print && isAntiColor()) {
            return new int[]{LabelParams.defaultParams.lastSelected};
        }
        return super.getPaintColors(print);
    }
    @Override
    protected int[] getFillColors(boolean print) {
        // Same rule as the fill colors of a line: black or white when printing, and on screen
        // transparent unless anti-color is on.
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

    protected Bitmap createBitmap(BarcodeMatrix matrix, boolean forPrint) {

        if (matrix == null || matrix.bits == null)
            return null;

        getManager();
        // Only the first paint color and the first fill color are used; forPrint chooses print or
        // screen colors.
        int paint = getPaintColors(forPrint)[0];
        int fill = getFillColors(forPrint)[0];

        return BitmapRenderer.render(matrix.bits, paint, fill);
    }

    protected BarcodeMatrix encodeContent() {
        // Empty encode text yields null, which callers treat as no image and zero size.
        String content = getEncodeText();
        if (StringUtils.isEmpty(content)) {
            return null;
        }

        Map<EncodeHintType, Object> hints = new HashMap<>();

        CodeType codeType = getCodeType();
        if (codeType == CodeType.QRCode) {

            hints.put(EncodeHintType.ERROR_CORRECTION, getEccLevel().getLevel());
            hints.put(EncodeHintType.MARGIN, getZoneSize().value());

            int version = getVersion();
            if (version >= 1 && version <= 40) {
                hints.put(EncodeHintType.QRCODE_VERSION, version);
            }

            int mode = getMode();
            if (mode > 0) {
                hints.put(EncodeHintType.QRCODE_MODE, mode);
            }

            int mask = getMask();
            if (mask >= 0 && mask <= 7) {
                hints.put(EncodeHintType.QR_MASK_PATTERN, mask);
            }

            if (rawBytes != null) {
                hints.put(EncodeHintType.RAWBYTES, rawBytes);
            }

            int waterMarkMode = getWaterMarkMode();
            if (waterMarkMode >= 0 && waterMarkMode <= 4) {
                hints.put(EncodeHintType.DT_WATERMARK_MODE, waterMarkMode);
                hints.put(EncodeHintType.DT_WATERMARK_SEED, getWaterMarkSeed());
            }
            return new QrEncoder(hints).encode(content);
        } else if (codeType == CodeType.PDF417) {
            Pdf417Encoder encoder;

            // PDF417 ignores the QR properties and uses fixed hints. zxing's Dimensions takes
            // minimum and maximum columns, then minimum and maximum rows, so the symbol is held to
            // 2-30 of each.
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.ERROR_CORRECTION, 2);

            Dimensions dimensions = new Dimensions(2, 30, 2, 30);
            hints.put(EncodeHintType.PDF417_DIMENSIONS, dimensions);

            encoder = new Pdf417Encoder(hints);
            return encoder.encode(content);

        } else if (codeType == CodeType.DataMatrix) {
            DataMatrixEncoder encoder;

            // Data Matrix uses only the shape property from this control.
            switch (getDmCodeShape()) {
                case Square: {
                    hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
                }break;

                case Rectangle: {
                    hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE);
                }break;
                default: {
                    hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_NONE);
                }break;
            }

            encoder = new DataMatrixEncoder(hints);
            return encoder.encode(content);
        }

        else {
            return null;
        }
    }

    protected Bitmap getBitmap() {
        // The map is created on first use. A null result from encoding is not cached, so empty
        // content is re-encoded on every call.
        Bitmap bitmap;
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        String key;
        if (isAntiColor()) {
            key = IntValue.toDecimalString(getFillColors(false)[0]) + "_B";
        } else {
            key = IntValue.toDecimalString(getPaintColors(false)[0]) + "_F";
        }
        bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            bitmap = createBitmap(encodeContent(), false);
            if (bitmap != null) {
                bitmapCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void onUnknownTags(List unknownTags) {
        if (unknownTags == null) {
            return;
        }
        // The list holds PropertyDef entries. Only the ECC level and zone size are reset to their
        // defaults.
        for (PropertyDef tag : (List<PropertyDef>) unknownTags) {
            if (tag == eccLevelProp) {
                setEccLevel(EccLevel.Low);
            } else if (tag == zoneSizeProp) {
                setZoneSize(ZoneSize.None);
            }
        }
    }

    // endregion
}
