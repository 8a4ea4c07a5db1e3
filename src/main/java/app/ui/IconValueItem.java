/*
 * A list row with an optional leading icon, a name, a value text and a trailing icon whose tint
 * shows whether it is enabled. Only an enabled trailing icon reacts to taps, by calling
 * onEndIconClick. setValue rebinds the row only when the value really changes.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DrawableUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ActionItem;

import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.LayoutRes;

public abstract class IconValueItem extends ActionItem {

    private Object value;
    private final int iconRes;
    private final boolean endIconEnabled;

    /**
     * beginIconRes becomes the base class's leading icon, while iconRes is the drawable used for
     * the trailing icon.
     */
    protected IconValueItem(Object beginIconRes, Object itemName, Object itemValue, int iconRes, boolean enabled) {
        super(beginIconRes, itemName);
        value = itemValue;
        this.iconRes = iconRes;
        this.endIconEnabled = enabled;
    }

    /**
     * An overriding layout must provide the ids looked up in initView. The trailing icon may be
     * left out, because it is null-checked.
     */
    protected int getLayoutRes() {
        return LayoutRes.layout_item_value_icon;
    }

    protected Object getValue() {
        return value;
    }

    /**
     * Clearing an already empty value, or setting one equal to the current value by equals, skips
     * refreshView. The item is returned for chaining.
     */
    public IconValueItem setValue(Object newValue) {
        if (newValue == null) {
            if (value != null) {
                value = null;
                refreshView();
            }
        } else if (newValue.equals(value)) {
        } else {
            value = newValue;
            refreshView();
        }
        return this;
    }

    abstract protected void onEndIconClick();

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), null);
        }

        IOSImageView beginIconView = convertView.findViewById(ViewIds.listitem_icon_begin);
        IOSTextView nameView = convertView.findViewById(ViewIds.item_scan_name);
        IOSTextView valueView = convertView.findViewById(ViewIds.listitem_value);
        IOSImageView endIconView = convertView.findViewById(ViewIds.listitem_icon_end);

        // setImageContent reports whether an icon was set. With none, the leading view is removed
        // from layout instead of leaving a blank gap.
        if (ViewUtils.setImageContent(beginIconView, beginIcon)) {
            beginIconView.setVisibility(View.VISIBLE);
        } else {
            beginIconView.setVisibility(View.GONE);
        }
        ViewUtils.setTextContent(nameView, getShownName());
        ViewUtils.setTextContent(valueView, getValue());

        if (endIconView != null) {
            // Enabled icons get the base color and a click handler. Disabled ones are grayed and
            // their handler is cleared, so a recycled view keeps no handler from an enabled item.
            if (endIconEnabled) {
                endIconView.setImageDrawable(DrawableUtils.getTintedDrawable(convertView.getContext(), iconRes, ColorResources.DZ_BASE_COLOR));
                endIconView.setOnClickListener(v -> onEndIconClicked(v));
            } else {
                endIconView.setImageDrawable(DrawableUtils.getTintedDrawable(convertView.getContext(), iconRes, ColorResources.DZ_GRAY_COLOR));
                endIconView.setOnClickListener(null);
            }
        }
        return convertView;
    }

    private void onEndIconClicked(View v) {
        onEndIconClick();
    }
}
