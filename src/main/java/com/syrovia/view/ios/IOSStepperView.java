/*
 * Turns a two-segment IOSSegmentView into a stepper: segment 0 decrements value and segment 1
 * increments it, within minValue and maxValue. updateButtons keeps each button enabled only while
 * a step in that direction stays in range, and onPrev and onNext check that enabled state before
 * stepping. Each step reports the old and new value to changeListener. The range setters keep
 * minValue at or below maxValue and move value into the range or widen the range around it, then
 * refresh the buttons.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.resource2.DrawableResources;
import com.syrovia.view.DrawableUtils;
import com.syrovia.view.StyleableRes;
import com.syrovia.view.ViewUtils;

public class IOSStepperView extends IOSSegmentView {
    protected int maxValue;
    protected int minValue;
    protected int value;

    public IOSStepperView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The default bounds reach the int extremes, with the minimum one above Integer.MIN_VALUE.
        this.minValue = Integer.MIN_VALUE + 1;
        this.maxValue = Integer.MAX_VALUE;
        this.value = 0;
        initAttributes(context, attributeSet, 0);
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int defStyle) {
        // Segments are cleared and then added in order, which fixes the previous button at index 0
        // and the next button at index 1. The getters and setters below rely on those indices.
        clearSegments();
        IOSTextView prevButton = addSegment("");
        ViewUtils.setCompoundDrawables(prevButton, DrawableResources.icon_prev);
        // A single hold listener serves both buttons and only reports progress. It sends 0 for a
        // held previous button from the first repeat on, and 1 for the next button only when the
        // count is exactly 1.
        DrawableUtils.HoldListener holdListener = new DrawableUtils.HoldListener() {
            @Override // com.syrovia.view.DrawableUtils.HoldListener
            public void onPrevHold(View view, long count) {
                if (count >= 1 && IOSStepperView.this.progressListener != null) {
                    IOSStepperView.this.progressListener.onProgress(0);
                }
            }

            @Override // com.syrovia.view.DrawableUtils.HoldListener
            public void onNextHold(View view, long count) {
                if (1 == count && IOSStepperView.this.progressListener != null) {
                    IOSStepperView.this.progressListener.onProgress(1);
                }
            }
        };
        new DrawableUtils(new View.OnClickListener() {
            public void onClick(View view) {
                IOSStepperView.this.onPrev(IOSStyleView.OnChangeType.UIPrev);
            }
        }, prevButton, holdListener);
        IOSTextView nextButton = addSegment("");
        ViewUtils.setCompoundDrawables(nextButton, DrawableResources.icon_next);
        new DrawableUtils(new View.OnClickListener() {
            public void onClick(View view) {
                IOSStepperView.this.onNext(IOSStyleView.OnChangeType.UINext);
            }
        }, nextButton, holdListener);
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, StyleableRes.IOSStepperView);
        // Minimum and maximum are read before value, because the default for value is computed
        // from both of them.
        this.minValue = attrs.getInt(StyleableRes.IOSStepperView_stepperMinValue, this.minValue);
        this.maxValue = attrs.getInt(StyleableRes.IOSStepperView_stepperMaxValue, this.maxValue);
        // The midpoint is summed as a long so it cannot overflow. With the default bounds,
        // (-2147483647 + 2147483647) / 2 gives 0; with bounds 0 and 10 it gives 5.
        this.value = attrs.getInt(StyleableRes.IOSStepperView_stepperValue, (int) (((long) this.minValue + this.maxValue) / 2));
        attrs.recycle();
        // The enabled state of the buttons is what onPrev and onNext check, so it has to be set
        // once the value is known.
        updateButtons();
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getValue() {
        return this.value;
    }

    public void setNextEnabled(boolean enabled) {
        getSegmentView(1).setEnabled(enabled);
    }

    public void setPrevEnabled(boolean enabled) {
        getSegmentView(0).setEnabled(enabled);
    }

    /**
     * Left empty, so the buttons never show as selected.
     */
    @Override // com.syrovia.view.ios.IOSSegmentView
    protected void setSegmentSelected(int index, boolean selected) {
    }

    public boolean isNextEnabled() {
        return getSegmentView(1).isEnabled();
    }

    public boolean isPrevEnabled() {
        return getSegmentView(0).isEnabled();
    }

    protected void onNext(IOSStyleView.OnChangeType onChangeType) {
        // Next is enabled only while value is below maxValue, so the increment cannot pass the
        // maximum or overflow. The listener receives the old value (value - 1) and then the new
        // one.
        if (isNextEnabled()) {
            this.value++;
            updateButtons();
            if (this.changeListener != null) {
                this.changeListener.onChange(this, this.value - 1, this.value, onChangeType);
            }
        }
    }

    protected void onPrev(IOSStyleView.OnChangeType onChangeType) {
        // Previous is enabled only while value is above minValue, so the decrement stays at or
        // above the minimum. The listener receives the old value (value + 1) and then the new one.
        if (isPrevEnabled()) {
            this.value--;
            updateButtons();
            if (this.changeListener != null) {
                this.changeListener.onChange(this, this.value + 1, this.value, onChangeType);
            }
        }
    }

    /**
     * Example: minimum 0, maximum 10 and value 10 leave previous enabled and next disabled.
     */
    public void updateButtons() {
        setPrevEnabled(this.value > this.minValue);
        setNextEnabled(this.value < this.maxValue);
    }

    /**
     * A maximum below the minimum pulls the minimum down with it, and value is clamped to the
     * maximum. Example: minimum 5 and value 7, then setMaxValue(3), gives minimum 3, maximum 3 and
     * value 3. No change is reported to the listener.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (this.minValue > this.maxValue) {
            this.minValue = this.maxValue;
        }
        if (this.value > maxValue) {
            this.value = maxValue;
            updateButtons();
            return;
        }
        updateButtons();
    }

    /**
     * A minimum above the maximum pushes the maximum up with it, and value is raised to the
     * minimum. No change is reported to the listener.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (this.maxValue < this.minValue) {
            this.maxValue = minValue;
        }
        if (this.value < minValue) {
            this.value = minValue;
            updateButtons();
            return;
        }
        updateButtons();
    }

    /**
     * The range widens to include the new value rather than clamping it. Example: minimum 0 and
     * maximum 10, then setValue(15), gives maximum 15 with next disabled. No change is reported to
     * the listener.
     */
    public void setValue(int value) {
        if (this.minValue > value) {
            this.minValue = value;
        }
        if (this.maxValue < value) {
            this.maxValue = value;
        }
        if (this.value != value) {
            this.value = value;
            updateButtons();
            return;
        }
        updateButtons();
    }
}
