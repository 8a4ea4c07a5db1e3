package com.syrovia.view;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syrovia.common.PermissionHelper;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;

/**
 * Panel at the top of the screen that tells what the requested permissions are for, shown while
 * the system permission prompt is open.
 */
public class PermissionDialog {
	private final CmActivity activity;
	private final String[] permissions;
	private Dialog dialog;

	public PermissionDialog(CmActivity activity, String[] permissions) {
		this.activity = activity;
		this.permissions = permissions;
	}

	/**
	 * One entry per permission not granted yet: its name and what it is needed for. Permissions
	 * that share a name are listed once.
	 */
	private String buildMessage() {
		List<String> names = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		if (permissions != null) {
			for (String permission : permissions) {
				if (StringUtils.isEmpty(permission) || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					continue;
				}
				String name = PermissionHelper.getPermissionDescription(permission);
				if (name == null || names.contains(name)) continue;
				names.add(name);

				if (sb.length() > 0) sb.append("\n\n");
				sb.append(name);
				String hint = PermissionHelper.getPermissionPrivacyHint(permission);
				if (!StringUtils.isEmpty(hint)) sb.append('\n').append(hint);
			}
		}
		return sb.toString();
	}

	public void showDialog() {
		if (activity == null || activity.isFinishing()) return;
		String message = buildMessage();
		// Nothing to explain: the panel is not shown.
		if (message.isEmpty()) return;

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(LayoutRes.layout_permission_dialog);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(ViewIds.tv_title)).setText(ResourceStrings.getString(StringIds.DzCommon_privacy_app_permission));
		((TextView) dialog.findViewById(ViewIds.tv_message)).setText(message);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.TOP);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing() && !activity.isDestroyed()) dialog.dismiss();
			dialog = null;
		}
	}
}
