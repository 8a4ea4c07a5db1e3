/*
 * Checks and requests runtime permissions through a CmActivity and reports the outcome through
 * PermissionCallback. The public request methods funnel into requestPermissionsInternal. It scans
 * for the first permission not yet granted and answers at once if there is none; otherwise it may
 * show a PermissionDialog and asks the activity, then turns the grant results into onSuccess or
 * onFailed with an index. The camera probes share the static camera field: tryOpenCamera opens and
 * keeps it, verifyCameraPermissionField reuses it through openCamera, and releaseCamera clears it.
 * Lookup methods map permission names to localized texts, and the settings helpers open the app
 * details screen.
 */
package com.syrovia.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.syrovia.view.CmActivity;
import com.syrovia.view.PermissionDialog;
import com.syrovia.view.ResourceStrings;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 权限工具类
 */
public abstract class PermissionHelper {
	/**
	 * 申请权限回调
	 */
	public static abstract class PermissionCallback {
		/**
		 * 全部权限都被授予
		 *
		 * @param permissions 权限列表
		 */
		public abstract void onSuccess(String[] permissions);

		/**
		 * 申请的权限中有失败的权限
		 *
		 * @param permissions 权限列表
		 * @param index       失败权限下标，-1表示未得到结果或出错
		 */
		public void onFailed(String[] permissions, int index) {
		}
	}

