/*
 * Keeps the app's message lists: a device-wide local list of update notices and a per-account list
 * fetched from the cloud message API, each cached as text under the Cloud folder of
 * AppConfig.rootPath. init loads both caches on a work thread, then asks the server for the list
 * version and, after a successful reply, for the list itself. onLoginChanged drops the user list
 * and repeats the fetch for the new account. Reads merge the two lists, local items first. Writes
 * to either list go through one delayed runnable on the main handler, which writes the file and
 * posts WhatMessageList on piMessageChanged, and fini flushes that runnable.
 */
package com.syrovia.cloud.message;

import android.text.TextUtils;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.view.MessageHandlers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConfig;

public class MessageManager {

    /**
     * Listeners registered here get WhatMessageList after each list file write, when the user list
     * is cleared, and when removeMessage gets a null item.
     */
    public static final HandlerRegistry piMessageChanged   = new HandlerRegistry();
    public static final int WhatMessageList             = 1;
	/** 本地消息列表文件名 */
	public static final String fnLocalMessageCacheFile = "LocalMessageList.msg";
	/** 消息列表缓存文件名 */
	public static final String fnUserMessageListCacheFile = "MessageList.msg";
	/** 消息列表版本号缓存文件名 */
	public static final String fnUserMessageVersionCacheFile = "MessageListVersion.msg";

    /**
     * The account whose folder under Cloud holds the user list and version files; the save
     * runnables read it when they run, not when they are scheduled.
     */
    private static String mAccountID;

	private static WdMessageVersion mUserMessageVersion;

    /**
     * Set from the cache in init or from each successful list fetch, and set to null on a login
     * change.
     */
    private static WdMessage.MessageInfos mUserMessageInfos;

	/**
	 * Not tied to an account, so onLoginChanged leaves it in place.
	 */
	private static WdMessage.MessageInfos mLocalMessageInfos;

    /**
     * On the work thread the local cache loads first; when no user is logged in, the method
     * returns before the account files are read and before the server check.
     */
    public static void init() {
		new WorkThread() {
			@Override
			public void loop() {
				String appDir = AppConfig.rootPath + "Cloud";
				String fullName = FileUtils.withTrailingSlash(appDir) + fnLocalMessageCacheFile;
				if (FileUtils.exists(fullName)) {
					mLocalMessageInfos = Base.parse(FileUtils.readText(fullName), WdMessage.MessageInfos.class);
				}

				// 校验有效性
				if(checkMessageInfosValid(mLocalMessageInfos, false)) {
					saveLocalMessage();
				}

				mAccountID = LoginManager.getLoginUserID();
				if (StringUtils.isEmpty(mAccountID)) {
					return;
				}
				// With account id u1 this reads Cloud/u1/MessageList.msg under rootPath.
				fullName = FileUtils.withTrailingSlash(appDir) + mAccountID +"/" + fnUserMessageListCacheFile;
				if (FileUtils.exists(fullName)) {
					mUserMessageInfos = Base.parse(FileUtils.readText(fullName), WdMessage.MessageInfos.class);
				}
				fullName = FileUtils.withTrailingSlash(appDir) + mAccountID +"/" + fnUserMessageVersionCacheFile;
				if (FileUtils.exists(fullName)) {
					mUserMessageVersion = Base.parse(FileUtils.readText(fullName), WdMessageVersion.class);
				}
				// Once a fresh list has been fetched and stored (fromCache true), expired items
				// are pruned and the list is saved again if any were removed.
				checkMessageListVersion(new MessageListChangedListener() {
					@Override
					public void onMessageChanged(boolean fromCache) {
						if(checkMessageInfosValid(mUserMessageInfos, true)) {
							saveUserMessage();
						}
					}
				});
			}
		}.start(4);
    }

    /**
     * Runs any pending save at once on the calling thread while holding sLock; the runnable takes
     * sLock again, which Java's reentrant monitors allow without blocking.
     */
    public static void fini() {
        synchronized (DzApplication.sLock) {
			if(sMessageAutoSaveRunnable != null) {
				sMessageAutoSaveRunnable.run();
				sMessageAutoSaveRunnable = null;
			}
		}
    }

	/**
	 * Returns true only when an item was removed, which tells the caller to save; with checkTime
	 * false nothing is removed, so the result is false. Iterating a copy lets items leave
	 * data.items without a ConcurrentModificationException.
	 */
	private static boolean checkMessageInfosValid(WdMessage.MessageInfos data, boolean checkTime) {
		boolean ret = false;
		if(data == null || data.items == null) {
			return ret;
		}
		String now = DzTime.formatNow(DzTime.TimeFormat.Second);
		for (WdMessage.MessageInfo item : new ArrayList<>(data.items)) {
			// 已过期则删除，否则从缓存文件里面读取，此情况不需要校验有效期
			if(checkTime && !DzTime.notBefore(item.untilTime, now, DzTime.TimeFormat.Second)) {
				data.items.remove(item);
				ret = true;
			}
		}
		return ret;
    }

