/*
 * Tints an image view's drawable by its state through a color filter. On each drawable-state
 * change it picks one of five lighting colors (disabled, pressed, focused, selected or normal).
 * blendColors multiplies that color with the foreground color, and createColorFilter turns the
 * product into a ColorMatrixColorFilter, cached across instances. currentColor remembers the last
 * lighting color applied, so a state change that keeps the same color skips the work;
 * refreshDrawableState and setForegroundColor reset it to 0 to force a rebuild. Stateful drawables
 * are left alone, and so is everything while drawableStateChangeable is false.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import com.syrovia.common.ColorValue;
import com.syrovia.view.DzImageView;
import com.syrovia.common.ColorResources;
import com.syrovia.view.StyleableRes;

import java.util.HashMap;

public class IOSImageView extends DzImageView {

    /**
     * Static and shared by every instance, so each read and write locks on the map itself; keys
     * are the boxed blended ARGB int.
     */
    protected static final HashMap colorFilterCache = new HashMap(7);
    /**
     * When false, drawableStateChanged leaves whatever filter is already set untouched.
     */
    protected boolean drawableStateChangeable = true;
    protected int lightingColorNormal;
    protected int lightingColorPressed;
    protected int lightingColorSelected;
    protected int lightingColorFocused;
    protected int lightingColorDisabled;
    protected int foregroundColor;
    /**
     * Lighting color whose filter was last applied; 0 means none yet, so the next state change
     * recomputes the filter.
     */
    protected int currentColor = 0;

    public IOSImageView(Context context, AttributeSet iOSImageView) {
        this(context, iOSImageView, 0);
    }

    // A low 24-bit value of 0x010201 marks a grayscale color; the alpha is still applied.
    public static int blendColors(int src, int dst) {
        // If either operand carries the marker, the result is a plain gray at the other operand's
        // luminance, and only the two alphas are multiplied.
        if ((src & 0xFFFFFF) == 0x10201) {
            int gray = ColorValue.luminance(dst);
            return Color.argb(Color.alpha(src) * Color.alpha(dst) / 255, gray, gray, gray);
        } else if ((dst & 0xFFFFFF) == 0x10201) {
            int gray = ColorValue.luminance(src);
            return Color.argb(Color.alpha(src) * Color.alpha(dst) / 255, gray, gray, gray);
        } else if (src == Color.WHITE) {
            return dst;
        } else if (dst == Color.WHITE) {
            return src;
        }
        // Each channel is multiplied and scaled back by 255; e.g. src 0xFF808080 with dst
        // 0xFFFF0000 gives alpha 255, red 128*255/255 = 128, green 0 and blue 0, i.e. 0xFF800000.
        return Color.argb(
                Color.alpha(src) * Color.alpha(dst) / 255,
                Color.red(src) * Color.red(dst) / 255,
                Color.green(src) * Color.green(dst) / 255,
                Color.blue(src) * Color.blue(dst) / 255
        );
    }

    /**
     * Builds or fetches the filter that scales each channel of the drawn image by the matching
     * channel of newColor. Opaque white would scale nothing, so it returns null, which makes
     * setColorFilter clear any filter.
     */
    public static ColorFilter createColorFilter(int newColor) {
        if (newColor == Color.WHITE) {
            return null;
        } else {
            HashMap cache = colorFilterCache;
            synchronized (cache) {
                if (colorFilterCache.containsKey(newColor)) {
                    return (ColorFilter) colorFilterCache.get(newColor);
                }
            }

            Object filter;
            float[] matrixArray;
            // For the grayscale marker, a zero-saturation matrix turns the image gray, and entry
            // 18, the alpha scale in the row-major 4x5 matrix, takes the marker's alpha over 255.
            if ((newColor & 0xFFFFFF) == 0x10201) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0.0F);
                matrixArray = colorMatrix.getArray();
                matrixArray[18] = (float) (newColor >>> 24 & 255) / 255.0F;
                filter = new ColorMatrixColorFilter(colorMatrix);
            } else {
                // Diagonal 4x5 row-major matrix with no offsets: entries 0, 6, 12 and 18 scale
                // red, green, blue and alpha by the color's channels over 255. For 0x80FF8000, red
                // keeps 1.0, green is scaled by 128/255 ≈ 0.502, blue drops to 0 and alpha falls
                // to about 0.502.
                float[] lightingMatrix = new float[]{(float) (newColor >>> 16 & 255) / 255.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, (float) (newColor >>> 8 & 255) / 255.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, (float) (newColor & 255) / 255.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, (float) (newColor >>> 24 & 255) / 255.0F, 0.0F};
                filter = new ColorMatrixColorFilter(lightingMatrix);
            }

            ColorFilter colorFilter = (ColorFilter) filter;
            HashMap lock = colorFilterCache;
            synchronized (lock) {
                colorFilterCache.put(newColor, colorFilter);
                return colorFilter;
            }
        }
    }

    public boolean isDrawableStateChangeable() {
        return this.drawableStateChangeable;
    }

    /**
     * Only non-stateful drawables are tinted here; a stateful drawable keeps its own per-state
     * appearance.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.isDrawableStateChangeable()) {
            Drawable drawable = this.getDrawable();
            if (drawable != null && !drawable.isStateful()) {
                int[] drawableState = this.getDrawableState();
                int lightingColor;
                // Disabled wins over every other state. Pressed, focused and selected follow in
                // that order, each skipped when its color is 0, and normal is the fallback. E.g. a
                // view that is both pressed and selected, with a nonzero pressed color, uses the
                // pressed color.
                if (!StateSet.stateSetMatches(ENABLED_STATE_SET, drawableState)) {
                    lightingColor = this.lightingColorDisabled;
                } else if (this.lightingColorPressed != 0 && StateSet.stateSetMatches(PRESSED_STATE_SET, drawableState)) {
                    lightingColor = this.lightingColorPressed;
                } else if (this.lightingColorFocused != 0 && StateSet.stateSetMatches(FOCUSED_STATE_SET, drawableState)) {
                    lightingColor = this.lightingColorFocused;
                } else if (this.lightingColorSelected != 0 && StateSet.stateSetMatches(SELECTED_STATE_SET, drawableState)) {
                    lightingColor = this.lightingColorSelected;
                } else {
                    lightingColor = this.lightingColorNormal;
                }

                // Compares the raw lighting color, not the blended result.
                if (lightingColor != this.currentColor) {
                    this.currentColor = lightingColor;
                    this.setColorFilter(createColorFilter(blendColors(lightingColor, this.foregroundColor)));
                }

            }
        }
    }

    public int getForegroundColor() {
        return this.foregroundColor;
    }

    public int getLightingColorDisabled() {
        return this.lightingColorDisabled;
    }

    public int getLightingColorFocused() {
        return this.lightingColorFocused;
    }

    public int getLightingColorNormal() {
        return this.lightingColorNormal;
    }

    public int getLightingColorPressed() {
        return this.lightingColorPressed;
    }

    public int getLightingColorSelected() {
        return this.lightingColorSelected;
    }

    @Override
    public void refreshDrawableState() {
        // Clearing the remembered color makes the state change that follows reapply the filter,
        // even when the chosen lighting color is unchanged.
        this.currentColor = 0;
        super.refreshDrawableState();
    }

    public void setDrawableStateChangeable(boolean changeable) {
        this.drawableStateChangeable = changeable;
    }

    public void setForegroundColor(int color) {
        if (this.foregroundColor != color) {
            this.foregroundColor = color;
            // Needed because drawableStateChanged compares only lighting colors; without the
            // reset, the new foreground would not be blended in until the state changed.
            this.currentColor = 0;
            this.drawableStateChanged();
        }

    }

    /**
     * Lighting setters need no reset. If the changed color is the one in effect, it now differs
     * from currentColor and the filter is rebuilt; otherwise nothing visible changes.
     */
    public void setLightingColorDisabled(int color) {
        if (this.lightingColorDisabled != color) {
            this.lightingColorDisabled = color;
            this.drawableStateChanged();
        }

    }

    public void setLightingColorFocused(int color) {
        if (this.lightingColorFocused != color) {
            this.lightingColorFocused = color;
            this.drawableStateChanged();
        }

    }

    public void setLightingColorNormal(int color) {
        if (this.lightingColorNormal != color) {
            this.lightingColorNormal = color;
            this.drawableStateChanged();
        }

    }

    public void setLightingColorPressed(int color) {
        if (this.lightingColorPressed != color) {
            this.lightingColorPressed = color;
            this.drawableStateChanged();
        }

    }

    public void setLightingColorSelected(int color) {
        if (this.lightingColorSelected != color) {
            this.lightingColorSelected = color;
            this.drawableStateChanged();
        }

    }

    /**
     * Reads the foreground color and the five lighting colors from the styled attributes, each
     * falling back to a color resource, and recycles the TypedArray once all six are read; no
     * filter is applied until the first state change.
     */
    public IOSImageView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        TypedArray array = context.obtainStyledAttributes(set, StyleableRes.IOSImageView);
        Resources resources = context.getResources();
        int defaultColor = resources.getColor(ColorResources.iOS_foregroundColor);
        this.foregroundColor = array.getColor(StyleableRes.IOSImageView_foregroundColor, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_lightingColorNormal);
        this.lightingColorNormal = array.getColor(StyleableRes.IOSImageView_lightingColorNormal, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_lightingColorPressed);
        this.lightingColorPressed = array.getColor(StyleableRes.IOSImageView_lightingColorPressed, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_lightingColorFocused);
        this.lightingColorFocused = array.getColor(StyleableRes.IOSImageView_lightingColorFocused, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_lightingColorSelected);
        this.lightingColorSelected = array.getColor(StyleableRes.IOSImageView_lightingColorSelected, defaultColor);
        defaultColor = resources.getColor(ColorResources.iOS_lightingColorDisabled);
        this.lightingColorDisabled = array.getColor(StyleableRes.IOSImageView_lightingColorDisabled, defaultColor);
        array.recycle();
    }
}
