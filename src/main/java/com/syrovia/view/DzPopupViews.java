/*
 * Keeps a stack of popup overlays for one activity, adding each to the activity's content area
 * above the page and closing them from the top down. addPopup hands the list to PopupView.show,
 * which records the activity and owner and calls attachView. attachView adds the popup to the list
 * and to the window and starts the open animations. A popup leaves the list when its close
 * animation ends or when removeView detaches it directly. Both paths then clear its activity and
 * owner references, so it is shown again only through show.
 */
package com.syrovia.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import app.resource2.ViewIds;

/**
 * 一组显示在窗体上的弹出视图，最后添加的在最上层。
 */
public class DzPopupViews extends ArrayList<DzPopupViews.PopupView> {
	/**
	 * Activity whose window receives every popup of this list; show refuses to run when it is
	 * null.
	 */
	public final Activity activity;
	/**
	 * 初始化
	 */
	public DzPopupViews(Activity a) {
		activity = a;
	}

	/**
	 * 是否有弹出视图在显示。
	 * @return 有弹出视图在显示时返回真，否则返回假。
	 */
	public boolean hasPopups() {
		return !isEmpty();
	}

	/**
	 * 收起最上层的弹出视图。
	 * @return 操作成功时返回真，否则返回假。
	 */
	public boolean dismissTop() {
		// Goes through requestDismiss, so a subclass override decides how the top popup closes.
		// The popup leaves the list only once it is actually removed.
		if (!hasPopups())
			return false;
		get(size() - 1).requestDismiss();
		return true;
	}

	/**
	 * 添加一个弹出视图，并显示。
	 * @param popup 要添加的弹出视图。
	 * @return 操作成功时返回真，否则返回假。
	 */
	public boolean addPopup(PopupView popup) {
		// A popup already in this list is rejected. Otherwise the result comes from show, which
		// also fails when the popup is already attached.
		if (popup == null || indexOf(popup) >= 0)
			return false;
		return popup.show(this);
	}

	public static abstract class PopupView {
		protected Activity activity;

		/**
		 * 当前所属的弹出视图列表
		 */
		protected DzPopupViews owner;

		/**
		 * 根视图
		 */
		public final View rootView;

		/**
		 * 后面的背景，用于响应用户点击操作。
		 */
		public final View backView;

		/**
		 * 弹出视图
		 */
		public final View popupView;

		/**
		 * 是否启用开启动画
		 */
		public final boolean enableOpenAnimation;

		/**
		 * 是否启用收起动画
		 */
		public final boolean enableCloseAnimation;

		/**
		 * 收起动画进行中
		 */
		private boolean dismissing;

		public PopupView(View view) {
			this(view, true, true);
		}

		/**
		 * The root view must be non-null. If either child id is missing, that field is null and
		 * the part gets no animation or click handling.
		 */
		public PopupView(View view, boolean enableOpenAnimation, boolean enableCloseAnimation) {
			this(view, view.findViewById(ViewIds.popup_view_back), view.findViewById(ViewIds.popup_view_view), enableOpenAnimation, enableCloseAnimation);
		}

		public PopupView(View rootView, View backView, View popupView, boolean enableOpenAnimation, boolean enableCloseAnimation) {
			this.rootView = rootView;
			this.backView = backView;
			this.popupView = popupView;
			this.enableCloseAnimation = enableCloseAnimation;
			this.enableOpenAnimation = enableOpenAnimation;
		}

		/**
		 * Returns null, meaning no animation for that part, when the part is missing or open
		 * animations are off. Otherwise it loads a new Animation on each call, using activity as
		 * the context, which show sets.
		 */
		protected Animation getOpenAnimation(boolean isBack) {
			return isBack ?
					backView == null || !enableOpenAnimation ? null : AnimationUtils.loadAnimation(activity, AnimationResIds.popup_view_open_back)
					: popupView == null || !enableOpenAnimation ? null : AnimationUtils.loadAnimation(activity, AnimationResIds.popup_view_open_view);
		}

		protected Animation getCloseAnimation(boolean isBack) {
			return isBack ?
					backView == null || !enableCloseAnimation ? null : AnimationUtils.loadAnimation(activity, AnimationResIds.popup_view_close_back)
					: popupView == null || !enableCloseAnimation ? null : AnimationUtils.loadAnimation(activity, AnimationResIds.popup_view_close_view);
		}

		/**
		 * 当前是否是显示状态。
		 * @return 当前是显示状态时返回true，否则返回false。
		 */
		public boolean isAttached() {
			// Attachment is judged only by rootView having a parent, so detaching it by any other
			// means also counts as closed.
			return rootView.getParent() != null;
		}

