/*
 * Shows a vertical list of rows in a dialog body and reports the tapped row's position to a
 * caller-supplied listener. The constructor stores the row list, text colour and listener, then
 * onCreateView inflates the list layout and initViews wires a RecyclerView to an
 * AlertListDialogAdapter built from those stored values.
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
import com.syrovia.view.adapter.AlertListDialogAdapter;

import java.util.List;

/**
 * 列表选择对话框
 */
public class AlertListFragment extends DzBaseFragment {
    /**
     * Callback for a tapped row; position is the value the adapter hands to onItemClick.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The row list given to AlertListDialogAdapter; null when the fragment is built through the
     * no-argument constructor.
     */
    private final List adapter;
    /**
     * Text colour of the rows, passed to the adapter unchanged.
     */
    private final int textColor;
    private final ItemClickListener listener;

    /**
     * Used by the fragment manager when it re-creates the fragment with its dialog; with no list
     * nothing is shown.
     */
    public AlertListFragment() {
        this(null, 0, null);
    }

    /**
     * 构造对话框
     *
     * @param adapter  对话框列表
     * @param textColor 列表文字颜色
     * @param listener 接口
     */
    public AlertListFragment(List adapter, int textColor, ItemClickListener listener) {
        this.adapter = adapter;
        this.textColor = textColor;
        this.listener = listener;
    }

    private void initViews(@NonNull View parentView) {
        RecyclerView listView = parentView.findViewById(ViewIds.recycler_alert);
        // Vertical and not reversed, so rows appear top to bottom in list order.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        // The anonymous subclass forwards each click to listener and skips it when no listener was
        // given, so the list still renders without one.
        listView.setAdapter(new AlertListDialogAdapter(adapter, textColor) {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    listener.onItemClick(position);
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
