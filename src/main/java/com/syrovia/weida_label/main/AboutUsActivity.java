/*
 * Customizes the shared about-us screen from string resources. Three flags decide whether the
 * phone, email and website rows are visible, and the website address is the configured site
 * resource with an https scheme put in front. The static start method launches this subclass
 * through the base activity's helper.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.widget.TextView;

import app.resource2.StringIds;

import com.syrovia.common.BoolValue;
import com.syrovia.view.DzAboutUsActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceStrings;

/**
 * 关于界面
 */
public class AboutUsActivity extends DzAboutUsActivity {

    public static void start(Context context, DzActivity.Listener listener) {
        startActivityClass(AboutUsActivity.class, context, listener);
    }

    @Override
    protected int getPhoneMode() {
        // A false flag yields INVISIBLE rather than GONE, so the hidden row still keeps its space
        // in the layout.
        return BoolValue.parseBoolean(ResourceStrings.getString(StringIds.aboutus_phone_shown)) ? TextView.VISIBLE : TextView.INVISIBLE;
    }

    @Override
    protected int getEmailMode() {
        return BoolValue.parseBoolean(ResourceStrings.getString(StringIds.aboutus_email_shown)) ? TextView.VISIBLE : TextView.INVISIBLE;
    }

    @Override
    protected int getWebsiteMode() {
        return BoolValue.parseBoolean(ResourceStrings.getString(StringIds.aboutus_site_shown)) ? TextView.VISIBLE : TextView.INVISIBLE;
    }

    @Override
    protected String getWebsiteUrl() {
        return String.format("https://%s", ResourceStrings.getString(StringIds.dzview_about_us_site));
    }
}
