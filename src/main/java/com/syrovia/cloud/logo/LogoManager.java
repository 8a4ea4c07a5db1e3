package com.syrovia.cloud.logo;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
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
 * The cloud logo list (kept per language) and the downloaded logo images. piLogoChanged: 1 the
 * list changed.
 */
public class LogoManager {
    public static final HandlerRegistry piLogoChanged = new HandlerRegistry();

    public static class LogoInfos extends ApiResult.VersionItems<Logo.LogoInfo> {
    }

    /** Told the file of a logo once it is here. */
    public interface OnLogoStateCallback {
        void onState(boolean isDb, String fileName);
    }

    private static LogoInfos sLogoInfos;
    private static boolean sRefreshing;

    public static void init() {
        synchronized (DzApplication.sLock) {
            sLogoInfos = Base.parse(FileUtils.readText(listFile()), LogoInfos.class);
        }
        piLogoChanged.post(1);
    }

    public static void fini() {
    }

    private static String listFile() {
        return AppConfig.privatePath + "Logos." + DzApplication.getInstance().language + ".bin";
    }

    /**
     * The cloud logo list last fetched for the language; until there is one, the list of the default
     * logos that the splash unpacks from Logos.zip (Logos.json in the logo folder), or null.
     */
    public static ApiResult.VersionItems<Logo.LogoInfo> getLogoInfos() {
        synchronized (DzApplication.sLock) {
            return sLogoInfos != null ? sLogoInfos : Base.parse(FileUtils.readText(AppConfig.logoDir + "Logos.json"), LogoInfos.class);
        }
    }

    public static void checkLogoVersion() {
        checkLogoVersion(false);
    }

    /** Fetches the cloud list when there is none yet, or always with force. */
    public static void checkLogoVersion(boolean force) {
        if (force || sLogoInfos == null) refreshLogoInfo(force);
    }

    /**
     * Fetches the cloud logo list for the language, keeps it and posts 1; without force, not while
     * a fetch runs.
     */
    public static void refreshLogoInfo(boolean force) {
        synchronized (DzApplication.sLock) {
            if (sRefreshing && !force) return;
            sRefreshing = true;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("language", DzApplication.getInstance().language);
        ApiResult.request(LoginManager.sCloudURL + "/api/logo", params, RequestMethod.GET, LogoInfos.class, new ApiResult.Listener<LogoInfos>() {
            @Override
            public void onSucceed(LogoInfos result) {
                if (result == null) result = new LogoInfos();
                if (result.items == null) result.items = new DzArrayList<>();
                synchronized (DzApplication.sLock) {
                    sLogoInfos = result;
                    sRefreshing = false;
                }
                FileUtils.writeText(listFile(), result.toString());
                piLogoChanged.post(1);
            }

            @Override
            public void onFailed(ApiResult result) {
                synchronized (DzApplication.sLock) {
                    sRefreshing = false;
                }
            }
        });
    }

    /** The local file of the logo: the logo folder and the name of its download. */
    public static String getLogoFile(Logo.LogoInfo info) {
        return AppConfig.logoDir + FileUtils.getFileName(StringUtils.nullToEmpty(info.downloadURL));
    }

    /**
     * Tells the callback the logo's file: at once when it is here, else after downloading it from
     * the cloud.
     */
    public static void refreshLogoDownloadState(Logo.LogoInfo info, final OnLogoStateCallback callback) {
        final String file = getLogoFile(info);
        if (FileUtils.exists(file)) {
            callback.onState(false, file);
            return;
        }
        if (StringUtils.isEmpty(info.downloadURL)) return;
        String url = LoginManager.sCloudURL + "/" + StringUtils.cleanPath(info.downloadURL);
        DownloadRequest request = NoHttp.createDownloadRequest(url, FileUtils.ensureDirectory(AppConfig.logoDir), FileUtils.getFileName(file), false, true);
        RequestHelper.configure(request, true);
        NoHttp.getDownloadQueueInstance().add(0, request, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                callback.onState(false, filePath);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
            }

            @Override
            public void onCancel(int what) {
            }
        });
    }
}
