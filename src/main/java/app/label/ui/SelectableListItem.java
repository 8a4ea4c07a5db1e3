/*
 * List row for the column picker that shows a checked or unchecked icon, a title and a secondary
 * value. The index and checked state are fixed at construction, so showing a new selection means
 * building new rows; callers subclass it to add click handling, as the column dialog does with
 * onClick, and may override getLayoutResId or getValue.
 */
package app.label.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.menu.ActionItem;

import app.resource2.DrawableResources;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;

/**
 * 可选择的列表项
 */
public abstract class SelectableListItem extends ActionItem {
    /**
     * Position reported through getIndex, so a click handler can tell which row fired.
     */
    private int index;
    public Object value;
    private boolean selected;

    public SelectableListItem(Object iconBegin, Object name, Object text, int index, boolean selected) {
        super(iconBegin, name);
        this.value = text;
        this.index = index;
        this.selected = selected;
    }

    protected int getLayoutResId() {
        return LayoutRes.layout_item_select_column;
    }

    public int getIndex() {
        return index;
    }

    protected Object getValue() {
        return value;
    }

    /**
     * Reuses convertView when one is passed and inflates the row layout otherwise; each bind sets
     * the icon from selected, the title from getShownName and the value text from getValue.
     */
    @Override
    protected View initView(View convertView, ViewGroup viewGroup) {
        // 如果convertView为null，则加载布局文件，不需要使用viewGroup,attachToRoot参数
        if (convertView == null)
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutResId(), null);

        IOSImageView iconBegin = (IOSImageView) convertView.findViewById(ViewIds.listitem_icon_begin);
        AutoScaleTextView tvTitle = (AutoScaleTextView) convertView.findViewById(ViewIds.listitem_name);
        AutoScaleTextView tvValue = (AutoScaleTextView) convertView.findViewById(ViewIds.listitem_value);

        if (selected) {
            iconBegin.setImageResource(DrawableResources.item_select); // 选中
        } else {
            iconBegin.setImageResource(DrawableResources.item_unselect); // 未选中
        }
        ViewUtils.setTextContent(tvTitle, getShownName());
        ViewUtils.setTextContent(tvValue, getValue());
        return convertView;
    }
}
