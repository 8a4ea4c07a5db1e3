/*
 * Saves an image given as encoded bytes to shared storage and reports the outcome with a toast.
 * saveImage branches on the SDK level. From Android 11 (API R) on, it calls saveImageToMediaStore,
 * which re-encodes the bitmap as PNG into a pending MediaStore row under Pictures/<app name> and
 * then publishes it. On older releases, it asks a CmActivity for the storage permissions through
 * PermissionHelper and, once they are held, calls saveImageToDir, which writes a JPEG into a given
 * directory or the public Downloads folder and broadcasts a media scan. copyUriToFile is a
 * separate helper that streams a content URI into a local file path.
 */
package com.syrovia.common;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片保存
 * appName 保存图片的文件名前缀
 *
 * */
public abstract class ImageSaver {

    /**
     * 保存至系统对应文件
     * */
    public static void saveImage(Context context, byte[] bytes,String appName) {
        // On Android 11 and later no permission request is made; the permission branch below runs
        // only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 适用于Android 11和更高版本的存储访问逻辑
            saveImageToMediaStore(context, bytes,appName);
        } else {
            // 用于Android 10及更早版本的存储访问逻辑

            if (context instanceof CmActivity) {
                // Read and write storage permissions are requested together, and only a CmActivity
                // can host the request; with any other Context on these releases nothing is saved
                // and no toast appears.
                final String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                PermissionHelper.requestPermissions((CmActivity) context, permissions, new PermissionHelper.PermissionCallback() {

                    @Override
                    public void onFailed(String[] deniedPermissions, int requestCode) {
                        super.onFailed(deniedPermissions, requestCode);
                        // A denied request ends with the failure toast, and no file is written.
                        ActivityHelper.showToast(ResourceStrings.getString(StringResourceIds.DzCommon_image_save_wrong));
                    }

                    @Override
                    public void onSuccess(String[] grantedPermissions) {
                        // 重新确认所请求的全部权限
                        if (PermissionHelper.hasPermissions((CmActivity) context, permissions)) {
                            // path is null here, so saveImageToDir falls back to the public
                            // Downloads directory.
                            saveImageToDir(context,bytes,null,appName);
                        } else {
                            ActivityHelper.showToast(ResourceStrings.getString(StringResourceIds.DzCommon_image_save_wrong));
                        }
                    }
                });
            }

        }
    }

    /**
     * 保存在指定路径
     * @param context
     * @param bytes
     * @param path : 路径
     * @param appName 文件名前缀
     *
     */
    public static void saveImageToDir(Context context,byte[] bytes,String path,String appName) {
        try {
            // A null array returns silently with no toast, whereas bytes that fail to decode get
            // the failure toast below.
            if (bytes == null) {
                return;
            }
            boolean result = false;
            // Decoding first means only bytes BitmapFactory can read are saved, and the image is
            // re-encoded as JPEG rather than written as given.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                ActivityHelper.showToast(ResourceStrings.getString(StringResourceIds.DzCommon_image_save_wrong));
                return;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
            // The name is appName, then a 14-digit yyyyMMddHHmmss timestamp, then .JPEG. Two saves
            // with the same prefix in the same second get the same name, and FileOutputStream then
            // overwrites the earlier file.
            String fileDate = appName+dateFormat.format(new Date()) + ".JPEG";
            String fileDir;

            // A null or empty path, as judged by StringUtils.isEmpty, selects the public Downloads
            // directory.
            if(StringUtils.isEmpty(path)) {
                fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }else {
                fileDir = path;
            }

            File file = new File(fileDir);
            // mkdir creates only the last directory level. If the parent does not exist, the
            // directory stays uncreated and opening the stream below throws, which ends in the
            // IOException catch with no toast.
            if (!file.exists()) {
                file.mkdir();
            }
            File temp = new File(file, fileDate);
            FileOutputStream fileOutputStream = new FileOutputStream(temp);
            // JPEG quality is 80 of 100; result records whether compress succeeded and decides
            // which toast is shown below.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            Uri uri = Uri.fromFile(temp);
            // The scan broadcast is sent whether or not compression succeeded, so the media
            // scanner is pointed at whatever was written.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            if (result) {
                ActivityHelper.showToast(ResourceStrings.getString(StringResourceIds.DzCommon_image_save_success));
            } else {
                ActivityHelper.showToast(ResourceStrings.getString(StringResourceIds.DzCommon_image_save_wrong));
            }
        } catch (IOException e) {
            // An IOException is only printed; the user gets no toast in that case.
            e.printStackTrace();
        }
    }


    /**
     * 保存至相册
     *
     */
    public static void saveImageToMediaStore(Context context, byte[] bytes,String appName) {

        // Guards direct calls: RELATIVE_PATH, IS_PENDING and DATE_EXPIRES need Android 10 or
        // later, and this method proceeds only from Android 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || bytes == null) {
            return;
        }

        // One timestamp feeds all three date columns so they agree; these MediaStore columns are
        // in seconds, hence the division by 1000.
        long currentTime = System.currentTimeMillis();
        ContentResolver resolver = context.getContentResolver();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            ActivityHelper.showToast(ResourceStrings.getString(StringResourceIds.DzCommon_image_save_wrong));
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        // Unlike saveImageToDir, the display name has no extension; the MIME type set below
        // describes the content.
        String fileDate = appName+dateFormat.format(new Date());

        ContentValues contentValues = new ContentValues();
        // The image goes under Pictures/<app_name string>, relative to shared storage.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + ResourceStrings.getString(StringResourceIds.app_name));
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileDate);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, currentTime / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime / 1000);
        // A pending row expires one day after insertion, e.g. inserted at t seconds it expires at
        // t + 86400, so a row left pending by an interrupted save can be dropped by the system.
        contentValues.put(MediaStore.MediaColumns.DATE_EXPIRES, (currentTime + DateUtils.DAY_IN_MILLIS) / 1000);
        // IS_PENDING 1 keeps the item hidden from other apps while the bytes are being written.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

        // insert returns null when the row cannot be created; in that case nothing is written and
        // no toast is shown.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        if (uri != null) {
            try {
                // try-with-resources closes the stream before the row is published, so the update
                // below only follows a fully written and closed stream.
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    // A false return from compress is turned into an IOException so that it takes
                    // the same cleanup path as a write error.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                        throw new IOException("Failed to compress");
                    }
                }
                // 写入完成后取消挂起状态及过期时间
                contentValues.clear();
                // Setting IS_PENDING to 0 makes the image visible, and a null DATE_EXPIRES cancels
                // the one-day expiry.
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                // update returns the number of rows changed; zero shows the failure toast but
                // leaves the row in place.
                if (resolver.update(uri, contentValues, null, null) > 0) {
                    ActivityHelper.showToast(ResourceStrings.getString(StringResourceIds.DzCommon_image_save_success));
                } else {
                    ActivityHelper.showToast(ResourceStrings.getString(StringResourceIds.DzCommon_image_save_wrong));
                }
            } catch (IOException e) {
                // Any IOException deletes the partly written row, and no toast is shown on this
                // path.
                resolver.delete(uri, null);
            }
        }
    }



    /**
     * 将 URI 指向的文件拷贝到 dstFile 指示的路径下 :
     *
     * @param srcFileUri   文件的 URI
     * @param dstFile      目的文件路径
     * @return true : 表示成功拷贝
     */
    public static boolean copyUriToFile(Uri srcFileUri, String dstFile) {
        // A null URI, or a dstFile that StringUtils.isEmpty rejects, returns false without
        // touching storage.
        if (srcFileUri == null || StringUtils.isEmpty(dstFile)) {
            return false;
        }
        try {
            // Uses the application context, so callers need no Activity or Context of their own.
            ContentResolver resolver = DzApplication.getContext().getContentResolver();
            // The input stream is closed when this block exits; the method returns whatever
            // FileUtils.copyStream reports.
            try (InputStream is = resolver.openInputStream(srcFileUri)) {
                OutputStream os = new FileOutputStream(dstFile);
                return FileUtils.copyStream(is, os);
            }
        } catch (Throwable t) {
            // Any exception or error, such as an unreadable source or an unwritable destination,
            // is printed and ends in false.
            t.printStackTrace();
        }
        return false;
    }
}
