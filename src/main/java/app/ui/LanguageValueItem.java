/*
 * A localized value row showing an optional leading icon, a name and a value, followed by either a
 * trailing icon or a spacer view.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ActionItem;

import app.resource2.ViewIds;
import app.drawable.LayoutRes;

/**
 * 国际化的ValueItem
 */
public abstract class LanguageValueItem extends ActionItem {

    /**
     * Public and read by getValue at bind time. Assigning it does not refresh the row, so a change
     * shows only after the next binding.
     */
    public Object value;
    private boolean showEndIcon;

    protected LanguageValueItem(Object iconRes, Object itemName, Object itemValue,boolean showEndIcon) {
        super(iconRes, itemName);
        value = itemValue;
        this.showEndIcon=showEndIcon;
    }

    /**
     * An overriding layout must provide all five ids looked up in initView, including
     * padding_value_right.
     */
    protected int getLayoutRes() {
        return LayoutRes.layout_item_language_value;
    }

    protected Object getValue() {
        return value;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), null);
        }
        IOSImageView beginIconView = convertView.findViewById(ViewIds.listitem_icon_begin);
        View paddingValueRight = convertView.findViewById(ViewIds.padding_value_right);
        IOSTextView nameView = convertView.findViewById(ViewIds.listitem_name);
        IOSTextView valueView = convertView.findViewById(ViewIds.listitem_value);
        IOSImageView endIconView = convertView.findViewById(ViewIds.listitem_icon_end);

        // Without a leading icon the view is removed from layout instead of leaving a blank gap.
        if (ViewUtils.setImageContent(beginIconView, beginIcon)) {
            beginIconView.setVisibility(View.VISIBLE);
        } else {
            beginIconView.setVisibility(View.GONE);
        }
        ViewUtils.setTextContent(nameView, getShownName());
        ViewUtils.setTextContent(valueView, getValue());
        // Exactly one of the trailing icon and the spacer is shown, so the value text keeps some
        // right-hand spacing in both cases.
        if(showEndIcon){
            endIconView.setVisibility(View.VISIBLE);
            paddingValueRight.setVisibility(View.GONE);
        }else{
            endIconView.setVisibility(View.GONE);
            paddingValueRight.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
