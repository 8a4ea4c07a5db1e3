/*
 * Extends the shared data list screen so that importing from a file goes through a system file
 * picker or an image guide, while the net tab keeps the base import. The static start method hands
 * its arguments to the screen through static fields before launching it. onCreate registers the
 * picker launcher, whose result is forwarded as a file URI.
 */
package com.syrovia.weida_label.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.resource2.StringIds;

import com.syrovia.cloud.view.ShareServerActivity;
import com.syrovia.common.ActivityHelper;
import com.syrovia.common.BoolValue;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.weidabase.data.DataShownType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 标签批量替换数据列表界面
 */
public class DataListActivity extends com.syrovia.weidabase.main.DataListActivity {

    public static void start(DzActivity context, DataShownType[] shownTypes, LabelControl labelControl, DzActivity.Listener listener) {
        // A null or empty array becomes an empty list; otherwise the list is a fixed-size view
        // over the caller's array.
        if (shownTypes != null && shownTypes.length > 0) {
            DataListActivity.shownTypes = Arrays.asList(shownTypes);
        } else {
            DataListActivity.shownTypes = new ArrayList<>();
        }
        DataListActivity.labelControl = labelControl;
        // Import is marked pending only when a caller supplied a listener.
        pendingImport = listener != null;
        startActivityClass(DataListActivity.class, context, listener);
    }

    private ActivityResultLauncher<Intent> fileChooserLauncher;
    private static void onImportResult(ActivityResult result) {
        if (result == null) {
            return;
        }
        // A cancelled pick, or an OK result with no intent, is dropped; otherwise the URI from the
        // intent, which may itself be null, is handed on.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                // 获取文件的URI
                Uri fileUri = data.getData();
                ShareServerActivity.getFileUri(fileUri);
            }
        }
    }

    @Override
    protected void showImportDialog() {
        // The net tab creates a link as in the base screen. Otherwise, when this resource is true,
        // the guide page replaces the file picker.
        if (isNetTabSelected()) {
            super.showImportDialog();
        } else if (BoolValue.parseBoolean(ResourceStrings.getString(StringIds.shown_import_data_file_guide_view))) {
            DataGuideListActivity.start(this, null);
        } else {
            // 创建一个Intent，用于打开文件选择器
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // 设置Intent的类型为任意文件
            intent.setType("*/*");
            // CATEGORY_OPENABLE limits choices to content that can be opened as a stream, and the
            // chooser wrapper lets the user pick which app browses files.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                // 启动文件选择器来选择文件
                fileChooserLauncher.launch(Intent.createChooser(intent, "Select a file"));
            } catch (Throwable e) {
                // Any failure to launch the picker ends in this toast rather than a crash.
                ActivityHelper.showToast("Please install a File Manager.");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AndroidX requires result launchers to be registered before the activity is started, so
        // the picker launcher is registered here in onCreate, right after the base setup.
        super.onCreate(savedInstanceState);
        // 注册文件选择结果处理（回调）
        fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                DataListActivity::onImportResult);
    }


}
