/*
 * Shows editor parameter buttons in a RecyclerView, each pairing a text resource with an image.
 * setData supplies two parallel lists and triggers a full rebind. onBindViewHolder gives every
 * item the same fixed width, fills its text and image by position, and reports taps to the
 * ItemClickListener using the holder's current adapter position.
 */
package com.syrovia.weida_label.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import java.util.List;

import app.drawable.LayoutRes;
import app.resource2.ViewIds;

public class EditorParamsAdapter extends RecyclerView.Adapter<EditorParamsAdapter.ParamViewHolder> {

    private List texts;
    private List images;
    private ItemClickListener clickListener;
    private int itemWidth;
    /**
     * itemWidth is count divided by 4.5 and truncated, so 900 gives 200, and four and a half items
     * together take up count.
     */
    public EditorParamsAdapter(float count, ItemClickListener listener){
        this.clickListener = listener;
        this.itemWidth = (int) (count / 4.5);
    }

    @Override
    public void onBindViewHolder(ParamViewHolder holder, int p) {
        // The width from the inflated layout is overridden on each bind so every item gets
        // itemWidth.
        ViewGroup.LayoutParams lp = holder.itemLayout.getLayoutParams();
        lp.width = itemWidth;
        holder.itemLayout.setLayoutParams(lp);
        // texts and images are read at the same index, so texts must hold at least as many entries
        // as images, which alone sets the item count.
        String txt = ResourceStrings.getText(texts.get(p));
        txt = StringUtils.capitalize(txt);
        ViewUtils.setTextContent(holder.textView, txt);
        ViewUtils.setImageContent(holder.imageView, images.get(p));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from p, so it reflects any
                // moves since binding.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public ParamViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
        return new ParamViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_editor_params_item, parent, false));
    }

    static class ParamViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        AutoScaleTextView textView;
        ImageView imageView;

        public ParamViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(ViewIds.ll_editor_params_view);
            textView = (AutoScaleTextView) itemView.findViewById(ViewIds.btn_text);
            imageView = (ImageView) itemView.findViewById(ViewIds.btn_img);
        }
    }

    public void setData(List texts, List images) {
        this.texts = texts;
        this.images = images;
        this.notifyDataSetChanged();
    }

    public interface ItemClickListener{
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        if (images == null )return 0;
        return images.size();
    }

}
