/*
 * Reacts to a scanned code by parsing it into a URL kind and dispatching on it. Printer URLs send
 * the text to the printer once location permissions are granted. Scan-login URLs are only reported
 * to the caller, who then calls onScanLoginURL, which reads the URL kept by the last onScanOK.
 * Template URLs fetch a list of template IDs, download them into a per-ID folder at most three at
 * a time, reload that folder's label list and offer a chooser that copies picked labels into the
 * local label folder. The download batch, the published label list and the pending save are all
 * guarded by DzApplication.sLock.
 */
package com.syrovia.cloud.scan;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.label.Template;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.WaitDialogManager;
import com.syrovia.common.PermissionHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ContextUtils;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConfig;

import app.resource2.StringIds;

import scanurl.PrinterURL;
import scanurl.ScanLoginURL;
import scanurl.ScanURL;
import scanurl.TemplateURL;
import scanurl.WebURL;


public class ScanManger {
    private static Context mContext;
    public static final ScanManger sScanManger = new ScanManger();


    /**
     * When the given context is null, the application context from DzApplication is stored
     * instead.
     */
    public static void init(Context context) {
        mContext = context;
        if (mContext == null) {
            mContext = DzApplication.getContext();
        }
    }
    public static void fini() {

    }

    /**
     * The URL parsed by the most recent onScanOK. onScanLoginURL builds its request from it, so a
     * scan must be handled before a scan login can be confirmed.
     */
    private ScanURL scanURL;
    /**
     * The one active template download batch, or null when none is running. New template lists are
     * merged into an existing batch rather than starting another, and every read or write of it
     * happens under DzApplication.sLock.
     */
    private CloudTemplateRequests sTemplateRequests;
    /**
     * loadLabelInfos sets stage 1 before it starts its worker and stage 2 when it publishes.
     * isReady only checks for 1, so stage 0 counts as ready and readers then see the empty initial
     * list.
     */
    protected volatile int mInitStage = 0;          // 0: 未初始化；1: 标签信息未加载或不是最新的；2: 标签信息已加载
    /**
     * Folder, with trailing slash, of the last published label list; saveLabelInfos writes
     * Labels.bin there.
     */
    protected String mBasePath = "";
    protected LabelsManager.LabelInfos mLabelInfos = new LabelsManager.LabelInfos();
    /**
     * Published labels keyed by StringUtils.normalizedKey of the file name, replaced together with
     * mLabelInfos.
     */
    protected Map<String, LabelsManager.LabelInfo> mMapLabels = new HashMap<>();
    /**
     * Non-null while a save is already scheduled, so further save requests within that window
     * reuse it.
     */
    protected Runnable mAutoSaveRunnable = null;

