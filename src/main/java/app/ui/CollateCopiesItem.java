/*
 * A settings switch row for collated copies whose two options replace the base class's defaults on
 * construction.
 */
package app.ui;

import app.resource2.StringIds;
import com.syrovia.view.menu.SwitcherItem;

/**
 * 逐份打印 0:关闭  1:打开
 */
public abstract class CollateCopiesItem extends SwitcherItem {

    /**
     * Every instance is given this same array, so index 0 holds the off label and index 1 the on
     * label.
     */
    public static final Object[] collateCopiesOptions = new Object[]{StringIds.dzp_print_collateCopies_off, StringIds.dzp_print_collateCopies_on};

    public CollateCopiesItem(boolean enabled) {
        super(null, StringIds.wd_auto_paging,enabled);
        options = collateCopiesOptions;
    }

    /**
     * Returning false tells the base class that the row itself is not clickable.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }
}
