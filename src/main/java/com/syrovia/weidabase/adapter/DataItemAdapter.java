/*
 * RecyclerView adapter that shows the rows of a tabular data file, one DataItemView per
 * SheetRowData, and styles the row at position 0 as the header. setData supplies both the row list
 * and the DzExcel source; until both are set, the list reports no items. On bind, the row's image
 * names are resolved against a folder derived from the source file name and decoded into bitmaps.
 * The row gets a taller height when any image loads.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConfig;

import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.LayoutRes;

public class DataItemAdapter extends RecyclerView.Adapter<DataItemAdapter.DataItemViewHolder> {

    private final Context context;
    /**
     * Raw list whose elements are cast to SheetRowData on bind; index 0 also serves as the header
     * row.
     */
    private List items;
    private DzExcel excel;

    public DataItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when there is no source. Otherwise it returns whatever DzBitmap.decodeFile
     * gives for the path built under AppConfig.dataDir.
     */
    private Bitmap loadBitmap(String img_name){
        if (excel == null) return null;

        // Images sit in a folder derived from the data file name with ".images" passed to
        // replaceExtension, under AppConfig.dataDir.
        String imageFolderName = FileUtils.replaceExtension(excel.fileName , ".images");
        String imgPath = AppConfig.dataDir  + FileUtils.withTrailingSlash(imageFolderName) + img_name;
        return DzBitmap.decodeFile(imgPath);
    }

    /**
     * Maps column index to decoded bitmap. Names that fail to decode are left out, so the result
     * can be smaller than the input, or empty.
     */
    private Map loadBitmaps(Map<Integer , String> imgCoordinates){
        if (imgCoordinates == null) return null;

        Map<Integer , Bitmap > imgCoordinateBitmapsPath = new HashMap<>();

        for (Map.Entry<Integer,String> entry : imgCoordinates.entrySet()) {
            int columnIndex = entry.getKey();
            String imgPath = entry.getValue();

            Bitmap imgBitmap = loadBitmap(imgPath);
            if (imgBitmap != null) imgCoordinateBitmapsPath.put(columnIndex,imgBitmap);
        }

        return imgCoordinateBitmapsPath;
    }

    static public class DataItemViewHolder extends RecyclerView.ViewHolder{
        private final DataItemView dataItemView;
        private final LinearLayout container;
        private DataItemViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.data_file_item_view);
            dataItemView = itemView.findViewById(ViewIds.data_item_view);
        }
    }

    @NonNull
    @Override
    public DataItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(LayoutRes.layout_data_file_data_item, parent, false);
        return new DataItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DataItemViewHolder holder, int position) {
        SheetRowData rowData = (SheetRowData) items.get(position);
        Map<Integer , String> contents = rowData.cells;
        Map<Integer, String> imgcoordinateAndName = rowData.images;

        // Every row's column count comes from the first row's cell map, so each row is laid out
        // against the header's width.
        SheetRowData field = (SheetRowData)items.get(0);
        int maxColumnCount = field.cells.size();

        holder.dataItemView.setContents(contents);
        holder.dataItemView.setMaxLine(maxColumnCount);
        holder.dataItemView.setCurrRowIndex(position);

        Map<Integer,Bitmap> bitmapMap = loadBitmaps(imgcoordinateAndName);
        holder.dataItemView.setBitmaps(bitmapMap);
        int min_height ;

        // The height depends on bitmaps that actually loaded: 400 px with at least one image,
        // otherwise 6.7% of screen height (e.g. 134 px on a 2000 px tall screen). The same value
        // goes to both the container and the view's cell height.
        if (bitmapMap != null && bitmapMap.size() > 0){
            min_height = 400;
        } else {
            min_height = (int) (ViewUtils.getScreenHeight(context) * 0.067);
        }

        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.height = min_height;
        holder.container.setLayoutParams(layoutParams);
        holder.dataItemView.setCellHeight(min_height);

        // Backgrounds alternate by position parity. Header text is black and data rows are gray.
        if (position % 2 == 0) {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(ColorResources.iOS_groupBackColor));
        } else {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(ColorResources.iOS_label_back));
        }

        if (position == 0){
            holder.dataItemView.setTextColor(DzConfig.getColor(ColorResources.DZ_BLACK_COLOR));
        } else {
            holder.dataItemView.setTextColor(DzConfig.getColor(ColorResources.iOS_darkGary_color));
        }
        holder.dataItemView.requestLayout();
    }

    @Override
    public int getItemCount() {
        // Both the rows and the source must be set, because without the source loadBitmap returns
        // null.
        if (items == null || excel == null){
            return 0;
        }
        return items.size();
    }

    /**
     * Does not notify the adapter; the caller must trigger a refresh after calling it.
     */
    public void setData(List data , DzExcel dzExcel){
        this.items = data;
        this.excel = dzExcel;
    }

}
