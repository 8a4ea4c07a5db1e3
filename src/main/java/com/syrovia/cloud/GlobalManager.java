package com.syrovia.cloud;

import android.graphics.Typeface;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.view.CmActivity;

import app.logging.ActivityInitializer;
import editing.ControlEditor;

/**
 * Starts the cloud managers with the first activity (DzApplication calls init) and serves the label
 * controls' fonts. The app's subclass (MyGlobalManager) names the managers and the font picker.
 */
public class GlobalManager implements ActivityInitializer, ControlEditor {
    public static GlobalManager sGlobalManager;

    public GlobalManager() {
        sGlobalManager = this;
    }

    /**
     * The labels take their fonts from here.
     */
    @Override
    public void init(CmActivity activity) {
        LabelParams.defaultParams.setPrintListener(this);
    }

    public void fini() {
    }

    /** No font picker here; the subclass shows one. */
    @Override
    public boolean selectFont(BaseControl control, String font, ControlEditor.ValueCallback selected) {
        return false;
    }

    /**
     * The automatic font name (empty, not written to a label's file) draws in the app's default
     * font, the one such a label reopens in.
     */
    @Override
    public Typeface getFontTypeface(BaseControl control, String font) {
        return FontManager.getFontTypeface(StringUtils.isEmpty(font) ? (String) LabelParams.fontNameKey.defaultValue : font);
    }
}
