/*
 * Makes a LinearLayout act as a Checkable by forwarding isChecked, setChecked and toggle to the
 * child with the iv_checkable id. The child is looked up again on every call, so the checked state
 * lives only in that child. With no such child, or one that is not Checkable, isChecked returns
 * false and the other two calls do nothing.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import app.resource2.ViewIds;

@SuppressLint("NewApi")
public class DzCheckableLayout extends LinearLayout implements Checkable {
    public DzCheckableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DzCheckableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any Throwable is swallowed, so a child that fails the Checkable cast is treated the same as
     * a missing one and yields null.
     */
    protected Checkable getCheckable() {
        try {
            return (Checkable) findViewById(ViewIds.iv_checkable);
        } catch (Throwable e) {
        }

        return null;
    }

    @Override
    public boolean isChecked() {
        Checkable child = getCheckable();
        return child != null ? child.isChecked() : false;
    }

    @Override
    public void setChecked(boolean checked) {
        Checkable child = getCheckable();
        if (child != null) child.setChecked(checked);
    }

    @Override
    public void toggle() {
        Checkable child = getCheckable();
        if (child != null) child.toggle();
    }
}
