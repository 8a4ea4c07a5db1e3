package com.syrovia.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

/**
 * The logic of a list page shown by {@link DzListViewActivity}: started with
 * DzListViewActivity.start(context, handler), it gets the page and its list, fills the list and
 * reacts to the title options. The result goes to the listener it was made with.
 */
public class ListViewHandler extends DzActivity.ChainedListener {
	/**
	 * The hosting page; set before onPostCreate.
	 */
	public DzActivity activity;
	/**
	 * The page's list; set before onPostCreate.
	 */
	public DzListView listView;

	private ItemsAdapter adapter;

	public ListViewHandler(DzActivity.Listener parent) {
		super(parent);
	}

	@Override
	public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
		if (this.activity == null) this.activity = activity;
		super.onPostCreate(activity, savedInstanceState);
	}

	/**
	 * Shows the builder's rows. Later calls replace the rows of the same adapter, so the list keeps
	 * its scroll position.
	 */
	protected void setItems(ItemsBuilder builder) {
		if (listView == null) return;
		if (adapter == null) {
			adapter = builder.build();
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(builder);
			listView.refreshList();
		}
	}

	protected void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	protected void setListPadding(int left, int top, int right, int bottom) {
		listView.setPadding(left, top, right, bottom);
	}

	/**
	 * Click on the page's title option.
	 */
	protected void onTitleOptionClick(View v) {
	}

	protected void onTitleOption2Click(View v) {
	}

	protected void onTitleOption3Click(View v) {
	}
}
