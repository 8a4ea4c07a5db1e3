/*
 * Defines the shared base for label-editor controls: geometry, orientation, alignment, visibility
 * and selection are kept as typed properties on PropertyObject, and the most-read values are
 * mirrored into an EditorState snapshot. Every property change clears that snapshot and records a
 * pendingState key; commitPending, which draw, drawOverlay, hitTest and writeOpen call first,
 * turns the pending key into a fresh snapshot. Drawing saves the canvas, moves and rotates it to
 * the control with applyTransform, then hands a DrawContext to onDraw, while the editor overlay
 * draws the dashed frame, the lock icon and the resize arrows. hitTest and applyDrag turn touches
 * into a move or a resize, and getBounds walks the parent chain to place the control on the
 * canvas. Image helpers bring picture files into the document directory under unique "_dtmp"
 * names, re-encoding large ones, and turn "name*****base64" property text back into files.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzBitmap.Direction;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.Md5Utils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.manager.SelectionManager.SelectedType;
import com.syrovia.editor.label.utils.EditorLength;

import layout.LayoutInfo;
import content.LoadedImage;

import editing.ControlEditor;
import listener.DataListener;
import listener.RibbonListener;

import app.resource2.DrawableResources;
import com.syrovia.common.ColorResources;

import app.serial.PropertyDef;
import app.serial.PropertyObject;
import app.serial.TagRegistry;
import app.serial.TagList;
import app.serial.ValueCodec;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * 标签编辑器的基本控件类
 */
public abstract class BaseControl extends PropertyObject {

    /**
     * Property definitions registered against BaseControl, each with a name, a default and a
     * trailing integer argument handed to PropertyDef; canSetValue and notifyChanged later query
     * these definitions through isLocked, isSize, isPartial and hasFlag.
     */
    public static final PropertyDef visibilityProp = new PropertyDef(BaseControl.class, "Visibility", Visibility.values(), Visibility.Visible, 1);
    public static final PropertyDef xProp = new PropertyDef(BaseControl.class, "x", 0.0d, 4102);
    public static final PropertyDef yProp = new PropertyDef(BaseControl.class, "y", 0.0d, 4102);
    public static final PropertyDef widthProp = new PropertyDef(BaseControl.class, "width", 20.0d, 4106);
    public static final PropertyDef heightProp = new PropertyDef(BaseControl.class, "height", 10.0d, 4106);
    /**
     * Defaults to null; getColorArray reads it as an int array, and a null or empty array makes
     * the paint colour fall back to the document's draw colour.
     */
    public static final PropertyDef drawColorHexProp = new PropertyDef(BaseControl.class, "drawColorHex", null, 3, ValueCodec.INT_ARRAY);
    public static final PropertyDef directionProp = new PropertyDef(BaseControl.class, "orientation;direction", Direction.values(), Direction.Normal, 4354);
    public static final PropertyDef horAlignmentProp = new PropertyDef(BaseControl.class, "horAlignment", HorizontalAlignment.values(), HorizontalAlignment.Left, 4098);
    public static final PropertyDef verAlignmentProp = new PropertyDef(BaseControl.class, "verAlignment", VerticalAlignment.values(), VerticalAlignment.Top, 4098);
    public static final PropertyDef lockMovementProp = new PropertyDef(BaseControl.class, "lockMovement", false, 4366);
    public static final PropertyDef printingProp = new PropertyDef(BaseControl.class, "printing", true, 4098);
    public static final PropertyDef antiColorProp = new PropertyDef(BaseControl.class, "antiColor", false, 4098);
    /**
     * setSelectedType removes this value for None instead of storing it, so an unselected control
     * reads back the None default.
     */
    public static final PropertyDef selectedTypeProp = new PropertyDef(BaseControl.class, "selectedType", SelectedType.values(), SelectedType.None, 32);
    public static final PropertyDef mirrorIndexProp = new PropertyDef(BaseControl.class, "mirrorIndex", 0, 4099);
    public static final PropertyDef mirroringProp = new PropertyDef(BaseControl.class, "mirroring", false, 0);
    public static final PropertyDef isMirrorProp = new PropertyDef(BaseControl.class, "isMirror", false, 0);
    public static final PropertyDef indexOfMirrorProp = new PropertyDef(BaseControl.class, "indexOfMirror", 0, 0);
    public static final PropertyDef supportSelectProp = new PropertyDef(BaseControl.class, "supportSelect", true, 0);

    // 以下属性仅用作待提交状态（pendingState）的标记。
    public static final PropertyDef xorYKey = new PropertyDef(PropertyKeys.class, "__XorY",         "",  0);    // x或y发生改变。
    /**
     * pendingState holds only one of these keys at a time; when a second change of a different
     * kind arrives, the marking code collapses it to multipleKey.
     */
    public static final PropertyDef multipleKey = new PropertyDef(PropertyKeys.class, "__Multiple",   "",  0);    // 多个属性。
    public static final PropertyDef internalKey = new PropertyDef(PropertyKeys.class, "__Internal",   "",  0);    // 内部属性。
    public static final PropertyDef childInfoKey = new PropertyDef(PropertyKeys.class, "__ChildInfo",  "",  0);    // 由于子控件发生改变。
    public static final PropertyDef createKey = new PropertyDef(PropertyKeys.class, "__Create",     "",  0);    // 新建。
    public static final PropertyDef loadedKey = new PropertyDef(PropertyKeys.class, "__Loaded",     "",  0);    // 已加载。
    public static final PropertyDef environmentKey = new PropertyDef(PropertyKeys.class, "__Environment","", 0);   // 环境改变。
    public static final PropertyDef resetCacheKey = new PropertyDef(PropertyKeys.class, "__ResetCache","", 0);      // 重置控件缓存。

    // 标签编辑器全局参数
    protected final LabelParams manager;

    public float margin = 0.0f;

    // 内部设置的宽高，作为宽高的下限
    protected float storedWidth = 0.0f;
    /**
     * Both stored sizes are kept in the control's own width/height axes by setSizeInternal, and
     * getWidth/getHeight return the larger of the stored size and the property value.
     */
    protected float storedHeight = 0.0f;

    // 控件的父容器
    protected ContainerControl parent = null;

    // 选择框标志：1----边框，2----水平调整，4----竖直调整
    protected int getSelectionFlags() {
        // The bits combine as in the comment above, so 7 means frame plus both resize handles and
        // 1 means the frame alone.
        return getSelectionFlagsFor(getSelectedType());
    }

    /**
     * An unselected control shows nothing (0); any other selection state shows only the frame (1)
     * while movement is locked, and otherwise the frame and both handles (7).
     */
    protected int getSelectionFlagsFor(SelectedType selectedType) {
        switch (selectedType) {
            case None:
                return 0;
            default:
                if (isMovementLocked()) {
                    return 1;
                }
                return 7;
        }
    }

    // 修改类型。
    protected enum ModifierType {
        /**
         * The ordinal indexes modifierBitmaps, whose length is taken from values(), so a new value
         * gets its own cache slot.
         */
        Horizontal,     // 水平修改
        Vertical,       // 竖直修改
    }

    // 绘图结果
    public enum DrawResult {
        /**
         * Carried in DrawContext.result: Editor enables the lock icon and the resize arrows in
         * drawSelection, and Print or Share make initPaint pass true to getPaintColors.
         */
        Editor,         // 编辑器。
        Trigger,
        Preview,        // 预览。
        Print,          // 打印输出。
        Simple,
        Share,          // 分享。
    }

    // 检测位置。
    public enum HitTestPosition {
        /**
         * hitTest returns Inside or one of the resize values (a miss is null), and applyDrag maps
         * ResizeHorizontal to a width change, ResizeVertical to a height change and anything else
         * to a move.
         */
        Outside,                // 外部
        Inside,                 // 内部
        ResizeHorizontal,       // 水平调整
        ResizeVertical,         // 竖直调整
    }

