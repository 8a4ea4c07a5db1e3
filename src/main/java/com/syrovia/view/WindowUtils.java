/*
 * Finds the app's windows through the platform window manager, reached by reflection through
 * WindowManagerGlobal.getInstance or, when that class is absent, WindowManagerImpl.getDefault.
 * getViewInfos reads the manager's mRoots field and wraps each root in a ViewInfo, which reads the
 * root's mAppVisible and mView fields and resolves the activity from the view's context.
 * getTopViewInfo and getFirstViewInfo scan that list from opposite ends, prefer a visible root
 * with an activity, and otherwise fall back to the nearest root with an activity. Any failure
 * along the way is logged and turns into null. The remaining methods open and close the soft
 * keyboard.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.syrovia.common.Logger2;
import com.syrovia.common.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Finds the app's top activity and shows and hides the soft keyboard.
 */
public abstract class WindowUtils {

	/**
	 * Shared by getViewInfos and getWindowManager to report reflection failures.
	 */
	public static final Logger2 LOG = Logger2.forName("DzWindow");

	/**
	 * 查询顶部的有效Activity。
	 * @return 顶部的有效Activity，或null（如果没有则返回处于即将退出的顶部的Activity，如果也没有则返回null）
	 */
	public static Activity getTopActivity() {
		ViewInfo info = getTopViewInfo();
		return (info != null) ? info.activity : null;
	}

	/**
	 * 获取顶部可见的或顶部处于退出过程中的ViewInfo对象。
	 *
	 * @return 顶部可见的或顶部处于退出过程中的ViewInfo对象，如果没有则返回null。
	 */
	public static ViewInfo getTopViewInfo() {
		ArrayList<ViewInfo> infos = getViewInfos();
		if (infos == null || infos.size() <= 0) {
			return null;
		}

		ViewInfo infoStoping = null;
		// The scan runs from the last root to the first. Example: for roots [A visible, B hidden,
		// C with no activity], C is skipped, B is kept as the fallback and A is returned.
		for (int i = infos.size() - 1; i >= 0; i--) {
			ViewInfo info = infos.get(i);
			// 跳过没有对应Activity的ViewInfo
			if (info.activity == null) {
				continue;
			}

			if (info.appVisible) {
				return info;
			} else if (infoStoping == null) {
				// Only the first hidden root met in scan order is kept, so the fallback is the one
				// nearest the end of the list.
				infoStoping = info;
			}
		}

		return infoStoping;
	}

	/**
	 * 查询最低的有效Activity。
	 * @return 最低的有效Activity，或null（如果没有则返回处于即将退出的最低的Activity，如果也没有则返回null）
	 */
	public static Activity getFirstActivity() {
		ViewInfo info = getFirstViewInfo();
		return (info != null) ? info.activity : null;
	}

	/**
	 * 获取最低一个可见的或最低一个处于退出过程中的ViewInfo对象。
	 *
	 * @return 最低一个可见的或最低一个处于退出过程中的ViewInfo对象，如果没有则返回null。
	 */
	public static ViewInfo getFirstViewInfo() {
		ArrayList<ViewInfo> infos = getViewInfos();
		if (infos == null || infos.size() <= 0) {
			return null;
		}

		ViewInfo infoStoping = null;
		// The same scan as getTopViewInfo, run from the front. For [A hidden, B visible], A is
		// kept as the fallback and B is returned.
		for (int i = 0; i < infos.size(); i++) {
			ViewInfo info = infos.get(i);
			// 跳过没有对应Activity的ViewInfo
			if (info.activity == null) {
				continue;
			}

			if (info.appVisible) {
				return info;
			} else if (infoStoping == null) {
				infoStoping = info;
			}
		}

		return infoStoping;
	}

	/**
	 * Snapshot of one window root, taken when it is constructed. A root whose mView is null makes
	 * the constructor throw, and getViewInfos logs and skips that root.
	 */
	public static class ViewInfo {
		public final Object rootObject;
		public final boolean appVisible;
		public final View view;
		public final Context context;
		public final Activity activity;
		public final CharSequence title;

		public ViewInfo(Object rootObject) {
			this.rootObject = rootObject;
			this.appVisible = ReflectUtils.getBooleanField(rootObject, "mAppVisible");

			View view = (View) ReflectUtils.getFieldValue(rootObject, "mView");
			this.view = view;

			// The context comes from the first child when the root is a non-empty ViewGroup, and
			// from the root view otherwise. When no activity is resolved from it, activity and
			// title stay null and the top and first scans skip the entry.
			View rootView = (view instanceof ViewGroup) ? ((ViewGroup) view).getChildAt(0) : null;
			if (rootView == null) {
				rootView = view;
			}

			this.context = rootView.getContext();
			this.activity = ContextUtils.asActivity(context);
			this.title = (activity != null) ? activity.getTitle() : null;
		}

		public int getTaskId() {
			// 0 stands for "no activity" and is only used in toString.
			return (activity == null) ? 0 : activity.getTaskId();
		}

