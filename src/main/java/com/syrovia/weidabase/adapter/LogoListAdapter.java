/*
 * Fills a grid of logos split by section headers. Each LogoItem's type picks the view: 0 makes a
 * header and any other value makes a logo cell. Each cell is drawn as a square of the thumb size
 * with a placeholder image, and the real bitmap arrives through the LogoManager callback. The
 * image view's tag holds the file that cell should show, which lets late callbacks for a reused
 * cell be told apart. Taps pass the cell's LogoInfo to the listener.
 */
package com.syrovia.weidabase.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ViewUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.ResourceStrings;
import com.syrovia.weidabase.main.LogoListActivity;

import java.util.List;

import app.resource2.DrawableResources;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;

public class LogoListAdapter extends RecyclerView.Adapter {
    /**
     * Stays 0 until setLogos is called, so no item or image size is computed before then.
     */
    protected int columnCount;
    protected int screenWidth;
    protected float density;
    protected float contentWidth;
    protected int itemWidth;
    protected int itemHeight;
    protected int imageWidth;
    protected int imageHeight;
    /**
     * LogoItem entries, each either a header with a subGroup title or a logo cell.
     */
    protected List logos;
    /**
     * Thumb size from the constructor, used as both width and height of every logo cell.
     */
    protected int logoSize;
    protected OnLogoClickListener listener;

    public LogoListAdapter(Context context, int thumbSize, LogoListAdapter.OnLogoClickListener listener) {
        this.logoSize = thumbSize;
        this.listener = listener;
        this.screenWidth = ViewUtils.getScreenWidth(context);
        this.density = ViewUtils.getDensity(context);
        this.computeItemSize();
    }

    /**
     * Subtracts 16 dp from the screen width, splits the rest by column count, and removes 8 dp on
     * each side for the image. Example at 1080 px and density 3 with 4 columns: content 1032, item
     * 258 and image 258 − 48 = 210.
     */
    private void computeItemSize() {
        this.contentWidth = (float) this.screenWidth - 16.0F * this.density;
        // Prevents a division by zero on the constructor call, when columnCount is still 0.
        if (this.columnCount > 0) {
            this.itemHeight = this.itemWidth = (int) Math.floor((double) (this.contentWidth / (float) this.columnCount));
            this.imageHeight = this.imageWidth = (int) ((float) this.itemWidth - 8.0F * this.density * 2.0F);

        }
    }

    private void onLogoItemClick(Logo.LogoInfo logoInfo, View view) {
        if (this.listener != null) {
            this.listener.onLogoSelected(logoInfo);
        }
    }

    /**
     * An empty file name is ignored. The bitmap is decoded at imageWidth by imageHeight, so those
     * sizes need a column count from setLogos first.
     */
    private void loadLogoBitmap(RecyclerView.ViewHolder holder, boolean isDb, String fileName) {
        if (!StringUtils.isEmpty(fileName)) {
            LogoListAdapter.LogoItemViewHolder vh = (LogoListAdapter.LogoItemViewHolder) holder;
            // Only update if the holder still shows this logo
            if (StringUtils.containsText(fileName, FileUtils.getFileName((String) vh.logoImage.getTag()))) {
                Bitmap bitmap = DzBitmap.loadBitmap(fileName, this.imageWidth, this.imageHeight, -16777216);
                vh.logoImage.setImageBitmap(bitmap);

            }
        }
    }

    /**
     * Stores the list, recomputes the sizes for the new column count and redraws everything.
     */
    public void setLogos(List logos, int columnCount) {
        this.logos = logos;
        this.columnCount = columnCount;
        this.computeItemSize();
        this.notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.logos == null ? 0 : this.logos.size();
    }

    /**
     * The type comes straight from the item, and onCreateViewHolder treats only 0 as a header.
     */
    public int getItemViewType(int position) {
        LogoListActivity.LogoItem logoItem = (LogoListActivity.LogoItem) this.logos.get(position);
        return logoItem.type;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        LogoListActivity.LogoItem item = (LogoListActivity.LogoItem) this.logos.get(position);
        // The branch depends on the holder class, which onCreateViewHolder chose from the item
        // type.
        if (holder instanceof LogoListAdapter.LogoHeaderViewHolder) {
            ((LogoListAdapter.LogoHeaderViewHolder) holder).titleView.setText(item.subGroup);
        } else if (holder instanceof LogoListAdapter.LogoItemViewHolder) {
            final Logo.LogoInfo logo = item.logo;
            final LogoListAdapter.LogoItemViewHolder vh = (LogoListAdapter.LogoItemViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = vh.container.getLayoutParams();
            // The cell takes logoSize on both sides, not the computed itemWidth.
            layoutParams.height = layoutParams.width = this.logoSize;
            vh.container.setLayoutParams(layoutParams);
            vh.container.setOnClickListener(view -> onLogoItemClick(logo, view));
            // The placeholder goes in first so a reused cell does not keep showing the previous
            // logo while the new one loads.
            vh.logoImage.setImageDrawable(ResourceStrings.getDrawable(DrawableResources.label_null_image));
            // For a null logo only the placeholder is shown; the tag is cleared and the SVG badge
            // hidden.
            if (logo != null) {
                // The tag is set before the refresh call so the callback's file-name check
                // compares against this logo.
                vh.logoImage.setTag(logo.getLogoFile());
                LogoManager.refreshLogoDownloadState(logo, (isDb, fileName) -> loadLogoBitmap(holder, isDb, fileName));
                // The badge is shown only when the platform supports SVG and the file extension
                // contains "svg" in any case.
                if (DzApplication.isSvgSupported() && StringUtils.containsIgnoreCase(FileUtils.getExtension(logo.getLogoFile()), "svg")) {
                    vh.svgBadge.setVisibility(View.VISIBLE);
                } else {
                    vh.svgBadge.setVisibility(View.GONE);
                }

            } else {
                vh.logoImage.setTag(null);
                vh.svgBadge.setVisibility(View.GONE);
            }
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new LogoListAdapter.LogoHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_logo_header_view, parent, false));
        } else {
            return new LogoListAdapter.LogoItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_logo_item, parent, false));
        }
    }

    /**
     * Receives the LogoInfo of the tapped cell, which can be null for items that have no logo.
     */
    public interface OnLogoClickListener {
        void onLogoSelected(Logo.LogoInfo logoInfo);
    }

    static class LogoHeaderViewHolder extends RecyclerView.ViewHolder {
        public IOSTextView titleView;

        public LogoHeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = (IOSTextView) itemView.findViewById(ViewIds.logo_title);
        }
    }

    static class LogoItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView logoImage;
        public ImageView svgBadge;

        public LogoItemViewHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(ViewIds.ll_logo_title_view);
            this.logoImage = (ImageView) itemView.findViewById(ViewIds.img_logo);
            this.svgBadge = (ImageView) itemView.findViewById(ViewIds.img_svg);
        }
    }
}
