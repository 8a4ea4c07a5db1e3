/*
 * A font list row that shows a font's preview and download state, and passes taps to the abstract
 * callbacks onFontAvailable, onFontUnavailable and onFontUse. The preview is a cached PNG in a
 * per-language folder, a fresh image fetched with Glide, or the font name drawn in the font
 * itself. setStatusInfo must be called before the row is bound, because initView reads statusInfo
 * without a null check. initView keeps the row's download icon and progress view in fields and
 * tags the progress view with this item. updateDownloadState then changes them only while that tag
 * still points here, so status updates never touch a row recycled for another font.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.ViewUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ActionItem;
import com.syrovia.weidabase.view.DownLoadProgressView;

import java.util.List;

import app.drawable.DrawableIds;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;
import config.AppConfig;

/**
 * 字体列表项
 */
public abstract class FontListItem extends ActionItem {

    /**
     * Position handed in by the owner and returned unchanged by getIndex.
     */
    private int index;
    private String filterName;
    private boolean editMode;
    private boolean selectable;
    /**
     * 字体下载状态
     */
    private FontManager.FontStatusInfo statusInfo;
    /**
     * Views of the row last bound to this item. They may since have been recycled for another
     * item, which the tag check in updateDownloadState detects.
     */
    private DownLoadProgressView progressView;
    private IOSImageView downloadIcon;

    //查找字体名
    private List fontNames;

    /**
     * When no cached preview exists, true means draw the name in a local font file instead of
     * fetching an image.
     */
    private boolean showFallback;

    /**
     * 查找本地字体文件
     */
    private String findFontFile() {
        // The font name is appended directly to AppConfig.fontDir with no separator added.
        // Extensions are tried in the order .ttf, .ttc, .otf, so a ttf file wins if several exist,
        // and null means none was found.
        String filePath = AppConfig.fontDir + statusInfo.fontInfo.fontName;
        String ttfPath = filePath + ".ttf";
        if (FileUtils.exists(ttfPath)) {
            return ttfPath;
        }
        String ttcPath = filePath + ".ttc";
        if (FileUtils.exists(ttcPath)) {
            return ttcPath;
        }
        String otfPath = filePath + ".otf";
        if (FileUtils.exists(otfPath)) {
            return otfPath;
        }
        return null;
    }

    /**
     * 查找对应字体文件
     */
    private String findMatchingFont(Font.FontInfo fontInfo) {
        // Returns null for missing info or an empty name list. Otherwise it returns the first
        // local name whose part before the first underscore loosely equals the normalized font
        // name. For example, "Kai_7" matches the font "Kai". A name without an underscore is
        // compared whole.
        if (fontInfo == null) {
            return null;
        }
        if (fontNames == null || fontNames.size() == 0) {
            return null;
        }
        String fontName = fontInfo.fontName;
        fontName = FileUtils.normalizeName(fontName);
        for (String localFontName : (List<String>) fontNames) {
            String[] split = localFontName.split("_");
            if (StringUtils.equalsLoose(split[0], fontName)) {
                return localFontName;
            }
        }
        return null;
    }

    /**
     * In edit mode a tap always means use. Otherwise an available font is handed on, and an
     * unavailable one switches the row to the progress view before the download is requested. A
     * font already downloading falls through both branches, so a second tap starts nothing.
     */
    private void onItemClick(Font.FontInfo fontInfo, View view) {
        if (editMode) {
            onFontUse(statusInfo.fontInfo);
        } else {
            //下载字体
            FontManager.FontStatus fontStatus = statusInfo.fontStatus;
            if (fontStatus == FontManager.FontStatus.IsAvailable) {
                onFontAvailable(fontInfo);
            } else if (fontStatus == FontManager.FontStatus.NotAvailable) {
                downloadIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                onFontUnavailable(statusInfo);
            }
        }
    }

    /**
     * Unlike onItemClick, this shows progress and requests the download whatever the current
     * status is.
     */
    private void onDownloadClick(View view) {
        downloadIcon.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        onFontUnavailable(statusInfo);
    }

    private void onUseClick(View view) {
        onFontUse(statusInfo.fontInfo);
    }

    /**
     * Wired only by updateDownloadState, after a status of NotAvailable arrives for a bound row.
     */
    private void retryDownload(View view) {
        //移除下载词典，重新下载
        FontManager.removeFontFromDowmloadDict(statusInfo.fontInfo.fontName);
        FontManager.downloadFont(statusInfo.fontInfo);
    }