	/**
	 * Counts unread items across both lists, with none of the language or time filtering that
	 * getShownMessageList applies.
	 */
	public static int getUnReadMessageNum() {
        int i = 0;
        List<WdMessage.MessageInfo> list = getMessageList();
        if (list.isEmpty()) {
            return i;
        }
		for (WdMessage.MessageInfo item : list) {
			if (!item.isRead) {
				i++;
			}
		}
		return i;
    }

	public static List<WdMessage.MessageInfo> getShownMessageList() {
		List<WdMessage.MessageInfo> infos = new ArrayList<>();
		List<WdMessage.MessageInfo> messageList = getMessageList();
		if (messageList.isEmpty()) {
			return infos;
		}
		String now = DzTime.formatNow(DzTime.TimeFormat.Day);
		for (WdMessage.MessageInfo item : messageList) {
			String language = item.language;
			// An item with no language is shown in every language; any other item must loosely
			// match the current language code.
			if (!StringUtils.isEmpty(language) && !StringUtils.equalsLoose(DzApplication.getCurrentLanguage().code, language)) {
				continue;
			}
			String releaseTime = item.releaseTime;
			String untilTime = item.untilTime;
			// An item qualifies in one of two ways. It may have no until time while
			// notBefore(releaseTime, the fixed cutoff day) holds. Otherwise notBefore(now,
			// releaseTime) must hold and notBefore(now, untilTime) must not, all at day precision.
			if (DzTime.notBefore(releaseTime, "2025-09-01", DzTime.TimeFormat.Day) && StringUtils.isEmpty(untilTime)) {
				infos.add(item);
			} else if(DzTime.notBefore(now, releaseTime, DzTime.TimeFormat.Day) && !DzTime.notBefore(now, untilTime, DzTime.TimeFormat.Day)) {
				infos.add(item);
			}
		}
		return infos;
	}

	/**
	 * Returns a new list, so callers can reorder or trim it without touching the stored lists; the
	 * items themselves are shared, so changing isRead on one changes the cached data.
	 */
	public static List<WdMessage.MessageInfo> getMessageList() {
		List<WdMessage.MessageInfo> infos = new ArrayList<>();
		if (mLocalMessageInfos != null && mLocalMessageInfos.items != null && !mLocalMessageInfos.items.isEmpty()) {
			infos.addAll(mLocalMessageInfos.items);
		}
		if (mUserMessageInfos != null && mUserMessageInfos.items != null && !mUserMessageInfos.items.isEmpty()) {
			infos.addAll(mUserMessageInfos.items);
		}
		return infos;
	}

	/**
	 * A null item only tells listeners to refresh. Matching uses MessageInfo.equals, and at most
	 * one equal item is removed.
	 */
	public static void removeMessage(WdMessage.MessageInfo infos) {
		if (infos == null) {
			piMessageChanged.post(WhatMessageList);
			return;
		}
		// The local list is searched first. The user list is reached only when the item is not
		// in the local list.
		if (mLocalMessageInfos != null && mLocalMessageInfos.items != null && !mLocalMessageInfos.items.isEmpty() && mLocalMessageInfos.items.contains(infos)) {
			for (WdMessage.MessageInfo item : new ArrayList<>(mLocalMessageInfos.items)) {
				if (item.equals(infos)) {
					mLocalMessageInfos.items.remove(item);
					break;
				}
			}
			saveLocalMessage();
			return;
		}
		// Reached only when the item is not in the local list; the user list is saved even when no
		// item matched.
		if (mUserMessageInfos != null && mUserMessageInfos.items != null && !mUserMessageInfos.items.isEmpty()) {
			for (WdMessage.MessageInfo item : new ArrayList<>(mUserMessageInfos.items)) {
				if (item.equals(infos)) {
					mUserMessageInfos.items.remove(item);
					break;
				}
			}
			saveUserMessage();
			return;
		}
	}

