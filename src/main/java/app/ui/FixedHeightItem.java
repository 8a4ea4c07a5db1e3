/*
 * A blank list row whose content view is resized on each binding to the pixel height held in the
 * public height field.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.menu.ActionItem;

import app.resource2.ViewIds;
import app.drawable.LayoutRes;

public class FixedHeightItem extends ActionItem {

    public int height;

    public FixedHeightItem(Object iconRes, Object itemName, int height) {
        super(iconRes, itemName);
        this.height = height;
    }

    /**
     * Subclasses may supply another layout, but it must contain a view with id item_view.
     */
    protected int getLayoutRes() {
        return LayoutRes.layout_empty_item;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), null);
        }

        // The height is applied even to a recycled view, so a row reused from an item with another
        // height is corrected.
        View emptyContentView = convertView.findViewById(ViewIds.item_view);
        ViewGroup.LayoutParams layoutParams = emptyContentView.getLayoutParams();
        layoutParams.height = height;
        emptyContentView.setLayoutParams(layoutParams);

        return convertView;
    }
}
