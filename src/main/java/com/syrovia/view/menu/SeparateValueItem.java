package com.syrovia.view.menu;

import app.drawable.LayoutRes;

import java.util.List;

/**
 * Segmented row with no value text derived from the selection.
 */
public abstract class SeparateValueItem extends SeparateItem {
    @Override
    protected Object getValueObject() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_item_separatevalue;
    }

    /**
     * @param name                列表项名称
     * @param selectedIndex       初始化选中索引（未选中为-1）
     * @param separates           分段控件的每段按钮图标列表
     * @param notSupportedIndexes 未被支持的索引，显示该位置按钮的斜线
     */
    public SeparateValueItem(Object name, int selectedIndex, Object separates,
                             List notSupportedIndexes) {
        // Always created without a key.
        super(null, name, selectedIndex, separates, notSupportedIndexes);
    }

    /**
     * 创建分段项
     *
     * @param name          列表项名称
     * @param selectedIndex 初始化选中索引
     * @param separates     包含各按钮名称的列表
     */
    public SeparateValueItem(Object name, int selectedIndex, Object separates) {
        // All segments are supported.
        this(name, selectedIndex, separates, null);
    }
}
