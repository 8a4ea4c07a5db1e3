/*
 * Inflates a guide dialog layout holding an icon and a description view and, once both are looked
 * up, calls showPage for the first entry of the page list. showPage bounds-checks its index
 * against the list: a negative index, a null list, or an index at or past the list size all return
 * without doing anything.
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
import com.syrovia.view.ios.IOSImageView;

import java.util.List;
import java.util.Objects;

/**
 * 图文引导对话框
 */
public class GuideFragment extends DzBaseFragment {
    private AutoScaleTextView description;
    private IOSImageView icon;
    /**
     * Page entries, indexed from 0 by showPage; when null, every showPage call returns early.
     */
    private final List pages;

    /**
     * 构造对话框
     *
     * @param pages 对话框消息列表
     */
    public GuideFragment(List pages) {
        this.pages = pages;
    }

    private void initViews(@NonNull View parentView) {
        icon = parentView.findViewById(ViewIds.tip_dialog_icon);
        description = parentView.findViewById(ViewIds.tip_dialog_desc);
        showPage(0);
    }

    public void showPage(int index) {
        if (index < 0) {
            return;
        }

        if (pages == null || index >= pages.size()) {
            return;
        }

        Object item = pages.get(index);
        // A null entry at a valid index throws NullPointerException here rather than being
        // skipped.
        Objects.requireNonNull(item);
        if (description != null) {
            throw null;
        }
        if (icon != null) {
            throw null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.layout_guide_dialog, container, false);
        initViews(view);
        return view;
    }
}