    /**
     * getDocument, getSelectionManager, getSettings and getStyleManager all dereference manager,
     * so with a null argument those accessors fail.
     */
    public BaseControl(LabelParams manager) {
        this.manager = manager;
    }

    // 检测触摸位置。
    public static class HitTestResult {
        public final HitTestPosition position;          // 触摸位置
        public final BaseControl control;               // 被触摸的控件

        /**
         * Set only through the three-argument constructor; the two-argument form passes false.
         */
        public final boolean flag;

        public HitTestResult(HitTestPosition position, BaseControl control) {
            this(position, control, false);
        }

        public HitTestResult(HitTestPosition position, BaseControl control, boolean flag) {
            this.position = position;
            this.control = control;

            this.flag = flag;
        }
    }

    /**
     * Cache shared by all controls, filled on demand in getModifierBitmap under a lock on this
     * array, one slot per ModifierType ordinal.
     */
    protected static final Bitmap[] modifierBitmaps = new Bitmap[ModifierType.values().length];

    /***
     * 加载本地图片，成功后返回一个LoadedImage，失败则返回null。
     * @param path                  图片文件路径。
     * @return
     */
    public LoadedImage loadBitmapFile(String path) {
        // Goes through loadBitmap with no short name, which asks loadImageCached for size 0×0 and
        // black as the colour argument.
        return loadBitmap(path, null);
    }

    /***
     * 加载本地图片，成功后返回一个LoadedImage，失败则返回null。
     * @param shortName         图片文件路径。
     * @return
     */
    public LoadedImage loadImageByName(String shortName) {
        // The argument is used as the source path for loadImageInternal, and the returned
        // LoadedImage carries a null short name.
        return loadImageInternal(shortName, null, false);
    }

    /***
     * 加载本地图片，成功后返回一个LoadedImage，失败则返回null。
     * @param path          本地图片。
     * @param shortName     简化的文件名。
     * @return
     */
    public LoadedImage loadBitmap(String path, String shortName) {
        // Passes 0 for both sizes and black as the colour to loadImageCached; how those values
        // shape decoding is decided by DzBitmap.loadBitmap.
        return loadImageCached(path, shortName, 0, 0, Color.BLACK);
    }

    /***
     * 加载本地图片，成功后返回一个LoadedImage，失败则返回null。
     * @param path              本地文件路径。
     * @return
     */
    public LoadedImage loadThumbnail(String path) {
        // Takes the same route as loadImageInternal with the thumbnail flag set, so the same size
        // thresholds and re-encoding rules apply.
        return loadImageInternal(path, null, true);
    }

    protected boolean loadImageProperty(PropertyDef prop) {
        return loadBitmapProperty(prop, 0, 0, Color.BLACK);
    }

    /**
     * Embedded Base64 text is first written out as a "_dtmp" file, so that afterwards the property
     * holds only a file name relative to the document directory. The picture is loaded through
     * loadImageCached, the property is rewritten to the document base name plus the returned file
     * name (or "" on failure), and the bitmap is released because only the name is kept.
     */
    protected boolean loadBitmapProperty(PropertyDef prop, int width, int height, int color) {
        // 如果是base64字符串，则先转为一个文件
        restoreBase64File(prop, true);
        Object value = getValue(prop);
        if (!(value instanceof String)) {
            return false;
        }
        // The stored value is relative, so it is appended directly to the document's directory
        // path.
        String path = getDocument().getDirectoryPath() + (String) value;

        LoadedImage image = loadImageCached(path, null, width, height, color);
        // 将新的文件名保存到属性中
        setValue(prop, image == null ? "" : FileUtils.getBaseName(getDocument().getFileName()) + image.fileName);
        // Only the resulting file name is needed, so the decoded bitmap goes back to
        // DzBitmap.release at once.
        if (image != null) {
            DzBitmap.release(image.bitmap);
        }
        // true only means the property held a string; a picture that could not be loaded shows up
        // as an empty property value.
        return true;
    }

    public RibbonListener getStyleManager() {
        return manager.getRibbonListener();
    }

    public ControlEditor getSettings() {
        return manager.getPrintListener();
    }

    public SelectionManager getSelectionManager() {
        return manager.getSelectionManager();
    }

    /**
     * getPaintColors and getFillColors cast this result to LabelControl, so the data listener has
     * to be one whenever colours are resolved.
     */
    public DataListener getDocument() {
        return manager.getDataListener();
    }

    public LabelParams getManager() {
        return manager;
    }

    public ContainerControl getParent() {
        return parent;
    }

    public TagList getSelectedList() {
        return getSelectionManager().getControls();
    }

    public SelectionManager.SelectionMode getSelectionMode() {
        return getSelectionManager().getSelectionMode();
    }

    /***
     * 获取文档文件名的主干部分。
     * @return
     */
    protected String getFileBaseName() {
        // The length of this base name is how many leading characters loadImageCached and
        // loadImageInternal cut from file names before building a LoadedImage; loadBitmapProperty
        // adds the base name back in front.
        return FileUtils.getBaseName(getDocument().getFileName());
    }

    /***
     * 加载本地图片，成功后返回一个LoadedImage，失败则返回null。
     * 文档目录外的图片会被复制（或压缩后保存）到文档目录下。
     * @param path          本地图片。
     * @param shortName     简化的文件名。
     * @return
     */
    public LoadedImage loadImageCached(String path, String shortName, int width, int height, int color) {
        // Three cases follow: a bare file name taken as relative to the document directory, a full
        // path inside that directory, and a file elsewhere, which gets imported. In the first two
        // cases a sibling with the "_dtmp" suffix is preferred when it decodes, and the returned
        // name then keeps that suffix.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        DataListener doc = getDocument();
        if (doc == null) {
            return null;
        }
        // Compared below with the image's own parent directory, ignoring case, to tell files
        // already in the document directory from outside ones.
        String docPath = FileUtils.getParentDir(doc.getFileName());

        Bitmap image;
        // A path with no directory part is resolved against the document directory.
        if (TextUtils.isEmpty(FileUtils.getParentDir(path))) {
            // 在docPath目录下的文件，优先使用临时文件
            image = DzBitmap.loadBitmap(docPath + path + "_dtmp", width, height, color);
            if (image == null) {
                image = DzBitmap.loadBitmap(docPath + path, width, height, color);
            } else {
                path = path + "_dtmp";
            }
        } else if (docPath.equalsIgnoreCase(FileUtils.getParentDir(path))) {
            // 使用完整路径表示的docPath目录下的文件，换成简短文件名。
            String baseName = FileUtils.getFileName(path);

            image = DzBitmap.loadBitmap(path + "_dtmp", width, height, color);
            if (image == null) {
                image = DzBitmap.loadBitmap(path, width, height, color);
                path = baseName;
            } else {
                path = baseName + "_dtmp";
            }
        } else {
            // Outside file: a missing or empty source (length 0 or less) fails without being
            // decoded.
            long oldSize = FileUtils.getFileLength(path);
            if (oldSize <= 0) {
                image = null;
                path = null;
            } else {
                image = DzBitmap.loadBitmap(path, width, height, color);
                if (image != null) {
                    String localName;
                    // Sources up to 30 KiB (30720 bytes) are copied byte for byte under a unique
                    // "<extension>_dtmp" name; removing any "_dtmp" already on the extension keeps
                    // the suffix from doubling.
                    if (oldSize <= 30 * 1024) {
                        // 不超过30k的图片文件直接复制为标签图片。
                        localName = doc.makeUniqueName(StringUtils.removeSuffix(FileUtils.getExtension(path), "_dtmp") + "_dtmp");
                        if (TextUtils.isEmpty(localName) || !FileUtils.copyFile(path, localName)) {
                            path = null;
                        } else {
                            path = FileUtils.getFileName(localName);
                        }
                    } else {
                        // Larger sources get a unique ".png_dtmp" name, which receives either the
                        // re-encoded bitmap or, when that is not smaller, a plain copy of the
                        // source.
                        localName = doc.makeUniqueName(".png_dtmp");
                        if (TextUtils.isEmpty(localName)) {
                            path = null;
                        } else {
                            Bitmap saveImg = image;
                            Bitmap tmpImg = null;
                            // 像素数超过640000时先缩小图片
                            int rawWidth = image.getWidth();
                            int rawHeight = image.getHeight();
                            int size = rawWidth * rawHeight;
                            // Scales the pixel count down to about 640000 and keeps the aspect
                            // ratio; for example 1600×1200 (1920000 px) gives ratio sqrt(3) ≈
                            // 1.732 and a 923×692 result.
                            if (size > 640000) {
                                double ratio = Math.sqrt(size / 640000.0);
                                Bitmap scaled = DzBitmap.scale(image, (int) (rawWidth / ratio), (int) (rawHeight / ratio), Bitmap.Config.ARGB_8888);
                                // Only a non-null bitmap distinct from the original replaces it;
                                // tmpImg remembers it so that exactly one of the two is recycled
                                // later.
                                if (scaled != null && scaled != image) {
                                    saveImg = scaled;
                                    tmpImg = scaled;
                                }
                            }
                            // The re-encoded file is kept only when it is strictly smaller than
                            // the source; otherwise the source bytes are copied to the same unique
                            // name.
                            if (DzBitmap.saveToFile(saveImg, localName)
                                // 再次校验大小
                             && FileUtils.getFileLength(localName) < oldSize) {
                                // 图片保存成功
                                if (tmpImg != null) {
                                    // 图片预先缩放了。
                                    image.recycle();
                                    // The caller gets the scaled bitmap, so the full-size decode
                                    // is recycled just before this.
                                    image = saveImg;
                                }
                                path = FileUtils.getFileName(localName);
                            } else {
                                // 保存图片文件失败，则复制原文件
                                if (tmpImg != null) {
                                    // The scaled copy is discarded; image still holds the
                                    // full-size decode, which is returned to the caller.
                                    tmpImg.recycle();
                                }
                                if (!FileUtils.copyFile(path, localName)) {
                                    path = null;
                                } else {
                                    path = FileUtils.getFileName(localName);
                                }
                            }
                        }
                    }
                } else {
                    path = null;
                }
            }
        }

        // Every branch that cleared path ends here, and any bitmap decoded on the way is recycled
        // before null is returned.
        if (TextUtils.isEmpty(path)) {
            if (image != null) {
                image.recycle();
            }
            return null;
        }

        // Drops as many leading characters as the document base name has; with a base name of
        // length 3, "abc7.png" becomes "7.png". The LoadedImage gets shortName, this trimmed name
        // and the bitmap.
        String name = StringUtils.substringFrom(path, getFileBaseName().length());
        return new LoadedImage(shortName, name, image);
    }

