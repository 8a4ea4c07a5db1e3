package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.LocalCloud;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.menu.BaseItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import app.ui.FontListItem;
import config.AppConfig;
import standin.cloud.CloudServer;

/**
 * The font list page, opened from the font row of a text on the label, with a font that is here and one the cloud
 * stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class FontListTest {
    /** The default font, which the first start unpacks from Fonts.zip. */
    private static final String FONT = "HarmonyOS Sans";
    /** The name the cloud list gives labels for it. */
    private static final String FONT_L = "HarmonyOSSans-Regular";

    private MainActivity main;

    @Before
    public void theEditorWithATextAndTheFontHere() {
        Application app = RuntimeEnvironment.getApplication();
        String zip = AppConfig.rootPath + "Fonts.zip";
        FileUtils.copyAsset(app, "Fonts.zip", zip);
        FileUtils.unzip(zip, AppConfig.rootPath, "GBK");
        // The cloud font list as the last start kept it, read as the app's start reads it.
        FileUtils.writeText(AppConfig.privatePath + "Fonts." + DzApplication.getInstance().language + ".bin",
                "{\"items\":[{\"fontName\":\"" + FONT + "\",\"fontNameL\":\"" + FONT_L + "\",\"groupName\":\"Sans\"}]}");
        FontManager.init(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.insertControlByName("Text");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text inserted last (the editor may have reopened a label with texts of its own). */
    private TextControl insertedText() {
        List<?> items = main.getLabelControl().getChildList().getItems();
        return (TextControl) items.get(items.size() - 1);
    }

    /** A finger down and up in the middle of the view. */
    private static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the font row of the text's properties and follows to the font list page. */
    private FontListActivity openFontList() {
        ListView properties = main.findViewById(ViewIds.list_editor_param);
        assertTrue(ScreensTest.row(properties, item -> Integer.valueOf(StringIds.DzLabelEditor_fontName_prop_name).equals(item.itemName)).performClick());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FontListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FontListActivity.class, intent).setup().get();
    }

    private static View fontRow(FontListActivity page) {
        return ScreensTest.row(page.findViewById(ViewIds.rv_font_list), item -> item instanceof FontListItem && FONT.equals(item.itemName));
    }

    @Test
    public void aTapOnAFontThatIsHereDrawsTheTextInIt() {
        FontListActivity page = openFontList();
        // The previews are kept under the language in effect (the system's, as the language is "auto").
        assertTrue(new File(AppConfig.fontDir + "en").isDirectory());
        assertFalse(new File(AppConfig.fontDir + "null").exists());

        tap(fontRow(page));

        assertTrue(page.isFinishing());
        TextControl text = insertedText();
        assertEquals(FONT_L, text.getFontName());
        // The typeface the text is drawn with is the chosen font's.
        assertNotNull(FontManager.getFontTypeface(FONT));
        assertSame(FontManager.getFontTypeface(FONT), text.getManager().getPrintListener().getFontTypeface(text, text.getFontName()));
    }

    @Test
    public void aTapOnAFontNotHereDownloadsItFromTheCloudAndTheNextTapUsesIt() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            FileUtils.delete(AppConfig.fontDir + "DejaVuSerif.ttf");
            FontListActivity page = openFontList();
            // The page fetches the cloud's font list; the font's group is picked.
            LocalCloud.waitFor(() -> cloudFont("DejaVuSerif") != null);
            Font.FontInfo serif = cloudFont("DejaVuSerif");
            RecyclerView groups = page.findViewById(ViewIds.rv_font_group);
            groups.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            groups.layout(0, 0, 300, 6000);
            for (int i = 0; i < groups.getChildCount(); i++) {
                TextView name = groups.getChildAt(i).findViewById(ViewIds.listitem_name);
                if (serif.groupName.equals(name.getText().toString())) groups.getChildAt(i).findViewById(ViewIds.listview_item).performClick();
            }
            Predicate<BaseItem> serifRow = item -> item instanceof FontListItem && "DejaVuSerif".equals(item.itemName);

            tap(ScreensTest.row(page.findViewById(ViewIds.rv_font_list), serifRow));
            LocalCloud.waitFor(() -> FontManager.getFontFile("DejaVuSerif") != null);
            assertFalse(page.isFinishing());
            tap(ScreensTest.row(page.findViewById(ViewIds.rv_font_list), serifRow));

            assertTrue(page.isFinishing());
            TextControl text = insertedText();
            assertEquals(serif.fontNameL, text.getFontName());
            assertNotNull(FontManager.getFontTypeface("DejaVuSerif"));
            assertSame(FontManager.getFontTypeface("DejaVuSerif"), text.getManager().getPrintListener().getFontTypeface(text, text.getFontName()));
        }
    }

    @Test
    public void aFontFileChosenFromTheFileSourceOfTheImportDialogIsImported() {
        com.syrovia.weidabase.main.FontListActivity page = Robolectric.buildActivity(com.syrovia.weidabase.main.FontListActivity.class).setup().get();
        page.onSetFontClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sources = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ImportFileFragment");
        ((LinearLayout) sources.requireView().findViewById(ViewIds.linear_item_border)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The file manager hands back the chosen font file.
        String chosen = AppConfig.rootPath + "Chosen.ttf";
        FileUtils.copyFile(AppConfig.fontDir + FONT + ".ttf", chosen);
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(chosen))));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(AppConfig.fontDir + "Chosen.ttf").isFile());
    }

    private static Font.FontInfo cloudFont(String name) {
        for (Font.FontInfo info : FontManager.getFontInfos().items) {
            if (name.equals(info.fontName)) return info;
        }
        return null;
    }

    @Test
    public void inEditModeATapOnAFontDeletesIt() {
        FontListActivity page = openFontList();
        assertTrue(page.findViewById(ViewIds.title_option).performClick());

        tap(fontRow(page));
        // The action sheet's first button: delete the font file.
        shadowOf((ListView) page.findViewById(ViewIds.alertButtonListView)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(FontManager.getFontFile(FONT));
    }
}
