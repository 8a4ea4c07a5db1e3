/*
 * Lists a workbook's sheet names as tappable titles. The title at selectedIndex, which starts at
 * 0, gets a rounded action-color background with white text, and the others get no background and
 * action-color text. Null sheet entries show a blank row that cannot be tapped. Taps report the
 * position to the listener, and the caller moves the highlight with setSelectedIndex and a notify.
 */
package com.syrovia.weidabase.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.ViewUtils;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.ResourceStrings;

import java.util.List;

import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.LayoutRes;

public class SheetTitleAdapter extends RecyclerView.Adapter<SheetTitleAdapter.SheetTitleViewHolder> {

    public static class SheetTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        private SheetTitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ViewIds.sheet_title_preview);
        }
    }


    private List sheets;
    private int selectedIndex;
    /**
     * Final and may be null, in which case taps are ignored.
     */
    private final OnSheetClickListener listener;

    public SheetTitleAdapter(OnSheetClickListener listener) {
        this.selectedIndex = 0;
        this.listener = listener;
    }

    private Drawable createSelectedBackground() {
        // Converts 8 dp to whole pixels, cutting off any fraction. Example: density 2.75 gives
        // 22.0, or 22 px, and density 1.5 gives 12.
        int radius = (int) (ViewUtils.getDensity(DzApplication.getContext()) * 8.0F);
        return DrawableUtils.createRoundedDrawable(
                ResourceStrings.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR),
                true,
                true,
                radius
        );
    }

    private void onSheetClick(int position, View view) {
        if (this.listener != null) {
            this.listener.onSheetSelected(position);
        }
    }

    public void onBindViewHolder(SheetTitleAdapter.SheetTitleViewHolder holder, int position) {
        // Each entry must be a DzExcel.DzSheet or null; any other type fails the cast.
        DzExcel.DzSheet sheet = (DzExcel.DzSheet) this.sheets.get(position);
        // Null entries are tolerated: the row is cleared and no listener is set for it.
        if (sheet == null) {
            holder.titleView.setText(null);
            holder.titleView.setOnClickListener(null);
            // The background is cleared so a reused row that was selected does not keep its
            // highlight.
            holder.titleView.setBackground(null);
            holder.titleView.setTextColor(ResourceStrings.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR));
            return;
        }
        String sheetName = sheet.name;
        holder.titleView.setText(sheetName);
        // The lambda keeps this bind's position, and onSheetClick passes it on as is.
        holder.titleView.setOnClickListener(view -> onSheetClick(position, view));
        if (this.selectedIndex == position) {
            holder.titleView.setBackground(this.createSelectedBackground());
            holder.titleView.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
        } else {
            // A null background is set, not just left alone, so a reused holder loses any earlier
            // selection drawable.
            holder.titleView.setBackground(null);
            holder.titleView.setTextColor(ResourceStrings.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR));
        }
    }

    public SheetTitleAdapter.SheetTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SheetTitleAdapter.SheetTitleViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(LayoutRes.layout_data_file_title_sheet_item, parent, false));
    }

    /**
     * Only swaps the reference; the caller must notify and keep selectedIndex within the new size.
     */
    public void setSheets(List sheets) {
        this.sheets = sheets;
    }

    public int getItemCount() {
        return this.sheets == null ? 0 : this.sheets.size();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Receives the tapped sheet's position among the sheets given to setSheets.
     */
    public interface OnSheetClickListener {
        void onSheetSelected(int position);
    }
}
