package com.syrovia.view.ios;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view coloured like IOSImageView: the view's state picks a lighting colour, which is blended
 * with the text colour set on the view; the result colours the text and tints the compound
 * drawables.
 */
public class IOSTextView extends AppCompatTextView {

    /**
     * White leaves the text colour as set.
     */
    protected int lightingColorNormal = Color.WHITE;
    protected int lightingColorPressed;
    protected int lightingColorSelected;
    /**
     * Half transparent by default, so a disabled view shows its text faded.
     */
    protected int lightingColorDisabled = 0x80FFFFFF;

    /**
     * The text colour set on the view, before lighting.
     */
    protected int foregroundColor;
    private int currentColor;
    private boolean initialized;

    public IOSTextView(Context context) {
        this(context, null);
    }

    public IOSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        foregroundColor = getCurrentTextColor();
        initialized = true;
        applyLighting(true);
    }

    @Override
    public void setTextColor(int color) {
        if (!initialized) {
            super.setTextColor(color);
            return;
        }
        foregroundColor = color;
        applyLighting(true);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        if (initialized)
            applyLighting(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (initialized)
            applyLighting(false);
    }

    /**
     * Same order as IOSImageView: disabled first, even when 0; pressed and selected only when
     * non-zero; normal otherwise.
     */
    private void applyLighting(boolean force) {
        int[] state = getDrawableState();
        int lightingColor;
        if (!StateSet.stateSetMatches(ENABLED_STATE_SET, state)) {
            lightingColor = lightingColorDisabled;
        } else if (lightingColorPressed != 0 && StateSet.stateSetMatches(PRESSED_STATE_SET, state)) {
            lightingColor = lightingColorPressed;
        } else if (lightingColorSelected != 0 && StateSet.stateSetMatches(SELECTED_STATE_SET, state)) {
            lightingColor = lightingColorSelected;
        } else {
            lightingColor = lightingColorNormal;
        }
        if (!force && lightingColor == currentColor)
            return;
        currentColor = lightingColor;

        int color = IOSImageView.blendColors(lightingColor, foregroundColor);
        super.setTextColor(color);
        ColorFilter filter = IOSImageView.createColorFilter(color);
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(filter);
        }
    }

    public void setLightingColorNormal(int color) {
        if (lightingColorNormal != color) {
            lightingColorNormal = color;
            applyLighting(true);
        }
    }

    public void setLightingColorPressed(int color) {
        if (lightingColorPressed != color) {
            lightingColorPressed = color;
            applyLighting(true);
        }
    }

    public void setLightingColorSelected(int color) {
        if (lightingColorSelected != color) {
            lightingColorSelected = color;
            applyLighting(true);
        }
    }

    public void setLightingColorDisabled(int color) {
        if (lightingColorDisabled != color) {
            lightingColorDisabled = color;
            applyLighting(true);
        }
    }
}