    /**
     * Compares the part after the first underscore of the normalized local name with the server's
     * imageVersion. For example, "Kai_7" against version "7" is true, while "Kai_6" is false,
     * which makes initView fetch the preview again. An empty name or a name without an underscore
     * counts as no match.
     */
    private boolean isImageVersionMatch(String matchedFont, Font.FontInfo fontInfo) {
        if (fontInfo == null) {
            return false;
        }
        if (StringUtils.isEmpty(matchedFont)) {
            return false;
        }
        String imageVersion = fontInfo.imageVersion;
        matchedFont = FileUtils.normalizeName(matchedFont);
        if (StringUtils.containsText(matchedFont, "_")) {
            String[] split = matchedFont.split("_");
            if (split.length > 1) {
                String localImageVersion = split[1];
                boolean isEquals = StringUtils.equalsLoose(localImageVersion, imageVersion);
                return isEquals;
            }
        }
        return false;

    }

    private void loadPreviewImage(Context context, IOSImageView fontImageView, AutoScaleTextView textImageView, Font.FontInfo fontInfo, String localFontName, String language) {
        FileUtils.makeDirs(localFontName);
        // The saved file name joins font name and image version with an underscore, the layout
        // that findMatchingFont and isImageVersionMatch split on. The remote URL replaces the .zip
        // ending of downloadURL, so ".../Kai.zip" with language "en" becomes ".../Kai.en.png".
        String remoteImageName = fontInfo.imageVersion;
        String previewFileName = FileUtils.ensureDirectory(AppConfig.fontDir + language) + fontInfo.fontName + "_" + remoteImageName + "." + language + ".png";
        String previewImageUrl = StringUtils.removeSuffix(fontInfo.downloadURL, ".zip") + "." + language + ".png";
        ((RequestBuilder) Glide.with(context).load(previewImageUrl).listener(new RequestListener() {
            // On failure the row falls back to the name drawn in the font's typeface. Returning
            // false still lets Glide apply its error handling to the target.
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                textImageView.setVisibility(View.VISIBLE);
                fontImageView.setVisibility(View.GONE);
                if (null != statusInfo) {
                    String fontName = (String) getShownName();
                    Typeface typeface = FontManager.getFontTypeface(fontName);
                    textImageView.setTypeface(typeface);
                    textImageView.setText((String) getShownName());
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // Saving a copy to disk is what lets later bindings load the preview locally.
                // Returning false lets Glide still display the image.
                return saveBitmap((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            public boolean saveBitmap(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                Bitmap bitmap = DzBitmap.fromDrawable(resource);
                DzBitmap.saveToFile(bitmap, previewFileName);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.NONE)).into(fontImageView);
    }

    /**
     * The icon is always null, and the name passed here is what getShownName later shows and uses
     * to look up the typeface.
     */
    public FontListItem(int index, CharSequence itemName) {
        super(null, itemName);
        this.index = index;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_font, null);
        }
        Context context = convertView.getContext();
        LinearLayout listviewItemLayout = convertView.findViewById(ViewIds.listview_item);
        RelativeLayout rlListviewItem = convertView.findViewById(ViewIds.rl_listview_item);
        //编辑删除图标
        IOSImageView editView = convertView.findViewById(ViewIds.img_delete);
        IOSImageView fontView = convertView.findViewById(ViewIds.img_font);
        AutoScaleTextView textView = convertView.findViewById(ViewIds.text_font);
        downloadIcon = convertView.findViewById(ViewIds.img_download);
        IOSImageView chooseTagView = convertView.findViewById(ViewIds.choose_template_tag);
        progressView = convertView.findViewById(ViewIds.image_downloading);
        // Marks which item the row views are currently bound to.
        progressView.setTag(ViewIds.image_downloading, this);
        // Edit mode hides both download indicators. Otherwise the status chooses between progress,
        // nothing (available), and the download icon.
        if (editMode) {
            editView.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            editView.setVisibility(View.INVISIBLE);
            if (statusInfo.fontStatus == FontManager.FontStatus.IsDownloading) {
                downloadIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                // The percentage is shown only when the status object carries one.
                if (statusInfo instanceof FontManager.DownloadingInfo) {
                    FontManager.DownloadingInfo downloadingInfo = (FontManager.DownloadingInfo) statusInfo;
                    progressView.setProgress(downloadingInfo.percent);
                }
            } else if (statusInfo.fontStatus == FontManager.FontStatus.IsAvailable) {
                downloadIcon.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
        }
        Font.FontInfo fontInfo = statusInfo.fontInfo;
        //图片字体名
        String localFontName = findMatchingFont(fontInfo);
        String language = DzApplication.getCurrentLanguage().code;
        String languageFontDir = FileUtils.ensureDirectory(AppConfig.fontDir + language);

        // A cached preview exists for this language. It is reused only when its file name carries
        // the server's current image version, otherwise it is fetched again.
        if (FileUtils.exists(languageFontDir + localFontName)) {
            textView.setVisibility(View.GONE);
            fontView.setVisibility(View.VISIBLE);
            if (!isImageVersionMatch(localFontName, fontInfo)) {
                loadPreviewImage(context, fontView, textView, fontInfo, localFontName, language);
            } else {
                String fontPath = languageFontDir + localFontName;
                ((RequestBuilder) Glide.with(context).load(fontPath).diskCacheStrategy(DiskCacheStrategy.NONE)).into(fontView);
            }
        } else if (showFallback) {
            if (!StringUtils.isEmpty(findFontFile())) {
                textView.setVisibility(View.VISIBLE);
                fontView.setVisibility(View.GONE);

                if (null != statusInfo) {
                    String fontName = (String) getShownName();
                    Typeface typeface = FontManager.getFontTypeface(fontName);
                    textView.setTypeface(typeface);
                    textView.setText((String) getShownName());
                }
            }
        } else {
            loadPreviewImage(context, fontView, textView, fontInfo, localFontName, language);
        }

        //可选
        if (selectable) {
            // The row counts as selected when filterName loosely equals this font's name. The tag
            // is clipped to a rounded rectangle with an 8 dp radius, for example 24 px at density
            // 3.
            if (!StringUtils.isEmpty(filterName) && StringUtils.equalsLoose(filterName, fontInfo.fontName)) {
                chooseTagView.setVisibility(View.VISIBLE);
                chooseTagView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, chooseTagView.getWidth(), chooseTagView.getHeight(), ViewUtils.getDensity(context) * 8);
                    }
                });
                chooseTagView.setClipToOutline(true);
                rlListviewItem.setBackground(ResourceStrings.getDrawable(DrawableIds.shape_round_rectangle_font_select));
            } else {
                chooseTagView.setVisibility(View.GONE);
                rlListviewItem.setBackground(ResourceStrings.getDrawable(DrawableIds.shape_round_rectangle_font_unselect));
            }
            // In selectable mode the whole row takes the tap. Otherwise the download icon and the
            // edit icon get separate handlers.
            rlListviewItem.setOnClickListener(v -> onItemClick(fontInfo, v));
        } else {
            downloadIcon.setOnClickListener(v -> onDownloadClick(v));
            editView.setOnClickListener(v -> onUseClick(v));
        }

        return convertView;
    }

