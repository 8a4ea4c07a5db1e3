/*
 * Opens the shared web view screen as this subclass; start stores the agreement type in a static
 * field for the new screen before launching.
 */
package com.syrovia.weida_label.main;

import android.content.Context;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzWebViewActivity;

/**
 * 网页浏览界面
 */
public class MyWebViewActivity extends DzWebViewActivity {

    public static void start(Context context, boolean animation, int agreementType, DzActivity.Listener listener) {
        MyWebViewActivity.agreementType = agreementType;
        startActivityClass(MyWebViewActivity.class, context, listener);
    }

}
