/*
 * Renders a hint-text row that uses the header hint view id. The first inflation stores the
 * layout's top and bottom padding in static fields shared by all HinterItems. Each bind restores
 * that padding or, for the hidden name, zeroes it, and keeps the view's current side padding in
 * both cases.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.view.ViewUtils;

public class HinterItem extends BaseItem {

    /**
     * -1 marks padding that has not been captured yet.
     */
    protected static int paddingTopDefault = -1, paddingBottomDefault = -1;

    public HinterItem(Object name) {
        super(null, name);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_hinter_ios, null);

            if (paddingTopDefault < 0) {
                paddingTopDefault = convertView.getPaddingTop();
                paddingBottomDefault = convertView.getPaddingBottom();
            }
        }

        final TextView hintView = (TextView) convertView.findViewById(ViewIds.ioslv_header_hint);

        // Compared by reference with HIDDEN_NAME. In every other case the hint is shown only when
        // setTextContent reports that it set text.
        if (itemName == ItemsBuilder.HIDDEN_NAME) {
            hintView.setVisibility(View.GONE);
            convertView.setPadding(
                    convertView.getPaddingLeft(), 0,
                    convertView.getPaddingRight(), 0);
        } else {
            convertView.setPadding(
                    convertView.getPaddingLeft(), paddingTopDefault,
                    convertView.getPaddingRight(), paddingBottomDefault);
            hintView.setVisibility(ViewUtils.setTextContent(hintView, getShownName()) ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }
}
