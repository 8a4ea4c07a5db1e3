package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.syrovia.common.DzApplication;

import java.util.HashMap;

import app.resource2.ViewIds;

/**
 * Base of the app's screens. A screen is started with a {@link Listener} that receives its result
 * (onOk / onCancel) and follows its lifecycle; the screen shows the common title bar (views of the
 * title_main include), keeps its popup views, and calls {@link #onReady()} when the app language
 * changes.
 */
public class DzActivity extends CmActivity {
	/**
	 * DzApplication.appNotifier message code sent when the app language has changed.
	 */
	private static final int MSG_LANGUAGE_CHANGED = 4;

	private static final String EXTRA_LISTENER_KEY = "com.syrovia.view.DzActivity.listener";

	/**
	 * Listeners cannot travel in an Intent, so they wait here under the key the Intent carries
	 * until the started screen finishes.
	 */
	private static final HashMap<String, Listener> pendingListeners = new HashMap<>();
	private static int listenerKeyCounter = 0;

	/**
	 * Starts the screen class cls. The listener is handed to the new screen, which reports its
	 * result and lifecycle to it. A context that is not an Activity starts it in a new task.
	 */
	public static void startActivityClass(Class<? extends Activity> cls, Context context, Listener listener) {
		Intent intent = new Intent(context, cls);
		if (listener != null) {
			String key;
			synchronized (pendingListeners) {
				key = String.valueOf(++listenerKeyCounter);
				pendingListeners.put(key, listener);
			}
			intent.putExtra(EXTRA_LISTENER_KEY, key);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * iOS style is used when the context is a screen with an iOS title bar, otherwise as the
	 * configuration (dzview_prefer_iosstyle) and the main screen's title bar decide.
	 */
	public static boolean isIosStyle(Context context) {
		if (context instanceof DzActivity && ((DzActivity) context).hasIosTitleBar()) {
			return true;
		}
		return DzMainActivity.preferIosStyle;
	}

	/**
	 * The listener this screen was started with, or null.
	 */
	protected Listener listener = null;
	private String listenerKey = null;
	/**
	 * Set once the listener got a result (confirm) or the cancel, so it gets only one of them.
	 */
	private boolean resultDelivered = false;
	private boolean titleSet = false;

	/**
	 * Popup views shown over this screen; back dismisses the top one first.
	 */
	protected final DzPopupViews popups = new DzPopupViews(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listenerKey = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_LISTENER_KEY);
		if (listenerKey != null) {
			synchronized (pendingListeners) {
				listener = pendingListeners.get(listenerKey);
			}
		}

		// The default UI handler re-applies the texts when the language changes. A subclass may
		// replace the array in its onCreate; it is registered in onPostCreate.
		handlers = new Handler[]{new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_LANGUAGE_CHANGED) {
					onReady();
				}
			}
		}};
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		initTitleBar(savedInstanceState);
		applyNavigationBarInsets(0);

		if (handlers != null) {
			for (Handler handler : handlers) {
				DzApplication.appNotifier.register(handler);
			}
		}

		if (listener != null) {
			listener.onPostCreate(this, savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listener != null) {
			listener.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (listener != null) {
			listener.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (listener != null) {
			listener.onStop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (listener != null) {
			listener.onResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (listener != null) {
			listener.onPrevDestroy(this);
		}
		if (isFinishing()) {
			// A screen closed without a result reports the cancel.
			deliverCancel();
			if (listenerKey != null) {
				synchronized (pendingListeners) {
					pendingListeners.remove(listenerKey);
				}
			}
		}
		if (handlers != null) {
			for (Handler handler : handlers) {
				DzApplication.appNotifier.unregister(handler);
			}
		}
		super.onDestroy();
	}

	/**
	 * Pads the page content so it stays clear of the navigation bar, plus bottomMargin pixels.
	 */
	public void applyNavigationBarInsets(final int bottomMargin) {
		View content = findViewById(android.R.id.content);
		if (content == null) return;
		ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom + bottomMargin);
			return insets;
		});
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Result

	/**
	 * Hands the result to the listener. The caller finishes the screen itself.
	 */
	protected void confirm(Object result) {
		resultDelivered = true;
		if (listener != null) {
			listener.onOk(this, result);
		}
	}

	private void deliverCancel() {
		if (resultDelivered) return;
		resultDelivered = true;
		if (listener != null) {
			listener.onCancel(this);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Back and popups

	@Override
	public void onBackPressed() {
		if (popups.hasPopups()) {
			// A popup takes the back key; it closes only if it allows that.
			if (popups.get(popups.size() - 1).canDismissOnBack()) {
				popups.dismissTop();
			}
			return;
		}
		handleBackPressed();
	}

	/**
	 * Leaves the screen: the listener gets the cancel (unless it already got a result) and the
	 * screen finishes.
	 */
	public void handleBackPressed() {
		deliverCancel();
		finish();
	}

	public void showDialog(DzPopupViews.PopupView popup) {
		popups.addPopup(popup);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Title bar

	/**
	 * Wires the title bar once the page's layout is set: back views go back, the option views
	 * call the onTitleOption*Click hooks, and a title set before the layout is shown.
	 */
	protected void initTitleBar(Bundle savedInstanceState) {
		View titleMain = findViewById(ViewIds.title_main);
		TitleBarHelper.setup(titleMain != null ? titleMain : getTitleRoot(), this);

		View option = findViewById(ViewIds.title_option);
		if (option != null) option.setOnClickListener(this::onTitleOptionClick);
		View option2 = findViewById(ViewIds.title_option_2);
		if (option2 != null) option2.setOnClickListener(this::onTitleOption2Click);
		View option3 = findViewById(ViewIds.title_option_3);
		if (option3 != null) option3.setOnClickListener(this::onTitleOption3Click);

		if (titleSet) {
			showTitleText(getTitle());
		}
	}

	public void onTitleOptionClick(View v) {
	}

	public void onTitleOption2Click(View v) {
	}

	public void onTitleOption3Click(View v) {
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		titleSet = true;
		showTitleText(title);
	}

	private void showTitleText(CharSequence title) {
		View view = findViewById(ViewIds.title_mainname);
		if (view instanceof TextView) {
			((TextView) view).setText(title);
		}
	}

	public void setTitleTypeface(Typeface typeface) {
		View view = findViewById(ViewIds.title_mainname);
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		}
	}

	/**
	 * Shows the icon beside the title.
	 */
	public void setTitleIcon(int drawableRes) {
		View view = findViewById(ViewIds.title_mainicon);
		if (view instanceof ImageView) {
			ViewUtils.setImageContent((ImageView) view, drawableRes);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows only the given back icon (title_backicon_only) instead of the back icon and text.
	 */
	public void showBackIconOnly(int drawableRes) {
		View iconOnly = findViewById(ViewIds.title_backicon_only);
		if (iconOnly instanceof ImageView) {
			ViewUtils.setImageContent((ImageView) iconOnly, drawableRes);
			iconOnly.setVisibility(View.VISIBLE);
		}
		setVisible(ViewIds.title_backicon, false);
		setVisible(ViewIds.title_backtext, false);
	}

	/**
	 * Shows text (a string id or text) as the back text; with iconOnly the text is hidden.
	 */
	public void setTitleBack(Object text, boolean iconOnly) {
		View view = findViewById(ViewIds.title_backtext);
		if (view instanceof TextView) {
			boolean shown = ViewUtils.setTextContent((TextView) view, text);
			view.setVisibility(shown && !iconOnly ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Text of the title option (a string id or text); null or empty text hides the option.
	 */
	public void setOptionText(Object text) {
		View view = findViewById(ViewIds.title_opttext);
		boolean shown = view instanceof TextView && ViewUtils.setTextContent((TextView) view, text);
		if (view != null) view.setVisibility(shown ? View.VISIBLE : View.GONE);
		View icon = findViewById(ViewIds.title_opticon);
		setVisible(ViewIds.title_option, shown || (icon != null && icon.getVisibility() == View.VISIBLE));
	}

	/**
	 * As {@link #setOptionText(Object)}, with the click going to l instead of onTitleOptionClick.
	 */
	public void setOptionText(String text, View.OnClickListener l) {
		setOptionText(text);
		View option = findViewById(ViewIds.title_option);
		if (option != null) option.setOnClickListener(l);
	}

	/**
	 * Shows the icon of the title option.
	 */
	public void setRightIcon(int drawableRes) {
		View view = findViewById(ViewIds.title_opticon);
		if (view instanceof ImageView) {
			ViewUtils.setImageContent((ImageView) view, drawableRes);
			view.setVisibility(View.VISIBLE);
			setVisible(ViewIds.title_option, true);
		}
	}

	/**
	 * Text of the third title option; 0 hides it.
	 */
	public void setTitleOption3(int textRes) {
		View view = findViewById(ViewIds.title_opttext_3);
		boolean shown = view instanceof TextView && ViewUtils.setTextContent((TextView) view, textRes > 0 ? textRes : null);
		setVisible(ViewIds.title_option_3, shown);
	}

	/**
	 * The root view of the page content.
	 */
	public View getTitleRoot() {
		return ViewUtils.getContentView(this);
	}

	public boolean hasIosTitleBar() {
		return findViewById(ViewIds.title_main_ios) != null;
	}

	private void setVisible(int id, boolean visible) {
		View view = findViewById(id);
		if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Listener

	/**
	 * Receives the result of a started screen and follows its lifecycle. Every method does
	 * nothing by default.
	 */
	public static class Listener {
		/**
		 * The screen delivered a result.
		 */
		public void onOk(Activity activity, Object result) {
		}

		/**
		 * The screen closed without a result.
		 */
		public void onCancel(Activity activity) {
		}

		/**
		 * The screen's layout and title bar are ready.
		 */
		public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
		}

		public void onResume(DzActivity activity) {
		}

		protected void onPause() {
		}

		protected void onStop() {
		}

		/**
		 * The screen is about to be destroyed.
		 */
		public void onPrevDestroy(DzActivity activity) {
		}

		public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
		}

		/**
		 * Layout the screen should use instead of its own; 0 or less keeps the screen's layout.
		 */
		public int obtainLayoutId() {
			return 0;
		}
	}

	/**
	 * A listener that passes the result or the cancel on to the listener it was made with, once.
	 */
	public static class ChainedListener extends Listener {
		protected Listener listener;
		private boolean finished = false;

		public ChainedListener(Listener parent) {
			listener = parent;
		}

		@Override
		public void onOk(Activity activity, Object result) {
			finished = true;
			if (listener != null) {
				listener.onOk(activity, result);
			}
		}

		@Override
		public void onCancel(Activity activity) {
			if (finished) return;
			finished = true;
			if (listener != null) {
				listener.onCancel(activity);
			}
		}
	}
}
