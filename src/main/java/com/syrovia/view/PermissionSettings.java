/*
 * Lists the app's permissions, each with whether it is granted, and lets the user open the app's
 * system settings page to change them. On a fresh create, loadPermissions reads the supported list
 * from a string resource and prunes it by SDK level, then buildItems makes one group per remaining
 * permission; after a restored state neither runs. Returning from settings rebuilds the items so
 * granted states refresh. The item mode lives in a static field shared by every instance.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.PermissionHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;

import java.util.List;
import app.resource2.StringIds;
import com.syrovia.common.ColorResources;

/**
 * 权限设置主页面
 */
public class PermissionSettings extends ListViewHandler {

	private static ItemMode defaultItemMode = ItemMode.Rectangle;

	/**
	 * The mode is stored after the start call; buildItems reads it, so it applies to items built
	 * after this returns.
	 */
	public static void start(Context context, ItemMode defaultMode, DzActivity.Listener listener) {
		DzListViewActivity.start(context, new PermissionSettings(listener));
		defaultItemMode = defaultMode;
	}

	/**
	 * Raw list of permission name strings; null until loadPermissions runs.
	 */
	private List permissionList;
	private final String mediaImagesPermission = "android.permission.READ_MEDIA_IMAGES";
	private final String bluetoothScanPermission = "android.permission.BLUETOOTH_SCAN";
	private final String bluetoothConnectPermission = "android.permission.BLUETOOTH_CONNECT";
	private final String readStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
	private final String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

	private PermissionSettings(DzActivity.Listener listener) {
		super(listener);
	}

	private void loadPermissions() {
		String strPermission = ResourceStrings.getString(StringIds.setting_supported_permissions);
		permissionList = DzArrayList.asList(StringUtils.split(strPermission));
		String strHide = ResourceStrings.getString(StringIds.setting_android_12_unsupported_permissions);
		List unsupportedList = DzArrayList.asList(StringUtils.split(strHide));

		int thisVersion = Build.VERSION.SDK_INT;
		// From API 33 (TIRAMISU) the two storage permissions are dropped; below it
		// READ_MEDIA_IMAGES is dropped.
		if (thisVersion >= Build.VERSION_CODES.TIRAMISU) {
			if (!DzArrays.isEmpty(permissionList)) {
				permissionList.remove(readStoragePermission);
				permissionList.remove(writeStoragePermission);
			}
		} else {
			if (!DzArrays.isEmpty(permissionList))
				permissionList.remove(mediaImagesPermission);
		}

		// From API 31 (S) the resource's unsupported list is removed; below it both Bluetooth
		// permissions go. Example: on API 32, READ_MEDIA_IMAGES and the unsupported entries are
		// removed while storage stays.
		if (thisVersion >= Build.VERSION_CODES.S) {
			if (!DzArrays.isEmpty(unsupportedList) && !DzArrays.isEmpty(permissionList))
				permissionList.removeAll(unsupportedList);
		} else {
			if (!DzArrays.isEmpty(permissionList)) {
				permissionList.remove(bluetoothScanPermission);
				permissionList.remove(bluetoothConnectPermission);
			}
		}
	}

	private void buildItems() {
		activity.setTitle(StringIds.DzCommon_privacy_app_permission);

		ItemsBuilder ib = new ItemsBuilder(defaultItemMode);
		if (!DzArrays.isEmpty(permissionList)) {
			for (Object s : permissionList) {
				String permission = (String) s;
				ib.beginGroup();
				String[] permissions = new String[]{permission};
				// Checked one permission at a time so each row shows its own state.
				boolean hasPermissions = PermissionHelper.hasPermissions(activity, permissions);
				ib.add(new NameValueItem(
						PermissionHelper.getPermissionDescription(permission),
						ResourceStrings.getString(hasPermissions ? StringIds.DzCommon_enable : StringIds.DzCommon_not_enabled)) {
					@Override
					public void onClick(View view) {
						PermissionHelper.openAppSettings(PermissionSettings.this.activity, new CmActivity.ActivityResultCallback() {
							@Override
							public void onResult(int requestCode, int resultCode, Intent data) {
								// Reuses the stored permissionList without reloading it, so only
								// granted states change on return.
								buildItems();
							}
						});
					}
				}.setValueColor(ResourceStrings.getColor(hasPermissions ? ColorResources.DZ_GREEN_COLOR : ColorResources.iOS_image_red)));
				ib.endGroup();
			}
		}

		setItems(ib);
	}

	@Override
	public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
		super.onPostCreate(activity, savedInstanceState);

		// On restore the list is not built here; DzApplication handles the restored state.
		if (savedInstanceState != null) {
			DzApplication.handleRestoredState();
		} else {
			loadPermissions();
			buildItems();
		}
	}
}
