/*
 * Renders a placeholder row with an icon and a message. initView inflates or reuses the row,
 * queues a height change that makes the row fill the list, and then binds the icon and the text.
 * Each bind step looks up its child view and skips it when the view is absent.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;

public class EmptyItem extends ActionItem {

    private static final int TEXT_SIZE = DimenIds.text_size_normal;
    private static final int TEXT_COLOR = ResourceStrings.getColor(ColorResources.DZ_GRAY_COLOR);

    /**
     * An iconTint of 0 means no colour filter is applied. textSize holds a dimension resource id,
     * which bindText resolves through ResourceStrings.getFontSize.
     */
    private int iconTint, textSize = TEXT_SIZE, textColor;

    /**
     * Zero makes the row fill the parent's inner height. Any other value is applied as the row
     * height as it stands.
     */
    private int height = 0;

    public EmptyItem(Object name, Object icon, int textColor) {
        super(name, icon);
        initTextColor(textColor);
    }

    private View createEmptyView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_empty, parent, false);
    }

    private void applyHeight(final View view, final ViewGroup parent){
        // Posted so that it runs after the current pass, when the parent has been measured.
        // Reading getMeasuredHeight at bind time could still give zero.
        view.post(new Runnable() {
            @Override
            public void run() {

                int height = parent.getPaddingTop() + parent.getPaddingBottom();

                // Example: a parent measured at 800 px, with 16 px top padding and 24 px bottom
                // padding, gives a row of 760 px.
                if (EmptyItem.this.height == 0)
                    height = parent.getMeasuredHeight() - height;
                else
                    height = EmptyItem.this.height;

                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        height);
                view.setLayoutParams(lp);
            }
        });
    }

    private void initTextColor(int textColor) {
        this.textColor = textColor;
    }

    private void bindIcon(View emptyView) {
        ImageView imageView = (ImageView) emptyView.findViewById(ViewIds.emptyImage);
        if (imageView != null) {
            ViewUtils.setImageContent(imageView, beginIcon);

            if (iconTint != 0)
                imageView.setColorFilter(iconTint);
        }
    }

    private void bindText(View emptyView) {
        TextView textView = (TextView) emptyView.findViewById(ViewIds.emptyText);
        if (textView != null) {
            ViewUtils.setTextContent(textView, getShownName());
            textView.setTextColor(textColor);
            textView.setTextSize(ResourceStrings.getFontSize(this.textSize));
        }
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = createEmptyView(parent);

        applyHeight(convertView, parent);

        bindIcon(convertView);
        bindText(convertView);

        return convertView;
    }
}
