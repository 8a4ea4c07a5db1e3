/*
 * Keeps the cloud font list for the current language in memory and in a per-language file: init
 * loads it and refreshFontInfos replaces it, both under DzApplication.sLock, and each posts 1.
 * Font files are looked up in AppConfig.fontDir by name plus extension, after mapping a label's
 * stored name to the list name. Downloads are tracked in sDownloading by fontName, so only one
 * runs per font; its listener posts 2 with the progress and clears the entry when it ends.
 * Typefaces are cached per file path, and deleteFont drops them with the files.
 */
package com.syrovia.cloud.font;

import android.graphics.Typeface;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.view.CmActivity;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.HashMap;
import java.util.Map;

import config.AppConfig;
import network.RequestHelper;

/**
 * The cloud font list (kept per language), the downloaded fonts and their typefaces.
 * piFontChanged: 1 the list changed; 2 the status of a font changed (obj: FontStatusInfo, or
 * DownloadingInfo while it downloads).
 */
public class FontManager {
    public static final HandlerRegistry piFontChanged = new HandlerRegistry();

    public enum FontStatus {
        IsAvailable,
        NotAvailable,
        IsDownloading,
    }

    public static class FontStatusInfo {
        public Font.FontInfo fontInfo;
        public FontStatus fontStatus;
    }

    public static class DownloadingInfo extends FontStatusInfo {
        public int percent;
    }

    public interface OnRefreshFontCallback {
        void onSuccess(int count);

        void onFailed();
    }

    public static class FontInfos extends ApiResult.VersionItems<Font.FontInfo> {
    }

    /**
     * getFontFile tries these in order and takes the first file that exists, so "A.ttf" wins over
     * "A.otf".
     */
    private static final String[] fontExts = {".ttf", ".ttc", ".otf"};
    private static FontInfos sFontInfos;
    /**
     * An entry means a download of that font is in flight; this map is guarded by its own monitor,
     * not by sLock.
     */
    private static final Map<String, DownloadingInfo> sDownloading = new HashMap<>();
    /**
     * Keyed by file path rather than font name, so a stored name and a list name that reach the
     * same file share one Typeface.
     */
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    public static void init(CmActivity activity) {
        synchronized (DzApplication.sLock) {
            // Base.parse returns null for empty or unreadable text, so sFontInfos stays null and
            // checkFontVersion(false) will fetch the list.
            sFontInfos = Base.parse(FileUtils.readText(listFile()), FontInfos.class);
        }
        piFontChanged.post(1);
    }

    public static void fini() {
    }

    private static String listFile() {
        // For language "en" this is privatePath + "Fonts.en.bin", so a change of language reads
        // and writes a different file.
        return AppConfig.privatePath + "Fonts." + DzApplication.getInstance().language + ".bin";
    }

    /** The cloud font list last fetched for the language, or null. */
    public static ApiResult.VersionItems<Font.FontInfo> getFontInfos() {
        synchronized (DzApplication.sLock) {
            return sFontInfos;
        }
    }

    /** fontNameL (the name a label stores) to fontName (the shown name), where they differ. */
    public static Map<String, String> getFontNameMap() {
        Map<String, String> map = new HashMap<>();
        ApiResult.VersionItems<Font.FontInfo> infos = getFontInfos();
        // Callers get an empty map, never null, when no list has been fetched.
        if (infos == null || infos.items == null) return map;
        for (Font.FontInfo info : infos.items) {
            // Only names that really differ are mapped; entries with an empty fontNameL or one
            // equal to fontName are skipped.
            if (info != null && !StringUtils.isEmpty(info.fontNameL) && !StringUtils.equalsNullSafe(info.fontNameL, info.fontName)) {
                map.put(info.fontNameL, info.fontName);
            }
        }
        return map;
    }

    /**
     * A name that cannot be kept as a font file (fontDir + name + extension).
     */
    public static boolean notSupportedFont(String fontName) {
        // Rejects names like "a/b" or "..x" that would point outside fontDir or make a hidden file
        // once fontDir and an extension are added.
        return StringUtils.isEmpty(fontName) || fontName.contains("/") || fontName.contains("\\") || fontName.startsWith(".");
    }

    /** The font file of the name (a list's fontName, or the fontNameL a label stores), or null. */
    public static String getFontFile(String fontName) {
        // A label storing fontNameL "X" whose list entry has fontName "Y" resolves to fontDir +
        // "Y.ttf" and so on; a name not in the map is used as it is.
        String listName = getFontNameMap().get(fontName);
        if (listName != null) fontName = listName;
        if (notSupportedFont(fontName)) return null;
        for (String ext : fontExts) {
            String path = AppConfig.fontDir + fontName + ext;
            if (FileUtils.exists(path)) return path;
        }
        return null;
    }

    public static FontStatusInfo getFontStatus(Font.FontInfo info) {
        synchronized (sDownloading) {
            // While a download runs, callers get the shared DownloadingInfo, whose percent the
            // listener keeps updating.
            DownloadingInfo downloading = sDownloading.get(info.fontName);
            if (downloading != null) return downloading;
        }
        FontStatusInfo status = new FontStatusInfo();
        status.fontInfo = info;
        // The disk is checked on each call, so a font unpacked or deleted since shows its new
        // status.
        status.fontStatus = getFontFile(info.fontName) != null ? FontStatus.IsAvailable : FontStatus.NotAvailable;
        return status;
    }