    /**
     * Each branch reports through callback with one of the OPE_ codes below. Template URLs can
     * report more than once, first OPE_TREATED and then the results of the download. Web URLs get
     * no action and no callback.
     */
    public void onScanOK(CmActivity activity, String scanOK, boolean checkAppNo,ScanManger.ScanTreatedResultCallback callback) {
        // A one-element array lets the permission callback assign the result. Its default,
        // OPE_NOTTREATED, is what unrecognised codes report.
        int[] ret = {OPE_NOTTREATED};
        scanURL = ScanURL.parse(scanOK);
        if (scanURL instanceof PrinterURL) {// 连接打印机
            PermissionHelper.requestPermissions(activity, new String[]{
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
            }, new PermissionHelper.PermissionCallback() {
                @Override
                public void onSuccess(String[] succPermissions) {
                    // The scanned text goes to the printer as is, and the toasts follow its
                    // connection progress.
                    boolean succ = DzPrinterImpl.getInstance().sendText(scanOK, new IDzPrinter.ProgressCallback() {
                        @Override
                        public void onProgress(IDzPrinter.GeneralProgress progress, Object data) {
                            switch (progress) {
                                case Start:
                                    ActivityHelper.showToast(StringIds.dzp_printer_state_connecting);
                                    break;
                                case Cancelled:
                                case Timeout:
                                    ActivityHelper.showToast(StringIds.dzp_message_printer_connect_failed);
                                    break;
                            }
                        }
                    });
                    if (!succ) {
                        ActivityHelper.showToast(StringIds.dzp_message_printer_connect_failed);
                    }
                    // The result is reported only after the send call returns, and denied
                    // permissions report OPE_FAILED instead.
                    ret[0] = succ ? OPE_TREATED : OPE_FAILED;
                    if (callback != null) {
                        callback.onTreatedResult(ret[0]);
                    }
                }

                @Override
                public void onFailed(String[] failedPermissions, int grantResult) {
                    if (callback != null) {
                        callback.onTreatedResult(OPE_FAILED);
                    }
                }
            });
        } else if (scanURL instanceof ScanLoginURL) { // 扫码登录
            if (callback != null) {
                callback.onTreatedResult(OPE_TREATED_FOR_SCAN_LOGIN);
            }
        } else if (scanURL instanceof WebURL) { // 不做处理

        } else if (scanURL instanceof TemplateURL) { // 标签模版地址协议
            // The template URL's app field is compared with this app's number from resources.
            String appNo = ResourceStrings.getString(StringIds.app_no);
            // When checkAppNo is true, only template URLs of this app's number are accepted.
            if (!checkAppNo || StringUtils.equalsNullSafe(appNo, scanURL.app)) {
                if (callback != null) {
                    callback.onTreatedResult(OPE_TREATED);
                }
                // OPE_TREATED has already been reported at this point, so the caller learns the
                // URL was accepted before the network request even starts.
                onScanTemplateURL(activity, scanURL.id,callback);
            } else {
                if (callback != null) {
                    callback.onTreatedResult(OPE_TREATED_NOT_SUOOPROT_TEMPLATE);
                }
            }
        } else if (callback != null) {
            callback.onTreatedResult(ret[0]);
        }
    }
    /**
     * This overload passes true, so the app number is checked.
     */
    public void onScanOK(CmActivity activity, String scanOK,ScanManger.ScanTreatedResultCallback callback) {
        onScanOK(activity, scanOK, true,callback);
    }

