/*
 * Shows a list in a wheel picker that starts at a given index and does not wrap around, and
 * reports each picked index to an optional listener. The constructor fixes the index, list and
 * listener, and onCreateView inflates the layout. setupWheelView then binds the adapter, the
 * selection callback and the starting item to the wheel found in that layout.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzBaseFragment;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.view.wheelView.view.WheelView;

import java.util.List;

import wheeladapter.ListWheelAdapter;

public class WheelViewFragment extends DzBaseFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }


    private final int position;
    private final List items;
    private final OnItemSelectedListener listener;

    /**
     * Builds the fragment at index 0 with a null list and no listener, so any selection goes
     * nowhere.
     */
    public WheelViewFragment() {
        this(0, null, null);
    }

    public WheelViewFragment(int position, List items, OnItemSelectedListener listener) {
        this.position = position;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_wheelview, container, false);
        setupWheelView(view);
        return view;
    }

    private void setupWheelView(View view) {
        WheelView wheelView = (WheelView) view.findViewById(ViewIds.view_wheelview);
        wheelView.setAdapter(new ListWheelAdapter(items));
        wheelView.setOnItemSelectedListener(this::dispatchSelected);
        wheelView.setCurrentItem(position);
        wheelView.setCyclic(false);
    }

    /**
     * Forwards the wheel's selection; without a listener the index is dropped.
     */
    private void dispatchSelected(int index) {
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }
}
