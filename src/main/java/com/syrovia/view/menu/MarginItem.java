/*
 * Renders a blank spacer row, either at the layout's own height or at a fixed height given in dp.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.ViewUtils;
import app.drawable.LayoutRes;

public class MarginItem extends BaseItem {


    private int height;

    public MarginItem() {
        this(0);
    }

    public MarginItem(int height) {
        super(null, null);
        this.height = height;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        // A zero height always inflates a fresh view, so a recycled spacer never keeps the fixed
        // height that another MarginItem set on it.
        if (convertView == null || this.height == 0)
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_margin_ios, null);
        if (this.height != 0) {
            int height = ViewUtils.dipToPx(parent.getContext(),this.height);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
            convertView.setLayoutParams(lp);
        }

        return convertView;
    }
}
