/*
 * Base class for a row with a name and a single-selection segmented control (IOSSeparateView).
 * Subclasses supply the layout and the value text through abstract methods and receive taps
 * through onChanged. The change listener is set when the view attaches to a window and cleared
 * when it detaches. Taps are forwarded only while getView() is non-null. setSelectedIndex updates
 * the field and, if a view is bound, the control and the optional value text. After layout, the
 * name is capped at 40% of the row width.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resource2.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSSeparateView;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;

import java.util.List;

public abstract class SeparateItem extends ActionItem {
    public int selectedIndex;
    /**
     * Passed straight to the control's setSeparates; its type is left to IOSSeparateView.
     */
    public Object separates;
    public List notSupportedIndexes;

    /**
     * @param key                 项的Key
     * @param name                列表项名称
     * @param selectedIndex       初始化选中索引（未选中为-1）
     * @param separates           分段控件的每段按钮图标列表
     * @param notSupportedIndexes 未被支持的索引，显示该位置按钮的斜线
     */
    public SeparateItem(Object key, Object name, int selectedIndex, Object separates,
                        List notSupportedIndexes) {
        super(key, name);
        this.selectedIndex = selectedIndex;
        this.separates = separates;
        this.notSupportedIndexes = notSupportedIndexes;
    }

    protected abstract int getLayoutId();

    protected abstract Object getValueObject();

    // 返回-1表示不设置名称颜色
    protected int getTextColor() {
        // Because -1 is the sentinel, a colour whose int value is -1 (opaque white, 0xFFFFFFFF)
        // cannot be applied this way.
        return -1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    protected IOSSeparateView getSeparateView() {
        return (IOSSeparateView) getChild(ViewIds.listitem_separate);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without attaching to parent; a recycled view is bound again with the
            // current fields.
            v = inflater.inflate(getLayoutId(), null);
        } else
            v = convertView;

        final AutoScaleTextView tvName = (AutoScaleTextView) v.findViewById(ViewIds.listitem_name);
        if (getTextColor() != -1)
            tvName.setTextColor(getTextColor());
        final IOSSeparateView separateView = (IOSSeparateView) v
                .findViewById(ViewIds.listitem_separate);
        if (tvName == null)
            return null;
        ViewUtils.setTextContent(tvName, getShownName());

        // The disabled indexes are applied before the segments and the selection, as each bind
        // re-applies all three.
        separateView.setNotSupportedIndexList(notSupportedIndexes);
        separateView.setSeparates(separates);
        separateView.setSelectedIndex(selectedIndex);

        // 调节一下分段图标的位置（防止名字太长，盖住分段图标）
        separateView.post(() -> updateNameWidth(v, tvName));

        // The listener is not set here; onAttachedToWindow sets it.
        return v;
    }

    /**
     * Example: in a 1000 px row a 450 px name is cut to 400 px, and a 300 px name is left alone;
     * if the row has no list_item view, nothing changes.
     */
    private static void updateNameWidth(View view, AutoScaleTextView tvName) {
        final View lv = view.findViewById(ViewIds.list_item);
        if (null == lv)
            return;
        int width = lv.getWidth();
        float nameWidth = tvName.getWidth();
        if (nameWidth > width * 0.4f) {
            ViewGroup.LayoutParams lp = tvName.getLayoutParams();
            lp.width = (int) (width * 0.4f);
            tvName.setLayoutParams(lp);
        }
    }

    protected abstract void onChanged(View view, int viewIndex, int tag, OnChangeType type);

    /**
     * An unchanged index does nothing. The value text is refreshed only when a control is bound,
     * and it is shown only when getValueObject() yields text.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;

            final IOSSeparateView separateView = getSeparateView();
            if (separateView != null) {
                separateView.setSelectedIndex(selectedIndex);

                final TextView tvValue = (TextView) getChild(ViewIds.listitem_value);
                if (tvValue != null) {
                    tvValue.setVisibility(ViewUtils.setTextContent(tvValue, getValueObject())
                            ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow(View view) {
        super.onAttachedToWindow(view);
        // Setting the listener on attach and clearing it on detach ties tap callbacks to the time
        // the view is on screen.
        final IOSSeparateView separateView = getSeparateView();
        if (separateView != null) {

            separateView.setOnChangedListener((view2, viewIndex, tag, type) -> onSeparateChanged(view2, viewIndex, tag, type));
        }
    }

    @Override
    protected void onDetachedFromWindow(View view) {
        // The listener is cleared before the superclass detach runs, so no tap is forwarded during
        // or after detach.
        final IOSSeparateView separateView = getSeparateView();
        if (separateView != null) {
            separateView.setOnChangedListener(null);
        }
        super.onDetachedFromWindow(view);
    }

    private void onSeparateChanged(View view, int viewIndex, int tag, OnChangeType type) {
        // 仅在视图存在时回调
        if (getView() != null)
            onChanged(view, viewIndex, tag, type);
    }
}
