/*
 * Shows the supported languages as a checkable list and applies the one the user taps.
 * onPostCreate copies the supported languages and the current language from DzApplication, builds
 * the items, and registers a main-thread handler with the language-changed notifier; onPrevDestroy
 * unregisters it. Tapping a language other than the current one stores it, calls
 * DzApplication.setLanguage and rebuilds the whole list so the check mark follows the new choice.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzApplication.Language;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ListViewHandler;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;

import app.resource2.StringIds;
import app.ui.LanguageValueItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * LanguageSwitchActivity 语言切换页
 */
public class LanguageSwitchActivity extends ListViewHandler
{
    public static void start(Context context, DzActivity.Listener callback)
    {
        DzListViewActivity.start(context, new LanguageSwitchActivity(callback));
    }

    private LanguageSwitchActivity(DzActivity.Listener callback) { super(callback); }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState)
    {
        super.onPostCreate(activity, savedInstanceState);

        // Both the list and currentLanguage must be filled before buildLanguageList runs, since it
        // reads them to create and check the items.
        languages.addAll(Arrays.asList(DzApplication.getSupportedLanguages()));
        currentLanguage = DzApplication.getLanguage();

        buildLanguageList();

        // Paired with the unregister in onPrevDestroy so the notifier stops delivering to this
        // screen once it is destroyed.
        DzApplication.piLanguageChanged.register(languageHandler);
    }

    @Override
    public void onPrevDestroy(DzActivity activity)
    {
        super.onPrevDestroy(activity);

        DzApplication.piLanguageChanged.unregister(languageHandler);
    }

    private final List languages = new ArrayList();
    private Language currentLanguage;

    /**
     * Bound to the main looper so handleMessage runs on the UI thread; only message code 4
     * triggers a font info refresh, and every other code is ignored.
     */
    private final Handler languageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                FontManager.refreshFontInfos(null);
            }
        }
    };

    /**
     * Rebuilt from scratch after every selection; with an empty language list only the title is
     * set and setItems is not called.
     */
    private void buildLanguageList()
    {
        activity.setTitle(StringIds.wd_language_switch);
        if (languages.size() == 0) return;

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginGroup();
        for (Iterator it = languages.iterator(); it.hasNext(); ) {
            final Language l = (Language)it.next();
            // AUTO shows only its localized name, while any other language with name text N and
            // code C is shown as "N(C)".
            String text = (l == Language.AUTO ? ResourceStrings.getText(l.nameRes) : String.format("%s(%s)", ResourceStrings.getText(l.nameRes), l.getCode()));
            LanguageValueItem item = new LanguageValueItem(null, text, null, currentLanguage == l) {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected language does nothing; otherwise the field is
                    // updated before the rebuild so the new items check the right entry.
                    if (currentLanguage != l) {
                        currentLanguage = l;
                        DzApplication.setLanguage(l);
                        buildLanguageList();
                    }
                }
            };
            builder.add(item);
            // Closes the group right after AUTO, so the languages that follow it land in a
            // separate group.
            if (l == Language.AUTO) {
                builder.endGroup();
                builder.beginGroup();
            }
        }
        builder.endGroup();
        setItems(builder);
    }
}