		/**
		 * 是否可以通过回退键或点击后方背景关闭（收起）弹出视图。
		 * @return 返回true表示可以关闭，否则不可以。
		 */
		public boolean canDismissOnBack() {
			return true;
		}

		/**
		 * 请求退出，默认调用 {@link #dismiss()}。
		 */
		public void requestDismiss() {
			dismiss();
		}

		/**
		 * 响应退出请求，默认执行动画消失，子类可重写此方法，实现不同的消失效果。
		 */
		public void dismiss() {
			dismissAnimated();
		}

		protected void onDismissStart() {
		}

		protected void onDismissed() {
		}

		protected void onShowStart() {
		}

		protected void onShown() {
		}


		/**
		 * 收起视图并显示收起动画。
		 * @return 操作成功时返回真，否则返回假。
		 */
		public boolean dismissAnimated() {
			return dismissWithAnimation(null);
		}

		/**
		 * 收起视图并显示收起动画。
		 * 回调会在收起视图之后执行。
		 * @return 操作成功时返回真，否则返回假。
		 */
		public boolean dismissWithAnimation(final Runnable callback) {
			// Returns false when the popup is not shown or a close animation is already running,
			// so repeated back presses or taps do not start a second close.
			if (!isAttached() || dismissing) return false;

			Animation backAnimation = getCloseAnimation(true);
			final Animation viewAnimation = getCloseAnimation(false);
			if (backAnimation != null || viewAnimation != null) {
				dismissing = true;
				(viewAnimation != null ? viewAnimation : backAnimation).setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						onDismissStart();
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dismissing = false;
						ViewUtils.removeFromParent(rootView);
						if (owner != null) owner.remove(PopupView.this);
						onDismissed();
						MessageHandlers.run(callback);
						// References are cleared last so that onDismissed and the callback still
						// see the activity and owner.
						activity = null;
						owner = null;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				if (backAnimation != null) backView.startAnimation(backAnimation);
				if (viewAnimation != null) popupView.startAnimation(viewAnimation);
			} else {
				// With neither animation, the popup is removed at once, and the callback runs only
				// if removal succeeded.
				if (!removeView(true)) return false;
				MessageHandlers.run(callback);
			}
			return true;
		}

		/**
		 * 删除显示到窗体上的视图。
		 * @param forceAnimation 为真时立即删除；为假且启用了收起动画时，以动画方式收起。
		 * @return 操作成功时返回真，否则返回假。
		 */
		public boolean removeView(boolean forceAnimation) {
			// Immediate removal calls onDismissStart and onDismissed one after the other and
			// leaves the dismissing flag untouched.
			if (!isAttached()) return false;

			if (forceAnimation || !enableCloseAnimation) {
				onDismissStart();
				ViewUtils.removeFromParent(rootView);
				if (owner != null) owner.remove(this);
				onDismissed();
				activity = null;
				owner = null;
				return true;
			} else return dismissWithAnimation(null);
		}

		protected boolean attachView() {
			// The click listener makes the root consume taps, so touches do not reach the page
			// underneath.
			rootView.setOnClickListener(ViewUtils.EMPTY_CLICK_LISTENER);

			Animation backAnimation = getOpenAnimation(true);
			Animation viewAnimation = getOpenAnimation(false);

			if (backView != null) {
				backView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (canDismissOnBack()) { // 点击后方背景，仅当允许退出时才退出
							dismiss();
						}
					}
				});
			}

			ViewGroup.LayoutParams params = rootView.getLayoutParams();
			if (params == null)
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The popup joins the owner's list before it is attached, so it already counts as the
			// top one while its open animation runs.
			if (owner != null) owner.add(this);
			activity.addContentView(rootView, params);
			// Copies the content view's padding so the overlay lines up with the page's padded
			// area.
			View view = ViewUtils.getContentView(activity);
			if (view != null) {
				rootView.setPadding(view.getPaddingLeft(),view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
			}

			View titleMain = rootView.findViewById(ViewIds.title_main);
			if (titleMain != null) {
				TitleBarHelper.setup(titleMain, activity);
			}

			if (backAnimation != null || viewAnimation != null) {
				(viewAnimation != null ? viewAnimation : backAnimation).setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						onShowStart();
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						onShown();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			} else {
				onShowStart();
				onShown();
			}

			if (backAnimation != null) backView.startAnimation(backAnimation);
			if (viewAnimation != null) popupView.startAnimation(viewAnimation);

			// Reports whether addContentView actually gave rootView a parent.
			return isAttached();
		}

		protected boolean show(DzPopupViews owner) {
			// Fails when the list has no activity, the popup has no root, or the popup is already
			// on screen.
			if (owner == null || owner.activity == null || rootView == null || isAttached()) return false;

			activity = owner.activity;
			this.owner = owner;
			return attachView();
		}
	}
}