    public int getIndex() {
        return index;
    }

    /**
     * refreshView rebinds the row, so the selection highlight follows the new filter at once.
     */
    public void setFilterName(String filterName) {
        this.filterName = filterName;
        refreshView();
    }

    /**
     * No refresh happens here, so the new mode shows only after the next binding.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    /**
     * Updates the visible row at once instead of waiting for a rebind.
     */
    public void setStatusInfo(FontManager.FontStatusInfo statusInfo) {
        this.statusInfo = statusInfo;
        updateDownloadState();
    }

    /**
     * 更新字体下载状态
     */
    private void updateDownloadState() {
        // Does nothing when the item was never bound, or when its last row now shows another item.
        if (progressView == null || progressView.getTag(ViewIds.image_downloading) != this) {
            return;
        }
        // A null status is shown like an unavailable font, but a retry handler is attached only
        // when there is a status to retry.
        if (statusInfo == null || statusInfo.fontStatus == FontManager.FontStatus.NotAvailable) {
            downloadIcon.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            if (statusInfo != null) {
                downloadIcon.setOnClickListener(v -> retryDownload(v));
            }
        } else if (statusInfo.fontStatus == FontManager.FontStatus.IsDownloading) {
            downloadIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            // Any status reported as IsDownloading must be a DownloadingInfo here, because it is
            // cast without a check.
            FontManager.DownloadingInfo downloadingInfo = (FontManager.DownloadingInfo) statusInfo;
            progressView.setProgress(downloadingInfo.percent);
        } else {
            downloadIcon.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Local preview file names that findMatchingFont searches, each expected to start with the
     * font name followed by an underscore.
     */
    public void setFontNames(List fontNames) {
        this.fontNames = fontNames;
    }

    public void setShowFallback(boolean fallbackFlag) {
        this.showFallback = fallbackFlag;
    }

    /**
     * Called when an available font is tapped while the row is selectable and not in edit mode.
     */
    public abstract void onFontAvailable(Font.FontInfo fontInfo);

    /**
     * Called after the row has switched to the progress view, to start the download of the given
     * font.
     */
    public abstract void onFontUnavailable(FontManager.FontStatusInfo fontInfo);

    /**
     * Called on a row tap in edit mode, or on the edit icon when the row is not selectable.
     */
    public abstract void onFontUse(Font.FontInfo fontInfo);

}
