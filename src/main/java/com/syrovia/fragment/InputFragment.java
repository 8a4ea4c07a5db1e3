/*
 * Builds a text-input dialog body: a title, an optional message, an edit field with a clear
 * button, and a listener that hears every edit. onCreateView inflates the layout, and initViews
 * fills the views from the constructor values, configures the field through ViewUtils, raises the
 * soft keyboard and then attaches a TextWatcher. The watcher shows the clear button only while the
 * field has text and passes the current text to the listener.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.common.ViewUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzBaseFragment;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

/**
 * 输入对话框
 */
public class InputFragment extends DzBaseFragment {
    /**
     * 输入框变更接口
     */
    public interface TextChangeListener {
        /**
         * Receives the field's text after each change; an empty or null edit arrives as an empty
         * string, never null.
         */
        void onTextChanged2(@NonNull String text);
    }

    private final String title;
    private final String message;
    private final String text;
    private final boolean isRequired;
    private final TextChangeListener listener;
    /**
     * Set in initViews and read by clearText, so clearing only works once the view has been
     * created.
     */
    private EditText editText;

    /**
     * Used by the fragment manager when it re-creates the fragment with its dialog; with no
     * listener the typed text goes nowhere.
     */
    public InputFragment() {
        this(null, null, null, false, null);
    }

    /**
     * 构造对话框
     *
     * @param title      输入框标题
     * @param message    提示
     * @param text       初始输入内容
     * @param isRequired 是否必填
     * @param listener   变更接口
     */
    public InputFragment(String title, String message, String text, boolean isRequired, TextChangeListener listener) {
        this.title = title;
        this.message = message;
        this.text = text;
        this.isRequired = isRequired;
        this.listener = listener;
    }

    private void initViews(@NonNull View parentView) {
        AutoScaleTextView tvTitle = parentView.findViewById(ViewIds.tv_title);
        tvTitle.setText(title);

        AutoScaleTextView tvMessage = parentView.findViewById(ViewIds.tv_message);
        // An empty message hides its view as GONE, so the layout closes the gap instead of leaving
        // blank space.
        if (StringUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }

        ImageView clearButton = parentView.findViewById(ViewIds.view_edit_clear);
        clearButton.setOnClickListener(v -> clearText(v));
        editText = parentView.findViewById(ViewIds.view_edittext);
        ViewUtils.setupEditText(editText, "", text, isRequired);
        editText.setText(text);

        WindowUtils.showSoftInput(editText);
        // The watcher is attached after the initial setText, so the starting text is not reported
        // to the listener; only later edits are.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = "";
                // Example: deleting the last character leaves s empty, so the button hides and the
                // listener gets ""; typing "ab" shows the button and sends "ab".
                if (s != null && !StringUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                    text = s.toString();
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onTextChanged2(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Setting empty text fires the watcher, which hides the clear button and reports an empty
     * string to the listener.
     */
    private void clearText(View v) {
        editText.setText("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_input, container, false);
        initViews(view);
        return view;
    }
}
