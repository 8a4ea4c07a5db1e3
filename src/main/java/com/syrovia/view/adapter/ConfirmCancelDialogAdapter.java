/*
 * Renders rows of strings the same way as the single-color list adapter, except that each row
 * takes its text color from a parallel list at the same index. A null color entry falls back to
 * the system action color looked up through ResourceStrings. A tap passes its row index through
 * handleItemClick to onItemClick, an empty hook for subclasses.
 */
package com.syrovia.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.ResourceStrings;

import java.util.List;

public class ConfirmCancelDialogAdapter extends RecyclerView.Adapter<ConfirmCancelDialogAdapter.DataItemViewHolder> {
    private final List items;     // list of list data
    /**
     * Read by index alongside items, so it needs at least as many entries as items or get throws;
     * entries may be null.
     */
    private final List colors;    // list of colors

    public ConfirmCancelDialogAdapter(List items, List colors) {
        this.items = items;
        this.colors = colors;
    }

    private void handleItemClick(int position, View v) {
        this.onItemClick(position);
    }

    @Override
    public void onBindViewHolder(DataItemViewHolder viewHolder, int position) {
        // load the required data item
        String item = (String) this.items.get(position);
        // Example: items ["OK", "Cancel"] with colors [null, someColor] draws OK in the system
        // action color and Cancel in someColor.
        Integer color = (Integer) this.colors.get(position);
        if (color == null) {
            color = ResourceStrings.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR);
        }
        viewHolder.textView.setText(item);
        viewHolder.textView.setTextColor(color);
        // Captures this bind's position; the tapped view itself is not passed on.
        viewHolder.textView.setOnClickListener((v) -> {
            this.handleItemClick(position, v);
        });
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create the view holder
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(LayoutRes.layout_alert_list_dialog_item_view, viewGroup, false);
        return new ConfirmCancelDialogAdapter.DataItemViewHolder(view);
    }

    /**
     * Empty hook; override it to act on the tapped index.
     */
    public void onItemClick(int position) {
    }

    @Override
    public int getItemCount() {
        // The row count follows items only; colors is not consulted here.
        return this.items == null ? 0 : this.items.size();
    }

    public static class DataItemViewHolder extends RecyclerView.ViewHolder {
        private final AutoScaleTextView textView;

        private DataItemViewHolder(View itemView) {
            super(itemView);
            this.textView = (AutoScaleTextView) itemView.findViewById(ViewIds.ast_alert_item);
        }
    }
}
