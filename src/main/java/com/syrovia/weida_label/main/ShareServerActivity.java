/*
 * Receives shared or viewed content (ACTION_SEND or ACTION_VIEW) and dispatches on the URI and the
 * file type. Links matching the configured scheme or host only open the app. Supported spreadsheet
 * files are loaded as label data with a toast on the outcome, and .wdfx files are copied into the
 * label directory, replacing labels with the same base name. All work happens in onCreate and the
 * activity finishes in onResume, so it shows no screen of its own; any exception ends in an
 * invalid-file toast.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.common.BrowserUtils;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ActivityHelper;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelFileManager;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;

import app.resource2.StringIds;
import storage.StoragePaths;

public class ShareServerActivity extends Activity {

    public static final Logger2 logger = Logger2.forName("ShareServerActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 处理传进来的分享内容
            Intent intent = getIntent();

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if (uri == null) {
                    // VIEW intents carry the URI in getData, while SEND intents usually carry it
                    // in the EXTRA_STREAM extra.
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }

                // A match on either the scheme or the host, compared loosely, counts as an app
                // link.
                if (uri != null && (StringUtils.equalsLoose(uri.getScheme(), DzConfig.getString(StringIds.scheme))
                        || StringUtils.equalsLoose(uri.getHost(), DzConfig.getString(StringIds.host)))) {
                    BrowserUtils.openApp(this);

                } else {
                    String strFile = FileUtils.getPathFromUri(this, uri);
                    if (DzExcel.isSupportedFile(strFile)) { // 是标签数据文件
                        BrowserUtils.openApp(this);

                        // 将strFile加载为Excel，并识别其中的标签
                        ExcelData editor = LabelControl.openExcelFile(strFile, false);
                        if (editor != null && editor.excel != null) {
                            if (editor.excel.hasContent()) {
                                ActivityHelper.showToast(StringIds.msg_data_file_excel_success);
                            } else {
                                ActivityHelper.showToast(StringIds.msg_data_file_no_data);
                            }
                        } else {
                            ActivityHelper.showToast(StringIds.msg_data_file_invalid);
                        }

                    } else if (StringUtils.endsWithText(strFile, ".wdfx")) { // 是标签文件

                        // The base name is cut at its first '(', so "Price(2).wdfx" becomes
                        // "Price" and is stored as "Price.wdfx".
                        String fName = FileUtils.getBaseName(strFile).split("\\(")[0];
                        final String strName = fName;
                        String newFileName = fName + ".wdfx";

                        // 已有同名标签时，删除所有名称包含该名称的文件
                        if (!StringUtils.isEmpty(strName) && FileUtils.exists(StoragePaths.labelDir + newFileName)) {
                            for (String fileName : FileUtils.listFiles(StoragePaths.labelDir, new StringUtils.Filter() {
                                @Override
                                public boolean isNeeded(String filename) {
                                    return isSameLabelFile(filename, strName);
                                }
                            })) {
                                FileUtils.delete(StoragePaths.labelDir + fileName);
                            }
                        }

                        // Copying happens after the deletions so the new file is not among the
                        // deleted ones.
                        FileUtils.copyFile(strFile, StoragePaths.labelDir + newFileName);

                        // The copied label is opened and saved, then marked as opened and reported
                        // as changed to the local label list.
                        LabelControl.openLabel(StoragePaths.labelDir + newFileName, new LabelFileManager(false)).save();
                        // 标记为已打开
                        OpenedLabels.onLabelOpened(StoragePaths.labelDir + newFileName);
                        LabelsManager.sLocalLabels.onLabelChanged(StoragePaths.labelDir + newFileName);

                        BrowserUtils.openApp(this);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ActivityHelper.showToast(StringIds.msg_data_file_invalid);
        }
    }

    /**
     * Matches a name equal to labelName or continuing with '.' or '('; with labelName "Price",
     * "Price.wdfx" and "Price(1).wdfx" match, "Prices.wdfx" does not.
     */
    private static boolean isSameLabelFile(String filename, String labelName) {
        if (filename == null || !filename.startsWith(labelName)) {
            return false;
        }
        if (filename.length() == labelName.length()) {
            return true;
        }
        char next = filename.charAt(labelName.length());
        return next == '.' || next == '(';
    }

    @Override
    protected void onResume() {
        // The activity closes at its first resume, after onCreate has done all the work.
        super.onResume();

        // 结束当前的Activity
        finish();
    }

}
