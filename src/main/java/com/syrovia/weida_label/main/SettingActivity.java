/*
 * Shows the settings screen as a list of rounded groups. The first group is an account row that
 * depends on the current login, then language, then agreement, privacy, permission and about
 * entries. buildItems reads the login result each time and replaces the list adapter, and it runs
 * from onCreate, onResume and onReady. A login or logout made elsewhere therefore shows up when
 * the screen returns.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.PermissionSettings;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.base.BaseActivity;
import com.syrovia.weidabase.main.CloudAccountActivity;
import com.syrovia.weidabase.main.LoginActivity;

import app.ui.TextButtonItem;
import app.drawable.LayoutRes;
import com.syrovia.common.ColorResources;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    private DzListView settingList;

    private void initViews(){
        showBackIconOnly(DrawableResources.icon_title_back);
        settingList = (DzListView)findViewById(ViewIds.setting_listview);
    }

    public static void launch(Context context,
                              DzActivity.Listener listener) {
        DzActivity.startActivityClass(SettingActivity.class, context, listener);
    }

    /**
     * Groups are opened and closed in pairs around the rows added between them. The builder is new
     * on every call, so nothing carries over from an earlier build.
     */
    private void buildItems() {
        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
        final Login.LoginResult lr = LoginManager.getLoginResult();
        ib.beginGroup();

        // loginType 0 shows a login button in place of the account row. Any other type shows the
        // account row, which opens CloudAccountActivity.
        if (lr.loginType != 0) {
            // Types 5 and 6 show the public-access text as the value. Every other type shows the
            // username.
            if (lr.loginType != 5 && lr.loginType != 6) {
                ib.add(new ValueItem(null, ResourceStrings.getString(StringIds.setting_cloud_account),
                        LoginManager.getLoginResult().username, true) {
                    @Override
                    public void onClick(View view) {
                        // Only this account row calls super.onClick before opening the account
                        // page. The other rows skip the base ValueItem click handling.
                        super.onClick(view);
                        CloudAccountActivity.start(SettingActivity.this, null);
                    }
                });
            } else {
                ib.add(new ValueItem(null, ResourceStrings.getString(StringIds.setting_cloud_account),
                        ResourceStrings.getString(StringIds.DzDataController_str_public_access), true) {
                    @Override
                    public void onClick(View view) {
                        CloudAccountActivity.start(SettingActivity.this, null);
                    }
                });
            }
        } else {
            // 未登录云账号
            ib.add(new TextButtonItem(StringIds.setting_login_cloud, ColorResources.DZ_BASE_COLOR) {
                @Override
                public void onClick(View view) {
                    LoginActivity.launch(SettingActivity.this,false,null);
                }
            });
        }

        ib.endGroup();
        ib.beginGroup();
        // 语言选择
        ib.add(new ValueItem(null, StringIds.wd_language_switch, null, true) {
            @Override
            public void onClick(View view) {
                LanguageSwitchActivity.start(SettingActivity.this, null);
            }
        });
        ib.endGroup();

        // 用户协议
        ib.beginGroup();
        ib.add(new ValueItem(null, StringIds.dzview_agreement_user, null, true){
            @Override
            public void onClick(View view) {
                // MyWebViewActivity gets 1 here and 2 for the privacy policy row, so this number
                // selects the document shown.
                MyWebViewActivity.start(SettingActivity.this, false,1,null);
            }
        });
        // 隐私政策
        ib.add(new ValueItem(null,StringIds.DzCommon_privacy_policy,null,true){
            @Override
            public void onClick(View view) {
                MyWebViewActivity.start(SettingActivity.this, false,2,null);
            }
        });
        // 权限设置
        ib.add(new ValueItem(null,StringIds.DzCommon_privacy_app_permission,null,true) {
            @Override
            public void onClick(View view) {
                PermissionSettings.start(SettingActivity.this, ItemMode.RoundedRectangle,null);
            }
        });

        // 关于我们
        ib.add(new ValueItem(null, StringIds.DzCommon_about_us, null, true) {
            @Override
            public void onClick(View view) {
                AboutUsActivity.start(SettingActivity.this, null);
            }
        });

        ib.endGroup();
        // Setting a fresh adapter on each call discards the previous rows, which is why calling
        // buildItems repeatedly does not stack duplicates.
        settingList.setAdapter(ib.build());
    }

    public void updateTitle() {
        setTitle(StringIds.DzCommon_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_setting);
        initViews();
        updateTitle();
        buildItems();
    }

    @Override
    protected void onResume() {
        // On first launch this runs right after onCreate, so the list is built twice.
        super.onResume();
        buildItems();
    }

    @Override
    public void onReady() {
        // Refreshes the title and rebuilds the rows whenever the base activity reports it is
        // ready.
        super.onReady();
        updateTitle();
        buildItems();
    }
}
