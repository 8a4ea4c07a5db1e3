/*
 * Renders a section header row with a hint text and a separator line whose visibility is stored
 * per item. As with the footer row, the first inflation captures the layout's padding into static
 * fields that every HeaderItem shares. Each bind resets the row to those values before it applies
 * the hidden-name case and the mode's side padding. A nested subclass reports its separator as
 * never shown.
 */
package com.syrovia.view.menu;

import android.util.TypedValue;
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

public class HeaderItem extends BaseItem {

    ItemMode mode = ItemMode.Rectangle;

    private boolean showSeparator;

    /**
     * A View visibility constant applied to the separator on every bind. The int constructors pass
     * it through directly, so 0 there means View.VISIBLE.
     */
    private int separatorVisibility;

    private int textSizeRes;
    private int textColorRes;


    protected static int paddingTopDefault = -1, paddingBottomDefault = -1, paddingSideDefault = -1;

    public HeaderItem(Object name) {
        // On this path showSeparator ends up false while separatorVisibility is 0 (VISIBLE), and
        // the bound row follows the visibility.
        this(name, 0);
    }

    public HeaderItem(Object name, int separatorVisibility) {
        this(ItemMode.Rectangle, name, separatorVisibility);
    }

    public HeaderItem(ItemMode mode, Object name, int separatorVisibility) {
        this(mode, name, false, separatorVisibility, ColorResources.iOS_hintTextColor, DimenIds.textsize_smaller);
    }

    public HeaderItem(Object name, boolean showSeparator) {
        this(ItemMode.Rectangle, name, showSeparator);
    }

    public HeaderItem(ItemMode mode, Object name, boolean showSeparator) {
        // Derives separatorVisibility from the flag: true maps to VISIBLE and false maps to
        // INVISIBLE.
        this(mode, name, showSeparator, showSeparator ? View.VISIBLE : View.INVISIBLE, ColorResources.iOS_hintTextColor, DimenIds.textsize_smaller);
    }

    public HeaderItem(ItemMode mode, Object name, boolean showSeparator, int separatorVisibility, int textColor, int textSize) {
        super(null, name);
        this.mode = mode;
        this.showSeparator = showSeparator;
        this.separatorVisibility = separatorVisibility;
        this.textColorRes = textColor;
        this.textSizeRes = textSize;
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    public boolean isSeparatorShown() {
        return separatorVisibility == View.VISIBLE;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_header_ios, null);
            // This only hides the separator on a fresh inflation. The visibility set from
            // separatorVisibility further down decides what the bound row finally shows.
            if (!showSeparator) {
                final View sep = convertView.findViewById(ViewIds.ioslv_header_sep);
                if (sep != null)
                    sep.setVisibility(View.INVISIBLE);
            }

            if (paddingTopDefault < 0) {
                paddingTopDefault = convertView.getPaddingTop();
                paddingBottomDefault = convertView.getPaddingBottom();
                paddingSideDefault = convertView.getPaddingLeft();
            }
        }

        final TextView hintView = (TextView) convertView.findViewById(ViewIds.ioslv_header_hint);
        hintView.setTextColor(ResourceStrings.getColor(textColorRes));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceStrings.getDimension(textSizeRes));

        convertView.findViewById(ViewIds.ioslv_header_sep).setVisibility(separatorVisibility);

        // A reference comparison: only the HIDDEN_NAME object removes the hint and zeroes the
        // vertical padding, and the captured side padding is kept.
        if (itemName == ItemsBuilder.HIDDEN_NAME) {
            hintView.setVisibility(View.GONE);
            convertView.setPadding(
                    paddingSideDefault, 0,
                    paddingSideDefault, 0);
        } else {
            convertView.setPadding(
                    paddingSideDefault, paddingTopDefault,
                    paddingSideDefault, paddingBottomDefault);
            // The hint is visible only when setTextContent reports that it set text.
            hintView.setVisibility(ViewUtils.setTextContent(hintView, getShownName()) ? View.VISIBLE : View.GONE);
        }

        // Follows the padding reset, so RoundedRectangle always doubles the captured default
        // rather than a value that was already doubled.
        switch (this.mode) {
            case Rectangle:
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
                                       convertView.getPaddingRight(), convertView.getPaddingBottom());
                break;
            // Doubles the side padding, e.g. 12 px on each side becomes 24 px.
            case RoundedRectangle:
                convertView.setPadding(convertView.getPaddingLeft() * 2, convertView.getPaddingTop(),
                                       convertView.getPaddingRight() * 2, convertView.getPaddingBottom());
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * 不显示分隔符的Header
     */
    public static class NoSeparatorHeader extends HeaderItem {

        public NoSeparatorHeader(Object name) {
            this(name, false);
        }

        public NoSeparatorHeader(Object name, boolean showSeparator) {
            this(ItemMode.Rectangle, name, showSeparator);
        }

        public NoSeparatorHeader(ItemMode mode, Object name, boolean showSeparator) {
            // Goes through HeaderItem(Object, boolean), so the separator visibility still follows
            // showSeparator. The mode is overwritten afterwards because that constructor chain
            // fixes it to Rectangle.
            super(name, showSeparator);
            this.mode = mode;
        }

        @Override
        public boolean isSeparatorShown() {
            // Reports no separator, whatever visibility is stored.
            return false;
        }
    }
}