	/**
	 * Builds an unread update notice whose id is the app version name, whose title embeds that id,
	 * and whose until time is 100 years from today at day precision; an empty message adds
	 * nothing.
	 */
	public static void addLocalMessage(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		WdMessage.MessageInfo message = new WdMessage.MessageInfo();
		message.isRead = false;
		message.id = DzApplication.getVersionName(false);
		Date now = new Date();
		message.releaseTime = DzTime.format(now, DzTime.TimeFormat.Day);
		// 有效期为100年
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 100);
		message.untilTime = DzTime.format(calendar.getTime(), DzTime.TimeFormat.Day);
		message.text = msg;
		message.title = String.format("更新公告（%s）", message.id);
		message.type = "0";
		if (mLocalMessageInfos == null) {
			mLocalMessageInfos = new WdMessage.MessageInfos();
			mLocalMessageInfos.items = new ArrayList<>();
		}
		// Index 0 puts the newest notice at the head of the local list, and so at the head of
		// getMessageList.
		mLocalMessageInfos.items.add(0, message);
		saveLocalMessage();

	}

    /**
     * Flushes a pending save first, so that a queued user write uses the old account's list and
     * folder before mAccountID and the user list change.
     */
    public static void onLoginChanged(Login.LoginResult result) {
        runPendingSave();
        mAccountID = LoginManager.getLoginUserID();
        mUserMessageInfos = null;
        mUserMessageVersion = null;
        // Listeners refresh with the local list alone until the new account's fetch completes.
        piMessageChanged.post(WhatMessageList);
        checkMessageListVersion(null);
    }

	/**
	 * The login ID captured here is compared with the current one when the reply arrives; if the
	 * user has changed, the reply is dropped and the listener gets false.
	 */
	private static void checkMessageListVersion(final MessageListChangedListener listener) {
		Map<String, Object> map = new HashMap<>();
		final String loginID = LoginManager.getLoginID();
		map.put("loginID", loginID);
		map.put("appName", "WDBQP");
		map.put("appVersion", LoginManager.getAppVersion());
		map.put("language", DzApplication.getCurrentLanguage().code);
		ApiResult.request(LoginManager.sCloudURL + "/api/message", map, RequestMethod.GET, WdMessageVersion.class, new ApiResult.Listener<WdMessageVersion>() {
			@Override
			public void onSucceed(final WdMessageVersion result) {
				super.onSucceed(result);
				String loginID1 = LoginManager.getLoginID();
				if (!StringUtils.equalsLoose(loginID, loginID1)) {
					if (listener != null) {
						listener.onMessageChanged(false);
					}
					return;
				}
				// 从服务器拉取消息列表，成功后保存新的版本号
				requestMessageList(new MessageListChangedListener() {
					@Override
					public void onMessageChanged(boolean fromCache) {
						// The version is stored only after the list for it has been fetched and
						// saved, so a dropped list reply leaves the old version to be sent on the
						// next request.
						if(fromCache) {
							mUserMessageVersion = result;
							saveUserMessageVersion();
							if(listener != null) {
								listener.onMessageChanged(true);
							}
						} else {
							if (listener != null) {
								listener.onMessageChanged(false);
							}
						}
					}
				});
			}
		});
	}

    /**
     * Sends the cached version, or an empty string when none is cached, along with the same
     * identity fields as the version check; the reply replaces the whole user list.
     */
    private static void requestMessageList(final MessageListChangedListener listener) {
        Map<String, Object> map = new HashMap<>();
		final String loginID = LoginManager.getLoginID();
        map.put("loginID", loginID);
        map.put("appName", "WDBQP");
        map.put("appVersion", LoginManager.getAppVersion());
		map.put("language", DzApplication.getCurrentLanguage().code);
        map.put("version", mUserMessageVersion != null ? mUserMessageVersion.version : "");
        ApiResult.request(LoginManager.sCloudURL + "/api/message", map, RequestMethod.GET, WdMessage.MessageInfos.class, new ApiResult.Listener<WdMessage.MessageInfos>() {
			@Override
			public void onSucceed(WdMessage.MessageInfos result) {
				super.onSucceed(result);
				String loginID1 = LoginManager.getLoginID();
				if (!StringUtils.equalsLoose(loginID, loginID1)) {
					if (listener != null) {
						listener.onMessageChanged(false);
					}
					return;
				}
				mUserMessageInfos = result;
				saveUserMessage();
				// The 150 ms wait outlasts the 100 ms save delay, so whichever save is pending
				// runs and clears sMessageAutoSaveRunnable before the listener fires. That lets
				// saveUserMessageVersion and the expiry save in init schedule their own writes.
				MessageHandlers.getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onMessageChanged(true);
						}
					}
				}, 150);
			}
		});
    }

	/**
	 * The single pending save shared by all three save methods. While it is set, further save
	 * calls schedule nothing; the runnable clears it under sLock when it runs.
	 */
	private static Runnable sMessageAutoSaveRunnable = null;

	/**
	 * Calls made within 100 ms of the first one share one write, and the runnable serialises the
	 * list only when it runs, so those later changes are included.
	 */
	private static void saveLocalMessage() {
		synchronized (DzApplication.sLock) {
			if (sMessageAutoSaveRunnable == null) {
				sMessageAutoSaveRunnable = new Runnable() {
					@Override
					public void run() {
						final String temp;
						synchronized (DzApplication.sLock) {
							temp = mLocalMessageInfos.toString();
							sMessageAutoSaveRunnable = null;
						}
						String appDir = AppConfig.rootPath + "Cloud";
						String fullName = FileUtils.withTrailingSlash(appDir) + fnLocalMessageCacheFile;
						FileUtils.writeText(fullName, temp);
						piMessageChanged.post(WhatMessageList);
					}
				};
				MessageHandlers.getMainHandler().postDelayed(sMessageAutoSaveRunnable, 100);
			}
		}
	}

	private static void saveUserMessage() {
		synchronized (DzApplication.sLock) {
			if (sMessageAutoSaveRunnable == null) {
				sMessageAutoSaveRunnable = new Runnable() {
					@Override
					public void run() {
						final String temp;
						synchronized (DzApplication.sLock) {
							temp = mUserMessageInfos.toString();
							sMessageAutoSaveRunnable = null;
						}
						String appDir = AppConfig.rootPath + "Cloud";
						String temPath = FileUtils.withTrailingSlash(FileUtils.withTrailingSlash(appDir) + mAccountID);
						String fullName = temPath + fnUserMessageListCacheFile;
						// The list is written only when the account folder already exists;
						// otherwise no file is written and no change is posted.
						if (FileUtils.exists(temPath)) {
							FileUtils.writeText(fullName, temp);
							piMessageChanged.post(WhatMessageList);
						}
					}
				};
				MessageHandlers.getMainHandler().postDelayed(sMessageAutoSaveRunnable, 100);
			}
		}
	}

	/**
	 * Writes the version file into mAccountID's folder and, unlike the list saves, posts no change
	 * event.
	 */
	private static void saveUserMessageVersion() {
		synchronized (DzApplication.sLock) {
			if (sMessageAutoSaveRunnable == null) {
				sMessageAutoSaveRunnable = new Runnable() {
					@Override
					public void run() {
						final String temp;
						synchronized (DzApplication.sLock) {
							temp = mUserMessageVersion.toString();
							sMessageAutoSaveRunnable = null;
						}
						String appDir = AppConfig.rootPath + "Cloud";
						String fullName = FileUtils.withTrailingSlash(appDir) + mAccountID + "/" + fnUserMessageVersionCacheFile;
						FileUtils.writeText(fullName, temp);
					}
				};
				MessageHandlers.getMainHandler().postDelayed(sMessageAutoSaveRunnable, 100);
			}
		}
	}

	/**
	 * Removing the callback before running stops the handler from running the same save a second
	 * time.
	 */
	private static void runPendingSave() {
		Runnable pending;
		synchronized (DzApplication.sLock) {
			pending = sMessageAutoSaveRunnable;
		}
		if (pending != null) {
			MessageHandlers.getMainHandler().removeCallbacks(pending);
			pending.run();
		}
	}

	public static void readAllMessage() {
		if (mLocalMessageInfos != null && mLocalMessageInfos.items != null && !mLocalMessageInfos.items.isEmpty()) {
			for (WdMessage.MessageInfo item : mLocalMessageInfos.items) {
				item.isRead = true;
			}
			saveLocalMessage();
		}
		if (mUserMessageInfos != null && mUserMessageInfos.items != null && !mUserMessageInfos.items.isEmpty()) {
			for (WdMessage.MessageInfo item : mUserMessageInfos.items) {
				item.isRead = true;
			}
			// The local save above leaves sMessageAutoSaveRunnable set, so it is run now; this
			// lets saveUserMessage schedule the user write instead of skipping it.
			runPendingSave();
			saveUserMessage();
		}
	}

	/**
	 * Only the first equal item in the chosen list is marked, and the local list takes precedence
	 * when the item is in both.
	 */
	public static void readMessage(WdMessage.MessageInfo infos) {
		if (infos == null) {
			return;
		}
		// As in removeMessage, the user list is searched only when the item is not in the local list.
		if (mLocalMessageInfos != null && mLocalMessageInfos.items != null && !mLocalMessageInfos.items.isEmpty() && mLocalMessageInfos.items.contains(infos)) {
			for (WdMessage.MessageInfo item : mLocalMessageInfos.items) {
				if (item.equals(infos)) {
					item.isRead = true;
					break;
				}
			}
			saveLocalMessage();
		} else if (mUserMessageInfos != null && mUserMessageInfos.items != null && !mUserMessageInfos.items.isEmpty()) {
			for (WdMessage.MessageInfo item : mUserMessageInfos.items) {
				if (item.equals(infos)) {
					item.isRead = true;
					break;
				}
			}
			saveUserMessage();
		}
	}
}
