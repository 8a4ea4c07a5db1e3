/*
 * Walks the editor's side screens through the clicks a user makes. The helper follow takes the
 * intent a screen just started, asserts its target class and builds that activity from it. The
 * helper row lays a ListView out tall and returns the row whose BaseItem matches. The tests cover
 * the language and about rows in settings, the template list, the new-label page and the
 * print-darkness stepper. Tests that change static state, such as the language, restore it
 * afterwards.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.menu.BaseItem;
import com.syrovia.weida_label.base.MyListViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.label.ui.LabelItemBase;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import config.AppConfig;

/**
 * The editor's side screens, reached the way the user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Takes the next started intent, so a test must call this once per screen it opened and in
     * that order.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the captured intent carries over its extras, so the page behaves as it
        // would when started for real.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The row of the list whose item matches, or null; the list is laid out tall enough to hold the font page's rows. */
    static View row(ListView list, java.util.function.Predicate<BaseItem> which) {
        // A ListView only creates child views for rows that fit, so the 6000-pixel height is what
        // makes every row of a long page findable.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row view carries its BaseItem, which holds the label shown for that row.
            BaseItem item = BaseItem.getData(list.getChildAt(i));
            if (item != null && which.test(item)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void theSettingsLanguageRowOpensTheLanguageListWhichSwitchesTheLanguage() {
        DzApplication.Language before = DzApplication.getLanguage();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView settingList = settings.findViewById(ViewIds.setting_listview);
        // Settings rows hold a string resource id as an Integer in itemName, so the match compares
        // against Integer.valueOf of the id.
        assertTrue(row(settingList, item -> Integer.valueOf(StringIds.wd_language_switch).equals(item.itemName)).performClick());

        DzListViewActivity languages = follow(settings, DzListViewActivity.class);
        // Language rows hold their display text instead, so String.valueOf compares it as text.
        View french = row(languages.findViewById(ViewIds.lv_listview), item -> "Français(fr)".equals(String.valueOf(item.itemName)));
        assertTrue(french.performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DzApplication.Language.FRANCE, DzApplication.getLanguage());
        // The language is static and outlives the test, so the earlier value is put back.
        DzApplication.setLanguage(before);
    }

    @Test
    public void theSettingsAboutRowOpensTheAboutPageWhichShowsTheVersion() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView settingList = settings.findViewById(ViewIds.setting_listview);
        assertTrue(row(settingList, item -> Integer.valueOf(StringIds.DzCommon_about_us).equals(item.itemName)).performClick());

        AboutUsActivity about = follow(settings, AboutUsActivity.class);
        assertTrue(((TextView) about.findViewById(ViewIds.app_version)).getText().toString().contains("Version 1.0"));
    }

    @Test
    public void theTemplateButtonListsTheLocalLabelsAndOpensThePickedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String other = AppConfig.localLabelPath + "Other.wdfx";
        // A copy of the editor's current label file gives the template list a second, known entry.
        assertTrue(FileUtils.copyFile(main.labelView.getFileName(), other));
        // The local label list is reloaded so the new copy appears in the template page.
        LabelsManager.sLocalLabels.loadLabelInfos(AppConfig.localLabelPath);

        main.onToolActTemplateClick(null);
        TemplateListActivity templates = follow(main, TemplateListActivity.class);
        ListView list = templates.findViewById(ViewIds.templateList);
        View picked = row(list, item -> item instanceof LabelItemBase && other.equals(((LabelItemBase) item).getLabelName()));
        int position = list.getPositionForView(picked);
        // The click goes through performItemClick with the row's position and id, which is the
        // path the list's item-click listener sees.
        assertTrue(list.performItemClick(picked, position, list.getItemIdAtPosition(position)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(templates.isFinishing());
        // Picking the copy makes the editor open that file, so its file name becomes the copy's
        // path.
        assertEquals(other, main.labelView.getFileName());
    }

    @Test
    public void theNewButtonOpensTheNewLabelPageWhoseCreateButtonPutsAFreshLabelInTheEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String before = main.labelView.getFileName();

        main.onToolActNewClick(null);
        DzListViewActivity page = follow(main, DzListViewActivity.class);
        assertTrue(page.findViewById(ViewIds.btn_button).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.isFinishing());
        // A fresh label has a label control and a file name different from the one the editor
        // started with.
        assertTrue(main.labelView.getLabelControl() != null && !before.equals(main.labelView.getFileName()));
    }

    @Test
    public void thePrintSettingsDarknessStepperStartsAtDefaultAndStepsOneLevel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ViewIds.main_print).performClick();
        MyListViewActivity page = follow(main, MyListViewActivity.class);
        ListView list = page.findViewById(ViewIds.lv_listview);
        java.util.function.Predicate<BaseItem> darkness = item -> Integer.valueOf(StringIds.dzp_print_printDarkness).equals(item.itemName);
        TextView value = row(list, darkness).findViewById(ViewIds.listitem_value);
        assertEquals("Default", value.getText().toString());

        // Each click may rebind the rows, so the row is looked up again after every step instead
        // of reusing the earlier view.
        row(list, darkness).findViewById(ViewIds.img_add).performClick();
        assertEquals(0, main.getLabelControl().getPrintDarkness());
        // The stored level and the shown text differ: the label stores 0 while the row shows "1".
        assertEquals("1", ((TextView) row(list, darkness).findViewById(ViewIds.listitem_value)).getText().toString());
        row(list, darkness).findViewById(ViewIds.img_minus).performClick();
        assertEquals(255, main.getLabelControl().getPrintDarkness());
    }
}
