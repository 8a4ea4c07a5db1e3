/*
 * Adapts the shared font list screen: start stores the current font and the selectable flag in
 * static fields before launching, and the set-font button opens the font import guide.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.view.View;

import com.syrovia.view.DzActivity;

/**
 * 字体列表界面
 */
public class FontListActivity extends com.syrovia.weidabase.main.FontListActivity {

    public static void start(Context context, String currentFont, boolean selectable, DzActivity.Listener listener) {
        FontListActivity.currentFont = currentFont;
        FontListActivity.selectable = selectable;
        startActivityClass(FontListActivity.class, context, listener);
    }

    /**
     * 导入字体引导
     */
    @Override
    public void onSetFontClick(View v) {
        FontGuideListActivity.start(this, null);
    }
}