    /**
     * An empty ID does nothing and reports nothing. A valid one shows the wait dialog, asks the
     * cloud for the list behind the global ID and passes that list on to refreshCloudLabels. The
     * dialog stays up until the batch drains or an error ends the flow.
     */
    public void onScanTemplateURL(Context activity, String globalID,ScanTreatedResultCallback callback) {
        if (!StringUtils.isEmpty(globalID)) {
            // The ID becomes a folder name under the scan template path, so it must be a single
            // path component.
            if (!isPlainFileName(globalID)) {
                ActivityHelper.showToast(StringIds.DzDataController_msg_error_scan_template);
                if (callback != null) {
                    callback.onTreatedResult(OPE_FAILED);
                }
                return;
            }
            WaitDialogManager.getInstance().showLoading(activity);
            Map<String, Object> argsMap = new HashMap<>();
            argsMap.put("globalID", globalID);
            ApiResult.request(LoginManager.sCloudURL + "/api/template",
                    argsMap, RequestMethod.GET, Scan.TemplateResult.class, new ApiResult.Listener<Scan.TemplateResult>() {

                        @Override
                        public void onFailed(ApiResult apiResult) {
                            super.onFailed(apiResult);
                            WaitDialogManager.getInstance().dismiss();
                            ActivityHelper.showToast(StringIds.DzDataController_msg_error_scan_template);
                            if (callback != null) {
                                callback.onTreatedResult(OPE_FAILED);
                            }
                        }

                        @Override
                        public void onSucceed(Scan.TemplateResult templateResult) {
                            super.onSucceed(templateResult);
                            // OPE_SUCCESS is reported as soon as the list arrives, before any
                            // template is downloaded. A null result or an empty infos string only
                            // closes the dialog.
                            if (callback != null) {
                                callback.onTreatedResult(OPE_SUCCESS);
                            }
                            if (templateResult != null) {
                                if (StringUtils.isEmpty(templateResult.infos)) {
                                    WaitDialogManager.getInstance().dismiss();
                                } else {
                                    List<Scan.TemplateResultInfo> tri = JSON.parseArray(templateResult.infos, Scan.TemplateResultInfo.class);
                                    // Each global ID gets its own folder, e.g. ID "g1" under
                                    // scanTemplatePath gives the folder "<scanTemplatePath>g1/".
                                    String filePath = FileUtils.withTrailingSlash(AppConfig.scanTemplatePath + globalID);
                                    FileUtils.makeDirs(filePath);
                                    refreshCloudLabels(activity, filePath, tri,callback);
                                }
                            } else {
                                WaitDialogManager.getInstance().dismiss();
                            }
                        }
                    });
        }
    }
    /**
     * Accepts only a non-empty name with no '/', '\\' or NUL character that is not "." or "..".
     * "abc" passes, while "a/b", ".." and "" are rejected.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0
                && !".".equals(name)
                && !"..".equals(name);
    }

    /**
     * Queues the listed template IDs into the current batch, creating the batch with this context,
     * folder and callback if none exists. An existing batch keeps its own folder and callback. IDs
     * already waiting or in flight are skipped by normalized key, so a list of A, B, A queues two
     * entries. Requests start only when something is waiting.
     */
    private void refreshCloudLabels(Context context, String filePath, List<Scan.TemplateResultInfo> templateInfos,
                                    ScanManger.ScanTreatedResultCallback callback) {
        synchronized (DzApplication.sLock) {
            if (sTemplateRequests == null) {
                sTemplateRequests = new CloudTemplateRequests(context, filePath, callback);
            }
            if (!DzArrays.isEmpty(templateInfos)) {
                for (Scan.TemplateResultInfo templateInfo : templateInfos) {
                    if (!sTemplateRequests.contains(templateInfo.templateID)) {
                        sTemplateRequests.waitingTemplates.put(StringUtils.normalizedKey(templateInfo.templateID), templateInfo.templateID);
                    }
                }
            }
            // With nothing new to fetch and nothing in flight, the batch is dropped and reported
            // as completed after an error message.
            if (!sTemplateRequests.waitingTemplates.isEmpty()) {
                sTemplateRequests.triggerRequests();
            } else if (sTemplateRequests.mapRequests.isEmpty()) {
                sTemplateRequests = null;
                WaitDialogManager.getInstance().dismiss();
                ActivityHelper.showToast(StringIds.DzDataController_msg_error_scan_template);
                if (callback != null) {
                    callback.onTreatedResult(OPE_COMPLETED);
                }
            }
        }
    }
    /**
     * One batch of template downloads into a single folder. IDs move from waitingTemplates into
     * mapRequests as requests start, and leave mapRequests when they finish. The batch is finished
     * and detached once both maps are empty.
     */
    protected class CloudTemplateRequests {
        /**
         * Normalized ID mapped to the ID as listed. triggerRequests takes the key, so the
         * normalized form is what gets requested and tracked.
         */
        final Map<String, String> waitingTemplates = new HashMap<>();
        /**
         * Normalized ID mapped to its in-flight request. isValid compares against the stored
         * object to spot stale responses.
         */
        final Map<String, Request<String>> mapRequests = new HashMap<>();
        /**
         * Used as a set of status-code strings already shown in this batch.
         */
        final Map<String, Object> mapShownErrors = new HashMap<>();
        String filePath;
        ScanTreatedResultCallback callback;
        Context context;

        CloudTemplateRequests(Context context, String filePath,  ScanTreatedResultCallback callback) {
            this.filePath = filePath;
            this.callback = callback;
            this.context = context;
        }

        /**
         * True when the ID, after normalization, is either queued or already requested.
         */
        boolean contains(String templateID) {
            String key = StringUtils.normalizedKey(templateID);
            synchronized (DzApplication.sLock) {
                return mapRequests.containsKey(key) || waitingTemplates.containsKey(key);
            }
        }

        /**
         * IDs whose normalized key is empty are not tracked at all.
         */
        void putRequest(String templateID, Request<String> request) {
            String key = StringUtils.normalizedKey(templateID);
            if (!TextUtils.isEmpty(key)) {
                synchronized (DzApplication.sLock) {
                    mapRequests.put(key, request);
                }
            }
        }

        Request<String> getRequest(String templateID) {
            synchronized (DzApplication.sLock) {
                return mapRequests.get(StringUtils.normalizedKey(templateID));
            }
        }

