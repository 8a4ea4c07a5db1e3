/*
 * Adapter for picking rows of a data file, in multi-select or single-select mode as chosen by
 * PreViewType. Row 0 of items is a header; in multi-select, tapping it selects or clears all data
 * rows at once. The selection lives in selectedItems, a list of SheetRowData.rowIndex values. The
 * caller shares it through setSelectedItems and getSelectedItems, and each tap edits it in place.
 * Each tap reports to the listener: the row's rowIndex in multi-select, or its list position in
 * single-select.
 */
package com.syrovia.weidabase.adapter;

import model.SheetRowData;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.DataItemView;
import com.syrovia.weidabase.data.PreViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConfig;

import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.LayoutRes;

public class DataSelectListAdapter extends RecyclerView.Adapter<DataSelectListAdapter.DataItemViewHolder> {

    private List items = new ArrayList<>();
    /**
     * Holds rowIndex integers, not positions. It stays null until setSelectedItems is called, and
     * while it is null, multi-select taps leave the selection unchanged.
     */
    private List selectedItems;
    private final OnItemSelectListener listener;
    private final Context context;
    private final DzExcel excel;
    private final PreViewType previewType;
    /**
     * A list position, not a rowIndex. Outside multi-select mode this row is painted with the
     * action colour.
     */
    private final int highlightPosition;

    public interface OnItemSelectListener {
        void onItemSelected(int rowIndex);
    }
    public static class DataItemViewHolder extends RecyclerView.ViewHolder {
        private final DataItemView dataItemView;
        private final LinearLayout container;

