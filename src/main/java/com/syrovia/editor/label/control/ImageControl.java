/*
 * Draws a label's image element: getImagePath finds the file, either in the label folder or in the
 * bound Excel cell. getImage loads it and lets convert recolour its pixels for the colour mode,
 * and onDraw tiles the result or scales it into the box. The bitmap converted for the screen is
 * cached in cachedBitmap under cachedKey until markInternalState frees it. Bitmaps for print or
 * share are built fresh on every draw and recycled once drawn. writeStringProperty stores the file
 * name without its "_dtmp" suffix, and it can embed the file itself.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelParams;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import app.res.StringResourceIds;
import app.serial.PropertyDef;
import app.serial.TagRegistry;
import app.serial.XmlDocs;
import content.LoadedImage;

/**
 * An image element. CONTENT holds the image file name relative to the label folder
 * ({@code <label stem>.<n>.<ext>}); in Excel mode the image comes from the bound data column.
 * The image is converted per ColorMode, then tiled or scaled into the box.
 */
public class ImageControl extends ContentControl {

    /**
     * Ordinal order is fixed: the colour-mode editor and the label file use it.
     */
    public enum ColorMode {
        Original, Gray, BlackWhite, HalfTone
    }

    /**
     * Stored as one of ColorMode.values(), defaulting to Original, and read back by getColorMode
     * through getEnumOf.
     */
    public static final PropertyDef imageColorModeProperty = new PropertyDef(ImageControl.class, "colorMode", ColorMode.values(), ColorMode.Original, 0x1002);
    /**
     * Only the BlackWhite mode uses this value, as its cut-off in convert. Gray levels below it
     * become the paint colour. Defaults to 128.
     */
    public static final PropertyDef imageThresholdProperty = new PropertyDef(ImageControl.class, "threshold", 128, 0x1002);
    /**
     * When true, onDraw repeats the image at its own pixel size instead of scaling it into the
     * box.
     */
    public static final PropertyDef imageTileProperty = new PropertyDef(ImageControl.class, "isTile;tile", false, 0x1002);
    public static final PropertyDef imageAutoSizeProperty = new PropertyDef(ImageControl.class, "autoSize", true, 2);

    /**
     * Screen bitmap cache, freed by markInternalState.
     */
    protected Bitmap cachedBitmap;
    /**
     * Built by getImage from path, colour mode, threshold, anti-colour and the printing flag.
     * cachedBitmap is reused only while a fresh key equals this one, so changing any of these
     * forces a reload.
     */
    protected String cachedKey;

    public ImageControl(LabelParams params) {
        super(params);
    }

    @Override
    public TagRegistry.ClassEntry getType() {
        return imageFactory;
    }

    public ColorMode getColorMode() {
        return (ColorMode) getEnumOf(ColorMode.values(), imageColorModeProperty);
    }

    public boolean setColorMode(ColorMode mode) {
        return setValue(imageColorModeProperty, mode);
    }

    public int getThreshold() {
        return getInt(imageThresholdProperty);
    }

    /**
     * Clamped to a gray level: 300 is stored as 255, and -5 as 0.
     */
    public boolean setThreshold(int value) {
        return setInt(imageThresholdProperty, Math.max(0, Math.min(255, value)));
    }

    public boolean isTile() {
        return getBoolean(imageTileProperty);
    }

    public boolean setTile(boolean tile) {
        return setBoolean(imageTileProperty, tile);
    }

    public boolean setImageTile(boolean tile) {
        return setTile(tile);
    }

    /**
     * Takes a name relative to the label folder. getImagePath puts the folder path in front of it.
     */
    public boolean setImagePath(String fileName) {
        return setContent(fileName);
    }

    /**
     * Default box: 40% of the label's shorter side, square.
     */
    public double getDefaultImageWidth() {
        // The document's root is cast to LabelControl. A 50 x 30 mm label gives min(50, 30) * 0.4
        // = 12 mm.
        LabelControl label = (LabelControl) getDocument().getSelf();
        return Math.min(label.getLabelWidth(), label.getLabelHeight()) * 0.4;
    }

    public double getDefaultImageHeight() {
        return getDefaultImageWidth();
    }

    public LoadedImage loadImageFile(String path) {
        return loadImageInternal(path, null, false);
    }

    @Override
    public String getDefaultText() {
        return DzConfig.getString(StringResourceIds.DzLabelEditor_propHeaderHint_image);
    }

