/*
 * Base splash screen. requestPermissions2 asks for the required and optional permissions in one
 * request, sets permissionState from the outcome and, after a delay, calls proceed. proceed acts
 * on that state once and then sets it to -1. So the delayed post, a tap on the splash and a back
 * press cannot handle one result twice. A refused required permission shows a dialog that closes
 * the page; any other outcome goes to onPermissionResult.
 */
package com.syrovia.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.syrovia.common.DzArrays;
import com.syrovia.common.PermissionHelper;
import com.syrovia.common.StringResourceIds;
import app.drawable.LayoutRes;
import app.resource2.StringIds;

/**
 * 启动页的基类，负责申请权限并根据结果继续。
 */
public abstract class DzSplashActivity extends DzActivity {
	/**
	 * 当权限请求成功后，显示时间
	 */
	protected final int successDelay = getSuccessDelay();
	/**
	 * 当权限请求失败后，显示时间
	 */
	protected final int failDelay = getFailDelay();
	/**
	 * 0 means no result yet, 1 all granted, 2 a required permission refused, 3 only an optional
	 * one refused, and -1 already handled or leaving.
	 */
	protected int permissionState = 0;
	protected final String[] requiredPermissions;
	protected final String[] optionalPermissions;

	public DzSplashActivity(String[] requiredPermissions, String[] optionalPermissions) {
		this.requiredPermissions = requiredPermissions;
		this.optionalPermissions = optionalPermissions;
	}

	/**
	 * 请求必需权限与可选权限，完成后按结果延时调用 {@link #proceed()}。
	 */
	protected void requestPermissions2() {
		// Required permissions fill the front of the combined array and optional ones start at
		// index k, so the failure offset is compared with k. Example: 2 required and 3 optional
		// give an array of 5; offset 1 gives state 2, offset 3 gives state 3.
		int k = requiredPermissions == null ? 0 : requiredPermissions.length;
		String[] permissions = new String[k + (optionalPermissions == null ? 0 : optionalPermissions.length)];
		DzArrays.copyInto(permissions, 0, requiredPermissions);
		DzArrays.copyInto(permissions, k, optionalPermissions);
		PermissionHelper.requestPermissions(this, permissions, new PermissionHelper.PermissionCallback() {
			@Override
			public void onFailed(String[] permissions, int offset) {
				permissionState = offset < k ? 2 : 3;
				MessageHandlers.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						proceed();
					}
				}, isDelayEnabled() ? failDelay : 0);
			}

			@Override
			public void onSuccess(String[] permissions) {
				permissionState = 1;
				MessageHandlers.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						proceed();
					}
				}, isDelayEnabled() ? successDelay : 0);
			}
		});
	}

	/**
	 * 是否在以 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动时直接关闭本页面
	 * @return 返回true，将进行该检测
	 */
	protected boolean shouldCheckTaskRoot() {
		return true;
	}

	protected int getFailDelay() {
		return 800;
	}

	/**
	 * 获取权限申请成功时显示 Splash 的时间
	 */
	protected int getSuccessDelay() {
		return 1500;
	}

	protected abstract void onPermissionResult(int state);

	/**
	 * 必需权限被拒绝后的窗体显示，确认后关闭页面。
	 * 子类可以通过重写此方法改变 UI 效果，此时需要在合适的时机调用 finish 方法关闭页面。
 	 * @param state
	 */
	protected void showPermissionDeniedDialog(int state) {
		DialogUtils.showSimpleCancelDialog(this, StringIds.app_name, ResourceStrings.formatString(StringResourceIds.DzCommon_shouldShowRequestPermissionRationale, ResourceStrings.getString(StringIds.DzCommon_readWriteExternalStorage)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	protected void proceed() {
		// State 0 matches no case, so a call made before any result only marks the page as
		// handled. onSplashClick avoids this by requiring a nonzero state.
		switch (permissionState) {
			case -1:
				// 已处理过，不再重复处理。
				return;
			case 1:
				onPermissionResult(permissionState);
				break;
			case 2:
				showPermissionDeniedDialog(permissionState);
				break;
			case 3:
				onPermissionResult(permissionState);
				break;
		}
		permissionState = -1;
	}

	protected boolean isDelayEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Setting -1 first turns any pending proceed into a no-op. Finishing is then posted 10 ms
		// later instead of being done in place.
		permissionState = -1;
		MessageHandlers.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 10);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handlers = new Handler[0]; // 本页面不使用任何 UI Handler。

		// A launch flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT closes at once without setting the
		// layout, unless shouldCheckTaskRoot is overridden to return false.
		if (shouldCheckTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		setContentView(LayoutRes.activity_splash);
	}

	public void onSplashClick(View view) {
		// Once a result exists, a tap skips the remaining delay. The delayed post that fires later
		// then finds -1 and returns.
		if (permissionState != 0) MessageHandlers.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				proceed();
			}
		}, 10);
	}
}
