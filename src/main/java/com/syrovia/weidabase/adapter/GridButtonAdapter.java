/*
 * Draws barcode types as grid buttons labelled with each enum constant's name. The button matching
 * selectedType gets a base-color rounded fill with white text, and the others get the background
 * color with dark gray text. items and selectedType are protected fields with no setters here, so
 * they are filled by a subclass or by code in this package.
 */
package com.syrovia.weidabase.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.ResourceStrings;

import java.util.List;

import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.LayoutRes;

public class GridButtonAdapter extends RecyclerView.Adapter<GridButtonAdapter.GridButtonViewHolder> {
    /**
     * Entries are cast to BarcodeControl.BarcodeType when bound.
     */
    protected List items;
    protected BarcodeControl.BarcodeType selectedType;

    /**
     * A new rounded drawable is made on each bind, so buttons never share one background object.
     */
    private GradientDrawable createNormalBackground() {
        return DrawableUtils.createRoundedDrawable(ResourceStrings.getColor(ColorResources.DZ_BACKGROUND_COLOR), true, true, 8.0f);
    }

    private GradientDrawable createSelectedBackground() {
        return DrawableUtils.createRoundedDrawable(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR), true, true, 8.0f);
    }

    private void onItemClick(BarcodeControl.BarcodeType type, View view) {
    }

    public void onBindViewHolder(GridButtonViewHolder holder, int position) {
        BarcodeControl.BarcodeType type = (BarcodeControl.BarcodeType) this.items.get(position);
        holder.textView.setText(type.name());
        // Compares constant names rather than identity; a null selectedType leaves every button
        // unselected.
        if (this.selectedType != null && StringUtils.equalsNullSafe(this.selectedType.name(), type.name())) {
            holder.textView.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
            holder.textView.setBackground(createSelectedBackground());
        } else {
            holder.textView.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            holder.textView.setBackground(createNormalBackground());
        }
        holder.textView.setOnClickListener(view -> onItemClick(type, view));
    }

    public GridButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_grid_button_item, parent, false));
    }

    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Keeps the single text view that works as both label and button.
     */
    static class GridButtonViewHolder extends RecyclerView.ViewHolder {
        public IOSTextView textView;

        public GridButtonViewHolder(View itemView) {
            super(itemView);
            this.textView = (IOSTextView) itemView.findViewById(ViewIds.gird_button_text);
        }
    }
}