    /** The typeface of a font file here, or null. */
    public static Typeface getFontTypeface(String fontName) {
        String file = getFontFile(fontName);
        if (file == null) return null;
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(file);
            if (typeface == null) {
                try {
                    // A file that cannot be read as a font throws here; null is returned without
                    // caching, so a later call tries again.
                    typeface = Typeface.createFromFile(file);
                } catch (RuntimeException e) {
                    return null;
                }
                sTypefaces.put(file, typeface);
            }
            return typeface;
        }
    }

    /** Fetches the list when there is none yet, or always with force. */
    public static void checkFontVersion(boolean force) {
        if (force || getFontInfos() == null) refreshFontInfos(null);
    }

    /**
     * Fetches the cloud font list for the language, keeps it and posts 1.
     */
    public static void refreshFontInfos(final OnRefreshFontCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("language", DzApplication.getInstance().language);
        ApiResult.request(LoginManager.sCloudURL + "/api/font", params, RequestMethod.GET, FontInfos.class, new ApiResult.Listener<FontInfos>() {
            @Override
            public void onSucceed(FontInfos result) {
                // A null reply or item list becomes an empty list, so the callback gets 0 and the
                // file holds a readable list.
                if (result == null) result = new FontInfos();
                if (result.items == null) result.items = new DzArrayList<>();
                synchronized (DzApplication.sLock) {
                    sFontInfos = result;
                }
                // The file is written outside the lock, for the language current at the time the
                // reply arrives.
                FileUtils.writeText(listFile(), result.toString());
                piFontChanged.post(1);
                if (callback != null) callback.onSuccess(result.items.size());
            }

            @Override
            public void onFailed(ApiResult result) {
                if (callback != null) callback.onFailed();
            }
        });
    }

    /** Forgets a download of the font, so that it can start again. */
    public static void removeFontFromDowmloadDict(String fontName) {
        synchronized (sDownloading) {
            sDownloading.remove(fontName);
        }
    }

    /**
     * Downloads the font's .zip and unpacks it into the font folder, posting 2 with the progress;
     * a font already downloading is left alone.
     */
    public static void downloadFont(final Font.FontInfo info) {
        if (info == null || StringUtils.isEmpty(info.downloadURL)) return;
        // Built before the check; if a download of this font is already running, this object is
        // simply dropped.
        final DownloadingInfo downloading = new DownloadingInfo();
        downloading.fontInfo = info;
        downloading.fontStatus = FontStatus.IsDownloading;
        synchronized (sDownloading) {
            // Checking and inserting under one lock keeps two calls for the same font from both
            // starting a download.
            if (sDownloading.containsKey(info.fontName)) return;
            sDownloading.put(info.fontName, downloading);
        }
        String dir = FileUtils.ensureDirectory(AppConfig.fontDir);
        DownloadRequest request = NoHttp.createDownloadRequest(info.downloadURL, dir, info.fontName + ".zip", false, true);
        RequestHelper.configure(request, true);
        // Placed in the shared download queue with what = 0; the listener matches nothing on it.
        NoHttp.getDownloadQueueInstance().add(0, request, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                piFontChanged.post(2, downloading);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                // 100 is not posted here: onFinish posts it only once the files are unpacked, so
                // listeners never see 100 before the font exists.
                if (progress >= 100) return;
                downloading.percent = progress;
                piFontChanged.post(2, downloading);
            }

            @Override
            public void onFinish(int what, String filePath) {
                // The .zip is deleted whether unpacking succeeded or not, and the entry is removed
                // first so getFontStatus below reads the disk.
                boolean ok = FileUtils.unzip(filePath, AppConfig.fontDir);
                FileUtils.delete(filePath);
                removeFontFromDowmloadDict(info.fontName);
                if (ok) {
                    downloading.percent = 100;
                    downloading.fontStatus = FontStatus.IsAvailable;
                    piFontChanged.post(2, downloading);
                } else {
                    // After a failed unpack the status comes from disk, which can still be
                    // IsAvailable if a font file was already there.
                    piFontChanged.post(2, getFontStatus(info));
                }
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                // Errors and cancels clear the entry the same way, so downloadFont can start the
                // font again.
                removeFontFromDowmloadDict(info.fontName);
                piFontChanged.post(2, getFontStatus(info));
            }

            @Override
            public void onCancel(int what) {
                removeFontFromDowmloadDict(info.fontName);
                piFontChanged.post(2, getFontStatus(info));
            }
        });
    }

    /** Deletes the font's files and posts 1. */
    public static void deleteFont(Font.FontInfo info) {
        if (info == null || notSupportedFont(info.fontName)) return;
        for (String ext : fontExts) {
            String path = AppConfig.fontDir + info.fontName + ext;
            // Drops the cached typeface of each path, so getFontTypeface does not hand out one for
            // a deleted file.
            synchronized (sTypefaces) {
                sTypefaces.remove(path);
            }
            FileUtils.delete(path);
        }
        // Posts 1, not 2, so listeners reload the whole list rather than one font's status.
        piFontChanged.post(1);
    }
}
