/*
 * An AppCompatEditText that wraps every input connection it creates in FinishComposingConnection.
 * That wrapper passes each call, finishComposingText included, on to the connection built by the
 * superclass.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

public class DzEditText extends androidx.appcompat.widget.AppCompatEditText {
    protected DzEditText() {
        super(null);
    }

    public DzEditText(Context context) {
        super(context);
    }

    public DzEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // A null connection from super is returned as is rather than wrapped.
        if (inputConnection != null) {
            return new FinishComposingConnection(inputConnection, false);
        }
        return null;
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {

    }

    class FinishComposingConnection extends InputConnectionWrapper {
        /**
         * Passing false for mutable means setTarget cannot later point this wrapper at another
         * connection.
         */
        public FinishComposingConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean finishComposingText() {
            return super.finishComposingText();
        }
    }

    public interface OnFinishComposingListener {
    }
}
