/*
 * Base for a menu row with a name, an optional leading icon and minus and plus buttons that move
 * an integer value between minValue and maxValue. Each button tap changes the value by one and
 * hands the old and new values to the subclass through onStep. A tap on the value text calls
 * onValueTapped only when the item is editable. initView rebinds every listener and colour on each
 * call, so a recycled row always acts on the item now bound to it. The button tints show the value
 * as it stood at that bind.
 */
package com.syrovia.view.menu;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;

public abstract class StepperItem extends ActionItem {
    /**
     * Public and mutable. setValue refreshes the row on a change, but direct assignment does not.
     */
    public  int     value;
    protected int minValue;
    protected int maxValue;
    protected boolean editable; //是否可编辑

    public StepperItem(Object name, int value, int minValue, int maxValue) {
        this(null, name, value, minValue, maxValue);
    }

    public StepperItem(Object name, Object icon, int value, int minValue, int maxValue) {
        this(name, icon, value, minValue, maxValue, true);
    }
    public StepperItem(Object name, Object icon, int value, int minValue, int maxValue,boolean editable) {
        super(name, icon);
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.editable = editable;
    }

    /**
     * Called after value has already moved by exactly one step.
     */
    protected abstract void onStep(View convertView, int oldValue, int newValue);

    /**
     * Only a String result is written to the value view; any other type leaves the view's text as
     * it was.
     */
    protected abstract Object getDisplayValue();

    protected void onValueTapped(View v) {

    }

    /**
     * -1 keeps the layout's name colour. Subclasses return a colour int to override it.
     */
    public int getNameColor() {
        return -1;
    }

    private void onMinusClick(View convertView, View v) {
        // Example: with minValue 0 and value 0, the tap is ignored and onStep is not called. At
        // value 3 the value becomes 2 and onStep receives 3 and 2.
        if (this.value <= this.minValue)
            return;
        final int oldValue = this.value;
        --this.value;
        onStep(convertView, oldValue, this.value);
    }

    private void onAddClick(View convertView, View v) {
        if (this.value >= this.maxValue)
            return;
        final int oldValue = this.value;
        ++this.value;
        onStep(convertView, oldValue, getValue());
    }
    private void onValueClick(AutoScaleTextView valueView, View v) {
        onValueTapped(valueView);
    }
    /**
     * Refreshes only on an actual change. value is left as it is even if it now exceeds the new
     * maximum.
     */
    public void setMaxValue(int maxValue) {
        if (this.maxValue != maxValue) {
            this.maxValue = maxValue;
            this.refreshView();
        }
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Stored as given, with no check against the bounds; an equal value skips the refresh.
        if (this.value != value) {
            this.value = value;
            this.refreshView();
        }
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_steppervalue_ios, null);

        final ImageView beginView = convertView.findViewById(ViewIds.listitem_icon_begin);
        final AutoScaleTextView nameView = (AutoScaleTextView) convertView.findViewById(ViewIds.listitem_name);
        if (getNameColor() != -1) {
            nameView.setTextColor(getNameColor());
        }
        final IOSImageView minusView = (IOSImageView) convertView.findViewById(ViewIds.img_minus);
        minusView.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.edit_minus_min));
        // convertView is reassigned above, so the lambdas cannot capture it; they capture this
        // final copy instead.
        final View itemView = convertView;
        minusView.setOnClickListener(v -> onMinusClick(itemView, v));

        final AutoScaleTextView valueView = (AutoScaleTextView) convertView.findViewById(ViewIds.listitem_value);
        if (this.editable) {
            valueView.setTextColor(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
            valueView.setOnClickListener(v -> onValueClick(valueView, v));
        } else {
            valueView.setTextColor(ResourceStrings.getColor(ColorResources.DZ_GRAY_COLOR));
            valueView.setOnClickListener(null);
        }

        final IOSImageView addView = (IOSImageView) convertView.findViewById(ViewIds.img_add);
        addView.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.edit_add_max));
        addView.setOnClickListener(v -> onAddClick(itemView, v));

        if (nameView == null)
            return null;
        ColorStateList gray = ColorStateList.valueOf(ResourceStrings.getColor(ColorResources.DZ_GRAY_COLOR));
        ColorStateList active = ColorStateList.valueOf(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));

        // Grey marks a button that cannot move the value any further. Example: min 1, max 10 and
        // value 1 give a grey minus and an active plus, and when min equals max both buttons are
        // grey.
        if (this.value == this.minValue && this.value == this.maxValue) {
            minusView.setImageTintList(gray);
            addView.setImageTintList(gray);
        } else if (this.value == this.minValue) {
            minusView.setImageTintList(gray);
            addView.setImageTintList(active);
        } else if (this.value == this.maxValue) {
            minusView.setImageTintList(active);
            addView.setImageTintList(gray);
        } else {
            minusView.setImageTintList(active);
            addView.setImageTintList(active);
        }

        if (ViewUtils.setImageContent(beginView, beginIcon))
            beginView.setVisibility(View.VISIBLE);
        else
            beginView.setVisibility(View.GONE);

        ViewUtils.setTextContent(nameView, getShownName());
        final Object valueShown = getDisplayValue();
        if (valueShown instanceof String)
            valueView.setText((String) valueShown);
        return convertView;
    }
}
