package com.syrovia.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

/**
 * Builds and tints drawables.
 */
public abstract class DrawableUtils {

    /**
     * A filled rectangle whose top and/or bottom corners are rounded by radius (px).
     */
    public static GradientDrawable createRoundedDrawable(int color, boolean topRound, boolean bottomRound, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        float top = topRound ? radius : 0f;
        float bottom = bottomRound ? radius : 0f;
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return drawable;
    }

    /** A mutated copy of drawable tinted with color (a colour value). */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) return null;
        Drawable tinted = drawable.mutate();
        tinted.setTint(color);
        return tinted;
    }

    /** The drawable resource tinted with the colour resource colorRes. */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int colorRes) {
        return tint(ContextCompat.getDrawable(context, drawableRes), ContextCompat.getColor(context, colorRes));
    }
}
