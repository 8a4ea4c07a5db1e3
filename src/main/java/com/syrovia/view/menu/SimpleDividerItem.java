/*
 * Renders a plain divider row with no text or icon. It inflates the divider layout only when no
 * recycled view is supplied, and otherwise returns the recycled view unchanged.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.LayoutRes;

public class SimpleDividerItem extends BaseItem {

    public SimpleDividerItem() {
        super(null, null);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        return convertView == null ? LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_divider_ios, null) : convertView;
    }
}
