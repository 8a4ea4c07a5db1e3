/*
 * Adds nothing to AppCompatImageView and exposes only the three-argument constructor.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DzImageView extends AppCompatImageView {
    public DzImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
