/*
 * Base RecyclerView adapter whose view holders keep a link back to the adapter that created them.
 * At each bind the adapter records the gap between the bound position and the holder's adapter
 * position, and holders add that gap to their layout position to report an item position. When
 * attached to a list without a layout manager it installs the one from createLayoutManager, linear
 * by default, and it drops the list reference on detach. Holder click and long-click handlers
 * first check that the item position is within the item count and ignore clicks on the item view
 * itself.
 */
package com.prirarel.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import action.ContextProvider;

public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> implements ContextProvider {

    private Context context;
    private RecyclerView recyclerView;
    private SparseArray clickListeners;
    private SparseArray longClickListeners;
    /**
     * Shared by every holder of this adapter and overwritten on each bind, so it reflects the most
     * recent bind only.
     */
    private int positionOffset;

    protected BaseAdapter(Context context) {
        this.context = context;
    }

    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // Example: binding position 5 while getAdapterPosition returns 4 stores 1, and
        // getItemPosition then adds 1 to the holder's layout position.
        positionOffset = position - holder.getAdapterPosition();
        holder.bindItem(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // A layout manager the caller set already is kept, and a subclass returning null from
        // createLayoutManager leaves the list without one.
        if (recyclerView.getLayoutManager() == null) {
            RecyclerView.LayoutManager layoutManager = createLayoutManager(context);
            if (layoutManager != null) {
                this.recyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        BaseAdapter adapter;

        public final View getItemView() {
            return itemView;
        }

        protected final int getItemPosition() {
            return getLayoutPosition() + adapter.positionOffset;
        }

        @Override
        public void onClick(View v) {
            final int position = getItemPosition();
            // A position outside 0 to getItemCount, such as for a holder whose item was just
            // removed, drops the click.
            if (position < 0 || position >= adapter.getItemCount()) {
                return;
            }

            // Clicks on the root item view stop here.
            if (v == getItemView()) {
                return;
            }

            if (adapter.clickListeners != null) {
                java.util.Objects.requireNonNull(adapter.clickListeners.get(v.getId()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getItemPosition();
            if (position >= 0 && position < adapter.getItemCount()) {
                if (v == getItemView()) {
                    // Returning false leaves a long click on the item view unconsumed, so the
                    // platform treats it as not handled.
                    return false;
                }
                if (adapter.longClickListeners != null) {
                    java.util.Objects.requireNonNull(adapter.longClickListeners.get(v.getId()));
                }
            }
            return false;
        }

        public abstract void bindItem(int position);

        protected ViewHolder(View itemView) {
            super(itemView);
            // Capturing the enclosing adapter gives getItemPosition access to positionOffset and
            // getItemCount.
            adapter = BaseAdapter.this;
        }
    }

    public interface ItemClickCallback {
    }

    public interface ItemLongClickCallback {
    }
}
