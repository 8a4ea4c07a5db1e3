/*
 * Grid adapter that lists data files by path, showing each as a square tile with a type icon, name
 * and file size. In normal mode, tapping a tile reaches onItemClick. In select mode, tile taps are
 * ignored and each tile shows a delete button. Entries that are not CSV, PDF, XLSX or XLS also get
 * an edit button. onItemClick, onEdit and onDelete are empty here, and the private click handlers
 * only forward to them, so events have an effect only in a subclass that overrides them. The tile
 * whose path equals rootPath gets a coloured border.
 */
package com.syrovia.weidabase.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ResourceStrings;

import java.io.File;
import java.util.List;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.DrawableIds;
import app.drawable.LayoutRes;

public class DataListAdapter extends RecyclerView.Adapter<DataListAdapter.DataListViewHolder> {

    /**
     * Number of tiles per row. Each tile's width and height equal the screen width minus 16 dp,
     * divided by this value.
     */
    private final int columnCount;
    private final Context context;
    private boolean selectMode;
    /**
     * Path of the current file; each item's path is compared against it to decide which tile gets
     * a border.
     */
    private final String rootPath;
    private List items;

    static class DataListViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout contentView;
        public FrameLayout backView;
        public LinearLayout editDeleteLayout;
        public LinearLayout editButton;
        public LinearLayout deleteButton;
        public ImageView iconView;
        public AutoScaleTextView sizeView;
        public AutoScaleTextView nameView;
        public DataListViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.data_file_item_view);
            backView = itemView.findViewById(ViewIds.back_view);
            editDeleteLayout = itemView.findViewById(ViewIds.layout_delete_edit);
            editButton = itemView.findViewById(ViewIds.layout_edit_btn);
            deleteButton = itemView.findViewById(ViewIds.layout_delete_btn);
            iconView = itemView.findViewById(ViewIds.image_file_icon);
            sizeView = itemView.findViewById(ViewIds.data_file_size);
            nameView = itemView.findViewById(ViewIds.data_file_name);
        }
    }

    public DataListAdapter(Context context , int columnCount, String path) {
        this.context = context;
        this.columnCount = columnCount;
        this.rootPath = path;
    }

    @NonNull
    @Override
    public DataListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(LayoutRes.layout_data_file_item, parent, false);
        return new DataListViewHolder(itemView);
    }

    private GradientDrawable createBackground(int color) {
        return DrawableUtils.createRoundedDrawable(color, true, true , 20f);
    }

    /**
     * Returns an empty string for a missing path or a directory. The unit tests use strict
     * greater-than and the sizes are truncated. A length of exactly 1024 is reported in B, 1536
     * bytes becomes 1 with KB, and 2,621,440 bytes becomes 2 with M.
     */
    private String formatFileSize(@NonNull String path) {
        File file = new File(path);
        if (!file.exists() || !file.isFile()){
            return "";
        }

        long length = file.length();
        String format = ResourceStrings.getString(StringIds.string_format_ds);

        if (length > 1024 * 1024) {
            int innerLength = (int) (length / 1024 / 1024);
            return  String.format(format , innerLength,"M");
        } else if (length > 1024) {
            int innerLength = (int) (length / 1024);
            return  String.format(format , innerLength , "KB");
        } else {
            return  String.format(format , length , "B");
        }
    }
    /***
     * 选中回调
     * */
    public void onItemClick(String path){}

    /**
     * In select mode a tile tap does nothing, so only the delete and edit buttons respond.
     */
    private void onContentClick(String path , View view){
        if (! selectMode){ // 非选择模式下回调
            onItemClick(path);
        }
    }
    /***
     * 编辑回调
     * */
    public void onEdit(String path){}
    private  void onEditClick(String path , View view){
        onEdit(path);
    }
    /***
     * 删除回调
     * */
    public void onDelete(String path){}
    private void onDeleteClick(String path , View view){
        onDelete(path);
    }

    private void bindFileItem(DataListViewHolder view , String path){
        int fileColorId ;
        int backgroundColor ;
        boolean isCurrent = StringUtils.equalsNullSafe(path , rootPath);

        DzExcel.Type type = DzExcel.getFileType(path);
        String fileName = FileUtils.getBaseName(path);
        String finalName = fileName + "\n" + FileUtils.getExtension(path);
        // Hidden first because holders are recycled. Only the fallback branch below shows the
        // button again, so a tile reused for a spreadsheet or PDF never keeps a stale edit button.
        view.editButton.setVisibility(View.GONE);

        if (type == DzExcel.Type.CSV){
            fileColorId = DrawableIds.file_csv;
        } else if (type == DzExcel.Type.PDF) {
            fileColorId = DrawableIds.file_pdf;
        } else if (type == DzExcel.Type.XLSX) {
            fileColorId = DrawableIds.file_xlsx;
        } else if (type == DzExcel.Type.XLS) {
            fileColorId = DrawableIds.file_xls;
        } else {
            // Any other type gets the generic icon, the bare base name without the extension line,
            // and a visible edit button.
            fileColorId = DrawableIds.file_netdata;
            finalName = fileName;
            view.editButton.setVisibility(View.VISIBLE);
            view.editButton.setOnClickListener(onContentClick -> {
                onEditClick(path , onContentClick);
            });
        }
        view.iconView.setImageDrawable(ResourceStrings.getDrawable(fileColorId));
        view.sizeView.setText(formatFileSize(path));
        view.nameView.setText(finalName);
        float density = ViewUtils.getDensity(context);

        // Both branches build a fresh rounded background. The current file's border is 2 dp
        // converted with density, e.g. 6 px at density 3.
        if (selectMode) {
            view.editDeleteLayout.setVisibility(View.VISIBLE);
            backgroundColor = ColorResources.DZ_DISMISS_WHITE_COLOR;
            GradientDrawable drawable = createBackground(ResourceStrings.getColor(backgroundColor));
            if (isCurrent){
                drawable.setStroke((int) (2 * density) ,ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
            }
            view.backView.setBackground(drawable);
            view.deleteButton.setOnClickListener(onContentClick -> {
                onDeleteClick(path , onContentClick);
            });
        } else {
            // A delete listener from an earlier select-mode bind may stay attached, but the layout
            // is GONE, so it cannot be tapped.
            view.editDeleteLayout.setVisibility(View.GONE);
            backgroundColor = ColorResources.DZ_WHITE_COLOR;
            GradientDrawable drawable = createBackground(ResourceStrings.getColor(backgroundColor));
            if (isCurrent){
                drawable.setStroke((int) (2 * density) ,ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
            }
            view.backView.setBackground(drawable);
        }
    }

    @Override
    public int getItemCount() {
        if (this.items == null) return 0;
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DataListViewHolder holder, int position) {
        String path = (String) this.items.get(position);

        // The cast requires the RecyclerView to use a GridLayoutManager.
        ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.contentView.getLayoutParams();
        // Tiles are square. On a 1080 px screen at density 3 with 3 columns, each side is (1080 −
        // 48) / 3 = 344 px.
        layoutParams.width = (int) ((ViewUtils.getScreenWidth(context) - 16 * ViewUtils.getDensity(context)) / columnCount);
        layoutParams.height = (int) ((ViewUtils.getScreenWidth(context) - 16 * ViewUtils.getDensity(context)) / columnCount);

        // The listener is reset on every bind so that it captures this position's path.
        holder.contentView.setOnClickListener(onContentClick -> {
            onContentClick(path , onContentClick);
        });
        // 绑定控件显示
        bindFileItem(holder, path);
    }

    /**
     * Neither setter notifies the adapter; call a notify method afterwards for the grid to redraw.
     */
    public void setItems(List items){
        this.items = items;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