    /***
     * 加载本地图片并保存到文档目录下，成功后返回一个LoadedImage，失败则返回null。
     * @param path              本地图片。
     * @param shortName         简化的文件名。
     * @param isThumbnail       是否缩略类型
     * @return
     */
    public LoadedImage loadImageInternal(String path, String shortName, boolean isThumbnail) {

        // Unlike loadImageCached, this always writes a new copy into the document directory, even
        // for files already there, and decodes with DzBitmap.decodeFile without a target size.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        DataListener doc = getDocument();
        if (doc == null) {
            return null;
        }

        // Missing or zero-length sources fail before decoding.
        long oldSize = FileUtils.getFileLength(path);
        if (oldSize <= 0) {
            return null;
        }

        Bitmap image = DzBitmap.decodeFile(path);
        if (image == null) {
            return null;
        }

        int rawWidth = image.getWidth();
        int rawHeight = image.getHeight();

        String localPath;
        // Up to 60 KiB (61440 bytes), the decoded bitmap is written out as is under a unique
        // "<extension>_dtmp" name, with no size comparison afterwards in this branch.
        if (oldSize <= 60 * 1024) {
            // 不超过60k的图片文件直接保存为标签图片。
            localPath = doc.makeUniqueName(StringUtils.removeSuffix(FileUtils.getExtension(path), "_dtmp") + "_dtmp");
            if (TextUtils.isEmpty(localPath) || !DzBitmap.saveToFile(image, localPath)) {
                return null;
            }
        } else {
            String extension = FileUtils.getExtension(path);        // 图片原始扩展名
            // The unique name keeps the source's own extension; an empty name is only checked
            // after scaling and compression.
            localPath = doc.makeUniqueName(extension + "_dtmp");

            int size = rawWidth * rawHeight;
            // Above 1440000 pixels the bitmap is scaled to about that count: 3200×1800 (5760000
            // px) gives ratio 2 and a 1600×900 result.
            if (size > 1600 * 900) {
                // 像素数超过1600*900时先缩小图片
                double ratio = Math.sqrt(size / (1600.0 * 900));
                Bitmap scaled = DzBitmap.scale(image, (int) (rawWidth / ratio), (int) (rawHeight / ratio), Bitmap.Config.ARGB_8888);
                // When scale returns a new bitmap the original is recycled, and image then refers
                // to whatever scale returned; a null result is caught by the check before saving.
                if (scaled != image) {
                    image.recycle();
                }
                image = scaled;
            }
            // 压缩jpg格式的图片
            if (StringUtils.equalsLoose(extension, ".jpg") || StringUtils.equalsLoose(extension, ".jpeg")) {
                Bitmap compressed = DzBitmap.compress(image, 60 * 1024);
                image.recycle();
                image = compressed;
            }
            if (TextUtils.isEmpty(localPath) || image == null) {
                return null;
            }
            // As in loadImageCached, the written file has to come out strictly smaller than the
            // source; otherwise the original bytes are copied over it, while the returned bitmap
            // stays the re-encoded one.
            if (!DzBitmap.saveToFile(image, localPath)
                    // 再次校验大小
                    || FileUtils.getFileLength(localPath) >= oldSize) {
                // 保存图片失败时复制原文件
                if (!FileUtils.copyFile(path, localPath)) {
                    image.recycle();
                    return null;
                }
            }
        }

        // An empty file name recycles the bitmap and returns null; otherwise the name is trimmed
        // by the document base name length as in loadImageCached.
        String localName = FileUtils.getFileName(localPath);
        if (!TextUtils.isEmpty(localName)) {
            String name = StringUtils.substringFrom(localName, getFileBaseName().length());
            return new LoadedImage(shortName, name, image);
        }

        image.recycle();
        return null;
    }

    /**
     * Colour order: anti-colour paints with the manager's background colour, then the control's
     * own colour array, then the document's draw colour when it is non-zero, and finally
     * manager.lastSelected.
     */
    protected int[] getPaintColors(boolean isFilling) {
        if (isAntiColor()) {
            return new int[]{manager.backgroundColor};
        }

        int[] colors = getColorArray();
        if (colors != null && colors.length > 0) {
            return colors;
        }

        int drawColor = ((LabelControl) getDocument()).getDrawColor();
        if (drawColor != 0) {
            return new int[]{drawColor};
        } else {
            return new int[]{manager.lastSelected};
        }
    }

    /**
     * Inside areas are white, or black under anti-colour. Outside areas use the background colour
     * normally, and under anti-colour they use the same fallback chain that getPaintColors uses
     * for normal drawing.
     */
    protected int[] getFillColors(boolean inside) {
        if (inside) {
            // 填充颜色
            if (isAntiColor()) {
                return new int[]{Color.BLACK};
            }
            return new int[]{Color.WHITE};
        }

        if (isAntiColor()) {
            int[] colors = getColorArray();
            if (colors != null && colors.length > 0) {
                return colors;
            }

            int drawColor = ((LabelControl) getDocument()).getDrawColor();
            if (drawColor != 0) {
                return new int[]{drawColor};
            } else {
                return new int[]{manager.lastSelected};
            }

        } else {
            return new int[]{manager.backgroundColor};
        }
    }

    /**
     * Null or an empty array means the control has no colour of its own.
     */
    public int[] getColorArray() {
        return getIntArray(drawColorHexProp);
    }