        private DataItemViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.data_file_item_view);
            dataItemView = itemView.findViewById(ViewIds.data_item_view);
        }
    }

    public DataSelectListAdapter(Context context, DzExcel excel, PreViewType type, int highlightPosition, OnItemSelectListener listener) {
        this.context = context;
        this.excel = excel;
        this.previewType = type;
        this.highlightPosition = highlightPosition;
        this.listener = listener;
    }

    /**
     * Builds the path under AppConfig.dataDir from the source file name with .images as its new
     * extension, then decodes it; excel must be non-null here.
     */
    private Bitmap loadBitmap(String img_name){
        String imageFolderName = FileUtils.replaceExtension(excel.fileName , ".images");
        String imgPath = AppConfig.dataDir  + FileUtils.withTrailingSlash(imageFolderName) + img_name;
        return DzBitmap.decodeFile(imgPath);
    }

    /**
     * Every entry is kept, so a column whose image fails to decode maps to whatever decodeFile
     * returned for it.
     */
    private Map loadBitmaps(Map<Integer , String> imgCoordinates){
        if (imgCoordinates == null) return null;
        Map<Integer , Bitmap > imgCoordinateBitmapsPath = new HashMap<>();
        for (Map.Entry<Integer,String> entry : imgCoordinates.entrySet()) {
            int columnIndex = entry.getKey();
            String imgPath = entry.getValue();
            Bitmap imgBitmap = loadBitmap(imgPath);
            imgCoordinateBitmapsPath.put(columnIndex,imgBitmap);
        }
        return imgCoordinateBitmapsPath;
    }

    public List getSelectedItems(){
        return this.selectedItems;
    }

    /**
     * True only when at least one data row follows the header and each data row's rowIndex is in
     * selectedItems. It returns false for a header-only or empty list, or when either list is
     * null.
     */
    private boolean areAllItemsSelected(){
        if (this.items != null && this.selectedItems != null) {
            List items = new ArrayList<>(this.items);
            if (items.size() > 1) {
                for (int i = 1; i < items.size(); i ++) {
                    SheetRowData item = (SheetRowData) items.get(i);
                    int rowIndex = item.rowIndex;
                    // contains on the raw list compares boxed Integers, so selectedItems must hold
                    // Integer values.
                    if (!this.selectedItems.contains(rowIndex)){
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The view's own check mark is toggled before any mode check. It flips even in single-select
     * mode or when selectedItems is null.
     */
    private void onItemClick(DataItemViewHolder dataItemViewHolder, SheetRowData item , View onItemClickView){
        // 区分点击效果选择效果
        dataItemViewHolder.dataItemView.toggleSelect();
        if (previewType == PreViewType.MultiSelect) {
            if (this.selectedItems == null) return;

            if (this.selectedItems.contains(item.rowIndex)){
                // Finds the position first and removes by that index, because passing the int
                // rowIndex to remove would remove by position instead.
                int index = this.selectedItems.indexOf(item.rowIndex);
                if (index < this.selectedItems.size()) this.selectedItems.remove(index);
            } else {
                // The header's rowIndex 0 is never added, so a header tap always lands in this
                // branch and works as select-all or clear-all. For example, with data rows 1, 2
                // and 3 and only 2 selected, a tap adds 1 and 3; a second tap finds all three
                // selected and removes them.
                if (item.rowIndex != 0) {
                    this.selectedItems.add(item.rowIndex);
                } else {
                    if (areAllItemsSelected()){
                        for (int i = 1; i < this.items.size(); i ++) {
                            SheetRowData every = (SheetRowData) this.items.get(i);
                            int rowIndex = every.rowIndex;
                            if (this.selectedItems.contains(rowIndex)){
                                int index = this.selectedItems.indexOf(rowIndex);
                                if (index < this.selectedItems.size()) this.selectedItems.remove(index);
                            }
                        }
                    } else {
                        for (int i = 1; i < this.items.size(); i ++) {
                            SheetRowData every = (SheetRowData) this.items.get(i);
                            int rowIndex = every.rowIndex;
                            if (!this.selectedItems.contains(rowIndex)){
                                this.selectedItems.add(rowIndex);
                            }
                        }
                    }
                }
            }

            if (this.listener != null) {
                this.listener.onItemSelected(item.rowIndex);
            }
        } else if (previewType == PreViewType.SingleSelect) {
            if (this.listener != null) {
                // Single-select reports the list position found by indexOf on the item, not the
                // rowIndex.
                this.listener.onItemSelected(this.items.indexOf(item));
            }
        }

        dataItemViewHolder.dataItemView.invalidate();
    }

    @NonNull
    @Override
    public DataItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(LayoutRes.layout_data_file_data_item, parent, false);
        return new DataItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (this.items == null) return 0;
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DataItemViewHolder holder, int position) {
        // These guards skip binding, leaving the recycled view as it was, when the list is empty,
        // the position is out of range, or the row, the header or the header's cells are null.
        if (this.items == null || this.items.size() == 0) return;

        if (position >= this.items.size()) return;
        SheetRowData item = (SheetRowData) this.items.get(position);

        if (item == null) return;

        SheetRowData field = (SheetRowData) this.items.get(0);

        if (field == null) return;

        Map<Integer , String> coordinateAndValues = field.cells;
        if (coordinateAndValues == null) return;

        Map<Integer , String> firstRow = item.cells;
        Map<Integer, String> imgcoordinateAndName = item.images;
        int min_height ;

        // Here the height depends on whether the row lists any image names, not on whether they
        // decode: 400 px, or else 6.7% of screen height.
        if (imgcoordinateAndName != null && imgcoordinateAndName.size() > 0){
            min_height = 400;
        } else {
            min_height = (int) (ViewUtils.getScreenHeight(context) * 0.067);
        }

        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.height = min_height;
        holder.container.setLayoutParams(layoutParams);
        holder.dataItemView.setCellHeight(min_height);

        if (position % 2 == 0) {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(ColorResources.iOS_groupBackColor));
        } else {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(ColorResources.iOS_label_back));
        }
        holder.dataItemView.setTextColor(DzConfig.getColor(ColorResources.iOS_dark_color));

        if (position == 0){
            holder.dataItemView.setTextColor(DzConfig.getColor(ColorResources.DZ_BLACK_COLOR));
        } else {
            holder.dataItemView.setTextColor(DzConfig.getColor(ColorResources.iOS_darkGary_color));
        }

        if (this.previewType == PreViewType.MultiSelect){

            holder.dataItemView.setIsShownSelectImg(true);

            // When every data row is selected, the header row also shows as checked, since the
            // header is never in selectedItems itself.
            if (areAllItemsSelected()) {
                holder.dataItemView.setIsSelect(true);
            } else {
                holder.dataItemView.setIsSelect(this.selectedItems != null && this.selectedItems.contains(item.rowIndex));
            }

            // Reserves a 48 dp left area for the check image, e.g. 144 px at density 3.
            holder.dataItemView.setLeftWidth((int) (48 * ViewUtils.getDensity(context)));
        } else {
            // The highlight colours override the zebra background and text colour set above, so
            // this block must stay after them.
            if (position == highlightPosition) {
                holder.dataItemView.setBackgroundColor(DzConfig.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR));
                holder.dataItemView.setTextColor(DzConfig.getColor(ColorResources.iOS_groupBackColor));
            }

            holder.dataItemView.setIsShownSelectImg(false);
        }
        int maxColumnCount = coordinateAndValues.size();

        holder.dataItemView.setContents(firstRow);
        holder.dataItemView.setMaxLine(maxColumnCount);
        // Passes rowIndex, not position, so the view's index matches the values kept in the
        // selection list.
        holder.dataItemView.setCurrRowIndex(item.rowIndex);

        Map<Integer,Bitmap> bitmapMap = loadBitmaps(imgcoordinateAndName);
        holder.dataItemView.setBitmaps(bitmapMap);

        // Each bind replaces the listener so that it captures this holder's current item.
        holder.dataItemView.setOnClickListener(onItemClickView -> {
            onItemClick(holder , item , onItemClickView);
        });
        holder.dataItemView.invalidate();
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setSelectedItems(List selectedItems) {
        this.selectedItems = selectedItems;
    }
}
