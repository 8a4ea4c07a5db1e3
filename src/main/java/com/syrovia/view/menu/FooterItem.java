/*
 * Renders a section footer row with a small hint text and an optional separator. The first
 * inflation reads the layout's own paddings into static fields, which every FooterItem then
 * shares. Each bind resets the row to those defaults before it applies the hidden-name case and
 * the mode's side padding. The text colour and size come from resource ids passed to the
 * constructor.
 */
package com.syrovia.view.menu;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;

public class FooterItem extends BaseItem {
    private ItemMode mode = ItemMode.Rectangle;

    private boolean showSeparator;

    private int     textSizeRes;
    private int     textColorRes;
    /**
     * Fixed at top-start, and initView applies it on every bind.
     */
    private int     gravity      = Gravity.TOP | Gravity.START;

    private Object  hintText;

    /**
     * -1 means the padding has not been captured yet. Once set, these hold the first inflated
     * footer's padding and are shared by all instances.
     */
    protected static int paddingTopDefault = -1, paddingBottomDefault = -1, paddingSideDefault = -1;


    public FooterItem(Object name) {
        this(name, true);
    }

    public FooterItem(Object name, boolean showSeparator) {
        this(ItemMode.Rectangle, name, showSeparator);
    }

    public FooterItem(ItemMode mode, Object name, boolean showSeparator) {
        // By default the hint colour comes from iOS_hintTextColor and the size from
        // textsize_smaller, both resource ids.
        this(mode, name, showSeparator, ColorResources.iOS_hintTextColor, DimenIds.textsize_smaller);
    }

    public FooterItem(ItemMode mode, Object name, boolean showSeparator, int textColor, int textSize) {
        super(null, name);
        this.mode = mode;
        this.showSeparator = showSeparator;
        this.textColorRes = textColor;
        this.textSizeRes = textSize;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_footer_ios, null);

            if (paddingBottomDefault < 0) {
                paddingTopDefault = convertView.getPaddingTop();
                paddingBottomDefault = convertView.getPaddingBottom();
                paddingSideDefault = convertView.getPaddingLeft();
            }
        }

        // Separator visibility is set on every bind, since a recycled view keeps whatever it had.
        final View sep = convertView.findViewById(ViewIds.ioslv_footer_sep);
        if (sep != null)
            sep.setVisibility(showSeparator ? View.VISIBLE : View.INVISIBLE);

        final TextView hintView = (TextView) convertView.findViewById(ViewIds.ioslv_footer_hint);
        hintView.setTextColor(ResourceStrings.getColor(textColorRes));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceStrings.getDimension(textSizeRes));
        hintView.setGravity(gravity);
        // Compared by reference, so only the HIDDEN_NAME object itself collapses the row: the hint
        // is removed and the vertical padding drops to zero.
        if (itemName == ItemsBuilder.HIDDEN_NAME) {
            hintView.setVisibility(View.GONE);
            convertView.setPadding(paddingSideDefault, 0, paddingSideDefault, 0);
        } else {
            convertView.setPadding(paddingSideDefault, paddingTopDefault, paddingSideDefault, paddingBottomDefault);
            // hintText takes priority over the shown name. The hint stays visible only when
            // setTextContent reports that it set some text.
            hintView.setVisibility(ViewUtils.setTextContent(hintView, hintText != null ? hintText : getShownName()) ? View.VISIBLE : View.GONE);
        }

        // Runs after the padding reset above, so RoundedRectangle doubles the captured defaults
        // and the doubling never compounds across rebinds. Rectangle keeps the padding as it was
        // just set.
        switch (this.mode) {
            case Rectangle:
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
                                       convertView.getPaddingRight(), convertView.getPaddingBottom());
                break;
            // Doubles the side padding, e.g. 16 px on each side becomes 32 px.
            case RoundedRectangle:
                convertView.setPadding(convertView.getPaddingLeft() * 2, convertView.getPaddingTop(),
                                       convertView.getPaddingRight() * 2, convertView.getPaddingBottom());
                break;
            default:
                break;
        }

        return convertView;
    }
}