    /**
     * Full path of the image to draw, or null.
     */
    public String getImagePath() {
        // In Excel mode the cell value is used as the path exactly as given. Only a non-empty
        // String counts; any other cell value gives null.
        if (getContentType() == ContentType.Excel) {
            Object cell = getDocument().getExcelField(getDataColumn(), getDataColumnName());
            return cell instanceof String && !TextUtils.isEmpty((String) cell) ? (String) cell : null;
        }
        String name = getContent();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The name is appended with no separator added, so the directory path has to end with one
        // already.
        String path = getDocument().getDirectoryPath() + name;
        // A "_dtmp" copy next to the file wins. With "a.1.png" as content and "a.1.png_dtmp" on
        // disk, the _dtmp file is drawn; LabelView.saveAs later renames it to drop the suffix.
        if (!name.endsWith("_dtmp") && FileUtils.exists(path + "_dtmp")) {
            path = path + "_dtmp";
        }
        return path;
    }

    @Override
    public void markInternalState() {
        super.markInternalState();
        // Frees the screen cache so the next getImage loads and converts the file again.
        if (cachedBitmap != null) {
            DzBitmap.release(cachedBitmap);
            cachedBitmap = null;
        }
        cachedKey = null;
    }

    /**
     * The image converted per colour mode; printing always gives pure black and white pixels
     * for the converted modes.
     */
    protected Bitmap convert(Bitmap src, boolean printing) {
        ColorMode mode = getColorMode();
        // Original on screen passes src through unchanged. getImage then sees image == raw and
        // does not recycle it. When printing, every mode, Original included, gets a new bitmap.
        if (mode == ColorMode.Original && !printing) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int threshold = getThreshold();
        // Dark pixels take the first paint colour and light pixels the first fill colour, so the
        // converted modes show two colours at most.
        int paint = getPaintColors(printing)[0];
        int fill = getFillColors(true)[0];
        if (mode == ColorMode.HalfTone) {
            // Floyd–Steinberg error diffusion runs on float gray levels. Each pixel is snapped to
            // 0 or 255 at 128, and the error is pushed onto neighbours that are still to come.
            float[] err = new float[w * h];
            for (int i = 0; i < pixels.length; i++) {
                err[i] = DzBitmap.getGrayLevel(pixels[i]);
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    float old = err[i];
                    // Gray 100 snaps to 0 and leaves an error of 100. The right neighbour gets
                    // 43.75, below-left 18.75, below 31.25 and below-right 6.25.
                    float nv = old < 128 ? 0 : 255;
                    float e = old - nv;
                    pixels[i] = nv == 0 ? paint : fill;
                    // The bounds checks stop the error from spilling past the row's end into the
                    // next row, or below the last row.
                    if (x + 1 < w) err[i + 1] += e * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) err[i + w - 1] += e * 3 / 16;
                        err[i + w] += e * 5 / 16;
                        if (x + 1 < w) err[i + w + 1] += e / 16;
                    }
                }
            }
        } else {
            for (int i = 0; i < pixels.length; i++) {
                int gray = DzBitmap.getGrayLevel(pixels[i]);
                // Gray shows real gray shades only on screen. When printing it is thresholded at
                // 128, like Original.
                if (mode == ColorMode.Gray && !printing) {
                    pixels[i] = Color.rgb(gray, gray, gray);
                } else {
                    // Only BlackWhite uses the threshold setting. With threshold 200, gray 150
                    // becomes paint and gray 210 becomes fill.
                    pixels[i] = gray < (mode == ColorMode.Original || mode == ColorMode.Gray ? 128 : threshold) ? paint : fill;
                }
            }
        }
        // The result is a new ARGB_8888 bitmap, so src stays untouched and the caller decides
        // whether to recycle it.
        Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ret.setPixels(pixels, 0, w, 0, 0, w, h);
        return ret;
    }

    protected Bitmap getImage(boolean printing) {
        String path = getImagePath();
        if (path == null) {
            return null;
        }
        String key = path + "|" + getColorMode() + "|" + getThreshold() + "|" + isAntiColor() + "|" + printing;
        if (cachedBitmap != null && key.equals(cachedKey)) {
            return cachedBitmap;
        }
        Bitmap raw = DzBitmap.loadBitmap(path, 0, 0, Color.BLACK);
        if (raw == null) {
            return null;
        }
        Bitmap image = convert(raw, printing);
        // raw is recycled only when convert made a copy. When it returned src, raw is the image
        // being drawn.
        if (image != raw) {
            raw.recycle();
        }
        // Only screen images are cached. markInternalState first releases the bitmap cached
        // before, then the new one and its key take its place.
        if (!printing) {
            markInternalState();
            cachedBitmap = image;
            cachedKey = key;
        }
        return image;
    }

    @Override
    protected void onDraw(DrawContext ctx) {
        super.onDraw(ctx);
        // Share renders like Print, so its pixels are converted too and it skips the cache.
        boolean printing = ctx.result == DrawResult.Print || ctx.result == DrawResult.Share;
        Bitmap image = getImage(printing);
        if (image == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        if (isTile()) {
            // The image is stepped at its pixel size from the top-left corner. A 100 x 50 box with
            // a 40 x 40 image draws at x = 0, 40, 80 and y = 0, 40, which makes six draws.
            for (float y = 0; y < ctx.height; y += image.getHeight()) {
                for (float x = 0; x < ctx.width; x += image.getWidth()) {
                    ctx.canvas.drawBitmap(image, x, y, paint);
                }
            }
        } else {
            // The smaller ratio keeps the aspect ratio. A 200 x 100 box and a 50 x 50 image give
            // scale min(4, 2) = 2, so the image is 100 x 100.
            float scale = Math.min(ctx.width / image.getWidth(), ctx.height / image.getHeight());
            float w = image.getWidth() * scale;
            float h = image.getHeight() * scale;
            float left;
            float top;
            // In the example above, Center gives left = (200 - 100) / 2 = 50. Stretch fills the
            // whole width and drops the aspect ratio on that axis.
            switch (getHorAlignment()) {
                case Center:
                    left = (ctx.width - w) / 2;
                    break;
                case Right:
                    left = ctx.width - w;
                    break;
                case Stretch:
                    left = 0;
                    w = ctx.width;
                    break;
                default:
                    left = 0;
                    break;
            }
            switch (getVerAlignment()) {
                case Center:
                    top = (ctx.height - h) / 2;
                    break;
                case Bottom:
                    top = ctx.height - h;
                    break;
                case Stretch:
                    top = 0;
                    h = ctx.height;
                    break;
                default:
                    top = 0;
                    break;
            }
            // The whole bitmap is mapped onto the placed rectangle, and filtering smooths the
            // scaling.
            ctx.canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new RectF(left, top, left + w, top + h), paint);
        }
        // Images for print or share are never cached, so each one is recycled right after its
        // single use.
        if (printing) {
            image.recycle();
        }
    }

    @Override
    public void setChildren(Iterable children) {
        super.setChildren(children);
        // Runs after super has read the children, so CONTENT already holds the loaded value when
        // restoreBase64File gets it.
        restoreBase64File(CONTENT, true);
    }

    @Override
    public void writeStringProperty(XmlSerializer serializer, PropertyDef def, String elementName) throws IOException {
        // In Excel mode the content is the data binding, not a file, and super writes it
        // unchanged.
        if (def == CONTENT && getContentType() != ContentType.Excel) {
            String name = getContent();
            // "a.1.png_dtmp" is written as "a.1.png", the name the file gets once saveAs renames
            // it.
            String plain = StringUtils.removeSuffix(StringUtils.nullToEmpty(name), "_dtmp");
            if (getManager().embedResources && !TextUtils.isEmpty(name)) {
                // When embedding, encodeSecret gets the full path of the file actually present,
                // which may be the _dtmp one, together with the plain name.
                XmlDocs.writeTextTag(serializer, def.name, BaseControl.encodeSecret(getDocument().getDirectoryPath() + name, plain), elementName);
            } else {
                XmlDocs.writeTextTag(serializer, def.name, plain, elementName);
            }
            return;
        }
        super.writeStringProperty(serializer, def, elementName);
    }

    /**
     * The registry uses this entry to build an ImageControl for each "Image" element, handing it
     * the creator context cast to LabelParams.
     */
    public static final TagRegistry.ClassEntry imageFactory = new TagRegistry.ClassEntry(ImageControl.class, new XmlDocs.ClassCreator() {
        @Override
        public Object create(XmlDocs.CreatorContext context) {
            return new ImageControl((LabelParams) context);
        }

        @Override
        public String getTagName() {
            return "Image";
        }
    });
}