        /**
         * A response counts only while this batch is still the current one and the request stored
         * for the ID is the same object that produced it. A response from a replaced batch or a
         * superseded request is false.
         */
        boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.sLock) {
                if (sTemplateRequests != this) return false;
                return getRequest(templateID) == request;
            }
        }

        /**
         * Returns false when no batch is active or the ID is not tracked, and true when another
         * batch has taken over. The batch completes when the last outstanding request finishes,
         * whether or not it succeeded. The directory is then reloaded and the chooser is shown.
         */
        boolean onFinished(String templateID, boolean succ) {
            // Both maps are changed only while this lock is held, which keeps the drained check
            // below consistent with concurrent responses.
            synchronized (DzApplication.sLock) {
                if (sTemplateRequests == null) return false;
                if (sTemplateRequests != this) return true;
                String key = StringUtils.normalizedKey(templateID);
                if (!mapRequests.containsKey(key)) return false;

                mapRequests.remove(key);
                // Refilling here keeps up to three requests running as each one ends.
                triggerRequests();
                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    sTemplateRequests = null;
                    // The folder's list is reloaded from disk, so only the .wdfx files that were
                    // written and loaded successfully appear in the chooser.
                    loadLabelInfos(filePath);
                    WaitDialogManager.getInstance().dismiss();
                    MessageHandlers.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            // The chooser runs on the main thread. Its getLabels call waits for
                            // the load started above to finish.
                            new DzChooseTemplateUtil(ContextUtils.asActivity(context), getLabels(), new DzChooseTemplateUtil.OnClickListener() {
                                @Override
                                public void onCancel() {
                                    if (callback != null) {
                                        callback.onTreatedResult(OPE_COMPLETED);
                                    }
                                }

                                @Override
                                public void onDownload(List<LabelsManager.LabelInfo> list) {
                                    // An empty selection copies nothing and reports nothing.
                                    if (!DzArrays.isEmpty(list)) {
                                        List<String> fileNames = FileUtils.listFiles(filePath, "");
                                        for (LabelsManager.LabelInfo labelInfo : list) {
                                            String fileStem = FileUtils.getBaseName(labelInfo.fileName);
                                            for (String fileName : fileNames) {
                                                // Every file whose name begins with the label's stem
                                                // and a dot is copied, so files sharing that stem travel
                                                // with the .wdfx. Only the .wdfx is registered as opened.
                                                if (StringUtils.startsWithText(fileName, fileStem + ".")) {
                                                    // For example, a label file "abc.wdfx" has the stem
                                                    // "abc". "abc.wdfx" is copied, and so would be any
                                                    // "abc.png" in the folder.
                                                    String srcFile = filePath + fileName;
                                                    String dstFile = AppConfig.localLabelPath + fileName;
                                                    FileUtils.copyFile(srcFile, dstFile);
                                                    if (StringUtils.endsWithText(fileName, ".wdfx")) {
                                                        OpenedLabels.onLabelOpened(dstFile);
                                                    }
                                                }
                                            }
                                        }
                                        // The local store is reloaded so the copied labels appear
                                        // there.
                                        LabelsManager.sLocalLabels.loadLabelInfos(AppConfig.localLabelPath);
                                        ActivityHelper.showToast(StringIds.msg_download_ok_scan_template);
                                        if (callback != null) {
                                            callback.onTreatedResult(OPE_COMPLETED);
                                        }
                                    }
                                }
                            }).show();
                        }
                    });
                    return true;
                }
            }
            return false;
        }

        /**
         * Starts requests while anything is waiting and fewer than three are in flight. With five
         * waiting and none running, three start and two wait for onFinished to refill.
         */
        void triggerRequests() {
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                final String templateID = DzArrays.first(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);
                Map<String, Object> argsMap = new HashMap<>();
                argsMap.put("templateID", templateID);
                Request<String> request = ApiResult.request(
                        LoginManager.sCloudURL + "/api/template",
                        argsMap, RequestMethod.GET, Template.TemplateResult.class,
                        new ApiResult.Listener<Template.TemplateResult>() {
                            @Override
                            public void onFailed(ApiResult apiResult) {
                                synchronized (DzApplication.sLock) {
                                    // A stale failure only closes the dialog, and only when
                                    // nothing else is queued. The batch itself is left unchanged.
                                    if (!CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                                        if (waitingTemplates.isEmpty()) {
                                            WaitDialogManager.getInstance().dismiss();
                                        }
                                        return;
                                    }

                                    CloudTemplateRequests.this.onFinished(templateID, false);
                                    // For codes of 90 and above, each distinct code is shown at
                                    // most once per batch. Lower codes are shown every time.
                                    if (apiResult.statusCode >= 90) { // 同样的错误只弹框提示一次
                                        String errorCode = Integer.toString(apiResult.statusCode);
                                        if (!mapShownErrors.containsKey(errorCode)) {
                                            mapShownErrors.put(errorCode, null);
                                            super.onFailed(apiResult);
                                        }
                                    } else {
                                        super.onFailed(apiResult);
                                    }
                                }
                            }

                            @Override
                            public void onSucceed(Template.TemplateResult templateResult) {
                                // A response naming a different template counts as a failed
                                // download of the requested ID.
                                if (!StringUtils.equalsLoose(templateID, templateResult.templateID)) {
                                    CloudTemplateRequests.this.onFinished(templateID, false);
                                } else if (CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                                    super.onSucceed(templateResult);
                                    // The file is written and parsed on a worker thread, and the
                                    // request is finished with whether that worked.
                                    new WorkThread() {
                                        @Override
                                        public void loop() {
                                            boolean succ = onNewCloudLabel(CloudTemplateRequests.this.filePath, mRequest, templateResult);
                                            CloudTemplateRequests.this.onFinished(templateID, succ);
                                        }
                                    }.start(4);
                                }
                            }
                        });
                if (request != null) {
                    putRequest(templateID, request);
                }
            }
        }
    }


    /**
     * Confirms a scan login by posting the last scanned URL's app and id together with the current
     * login ID. Nothing is sent and no callback runs when no URL has been scanned.
     */
    public void onScanLoginURL(final onScanLoginCallback callback) {
        if (scanURL == null) {
            return;
        }
        Scan.ScanLoginInfo loginInfo = new Scan.ScanLoginInfo();
        loginInfo.app = scanURL.app;
        loginInfo.slID = scanURL.id;
        loginInfo.loginID = LoginManager.getLoginID();
        ApiResult.request(LoginManager.sCloudURL + "/api/sl/", loginInfo, RequestMethod.POST, Scan.ScanLoginInfo.class, new ApiResult.Listener<Scan.ScanLoginInfo>() {
            @Override
            public void onFailed(ApiResult apiResult) {
                super.onFailed(apiResult);
                if (callback != null) {
                    callback.onFailed(apiResult);
                }
            }

            @Override
            public void onSucceed(Scan.ScanLoginInfo scanLoginInfo) {
                super.onSucceed(scanLoginInfo);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public interface onScanLoginCallback {
        void onFailed(ApiResult apiResult);

        void onSuccess();
    }


    /**
     * Blocks until any running load has published, then returns the shared list object itself.
     */
    public LabelsManager.LabelInfos getLabelInfos() {
        waitReady();
        synchronized (DzApplication.sLock) {
            return mLabelInfos;
        }
    }

    /**
     * Same wait as getLabelInfos, but returns only the items, or null when no list object is held.
     */
    public List<LabelsManager.LabelInfo> getLabels() {
        waitReady();
        synchronized (DzApplication.sLock) {
            return mLabelInfos == null ? null : mLabelInfos.items;
        }
    }

    public boolean isReady() {
        return mInitStage != 1;
    }

    /**
     * Polls every 50 ms while a load is running. Any exception, such as an interrupt, ends the
     * wait early, so the caller may then see the previous list.
     */
    public void waitReady() {
        while (!isReady()) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }
        }
    }

    /**
     * Rebuilds a folder's label list from its Labels.bin and the .wdfx files present, on a worker
     * thread. Stage 1 is set before the thread starts so that readers block right away. An empty
     * directory argument starts nothing, and the method returns true in every case.
     */
    public boolean loadLabelInfos(String labelsDirectory) {
        if (!TextUtils.isEmpty(labelsDirectory)) {
            final String basePath = FileUtils.withTrailingSlash(labelsDirectory);
            FileUtils.makeDirs(basePath);
            mInitStage = 1;
            new WorkThread() {
                @Override
                public void loop() {
                    LabelsManager.LabelInfos labelInfos = Base.parse(FileUtils.readText(basePath + "Labels.bin"), LabelsManager.LabelInfos.class);
                    if (labelInfos == null) labelInfos = new LabelsManager.LabelInfos();
                    if (labelInfos.items == null) labelInfos.items = new DzArrayList<>();

                    boolean changed = false;
                    boolean checkAll = false;
                    // Lists saved below version 1.3 have every entry re-read from its file.
                    if (StringUtils.compareVersions(labelInfos.fileVersion, "1.3") < 0) {
                        checkAll = true;
                    }
                    Map<String, LabelsManager.LabelInfo> mapLabels = new HashMap<>();
                    // Walking backwards lets entries be removed without shifting the ones not yet
                    // visited. With duplicate file names, the entry nearer the end of the list is
                    // the one kept.
                    for (int i = labelInfos.items.size() - 1; i >= 0; --i) {
                        LabelsManager.LabelInfo li = labelInfos.items.get(i);
                        if (li == null || TextUtils.isEmpty(li.fileName) || mapLabels.containsKey(StringUtils.normalizedKey(li.fileName))) {
                            labelInfos.items.remove(i);
                            changed = true;
                            continue;
                        }

                        File file = new File(basePath + li.fileName);
                        // A missing file drops the entry unless it has a labelVersion. In that
                        // case the entry is kept with labelVersionL cleared.
                        if (!file.exists()) {
                            if (TextUtils.isEmpty(li.labelVersion)) {
                                labelInfos.items.remove(i);
                                changed = true;
                            } else if (!TextUtils.isEmpty(li.labelVersionL)) {
                                li.labelVersionL = null;
                                changed = true;
                            }
                            continue;
                        }

                        // Entries are re-read when their stored time or size no longer matches the
                        // file, and dropped if the file no longer parses.
                        if (checkAll || li.lastModified != file.lastModified() || li.fileSize != file.length()) {
                            if (!LabelsManager.loadLabelInfo(li, file)) {
                                labelInfos.items.remove(i);
                                changed = true;
                                continue;
                            }
                            changed = true;
                        }
                        if (li.orientation == null) {
                            li.orientation = DzBitmap.Direction.Normal;
                            changed = true;
                        }
                        if (li.gapType == null) {
                            li.gapType = LabelControl.GapType.Gap;
                            changed = true;
                        }
                        // A darkness of 0 is replaced by 0xFF.
                        if (li.printDarkness == 0) {
                            li.printDarkness = 0xFF;
                            changed = true;
                        }

                        mapLabels.put(StringUtils.normalizedKey(li.fileName), li);
                    }
                    // .wdfx files not listed in Labels.bin are added when they parse. Files that
                    // fail to parse are skipped.
                    List<String> fileNames = FileUtils.listFiles(basePath, "*.wdfx");
                    if (fileNames != null) {
                        for (String fileName : fileNames) {
                            if (!mapLabels.containsKey(StringUtils.normalizedKey(fileName))) {
                                File file = new File(basePath + fileName);
                                LabelsManager.LabelInfo li = new LabelsManager.LabelInfo(null);
                                if (LabelsManager.loadLabelInfo(li, file)) {
                                    labelInfos.items.add(li);
                                    mapLabels.put(StringUtils.normalizedKey(li.fileName), li);
                                    changed = true;
                                }
                            }
                        }
                    }

                    // Sorting a new list lets the published list be swapped in whole rather than
                    // reordered in place.
                    DzArrayList<LabelsManager.LabelInfo> labelList = new DzArrayList<>();
                    labelList.addAll(labelInfos.items);
                    labelList.sort(LabelsManager.LabelInfoComparator);
                    labelInfos.items = labelList;

                    if (!StringUtils.equalsNullSafe(labelInfos.fileVersion, "1.3")) {
                        labelInfos.fileVersion = "1.3";
                        changed = true;
                    }

                    if (!DzArrays.isEmpty(labelInfos.items)) {
                        for (LabelsManager.LabelInfo info : labelInfos.items) {
                            if (info == null) {
                                continue;
                            }
                            // Entries with a blank template field have their template ID read from
                            // the file, when the file exists.
                            if (StringUtils.isBlank(info.template)) {
                                File file = new File(basePath + info.fileName);
                                if (FileUtils.exists(file)) {
                                    LabelsManager.loadLabelTemplateId(info, file);
                                }
                            }
                        }
                    }

                    // The hook runs before publishing, while the list is still private to this
                    // thread.
                    onLabelInfosLoaded(labelInfos);
                    synchronized (DzApplication.sLock) {
                        mBasePath = basePath;
                        mLabelInfos = labelInfos;
                        mMapLabels = mapLabels;
                        mInitStage = 2;
                    }

                    // Labels.bin is rewritten only when a step above changed something.
                    if (changed) {
                        saveLabelInfos();
                    }
                }
            }.start(4);
        }
        return true;
    }

    /**
     * Called on the loading thread with the folder's list just before it is published; LabelsManager,
     * whose stores load through this loader, takes the entries as its own there.
     */
    protected void onLabelInfosLoaded(LabelsManager.LabelInfos labelInfos) {
    }

    /**
     * Coalesces saves: the first call schedules a write on the main thread 100 ms later, and calls
     * before it runs add nothing. The write waits for any load, clears the pending flag and copies
     * the path and text under the lock, then writes outside it. A change made after the flag is
     * cleared schedules a new save.
     */
    protected void saveLabelInfos() {
        synchronized (DzApplication.sLock) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        waitReady();
                        String filePath;
                        String content;
                        synchronized (DzApplication.sLock) {
                            mAutoSaveRunnable = null;
                            filePath = mBasePath;
                            content = mLabelInfos.toString();
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            FileUtils.writeText(filePath + "Labels.bin", content);
                        }
                    }
                };
                MessageHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }


    /**
     * Writes one downloaded template as "<folder><templateID>.wdfx" and returns whether it loaded
     * as a label and the request is still current.
     */
    private boolean onNewCloudLabel(String filePath, Request<String> request, final Template.TemplateResult earg) {
        String fileName;
        synchronized (DzApplication.sLock) {
            if (sTemplateRequests == null) return false;
            if (!sTemplateRequests.isValid(earg.templateID, request)) return false;
            // The template ID becomes the file name, so it must be a single path component.
            if (!isPlainFileName(earg.templateID)) return false;
            fileName = filePath + earg.templateID + ".wdfx";
        }
        FileUtils.writeText(fileName, earg.templateContent);
        LabelControl label = LabelControl.loadFromFile(fileName, new LabelParams(false));
        // The label's fonts are checked before the null test, so this call also receives null when
        // loading fails.
        LabelsManager.checkFontsFromLabelControl(label);
        // 加载失败的标签文件删除
        if (label == null) {
            FileUtils.delete(fileName);
            return false;
        }

        // The batch can be replaced while the file is written and loaded, so the request is
        // checked again.
        synchronized (DzApplication.sLock) {
            return sTemplateRequests != null && sTemplateRequests.isValid(earg.templateID, request);
        }
    }

    /**
     * Receives the OPE_ codes below, possibly several times for one scan.
     */
    public interface ScanTreatedResultCallback {
        void onTreatedResult(int success);
    }

    /**
     * 未处理
     */
    public static final int OPE_NOTTREATED = 0;
    /**
     * 已处理
     */
    public static final int OPE_TREATED = 1;
    /**
     * 扫码登陆结果
     */
    public static final int OPE_TREATED_FOR_SCAN_LOGIN = 10;
    /**
     * 模板不支持
     */
    public static final int OPE_TREATED_NOT_SUOOPROT_TEMPLATE = 12;
    /**
     * 成功
     */
    public static final int OPE_SUCCESS = 3;
    /**
     * 失败
     */
    public static final int OPE_FAILED = 4;
    /**
     * 完成
     */
    public static final int OPE_COMPLETED = 5;


}
