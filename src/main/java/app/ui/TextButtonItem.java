/*
 * A row that shows one text view with a string and a color, both given as resource ids at
 * construction and applied on every binding.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.ActionItem;

import app.resource2.ViewIds;
import app.drawable.LayoutRes;

/**
 * 带文字的设置按钮
 */
public abstract class TextButtonItem extends ActionItem {

    /**
     * textRes goes to setText(int), so it must be a string resource id. textColor is resolved
     * through ResourceStrings.getColor.
     */
    private int textRes;
    private int textColor;

    public TextButtonItem(int textRes, int textColor) {
        super(null, null);
        this.textRes = textRes;
        this.textColor = textColor;
    }

    /**
     * The layout must contain a TextView with id text_btn.
     */
    protected int getLayoutRes() {
        return LayoutRes.layout_set_layout;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), null);
        }

        TextView btn = convertView.findViewById(ViewIds.text_btn);
        btn.setText(textRes);
        btn.setTextColor(ResourceStrings.getColor(textColor));
        return convertView;
    }
}
