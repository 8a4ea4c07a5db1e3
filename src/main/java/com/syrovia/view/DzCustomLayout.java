/*
 * Wraps the layout's existing background in a CutoutDrawable and, after every layout pass, hands
 * it a rounded-rectangle path. The path matches the bounds of the one child chosen by the
 * customView attribute. Both corner radii are 10 dp converted to pixels through ViewUtils.dipToPx.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DzCustomLayout extends RelativeLayout {
    private CutoutDrawable clipDrawable;
    private Context context;
    private int customViewId;

    public DzCustomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.clipDrawable = new CutoutDrawable(this.getBackground());
        this.setBackground(clipDrawable);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DzCustomLayout);
        // defStyle, always 0 from the constructor, is the fallback id when the attribute is
        // absent.
        customViewId = a.getResourceId(StyleableRes.DzCustomLayout_customView, defStyle);
        a.recycle();
    }

    private void clipCustomView() {
        View customView = findViewById(customViewId);
        Path path = null;
        if (customView != null) {
            path = new Path();
            // A hidden or gone child still produces an empty path, and that path replaces any
            // earlier cutout. Only a missing child leaves the previous path in place.
            if (customView.getVisibility() == View.VISIBLE) {
                path.addRoundRect(customView.getLeft(), customView.getTop(), customView.getRight(), customView.getBottom(), com.syrovia.common.ViewUtils.dipToPx(context, 10.0F), com.syrovia.common.ViewUtils.dipToPx(context, 10.0F), Path.Direction.CW);
            }
        }
        if (path != null) {
            clipDrawable.setClipPath(path);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super so the child's left, top, right and bottom already reflect this layout
        // pass.
        clipCustomView();
    }
}
