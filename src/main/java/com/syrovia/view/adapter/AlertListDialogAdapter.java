/*
 * Shows a list of strings as rows of a RecyclerView, each row an AutoScaleTextView inflated from
 * one item layout and given one shared text color. onCreateViewHolder inflates a row and finds its
 * text view once. onBindViewHolder fills that view and wires a tap to handleItemClick, which
 * passes the row index to onItemClick, an empty hook meant to be overridden.
 */
package com.syrovia.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import app.drawable.LayoutRes;
import app.resource2.ViewIds;

import java.util.List;

public class AlertListDialogAdapter extends RecyclerView.Adapter<AlertListDialogAdapter.DataItemViewHolder> {
    /**
     * Each element is cast to String when bound; a null list shows zero rows.
     */
    private final List items;     // list of list data
    private final int textColor;        // color

    public AlertListDialogAdapter(List items, int textColor) {
        this.items = items;
        this.textColor = textColor;
    }

    /**
     * The tapped view is ignored; only the index reaches onItemClick.
     */
    private void handleItemClick(int position, View v) {
        this.onItemClick(position);
    }

    @Override
    public void onBindViewHolder(DataItemViewHolder viewHolder, int position) {
        // load the required data item
        String item = (String) this.items.get(position);
        viewHolder.textView.setText(item);
        viewHolder.textView.setTextColor(this.textColor);
        // The lambda captures the index given to this bind, so a tap reports the position this
        // holder was last bound at.
        viewHolder.textView.setOnClickListener((v) -> {
            this.handleItemClick(position, v);
        });
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create the view holder
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(LayoutRes.layout_alert_list_dialog_item_view, viewGroup, false);
        return new DataItemViewHolder(view);
    }

    /**
     * Does nothing here; override it to react to a tap on the row at this index.
     */
    public void onItemClick(int position) {
    }

    @Override
    public int getItemCount() {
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
