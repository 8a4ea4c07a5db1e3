/*
 * Shows a row or column of image-only items, one for each entry in separateImageIds, and reports
 * taps on them. updateViews is the single step that turns the stored state into views: it makes
 * the child count match the id list, then sets each child's image, rounded background and optional
 * tint from the selected and not-supported index lists. The setters only store values, so
 * updateViews has to run after them before any change shows. A tap does not change the selection;
 * it only notifies onChangedListener, and the caller must update selectedIndexList and call
 * updateViews again.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.common.ViewUtils;
import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import com.syrovia.view.StyleableRes;

import view.ios.ChangeListener;

import java.util.ArrayList;
import java.util.List;

public class IOSSeparateImageView extends LinearLayout implements View.OnClickListener {
    /**
     * Holds image resource ids, one per item. Its size is the item count that updateViews builds
     * to. It holds Integer values and is unboxed when read.
     */
    private List separateImageIds = new ArrayList();
    protected int imagePadding;
    protected int marginLeft;
    protected int marginTop;
    protected int marginRight;
    protected int marginBottom;
    protected int backgroundSelected;
    protected int backgroundNormal;
    protected int foregroundSelected;
    protected int foregroundNormal;
    protected int backgroundNotSupported;
    protected int foregroundNotSupported;
    protected boolean supportedTintColor;
    protected ChangeListener onChangedListener;
    /**
     * Item indices stored as Integers. contains(i) autoboxes the int, so an index matches only
     * when the list holds the Integer of that value.
     */
    protected List notSupportedIndexList = new ArrayList();
    protected List selectedIndexList = new ArrayList();
    protected int selectedType = 0;

    public IOSSeparateImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public IOSSeparateImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        loadAttributes(context, attributeSet, defStyle);
    }

    private void loadAttributes(Context context, AttributeSet attributeSet, int defStyle) {
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, StyleableRes.IOSSeparateImageView);
        Resources resources = getResources();
        this.foregroundNormal = attrs.getColor(StyleableRes.IOSSeparateImageView_siv_foregroundNormal, resources.getColor(ColorResources.iOS_separateForegroundNormal));
        this.backgroundNormal = attrs.getColor(StyleableRes.IOSSeparateImageView_siv_backgroundNormal, resources.getColor(ColorResources.iOS_separateBackgroundNormal));
        this.foregroundSelected = attrs.getColor(StyleableRes.IOSSeparateImageView_siv_foregroundSelected, resources.getColor(ColorResources.iOS_separateForegroundSelected));
        this.backgroundSelected = attrs.getColor(StyleableRes.IOSSeparateImageView_siv_backgroundSelected, resources.getColor(ColorResources.iOS_separateBackgroundSelected));
        this.backgroundNotSupported = attrs.getColor(StyleableRes.IOSSeparateImageView_siv_backgroundNotSupport, resources.getColor(ColorResources.MY_HIG_BACKGROUND_COLOR));
        this.foregroundNotSupported = attrs.getColor(StyleableRes.IOSSeparateImageView_siv_foregroundNotSupport, resources.getColor(ColorResources.iOS_separateForegroundNormal));
        // Padding is 4 dp converted to pixels and truncated; at density 2.75 that gives (int) 11.0
        // = 11 px.
        this.imagePadding = (int) (4.0f * ViewUtils.getDensity(context));
        attrs.recycle();
    }

    private boolean isSelectedIndex(int i) {
        return selectedIndexList.contains(i);
    }

    private boolean isSupportedIndex(int i) {
        return !notSupportedIndexList.contains(i);
    }

    /**
     * Only a supported index that is also in selectedIndexList gets foregroundSelected; all other
     * indices tint with foregroundNormal.
     */
    private ColorStateList getTintList(int i) {
        return isSupportedIndex(i) ? isSelectedIndex(i) ? ColorStateList.valueOf(foregroundSelected) : ColorStateList.valueOf(foregroundNormal) : ColorStateList.valueOf(foregroundNormal);
    }

    /**
     * Weight 1 with zero size along the orientation's axis makes the items share the length
     * equally. The margins and padding are read only here, so setMargins and
     * setSeparateImagePadding affect only items that are created after those calls.
     */
    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams;
        if (getOrientation() == VERTICAL) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        } else {
            layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        }
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        imageView.setLayoutParams(layoutParams);
        imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imageView.setSelected(false);
        imageView.setOnClickListener(this);
        imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    /**
     * Precedence is not-supported first, then selected, then normal. A new drawable is built on
     * every call, so colour changes take effect at the next updateViews.
     */
    private Drawable createBackground(int i) {
        float cornerRadius = getResources().getDimensionPixelSize(DimenIds.iOS_segment_corner_radius);
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        if (isSupportedIndex(i)) {
            if (isSelectedIndex(i)) {
                shapeDrawable.getPaint().setColor(backgroundSelected);
            } else {
                shapeDrawable.getPaint().setColor(backgroundNormal);
            }
        } else {
            shapeDrawable.getPaint().setColor(backgroundNotSupported);
        }
        return shapeDrawable;
    }

    private int getSeparateCount() {
        return separateImageIds.size();
    }

    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    /**
     * Returns the live list, not a copy, so edits made through it show at the next updateViews.
     */
    public List<Integer> getSelectedIndexList() {
        return selectedIndexList;
    }

    /**
     * Children are matched to the id list by adding or removing at the end. Example: with 2
     * children and 4 ids, items are added for indices 2 and 3. With 5 children and 3 ids, the
     * children at indices 4 and then 3 are removed.
     */
    public void updateViews() {
        int separateCount = getSeparateCount();
        int childCount = getChildCount();
        if (separateCount != childCount) {
            for (int i = childCount; i < separateCount; i++) {
                addView(createImageView());
            }
            for (int i = childCount; i > separateCount; i--) {
                removeView(getChildAt(i - 1));
            }
        }
        for (int i = 0; i < separateCount; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            // Each id is unboxed here, so a null entry in the list throws.
            imageView.setImageResource(((Integer) separateImageIds.get(i)).intValue());
            imageView.setBackground(createBackground(i));
            // Without tint support, the image keeps whatever tint list it already had.
            if (supportedTintColor) {
                imageView.setImageTintList(getTintList(i));
            }
        }
        // The container's own background is cleared on every pass, so only the per-item
        // backgrounds are shown.
        setBackground(null);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The old value passed to the listener is always 0, and a tap on a not-supported item is
        // dropped.
        int index = indexOfChild(view);
        if (isSupportedIndex(index) && onChangedListener != null) {
            onChangedListener.onChange(this, 0, index, IOSStyleView.OnChangeType.UIClick);
        }
    }

    /**
     * Null or empty input is ignored and the previous list is kept.
     */
    public void setNotSupportIndexList(List<Integer> list) {
        if (list != null && list.size() > 0) {
            notSupportedIndexList = list;
        }
    }

    public void setOnChangedListener(ChangeListener changeListener) {
        this.onChangedListener = changeListener;
    }

    /**
     * Null is ignored, but an empty list is accepted and clears the selection at the next
     * updateViews.
     */
    public void setSelectedIndexList(List<Integer> list) {
        if (list != null) {
            selectedIndexList = list;
        }
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public void setSeparateBackgroundNormal(int color) {
        this.backgroundNormal = color;
    }

    public void setSeparateBackgroundNotSupported(int color) {
        this.backgroundNotSupported = color;
    }

    public void setSeparateBackgroundSelected(int color) {
        this.backgroundSelected = color;
    }

    public void setSeparateBackgroundUnSupport(int color) {
        this.backgroundNotSupported = color;
    }

    public void setSeparateForegroundNormal(int color) {
        this.foregroundNormal = color;
    }

    public void setSeparateForegroundNotSupported(int color) {
        this.foregroundNotSupported = color;
    }

    public void setSeparateForegroundSelected(int color) {
        this.foregroundSelected = color;
    }

    /**
     * Null or empty input is ignored. The list is stored as given rather than copied, so later
     * edits to it change the item count at the next updateViews.
     */
    public void setSeparateImageId(List<Integer> list) {
        if (list != null && list.size() > 0) {
            separateImageIds = list;
        }
    }

    public void setSeparateImagePadding(int padding) {
        this.imagePadding = padding;
    }

    public void setSupportedTintColor(boolean supported) {
        this.supportedTintColor = supported;
    }
}
