/*
 * A label-editor control that encodes its text as a one-dimensional barcode, sizes itself from the
 * encoded module matrix, and draws the bars with optional human-readable text. encodeBarcode
 * stores its EncodeInfo in encodeResult, which getEncodedText later reads, so text measuring and
 * drawing depend on an encode having run first. Rendered bars and EAN/UPC guard strips are cached
 * per paint color in two maps. markInternalState recycles both caches, and resetSnapshot calls it
 * before re-encoding and resizing. For EAN/UPC types with text shown, onDraw leaves seven modules
 * at each side for the outer digits and lays the digits out in module-based slots.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.syrovia.common.DzConfig;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.utils.LabelUtils;
import com.syrovia.zxing.BarcodeFormat;

import barcode.BarcodeData;
import barcode.BarcodeEncoder;
import barcode.EncodeResult;
import app.res.StringResourceIds;
import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;
import text.TextMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeControl extends FontControl {

    /**
     * Each constant carries its stored numeric code, the display name returned by toString, and
     * the encoder format. AUTO shares CODE_128, and getBarcodeType also turns AUTO into CODE128.
     */
    public enum BarcodeType implements EnumUtils.ValueEnum {

        UPCA(20, "UPC-A", BarcodeFormat.UPC_A),

        UPCE(21, "UPC-E", BarcodeFormat.UPC_E),

        EAN13(22, "EAN-13", BarcodeFormat.EAN_13),

        EAN8(23, "EAN-8", BarcodeFormat.EAN_8),

        CODE39(24, "CODE-39", BarcodeFormat.CODE_39),

        ITF25(25, "ITF-25", BarcodeFormat.ITF),

        CODABAR(26, "CODABAR", BarcodeFormat.CODABAR),

        CODE93(27, "CODE-93", BarcodeFormat.CODE_93),

        CODE128(28, "CODE-128", BarcodeFormat.CODE_128),

        ISBN(29, "ISBN", BarcodeFormat.ISBN),

        ECODE39(30, "ECODE-39", BarcodeFormat.ECODE_39),

        ITF14(31, "ITF-14", BarcodeFormat.ITF_14),

        ChinaPost(32, "CHINA POST", BarcodeFormat.CHINA_POST),

        Matrix25(33, "MATRIX-25", BarcodeFormat.MATRIX_25),

        Industrial25(34, "INDUSTRIAL-25", BarcodeFormat.INDUSTRIAL_25),

        AUTO(60, "AUTO", BarcodeFormat.CODE_128);

        final int code;
        final String displayName;
        final BarcodeFormat barcodeFormat;

        BarcodeType(int code, String displayName, BarcodeFormat barcodeFormat) {
            this.code = code;
            this.displayName = displayName;
            this.barcodeFormat = barcodeFormat;
        }

        @Override
        public String toString() {
            return displayName;
        }

        @Override
        public int value() {
            return code;
        }
    }

    /**
     * Bit 0x4 of the flags hides start/stop characters, so a clear bit means they are visible.
     */
    public boolean isStartStopVisible() {
        return (getBarcodeFlags() & 0x4) == 0;
    }

    /**
     * Showing clears bit 0x4 and hiding sets it, leaving the text-mode bits alone; for example,
     * flags 6 with value true becomes 2.
     */
    public boolean setStartStopVisible(boolean value) {
        int flags = getBarcodeFlags();
        return setBarcodeFlags(value ? (flags & (~4)) : (flags | 4));
    }

    public static final String EMPTY_BARCODE_HINT = DzConfig.getString(StringResourceIds.DzLabelEditor_empty_barcode_hint);
    /**
     * Multiplier from matrix modules to device pixels, used when sizing in resetSnapshot; it
     * defaults to 1.
     */
    public static final int MIN_BAR_DOTS = DzConfig.getInt(StringResourceIds.DzLabelEditor_min_bar_dots, 1);

    public static final PropertyDef heightProperty = new PropertyDef(BarcodeControl.class, heightProp, 30.0);
    public static final PropertyDef widthProperty = new PropertyDef(BarcodeControl.class, widthProp, 10.0);
    public static final PropertyDef nameProperty = new PropertyDef(BarcodeControl.class, FONT_NAME, "条形码");
    public static final PropertyDef fontSizeProperty = new PropertyDef(BarcodeControl.class, FONT_HEIGHT, LabelUtils.toLabelUnit(6.5));
    public static final PropertyDef alignmentProperty = new PropertyDef(BarcodeControl.class, horAlignmentProp, HorizontalAlignment.Center);
    public static final PropertyDef textAlignmentProperty = new PropertyDef(BarcodeControl.class, "textAlignment", HorizontalAlignment.values(), HorizontalAlignment.Center, 4098);
    public static final PropertyDef barcodeTypeProperty = new PropertyDef(BarcodeControl.class, "type;barcodeType", BarcodeType.values(), BarcodeType.CODE128, 4130);
    /**
     * The default flags value 2 means text mode 2 (text below the bars) with bit 0x4 clear, so
     * start/stop characters are visible.
     */
    public static final PropertyDef barcodeFlagsProperty = new PropertyDef(BarcodeControl.class, "flags;barcodeFlags", 2, 4130);

    /**
     * EAN-13 / ISBN 保护条
     */
    public final static List<BarcodeEncoder.Guard> ean13Guards = new ArrayList<BarcodeEncoder.Guard>();
    /**
     * EAN-8 保护条
     */
    public final static List<BarcodeEncoder.Guard> ean8Guards = new ArrayList<BarcodeEncoder.Guard>();
    /**
     * UPC-A 保护条
     */
    public final static List<BarcodeEncoder.Guard> upcaGuards = new ArrayList<BarcodeEncoder.Guard>();
    /**
     * UPC-E 保护条
     */
    public final static List<BarcodeEncoder.Guard> upceGuards = new ArrayList<BarcodeEncoder.Guard>();

    static {
        // These guard lists are passed to BarcodeEncoder.renderGuardBitmap by createGuardBitmap,
        // which picks one list by barcode type; ISBN shares the EAN-13 list.
        ean13Guards.add(new BarcodeEncoder.Guard(0, 3));
        ean13Guards.add(new BarcodeEncoder.Guard(46, 3));
        ean13Guards.add(new BarcodeEncoder.Guard(92, 3));

        ean8Guards.add(new BarcodeEncoder.Guard(0, 3));
        ean8Guards.add(new BarcodeEncoder.Guard(32, 3));
        ean8Guards.add(new BarcodeEncoder.Guard(64, 3));

        upcaGuards.add(new BarcodeEncoder.Guard(0, 10));
        upcaGuards.add(new BarcodeEncoder.Guard(46, 3));
        upcaGuards.add(new BarcodeEncoder.Guard(85, 10));

        upceGuards.add(new BarcodeEncoder.Guard(0, 3));
        upceGuards.add(new BarcodeEncoder.Guard(46, 5));
    }

    /**
     * The creator casts its context to LabelParams, so it only works when XML loading supplies a
     * LabelParams context.
     */
    protected static final TagRegistry.ClassEntry descriptor = new TagRegistry.ClassEntry(BarcodeControl.class, new XmlDocs.ClassCreator() {

        @Override
        public Object create(XmlDocs.CreatorContext context) {
            return new BarcodeControl((LabelParams) context);
        }

        @Override
        public String getTagName() {
            return "Barcode;Barcode1D";
        }
    });

    /**
     * Sample digits are used only for EAN-8, EAN-13, UPC-A, UPC-E and ISBN, each one digit shorter
     * than the full symbol (7 for EAN-8, 12 for EAN-13). Every other type shows the configured
     * empty-barcode hint.
     */
    @Override
    public String getDefaultText() {
        switch (getBarcodeType()) {
        case EAN8:
            return "6901234";
        case EAN13:
            return "690123456789";
        case UPCA:
            return "69012345678";
        case UPCE:
            return "0123456";
        case ISBN:
            return "978012345678";
        default:
            break;
        }

        return EMPTY_BARCODE_HINT;
    }

    /**
     * Written only by encodeBarcode. It is null when the content is empty, and it still holds the
     * raw content when encoding fails.
     */
    protected BarcodeData.EncodeInfo encodeResult;

    /**
     * Keyed by the hex of the first screen paint color, so a color change adds an entry instead of
     * reusing a bitmap drawn in the old color.
     */
    protected Map<String, Bitmap> barcodeBitmapCache;

    public BarcodeControl(LabelParams manager) {
        super(manager);
    }

    /**
     * Recycles every cached bar and guard bitmap and drops both maps, so the next getBarcodeBitmap
     * or getGuardBitmap call re-encodes and rebuilds them.
     */
    @Override
    public void markInternalState() {
        super.markInternalState();
        if (barcodeBitmapCache != null) {
            for (Map.Entry<String, Bitmap> entry : barcodeBitmapCache.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            barcodeBitmapCache = null;
        }

        if (guardBitmapCache != null) {
            for (Map.Entry<String, Bitmap> entry : guardBitmapCache.entrySet()) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            guardBitmapCache = null;
        }
    }

    /**
     * Changes to xorYKey or drawColorHexProp keep the caches and size; color-keyed caches make a
     * rebuild unnecessary there. Any other property clears the caches, re-encodes and recomputes
     * the control size.
     */
    @Override
    protected void resetSnapshot(PropertyDef property) {
        super.resetSnapshot(property);

        if (property == xorYKey || property == drawColorHexProp) {
            return;
        }

        markInternalState();

        EncodeResult result = encodeBarcode();
        if (result == null || result.matrix == null) {
            setSizeInternal(0, 0);
        } else {
            LabelParams params = getManager();
            // Width and height come from module counts times MIN_BAR_DOTS, converted to
            // millimetres. For example, 95 modules at 2 dots gives 190 pixels. Height is then held
            // to at least 1 mm.
            float w = params.pixelsToMmInt(result.width * MIN_BAR_DOTS);
            float h = params.pixelsToMmInt(result.height * MIN_BAR_DOTS);
            if (h < 1f) {
                h = 1f;
            }

            // When text is shown, height grows by the line width plus the measured character width
            // times the number of characters in the encoded text. getEncodedText reads the
            // encodeResult set by the encode just above.
            if (getTextMode() != 0) {
                Paint paint = createPaint(DrawResult.Print);
                final String barcode = getEncodedText();
                final float textWidth = TextMetrics.measureWidth(paint) * (float) TextMetrics.toChars(barcode).length;
                h += params.pixelsToMm(getLineWidth() + textWidth);
                // The caches were cleared above, so this call re-encodes and fills the guard
                // cache. A non-null result only happens for EAN/UPC types with text on. The 14
                // extra modules match the seven per side that onDraw reserves for the outer
                // digits.
                if (getGuardBitmap() != null) {
                    switch (getBarcodeType()) {
                    case EAN13:
                    case UPCA:
                    case UPCE:
                        w += params.pixelsToMmInt(MIN_BAR_DOTS * 14);
                        break;
                    case ISBN:
                        // ISBN also needs one more text line for the title printed above the bars.
                        h += params.pixelsToMm(textWidth + 0);
                        w += params.pixelsToMmInt(MIN_BAR_DOTS * 14);
                        break;
                    default:
                        break;
                    }
                }
            }

            setSizeInternal(w, h);
        }
    }

    /**
     * Empty content clears encodeResult and returns null, which callers treat as "draw nothing"
     * and size 0×0. A type without a format falls back to CODE_128. If the encoder returns null,
     * encodeResult still keeps the raw content, so getEncodedText has text to show.
     */
    protected EncodeResult encodeBarcode() {
        // get the barcode text to encode
        String content = getEncodeText();
        if (StringUtils.isEmpty(content)) {
            encodeResult = null;
            return null;
        }

        BarcodeFormat fmt = getBarcodeType().barcodeFormat;
        if (fmt == null) {
            fmt = BarcodeFormat.CODE_128;
        }

        EncodeResult result = new BarcodeEncoder(fmt).encode(content);
        encodeResult = (result == null) ? new BarcodeData.EncodeInfo(null, content, false, false, true) : result.info;
        return result;
    }

    /**
     * A miss encodes and renders with screen colors, then stores the result under the current
     * color key.
     */
    protected Bitmap getBarcodeBitmap() {
        if (barcodeBitmapCache == null) {
            barcodeBitmapCache = new HashMap<String, Bitmap>();
        }

        String key = IntValue.toHexString(getPaintColors(false)[0]);
        Bitmap bitmap = barcodeBitmapCache.get(key);
        if (bitmap == null) {
            EncodeResult result = encodeBarcode();
            bitmap = createBarcodeBitmap(result, false);
            barcodeBitmapCache.put(key, bitmap);
        }

        return bitmap;
    }

    /**
     * Either one millimetre in pixels, when LabelParams.flagEnabled is set, or a single pixel. It
     * is used as the gap between bars and text.
     */
    protected float getLineWidth() {
        return LabelParams.flagEnabled ? getManager().mmToPixelsInt(1) : 1;
    }

    /**
     * Renders the matrix at one pixel per module, using the first paint color for bars and the
     * first fill color for the background.
     */
    protected Bitmap createBarcodeBitmap(EncodeResult result, boolean printing) {
        if (result == null || result.matrix == null) {
            return null;
        }

        int[] paintColors = getPaintColors(printing);
        int[] fillColors = getFillColors(printing);
        Bitmap bitmap = BarcodeEncoder.renderBitmap(result.matrix, 1, paintColors[0], fillColors[0]);
        return bitmap;
    }

    /**
     * Printed output gets an opaque background, black when the control is anti-colored and white
     * otherwise. On screen the background stays transparent so the label shows through.
     */
    @Override
    protected int[] getFillColors(boolean printing) {
        if (printing) {
            if (isAntiColor()) {
                return new int[] {
                        Color.BLACK
                };
            } else {
                return new int[] {
                        Color.WHITE
                };
            }
        } else {
            return new int[] {
                    Color.TRANSPARENT
            };
        }
    }

    protected Map<String, Bitmap> guardBitmapCache;

    /**
     * Same color-keyed caching as getBarcodeBitmap, but it holds the guard-bar strip drawn under
     * EAN/UPC bars.
     */
    protected Bitmap getGuardBitmap() {
        if (guardBitmapCache == null) {
            guardBitmapCache = new HashMap<String, Bitmap>();
        }

        String key = IntValue.toHexString(getPaintColors(false)[0]);
        Bitmap bitmap = guardBitmapCache.get(key);
        if (bitmap == null) {
            EncodeResult result = encodeBarcode();
            bitmap = createGuardBitmap(result, false);
            guardBitmapCache.put(key, bitmap);
        }

        return bitmap;
    }

    /**
     * Returns null when text is hidden or the type has no guard list. That null is what turns off
     * the digit layout in onDraw and the 14-module widening in resetSnapshot.
     */
    protected Bitmap createGuardBitmap(EncodeResult result, boolean printing) {
        if (result == null || result.matrix == null) {
            return null;
        }

        if (getTextMode() == 0) {
            return null;
        }

        Bitmap bitmap = null;
        switch (getBarcodeType()) {
        case EAN8:
            bitmap = BarcodeEncoder.renderGuardBitmap(result.matrix, 1, getPaintColors(printing)[0], getFillColors(printing)[0], ean8Guards);
            break;
        case EAN13:
        case ISBN:
            bitmap = BarcodeEncoder.renderGuardBitmap(result.matrix, 1, getPaintColors(printing)[0], getFillColors(printing)[0], ean13Guards);
            break;
        case UPCA:
            bitmap = BarcodeEncoder.renderGuardBitmap(result.matrix, 1, getPaintColors(printing)[0], getFillColors(printing)[0], upcaGuards);
            break;
        case UPCE:
            bitmap = BarcodeEncoder.renderGuardBitmap(result.matrix, 1, getPaintColors(printing)[0], getFillColors(printing)[0], upceGuards);
            break;
        default:
            break;
        }

        return bitmap;
    }

    /**
     * Null and AUTO both resolve to CODE128, so callers never switch on AUTO.
     */
    public BarcodeType getBarcodeType() {
        BarcodeType barcodeType = (BarcodeType) getEnumOf(BarcodeType.values(), barcodeTypeProperty);
        if (barcodeType == null || barcodeType == BarcodeType.AUTO) {
            barcodeType = BarcodeType.CODE128;
        }
        return barcodeType;
    }

    public boolean setBarcodeType(BarcodeType value) {
        return setValue(barcodeTypeProperty, value);
    }


    public int getBarcodeFlags() {
        return getInt(barcodeFlagsProperty);
    }

    public boolean setBarcodeFlags(int value) {
        return setInt(barcodeFlagsProperty, value);
    }

    /**
     * The low two bits give the text mode: 0 shows no text, 1 puts it above the bars, and 2 puts
     * it below them.
     */
    public int getTextMode() {
        return getBarcodeFlags() & 0x3;
    }

    /**
     * Replaces only the two low bits. The value must fit in 0..3, or it spills into the start/stop
     * bit; for example, flags 6 with value 1 gives 5.
     */
    public boolean setTextMode(int value) {
        return setBarcodeFlags((getBarcodeFlags() & (~0x3)) | value);
    }

    public HorizontalAlignment getTextAlignment() {
        return (HorizontalAlignment) getEnumOf(HorizontalAlignment.values(), textAlignmentProperty);
    }

    public boolean setTextAlignment(HorizontalAlignment value) {
        return setValue(textAlignmentProperty, value);
    }

    /**
     * Horizontal and vertical alignment, character and line spacing, auto return and auto height
     * are not saved for barcodes.
     */
    @Override
    protected boolean isPersistent(PropertyDef property) {
        if (property == alignmentProperty || property == verAlignmentProp) {
            return false;
        }

        if (property == CHAR_SPACE || property == AUTO_RETURN) {
            return false;
        }

        if (property == AUTO_HEIGHT || property == LINE_SPACE) {
            return false;
        }

        return super.isPersistent(property);
    }

    @Override
    protected void onDraw(DrawContext ctx) {
        super.onDraw(ctx);

        // Screen drawing reuses the cached bitmaps. Print and share, or a cache miss, re-render
        // with printing colors so the opaque fill from getFillColors applies.
        Bitmap barcodeBitmap = getBarcodeBitmap();
        Bitmap guardBitmap = getGuardBitmap();
        if (barcodeBitmap == null || ctx.result == DrawResult.Print || ctx.result == DrawResult.Share) {
            EncodeResult result = encodeBarcode();
            if (result == null || result.matrix == null) {
                guardBitmap = null;
                barcodeBitmap = null;
            } else {
                barcodeBitmap = createBarcodeBitmap(result, ctx.result == DrawResult.Print || ctx.result == DrawResult.Share);
                guardBitmap = createGuardBitmap(result, ctx.result == DrawResult.Print || ctx.result == DrawResult.Share);
            }
        }

        int priorWidth = (int) Math.ceil(ctx.width);
        int priorHeight = (int) Math.ceil(ctx.height);

        float scale;
        int x = 0;
        int y = 0;
        int width = priorWidth;
        int height = barcodeBitmap == null ? 0 : priorHeight;
        if (barcodeBitmap != null) {
            scale = (float) width / (float) barcodeBitmap.getWidth();
            // If the area is less than twice the bitmap width, bars are drawn at native width and
            // aligned; otherwise they stretch over the full width. For example, width 150 with a
            // 95-module bitmap gives scale 1.58, free space 55, centered x = (55+1)/2 = 28, and
            // width 95.
            if (scale < 2.0f) {
                scale = Math.min(1, scale);
                x = Math.max(priorWidth - barcodeBitmap.getWidth(), 0);
                width = (int) Math.min(barcodeBitmap.getWidth(), ctx.width);
                switch (getHorAlignment()) {
                case Right:
                    break;
                case Left:
                    x = 0;
                    break;
                case Center:
                default:
                    x = (x + 1) / 2;
                    break;
                }
            }
        } else {
            // With no bars to draw, a freshly rendered guard strip is recycled, but the cached one
            // is kept.
            if (guardBitmap != null) {
                if (guardBitmap != getGuardBitmap()) {
                    guardBitmap.recycle();
                }

                guardBitmap = null;
            }

            scale = 0;
        }

        int textMode = getTextMode();
        if (textMode != 0) {
            String content = getEncodedText();
            float charWidth = TextMetrics.measureWidth(ctx.paint);
            float textWidth = charWidth * (float) TextMetrics.toChars(content).length;

            switch (getBarcodeType()) {
            case EAN13:
            case ISBN:
            case UPCA:
            case UPCE: {
                if (barcodeBitmap == null) {
                    break;
                }
                // 两侧各留 7 个模块宽度给首尾数字
                int totalWidth = (int) Math.ceil(ctx.width);
                scale = (float) totalWidth / (float) (barcodeBitmap.getWidth() + 14);
                int rightMargin;
                if (scale < 2.0f) {
                    scale = Math.min(1, scale);
                    int space = totalWidth - barcodeBitmap.getWidth();
                    rightMargin = space - 14;
                    switch (getHorAlignment()) {
                    case Left:
                        break;
                    case Right:
                        x = rightMargin;
                        rightMargin = 0;
                        break;
                    default:
                        x = (space - 13) / 2;
                        rightMargin /= 2;
                        break;
                    }

                    x = (int) (x + scale * 7);
                    rightMargin = (int) (rightMargin + scale * 7);
                } else {
                    rightMargin = (int) (scale * 7);
                    x = rightMargin;
                }
                width = totalWidth - (rightMargin + x);

                // ISBN moves the bars down by one character width for its title line and then
                // breaks. The other three types have no break here, so they fall into default,
                // which sets y back to 0.
                if (getBarcodeType() == BarcodeType.ISBN) {
                    y = (int) (scale * 0 + charWidth);
                    height -= y;
                    break;
                }
            }
            default:
                y = 0;
                break;
            }

            float lineWidth = getLineWidth();
            // Bar height gives up room for the text block and the gap above it.
            height = (int) (height - (textWidth + lineWidth));

            // Digits are placed in slots given in modules from the bar start and multiplied by
            // scale. The first digit sits in the left margin at -7..-1, and the UPC check digit
            // sits in the right margin past x + width.
            if (width > 0 && height > 0 && guardBitmap != null) {
                RectF textArea = new RectF(x, (y + height) + lineWidth, x + width, (y + height) + lineWidth + charWidth);
                switch (getBarcodeType()) {
                case ISBN:
                    // Builds the hyphenated title from the 13-digit content, then falls through to
                    // lay out the same lower digits as EAN-13.
                    createTopLayout(ctx, "ISBN " + content.substring(0, 3) + "-" + content.substring(3, 4) + "-" + content.substring(4, 7) + "-" + content.substring(7, 12) + "-" + content.substring(12, 13),
                            new RectF(x, 0, x + width, charWidth), HorizontalAlignment.Center);
                    // 下方数字与 EAN-13 相同
                case EAN13:
                    createTopLayout(ctx, content.substring(1, 7), new RectF(x + scale * 4, textArea.top, x + scale * 45, textArea.bottom), HorizontalAlignment.Stretch);
                    createTopLayout(ctx, content.substring(7, 13), new RectF(x + scale * 50, textArea.top, x + scale * 91, textArea.bottom), HorizontalAlignment.Stretch);
                    createTopLayout(ctx, content.substring(0, 1), new RectF(x - scale * 7, textArea.top, x - scale * 1, textArea.bottom), HorizontalAlignment.Right);
                    break;
                case EAN8:
                    createTopLayout(ctx, content.substring(0, 4), new RectF(x + scale * 4, textArea.top, x + scale * 31, textArea.bottom), HorizontalAlignment.Stretch);
                    createTopLayout(ctx, content.substring(4, 8), new RectF(x + scale * 36, textArea.top, x + scale * 63, textArea.bottom), HorizontalAlignment.Stretch);
                    break;
                case UPCA:
                    createTopLayout(ctx, content.substring(1, 6), new RectF(x + scale * 11, textArea.top, x + scale * 45, textArea.bottom), HorizontalAlignment.Stretch);
                    createTopLayout(ctx, content.substring(6, 11), new RectF(x + scale * 50, textArea.top, x + scale * 84, textArea.bottom), HorizontalAlignment.Stretch);
                    createTopLayout(ctx, content.substring(0, 1), new RectF(x - scale * 7, textArea.top, x - scale * 1, textArea.bottom), HorizontalAlignment.Right);
                    createTopLayout(ctx, content.substring(11, 12), new RectF(x + width + scale * 1, textArea.top, x + width + scale * 7, textArea.bottom), HorizontalAlignment.Left);
                    break;
                case UPCE:
                    createTopLayout(ctx, content.substring(1, 7), new RectF(x + scale * 4, textArea.top, x + scale * 45, textArea.bottom), HorizontalAlignment.Stretch);
                    createTopLayout(ctx, content.substring(0, 1), new RectF(x - scale * 7, textArea.top, x - scale * 1, textArea.bottom), HorizontalAlignment.Right);
                    createTopLayout(ctx, content.substring(7, 8), new RectF(x + width + scale * 1, textArea.top, x + width + scale * 7, textArea.bottom), HorizontalAlignment.Left);
                    break;
                default:
                    break;
                }
                // The guard strip is drawn under the bars at y + height, half a character plus the
                // line width plus one pixel tall, so the longer guard bars run down between the
                // digit groups.
                ctx.canvas.drawBitmap(guardBitmap, null, new Rect(x, y + height, x + width, (y + height) + (int) (charWidth / 2 + lineWidth + 1)), ctx.paint);
            } else if (textMode == 1) {
                createLayoutWithMode(ctx, content, new RectF(x, 0, x + width, textWidth + 0), getAutoReturnMode(), getTextAlignment());
                y = (int) (textWidth + lineWidth);
            } else if (textMode == 2) {
                createLayoutWithMode(ctx, content, new RectF(x, height + lineWidth, x + width, textWidth + (height + lineWidth)), getAutoReturnMode(), getTextAlignment());
            }
        }

        // Skipped when text or margins leave no positive area, which also covers a null bitmap
        // since height starts at 0 then.
        if (width > 0 && height > 0) {
            ctx.canvas.drawBitmap(barcodeBitmap, null, new Rect(x, y, x + width, y + height), ctx.paint);
        }

        // Only bitmaps rendered just for this draw are recycled; cached ones stay for the next
        // frame.
        if (barcodeBitmap != null && barcodeBitmap != getBarcodeBitmap()) {
            barcodeBitmap.recycle();
        }

        if (guardBitmap != null && guardBitmap != getGuardBitmap()) {
            guardBitmap.recycle();
        }
    }

    /**
     * CODE-39 gets asterisks added around it when start/stop is visible. CODABAR loses its first
     * and last characters when hidden, so "A123B" becomes "123". The length check keeps very short
     * strings intact.
     */
    public String getEncodedText() {
        String content = StringUtils.nullToEmpty(encodeResult != null ? encodeResult.text : null);
        switch (getBarcodeType()) {
        case CODE39:
            if (isStartStopVisible()) {
                content = "*" + content + "*";
            }
            break;
        case CODABAR:
            if (!isStartStopVisible() && content.length() >= 2) {
                content = content.substring(1, content.length() - 1);
            }
            break;
        default:
            break;
        }
        return content;
    }

    /**
     * With Excel content type and Excel data present, empty content stays empty instead of showing
     * sample digits or the hint.
     */
    @Override
    public String getContent() {
        String content = super.getContent();
        if (TextUtils.isEmpty(content) && getDocument().hasExcelData(false) && getContentType() == ContentType.Excel) {
            return content;
        }
        return TextUtils.isEmpty(content) ? getDefaultText() : content;
    }

    /**
     * The default width is a quarter of the barcode height, converted out of label units.
     */
    public double getDefaultWidth() {
        return LabelUtils.fromLabelUnit((float) (getBarcodeHeight() * 0.25));
    }

    public double getBarcodeHeight() {
        return 0.4 * getBaseHeight();
    }

    /**
     * The base is 30 when flag 0xc is set. Otherwise it comes from the label: its height when
     * wide, 0.8 of its width when tall, else 0.8 of the smaller side. For example, a 50×30 label
     * gives 24, so the barcode height is 9.6.
     */
    public double getBaseHeight() {
        double baseHeight;
        if (isFlagSet0xc()) {
            baseHeight = 30;
        } else {
            final LabelControl labelData = (LabelControl) getDocument().getSelf();
            if (labelData.isWide()) {
                baseHeight = labelData.getLabelHeight();
            } else if (labelData.isTall()) {
                baseHeight = labelData.getLabelWidth() * 0.8;
            } else {
                baseHeight = Math.min(labelData.getLabelWidth(), labelData.getLabelHeight()) * 0.8;
            }
        }
        return baseHeight;
    }

    @Override
    public String getDisplayName() {
        return "条形码";
    }

    @Override
    public TagRegistry.ClassEntry getType() {
        return descriptor;
    }
}
