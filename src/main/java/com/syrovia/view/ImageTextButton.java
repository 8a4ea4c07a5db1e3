/*
 * Button built from an inflated layout with an image inside a frame and a text, separated by
 * spacer views. The constructor inflates the layout, binds the child views, then applies the
 * styled attributes in the order they appear. Sizes of the spacers, image and text are given as
 * percentages of referenceHeight, which is read from the layout height in the attribute set. The
 * public setters change the image, its frame backgrounds, padding, tint and the text after
 * construction.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.ObjectUtils;

/*
 *  FileName:        ImageTextButton.java
 *  Description:     一个上下两个图片和文本组合在一起的按钮
 */
public class ImageTextButton extends LinearLayout {
    /**
     * Result of inflating with attachToRoot true, which is this view itself.
     */
    View rootView;
    private FrameLayout imageLayout;
    private ImageView imageView;
    private TextView textView;
    /**
     * Spacer views whose heights are set as percentages of referenceHeight to place the image and
     * the text.
     */
    private View imageTopView;
    private View imageBottomView;
    private View textBottomView;

    private void bindViews() {
        imageLayout = findViewById(R.id.imageLayout);
        imageView = findViewById(R.id.imgView);
        textView = findViewById(R.id.textView);
        imageTopView = findViewById(R.id.image_top);
        imageBottomView = findViewById(R.id.image_bottom);
        textBottomView = findViewById(R.id.text_bottom);
    }

    public void setImageBackground(Drawable drawable) {
        if (drawable != null) {
            imageLayout.setBackground(drawable);
        }
    }

    public void setImageForeground(Drawable drawable) {
        if (drawable != null) {
            imageLayout.setForeground(drawable);
        }
    }

    /**
     * The same padding is applied on all four sides, in pixels.
     */
    public void setImagePadding(int padding) {
        imageView.setPadding(padding, padding, padding, padding);
    }

    public void setImgResource(Object content) {
        if (content instanceof Drawable) {
            // A drawable that is already shown, by the same reference, is not set again. Other
            // content types are handed to ViewUtils.setImageContent.
            if (!ObjectUtils.isSameReference(content, imageView.getDrawable())) {
                imageView.setImageDrawable((Drawable) content);
            }
        } else {
            ViewUtils.setImageContent(imageView, content);
        }
    }

    public void setImgTintColor(int colorId) {
        // -1 means no tint. Any other value is taken as a color resource id and resolved through
        // ResourceStrings.getColor.
        if (colorId != -1) {
            imageView.setImageTintList(ColorStateList.valueOf(ResourceStrings.getColor(colorId)));
        }

    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    /**
     * 外部引用的高度
     */
    static int referenceHeight;

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        rootView = LayoutInflater.from(context).inflate(R.layout.image_text_button, this, true);
        bindViews();

        // 获取外部引用此类 高度的可能性
        referenceHeight = com.syrovia.common.ViewUtils.getLayoutHeight(context, attrs);

        // Attributes are visited through getIndex, so only those that are set get applied, in
        // their own order. referenceHeight must already be set, since the percentage cases read
        // it. It is static, so every instance shares the value from the latest construction.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.ImageTextButton, defStyleAttr, 0);
        int count = a.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);

            if (attr == StyleableRes.ImageTextButton_imageDrawable) {
                int resourceId = a.getResourceId(attr, 0);

                if (resourceId != 0) {
                    imageView.setImageResource(resourceId);
                }
            } else if (attr == StyleableRes.ImageTextButton_imageForegroundDrawable) {
                Drawable foregroundDrawable = a.getDrawable(attr);

                if (foregroundDrawable != null) {
                    imageLayout.setForeground(foregroundDrawable);
                }
            } else if (attr == StyleableRes.ImageTextButton_imageBackgroundDrawable) {
                Drawable backgroundDrawable = a.getDrawable(attr);

                if (backgroundDrawable != null) {
                    imageLayout.setBackground(backgroundDrawable);
                }
            } else if (attr == StyleableRes.ImageTextButton_imagePadding) {
                // Padding is read as a plain integer and used as pixels on every side.
                int padding = a.getInt(attr, 0);
                imageView.setPadding(padding, padding, padding, padding);
            } else if (attr == StyleableRes.ImageTextButton_text) {
                textView.setText(a.getString(attr));
            } else if (attr == StyleableRes.ImageTextButton_textColor) {
                textView.setTextColor(a.getColor(attr, Color.BLACK));
            } else if (attr == StyleableRes.ImageTextButton_imageTintColor) {
                // The XML tint goes through setColorFilter, while setImgTintColor uses an image
                // tint list.
                imageView.setColorFilter(a.getColor(attr, Color.BLACK));
            } else if (attr == StyleableRes.ImageTextButton_imageTop) {
                int image_top = a.getInt(attr, 0);

                // LayoutParams here resolves to LinearLayout.LayoutParams, so the spacer must be a
                // child of a LinearLayout in the inflated layout.
                LayoutParams imageTopParams = (LayoutParams) imageTopView.getLayoutParams();
                // The value is a percentage: with referenceHeight 200 and image_top 25, the spacer
                // is 200 * 0.25 = 50 pixels. The cast truncates any fraction.
                imageTopParams.height = (int) (referenceHeight * (image_top / 100.0));
                imageTopView.setLayoutParams(imageTopParams);
            } else if (attr == StyleableRes.ImageTextButton_imageBottom) {
                int image_bottom = a.getInt(attr, 0);

                LayoutParams imageBottomParams = (LayoutParams) imageBottomView.getLayoutParams();
                imageBottomParams.height = (int) (referenceHeight * (image_bottom / 100.0));
                imageBottomView.setLayoutParams(imageBottomParams);
            } else if (attr == StyleableRes.ImageTextButton_textBottom) {
                int text_bottom = a.getInt(attr, 0);

                LayoutParams textBottomParams = (LayoutParams) textBottomView.getLayoutParams();
                textBottomParams.height = (int) (referenceHeight * (text_bottom / 100.0));
                textBottomView.setLayoutParams(textBottomParams);
            } else if (attr == StyleableRes.ImageTextButton_imageHeight) {
                int image_height = a.getInt(attr, 0);

                // The image view's params are cast to FrameLayout.LayoutParams, matching its place
                // inside the frame.
                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                imageParams.height = (int) (referenceHeight * (image_height / 100.0));
                // Width uses the same height-based value, so the image is square; for example, 40
                // percent of 150 gives 60 by 60.
                imageParams.width = (int) (referenceHeight * (image_height / 100.0));
                imageView.setLayoutParams(imageParams);
            } else if (attr == StyleableRes.ImageTextButton_textHeight) {
                int text_height = a.getInt(attr, 0);

                LayoutParams textParams = (LayoutParams) textView.getLayoutParams();
                textParams.height = (int) (referenceHeight * (text_height / 100.0));
                textView.setLayoutParams(textParams);
            }
        }

        // Recycled once all attributes are read; the TypedArray must not be used after this.
        a.recycle();

    }
}
