package com.syrovia.view.menu;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import com.syrovia.view.ProgressCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter over BaseItem rows. Each row builds its own view; the adapter binds the view to
 * the item, routes taps on the row to the item and draws the group framing ItemsBuilder marked.
 */
public class ItemsAdapter extends BaseAdapter {

    /**
     * View types are handed out per row class, the same for every adapter, so a list keeps its
     * recycle bins when its adapter's rows change.
     */
    private static final int VIEW_TYPE_COUNT = 64;
    private static final Map<Class<?>, Integer> VIEW_TYPES = new HashMap<>();

    private static final float CORNER_RADIUS_DP = 10f;

    final List<BaseItem> items = new ArrayList<>();

    private ProgressCallback progressCallback;

    public ItemsAdapter() {
    }

    public void setItems(List items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItems(ItemsBuilder builder) {
        setItems(builder.build().items);
    }

    /**
     * Takes the rows and the progress callback of another adapter.
     */
    public void setItems(ItemsAdapter adapter) {
        this.progressCallback = adapter.progressCallback;
        setItems(adapter.items);
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> type = getItem(position).getClass();
        synchronized (VIEW_TYPES) {
            Integer index = VIEW_TYPES.get(type);
            if (index == null) {
                index = VIEW_TYPES.size();
                VIEW_TYPES.put(type, index);
            }
            return index % VIEW_TYPE_COUNT;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseItem item = getItem(position);
        // Rows fill a recycled view without checking what it was built for, so only a view built
        // by a row of the same class is handed back.
        BaseItem previous = BaseItem.getData(convertView);
        if (previous != null && previous.getClass() != item.getClass())
            convertView = null;

        View view = item.initView(convertView, parent);
        item.bindView(view);

        if (item.isEnabled() && item.isClickable()) {
            view.setOnClickListener(v -> onRowClick(item, v, parent));
        } else {
            view.setOnClickListener(null);
            view.setClickable(false);
        }

        applyFrame(view, item);
        return view;
    }

    /**
     * The item handles the tap first; the list's own item click listener still hears of it.
     */
    private static void onRowClick(BaseItem item, View row, ViewGroup parent) {
        if (item instanceof View.OnClickListener)
            ((View.OnClickListener) item).onClick(row);
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION)
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }

    /**
     * Rectangle rows get a full-width background; RoundedRectangle rows get a card inset from both
     * sides, rounded at the top of the group's first row and at the bottom of its last row, and
     * their content moves in with it. Other rows keep the background their layout gives them.
     */
    private static void applyFrame(View view, BaseItem item) {
        // The padding a previous frame added is taken off before this frame's is added.
        Drawable old = view.getBackground();
        int applied = old instanceof RowFrame ? ((RowFrame) old).inset : 0;
        if (item.frameMode != ItemMode.Rectangle && item.frameMode != ItemMode.RoundedRectangle) {
            if (old instanceof RowFrame) {
                view.setBackground(null);
                view.setPadding(view.getPaddingLeft() - applied, view.getPaddingTop(),
                        view.getPaddingRight() - applied, view.getPaddingBottom());
            }
            return;
        }

        float density = view.getResources().getDisplayMetrics().density;
        int inset = 0;
        float top = 0, bottom = 0;
        if (item.frameMode == ItemMode.RoundedRectangle) {
            inset = view.getResources().getDimensionPixelSize(DimenIds.view_horizontal_padding4);
            if (item.firstInGroup)
                top = CORNER_RADIUS_DP * density;
            if (item.lastInGroup)
                bottom = CORNER_RADIUS_DP * density;
        }
        float[] radii = {top, top, top, top, bottom, bottom, bottom, bottom};

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, createShape(view, ColorResources.DZ_BACKGROUND_COLOR, radii));
        states.addState(new int[0], createShape(view, ColorResources.DZ_WHITE_COLOR, radii));
        view.setBackground(new RowFrame(states, inset));
        view.setPadding(view.getPaddingLeft() - applied + inset, view.getPaddingTop(),
                view.getPaddingRight() - applied + inset, view.getPaddingBottom());
    }

    private static GradientDrawable createShape(View view, int colorRes, float[] radii) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(view.getResources().getColor(colorRes));
        shape.setCornerRadii(radii);
        return shape;
    }

    /**
     * Row background inset from both sides. Unlike an InsetDrawable it reports no padding, so
     * setting it leaves the row's padding alone.
     */
    private static class RowFrame extends LayerDrawable {
        final int inset;

        RowFrame(Drawable drawable, int inset) {
            super(new Drawable[]{drawable});
            this.inset = inset;
            setLayerInset(0, inset, 0, inset, 0);
        }
    }
}
