/*
 * Shows a single message string in a message dialog layout: the constructor stores it, and
 * onCreateView inflates the layout and has initViews put the text into the description view.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.view.DzBaseFragment;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

/**
 * 消息对话框
 */
public class MessageFragment extends DzBaseFragment {
    private final String message;

    /**
     * Used by the fragment manager when it re-creates the fragment with its dialog;
     * it shows no message.
     */
    public MessageFragment() {
        this(null);
    }

    /**
     * 构造对话框
     *
     * @param message 消息
     */
    public MessageFragment(String message) {
        this.message = message;
    }

    /**
     * The text is set once when the view is created; message is final, so this class cannot change
     * the shown text afterwards.
     */
    private void initViews(@NonNull View parentView) {
        AutoScaleTextView description = parentView.findViewById(ViewIds.tip_dialog_desc);
        description.setText(message);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.layout_message_dialog, container, false);
        initViews(view);
        return view;
    }
}
