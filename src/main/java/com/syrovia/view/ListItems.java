/*
 * Supplies list rows that inflate their own layout and fill it with an icon and a name.
 */
package com.syrovia.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.menu.ActionItem;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;

/**
 * Rows of the about-us page.
 */
public abstract class ListItems {
	/**
	 * The app icon with the app name.
	 */
	public static class AppInfoItem extends ActionItem {
		public AppInfoItem(int iconRes, String appName) {
			super(iconRes, appName);
		}

		@Override
		protected View initView(View view, ViewGroup parent) {
			// A null view means there is no row to reuse. Inflating with attachToRoot false takes
			// the parent's layout params without adding the row, because the list adds it itself.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_app_info, parent, false);
			}
			ViewUtils.setImageContent((ImageView) view.findViewById(ViewIds.listitem_icon_begin), beginIcon);
			ViewUtils.setTextContent((TextView) view.findViewById(ViewIds.listitem_name), getShownName());
			return view;
		}
	}
}
