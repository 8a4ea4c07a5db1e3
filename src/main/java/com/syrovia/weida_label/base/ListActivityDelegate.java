package com.syrovia.weida_label.base;

import android.view.View;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

/**
 * Wraps another DzActivity listener. listActivity and listView are set by
 * MyListViewActivity.onCreate and stay null until then.
 */
public abstract class ListActivityDelegate extends DzActivity.ChainedListener {
    protected ItemsAdapter adapter;
    protected MyListViewActivity listActivity;
    protected DzListView listView;

    protected ListActivityDelegate(DzActivity.Listener l) {
        super(l);
    }

    protected void onViewClick(View v) {

    }

    protected void onTitleOptionClick(View mView) {

    }

    protected void onTitleOption2Click(View v) {

    }

    protected void onTitleOption3Click(View v) {

    }

    /**
     * Only the first adapter is attached. Later ones are merged into it with setItems and the
     * list refreshed, so the view keeps a single adapter. Calls are ignored while listView is
     * null.
     */
    protected void applyAdapter(ItemsAdapter adapter) {
        if (listView == null) {
            return;
        }
        if (this.adapter == null) {
            this.adapter = adapter;
            listView.setAdapter(adapter);
        } else {
            this.adapter.setItems(adapter);
            listView.refreshList();
        }
    }

    protected void applyMenu(ItemsBuilder menu) {
        ItemsAdapter adapter = menu.build();
        applyAdapter(adapter);
    }
}
