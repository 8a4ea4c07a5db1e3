/*
 * Shows a named row with a segmented strip of image buttons. The constructor stores the image ids,
 * the selected and disabled indexes, the selection mode and the tint flag. initView pushes all of
 * them into the IOSSeparateImageView and registers a change listener. A tap makes
 * onSeparateImageChanged build a new selection list and pass it to the abstract
 * onSelectedIndexesChanged. The stored list and the view change only when setSelectedIndexes is
 * called. After layout, a posted task caps the name at 40% of the row width so it cannot cover the
 * images.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSSeparateImageView;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;

import java.util.ArrayList;
import java.util.List;

public abstract class SeparateImageValueItem extends ActionItem {
    /**
     * Image ids for the segments; an empty or null list also skips the name width adjustment.
     */
    private final List separateImageIds;// 分段图标的id
    /**
     * Not final, so setSelectedIndexes can replace it; the next initView applies whichever list is
     * stored then.
     */
    private List selectedIndexes; // 选中分段图标索引
    private final List notSupportedIndexes; // 不支持的索引
    /**
     * Zero means single selection, where a tap replaces the selection; any other value makes each
     * tap toggle one index.
     */
    private final int selectedType;// 选中类型：0代表单选，非0代表多选
    private final boolean tintSupported;// 添加染色符

    public abstract void onSelectedIndexesChanged(List selectedIndexes);

    /**
     * 获取分段视图
     *
     * @return 返回分段视图
     */
    public IOSSeparateImageView getSeparateImageView() {
        // May be null when no view is bound; setSelectedIndexes then only stores the list.
        return (IOSSeparateImageView) getChild(ViewIds.listitem_separate);
    }

    /**
     * Storing the list first means a later bind shows it even if no view exists now.
     */
    public void setSelectedIndexes(List selectedIndexes) {
        this.selectedIndexes = selectedIndexes;

        IOSSeparateImageView separateImageView = getSeparateImageView();
        if (separateImageView != null) {
            separateImageView.setSelectedIndexList(selectedIndexes);
            separateImageView.updateViews();
        }
    }


    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without attaching to parent; a recycled view is bound again with the
            // current state.
            v = inflater.inflate(LayoutRes.layout_separate_image_value, null);
        } else
            v = convertView;

        final AutoScaleTextView tvName = (AutoScaleTextView) v.findViewById(ViewIds.listitem_name);
        final IOSSeparateImageView separateImageView = (IOSSeparateImageView) v
                .findViewById(ViewIds.listitem_separate);

        // A view without the name field is not this layout, so null is returned and nothing is
        // bound.
        if (tvName == null)
            return null;

        ViewUtils.setTextContent(tvName, getShownName());// 设置名字
        separateImageView.setSeparateImageId(separateImageIds);// 设置分段图标的id
        separateImageView.setNotSupportIndexList(notSupportedIndexes);// 设置不支持的索引列表，不支持的索引表示按钮被禁用
        separateImageView.setSelectedType(selectedType);// 设置选择类型（单选或多选）
        separateImageView.setSelectedIndexList(selectedIndexes);// 设置选中的索引

        separateImageView.setSupportedTintColor(tintSupported); // 设置添加染色符，来标志支持哪个索引
        separateImageView.setSeparateImagePadding(20); // 设置分段图标的内边距

        separateImageView.setMargins(8, 4, 8, 4);// 设置分段图标按钮的外边距

        // 注册监听
        separateImageView.setOnChangedListener((view, viewIndex, tag, type) -> onSeparateImageChanged(separateImageView, view, viewIndex, tag, type));
        // Runs after every setting above and after the listener is set, as setSelectedIndexes also
        // does after changing the list.
        separateImageView.updateViews();// 更新视图

        // 调节一下分段图标的位置（防止名字太长，盖住分段图标）
        separateImageView.post(new Runnable() {
            // Runs after layout, when getWidth returns measured sizes rather than zero.
            public void run() {
                final View lv = v.findViewById(ViewIds.list_item);
                if (null == lv)
                    return;
                if (separateImageIds != null && separateImageIds.size() != 0) {
                    int width = lv.getWidth();
                    float name_width = tvName.getWidth();
                    // Example: a 1000 px row with a 450 px name exceeds 400, so the name is fixed
                    // at 400 px; a 350 px name is left alone.
                    if (name_width > width * 0.4f) {
                        ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) tvName
                                .getLayoutParams();
                        lp.width = (int) (width * 0.4f);
                        tvName.setLayoutParams(lp);
                    }
                }
            }

        });

        return v;
    }

    /**
     * 点击分段列表项的某一项后计算新的选中索引并回调onSelectedIndexesChanged()
     *
     * @param separateImageView 改变的分段视图
     * @param view              改变的视图
     * @param viewIndex         改变的索引
     * @param tag               改变的标签
     * @param type              改变的类型
     */
    private void onSeparateImageChanged(IOSSeparateImageView separateImageView,
                                        View view, int viewIndex, int tag, OnChangeType type) {
        // 获取已选中索引列表
        List indexList = new ArrayList(separateImageView.getSelectedIndexList());
        // 单选或多选来设置选中的索引
        if (selectedType == 0) { // 单选
            // In single mode the tapped tag becomes the only selected index, whatever was selected
            // before.
            indexList.clear();
            indexList.add(tag);
        } else { // 多选
            // The list is a copy, so the view's own list is untouched until setSelectedIndexes is
            // called. Removal goes through indexOf because remove with an int argument removes by
            // position: [0, 2] with tag 2 removes position 1, giving [0]; then tag 1 gives [0, 1].
            if (indexList.contains(tag)) {
                indexList.remove(indexList.indexOf(tag));
            } else {
                indexList.add(tag);
            }
        }
        // 回调选中索引改变方法
        onSelectedIndexesChanged(indexList);
    }

    /**
     * @param name                列表项名称
     * @param separateImageIds    分段按钮图标列表
     * @param selectedIndexes     初始化选中索引列表
     * @param notSupportedIndexes 未被支持的索引，不可以点击的按钮索引
     * @param selectedType        选中类型（0代表单选 非0代表多选）
     * @param tintSupported       添加染色符
     */
    public SeparateImageValueItem(Object key, Object name, List separateImageIds,
                                  List selectedIndexes, List notSupportedIndexes,
                                  int selectedType, boolean tintSupported) {
        super(key, name);

        this.separateImageIds = separateImageIds;
        this.selectedIndexes = selectedIndexes;
        this.notSupportedIndexes = notSupportedIndexes;
        this.selectedType = selectedType;
        this.tintSupported = tintSupported;
    }

    /**
     * 创建一个列表项名称为指定名称并设置分段图标值的列表项
     */
    public SeparateImageValueItem(Object name, List separateImageIds,
                                  List selectedIndexes, int selectedType) {
        // No key and no disabled indexes, and tinting is on.
        this(null, name, separateImageIds, selectedIndexes, null, selectedType,
                true);
    }

    /**
     * 创建一个列表项名称为指定名称并设置单选分段图标值的列表项
     */
    public SeparateImageValueItem(Object name, List separateImageIds,
                                  List selectedIndexes) {
        // Selection mode 0 makes this a single-selection row.
        this(name, separateImageIds,
                selectedIndexes, 0);
    }
}
