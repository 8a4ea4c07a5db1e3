/*
 * Segmented control built on a LinearLayout. The segments list holds the labels, and one child
 * text view per label shows each of them, in the same order and at equal weight along the
 * orientation. refreshSegments brings the children into line with the list and rebuilds their
 * state-list backgrounds, rounding only the outer corners of the first and last segments. Padding
 * and separator margins leave gaps through which the container background shows; by default that
 * background is a rounded rectangle in the selected background color. selectedIndex tracks the
 * selection (-1 for none): a click moves it and notifies the ChangeListener, while
 * setSelectedIndex moves it silently.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;
import com.syrovia.view.StyleableRes;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ProgressCallback;

import view.ios.ChangeListener;

import java.util.ArrayList;

public class IOSSegmentView extends LinearLayout implements View.OnClickListener {

    /**
     * Labels in display order; once refreshSegments has run, child i of this layout shows element
     * i.
     */
    protected final ArrayList segments = new ArrayList();
    protected ChangeListener changeListener;
    protected int seperatorWidth;
    protected int segmentTextSize;
    protected int foregroundNormal;
    protected int foregroundSelected;
    protected int foregroundDisabled;
    protected int backgroundNormal;
    protected int backgroundSelected;
    protected int backgroundPressed;
    /**
     * -1 when nothing is selected; otherwise an index into segments whose child view is marked
     * selected.
     */
    protected int selectedIndex = -1;
    protected ProgressCallback progressListener;
    /**
     * True while the container background is the one built by createBackgroundDrawable, so
     * refreshes and orientation changes rebuild it; a background drawable or color set by a caller
     * clears it.
     */
    protected boolean defaultBackground;

    public IOSSegmentView(Context context, AttributeSet set) {
        super(context, set);
        initAttributes(context, set, 0);
    }

    /**
     * Reads sizes and colors from the styled attributes, with dimension and color resources as
     * fallbacks. It then applies the default padding and background and loads the initial labels.
     */
    private void initAttributes(Context context, AttributeSet set, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(set, StyleableRes.IOSSegmentView);
        Resources resources = this.getResources();
        int defaultPixelSize = resources.getDimensionPixelSize(DimenIds.iOS_segment_seperator_width);
        seperatorWidth = array.getDimensionPixelSize(StyleableRes.IOSSegmentView_segmentSeperatorWidth, defaultPixelSize);
        defaultPixelSize = resources.getDimensionPixelSize(DimenIds.iOS_segment_text_size);
        segmentTextSize = array.getDimensionPixelSize(StyleableRes.IOSSegmentView_segmentTextSize, defaultPixelSize);
        int defaultColor = resources.getColor(ColorResources.iOS_segmentForegroundNormal);
        foregroundNormal = array.getColor(StyleableRes.IOSSegmentView_segmentForegroundNormal, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_segmentBackgroundNormal);
        backgroundNormal = array.getColor(StyleableRes.IOSSegmentView_segmentBackgroundNormal, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_segmentForegroundSelected);
        foregroundSelected = array.getColor(StyleableRes.IOSSegmentView_segmentForegroundSelected, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_segmentBackgroundSelected);
        backgroundSelected = array.getColor(StyleableRes.IOSSegmentView_segmentBackgroundSelected, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_segmentBackgroundPressed);
        backgroundPressed = array.getColor(StyleableRes.IOSSegmentView_segmentBackgroundPressed, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_segmentForegroundDisabled);
        foregroundDisabled = array.getColor(StyleableRes.IOSSegmentView_segmentForegroundDisabled, defaultColor);
        // Only a zero or negative left padding counts as unset; the border-width resource then
        // becomes padding on all four sides.
        if (this.getPaddingLeft() <= 0) {
            int active = resources.getDimensionPixelSize(DimenIds.iOS_segment_border_width);
            this.setPadding(active, active, active, active);
        }

        // Passing null goes through setBackgroundDrawable, which substitutes the default rounded
        // background and sets defaultBackground.
        if (this.getBackground() == null) {
            this.setBackground((Drawable) null);
        }

        // The labels come from one string attribute; a missing attribute gives null, which
        // TextUtils.isEmpty turns into no segments.
        this.setSegments(array.getString(StyleableRes.IOSSegmentView_segmentContentList));
        array.recycle();
    }

    public IOSTextView addSegment(CharSequence charSequence) {
        return this.addSegmentWithTag(charSequence, null);
    }

    public IOSTextView addSegmentWithTag(CharSequence charSequence, Object object) {
        return this.insertSegment(this.getSegmentCount(), charSequence, object);
    }

    /**
     * Empties the list; refreshSegments then removes every child and, because selectedIndex is now
     * past the end, clears the selection.
     */
    public void clearSegments() {
        this.segments.clear();
        this.refreshSegments();
    }

    /**
     * Bounds are checked against the child count, so an out-of-range index returns null instead of
     * throwing.
     */
    public IOSTextView getSegmentView(int index) {
        return index >= 0 && index < this.getChildCount() ? (IOSTextView) this.getChildAt(index) : null;
    }

    /**
     * Returns null and changes nothing when the label is null. An index outside 0..count goes to
     * ArrayList.add and throws IndexOutOfBoundsException before any view is added.
     */
    public IOSTextView insertSegment(int index, CharSequence charSequence, Object object) {
        if (charSequence == null) {
            return null;
        } else {
            this.segments.add(index, charSequence);
            // Keeps the selection on the same label: inserting at or before the selected position
            // shifts it right. E.g. with 1 selected, an insert at 1 gives 2, and the old child
            // moves to position 2 with its selected state.
            if (this.selectedIndex >= index) {
                this.selectedIndex++;
            }
            IOSTextView iosTextView = this.createSegmentView(index);
            iosTextView.setTag(object);
            this.addView(iosTextView, index);
            // The new view at 0 was created without a leading margin, so the child it pushed to
            // position 1 needs one now that a separator sits before it.
            if (index == 0 && this.getChildCount() > 1) {
                View formerFirst = this.getChildAt(1);
                LayoutParams formerParams = (LayoutParams) formerFirst.getLayoutParams();
                if (this.getOrientation() == VERTICAL) {
                    formerParams.topMargin = this.seperatorWidth;
                } else {
                    formerParams.leftMargin = this.seperatorWidth;
                }
                formerFirst.setLayoutParams(formerParams);
            }
            // The counts already match here, so this only relabels and rebuilds every background;
            // that is needed because the former first or last segment may now be a middle one.
            this.refreshSegments();
            return iosTextView;
        }
    }

    protected IOSTextView createSegmentView(int index) {
        IOSTextView iosTextView = new IOSTextView(this.getContext());
        LayoutParams params;
        if (this.getOrientation() == VERTICAL) {
            // -1 is MATCH_PARENT across the axis; the size along the axis is 0 with weight 1, so
            // all segments share the length equally.
            params = new LayoutParams(-1, 0, 1.0F);
            params.gravity = Gravity.CENTER;
            if (index > 0) {
                params.topMargin = this.seperatorWidth;
            }

            iosTextView.setLayoutParams(params);
        } else {
            params = new LayoutParams(0, -1, 1.0F);
            params.gravity = Gravity.CENTER;
            if (index > 0) {
                params.leftMargin = this.seperatorWidth;
            }

            iosTextView.setLayoutParams(params);
        }

        if (this.segmentTextSize > 0) {
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel size read in
            // initAttributes; a size of 0 or less keeps the view's own text size.
            iosTextView.setTextSize(0, this.segmentTextSize);
        }

        // Text is drawn white, and the per-state colors go to the view's lighting setters; pressed
        // gets 0, while pressed feedback comes from the segment background's pressed state.
        iosTextView.setTextColor(Color.WHITE);
        iosTextView.setLightingColorNormal(this.foregroundNormal);
        iosTextView.setLightingColorPressed(0);
        iosTextView.setLightingColorSelected(this.foregroundSelected);
        iosTextView.setLightingColorDisabled(this.foregroundDisabled);
        iosTextView.setGravity(Gravity.CENTER);
        iosTextView.setSelected(false);
        // Clicks come back to onClick, which finds the segment by its child position.
        iosTextView.setOnClickListener(this);
        iosTextView.setSingleLine(true);
        iosTextView.setVisibility(VISIBLE);
        return iosTextView;
    }

    public int getBackgroundNormal() {
        return this.backgroundNormal;
    }

    public int getBackgroundPressed() {
        return this.backgroundPressed;
    }

    public int getBackgroundSelected() {
        return this.backgroundSelected;
    }

    public int getForegroundDisabled() {
        return this.foregroundDisabled;
    }

    public int getForegroundNormal() {
        return this.foregroundNormal;
    }

    public int getForegroundSelected() {
        return this.foregroundSelected;
    }

    public int getSegmentCount() {
        return this.segments.size();
    }

    /**
     * Returns null when nothing is selected.
     */
    public CharSequence getSelectedContent() {
        return this.selectedIndex < 0 ? null : (CharSequence) this.segments.get(this.selectedIndex);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getSeperatorWidth() {
        return this.seperatorWidth;
    }

    /**
     * Rounded on all four corners in backgroundSelected; through the padding and separator margins
     * it shows as the border and the dividers between segments.
     */
    protected Drawable createBackgroundDrawable() {
        Resources resources = this.getResources();
        int radiusDimension = resources.getDimensionPixelSize(DimenIds.iOS_segment_corner_radius);
        float[] shapeRadius = new float[]{
                (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension
        };
        RoundRectShape roundRectShape = new RoundRectShape(shapeRadius, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(this.backgroundSelected);
        return shapeDrawable;
    }

    // 0 = first segment, 1 = middle segment, 2 = last segment; only the outer corners are rounded.
    protected Drawable createSegmentDrawable(int index) {
        int segmentTypeIndex;
        // Index 0 always takes the first type, even for a lone segment, which the shape code below
        // rounds fully. E.g. with 3 segments, 0 is first, 1 is middle and 2 is last.
        if (index <= 0) {
            segmentTypeIndex = 0;
        } else if (index + 1 >= this.getSegmentCount()) {
            segmentTypeIndex = 2;
        } else {
            segmentTypeIndex = 1;
        }

        Drawable selectedSegmentDrawable;
        Drawable pressedSegmentDrawable;
        Drawable normalSegmentDrawable;
        // Middle segments have no rounded corners, so plain color drawables suffice.
        if (segmentTypeIndex == 1) {
            selectedSegmentDrawable = new ColorDrawable(this.backgroundSelected);
            pressedSegmentDrawable = new ColorDrawable(this.backgroundPressed);
            normalSegmentDrawable = new ColorDrawable(this.backgroundNormal);
        } else {
            Resources resources = this.getResources();
            RoundRectShape roundRectShape;
            int radiusDimension = resources.getDimensionPixelSize(DimenIds.iOS_segment_corner_radius);
            float[] shapeRadius;
            // RoundRectShape takes x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left; a lone segment rounds all four.
            if (segmentTypeIndex == 0 && this.getSegmentCount() <= 1) {
                shapeRadius = new float[]{
                        (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension
                };
            } else if (segmentTypeIndex == 0) {
                // First segment: vertical rounds the top pair (top-left, top-right); horizontal
                // rounds the left pair (top-left, bottom-left).
                if (this.getOrientation() == VERTICAL) {
                    shapeRadius = new float[]{
                            (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, 0.0f, 0.0f, 0.0f, 0.0f
                    };
                } else {
                    shapeRadius = new float[]{
                            (float) radiusDimension, (float) radiusDimension, 0.0f, 0.0f, 0.0f, 0.0f, (float) radiusDimension, (float) radiusDimension
                    };
                }
            } else if (this.getOrientation() == VERTICAL) {
                // Last segment: vertical rounds bottom-right and bottom-left; horizontal rounds
                // top-right and bottom-right.
                shapeRadius = new float[]{
                        0.0f, 0.0f, 0.0f, 0.0f, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension
                };
            } else {
                shapeRadius = new float[]{
                        0.0f, 0.0f, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, (float) radiusDimension, 0.0f, 0.0f
                };
            }

            // All three state drawables share one shape and differ only in paint color.
            roundRectShape = new RoundRectShape(shapeRadius, null, null);
            ShapeDrawable selectedShapeDrawable = new ShapeDrawable(roundRectShape);
            selectedShapeDrawable.getPaint().setColor(this.backgroundSelected);
            selectedSegmentDrawable = selectedShapeDrawable;
            ShapeDrawable pressedShapeDrawable = new ShapeDrawable(roundRectShape);
            pressedShapeDrawable.getPaint().setColor(this.backgroundPressed);
            pressedSegmentDrawable = pressedShapeDrawable;
            ShapeDrawable normalShapeDrawable = new ShapeDrawable(roundRectShape);
            normalShapeDrawable.getPaint().setColor(this.backgroundNormal);
            normalSegmentDrawable = normalShapeDrawable;
        }

        // StateListDrawable uses the first matching entry, so selected outranks pressed.
        // EMPTY_STATE_SET matches any state, so it must stay last as the fallback.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(SELECTED_STATE_SET, selectedSegmentDrawable);
        stateListDrawable.addState(PRESSED_STATE_SET, pressedSegmentDrawable);
        stateListDrawable.addState(EMPTY_STATE_SET, normalSegmentDrawable);
        return stateListDrawable;
    }

    /**
     * Moves the selection without notifying changeListener. An index at or beyond the count is
     * ignored, and any negative index clears the selection. E.g. with 3 segments and 1 selected: 5
     * does nothing, -7 deselects child 1 and stores -1, and 1 again does nothing.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex >= this.getSegmentCount()) {
            return;
        } else {
            if (selectedIndex < 0) {
                if (this.selectedIndex < 0) {
                    return;
                }

                selectedIndex = -1;
            } else if (this.selectedIndex == selectedIndex) {
                return;
            }

            // Deselecting the old child before selecting the new one keeps at most one child
            // marked selected.
            int idx = this.selectedIndex;
            if (idx >= 0) {
                this.setSegmentSelected(idx, false);
            }

            this.selectedIndex = selectedIndex;
            if (selectedIndex >= 0) {
                this.setSegmentSelected(selectedIndex, true);
            }

        }
    }

    protected void setSegmentSelected(int index, boolean selected) {
        // Bounds use the segment count, so a stale index whose child was just removed is skipped
        // rather than dereferenced.
        if (index >= 0 && index < this.getSegmentCount()) {
            this.getChildAt(index).setSelected(selected);
        }
    }

    /**
     * Reconciles children with the list by appending or removing at the end. It then relabels
     * every child and rebuilds every background, since a segment's shape depends on the total
     * count. E.g. with 2 children and 4 labels, children 2 and 3 are appended with separator
     * margins, then all four get text and drawables.
     */
    protected void refreshSegments() {
        int segmentCount = this.getSegmentCount();
        int childCount = this.getChildCount();
        int index;
        if (segmentCount != childCount) {
            // At most one of the two loops runs: the first when labels outnumber children, the
            // second when children outnumber labels, trimming from the last child.
            for (index = childCount; index < segmentCount; index++) {
                this.addView(this.createSegmentView(index));
            }

            for (index = childCount; index > segmentCount; index--) {
                this.removeView(this.getChildAt(index - 1));
            }
        }

        for (index = 0; index < segmentCount; index++) {
            IOSTextView segmentView = (IOSTextView) this.getChildAt(index);
            segmentView.setText((CharSequence) this.segments.get(index));
            segmentView.setBackgroundDrawable(this.createSegmentDrawable(index));
        }

        // A selection past the new end is cleared; the deselect inside is skipped because that
        // child no longer exists.
        if (this.selectedIndex >= this.getSegmentCount()) {
            this.setSelectedIndex(-1);
        }

        // A default container background is rebuilt on every refresh. This also picks up a
        // new backgroundSelected.
        if (this.defaultBackground) {
            this.setBackground((Drawable) null);
        }
    }

    private void resetSegmentLayoutParams() {
        boolean vertical = this.getOrientation() == VERTICAL;
        for (int i = 0; i < this.getChildCount(); i++) {
            // Orientation decides which size is 0 and which margin carries the separator, so every
            // child gets fresh params; reusing the old ones would keep the previous axis's margin.
            LayoutParams params = vertical ? new LayoutParams(-1, 0, 1.0F) : new LayoutParams(0, -1, 1.0F);
            params.gravity = Gravity.CENTER;
            if (i > 0) {
                if (vertical) {
                    params.topMargin = this.seperatorWidth;
                } else {
                    params.leftMargin = this.seperatorWidth;
                }
            }
            this.getChildAt(i).setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View view) {
        // Only this layout's own children resolve to a non-negative index.
        int clickedIndex = this.indexOfChild(view);
        if (clickedIndex >= 0) {
            int previousIndex = this.selectedIndex;
            // Clicking the already selected segment does nothing: there is no deselect by click
            // and no callback. Otherwise the listener gets the previous index, which may be -1,
            // and the new one.
            if (clickedIndex != previousIndex) {
                if (previousIndex >= 0) {
                    this.setSegmentSelected(previousIndex, false);
                }

                this.selectedIndex = clickedIndex;
                this.setSegmentSelected(clickedIndex, true);
                if (this.changeListener != null) {
                    this.changeListener.onChange(this, previousIndex, clickedIndex, IOSStyleView.OnChangeType.UIClick);
                }

            }
        }
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Routes through setBackgroundDrawable, so passing null always means the default rounded
        // background.
        this.setBackgroundDrawable(drawable);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Clearing the flag keeps refreshSegments and setOrientation from replacing the color with
        // the default background.
        this.defaultBackground = false;
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Null requests the default background built from backgroundSelected; any other drawable
        // is used as given.
        if (drawable == null) {
            this.defaultBackground = true;
            drawable = this.createBackgroundDrawable();
        } else {
            this.defaultBackground = false;
        }

        super.setBackgroundDrawable(drawable);
    }

    public void setBackgroundNormal(int backgroundNormal) {
        if (this.backgroundNormal != backgroundNormal) {
            this.backgroundNormal = backgroundNormal;
            // Background colors live in the per-segment drawables, so a change rebuilds all of
            // them.
            this.refreshSegments();
        }

    }

    public void setBackgroundPressed(int backgroundPressed) {
        if (this.backgroundPressed != backgroundPressed) {
            this.backgroundPressed = backgroundPressed;
            this.refreshSegments();
        }

    }

    public void setBackgroundSelected(int backgroundSelected) {
        if (this.backgroundSelected != backgroundSelected) {
            this.backgroundSelected = backgroundSelected;
            // Rebuilding also refreshes the default container background, which is painted in this
            // color.
            this.refreshSegments();
        }

    }

    public void setBorderWidth(int borderWidth) {
        // The container background shows through this padding as the border.
        this.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    public void setForegroundDisabled(int color) {
        if (this.foregroundDisabled != color) {
            this.foregroundDisabled = color;
            // Foreground colors are pushed to existing children directly; children created later
            // read the field in createSegmentView.
            int childCount = this.getChildCount();

            for (int index = 0; index < childCount; index++) {
                IOSTextView segmentView = (IOSTextView) this.getChildAt(index);
                segmentView.setLightingColorDisabled(color);
            }

        }
    }

    public void setForegroundNormal(int color) {
        if (this.foregroundNormal != color) {
            this.foregroundNormal = color;
            int childCount = this.getChildCount();

            for (int index = 0; index < childCount; index++) {
                IOSTextView segmentView = (IOSTextView) this.getChildAt(index);
                segmentView.setLightingColorNormal(color);
            }

        }
    }

    public void setForegroundSelected(int color) {
        if (this.foregroundSelected != color) {
            this.foregroundSelected = color;
            int childCount = this.getChildCount();

            for (int index = 0; index < childCount; index++) {
                IOSTextView segmentView = (IOSTextView) this.getChildAt(index);
                segmentView.setLightingColorSelected(color);
            }

        }
    }

    public void setOnChangedListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOpeProgressListener(ProgressCallback progressCallback) {
        this.progressListener = progressCallback;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // LinearLayout's constructor can call setOrientation before this class's field
        // initializers run, while segments is still null; the relayout is skipped then.
        if (this.segments == null) {
            return;
        }
        // Moves the separator margins to the new axis; refreshSegments then rebuilds drawables
        // whose rounded corners depend on orientation.
        this.resetSegmentLayoutParams();
        this.refreshSegments();
        if (this.defaultBackground) {
            this.setBackground((Drawable) null);
        }

        this.invalidate();
    }

    public void setSegmentCount(int segmentCount) {
        // Trims labels from the end or pads with empty strings to reach the count; zero or
        // negative clears. E.g. 5 labels with a count of 3 lose the last two, and 2 labels with a
        // count of 4 gain two empty ones.
        if (segmentCount <= 0) {
            this.clearSegments();
        } else if (this.getSegmentCount() != segmentCount) {
            while (true) {
                if (this.getSegmentCount() <= segmentCount) {
                    while (this.getSegmentCount() < segmentCount) {
                        this.segments.add("");
                    }

                    this.refreshSegments();
                    break;
                }

                this.segments.remove(this.getSegmentCount() - 1);
            }
        }

    }

    public void setSegments(String segmentContentList) {
        // A null or empty string clears all segments; otherwise StringUtils.split produces the
        // labels.
        if (TextUtils.isEmpty(segmentContentList)) {
            this.setSegments(new String[0]);
        } else {
            String[] segmentContent = StringUtils.split(segmentContentList);
            this.setSegments(segmentContent);
        }
    }

    public void setSeperatorWidth(int seperatorWidth) {
        if (this.seperatorWidth != seperatorWidth) {
            this.seperatorWidth = seperatorWidth;
            int childCount = this.getChildCount();

            // Starts at child 1 because the first child carries no separator margin; only the
            // margin on the current axis changes.
            for (int childIndex = 1; childIndex < childCount; childIndex++) {
                View childAt = this.getChildAt(childIndex);
                LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                if (this.getOrientation() == VERTICAL) {
                    layoutParams.topMargin = seperatorWidth;
                } else {
                    layoutParams.leftMargin = seperatorWidth;
                }

                childAt.setLayoutParams(layoutParams);
            }
        }

    }

    public void setSegments(CharSequence[] collection) {
        // Replaces all labels, skipping null entries; a null array clears. The selection index is
        // kept unless refreshSegments finds it past the new end.
        this.segments.clear();
        if (collection != null) {
            CharSequence[] charSequenceArray = collection;

            for (CharSequence charSequence : charSequenceArray) {
                if (charSequence != null) {
                    this.segments.add(charSequence);
                }
            }
        }

        this.refreshSegments();
    }

    public void setSegments(Iterable<?> collection) {
        // Same as the array form, but each non-null element is stored as its toString text.
        this.segments.clear();
        if (collection != null) {
            Iterable iterable = collection;

            for (Object new_segment : iterable) {
                if (new_segment != null) {
                    this.segments.add(new_segment.toString());
                }
            }
        }

        this.refreshSegments();
    }

    public void setSegments(Object content) {
        // Dispatches on the runtime type. A String is split; an Integer or IntValue is looked up
        // through ResourceStrings.getString and passed on; arrays and iterables are copied.
        // Anything else, null included, clears the segments through the empty string.
        if (content instanceof String) {
            this.setSegments((String) content);
        } else if (content instanceof Integer) {
            this.setSegments(ResourceStrings.getString((Integer) content));
        } else if (content instanceof IntValue) {
            this.setSegments(ResourceStrings.getString(((IntValue) content).value));
        } else if (content instanceof CharSequence[]) {
            this.setSegments((CharSequence[]) content);
        } else if (content instanceof Iterable) {
            this.setSegments((Iterable<?>) content);
        } else {
            this.setSegments("");
        }

    }
}
