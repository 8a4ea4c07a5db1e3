/*
 * Shows a row or column of text items with rounded, state-dependent backgrounds, built from the
 * labels in separates, and keeps at most one item selected. Every setSeparates variant and
 * setSeparateCount rewrites separates and then calls updateViews. updateViews adds or removes
 * children from the end, relabels each child and rebuilds its background. Selection is stored in
 * selectedIndex and shown through each child's selected state, which picks the background through
 * a StateListDrawable and the text colour through the lighting colours. A tap only reports the old
 * and tapped indices to onChangedListener; the selection changes only when the caller calls
 * setSelectedIndex.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.TextViewCompat;

import com.syrovia.common.IntValue;
import com.syrovia.common.ColorResources;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DimenIds;
import com.syrovia.view.ProgressCallback;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.StyleableRes;

import view.ios.ChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IOSSeparateView extends LinearLayout implements View.OnClickListener {
    protected int backgroundNormal;
    protected int backgroundSelected;
    protected boolean backgroundColorSet;
    protected int foregroundNormal;
    protected int foregroundSelected;
    protected ChangeListener onChangedListener;
    protected ProgressCallback opeProgressListener;
    /**
     * Item labels as CharSequence or String. updateViews keeps the child at index i showing entry
     * i.
     */
    protected final ArrayList separates = new ArrayList();
    /**
     * -1 means no item is selected; any other value is a valid index into separates.
     */
    protected int selectedIndex = -1;
    protected int separateTextSize;
    protected int separatorWidth;
    protected List notSupportedIndexList = new ArrayList();
    protected int notSupportedColor;
    private int itemHeight;

    public IOSSeparateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadAttributes(context, attributeSet, 0);
    }

    /**
     * Every size and colour field is set before setSeparates runs at the end, because that call
     * builds the items and reads those fields.
     */
    private void loadAttributes(Context context, AttributeSet attributeSet, int defStyle) {
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, StyleableRes.IOSSeparateView);
        Resources resources = getResources();
        this.separatorWidth = attrs.getDimensionPixelSize(StyleableRes.IOSSeparateView_separatorWidth, resources.getDimensionPixelSize(DimenIds.iOS_segment_seperator_width));
        this.separateTextSize = attrs.getDimensionPixelSize(StyleableRes.IOSSeparateView_separateTextSize, resources.getDimensionPixelSize(DimenIds.iOS_segment_text_size));
        this.foregroundNormal = attrs.getColor(StyleableRes.IOSSeparateView_separateForegroundNormal, resources.getColor(ColorResources.iOS_separateForegroundNormal));
        this.backgroundNormal = attrs.getColor(StyleableRes.IOSSeparateView_separateBackgroundNormal, resources.getColor(ColorResources.iOS_separateBackgroundNormal));
        this.foregroundSelected = attrs.getColor(StyleableRes.IOSSeparateView_separateForegroundSelected, resources.getColor(ColorResources.iOS_separateForegroundSelected));
        this.backgroundSelected = attrs.getColor(StyleableRes.IOSSeparateView_separateBackgroundSelected, resources.getColor(ColorResources.iOS_separateBackgroundSelected));
        this.notSupportedColor = attrs.getColor(StyleableRes.IOSSeparateView_separateNotSupport, resources.getColor(ColorResources.MY_HIG_BACKGROUND_COLOR));
        this.itemHeight = (int) ResourceStrings.getDimension(DimenIds.sw_dp_48);
        // With no left padding, the container gets border-width padding on all four sides, which
        // leaves that gap around the items.
        if (getPaddingLeft() <= 0) {
            int borderWidth = resources.getDimensionPixelSize(DimenIds.iOS_segment_border_width);
            setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        }
        if (getBackground() == null) {
            setBackground(null);
        }
        setSeparates(attrs.getString(StyleableRes.IOSSeparateView_separateContentList));
        attrs.recycle();
    }

    /**
     * A null list is accepted here, because setNotSupportedIndexList stores null as given.
     */
    private boolean isNotSupported(int index) {
        return notSupportedIndexList != null && notSupportedIndexList.contains(index);
    }

    public void clearSeparates() {
        separates.clear();
        updateViews();
    }

    /**
     * Bounds are checked against the child count, so an index in range in separates but not yet
     * built returns null.
     */
    public IOSTextView getTextView(int index) {
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        return (IOSTextView) getChildAt(index);
    }

    /**
     * Only items after the first get the separator margin on the leading edge for the orientation.
     * That margin creates the gap between adjacent backgrounds.
     */
    protected IOSTextView createSeparateView(int index) {
        IOSTextView iOSTextView = new IOSTextView(getContext());
        if (getOrientation() == VERTICAL) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
            layoutParams.gravity = Gravity.CENTER;
            if (index > 0) {
                layoutParams.topMargin = separatorWidth;
            }
            iOSTextView.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams.gravity = Gravity.CENTER;
            if (index > 0) {
                layoutParams.leftMargin = separatorWidth;
            }
            iOSTextView.setLayoutParams(layoutParams);
        }
        iOSTextView.setHeight(itemHeight);
        // Vertical padding is a quarter of the spare height. Example: itemHeight 144 px and text
        // size 42 px give (144 - 42) / 4 = 25 px at the top and at the bottom.
        int verticalPadding = (itemHeight - separateTextSize) / 4;
        iOSTextView.setPadding(1, verticalPadding, 1, verticalPadding);
        // Opaque white is the base that the lighting colors below tint.
        iOSTextView.setTextColor(Color.WHITE);
        iOSTextView.setLightingColorNormal(foregroundNormal);
        // A pressed lighting colour of 0 is passed alongside the normal and selected ones.
        iOSTextView.setLightingColorPressed(0);
        iOSTextView.setLightingColorSelected(foregroundSelected);
        iOSTextView.setGravity(Gravity.CENTER);
        iOSTextView.setSelected(false);
        // Whether an item is clickable is decided only here, when the item is built. updateViews
        // reuses existing items, so a later change to the not-supported list alters only their
        // backgrounds.
        if (!isNotSupported(index)) {
            iOSTextView.setOnClickListener(this);
        }
        iOSTextView.setSingleLine(false);

        // On API 27 and up, text shrinks uniformly from separateTextSize down to 1 px. Otherwise the
        // size is fixed in pixels.
        if (separateTextSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(iOSTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(iOSTextView, 1, separateTextSize, iOSTextView.getAutoSizeStepGranularity(), 0);
        } else {
            iOSTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, separateTextSize);
        }
        iOSTextView.setVisibility(View.VISIBLE);
        return iOSTextView;
    }

    /**
     * A not-supported item gets one flat colour that ignores the selected state. Other items get a
     * state list, so selecting an item changes its background without a rebuild.
     */
    protected Drawable createBackground(int index) {
        float cornerRadius = getResources().getDimensionPixelSize(DimenIds.iOS_segment_corner_radius);
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
        if (isNotSupported(index)) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(notSupportedColor);
            return shapeDrawable;
        }
        ShapeDrawable selectedDrawable = new ShapeDrawable(roundRectShape);
        selectedDrawable.getPaint().setColor(backgroundSelected);
        ShapeDrawable normalDrawable = new ShapeDrawable(roundRectShape);
        normalDrawable.getPaint().setColor(backgroundNormal);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The selected state must be added first: a StateListDrawable uses the first matching
        // entry, and EMPTY_STATE_SET matches every state.
        stateListDrawable.addState(LinearLayout.SELECTED_STATE_SET, selectedDrawable);
        stateListDrawable.addState(LinearLayout.EMPTY_STATE_SET, normalDrawable);
        return stateListDrawable;
    }

    /**
     * An index at or beyond the item count is ignored. Any negative value means clear the
     * selection and is stored as -1. Example: with item 2 selected, setSelectedIndex(-5) deselects
     * child 2 and stores -1. Calling it again returns early because nothing is selected.
     */
    public void setSelectedIndex(int index) {
        if (index >= getSeparateCount()) {
            return;
        }
        if (index >= 0) {
            if (selectedIndex == index) {
                return;
            }
        } else if (selectedIndex < 0) {
            return;
        } else {
            index = -1;
        }
        if (selectedIndex >= 0) {
            setItemSelected(selectedIndex, false);
        }
        selectedIndex = index;
        if (index >= 0) {
            setItemSelected(index, true);
        }
    }

    public int getBackgroundNormal() {
        return backgroundNormal;
    }

    public int getBackgroundSelected() {
        return backgroundSelected;
    }

    public int getForegroundNormal() {
        return foregroundNormal;
    }

    public int getForegroundSelected() {
        return foregroundSelected;
    }

    /**
     * Returns the label stored for the selected index, or null when nothing is selected.
     */
    public CharSequence getSelectedContent() {
        if (selectedIndex < 0) {
            return null;
        }
        return (CharSequence) separates.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSeparateCount() {
        return separates.size();
    }

    public int getSeparateTextSize() {
        return separateTextSize;
    }

    public int getSeperatorWidth() {
        return separatorWidth;
    }

    /**
     * Out-of-range indices, including -1, are ignored. This lets callers pass selectedIndex
     * without checking it first.
     */
    protected void setItemSelected(int index, boolean selected) {
        if (index >= 0 && index < getSeparateCount()) {
            getChildAt(index).setSelected(selected);
        }
    }

    /**
     * Example: with 2 children and 4 labels, children are built for indices 2 and 3, so their
     * separator margins are right. With 4 children and 1 label, the children at indices 3, 2 and 1
     * are removed.
     */
    protected void updateViews() {
        int separateCount = getSeparateCount();
        int childCount = getChildCount();
        if (separateCount != childCount) {
            for (int i = childCount; i < separateCount; i++) {
                addView(createSeparateView(i));
            }
            for (int i = childCount; i > separateCount; i--) {
                removeView(getChildAt(i - 1));
            }
        }
        for (int i = 0; i < separateCount; i++) {
            IOSTextView iOSTextView = (IOSTextView) getChildAt(i);
            iOSTextView.setText(((CharSequence) separates.get(i)).toString());
            // A new background is built on every pass, which is how changes to the background
            // colours or the not-supported list reach existing items.
            iOSTextView.setBackgroundDrawable(createBackground(i));
        }
        // When the list shrinks past the selection, it is cleared. Example: selected 4 and 3 items
        // left gives setSelectedIndex(-1). That call's setItemSelected(4, false) is skipped by its
        // bounds check.
        if (selectedIndex >= getSeparateCount()) {
            setSelectedIndex(-1);
        }
        if (!backgroundColorSet) {
            setBackground(null);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The reported old value is the current selectedIndex, which stays unchanged. Only items
        // that were supported when they were built have this listener.
        int index = indexOfChild(view);
        CharSequence charSequence = (CharSequence) separates.get(index);
        if (onChangedListener != null) {
            onChangedListener.onChange(this, selectedIndex, index, IOSStyleView.OnChangeType.UIClick);
        }
    }

    @Override // android.view.View
    public void setBackground(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    @Override // android.view.View
    public void setBackgroundColor(int color) {
        backgroundColorSet = true;
        super.setBackgroundColor(color);
    }

    /**
     * Items are rebuilt only when the colour actually changes. The same applies to
     * setBackgroundSelected.
     */
    public void setBackgroundNormal(int color) {
        if (backgroundNormal != color) {
            backgroundNormal = color;
            updateViews();
        }
    }

    public void setBackgroundSelected(int color) {
        if (backgroundSelected != color) {
            backgroundSelected = color;
            updateViews();
        }
    }

    public void setBorderWidth(int width) {
        setPadding(width, width, width, width);
    }

    /**
     * Foreground colours are pushed to the existing items in place, without a rebuild, because the
     * text colour comes from the lighting colours rather than from a drawable.
     */
    public void setForegroundNormal(int color) {
        if (foregroundNormal != color) {
            foregroundNormal = color;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ((IOSTextView) getChildAt(i)).setLightingColorNormal(color);
            }
        }
    }

    public void setForegroundSelected(int color) {
        if (foregroundSelected != color) {
            foregroundSelected = color;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ((IOSTextView) getChildAt(i)).setLightingColorSelected(color);
            }
        }
    }

    /**
     * Nothing is redrawn here. Backgrounds follow the new list at the next updateViews, but
     * clickability changes only for items that are built after this call.
     */
    public void setNotSupportedIndexList(List<Integer> list) {
        notSupportedIndexList = list;
    }

    public void setOnChangedListener(ChangeListener changeListener) {
        onChangedListener = changeListener;
    }

    public void setOpeProgressListener(ProgressCallback progressCallback) {
        opeProgressListener = progressCallback;
    }

    @Override // android.widget.LinearLayout
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // LinearLayout's constructor calls this for android:orientation before this class's fields
        // are set; loadAttributes builds the items afterwards.
        if (separates == null) {
            return;
        }
        // Items keep the layout params of the orientation they were built for, so they are built
        // again.
        removeAllViews();
        updateViews();
        // Rebuilt items start unselected, so the stored selection is applied to the new child.
        setItemSelected(selectedIndex, true);
        if (!backgroundColorSet) {
            setBackground(null);
        }
        invalidate();
    }

    /**
     * A count of zero or less clears all items. Otherwise labels are dropped from the end or
     * padded with empty strings, so existing labels keep their places. Example: 2 labels and a
     * count of 4 leave the 2 labels followed by "" and "".
     */
    public void setSeparateCount(int count) {
        if (count <= 0) {
            clearSeparates();
        } else if (getSeparateCount() != count) {
            while (getSeparateCount() > count) {
                separates.remove(getSeparateCount() - 1);
            }
            while (getSeparateCount() < count) {
                separates.add("");
            }
            updateViews();
        }
    }

    public void setSeparateTextSize(int textSize) {
        if (separateTextSize != textSize) {
            separateTextSize = textSize;
            // The size is applied only when an item is built, so the items are built again.
            removeAllViews();
            updateViews();
            setItemSelected(selectedIndex, true);
        }
    }

    /**
     * An empty or null string gives no items. Any other string is split by StringUtils.split, and
     * each part becomes one label.
     */
    public void setSeparates(String text) {
        if (TextUtils.isEmpty(text)) {
            setSeparates(new String[0]);
        } else {
            setSeparates(StringUtils.split(text));
        }
    }

    /**
     * Margins are edited in place on the axis of the current orientation. Changing the orientation
     * later rebuilds the items with this width.
     */
    public void setSeperatorWidth(int width) {
        if (separatorWidth != width) {
            separatorWidth = width;
            int childCount = getChildCount();
            // The loop starts at 1 because the first item never has a separator margin.
            for (int i = 1; i < childCount; i++) {
                View childAt = getChildAt(i);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
                if (getOrientation() == VERTICAL) {
                    layoutParams.topMargin = width;
                } else {
                    layoutParams.leftMargin = width;
                }
                childAt.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Null elements are skipped, so the labels after a null move down one index. A null array
     * clears all items.
     */
    public void setSeparates(CharSequence[] charSequenceArr) {
        separates.clear();
        if (charSequenceArr != null) {
            for (CharSequence charSequence : charSequenceArr) {
                if (charSequence != null) {
                    separates.add(charSequence);
                }
            }
        }
        updateViews();
    }

    /**
     * Each element is stored as its toString() value and nulls are skipped. As with the array
     * form, later items shift down when one is skipped.
     */
    public void setSeparates(Iterable<?> iterable) {
        separates.clear();
        if (iterable != null) {
            Iterator<?> it = iterable.iterator();
            while (it.hasNext()) {
                Object item = it.next();
                if (item != null) {
                    separates.add(item.toString());
                }
            }
        }
        updateViews();
    }

    /**
     * An Integer or an IntValue is read as a string resource and then split. Any other type,
     * including null, gives an empty list.
     */
    public void setSeparates(Object value) {
        if (value instanceof String) {
            setSeparates((String) value);
        } else if (value instanceof Integer) {
            setSeparates(ResourceStrings.getString(((Integer) value).intValue()));
        } else if (value instanceof IntValue) {
            setSeparates(ResourceStrings.getString(((IntValue) value).value));
        } else if (value instanceof CharSequence[]) {
            setSeparates((CharSequence[]) value);
        } else if (value instanceof Iterable) {
            setSeparates((Iterable<?>) value);
        } else {
            setSeparates("");
        }
    }
}
