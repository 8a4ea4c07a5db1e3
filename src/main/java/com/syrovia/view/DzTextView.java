/*
 * An AppCompatTextView whose input connection, when the base view supplies one, is wrapped in an
 * InputConnectionWrapper subclass. That subclass forwards every call, finishComposingText
 * included, to the connection it wraps.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * AppCompatTextView 的子类，对输入连接进行包装。
 */
public class DzTextView extends AppCompatTextView {
	class ComposingInputConnection extends InputConnectionWrapper {

		public ComposingInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean finishComposingText() {
			return super.finishComposingText();
		}

	}

	/**
	 * Returns null when the base view offers no connection. Otherwise it wraps a connection
	 * obtained from a second call to the base method, passing false as the mutable flag.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// super.onCreateInputConnection() 可能返回空。
		return super.onCreateInputConnection(outAttrs) == null ? null : new ComposingInputConnection(super.onCreateInputConnection(outAttrs), false);
	}

	public DzTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface FinishComposingListener {
	}

	public void setOnFinishComposingListener(FinishComposingListener l) {
	}

}
