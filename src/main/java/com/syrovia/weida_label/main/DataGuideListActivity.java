/*
 * Supplies the spreadsheet-import guide screen with its content: three bulleted step titles and,
 * for each title, a list of two tutorial images. Both go into the inherited titles and subItems
 * fields, which the base guide screen displays. The image set is chosen by language on each load.
 */
package com.syrovia.weida_label.main;

import android.content.Context;

import app.resource2.DrawableResources;
import app.resource2.StringIds;

import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceStrings;
import com.syrovia.weida_label.base.BaseGuideListActivity;

import java.util.ArrayList;
import java.util.List;

public class DataGuideListActivity extends BaseGuideListActivity {
    public static void start(Context context, DzActivity.Listener listener) {
        startActivityClass(DataGuideListActivity.class, context, listener);
    }

    @Override
    public String getPageTitle() {
        return ResourceStrings.getString(StringIds.wd_import_excel);
    }

    @Override
    public void loadData() {
        // Both lists are rebuilt from scratch on each call, and entry i of titles pairs with entry
        // i of subItems, so the three titles must stay in step with the three image lists.
        titles = new ArrayList<>();
        titles.add("● " + ResourceStrings.getString(StringIds.wd_template_guide_title_1));
        titles.add("● " + ResourceStrings.getString(StringIds.wd_template_guide_title_2));
        titles.add("● " + ResourceStrings.getString(StringIds.wd_template_guide_title_3));

        subItems = new ArrayList<>();
        List<Integer> item1 = new ArrayList<>();
        List<Integer> item2 = new ArrayList<>();
        List<Integer> item3 = new ArrayList<>();
        String language = DzApplication.getLanguage().code;
        // When the app language code is null, the system language code decides instead. Only a
        // code equal to zh picks the Chinese images, so with an app language of null and a system
        // language of zh the zh set is used, while any other code gets the English set.
        if (StringUtils.equalsNullSafe(language == null ? DzApplication.getSystemLanguage().code : language, "zh")) {
            item1.add(DrawableResources.teach_excel_1_zh);
            item1.add(DrawableResources.teach_excel_2_zh);

            item2.add(DrawableResources.teach_excel_3_zh);
            item2.add(DrawableResources.teach_excel_4_zh);

            item3.add(DrawableResources.teach_excel_5_zh);
            item3.add(DrawableResources.teach_excel_6_zh);
        } else {
            item1.add(DrawableResources.teach_excel_1_en);
            item1.add(DrawableResources.teach_excel_2_en);

            item2.add(DrawableResources.teach_excel_3_en);
            item2.add(DrawableResources.teach_excel_4_en);

            item3.add(DrawableResources.teach_excel_5_en);
            item3.add(DrawableResources.teach_excel_6_en);
        }

        subItems.add(item1);
        subItems.add(item2);
        subItems.add(item3);
    }
}
