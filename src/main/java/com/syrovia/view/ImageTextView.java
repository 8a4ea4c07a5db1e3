/*
 * Compound view holding an image and a text, filled from two resource-id attributes. The
 * constructor inflates the layout into itself, reads both ids and binds the image view and the
 * auto-scaling text view. It then sets the image, the text and a fixed dark gray text color, and
 * recycles the attributes. Setters called afterwards replace the image or the text.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

/**
 * 图文混合组件
 */
public class ImageTextView extends LinearLayout {

    /**
     * Final and assigned in the constructor, so they exist before any setter runs.
     */
    private final ImageView imageView;
    private final AutoScaleTextView textView;

    private int imageResId;
    private int textResId;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 装载布局文件
        LayoutInflater.from(getContext()).inflate(R.layout.layout_image_text, this);
        // 1. 获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.ImageTextView);
        // Both attributes are read as resource ids. They are 0 when absent.
        imageResId = typedArray.getResourceId(StyleableRes.ImageTextView_itv_src, 0);
        textResId = typedArray.getResourceId(StyleableRes.ImageTextView_itv_text, 0);
        // 2. 绑定控件
        imageView = findViewById(R.id.view_image);
        imageView.setImageResource(imageResId);

        textView = findViewById(R.id.view_text);
        // The text is resolved through ResourceStrings from the stored id rather than set from the
        // id directly.
        textView.setText(ResourceStrings.getString(textResId));
        textView.setTextColor(ResourceStrings.getColor(R.color.DZ_DARK_GRAY_COLOR));
        // 3. 释放资源
        typedArray.recycle();
    }

    /**
     * 设置图片
     */
    public void setImageDrawable(Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * 设置图片
     */
    public void setImageResource(@DrawableRes int resourceId) {
        imageView.setImageResource(resourceId);
    }

    /**
     * 设置文字内容
     */
    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * 设置文字内容
     */
    public void setTextID(@StringRes int resID) {
        // The id is recorded in textResId, while setText(String) leaves that field unchanged.
        this.textResId = resID;
        textView.setText(resID);
    }
}