	/**
	 * 权限名列表
	 */
	private static String[] permissionNames = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.BLUETOOTH,
			Manifest.permission.BLUETOOTH_ADMIN,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.INTERNET,
			Manifest.permission.WAKE_LOCK,
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.CALL_PHONE,
	};

	/**
	 * 用字符串数组定义每个权限名称
	 */
	private static String[] permissionLabels = {
			ResourceStrings.getString(R.string.DzCommon_permission_external_storage),
			ResourceStrings.getString(R.string.DzCommon_permission_external_storage),
			ResourceStrings.getString(R.string.DzCommon_privacy_bluetooth),
			ResourceStrings.getString(R.string.DzCommon_privacy_bluetooth),
			ResourceStrings.getString(R.string.DzCommon_privacy_location),
			ResourceStrings.getString(R.string.DzCommon_privacy_location),
			ResourceStrings.getString(R.string.DzCommon_privacy_network),
			ResourceStrings.getString(R.string.DzCommon_permission_wake_lock),
			ResourceStrings.getString(R.string.DzCommon_privacy_camera),
			ResourceStrings.getString(R.string.DzCommon_privacy_microphone),
			ResourceStrings.getString(R.string.DzCommon_permission_network_state),
			ResourceStrings.getString(R.string.DzCommon_permission_call_phone),
	};

	/**
	 * 用Map来存储权限名与权限说明文字
	 */
	private static Map permissionMap;

	/**
	 * Rebuilds the map on each call by pairing names and labels at the same index.
	 * permissionLabels must have at least as many entries as permissionNames, or the loop throws
	 * ArrayIndexOutOfBoundsException. The labels themselves were resolved through ResourceStrings
	 * when the class was initialized.
	 */
	private static void initPermissionMap() {
		permissionMap = new HashMap();
		for (int i = 0; i < permissionNames.length; i++) {
			permissionMap.put(permissionNames[i], permissionLabels[i]);
		}
	}

	/**
	 * 申请单个权限
	 *
	 * @param activity       当前界面
	 * @param permission     测试权限
	 * @param showRationale  是否显示权限说明
	 * @param permCallback	 执行权限申请回调
	 */
	public static void requestPermission(CmActivity activity, String permission, boolean showRationale, PermissionCallback permCallback) {
		// showRationale is passed through unchanged, so a single request can skip the dialog.
		requestPermissionsInternal(activity, new String[]{permission}, null, showRationale, permCallback);
	}

	/**
	 * 申请多个权限
	 *
	 * @param activity      当前界面
	 * @param permissions   测试权限数组
	 * @param permCallback  执行权限申请回调
	 */
	public static void requestPermissions(CmActivity activity, String[] permissions, PermissionCallback permCallback) {
		// Goes through the rationale variant, so multi-permission requests always show the
		// PermissionDialog.
		requestPermissionsWithRationale(activity, permissions, null, permCallback);
	}

	/**
	 * @param activity         当前界面
	 * @param permissions      需要的权限数组
	 * @param rationalPerms    未使用
	 * @param permCallback     系统权限申请回调
	 */
	public static void requestPermissionsWithRationale(CmActivity activity, String[] permissions, String[] rationalPerms, PermissionCallback permCallback) {
		requestPermissionsInternal(activity, permissions, rationalPerms, true, permCallback);
	}

	/**
	 * 申请所有的权限，并执行对应的回调函数
	 *
	 * @param activity         当前界面
	 * @param permissions      权限数组
	 * @param rationalePerms   未使用
	 * @param showRationale    是否显示权限说明
	 * @param permCallback     系统权限申请回调
	 */
	public static void requestPermissionsInternal(CmActivity activity, String[] permissions, String[] rationalePerms, boolean showRationale, PermissionCallback permCallback) {
		// A null or empty array counts as success, and onSuccess receives that same null or empty
		// array.
		if (permissions == null || permissions.length <= 0) {
			if (permCallback != null) {
				permCallback.onSuccess(permissions);
			}
			return;
		}

		initPermissionMap();

		try {
			int firstFailedPos;
			// The loop body is empty, and the condition advances past each granted entry. An entry
			// stops it when MIUI's PermissionChecker reports it not granted, or when
			// checkSelfPermission does. Empty names pass both tests. Example: ["", CAMERA] with
			// camera denied stops at 1.
			for (firstFailedPos = 0;
				 firstFailedPos < permissions.length &&
						 // MIUI 上额外通过 PermissionChecker 检查
						 !(RomUtils.isMiui() && !StringUtils.isEmpty(permissions[firstFailedPos]) &&
								 PermissionChecker.checkPermission(activity, permissions[firstFailedPos],
										 Process.myPid(), Process.myUid(),
										 DzApplication.getPackageInfo().packageName) != PermissionChecker.PERMISSION_GRANTED) &&
						 // 空权限视为已授权
						 (StringUtils.isEmpty(permissions[firstFailedPos]) ||
								 activity.checkSelfPermission(permissions[firstFailedPos]) == PackageManager.PERMISSION_GRANTED);
				 firstFailedPos++) ;

			// Nothing is requested and no dialog appears when every entry already passes.
			if (firstFailedPos >= permissions.length) { // 全部已授权
				if (permCallback != null) {
					permCallback.onSuccess(permissions);
				}
				return;
			}

			final PermissionDialog dlg;
			if (showRationale) {
				// The dialog is shown before the system request and dismissed when results arrive.
				dlg = new PermissionDialog(activity, permissions);
				dlg.showDialog();
			} else {
				dlg = null;
			}

			final PermissionDialog permDlg = dlg;
			// The whole array is requested, including entries already granted, and grantResults
			// indexes match the permissions array the listener receives.
			activity.requestPermissionsWithCallback(permissions, new CmActivity.PermissionResultListener() {
				@Override
				public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
					if (showRationale) {
						// permDlg is non-null whenever showRationale is true, because both come
						// from the same branch above.
						permDlg.dismissDialog();
					}
					// An empty result array, as when no answer came back, reports index -1.
					if (!DzArrays.isEmpty(grantResults)) {
						for (int i = 0; i < grantResults.length; i++) {
							if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
								// Only the first denied entry is reported. If its name is empty,
								// the method returns with neither callback called.
								if (!StringUtils.isEmpty(permissions[i])) {
									if (permCallback != null) {
										permCallback.onFailed(permissions, i);
									};
								}
								return;
							}
						}
						if (permCallback != null) {
							permCallback.onSuccess(permissions);
						}
					} else {
						if (permCallback != null) {
							permCallback.onFailed(permissions, -1);
						};
					}
				}
			});
		} catch (final Throwable t) {
			t.printStackTrace();
			if (permCallback != null) {
				permCallback.onFailed(permissions, -1);
			}
		}
	}

	/**
	 * Set to the last result of tryOpenCamera.
	 */
	private static Boolean cameraAvailable = true;
	/**
	 * A handle shared by the camera probes; whoever leaves it set must call releaseCamera.
	 */
	private static Camera camera = null;

	/**
	 * 打开相机
	 *
	 * @return 返回Camera
	 */
	public static Camera openCamera() {
		// Returns the held camera if there is one. A fresh Camera.open() result is not stored
		// here, so callers assign it to camera.
		return (camera != null)? camera : Camera.open();
	}

	// ==================
	// 以下为权限处理
	// ==================

	/**
	 * 获取缺少权限时的提示文字
	 */
	public static String getPermissionPrivacyHint(String permission) {
		// Returns the hint for a missing permission. Empty or unlisted names, such as WAKE_LOCK,
		// give null.
		if (StringUtils.isEmpty(permission)) {
			return null;
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.CAMERA, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_privacy_not_camera_permission_for_camera);
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.RECORD_AUDIO, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_privacy_not_microphone_permission_for_asr);
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.ACCESS_FINE_LOCATION, permission) ||
				StringUtils.equalsNullSafe(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_privacy_not_enable_location_for_local_area_network2);
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH, permission) ||
				StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_privacy_not_bluetooth_permission_for_use_priter);
		}

		if (StringUtils.equalsNullSafe(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission) ||
				StringUtils.equalsNullSafe(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_message_no_permission_write_read);
		}

		if (StringUtils.equalsNullSafe(Manifest.permission.CALL_PHONE, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_message_no_permission_call_phone);
		}

		if (StringUtils.equalsNullSafe(Manifest.permission.INTERNET, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_message_no_permission_internet);
		}

		if (StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH_SCAN, permission) ||
				StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH_CONNECT, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_privacy_not_nearby_device_permission_for_use_priter);
		}
		return null;
	}

	/**
	 * 获取权限名称
	 */
	public static String getPermissionDescription(String permission) {
		// Returns a short permission name. INTERNET has no entry here, so it gives null even
		// though getPermissionPrivacyHint has a hint for it, and READ_MEDIA_IMAGES appears only
		// here.
		if (StringUtils.isEmpty(permission)) {
			return null;
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.CAMERA, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_privacy_camera);
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.RECORD_AUDIO, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_privacy_microphone);
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.ACCESS_FINE_LOCATION, permission) ||
				StringUtils.equalsNullSafe(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_privacy_location);
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH, permission) ||
				StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_privacy_bluetooth);
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission) ||
				StringUtils.equalsNullSafe(Manifest.permission.READ_EXTERNAL_STORAGE, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_permission_external_storage);
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.CALL_PHONE, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_permission_call_phone);
		}

		if (StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH_SCAN, permission) ||
				StringUtils.equalsNullSafe(Manifest.permission.BLUETOOTH_CONNECT, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_permission_nearby_device);
		}
		if (StringUtils.equalsNullSafe(Manifest.permission.READ_MEDIA_IMAGES, permission)) {
			return ResourceStrings.getString(R.string.DzCommon_permission_read_media_images);
		}
		return null;
	}

	/**
	 * 检查相机权限是否开启，OPPO、VIVO 系统上额外尝试打开相机检测
	 */
	public static boolean checkCameraPermission(CmActivity activity) {
		try {
			// Other ROMs skip straight to the ordinary check below. On OPPO or VIVO the camera
			// must first open and pass the field check, and it is released on every exit path.
			if ((RomUtils.isOppo() || RomUtils.isVivo())) {
				//依次检测是否可以访问相机，再检测字段是否存在权限
				if (!tryOpenCamera()) {
					releaseCamera();
					return false;
				}
				// Runs while tryOpenCamera's camera is still held, so openCamera returns that same
				// instance instead of opening a second one.
				if (!verifyCameraPermissionField()) {
					releaseCamera();
					return false;
				}
				releaseCamera();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if ((RomUtils.isOppo() || RomUtils.isVivo())) releaseCamera();
			return false;
		}

		// Reached only when the probes passed or were skipped, so the standard CAMERA permission
		// check still has the final word.
		return hasPermissions(activity, new String[]{Manifest.permission.CAMERA});
	}

	/**
	 * 判断是否已经授权指定的权限
	 *
	 * @param activity        当前界面
	 * @param permissions     测试的权限数组
	 */
	public static boolean hasPermissions(CmActivity activity, String[] permissions) {
		// A null or empty array counts as granted.
		if (permissions != null && permissions.length > 0) {
			try {
				int firstFailedPos;
				for (firstFailedPos = 0;
					 firstFailedPos < permissions.length &&
							 // MIUI 上额外通过 PermissionChecker 检查
							 !(RomUtils.isMiui() && !StringUtils.isEmpty(permissions[firstFailedPos]) &&
									 PermissionChecker.checkPermission(activity, permissions[firstFailedPos],
											 Process.myPid(), Process.myUid(),
											 DzApplication.getPackageInfo().packageName) != PermissionChecker.PERMISSION_GRANTED) &&
							 // 空权限视为已授权
							 (StringUtils.isEmpty(permissions[firstFailedPos]) ||
									 activity.checkSelfPermission(permissions[firstFailedPos]) == PackageManager.PERMISSION_GRANTED);
					 firstFailedPos++) ;

				// True only when the scan, the same as in requestPermissionsInternal, passed every
				// entry. A throwable below gives false.
				return firstFailedPos >= permissions.length;
			} catch (final Throwable t) {
				t.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * 尝试调用打开相机
	 */
	public static boolean tryOpenCamera() {
		boolean canOpenCamera = true;
		try {
			// Reading and writing the parameters back forces a real access. Any exception from
			// opening or configuring counts as failure and releases the camera.
			camera = openCamera();
			Camera.Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);
		} catch (Exception e) {
			canOpenCamera = false;
			releaseCamera();
		}
		// On success the camera stays open in the static field for the caller to release.
		return (cameraAvailable = canOpenCamera);
	}

	/**
	 * 通过反射 Camera 的 mHasPermission 字段判断是否有相机权限
	 */
	public static boolean verifyCameraPermissionField() {
		Boolean hasPermission = true;
		try {
			camera = openCamera();
			// Reads the private mHasPermission field of the Camera instance.
			Field canUseCameraField = camera.getClass().getDeclaredField("mHasPermission");
			canUseCameraField.setAccessible(true);
			boolean checkResult = (Boolean) canUseCameraField.get(camera);
			hasPermission = checkResult;
			if (camera != null) camera.release();
			camera = null;
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			// If the field cannot be read or any other exception occurs, the result is true, so
			// only a readable false fails the check.
			return true;
		}
		return hasPermission;
	}

	/**
	 * 释放相机
	 */
	public static void releaseCamera() {
		// The field is cleared even when release throws, so the next openCamera opens afresh.
		try {
			if (camera != null) camera.release();
			camera = null;
		} catch (Exception ignored) {
			ignored.printStackTrace();
			camera = null;
		}
	}

	/**
	 * 打开应用设置界面
	 */
	public static void openAppSettings(CmActivity activity, CmActivity.ActivityResultCallback callback) {
		// Targets this app's own package.
		openAppSettingsForPackage(activity, DzApplication.getContext().getPackageName(), callback);
	}

	/**
	 * 打开应用设置界面
	 */
	public static void openAppSettingsForPackage(CmActivity activity, String pkgName, CmActivity.ActivityResultCallback callback) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Builds a package-scheme URI naming pkgName, which the details settings action uses to
		// pick the app.
		Uri uri = Uri.fromParts("package", pkgName, null);
		intent.setData(uri);
		// The callback is handed to the activity's startActivityWithCallback.
		activity.startActivityWithCallback(intent, callback);
	}
}
