/*
 * Renders a divider row for the menu list. It inflates its layout only when no recycled view is
 * passed, then sets the row's side padding from the item's mode and keeps the layout's top and
 * bottom padding.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DimenIds;
import app.drawable.LayoutRes;
import com.syrovia.view.ResourceStrings;

public class DividerItem extends BaseItem {

    private ItemMode mode = ItemMode.Rectangle;

    public DividerItem(ItemMode mode) {
        super(null, null);
        this.mode = mode;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_divider_all_ios, null);

        // Side padding is rewritten on every bind because a recycled view keeps what a previous
        // item set on it. Any other mode leaves the padding as it already was.
        switch (this.mode) {
            case Rectangle:
                convertView.setPadding(0, convertView.getPaddingTop(), 0, convertView.getPaddingBottom());
                break;
            case RoundedRectangle:
                int padding = (int) ResourceStrings.getDimension(DimenIds.view_horizontal_padding4);
                convertView.setPadding(padding, convertView.getPaddingTop(), padding, convertView.getPaddingBottom());
                break;
            default:
                break;
        }

        return convertView;
    }

}
