/*
 * A list row that only shows a divider and carries neither an icon nor a name.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.menu.ActionItem;

import app.drawable.LayoutRes;

/**
 * 分割线
 */
public class DividerItem extends ActionItem {

    public DividerItem() {
        super(null, null);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        // Nothing item-specific is bound, so a recycled view is returned unchanged.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_divider, null);
        }
        return convertView;
    }
}
