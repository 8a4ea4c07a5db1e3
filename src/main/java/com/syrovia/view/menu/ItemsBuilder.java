package com.syrovia.view.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of a grouped list. In Rectangle and RoundedRectangle mode each group gets a
 * header, dividers between its rows and a footer, groups are kept apart by a margin, and the rows
 * are marked for their framing (see ItemsAdapter). In Customize mode, and for rows added with
 * ItemMode.Customize, rows are placed as they are.
 */
public class ItemsBuilder {

    /**
     * Name of the header or footer of a group without a title or footer text: such a row has no
     * height of its own. Compared by identity.
     */
    public static final Object HIDDEN_NAME = new Object();

    private final ItemMode mode;
    final List<BaseItem> items = new ArrayList<>();

    /**
     * Framed rows of the open group, or null while no group is open.
     */
    private List<BaseItem> groupRows;
    private int groupCount;

    public ItemsBuilder() {
        this(ItemMode.Rectangle);
    }

    public ItemsBuilder(ItemMode mode) {
        this.mode = mode;
    }

    public ItemsBuilder beginGroup() {
        return beginGroup(HIDDEN_NAME);
    }

    public ItemsBuilder beginGroup(Object title) {
        return beginGroup(title, mode == ItemMode.Rectangle);
    }

    /**
     * Opens a group headed by title (HIDDEN_NAME for none); an open group is closed first.
     */
    public ItemsBuilder beginGroup(Object title, boolean showSeparator) {
        if (groupRows != null)
            endGroup();
        groupRows = new ArrayList<>();
        if (mode != ItemMode.Customize) {
            if (groupCount > 0)
                items.add(new MarginItem());
            items.add(new HeaderItem(mode, title, showSeparator));
        }
        groupCount++;
        return this;
    }

    public ItemsBuilder endGroup() {
        return endGroup(HIDDEN_NAME);
    }

    /**
     * Closes the open group with footer text (HIDDEN_NAME for none). Does nothing when no group
     * is open.
     */
    public ItemsBuilder endGroup(Object footer) {
        if (groupRows == null)
            return this;
        if (!groupRows.isEmpty()) {
            groupRows.get(0).firstInGroup = true;
            groupRows.get(groupRows.size() - 1).lastInGroup = true;
        }
        groupRows = null;
        if (mode != ItemMode.Customize)
            items.add(new FooterItem(mode, footer == null ? HIDDEN_NAME : footer, mode == ItemMode.Rectangle));
        return this;
    }

    public ItemsBuilder add(BaseItem item) {
        return add(item, mode);
    }

    /**
     * Adds a row framed by itemMode. Rows outside a group and Customize rows are not framed.
     */
    public ItemsBuilder add(BaseItem item, ItemMode itemMode) {
        item.frameMode = null;
        item.firstInGroup = false;
        item.lastInGroup = false;
        if (groupRows != null && itemMode != ItemMode.Customize) {
            if (!groupRows.isEmpty())
                items.add(new DividerItem(itemMode));
            item.frameMode = itemMode;
            groupRows.add(item);
        }
        items.add(item);
        return this;
    }

    /**
     * The adapter over the rows; an open group is closed first.
     */
    public ItemsAdapter build() {
        if (groupRows != null)
            endGroup();
        ItemsAdapter adapter = new ItemsAdapter();
        adapter.setItems(items);
        return adapter;
    }
}
