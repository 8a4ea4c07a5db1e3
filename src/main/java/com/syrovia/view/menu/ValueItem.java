/*
 * Menu row showing a name, an optional leading icon, a value text and an optional trailing
 * accessory icon. initView binds all of these on each call. Subclasses can change the layout, the
 * value text, the name colour and the value size through getters they override. setValue refreshes
 * the row only when the value actually changes, and a tap on the leading icon is routed through
 * onItemClick to the item's click handling.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;

public class ValueItem extends ActionItem {

    public        Object value;

    /**
     * When true, the trailing icon is shown and the value uses the base colour. When false, the
     * icon is gone and the value is grey.
     */
    private final boolean  accessoryVisible;

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);

        final IOSImageView beginView = convertView.findViewById(ViewIds.listitem_icon_begin);

        final View itemView = convertView;
        // itemView is passed so that the click is reported for the whole row rather than just the
        // icon.
        beginView.setOnClickListener(v -> onIconClicked(itemView, v));

        final IOSTextView nameView = convertView.findViewById(ViewIds.listitem_name);

        if (getTextColor() != -1) {
            nameView.setTextColor(getTextColor());
        }

        final IOSTextView  valueView = convertView.findViewById(ViewIds.listitem_value);
        if (getTextSize() != -1) {
            valueView.setTextSize(getTextSize());
        }
        final IOSImageView endView   = convertView.findViewById(ViewIds.listitem_icon_end);

        if (ViewUtils.setImageContent(beginView, beginIcon))
            beginView.setVisibility(View.VISIBLE);
        else
            beginView.setVisibility(View.GONE);

        ViewUtils.setTextContent(nameView, getShownName());
        ViewUtils.setTextContent(valueView, getValueText());
        if (accessoryVisible) {
            endView.setVisibility(View.VISIBLE);
            valueView.setTextColor(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
        } else {
            endView.setVisibility(View.GONE);
            valueView.setTextColor(ResourceStrings.getColor(ColorResources.DZ_GRAY_COLOR));
        }
        endView.setVisibility(accessoryVisible ? View.VISIBLE : View.GONE);
        return convertView;
    }

    protected Object getValueText() {
        return this.value;
    }

    protected int getLayoutId() {
        return LayoutRes.layout_item_common_value;
    }

    /**
     * -1 is the sentinel for keeping the layout's name colour, and getTextSize uses -1 the same
     * way for the value size.
     */
    public int getTextColor() {
        return -1;
    }

    public float getTextSize() {
        return -1;
    }

    public ValueItem(Object icon, Object name, Object value, boolean accessoryVisible) {
        super(icon, name);
        this.value = value;
        this.accessoryVisible = accessoryVisible;
    }

    public ValueItem setValue(Object value) {
        // Compares with equals, so an equal but distinct object does not trigger a refresh, and
        // null replacing null is a no-op too. Returns this so calls can be chained.
        if (value == null) {
            if (this.value != null) {
                this.value = null;
                refreshView();
            }
        } else if (!value.equals(this.value)) {
            this.value = value;
            refreshView();
        }
        return this;
    }

    private void onIconClicked(View convertView, View beginIconView) {
        onItemClick(convertView);
    }

    public void onItemClick(View view) {
        this.onClick(view);
    }
}
