/*
 * Application-wide manager singleton. init loads the saved GlobalSetting, initializes the printer,
 * scan, login, font, logo, label, user, model and print managers in that order, sets the default
 * image color mode from a resource string and then calls the base init; fini shuts the same
 * managers down in exactly reverse order before the base fini. selectFont opens the font list
 * screen and relays the chosen font name, or the cancellation, to the editor's callback.
 * onLanguageChangedInit re-runs init for a subset of the managers plus HistoryManager.
 */
package com.syrovia.weida_label.manager;

import android.app.Activity;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.cloud.model.ModelManager;
import com.syrovia.cloud.print.PrintManager;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.FileUtils;
import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ContextUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.weida_label.main.FontListActivity;

import config.AppConfig;
import editing.ControlEditor;

import app.resource2.StringIds;

public class MyGlobalManager extends GlobalManager
{
    public static final MyGlobalManager sGlobalManager = new MyGlobalManager();
    public static class GlobalSetting extends Base {
    }
    /**
     * Starts as an empty instance and is replaced by load only when parsing succeeds.
     */
    public static GlobalSetting sGlobalSetting = new GlobalSetting();

    public static final String sPrivatePath = AppConfig.privatePath;
    public static void load() {
        // The file name is appended directly to sPrivatePath, with no separator added here.
        GlobalSetting t = Base.parse(FileUtils.readText(sPrivatePath + fnGlobalSetting), GlobalSetting.class);
        // When parse yields null the current setting object is kept.
        if (t == null) return;
        sGlobalSetting = t;
    }

    public static void save(boolean force) {
        // Only a forced save writes the file; fini calls save(false), so shutdown itself writes
        // nothing.
        if (!force) return;

        String ss = sGlobalSetting.toString(false);
        FileUtils.writeText(sPrivatePath + fnGlobalSetting, ss);
    }
    public static final String fnGlobalSetting = "GlobalSetting.bin";

    @Override
    public boolean selectFont(BaseControl baseControl, String currentFontName, final ControlEditor.ValueCallback listener) {
        // Launched with the application context; the result reaches the editor later through
        // listener, not through the return value.
        FontListActivity.start(ContextUtils.getAppContext(), currentFontName, true, new DzActivity.Listener() {
            @Override
            public void onCancel(Activity activity) {
                super.onCancel(activity);
                listener.onCancel(activity);
            }

            @Override
            public void onOk(Activity activity, Object result) {
                super.onOk(activity, result);
                // The result is cast to Font.FontInfo and only its fontNameL is forwarded.
                String fontName = ((Font.FontInfo) result).fontNameL;
                listener.onValue(activity, fontName);
            }
        });

        return true;
    }

    @Override
    public void fini() {
        PrintManager.fini();
        ModelManager.fini();
        UserManager.fini();
        LabelsManager.fini();
        LogoManager.fini();
        FontManager.fini();
        LoginManager.fini();
        ScanManger.fini();
        DzPrinterManager.fini();
        save(false);

        super.fini();
    }

    @Override
    public void init(CmActivity activity) {
        load();
        DzPrinterManager.init(activity, sPrivatePath);
        ScanManger.init(activity);
        LoginManager.init(activity);
        FontManager.init(activity);
        LogoManager.init();
        LabelsManager.init(activity);
        UserManager.init(activity);
        ModelManager.init(activity);
        PrintManager.init(activity);

        // The resource text is parsed with fallback 1; for example "2" selects HalfTone, while any
        // number outside 0 to 2 matches no case and leaves BlackWhite.
        int colorMode = IntValue.parseIntOrDefault(ResourceStrings.getText(StringIds.shown_color_mode), 1);
        ImageControl.ColorMode defColorMode = ImageControl.ColorMode.BlackWhite;
        switch (colorMode) {
            case 0: defColorMode = ImageControl.ColorMode.Original; break;
            case 1: defColorMode = ImageControl.ColorMode.BlackWhite; break;
            case 2: defColorMode = ImageControl.ColorMode.HalfTone; break;
        }
        // The default color mode is set before the base init runs.
        LabelParams.defaultParams.setColorMode(defColorMode);
        super.init(activity);
    }

    /**
     * The method is to adjust manager when language changed
     *
     * @param activity the CmActivity
     */
    public void onLanguageChangedInit(CmActivity activity) {
        // Re-inits the login, font, logo, label and user managers plus HistoryManager, which init
        // does not call; the printer, scan, model and print managers are left as they are.
        LoginManager.init(activity);
        FontManager.init(activity);
        LogoManager.init();
        LabelsManager.init(activity);
        UserManager.init(activity);
        HistoryManager.init(activity);
    }
}
