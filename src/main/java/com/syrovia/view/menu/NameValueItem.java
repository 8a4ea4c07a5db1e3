/*
 * Binds a name/value list row to an inflated or recycled view: initView fills the check icon,
 * leading icon, name, required marker, value text, value icon and trailing icon from this item's
 * fields. The value text comes from getValue(), which by default returns valueObject as set by the
 * constructor. The public field value feeds only the value icon. The trailing icon's visibility is
 * chosen at construction and also decides whether tapping the value text reaches this item.
 * setValueColor changes the colour and refreshes only when it differs.
 */
package com.syrovia.view.menu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;

/**
 * 名称值列表项，包括名称和值
 */
abstract public class NameValueItem extends ActionItem {
    /**
     * Drawn as an image in the value icon slot, apart from valueObject; when both are null the
     * name may take the full screen width.
     */
    public Object value;

    /**
     * Attached to the value icon on every bind; a null listener clears any earlier one on a
     * recycled view.
     */
    public View.OnClickListener iconClickListener;
    /**
     * Attached to the check icon on every bind when the layout has one.
     */
    public View.OnClickListener checkClickListener;

    /**
     * Applied to the required marker when the layout has one; GONE by default, so no marker shows.
     */
    public int requiredVisibility = View.GONE;
    public int nameColor = ResourceStrings.getColor(ColorResources.iOS_darkGary_color);
    public int valueColor = ResourceStrings.getColor(ColorResources.iOS_listValueColor);
    public int checkColor = ResourceStrings.getColor(ColorResources.iOS_listValueColor);
    /**
     * Only when non-null does the check icon get it as background and become VISIBLE; otherwise
     * the icon keeps whatever visibility the layout or recycled view had.
     */
    private Drawable checkBackground;

    protected int getLayoutId() {
        return LayoutRes.layout_item_namevalue_ios;
    }

    /**
     * Subclasses can override this to turn valueObject into display text; the result decides
     * whether the value text is shown.
     */
    protected Object getValue() {
        return valueObject;
    }

    /**
     * 设置值的文字颜色，颜色改变时刷新视图
     *
     * @param valueColor 所需要设置的颜色值
     * @return 返回当前对象以方便处理
     */
    public NameValueItem setValueColor(int valueColor) {
        if (this.valueColor != valueColor) {
            this.valueColor = valueColor;
            refreshView();
        }
        return this;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        // A recycled view is reused as is; a new one is inflated without attaching it to parent.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(getLayoutId(), null);
        }

        ImageView chkIcon = (ImageView) view.findViewById(ViewIds.listitem_icon_check);
        ImageView iconBegin = (ImageView) view.findViewById(ViewIds.listitem_icon_begin);
        TextView tvName = (TextView) view.findViewById(ViewIds.listitem_name);
        TextView tvRequired = (TextView) view.findViewById(ViewIds.listitem_required);
        TextView tvValue = (TextView) view.findViewById(ViewIds.listitem_value);
        ImageView iconValue = (ImageView) view.findViewById(ViewIds.listitem_icon_value);
        ImageView iconEnd = (ImageView) view.findViewById(ViewIds.listitem_icon_end);

        // A view without the name field is not this row's layout, so null is returned and nothing
        // is bound.
        if (tvName == null)
            return null;
        if (chkIcon != null) {
            if (checkBackground != null) {
                chkIcon.setBackground(checkBackground);
                chkIcon.setVisibility(View.VISIBLE);
            }
            chkIcon.setColorFilter(checkColor);
            chkIcon.setOnClickListener(checkClickListener);
        }
        // setImageContent reports whether an image was set, which decides the icon's visibility.
        iconBegin.setVisibility(ViewUtils.setImageContent(iconBegin, beginIcon) ? View.VISIBLE : View.GONE);
        ViewUtils.setTextContent(tvName, getShownName());
        tvName.setTextColor(nameColor);

        // The context must be an Activity to read the screen width; on a 1080 px wide screen a row
        // with a value caps the name at 864 px (80%), and one with no value at 1080 px.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (valueObject == null && value == null)
            tvName.setMaxWidth(dm.widthPixels);
        else
            tvName.setMaxWidth((int) (dm.widthPixels * 0.8));
        // 从名称右边起，显示必填星号
        if (tvRequired != null) tvRequired.setVisibility(requiredVisibility);

        // setTextContent reports whether there was text to show; with the trailing icon visible, a
        // tap on the value text is routed to this item, otherwise the text is made non-clickable.
        if (ViewUtils.setTextContent(tvValue, getValue())) {
            tvValue.setVisibility(View.VISIBLE);
            if (endIconVisibility == View.VISIBLE) {
                tvValue.setOnClickListener(this);
            } else {
                tvValue.setOnClickListener(null);
                tvValue.setClickable(false);
            }
        } else
            tvValue.setVisibility(View.GONE);

        // The colour is set even when the text is hidden, so a recycled view never keeps an
        // earlier row's colour.
        tvValue.setTextColor(valueColor);

        if (iconValue != null) {
            iconValue.setVisibility(ViewUtils.setImageContent(iconValue, value) ? View.VISIBLE : View.GONE);
            iconValue.setOnClickListener(iconClickListener);
        }

        // Set on each bind, so the value fixed at construction always wins over a recycled view's
        // state.
        iconEnd.setVisibility(endIconVisibility);

        return view;
    }

    /**
     * Item值
     */
    public Object valueObject;

    /**
     * @param name  名字
     * @param value 具体的值
     */
    public NameValueItem(CharSequence name, CharSequence value) {
        this(null, name, value);
    }


    public NameValueItem(Object key, Object name, Object value) {
        this(key, name, value, View.VISIBLE);
    }

    /**
     * 支持没有value的Name值
     */
    public NameValueItem(Object key, Object name, Object value, int endIconVisibility) {
        // Both shorter constructors end here: the two-argument one with a null key, and both with
        // VISIBLE for the trailing icon.
        super(key, name);

        this.valueObject = value;
        this.endIconVisibility = endIconVisibility;
    }


    /**
     * Hides the trailing icon, so its value text is never clickable.
     */
    public static class DefaultNameValueItem extends NameValueItem {

        public DefaultNameValueItem(CharSequence name, CharSequence value) {
            this(null, name, value);
        }

        public DefaultNameValueItem(Object key, Object name, Object value) {
            super(key, name, value, View.GONE);
        }
    }

    public int endIconVisibility;
}
