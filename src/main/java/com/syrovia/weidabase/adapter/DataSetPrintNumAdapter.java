/*
 * Shows spreadsheet rows in a RecyclerView, each beside a copy-count stepper made of a minus
 * button, a plus button and a tappable number that opens a numeric input dialog. The counts are
 * read from values by adapter position and shown clamped to minValue..maxValue. The adapter never
 * writes into that list. Every minus, plus or confirmed entry is reported through onNumberChanged
 * with a change kind, so the override decides the new count and may swap the list with setValues.
 * Each row's cells come from a SheetRowData, and its images are decoded from a folder beside the
 * workbook.
 */
package com.syrovia.weidabase.adapter;

import model.SheetRowData;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.DataItemView;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import config.AppConfig;

import app.drawable.LayoutRes;

public class DataSetPrintNumAdapter extends RecyclerView.Adapter<DataSetPrintNumAdapter.DataSetPrintNumViewHolder> {
    // Change kinds passed to onNumberChanged
    private final int typeMinus = 0;
    private final int typeInput = 1;
    private final int typeAdd = 2;
    private final Context context;
    private final DzExcel excel;
    /**
     * Row data, each entry cast to SheetRowData when bound; the first entry also sets the line
     * count for every row.
     */
    private final List items;
    /**
     * Copy counts as boxed Integers, indexed by the same positions as items; a null entry fails
     * when unboxed in getValue.
     */
    private DzArrayList values;
    /**
     * Inclusive bounds, used both to clamp typed input and to choose the stepper icons.
     */
    private final int maxValue;
    private final int minValue;
    /**
     * Empty hook for subclasses. Minus and plus pass the count as it is before the change, not the
     * result: a stored 5 followed by minus gives (position, 5, typeMinus), so the override must
     * apply the step itself. Typed input passes the already-clamped number.
     */
    public void onNumberChanged(int position, int value, int type) {
    }
    /**
     * Protected, so only subclasses or classes in this package can create it; they normally supply
     * the onNumberChanged override.
     */
    protected DataSetPrintNumAdapter(Context context, DzExcel excel, List items, DzArrayList values, int maxValue, int minValue) {
        this.context = context;
        this.excel = excel;
        this.items = items;
        this.values = values;
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    /**
     * Images are loaded from the directory derived from the workbook's file name with its
     * extension changed to ".images", under AppConfig.dataDir. imagePath is appended with no
     * separator added, so it must carry any separator it needs.
     */
    private Bitmap loadBitmap(String imagePath) {
        String imagesDir = FileUtils.replaceExtension(this.excel.fileName, ".images");
        return DzBitmap.decodeFile(AppConfig.dataDir + FileUtils.withTrailingSlash(imagesDir) + imagePath);
    }

    /**
     * Builds a new map each time it is called. Integer keys map to decoded Bitmaps, so a row's
     * images are read from disk again on every bind; a null map gives null.
     */
    private Map convertBitmaps(Map map) {
        if (map == null) {
            return null;
        }
        Map hashMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            hashMap.put(((Integer) entry.getKey()).intValue(), loadBitmap((String) entry.getValue()));
        }
        return hashMap;
    }

    private int getValue(int position) {
        // Unboxes the stored count; position must be a valid index into values, which is not
        // checked against items.
        return (int) (Integer) this.values.get(position);
    }

    private void onMinusClick(final int position, View view) {
        onNumberChanged(position, this.getValue(position), this.typeMinus);
    }

    private void onAddClick(final int position, View view) {
        onNumberChanged(position, this.getValue(position), this.typeAdd);
    }

