/*
 * Lists rows in a dialog body using the same layout and RecyclerView id as the alert list, but
 * backed by a ConfirmCancelDialogAdapter that also takes a second list of options. onCreateView
 * inflates the layout, initViews attaches a vertical layout manager and the adapter, and a row
 * click reaches the caller as onItemSelect with its position.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.view.DzBaseFragment;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.view.adapter.ConfirmCancelDialogAdapter;

import java.util.List;

/**
 * 列表选择对话框
 */
public class ConfirmCancelFragment extends DzBaseFragment {
    public interface ItemSelectListener {
        void onItemSelect(int position);
    }

    /**
     * Both lists are passed to the adapter as given; what each holds is decided by
     * ConfirmCancelDialogAdapter.
     */
    private final List adapterList;
    private final List options;
    private final ItemSelectListener listener;

    /**
     * 构造对话框
     *
     * @param adapterList 对话框列表
     * @param options     选项
     * @param listener    接口
     */
    public ConfirmCancelFragment(List adapterList, List options, ItemSelectListener listener) {
        this.adapterList = adapterList;
        this.options = options;
        this.listener = listener;
    }

    private void initViews(@NonNull View parentView) {
        RecyclerView listView = parentView.findViewById(ViewIds.recycler_alert);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        // Clicks are forwarded only when a listener exists, so with a null listener a click has no
        // effect here.
        listView.setAdapter(new ConfirmCancelDialogAdapter(adapterList, options) {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    listener.onItemSelect(position);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.layout_alert_list_dialog, container, false);
        initViews(view);
        return view;
    }
}