    /***
     * 将属性中"文件名*****Base64内容"格式的字符串还原为path所在目录下的文件，同名但内容不同时自动改名。
     */
    protected boolean restoreFile(PropertyDef prop, String path) {

        // Expects "<name>*****<base64>", and only the first 300 characters are searched for the
        // separator, so the name has to be shorter than that. The name part is reduced to a bare
        // file name by toFileName and is resolved in the directory of path.
        Object value = getValue(prop);
        if (!(value instanceof String)) {
            return false;
        }

        String strImage = (String) value;

        String head = StringUtils.substringRange(strImage, 0, 300);
        int pos = head.indexOf("*****");
        if (pos < 0) {
            return false;
        }
        String shortName = toFileName(head.substring(0, pos).trim());
        strImage = strImage.substring(pos + 5);

        // The MD5 of the Base64 text is compared with the MD5 of each existing candidate file
        // re-encoded to Base64, so a file with the same content is reused instead of written
        // again.
        String textCode = Md5Utils.md5(strImage);
        try {
            String extension = FileUtils.getExtension(shortName);
            String stem = FileUtils.getBaseName(shortName);

            boolean newFile = false;
            // Tries name, then stem(1)ext, stem(2)ext and so on, until a name is free or holds the
            // same content; for example, if logo.png holds other data and logo(1).png is free, the
            // data is written as logo(1).png.
            for (int i = 0; shortName != null; i++) {
                String fullPath = FileUtils.getParentDir(path) + shortName;
                if (!FileUtils.exists(fullPath)) {
                    newFile = true;
                    break;
                } else {
                    byte[] bytes = FileUtils.readBytes(fullPath);
                    String orgCode = Md5Utils.md5(Base64.encodeToString(bytes, Base64.DEFAULT));
                    if (StringUtils.equalsNullSafe(textCode, orgCode)) {
                        break;
                    }
                }
                shortName = stem + "(" + (i + 1) + ")" + extension;
                newFile = true;
            }

            // newFile false means a file with identical content already exists, so only the
            // property is rewritten to its name.
            if (newFile) {
                byte[] bytes = Base64.decode(strImage, Base64.DEFAULT);
                if (FileUtils.writeBytes(FileUtils.getParentDir(path) + shortName, bytes, true)) {
                    setValue(prop, shortName);
                    return true;
                } else {
                    setValue(prop, null);
                    return false;
                }
            } else {
                setValue(prop, shortName);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reached after any exception: the property is cleared and false is returned.
        setValue(prop, null);
        return false;
    }

    /**
     * Parses the same "<name>*****<base64>" text as restoreFile but never reuses an existing file;
     * it always writes under a name from makeUniqueName. With headOnly the name gets "_dtmp",
     * which is stripped again before it is stored, so the property keeps the plain name while the
     * file on disk carries the suffix that loadImageCached looks for first. Text with no separator
     * leaves the property untouched and returns false.
     */
    protected boolean restoreBase64File(PropertyDef prop, boolean headOnly) {

        Object value = getValue(prop);
        if (!(value instanceof String)) {
            return false;
        }

        String strImage = (String) value;

        String head = StringUtils.substringRange(strImage, 0, 300);
        int pos = head.indexOf("*****");
        if (pos < 0) {
            return false;
        }
        String shortName = toFileName(head.substring(0, pos).trim());
        strImage = strImage.substring(pos + 5);

        try {
            // 将Base64字符串还原成图片文件
            byte[] bytes = Base64.decode(strImage, Base64.DEFAULT);

            // The result of makeUniqueName is written to directly, and only its file-name part
            // goes into the property.
            String localName = getDocument().makeUniqueName(shortName + (headOnly ? "_dtmp" : ""));
            if (FileUtils.writeBytes(localName, bytes, true)) {
                setValue(prop, StringUtils.removeSuffix(FileUtils.getFileName(localName), "_dtmp"));
                return true;
            } else {
                setValue(prop, null);
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        setValue(prop, null);
        return false;
    }

    /**
     * Keeps only the text after the last '/' or '\\', so "a/../b.png" becomes "b.png", and a bare
     * "." or ".." becomes an empty name.
     */
    private static String toFileName(String name) {
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String fileName = name.substring(index + 1);
        return "..".equals(fileName) || ".".equals(fileName) ? "" : fileName;
    }

    /**
     * setDirection calls this with the difference between the new and old direction values to
     * decide whether width and height have to be swapped.
     */
    public static boolean isUprightIndex(int index) {
        return isUpright(Direction.fromValue(index));
    }

    /**
     * Only Normal and Rotate180 return true; any other direction returns false.
     */
    public static boolean isUpright(Direction direction) {
        switch (direction) {
            case Normal:
            case Rotate180:
                return true;
        }
        return false;
    }

    /**
     * True for Normal and Rotate180, where the display width equals getWidth; false means width
     * and height are swapped on screen.
     */
    public boolean isSideways() {
        return isUpright(getDirection());
    }

    /***
     * 将文件内容编码为"名称*****文件内容Base64"格式的字符串。
     *
     * @param path              文件路径。
     * @param password          写在"*****"之前的名称。等于null时，当作空字符串。
     * @return                  编码后的字符串。为null时，表示读取或编码失败。
     */
    public static String encodeSecret(String path, String password) {
        // Produces the "<name>*****<base64>" text that restoreFile and restoreBase64File parse,
        // with the password argument as the name part; an unreadable file or a failed encoding
        // gives null.
        byte[] data = FileUtils.readBytes(path);
        if (data == null) {
            return null;
        }

        try {
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            return base64 != null ? StringUtils.nullToEmpty(password) + "*****" + base64 : null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 获取一个修改箭头的图片。采用内部缓存：不能修改返回值。
     * @param modifierType
     * @return
     */
    protected static Bitmap getModifierBitmap(ModifierType modifierType) {
        // Locking on the shared array makes the first load for each type happen once even when
        // several threads draw at the same time; a load that returns null leaves the slot empty,
        // so it is tried again on the next call.
        synchronized (modifierBitmaps) {
            int index = modifierType.ordinal();
            if (modifierBitmaps[index] == null) {
                switch (modifierType) {
                    case Horizontal:
                        modifierBitmaps[index] = DzBitmap.loadResource(DrawableResources.modifier_horizontal);
                        break;
                    case Vertical:
                        modifierBitmaps[index] = DzBitmap.loadResource(DrawableResources.modifier_vertical);
                        break;
                }
            }
            return modifierBitmaps[index];
        }
    }

    public boolean isIndexSelectable(int index) {
        return false;
    }

    // 选择框颜色
    public static final int borderColorLabel = DzConfig.getColor(ColorResources.editor_border_label);
    /**
     * All four colours are read once when the class loads; createSelectionPaint chooses among the
     * single, first and others colours.
     */
    public static final int borderColorSingle = DzConfig.getColor(ColorResources.editor_border_single);           // 单个选择控件
    public static final int borderColorFirst = DzConfig.getColor(ColorResources.editor_border_first);             // 第一个选择控件
    public static final int borderColorOthers = DzConfig.getColor(ColorResources.editor_border_others);           // 其他选择控件

    /**
     * 绘制选择框。
     *
     * @param c                 绘制参数
     */
    protected void drawSelection(DrawContext c) {

        // 要显示的图标标志值为0的时候，没有任何选择框
        int flags = getSelectionFlags();
        // A flag value of 0 means nothing is drawn at all, not even the frame.
        if (flags == 0) {
            return;
        }

        Paint mPaint = createSelectionPaint(flags);

        DataListener doc = getDocument();
        // One fortieth of the larger display side in pixels sets both the dash length and half the
        // lock icon size; if that side converts to 400 px, dashes are 10 px long.
        float length = Math.max(getManager().mmToPixels(doc.getSelf().getDisplayWidth()), getManager().mmToPixels(doc.getSelf().getDisplayHeight())) / 40;

        // 绘制选择的边界框
        if ((flags & 1) != 0) {
            mPaint.setStrokeWidth(manager.viewToLabelLength(2.0f));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(getManager().getModifierBorderColor());
            mPaint.setPathEffect(new DashPathEffect(new float[]{length, length}, 0));

            // 绘制虚线矩形框
            RectF rect = getManager().mmToViewRect(getBounds());
            // The frame is four dashed lines over the control's canvas bounds mapped into view
            // coordinates.
            c.canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, mPaint);
            c.canvas.drawLine(rect.left, rect.top, rect.right, rect.top, mPaint);
            c.canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, mPaint);
            c.canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, mPaint);
        }

        // 绘制锁定图标
        if (LabelParams.defaultParams.isShownLockIcon() && c.result == BaseControl.DrawResult.Editor && isMovementLocked()) {
            // Shown only in the editor and only for locked controls, as a square 2×length wide
            // centred on the top-left corner.
            Bitmap bitmap = DzBitmap.loadResource(DrawableResources.label_editor_child_lock);
            if (bitmap != null) {
                RectF rect = getManager().mmToViewRect(getBounds());
                Rect dst = new Rect((int) (rect.left - length), (int) (rect.top - length), (int) (rect.left + length), (int) (rect.top + length));
                c.canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, mPaint);
            }
        }

        // The resize arrows follow flags 2 and 4, but only in DrawResult.Editor.
        if (c.result == BaseControl.DrawResult.Editor) {
            // 只有在编辑界面显示水平方向和竖直方向的箭头
            if ((flags & 2) != 0) {
                drawModifier(c, BaseControl.ModifierType.Horizontal);
            }

            if ((flags & 4) != 0) {
                drawModifier(c, BaseControl.ModifierType.Vertical);
            }
        }
    }

    /**
     * 检测坐标是否落在对应控件里（或者调整窗口）
     *
     * @param point             相对画布的点坐标
     * @return                  null----没落在控件里，否则是相对控件的位置
     */
    public HitTestResult hitTest(PointF point) {
        // Pending changes are committed first so that the bounds below come from an up-to-date
        // snapshot.
        commitPending();

        RectF frame = getBounds();
        int flags = getSelectionFlags();

        // 检测是否落在水平调整点上。
        if ((flags & 2) != 0) {
            // Each handle is a square of scaleSize(28) centred on the middle of the right edge
            // (horizontal) or the bottom edge (vertical); handles are tested before the body so
            // that a touch on them resizes instead of moving.
            RectF horRect = new RectF(frame.right - manager.scaleSize(28.0f) / 2.0f,
                    frame.top + frame.height() / 2.0f - manager.scaleSize(28.0f) / 2.0f,
                    frame.right + manager.scaleSize(28.0f) / 2.0f,
                    frame.top + frame.height() / 2.0f + manager.scaleSize(28.0f) / 2.0f);
            if (horRect.contains(point.x, point.y)) {
                return new HitTestResult(HitTestPosition.ResizeHorizontal, this);
            }
        }

        // 检测落在竖直调整点上。
        if ((flags & 4) != 0) {
            RectF verRect = new RectF(frame.left + frame.width() / 2.0f - manager.scaleSize(28.0f) / 2.0f,
                    frame.bottom - manager.scaleSize(28.0f) / 2.0f,
                    frame.left + frame.width() / 2.0f + manager.scaleSize(28.0f) / 2.0f,
                    frame.bottom + manager.scaleSize(28.0f) / 2.0f);
            if (verRect.contains(point.x, point.y)) {
                return new HitTestResult(HitTestPosition.ResizeVertical, this);
            }
        }

        // 检测落在整个控件里
        float minLength = manager.scaleSize(16.0f);
        // Thin controls are widened evenly to at least scaleSize(16) for touch; a width of 4 with
        // a minimum of 16 grows by 6 on each side.
        if (frame.width() < minLength) {
            float delta2 = (minLength - frame.width()) / 2.0f;
            frame.left -= delta2;
            frame.right += delta2;
        }
        if (frame.height() < minLength) {
            float delta2 = (minLength - frame.height()) / 2.0f;
            frame.top -= delta2;
            frame.bottom += delta2;
        }
        if (frame.contains(point.x, point.y)) {
            return new HitTestResult(HitTestPosition.Inside, this);
        }

        // A miss returns null, not a result with position Outside.
        return null;
    }

    /**
     * 检测坐标是否落在控件向内收缩后的区域里
     *
     * @param point         相对画布的点坐标
     * @param delta         向内收缩的距离
     * @return              null----没落在控件里，否则是相对控件的位置
     */
    public HitTestResult hitTestInset(PointF point, float delta) {
        // Shrinks the bounds by delta on every side, and a negative delta enlarges them; a delta
        // above half the width or height leaves an empty rectangle, which RectF.contains never
        // matches.
        commitPending();

        RectF frame = getBounds();
        frame.left += delta;
        frame.top += delta;
        frame.right -= delta;
        frame.bottom -= delta;

        // 检测落在整个控件里
        if (frame.contains(point.x, point.y)) {
            return new HitTestResult(HitTestPosition.Inside, this);
        }

        return null;
    }

    /**
     * Device values are the millimetre geometry converted by the manager; width and height use the
     * display axes, not the control's own.
     */
    public float getDeviceX() {
        return getManager().mmToPixels(getX());
    }

    public float getDeviceY() {
        return getManager().mmToPixels(getY());
    }

    public float getDeviceWidth() {
        // 宽度（水平方向）
        return getManager().mmToPixels(getDisplayWidth());
    }

    public float getDeviceHeight() {
        // 高度（竖直方向）
        return getManager().mmToPixels(getDisplayHeight());
    }

    /**
     * 获取控件的左上角水平坐标（单位：毫米）。
     *
     * @return                  返回控件的左上角水平坐标。
     */
    public float getX() {
        // While a snapshot exists its value is returned instead of the property; any change
        // notification clears the snapshot, so the property is read again until the next commit.
        EditorState state = editorState;
        if (state != null) {
            return state.x;
        }
        // 左上角水平坐标
        return getFloat(xProp);
    }

    /**
     * The write goes through PropertyObject, where canSetValue can refuse it.
     */
    public boolean setX(float x) {
        return setFloat(xProp, x);
    }

    /**
     * 获取控件的左上角竖直坐标（单位：毫米）。
     *
     * @return                  返回控件的左上角竖直坐标。
     */
    public float getY() {
        EditorState state = editorState;
        if (state != null) {
            return state.y;
        }
        // 左上角竖直坐标
        return getFloat(yProp);
    }

    public boolean setY(float y) {
        return setFloat(yProp, y);
    }

    public float getWidth() {
        EditorState state = editorState;
        if (state != null) {
            return state.width;
        }
        // storedWidth works as a floor: a property width of 15 with storedWidth 20 reads as 20.
        return Math.max(storedWidth, getFloat(widthProp));
    }

    public boolean setWidth(float width) {
        return setFloat(widthProp, width);
    }

    public float getHeight() {
        EditorState state = editorState;
        if (state != null) {
            return state.height;
        }
        return Math.max(storedHeight, getFloat(heightProp));
    }

    public boolean setHeight(float height) {
        return setFloat(heightProp, height);
    }

    public float getArea() {
        return getWidth() * getHeight();
    }

    public Direction getDirection() {
        // 控件的方向
        return (Direction) getEnumOf(Direction.values(), directionProp);
    }

    /**
     * The old direction is read before setValue so both can be compared; a refused or unchanged
     * write returns false without moving anything. When isUprightIndex rejects the difference
     * between the two values, recenterForRotation turns the box a quarter about its centre.
     */
    public boolean setDirection(Direction direction) {

        Direction oldValue = getDirection();

        if (!setValue(directionProp, direction)) {
            return false;
        }

        if (!isUprightIndex(getDirection().value() - oldValue.value())) {
            // 方向旋转了90度，则交换宽高并保持中心不变
            recenterForRotation();
        }
        return true;
    }

    public boolean setDirectionIndex(int index) {
        return setDirection(Direction.fromValue(index));
    }

    /**
     * Works on the raw properties, not on the snapshot or the stored-size floor. Example: x=10,
     * y=5, width 20, height 10 (centre 20,10) becomes x=15, y=0, width 10, height 20, with the
     * same centre.
     */
    protected void recenterForRotation() {
        // 以中心为基准交换宽高
        float x = getFloat(xProp);
        float y = getFloat(yProp);
        float width = getFloat(widthProp);
        float height = getFloat(heightProp);

        x += width / 2 - height / 2;
        y += height / 2 - width / 2;

        // 宽高互换
        setFloat(xProp, x);
        setFloat(yProp, y);
        setFloat(BaseControl.widthProp, height);
        setFloat(BaseControl.heightProp, width);
    }

    /**
     * An upright control shows its own width; otherwise the axes swap, so a 20×10 control turned a
     * quarter is 10 wide on screen.
     */
    public float getDisplayWidth() {
        // 宽度（水平方向）
        if (isSideways()) {
            return getWidth();
        } else {
            return getHeight();
        }
    }

    public float getDisplayHeight() {
        // 高度（竖直方向）
        if (isSideways()) {
            return getHeight();
        } else {
            return getWidth();
        }
    }

    /***
     * 获取控件布局信息。
     * @return      默认返回null。
     */
    public LayoutInfo getLayoutInfo() {
        return null;
    }

    public float getStoredWidth() {
        return storedWidth;
    }

    public float getStoredHeight() {
        return storedHeight;
    }

    public int getMirrorIndex() {
        return getInt(mirrorIndexProp);
    }

    public boolean setIsMirror(boolean value) {
        return setBoolean(isMirrorProp, value);
    }

    public int getIndexOfMirror() {
        return getInt(indexOfMirrorProp);
    }

    public boolean setIndexOfMirror(int value) {
        return setInt(indexOfMirrorProp, value);
    }

    public boolean isSupportSelect() {
        return getBoolean(supportSelectProp);
    }

    public HorizontalAlignment getHorAlignment() {
        // 水平方向对齐方式
        return (HorizontalAlignment) getEnumOf(HorizontalAlignment.values(), horAlignmentProp);
    }

    public boolean setHorAlignment(HorizontalAlignment value) {
        // 水平方向对齐方式
        return setValue(horAlignmentProp, value);
    }

    public VerticalAlignment getVerAlignment() {
        // 竖直方向对齐方式
        return (VerticalAlignment) getEnumOf(VerticalAlignment.values(), verAlignmentProp);
    }

    public boolean setVerAlignment(VerticalAlignment value) {
        // 竖直方向对齐方式
        return setValue(verAlignmentProp, value);
    }

    public boolean isMovementLocked() {
        // 锁定位置。true----不可移动。
        return getBoolean(lockMovementProp);
    }

    public boolean setLockMovement(boolean value) {
        // 锁定位置。true----不可移动。
        return setBoolean(lockMovementProp, value);
    }

    public boolean isPrinting() {
        return getBoolean(printingProp);
    }

    public boolean setPrinting(boolean value) {
        return setBoolean(printingProp, value);
    }

    public boolean isAntiColor() {
        // 是否反转颜色
        return getBoolean(antiColorProp);
    }

    public boolean setAntiColor(boolean value) {
        // 是否反转颜色
        return setBoolean(antiColorProp, value);
    }

    public SelectedType getSelectedType() {

        EditorState state = editorState;
        if (state != null) {
            return state.selectedType;
        }
        // 控件选择状态
        return (SelectedType) getEnumOf(SelectedType.values(), selectedTypeProp);
    }

    /**
     * Null or None removes the stored value so the None default applies, and the property is never
     * stored explicitly as None.
     */
    public boolean setSelectedType(SelectedType value) {
        // 控件选择状态
        return value != null && value != SelectedType.None ? setValue(selectedTypeProp, value) : removeValue(selectedTypeProp);
    }

    /**
     * Only Gone makes a control invalid; Invisible controls still pass this check.
     */
    @Override
    public boolean isValid() {
        // 隐藏（Gone）的控件无效
        if (getVisibility() == Visibility.Gone) {
            return false;
        }
        return super.isValid();
    }

    /**
     * Dirty marks pendingState as loaded and clean marks it as created; either way the next
     * commitPending rebuilds the snapshot.
     */
    @Override
    public void setDirty(boolean value) {
        super.setDirty(value);
        pendingState = value ? loadedKey : createKey;
    }

    public Visibility getVisibility() {

        EditorState state = editorState;
        if (state != null) {
            return state.visibility;
        }

        return (Visibility) getEnumOf(Visibility.values(), visibilityProp);
    }

    /**
     * Visible, or null, removes the property so the default applies; hiding a selected control
     * deselects it first.
     */
    public boolean setVisibility(Visibility value) {

        if (value == null || value == Visibility.Visible) {
            return removeValue(BaseControl.visibilityProp);
        }
        SelectionManager mgr = getSelectionManager();
        if (mgr != null) {
            if (hasSelection()) {
                mgr.deselectControl(this);
            }
        }
        return setValue(visibilityProp, value);
    }

    /**
     * These helpers test bits of the parent's getMaxChildCount value, and without a parent every
     * one returns false.
     */
    public boolean isChildLocked() {

        return getParent() != null && (getParent().getMaxChildCount() & 8) != 0;
    }

    public boolean isFlagSet0x100() {
        return getParent() != null && (getParent().getMaxChildCount() & 0x100) != 0;
    }

    public boolean isFlagSet4() {
        return getParent() != null && (getParent().getMaxChildCount() & 4) != 0;
    }

    public boolean isFlagSet0x200() {
        return getParent() != null && (getParent().getMaxChildCount() & 0x200) != 0;
    }

    /**
     * Mask 0xc is true when bit 4 or bit 8 is set, that is whenever isFlagSet4 or isChildLocked is
     * true.
     */
    public boolean isFlagSet0xc() {
        return getParent() != null && (getParent().getMaxChildCount() & 0xc) != 0;
    }

    // 编辑信息
    protected class EditorState {
        /**
         * Each field is taken once from the matching getter when the snapshot is built; once it is
         * set as editorState, those getters return these values until a change clears it.
         */
        protected final Visibility visibility = getVisibility();    // 可见性
        protected final float x = getX();                   // 左上角坐标（单位：毫米，下同）
        protected final float y = getY();                   // 左上角坐标
        protected final float width = getWidth();           // 水平方向跨度（宽度，下同）
        protected final float height = getHeight();         // 竖直方向跨度（高度，下同）
        protected final SelectedType selectedType = getSelectedType();       // 控件选择状态
    }

    /**
     * Null means the getters read properties directly; notifyChanged and the mark methods clear
     * it, and commitPending or resetSnapshot rebuilds it.
     */
    protected EditorState editorState = null;
    /**
     * Non-null means changes not yet committed; it starts as createKey so the first commitPending
     * builds a snapshot.
     */
    protected PropertyDef pendingState = createKey;

    // 当内部修改的时候，记录内部属性。
    protected void markInternalChanged() {
        // The first internal change records internalKey, a repeat keeps it, and a change of
        // another kind already pending makes it multipleKey.
        if (pendingState == null) {
            pendingState = internalKey;
        } else if (pendingState != internalKey) {
            pendingState = multipleKey;
        }

        editorState = null;
    }

    /**
     * Escalates the same way as markInternalChanged, using environmentKey.
     */
    protected void markEnvironmentChanged(PropertyDef prop) {
        if (pendingState == null) {
            pendingState = environmentKey;
        } else if (pendingState != environmentKey) {
            pendingState = multipleKey;
        }

        editorState = null;
    }

    @Override
    protected void notifyChanged(PropertyDef prop, Object oldValue, Object newValue, DzProvider.ChangedType changedType) {

        // After the base notification, locked properties record xorYKey, partial properties record
        // themselves, and other properties leave pendingState unchanged.
        super.notifyChanged(prop, oldValue, newValue, changedType);
        if (prop.isLocked()) {
            if (pendingState == null) {
                pendingState = xorYKey;
            } else if (pendingState != xorYKey) {
                pendingState = multipleKey;
            }
        } else if (prop.isPartial()) {
            if (pendingState == null) {
                pendingState = prop;
            } else if (pendingState != prop) {
                pendingState = multipleKey;
            }
        }
        // When the property has a flag matching the parent's getMaxChildCount bits, the parent
        // gets its own notifyChanged with childInfoKey and null values; the snapshot is cleared in
        // every case.
        if (parent != null && prop.hasFlag(parent.getMaxChildCount())) {
            parent.notifyChanged(childInfoKey, null, null, changedType);
        }

        editorState = null;
    }

    @Override
    protected boolean canSetValue(PropertyDef prop) {
        if (prop.isLocked() && isFlagSet4()) {
            return false;
        }
        if (prop.isSize() && isChildLocked()) {
            return false;
        }
        return super.canSetValue(prop);
    }

    protected boolean commitIfNeeded() {
        return commitPending();
    }

    /**
     * 处理尚未提交的修改，并生成编辑信息缓存。
     * @return                  true----存在尚未提交的修改。
     */
    public boolean commitPending() {
        // Without a manager the pending key stays set, but true is still returned.
        if (pendingState == null) {
            return false;
        }

        if (getManager() != null) {
            // resetSnapshot clears the key and builds a snapshot in the base version; the null
            // check after it covers overriding versions that do not.
            resetSnapshot(pendingState);
            pendingState = null;
            if (editorState == null) {
                editorState = new EditorState();
            }
        }
        return true;
    }

    /**
     * Overwrites any pending key with internalKey and, unlike markInternalChanged, keeps the
     * current snapshot.
     */
    public void setPendingInternal() {
        pendingState = internalKey;
    }

    /**
     * Gets the pending key so an overriding class can react to the kind of change; this version
     * clears it and rebuilds the snapshot.
     */
    protected void resetSnapshot(PropertyDef prop) {
        pendingState = null;
        editorState = new EditorState();
    }

    @Override
    public void writeOpen(XmlSerializer serializer, String nodeName, Iterable props) throws IOException {
        commitPending();
        super.writeOpen(serializer, nodeName, props);
    }

    /***
     * 将控件绘制到画布上。
     * @param canvas                绘制到画布
     * @param drawResult            绘图结果枚举值
     */
    public void draw(Canvas canvas, DrawResult drawResult) {
        // The canvas state is saved before applyTransform and restored in finally, so the rotation
        // and translation do not carry over to whatever is drawn next; exceptions are printed and
        // swallowed.
        commitPending();
        Canvas c = canvas;
        int mark = c.save();
        try {
            c = applyTransform(c);
            onDraw(new DrawContext(c, drawResult));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.restoreToCount(mark);
        }
    }

    /***
     * 绘制编辑界面上的浮层内容（选择框等）。
     * @param canvas                绘制到画布
     * @param drawResult            绘图结果枚举值
     */
    public void drawOverlay(Canvas canvas, DrawResult drawResult) {
        // Drawn in canvas coordinates without applyTransform, since drawSelection maps the bounds
        // itself, and skipped when there are no selection flags.
        commitPending();
        if (!hasOverlay()) {
            return;
        }
        drawOverlays(new DrawContext(canvas, drawResult));
    }

    /***
     * 绘制自己到指定画布。
     * @param c                     绘制参数。
     */
    protected void onDraw(DrawContext c) {
        // This version only commits pending changes; drawing is left to overriding classes.
        commitPending();
    }

    protected boolean hasOverlay() {
        return getSelectionFlags() != 0;
    }

    /**
     * Builds the same square as the hit areas in hitTest, in bounds units, then maps it to view
     * coordinates; centerY and centerX are read before top or left is overwritten, so they still
     * refer to the full bounds.
     */
    protected void drawModifier(DrawContext c, ModifierType modifierType) {

        Bitmap bitmap = getModifierBitmap(modifierType);
        if (bitmap != null) {
            LabelParams mgr = getManager();
            RectF rect = getBounds();
            switch (modifierType) {
                case Horizontal:
                    rect.left = rect.right - mgr.scaleSize(28.0f) / 2.0f;
                    rect.top = rect.centerY() - mgr.scaleSize(28.0f) / 2.0f;
                    rect.right = rect.left + mgr.scaleSize(28.0f);
                    rect.bottom = rect.top + mgr.scaleSize(28.0f);
                    break;
                case Vertical:
                    rect.left = rect.centerX() - mgr.scaleSize(28.0f) / 2.0f;
                    rect.top = rect.bottom - mgr.scaleSize(28.0f) / 2.0f;
                    rect.right = rect.left + mgr.scaleSize(28.0f);
                    rect.bottom = rect.top + mgr.scaleSize(28.0f);
                    break;
                default:
                    return;
            }

            rect = mgr.mmToViewRect(rect);

            Rect dst = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            c.canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, c.paint);
        }
    }

    public boolean acceptsString(String value) {
        return false;
    }

    public boolean acceptsText(String value) {
        return false;
    }

    public String resolvePath(String text) {
        return null;
    }

    /**
     * Drops cached drawing state (bitmaps, layouts); the next draw rebuilds it.
     */
    public void markInternalState() {
    }

    public boolean dispatchState(int state) {
        return false;
    }

    /**
     * Releasing runs markInternalState so that cached drawing state is dropped.
     */
    public void release() {
        markInternalState();
    }

    public void onLoadFinished(boolean loaded) {
    }

    /**
     * Uses the registered type name when there is one, and the simple class name otherwise.
     */
    public String getDisplayName() {
        TagRegistry.ClassEntry type = getType();
        return type == null ? getClass().getSimpleName() : type.name;
    }

    /**
     * A newly created control starts from its registered defaults, not as loaded from a file.
     */
    public void applyDefaults() {
        // setDirty(false) leaves pendingState at createKey, so the next commit builds a snapshot.
        setLoaded(false);
        setDirty(false);
    }

    public double getMinWidth() {
        return 0;
    }

    protected void drawOverlays(DrawContext c) {
        drawSelection(c);
    }

    /**
     * Rotates about the centre of the control's on-screen box, using deviceHeight along x for the
     * quarter turns, and then translates so that the local origin follows the control's position;
     * Normal only translates.
     */
    protected Canvas applyTransform(Canvas canvas) {
        // 根据方向对画布进行平移和旋转
        Direction printDirection = getDirection();
        float deviceX = getDeviceX();
        float deviceY = getDeviceY();
        float deviceWidth = getDeviceWidth();
        float deviceHeight = getDeviceHeight();
        switch (printDirection) {
            case Right90:
                canvas.rotate(90.0f, deviceHeight / 2.0f + deviceX, (deviceWidth / 2.0f) + deviceY);
                canvas.translate(deviceX + (deviceHeight - deviceWidth) / 2.0f, deviceY + (deviceWidth - deviceHeight) / 2.0f);
                break;
            case Rotate180:
                canvas.rotate(180.0f, deviceWidth / 2.0f + deviceX, (deviceHeight / 2.0f) + deviceY);
                canvas.translate(deviceX, deviceY);
                break;
            case Left90:
                canvas.rotate(270.0f, deviceHeight / 2.0f + deviceX, (deviceWidth / 2.0f) + deviceY);
                canvas.translate(deviceX + (deviceHeight - deviceWidth) / 2.0f, deviceY + (deviceWidth - deviceHeight) / 2.0f);
                break;
            default:
                canvas.translate(deviceX, deviceY);
                break;
        }
        return canvas;
    }

    public LoadedImage loadImage(Uri dropPath) {
        return loadImageInternal(FileUtils.getPathFromUri(null, dropPath), null, false);
    }

    /**
     * Walks up the parents, turning position and size into each parent's unrotated frame and
     * adding that parent's origin. Example: a Rotate180 parent 40×20 at (5,5) with a child at
     * (2,3) sized 10×4 gives left 40-10-2=28 and top 20-4-3=13, then (33,18)-(43,22) on the
     * canvas.
     */
    public RectF getBounds() {
        // 获取控件相对画布的矩形
        float left = getX();
        float top = getY();
        float width = getWidth();
        float height = getHeight();

        BaseControl parent = this.parent;
        while (parent != null) {
            switch (parent.getDirection()) {
                case Right90: {
                    float saved = parent.getWidth() - height - top;
                    top = left;
                    left = saved;
                    saved = height;
                    height = width;
                    width = saved;
                    break;
                }
                case Rotate180:
                    left = parent.getWidth() - width - left;
                    top = parent.getHeight() - height - top;
                    break;
                case Left90: {
                    float saved = parent.getHeight() - width - left;
                    left = top;
                    top = saved;
                    saved = height;
                    height = width;
                    width = saved;
                    break;
                }
            }

            left += parent.getX();
            top += parent.getY();

            parent = parent.parent;
        }

        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Local bounds start at the origin and use display-axis sizes, matching the canvas after
     * applyTransform.
     */
    public RectF getLocalBounds() {
        // 获取控件自身坐标系下的矩形
        return new RectF(0, 0, getDisplayWidth(), getDisplayHeight());
    }

    // 创建绘制参数对象
    protected Paint createPaint(DrawResult drawResult) {

        return initPaint(new Paint(), drawResult);
    }

    /**
     * Chooses the colour by selection state, and the first control gets its own colour only when
     * the selection mode is Multiple.
     */
    protected Paint createSelectionPaint(int flags) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        paint.setSubpixelText(true);
        paint.setDither(true);

        // 设置选择框颜色
        switch (getSelectedType()) {
            case None:
                paint.setColor(BaseControl.borderColorSingle);
                break;
            case First:
                if (getSelectionManager().getSelectionMode() == SelectionManager.SelectionMode.Multiple) {
                    paint.setColor(BaseControl.borderColorFirst);
                } else {
                    paint.setColor(BaseControl.borderColorSingle);
                }
                break;
            case Others:
                paint.setColor(BaseControl.borderColorOthers);
                break;
        }
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    protected Paint initPaint(Paint paint, DrawResult drawResult) {

        paint.setAntiAlias(true);

        paint.setFilterBitmap(false);
        paint.setSubpixelText(true);
        paint.setDither(true);

        // 设置绘制颜色
        int[] colors = getPaintColors(drawResult == DrawResult.Print || drawResult == DrawResult.Share);
        // Only the first colour of the array is used, and Print or Share requests pass true as the
        // filling argument.
        paint.setColor(colors[0]);

        paint.setStyle(Paint.Style.FILL);

        return paint;
    }

    /**
     * 拖动控件；位于父容器内部时，先交由父容器处理
     *
     * @param position
     * @param offsetX       水平拖动量
     * @param offsetY       竖直拖动量
     * @param handled       已处理的控件
     * @return              真实更新的控件。
     */
    public BaseControl applyDrag(HitTestPosition position, float offsetX, float offsetY, Map handled) {

        // An inside drag of a child is offered first to the parent's hitTestChild; a non-null
        // result is returned as the control that really changed.
        if (position == HitTestPosition.Inside && getParent() != null) {
            BaseControl child = getParent().hitTestChild(this, position, offsetX, offsetY, handled);
            if (child != null) {
                return child;
            }
        }

        // handled makes sure each control in a multi-selection drag is moved only once; a control
        // already in the map returns without changes.
        if (handled != null && handled.containsKey(this)) {
            return this;
        }

        // Locked controls do not change but are still added to handled. A resize adds the offset
        // directly, so width 20 with offsetX -5 becomes 15.
        if (!isMovementLocked()) {
            switch (position) {
                case ResizeHorizontal:
                    setWidth(getWidth() + offsetX);
                    break;
                case ResizeVertical:
                    setHeight(getHeight() + offsetY);
                    break;
                default:
                    setX(getX() + offsetX);
                    setY(getY() + offsetY);
                    break;
            }
        }

        if (handled != null) {
            handled.put(this, Boolean.TRUE);
        }
        return this;
    }

    public boolean setXDouble(double value) {
        return setDouble(xProp, value);
    }

    public boolean setYDouble(double value) {
        return setDouble(yProp, value);
    }

    /**
     * An upright control takes this size as its height, and a turned control takes it as its
     * width.
     */
    public boolean setSizeAlongAxis(float size) {
        return isSideways() ? setHeight(size) : setWidth(size);
    }

    public boolean setSizeDouble(double size) {
        return setSizeAlongAxis((float) size);
    }

    /**
     * The opposite axis to setSizeAlongAxis: width for upright controls and height for turned
     * ones.
     */
    public boolean setOrthogonalSize(float size) {
        return isSideways() ? setWidth(size) : setHeight(size);
    }

    public boolean setOrthogonalSizeDouble(double size) {
        return setOrthogonalSize((float) size);
    }

    public boolean hasSelection() {
        return getSelectedType() != SelectedType.None;
    }

    /**
     * Takes display-axis sizes and keeps them in the control's own axes: an upright control stores
     * them as given, while a turned one swaps them, so setSizeInternal(10, 30) stores storedWidth
     * 30 and storedHeight 10. Values within EditorLength.approxEquals of the current ones count as
     * no change and return false.
     */
    protected boolean setSizeInternal(float width, float height) {
        if (isChildLocked()) {
            return false;
        }
        if (isSideways()) {
            if (EditorLength.approxEquals(storedWidth, width) && EditorLength.approxEquals(storedHeight, height)) {
                return false;
            }
            storedWidth = width;
            storedHeight = height;
        } else {
            if (EditorLength.approxEquals(storedWidth, height) && EditorLength.approxEquals(storedHeight, width)) {
                return false;
            }
            storedWidth = height;
            storedHeight = width;
        }
        markInternalChanged();
        return true;
    }

    @Override
    public String toString() {
        // Reports the raw width and height properties without the stored-size floor, while x and y
        // can come from the snapshot.
        return String.format("%s (%s, %s)-(%s, %s), %s", getClass().getSimpleName(), EditorLength.format(getX()),
                EditorLength.format(getY()), EditorLength.format(getFloat(widthProp)), EditorLength.format(getFloat(heightProp)), getDirection());
    }

    /**
     * Gone makes isValid false; Invisible is only stored here.
     */
    public enum Visibility {
        Visible,
        Invisible,
        Gone
    }

    public enum HorizontalAlignment {
        Left,
        Center,
        Right,
        Stretch,
        LaShen
    }

    public enum VerticalAlignment {
        Top,
        Center,
        Bottom,
        Stretch,
        LaShen
    }

    // 绘制参数
    protected class DrawContext {
        public final Canvas canvas;
        public final Paint paint;
        public final DrawResult result;
        public final Direction direction;
        public final float width;
        public final float height;
        public final boolean flag;
        public final int value;

        /**
         * Paint, direction and display size are taken from the owning control at construction, and
         * flag and value start as false and 0.
         */
        public DrawContext(Canvas canvas, DrawResult result) {
            this(canvas, BaseControl.this.createPaint(result), result, BaseControl.this.getDirection(), BaseControl.this.getDeviceWidth(),
                    BaseControl.this.getDeviceHeight(), false, 0);
        }

        public DrawContext(Canvas canvas, Paint paint, DrawResult result, Direction direction, float width, float height, boolean flag, int value) {
            this.canvas = canvas;
            this.paint = paint;
            this.result = result;
            this.direction = direction;
            this.width = width;
            this.height = height;
            this.flag = flag;
            this.value = value;
        }
    }

    /**
     * The marker keys used in pendingState are declared against this class instead of BaseControl.
     */
    public abstract static class PropertyKeys extends PropertyObject {}
}
