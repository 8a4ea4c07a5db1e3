/*
 * Splash screen that waits for app initialisation, asks for permissions, prepares files and then
 * opens MainActivity. onCreate registers a handler on DzApplication.piInitialized. On
 * MSG_INITIALIZED it initialises OperationalControl, starts the base class's permission request
 * and clears the registrations, so this runs once. The base class reports back through
 * onPermissionResult. When all permissions are granted, old files are moved and the bundled fonts
 * and logos are unpacked through OperationalControl version checks, and then MainActivity opens
 * after 5 seconds. When only optional permissions are denied, those file steps are skipped and
 * MainActivity opens after the same wait.
 */
package com.syrovia.weida_label.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.printer.DzPrinterImpl;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;

import java.io.File;
import config.AppConfig;
import app.resource2.StringIds;

public class DzSplashActivity extends com.syrovia.view.DzSplashActivity {

    // 权限获取结束后处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 runs the permission request again.
        if (requestCode == 1) {
            requestPermissions2();
        }
    }

    public DzSplashActivity() {
        // 无需要查询的权限
        super(new String[] { }, new String[] {
                Manifest.permission.INTERNET,
                Manifest.permission.WAKE_LOCK,
        });
    }

    // The 5-second wait below is the splash time, so the base adds no delay of its own.
    @Override
    protected boolean isDelayEnabled() {
        return false;
    }

    // The base reports state 1 (all granted) or 3 (only optional permissions denied) here.
    @Override
    protected void onPermissionResult(int state) {
        // Any other state falls through, so no startMain is scheduled from here.
        if (state == 1) {
            onPermissionsGranted(state);
        } else if (state == 3) {
            onPermissionsDenied(state);
        }
    }

    // 获取权限失败后处理
    protected void onPermissionsDenied(int position) {
        MessageHandlers.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                startMain();
            }
        }, 5000); // 5秒后进入主界面

    }

    // 获取权限成功后处理
    protected void onPermissionsGranted(int position) {
        // The three file steps are started before the 5-second startMain is posted.
        moveOldFiles();
        updateFonts();
        updateLogos();
        MessageHandlers.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                startMain();
            }
        }, 5000); // 5秒后进入主界面

    }

    // 升级、拷贝默认自定义字体
    public void updateFonts() {

        // The onUpdate callback given to checkVersion under the key "createDefalutFonts" replaces
        // the font directory. It deletes AppConfig.fontDir, copies the Fonts.zip asset into
        // rootPath and extracts it there using GBK for entry names. It then deletes the zip.
        // Deleting first means no files from a previous set remain beside the new ones.
        OperationalControl.sOpControl.checkVersion("createDefalutFonts", 2,
                new OperationalControl.OnOperationalNeedUpdateCallback() {

                    @Override
                    public void onUpdate() {
                        String newPath = AppConfig.fontDir;
                        if (FileUtils.exists(newPath)) {
                            FileUtils.delete(newPath);
                        }

                        String zipFileName = "Fonts.zip";
                        String zipFile = AppConfig.rootPath + zipFileName;

                        if (FileUtils.copyAsset(
                                DzSplashActivity.this, zipFileName, zipFile) != null) {
                            FileUtils.unzip(zipFile,
                                    AppConfig.rootPath, "GBK");
                            FileUtils.delete(zipFile);
                        }
                    }

                });
    }

    /**
     * The same replace-and-extract steps as updateFonts, for Logos.zip and AppConfig.logoDir under
     * the key "createDefaultLogos".
     */
    public void updateLogos() {

        OperationalControl.sOpControl.checkVersion("createDefaultLogos", 2,
                new OperationalControl.OnOperationalNeedUpdateCallback() {

                    @Override
                    public void onUpdate() {
                        String newPath = AppConfig.logoDir;
                        if (FileUtils.exists(newPath)) {
                            FileUtils.delete(newPath);
                        }

                        String zipFileName = "Logos.zip";
                        String zipFile = AppConfig.rootPath + zipFileName;

                        if (FileUtils.copyAsset(
                                DzSplashActivity.this, zipFileName, zipFile) != null) {
                            FileUtils.unzip(zipFile,
                                    AppConfig.rootPath, "GBK");
                            FileUtils.delete(zipFile);
                        }
                    }

                });
    }

    /**
     * finish() after startActivity removes the splash from the back stack, so Back from the main
     * screen does not return here.
     */
    public void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        // A printer's NFC tag that started the app (NFCManagerActivity) connects that printer now the app is up.
        DzPrinterImpl.getInstance().handleIntent(getIntent().getParcelableExtra("com.syrovia.manager.EXTRA_NDEF_INTENT"));

        finish();
    }

    /**
     * Under the key "moveOldDirectory", files are moved from up to three old folders under
     * /storage/emulated/0/ into this app's external files subdirectory. The order is path3, then
     * path2, then path1. getExternalFilesDir returns null when shared storage is not available,
     * and then nothing is moved.
     */
    public void moveOldFiles() {
        OperationalControl.sOpControl.checkVersion("moveOldDirectory", 1,
                new OperationalControl.OnOperationalNeedUpdateCallback() {

                    @Override
                    public void onUpdate() {
                        final File dataPath = DzApplication.getInstance().getExternalFilesDir(OperationalControl.dataPath);
                        if (dataPath != null) {
                            String newPath = dataPath.getAbsolutePath();

                            final String path1 = ResourceStrings
                                    .getString(StringIds.DzCommon_old_path1);
                            final String path2 = ResourceStrings
                                    .getString(StringIds.DzCommon_old_path2);
                            final String path3 = ResourceStrings
                                    .getString(StringIds.DzCommon_old_path3);
                            // Each old path comes from a string resource. An empty string skips
                            // that folder, so it can never resolve to /storage/emulated/0/ itself.
                            if (!TextUtils.isEmpty(path3)) {
                                if (FileUtils.exists("/storage/emulated/0/" + path3)) {
                                    FileUtils.moveFile("/storage/emulated/0/" + path3,
                                            newPath);
                                }
                            }

                            if (!TextUtils.isEmpty(path2)) {
                                if (FileUtils.exists("/storage/emulated/0/" + path2)) {
                                    FileUtils.moveFile("/storage/emulated/0/" + path2,
                                            newPath);
                                }
                            }

                            if (!TextUtils.isEmpty(path1)) {
                                if (FileUtils.exists("/storage/emulated/0/" + path1)) {
                                    FileUtils.moveFile("/storage/emulated/0/" + path1,
                                            newPath);
                                }
                            }

                        }
                    }

                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler returns true for every message but acts only on MSG_INITIALIZED.
        // unregisterAll then clears piInitialized, so initialisation and the permission request
        // are not repeated.
        DzApplication.piInitialized.register(MessageHandlers.create(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == DzApplication.MSG_INITIALIZED) {
                    OperationalControl.init();
                    requestPermissions2();
                    DzApplication.piInitialized.unregisterAll();
                }
                return true;
            }
        }));
        super.onCreate(savedInstanceState);
    }

}