    /**
     * Any button index other than -1 applies the input. An empty, non-numeric or out-of-int-range
     * entry throws in parseInt, and the exception is caught and printed without a callback.
     * Example with min 1 and max 99: typing 150 shows 99 and reports 99 with typeInput.
     */
    private void onNumberInputConfirm(EditText editText, DataSetPrintNumViewHolder holder, int position, Object alertView, int which) {
        if (which != -1) {
            try {
                int value = Integer.parseInt(editText.getText().toString());
                if (value < this.minValue) {
                    value = this.minValue;
                } else if (value > this.maxValue) {
                    value = this.maxValue;
                }
                // The text is set at once so the entry shows before any rebind; the icons are not
                // refreshed until the next bind.
                holder.valueView.setText(StringUtils.nullSafeToString(Integer.valueOf(value)));
                onNumberChanged(position, value, this.typeInput);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * A new EditText is made for each dialog and added as the alert's header. The confirm lambda
     * keeps this holder and the position from the current bind.
     */
    private void showNumberDialog(DataSetPrintNumViewHolder holder, int position, View view) {
        EditText editText = new EditText(this.context);
        ViewUtils.setupEditText(editText, "", "", true);
        ViewUtils.setNumberInput(editText, true);
        AlertView alertView = new AlertView(
                ResourceStrings.getString(StringIds.wd_number_of_copies),
                null,
                ResourceStrings.getString(StringIds.DzCommon_cancel),
                new String[]{ResourceStrings.getString(StringIds.DzCommon_confirm)},
                null,
                this.context,
                AlertView.Style.Alert,
                (alertViewObj, which) -> onNumberInputConfirm(editText, holder, position, alertViewObj, which));
        alertView.addHeaderView(editText);
        alertView.show();
    }

    /**
     * Only the displayed number is clamped; the stored value is left alone. Example with min 1 and
     * max 10: a stored 0 shows "1" with the min-state minus icon. When min equals max, the first
     * branch wins.
     */
    private void updateNumberView(DataSetPrintNumViewHolder holder, int position) {
        int value = getValue(position);

        if (value <= this.minValue) {
            holder.minusView.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.edit_minus_min));
            holder.addView.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.edit_add_normal));
            value = this.minValue;
        } else if (value >= this.maxValue) {
            holder.minusView.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.edit_minus_normal));
            holder.addView.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.edit_add_max));
            value = this.maxValue;
        } else {
            holder.minusView.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.edit_minus_normal));
            holder.addView.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.edit_add_normal));
        }

        holder.valueView.setText(StringUtils.nullSafeToString(Integer.valueOf(value)));
    }

    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * The listeners capture the position passed to this bind, so the stepper keeps reporting that
     * index until the row is bound again.
     */
    public void onBindViewHolder(final DataSetPrintNumViewHolder holder, final int position) {
        updateNumberView(holder, position);
        
        // Set click listeners
        holder.minusView.setOnClickListener(view -> onMinusClick(position, view));
        holder.addView.setOnClickListener(view -> onAddClick(position, view));
        holder.valueView.setOnClickListener(view -> showNumberDialog(holder, position, view));
        
        // Get item data
        SheetRowData rowData = (SheetRowData) this.items.get(position);
        Map contents = rowData.cells;
        Map bitmapPaths = rowData.images;
        // Every row takes its line limit from the cell count of row 0, not from its own cells.
        int maxLineCount = ((SheetRowData) this.items.get(0)).cells.size();
        
        // Update data view
        holder.dataItemView.setContents(contents);
        // Converts a 128 dp left column width to pixels with the screen density.
        holder.dataItemView.setLeftWidth((int) (ViewUtils.getDensity(this.context) * 128.0f));
        holder.dataItemView.setMaxLine(maxLineCount);
        holder.dataItemView.setCurrRowIndex(rowData.rowIndex);
        holder.dataItemView.setBitmaps(convertBitmaps(bitmapPaths));
        
        // Set alternating background colors
        if (position % 2 == 0) {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(ColorResources.iOS_groupBackColor));
            holder.layoutSetNum.setBackgroundColor(DzConfig.getColor(ColorResources.iOS_groupBackColor));
        } else {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(ColorResources.iOS_label_back));
            holder.layoutSetNum.setBackgroundColor(DzConfig.getColor(ColorResources.iOS_label_back));
        }
        
        // Set text colors based on position
        holder.dataItemView.setTextColor(DzConfig.getColor(ColorResources.iOS_dark_color));
        // Row 0 gets black text and every other row dark gray; either branch replaces the color
        // set just above.
        if (position == 0) {
            holder.dataItemView.setTextColor(DzConfig.getColor(ColorResources.DZ_BLACK_COLOR));
        } else {
            holder.dataItemView.setTextColor(DzConfig.getColor(ColorResources.iOS_darkGary_color));
        }
    }

    public DataSetPrintNumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataSetPrintNumViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(LayoutRes.layout_data_set_print_item, parent, false));
    }

    /**
     * Only swaps the reference without notifying, so the caller must trigger a rebind for visible
     * counts to change.
     */
    public void setValues(DzArrayList values) {
        this.values = values;
    }


    /**
     * Looks up the stepper parts and the data view once per inflated row, so binds reuse them.
     */
    public static class DataSetPrintNumViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout layoutSetNum;
        private final IOSImageView minusView;
        private final IOSTextView valueView;
        private final IOSImageView addView;
        private final DataItemView dataItemView;

        private DataSetPrintNumViewHolder(View itemView) {
            super(itemView);
            this.layoutSetNum = (LinearLayout) itemView.findViewById(ViewIds.layout_set_num);
            this.minusView = (IOSImageView) itemView.findViewById(ViewIds.img_minus);
            this.valueView = (IOSTextView) itemView.findViewById(ViewIds.listitem_value);
            this.addView = (IOSImageView) itemView.findViewById(ViewIds.img_add);
            this.dataItemView = (DataItemView) itemView.findViewById(ViewIds.view_data_item);
        }
    }
}
