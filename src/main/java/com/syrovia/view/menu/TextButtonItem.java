/*
 * Shows the row's name as the text of one rounded button. The constructor sets the text colour.
 * Each bind applies that colour, a new rounded background and the name to the button view.
 */
package com.syrovia.view.menu;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DrawableUtils;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;

public abstract class TextButtonItem extends ActionItem {
    /**
     * The constructor always replaces this default with its color argument.
     */
    private int textColor = ResourceStrings.getColor(ColorResources.DZ_DARK_COLOR);
    /**
     * Nothing shown changes it, so the button fill stays this resource colour.
     */
    private int backgroundColor = ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR);


    public TextButtonItem(Object name, int color) {
        super(null, name);
        this.textColor = color;
    }

    /**
     * A new drawable is made on each call, so recycled views never share a background instance;
     * the corner radius is 24.
     */
    private GradientDrawable createBackground() {
        return DrawableUtils.createRoundedDrawable(backgroundColor, true, true, 24.0F);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(LayoutRes.layout_item_text_button, null);
        } else {
            v = convertView;
        }

        // The button view must exist in the layout, since its text colour and background are set
        // at once.
        TextView tvBtn = (TextView) v.findViewById(ViewIds.listitem_button_1);
        tvBtn.setTextColor(textColor);
        tvBtn.setBackground(createBackground());
        ViewUtils.setTextContent(tvBtn, getShownName());
        return v;
    }
}
