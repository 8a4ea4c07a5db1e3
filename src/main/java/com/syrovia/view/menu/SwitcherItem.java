/*
 * Base for a menu row with a name, an optional leading icon, an on/off switch and an optional
 * caption chosen by the switch state. initView pushes the stored checked flag into the switch. It
 * also installs a listener that writes each tap back into checked and then calls the onChanged
 * hook, so checked stays the source for later binds.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSStyleView;

public abstract class SwitcherItem extends ActionItem {

    public boolean  checked;

    /**
     * Index 0 is the caption for off and index 1 the caption for on. Entries beyond index 1 are
     * ignored.
     */
    public Object[] options;

    public SwitcherItem(int name, boolean checked) {
        this(null, name, checked);
    }

    public SwitcherItem(Object name, Object icon, boolean checked) {
        super(name, icon);
        this.checked = checked;
    }

    protected Object getOption() {
        // Example: options {"Off", "On"} with checked true yields "On". Null options or a single
        // entry yield null.
        if (this.options == null || this.options.length < 2)
            return null;
        return this.options[checked ? 1 : 0];
    }

    /**
     * A tap on the switch stores the new state, so a later bind shows it, and is reported with
     * the UIClick change type.
     */
    private void onCheckedChanged(SwitchButton b, boolean isChecked) {
        this.checked = isChecked;
        onChanged(b, isChecked, IOSStyleView.OnChangeType.UIClick);
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Stores the flag only; the switch shows it the next time initView runs.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
        }
    }

    protected void onChanged(View view, boolean newValue, IOSStyleView.OnChangeType type) { }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_switchervalue_ios, null);

        final ImageView beginView = convertView.findViewById(ViewIds.listitem_icon_begin);
        final AutoScaleTextView nameView = (AutoScaleTextView) convertView.findViewById(ViewIds.listitem_name);
        final TextView valueView = (TextView) convertView.findViewById(ViewIds.listitem_value);
        final SwitchButton checkView = (SwitchButton) convertView.findViewById(ViewIds.listitem_switcher);
        checkView.setColors(
                ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR),
                ResourceStrings.getColor(ColorResources.MY_BACKGROUND_COLOR));

        checkView.setEnabled(true);
        checkView.setChecked(isChecked());
        // Replaced on every bind, so taps on a recycled switch update this item rather than the
        // item bound to it before.
        checkView.setOnCheckedChangeListener((changeView, isChecked) -> onCheckedChanged(changeView, isChecked));

        if (nameView == null)
            return null;

        if (ViewUtils.setImageContent(beginView, beginIcon))
            beginView.setVisibility(View.VISIBLE);
        else
            beginView.setVisibility(View.GONE);

        ViewUtils.setTextContent(nameView, getShownName());
        // The caption is visible only when setTextContent reports that it set text from getOption.
        valueView.setVisibility(ViewUtils.setTextContent(valueView, getOption()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
