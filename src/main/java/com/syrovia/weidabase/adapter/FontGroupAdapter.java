/*
 * Shows a column of name strings, with the entry at selectedIndex on a white background with
 * base-color text and the rest in gray on the background color. The last three positions are
 * always drawn blank and cannot be clicked. A click on any other row calls onItemSelected, which
 * does nothing here and is meant to be overridden. setItems and setSelectedIndex do not notify, so
 * the caller refreshes the list.
 */
package com.syrovia.weidabase.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ResourceStrings;

import java.util.List;

import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.LayoutRes;

public class FontGroupAdapter extends RecyclerView.Adapter<FontGroupAdapter.FontGroupViewHolder> {

    public static class FontGroupViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout container;
        private final AutoScaleTextView nameText;

        public FontGroupViewHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(ViewIds.listview_item);
            this.nameText = (AutoScaleTextView) itemView.findViewById(ViewIds.listitem_name);
        }
    }


    /**
     * Name strings; whatever sits in the last three slots is never shown.
     */
    private List items;
    /**
     * Starts at 0, so the first name is highlighted until the caller sets another index.
     */
    private int selectedIndex;

    public FontGroupAdapter() {
    }

    /**
     * Repeats the size-3 cutoff used in binding. Example: with 10 items, positions 0–6 report
     * clicks and 7–9 do nothing; with 3 or fewer items, nothing can be selected.
     */
    private void onItemClick(int position, String name, View view) {
        if (position < this.items.size() - 3) {
            onItemSelected(position, name);
        }
    }

    /**
     * Empty hook that receives the clicked position and name; it does not change selectedIndex
     * itself.
     */
    public void onItemSelected(int position, String name) {
    }

    public void onBindViewHolder(FontGroupViewHolder holder, int position) {
        // The last three entries are neither bound nor selectable
        if (position >= this.items.size() - 3) {
            // The text, listener, background and color are all reset so a reused holder keeps
            // nothing from an earlier name row.
            holder.nameText.setText("");
            holder.container.setOnClickListener(null);
            holder.container.setBackgroundColor(ResourceStrings.getColor(ColorResources.DZ_BACKGROUND_COLOR));
            holder.nameText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_GRAY_COLOR));
            return;
        }
        String name = (String) this.items.get(position);
        holder.nameText.setText(name);
        // The lambda keeps the name read in this bind, so the hook gets the text that was shown.
        holder.container.setOnClickListener(view -> onItemClick(position, name, view));
        if (this.selectedIndex == position) {
            holder.container.setBackgroundColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
            holder.nameText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
        } else {
            holder.container.setBackgroundColor(ResourceStrings.getColor(ColorResources.DZ_BACKGROUND_COLOR));
            holder.nameText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_GRAY_COLOR));
        }
    }

    public FontGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_group_container, parent, false));
    }

    public void setItems(List items) {
        this.items = items;
    }

    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Only stores the index; a notify is needed for the highlight to move.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