		@Override
		public String toString() {
			return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]", (context == null) ? null : context.getClass().getSimpleName(), getTaskId(), title, appVisible);
		}
	}

	/**
	 * 获取当前所有有效的ViewInfo信息。
	 *
	 * @return 当前所有有效的ViewInfo信息，如果不可获取则返回null。
	 */
	public static ArrayList<ViewInfo> getViewInfos() {
		try {
			// 获取WindowManager对象
			Object manager = getWindowManager();
			if (manager == null) {
				return null;
			}

			ArrayList<ViewInfo> infos = new ArrayList<>();
			// mRoots is either an Iterable or an array. Anything else fails the Object[] cast,
			// which is caught below and gives null.
			Object mRoots = ReflectUtils.getFieldValue(manager, "mRoots");
			if (mRoots != null) {
				if (mRoots instanceof Iterable<?>) {
					for (Object item : (Iterable<?>) mRoots) {
						// Each root is wrapped on its own, so one unreadable root is logged and
						// left out without dropping the rest.
						try {
							infos.add(new ViewInfo(item));
						} catch (Throwable e) {
							LOG.warnFormat("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", item);
						}
					}
				} else {
					for (Object item : (Object[]) mRoots) {
						try {
							infos.add(new ViewInfo(item));
						} catch (Throwable e) {
							LOG.warnFormat("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", item);
						}
					}
				}
			}
			return infos;
		} catch (ClassCastException e) {
			LOG.errorFormat("", "DzWindow.getViewInfos() failed for %s", e.toString());
			return null;
		} catch (Throwable e) {
			LOG.errorFormat("", "DzWindow.getViewInfos() failed for %s", e.toString());
			return null;
		}
	}

	protected static Object getWindowManager() {
		Class<?> WindowManagerGlobalClazz = null;
		try {
			// 检测android.view.WindowManagerGlobal类是否存在
			WindowManagerGlobalClazz = Class.forName("android.view.WindowManagerGlobal");
			LOG.debug("DzWindow.getWindowManager() with android.view.WindowManagerGlobal");
		} catch (ClassNotFoundException e) {
			LOG.debug("DzWindow.getWindowManager() without android.view.WindowManagerGlobal");
		}

		Object manager;
		if (WindowManagerGlobalClazz != null) {
			Method getWindowManagerMethod = ReflectUtils.findMethod(WindowManagerGlobalClazz, "getInstance", null);
			if (getWindowManagerMethod == null) {
				LOG.error("DzWindow.getWindowManager() failed for getInstance failed.");
				return null;
			}
			try {
				// getInstance is static, so it is invoked with a null receiver.
				manager = getWindowManagerMethod.invoke(null);
			} catch (IllegalArgumentException e) {
				LOG.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				LOG.error("DzWindow.getWindowManager() failed for getInstance failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				LOG.error("DzWindow.getWindowManager() failed for getInstance failed for InvocationTargetException.");
				return null;
			}
		} else {
			Class<?> WindowManagerImplClazz;
			try {
				// 检测android.view.WindowManagerImpl类是否存在
				WindowManagerImplClazz = Class.forName("android.view.WindowManagerImpl");
			} catch (ClassNotFoundException e) {
				LOG.error("DzWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
				return null;
			}
			Method getWindowManagerMethod = ReflectUtils.findMethod(WindowManagerImplClazz, "getDefault", null);
			if (getWindowManagerMethod == null) {
				LOG.error("DzWindow.getWindowManager() failed for getDefault failed.");
				return null;
			}
			try {
				// Same static invocation as the getInstance path, using getDefault instead.
				manager = getWindowManagerMethod.invoke(null);
			} catch (IllegalArgumentException e) {
				LOG.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				LOG.error("DzWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				LOG.error("DzWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
				return null;
			}
		}

		// A null manager is logged but still returned. getViewInfos then returns null for it.
		if (manager == null) {
			LOG.error("DzWindow.getWindowManager() failed for return value is null.");
		}
		return manager;
	}

	private static InputMethodManager getInputMethodManager(View view) {
		return ContextUtils.getInputMethodManager(view.getContext(), Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Focuses the view and opens the keyboard for it. A view not yet laid out gets the keyboard
	 * once it is.
	 */
	public static void showSoftInput(final View view) {
		if (view == null) return;
		view.requestFocus();
		// A laid-out view gets the keyboard now; otherwise the request is posted to the view's
		// queue and issued when that runs.
		if (view.isLaidOut()) {
			InputMethodManager imm = getInputMethodManager(view);
			if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			view.post(() -> {
				view.requestFocus();
				InputMethodManager imm = getInputMethodManager(view);
				if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			});
		}
	}

	/**
	 * Closes the keyboard opened for the view's window.
	 */
	public static void hideSoftInput(View view) {
		if (view == null) return;
		InputMethodManager imm = getInputMethodManager(view);
		if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Closes the keyboard of the activity's focused view (or its window).
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null) return;
		View view = activity.getCurrentFocus();
		// Without a focused view, the decor view still supplies the window token that
		// hideSoftInputFromWindow needs.
		if (view == null) view = activity.getWindow().getDecorView();
		hideSoftInput(view);
	}
}
