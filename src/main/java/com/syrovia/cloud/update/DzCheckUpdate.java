/*
 * Checks a remote server for a newer build of the app and, if one exists, downloads and installs
 * its APK. A check overload resolves the context and app name, then builds the version URL from
 * URL_HEAD, the name and URL_TAIL. checkUpdate queues a string request, and its listener parses
 * the JSON reply into VersionInfo and compares versionCode with the installed package. A higher
 * remote code leads to a prompt whose download button runs showDownloadDialog and startDownload.
 * The fields remoteRequest and updateDialog are shared by all callbacks: setting remoteRequest to
 * null marks the current request as done or cancelled, so later callbacks return early.
 */
package com.syrovia.cloud.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.syrovia.common.ActivityHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.Logger2;
import com.syrovia.common.ReflectUtils;
import app.resource2.StringIds;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.ResourceStrings;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.IBasicRequest;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkUtils;
import network.RequestHelper;

public class DzCheckUpdate {
	public static final Logger2 Log = Logger2.forName("DzCheckUpdate");

	public static String URL_HEAD = ResourceStrings.getString(StringIds.dzview_check_update_url);
	private static final String APK_EXT = ".apk";
	private static final String URL_TAIL = "_V.html";

	public DzCheckUpdate() {
	}

	public static class VersionInfo {
		public int versionCode;
		public String versionName;
		public String description;

		private static final String VERSION_CODE = "versionCode";
		private static final String VERSION_NAME = "versionName";
		private static final String DESCREPTION = "description";

		/**
		 * Returns a filled VersionInfo only when the text is a JSON object with a non-zero
		 * versionCode and a non-empty versionName; missing keys keep their defaults, and a parse
		 * error or an empty result gives null. For example, {"versionCode":12} yields null because
		 * versionName stays null.
		 */
		static public VersionInfo parseVersion(String text) {
			try {
				JSONObject object = new JSONObject(text);

				VersionInfo v = new VersionInfo();

				if (object.has("versionCode")) {
					v.versionCode = object.getInt(VERSION_CODE);
				}

				if (object.has(VERSION_NAME)) {
					v.versionName = object.getString(VERSION_NAME);
				}

				if (object.has(DESCREPTION)) {
					v.description = object.getString(DESCREPTION);
				}

				if (!v.isEmpty()) {
					return v;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.error("Error to Parse the JsonString : " + text);
			}

			return null;
		}

		/**
		 * Either required field being unset makes the info unusable; description is optional and
		 * not checked.
		 */
		public boolean isEmpty() {
			return this.versionCode == 0 || TextUtils.isEmpty(this.versionName);
		}
	}

	/**
	 * Static, so every instance shares one queue, created lazily with 1 as its size on the first
	 * check.
	 */
	private static RequestQueue sCheckQueue;
	/**
	 * The request in flight, either the version check or the APK download; callbacks act only
	 * while it is non-null, and the cancel buttons null it so late replies are ignored.
	 */
	private IBasicRequest remoteRequest;
	private DialogUtils.ProgressDialogHolder progressInfo;
	private VersionInfo newVersion;
	private String appName;
	/**
	 * True for user-started checks, which show a checking dialog and report network or HTTP
	 * errors; automatic checks stay silent unless an update is found.
	 */
	private boolean isManual;
	/**
	 * The dialog currently shown, replaced as the flow moves from checking to prompting to
	 * downloading; it stays null in automatic mode until an update prompt opens.
	 */
	private AlertDialog updateDialog;

	/**
	 * Automatic check with the application context: no dialogs or toasts on failure.
	 */
	public void check() {
		check(null, false);
	}
	/**
	 * User-started check, so manual mode is on.
	 */
	public void check(Context context) {
		check(context, true);
	}
	/**
	 * Uses the application context when none is given and gives up if that is also null. The app
	 * name comes from a string resource or, when that is empty, from the package name passed
	 * through ReflectUtils.stripFirstChar.
	 */
	public void check(Context context, boolean manual) {
		if (context == null) {
			context = DzApplication.getContext();
		}
		if (context == null) {
			return;
		}

		String app = ResourceStrings.getString(StringIds.dzview_update_apk_name);
		if (TextUtils.isEmpty(app)) {
			app = ReflectUtils.stripFirstChar(context.getPackageName());
		}

		check(context, app, manual);
	}

	public void check(Context context, String app) {
		check(context, app, true);
	}

	/**
	 * Stores the app name and mode before queuing because the response callbacks and startDownload
	 * read them later. With no network, only a manual check shows a toast.
	 */
	public void check(Context context, String app, boolean manual) {
		if (context == null) {
			context = DzApplication.getContext();
		}
		if (context == null || TextUtils.isEmpty(app)) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			if (manual) {
				ActivityHelper.showToast(context, StringIds.dzview_msg_not_open_network);
			}
			return;
		}

