/*
 * Displays a loading dialog with an optional message: a null message hides the text view,
 * otherwise it is shown. Whether a touch outside the dialog dismisses it follows the cancelable
 * flag.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;

public class LoadProgressDialog extends Dialog {
	private final boolean cancelable;

	private TextView messageView;

	private String message;
	private final Handler handler = MessageHandlers.create(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only what == 0 refreshes the message; any other code is consumed and ignored.
			if (msg.what != 0) {
				return true;
			}

			// The view is null until onCreate has looked it up, so earlier messages change
			// nothing.
			if (messageView != null) {
				messageView.setVisibility((message != null) ? View.VISIBLE : View.GONE);
				messageView.setText(message);
			}
			return true;
		}
	});

	public LoadProgressDialog(Context context, String message, boolean cancelable) {
		super(context, StyleIds.LoadProgressDialog);
		this.message = message;
		this.cancelable = cancelable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.dialog_loadprogress);
		messageView = (TextView) findViewById(ViewIds.tv_message);

		setCanceledOnTouchOutside(cancelable);

		ViewUtils.setTextContent(messageView, message);
		// setTextContent only sets text, so a null message must be hidden here.
		messageView.setVisibility((message != null) ? View.VISIBLE : View.GONE);
	}
}
