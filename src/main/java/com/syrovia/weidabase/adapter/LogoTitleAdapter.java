/*
 * Lists logo category titles as rounded chips. The chip at selectedIndex gets a base-color fill
 * with white text, and the others get the background color with dark gray text. A tap passes its
 * position to OnTitleClickListener without changing the selection itself. The caller sets
 * selectedIndex and notifies, and setTitles does not notify either.
 */
package com.syrovia.weidabase.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DrawableUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ResourceStrings;

import java.util.List;

import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.LayoutRes;

public class LogoTitleAdapter extends RecyclerView.Adapter<LogoTitleAdapter.LogoTitleViewHolder> {
    /**
     * Each entry is cast to CharSequence when bound.
     */
    private List titles;
    private int selectedIndex;
    private final LogoTitleAdapter.OnTitleClickListener listener;

    public LogoTitleAdapter(LogoTitleAdapter.OnTitleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Uses a radius of 100.0f, against 8.0f in the grid buttons, and builds a new drawable on each
     * bind.
     */
    private GradientDrawable createSelectedBackground() {
        return DrawableUtils.createRoundedDrawable(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR), true, true, 100.0f);
    }

    private GradientDrawable createNormalBackground() {
        return DrawableUtils.createRoundedDrawable(ResourceStrings.getColor(ColorResources.DZ_BACKGROUND_COLOR), true, true, 100.0f);
    }

    /**
     * A null listener makes taps do nothing.
     */
    private void onTitleClick(int position, View view) {
        if (this.listener != null) {
            this.listener.onTitleSelected(position);
        }
    }

    public void onBindViewHolder(LogoTitleAdapter.LogoTitleViewHolder holder, int position) {
        holder.titleText.setText((CharSequence) this.titles.get(position));
        // The lambda keeps this bind's position, which is reported until the row is bound again.
        holder.container.setOnClickListener(view -> onTitleClick(position, view));
        if (position == this.selectedIndex) {
            holder.container.setBackground(this.createSelectedBackground());
            holder.titleText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
        } else {
            holder.container.setBackground(this.createNormalBackground());
            holder.titleText.setTextColor(ResourceStrings.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        }
    }

    public LogoTitleAdapter.LogoTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogoTitleAdapter.LogoTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_logo_title_item, parent, false));
    }

    public int getItemCount() {
        return this.titles == null ? 0 : this.titles.size();
    }

    public void setTitles(List titles) {
        this.titles = titles;
    }

    /**
     * Stores the index only; a notify is needed to redraw the highlight.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public interface OnTitleClickListener {
        void onTitleSelected(int position);
    }

    /**
     * Package-private fields give the enclosing adapter direct access to the chip container and
     * its text.
     */
    static class LogoTitleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        AutoScaleTextView titleText;

        public LogoTitleViewHolder(View itemView) {
            super(itemView);
            this.container = (RelativeLayout) itemView.findViewById(ViewIds.ll_logo_title_view);
            this.titleText = (AutoScaleTextView) itemView.findViewById(ViewIds.logo_title_text);
        }
    }
}