		appName = app;
		isManual = manual;

		// For example, with app "demo" the version page is URL_HEAD + "demo_V.html", and the APK
		// later comes from URL_HEAD + "demo.apk".
		String url = URL_HEAD + app + URL_TAIL;
		checkUpdate(url, context);
	}

	private void checkUpdate(String url, Context context) {
		if (isManual) {
			showCheckUpdateDialog(context);
		} else {
			// Drops any dialog left from an earlier run so the automatic-mode listener does not
			// report to it.
			updateDialog = null;
		}

		try {
			Request request = NoHttp.createStringRequest(url);
			// Bypasses the cache so each check sees the current server version.
			request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
			RequestHelper.configure(request, false);

			if (sCheckQueue == null) {
				sCheckQueue = NoHttp.newRequestQueue(1);
			}
			RequestQueue queue = sCheckQueue;

			// Recorded before queuing so the listener can tell a live request from one cancelled
			// through the dialog.
			remoteRequest = request;
			queue.add(1, request, new OnResponseListener<String>() {
				@Override
				public void onStart(int what) {
				}

				@Override
				public void onSucceed(int what, Response<String> response) {
					// A null remoteRequest means the check was cancelled, so the reply is dropped.
					if (remoteRequest == null) {
						return;
					}
					remoteRequest = null;

					if (response.responseCode() == 200) {
						newVersion = VersionInfo.parseVersion(response.get());

						PackageInfo packageInfo = DzApplication.getPackageInfo();
						if (packageInfo != null && newVersion != null && !newVersion.isEmpty()) {
							// Only a strictly higher remote versionCode counts as an update;
							// installed 12 against remote 12 gives the no-update message, which
							// only a manual check shows.
							if (packageInfo.versionCode < newVersion.versionCode) {
								showCheckDownloadDialog(context, newVersion);
							} else {
								if (updateDialog != null) {
									setNoUpdateStage(context);
								}
							}
						} else {
							Log.error("Failed to check update for invalid version info!");
							if (updateDialog != null) {
								updateDialog.dismiss();
							}
						}
					} else {
						if (updateDialog != null) {
							updateDialog.dismiss();
							ActivityHelper.showToast(context, StringIds.dzview_msg_error_requesthttp);
						}
					}
				}

				@Override
				public void onFailed(int what, Response<String> response) {
					if (remoteRequest == null) {
						return;
					}
					remoteRequest = null;

					if (updateDialog != null) {
						updateDialog.dismiss();
						ActivityHelper.showToast(context, StringIds.dzview_msg_error_requesthttp);
					}
				}

				@Override
				public void onFinish(int what) {
				}
			});
		} catch (Exception e) {
			Log.error("DzCheckUpdate.checkUpdate() failed for " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Turns the checking dialog into a no-update notice whose close button gets a countdown of 5
	 * from DialogUtils.startCountdown.
	 */
	private void setNoUpdateStage(Context context) {
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.setMessage(context.getString(StringIds.dzview_msg_no_update));
			DialogUtils.setButtonTextAndListener(updateDialog, DialogInterface.BUTTON_NEGATIVE, StringIds.str_close, DialogUtils.EMPTY_CLICK_LISTENER);
			DialogUtils.startCountdown(updateDialog, DialogInterface.BUTTON_NEGATIVE, 5);
		}
	}

	/**
	 * Reuses the checking dialog if it is still showing. Otherwise, as in automatic mode, it opens
	 * a new confirm dialog on the top activity, but only when DzApplication.isActivityInStates
	 * accepts that activity. A connection without Wi-Fi adds a warning to the message.
	 */
	private void showCheckDownloadDialog(Context context, VersionInfo newVersion) {
		String msg = ResourceStrings.formatString(StringIds.dzview_msg_update_info, this.newVersion.versionName);

		if (!NetworkUtils.isWifiConnected(context)) {
			msg += "\n\n" + ResourceStrings.getString(StringIds.dzview_msg_no_wifi_info);
		}

		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.setMessage(msg);
			DialogUtils.setButtonTextAndListener(updateDialog, DialogInterface.BUTTON_NEGATIVE, StringIds.DzCommon_cancel,
					DialogUtils.EMPTY_CLICK_LISTENER);
		} else {
			Activity activity = DzApplication.getTopActivity();
			if (activity != null) {
				context = activity;
			}

			if (DzApplication.isActivityInStates(activity, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12})) {
				updateDialog = DialogUtils.showSimpleConfirmDialog(context, StringIds.dzview_title_check_update, msg, null, null);
				DialogUtils.startCountdown(updateDialog, DialogInterface.BUTTON_NEGATIVE, 10);
			}
		}

		// Copied into a final local for the click listener, since context may have been swapped
		// for the top activity.
		final Context fContext = context;
		DialogUtils.setButtonTextAndListener(updateDialog, DialogInterface.BUTTON_POSITIVE, ResourceStrings.formatString(StringIds.dzview_str_download_new, this.newVersion.versionName),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog(fContext);
					}
				});
	}

	/**
	 * Its cancel button nulls remoteRequest, so the pending listener ignores the reply.
	 */
	private void showCheckUpdateDialog(Context context) {
		updateDialog = DialogUtils.showSimpleCancelDialog(context,
				StringIds.dzview_title_check_update,
				context.getString(StringIds.dzview_msg_check_update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (remoteRequest != null) {
							remoteRequest.cancel();
							remoteRequest = null;
						}
					}
				});

		DialogUtils.setButtonText(updateDialog, DialogInterface.BUTTON_NEGATIVE, context.getString(StringIds.dzview_str_cancel_check));
	}

	/**
	 * Replaces the prompt with a progress dialog and stores it as updateDialog so the download
	 * callbacks dismiss the right dialog; its cancel button drops the download the same way as for
	 * the check.
	 */
	private void showDownloadDialog(Context context) {
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}

		progressInfo = DialogUtils.showProgressDialog(
				context,
				ResourceStrings.formatString(StringIds.dzview_str_download_new, newVersion.versionName),
				context.getString(StringIds.dzview_msg_downloading),
				context.getString(StringIds.dzview_str_cancel_download),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (remoteRequest != null) {
							remoteRequest.cancel();
							remoteRequest = null;
						}
					}
				}
		);

		updateDialog = progressInfo.dialog;

		startDownload(context);
	}

	/**
	 * Saves the APK in a Download folder inside the app's external files directory, under a
	 * subfolder named by a string resource, with a unique name from DzApplication.getUniqueFile.
	 * It then queues the request on NoHttp's shared download queue. Any exception during setup
	 * dismisses the dialog and shows the HTTP error toast.
	 */
	private void startDownload(final Context context) {
		try {
			String url = URL_HEAD + appName + APK_EXT;

			String downloadPath = ResourceStrings.getString(StringIds.DzCommon_app_path);
			downloadPath = FileUtils.withTrailingSlash(DzApplication.getContext().getExternalFilesDir(downloadPath).getAbsolutePath()) + "Download";
			FileUtils.makeDirs(downloadPath);

			String downloadFile = DzApplication.getUniqueFile(downloadPath, APK_EXT);

			// The two false arguments turn off NoHttp's resume-from-partial and delete-old-file
			// options.
			DownloadRequest request = NoHttp.createDownloadRequest(url, downloadPath, downloadFile, false, false);
			RequestHelper.configure(request, false);
			remoteRequest = request;

			DownloadListener listener = new DownloadListener() {
				@Override
				public void onStart(int what, boolean isResume, long beforeLength, Headers headers, long allCount) {
					if (remoteRequest != null) {
						progressInfo.setProgress(0);
					}
				}

				@Override
				public void onFinish(int what, String filePath) {
					// The dialog closes before the installer is launched with the saved path, and
					// remoteRequest is nulled so repeated callbacks do nothing.
					if (remoteRequest != null) {
						progressInfo.setProgress(100);

						updateDialog.dismiss();

						FileUtils.installApk(context, filePath);

						remoteRequest = null;
					}
				}

				@Override
				public void onDownloadError(int what, Exception exception) {
					if (remoteRequest != null) {
						updateDialog.dismiss();

						ActivityHelper.showToast(context, StringIds.dzview_msg_error_requesthttp);

						remoteRequest = null;
					}
				}

				@Override
				public void onProgress(int what, int progress, long fileCount, long speed) {
					// progress is a percentage, in line with the 0 and 100 set at start and
					// finish.
					if (remoteRequest != null) {
						progressInfo.setProgress(progress);
					}
				}

				@Override
				public void onCancel(int what) {
				}
			};

			DownloadQueue downloadQueue = NoHttp.getDownloadQueueInstance();
			downloadQueue.add(1, request, listener);
		} catch (Exception e) {
			Log.error("DzCheckUpdate.startDownload() failed for " + e.getMessage());
			e.printStackTrace();
			if (updateDialog != null) {
				updateDialog.dismiss();
			}
			ActivityHelper.showToast(context, StringIds.dzview_msg_error_requesthttp);
		}
	}

}
