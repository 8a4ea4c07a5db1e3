/*
 * Composite view that inflates an image-plus-text layout into itself and fills both children from
 * resource IDs given as XML attributes. The setters later change the image, text, text colour or
 * auto-size mode on those same two children.
 */
package com.syrovia.weida_label.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.syrovia.view.ResourceStrings;

import app.resource2.ViewIds;
import app.drawable.LayoutRes;
import com.syrovia.view.StyleableRes;

public class ImageTextView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    private int srcId;
    private int textId;

    public ImageTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(LayoutRes.layout_image_text, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.ImageTextView);
        // getResourceId gives 0 when the attribute is absent. srcId and textId keep these IDs, and
        // the setters below overwrite the same fields.
        srcId = typedArray.getResourceId( StyleableRes.ImageTextView_itv_src , 0); /*图片资源*/
        textId = typedArray.getResourceId( StyleableRes.ImageTextView_itv_text , 0); /*文字资源*/
        // The children exist only after the inflate call above, so these lookups must stay after
        // it.
        imageView = findViewById(ViewIds.view_image);
        imageView.setImageResource(srcId);
        textView = findViewById(ViewIds.view_text);
        textView.setText(ResourceStrings.getString(textId));
        typedArray.recycle();
    }

    public void setAutoTextType(int type) {
        // Auto-size text exists only from API 26 (O); on older devices this method does nothing.
        if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.O) {
            textView.setAutoSizeTextTypeWithDefaults(type);
        }
    }

    public void setSrcID(int resId) {
        this.srcId = resId;
        imageView.setImageResource(resId);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextID(int resId) {
        this.textId = resId;
        textView.setText(resId);
    }
}
