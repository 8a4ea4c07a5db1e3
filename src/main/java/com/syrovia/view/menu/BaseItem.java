package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.resource2.StringIds;

/**
 * One row of a list built by ItemsBuilder and shown by ItemsAdapter. The row view currently bound
 * to the item is kept, and the row view carries the item as a tag, so each can be found from the
 * other.
 */
public abstract class BaseItem {

    /**
     * Key of the view tag that holds the bound item.
     */
    private static final int TAG_KEY = StringIds.dzview_setTagKey_itemBase;

    /**
     * Forwards the attach state of a row view to the item bound to it at that time.
     */
    private static final View.OnAttachStateChangeListener ATTACH_LISTENER = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            BaseItem item = getData(view);
            if (item != null)
                item.onAttachedToWindow(view);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            BaseItem item = getData(view);
            if (item != null)
                item.onDetachedFromWindow(view);
        }
    };

    public Object beginIcon;
    public Object itemName;

    /**
     * Set by ItemsBuilder: the framing of the row (null for none) and whether it opens and/or
     * closes its group.
     */
    ItemMode frameMode;
    boolean firstInGroup;
    boolean lastInGroup;

    private View view;

    public BaseItem(Object icon, Object name) {
        this.beginIcon = icon;
        this.itemName = name;
    }

    /**
     * Builds the row view, or fills convertView again when it is given. convertView was built by
     * an item of the same class.
     */
    protected abstract View initView(View convertView, ViewGroup parent);

    protected Object getShownName() {
        return itemName;
    }

    /**
     * Rows that are not enabled take no taps.
     */
    protected boolean isEnabled() {
        return false;
    }

    /**
     * An enabled row that is not clickable leaves its taps to the list's own item click handling.
     */
    protected boolean isClickable() {
        return isEnabled();
    }

    protected void onAttachedToWindow(View view) {
    }

    protected void onDetachedFromWindow(View view) {
    }

    /**
     * The row view this item is shown in, or null while it is not shown.
     */
    public View getView() {
        return view;
    }

    public View getChild(int id) {
        return view == null ? null : view.findViewById(id);
    }

    /**
     * Fills the bound row view again from the item. Does nothing while the item has no view in a
     * list.
     */
    public void refreshView() {
        if (view == null)
            return;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup)
            initView(view, (ViewGroup) parent);
    }

    /**
     * The item a row view shows, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseItem> T getData(View row) {
        return row == null ? null : (T) row.getTag(TAG_KEY);
    }

    /**
     * Makes row the view of this item, taking it from the item that showed it before.
     */
    void bindView(View row) {
        BaseItem previous = getData(row);
        if (previous != this) {
            if (previous != null && previous.view == row) {
                previous.view = null;
                if (row.isAttachedToWindow())
                    previous.onDetachedFromWindow(row);
            }
            row.setTag(TAG_KEY, this);
            row.removeOnAttachStateChangeListener(ATTACH_LISTENER);
            row.addOnAttachStateChangeListener(ATTACH_LISTENER);
        }
        if (view != row) {
            view = row;
            if (row.isAttachedToWindow())
                onAttachedToWindow(row);
        }
    }
}
