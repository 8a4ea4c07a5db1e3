package com.syrovia.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrovia.common.BrowserUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.common.StringUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ActionItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;

/**
 * <h2>关于我们Activity</h2>
 */
public class DzAboutUsActivity extends DzActivity {


    private TextView versionView;

    private DzListView listView;

    private AlertView alertView;

    /**
     * 获取显示在关于我们中的应用程序Logo资源文件Id
     */
    protected int getAppIcon() {
        return DrawableResources.app_icon;
    }

    /**
     * 获取显示在关于我们中的应用程序名字
     */
    protected String getAppName() {
        return ResourceStrings.getString(StringIds.app_name);
    }

    /**
     * 获取客服邮箱显示方式，为0时显示
     */
    protected int getEmailMode() {
        return 0;
    }

    /**
     * 获取客服电话显示方式，为0时显示
     */
    protected int getPhoneMode() {
        return 0;
    }

    /**
     * 获取官方网站显示方式，为0时显示
     */
    protected int getWebsiteMode() {
        return 0;
    }

    /**
     * 获取关于我们网址，仅当“官方网站显示方式”为0时使用
     */
    protected String getWebsiteUrl() {
        return String.format("https://%s", ResourceStrings.getString(StringIds.dzview_about_us_site));
    }

    /**
     * addItem passes getItemMode() to each item only when this returns 8, as it does by default;
     * any other value uses the builder's plain add.
     */
    protected int getMenuMode() {
        return 8;
    }

    /**
     * 获取显示模式
     */
    protected ItemMode getItemMode() {
        return ItemMode.RoundedRectangle;
    }

    /**
     * 获取列表背景颜色
     */
    protected int getListBackgroundColor() {
        return ResourceStrings.getColor(ColorResources.iOS_list_back);
    }

    protected Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * 添加菜单项
     */
    private void addItem(ItemsBuilder items, ActionItem item) {
        if (getMenuMode() == 8) {
            items.add(item, getItemMode());
        } else {
            items.add(item);
        }
    }

    /**
     * Appends the text with no separator, and skips it when it is empty.
     */
    private void appendLine(StringBuilder sb, String text) {
        appendIfNotEmpty(sb, text, null);
    }

    /**
     * The prefix goes only between pieces, never before the first, so a leading empty value leaves
     * no stray space or newline.
     */
    private void appendIfNotEmpty(StringBuilder sb, String text, String prefix) {
        if (!StringUtils.isEmpty(text)) {
            if (sb.length() > 0 && prefix != null) {
                sb.append(prefix);
            }
            sb.append(text);
        }
    }

    private void initViews() {
        listView = findViewById(ViewIds.list_about_us);
        versionView = findViewById(ViewIds.app_version);

        // The frame's background uses the same color as the list.
        FrameLayout layout = findViewById(ViewIds.fl_layout);
        layout.setBackgroundColor(getListBackgroundColor());
    }

    private void initMenu() {
        // Each beginGroup/endGroup pair forms one group; the first group holds only the app info
        // row.
        ItemsBuilder items = new ItemsBuilder(getItemMode());

        // 应用程序信息
        items.beginGroup();
        addItem(items, new ListItems.AppInfoItem(getAppIcon(), getAppName()));
        items.endGroup();

        items.beginGroup();
        addItem(items, new NameValueItem(null, StringIds.dzview_agreement_user, null) {
            @Override
            public void onClick(View view) {
                // A valid web URL opens in the browser; anything else opens the built-in web view
                // page instead.
                String url = StringUtils.userAgreementUrl;
                if (StringUtils.isWebUrl(url)) {
                    // 网址有效，跳转
                    BrowserUtils.openUrl(DzAboutUsActivity.this, url);
                } else {
                    // 进入WebView
                    DzWebViewActivity.startUserAgreement(DzAboutUsActivity.this, null);
                }
            }
        });

        addItem(items, new NameValueItem(null, StringIds.DzCommon_privacy_policy, null) {
            @Override
            public void onClick(View view) {
                String url = StringUtils.privacyPolicyUrl;
                if (StringUtils.isWebUrl(url)) {
                    // 网址有效，跳转
                    BrowserUtils.openUrl(DzAboutUsActivity.this, url);
                } else {
                    // 进入WebView
                    DzWebViewActivity.startPrivacyPolicy(DzAboutUsActivity.this, null);
                }
            }
        });

        if (getWebsiteMode() == 0) {
            String website = getWebsiteUrl();
            // The URL appears as the row's value and is read again from getWebsiteUrl when the row
            // is clicked.
            addItem(items, new NameValueItem(null, StringIds.DzCommon_offical_website, website) {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    BrowserUtils.openUrl(DzAboutUsActivity.this, getWebsiteUrl());
                }
            });
        }
        if (getEmailMode() == 0) {
            addItem(items, new NameValueItem(null, StringIds.DzCommon_email, StringIds.dzview_about_us_email) {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    BrowserUtils.sendEmail(DzAboutUsActivity.this, ResourceStrings.getString(StringIds.dzview_about_us_email));
                }
            });
        }
        if (getPhoneMode() == 0) {
            addItem(items, new NameValueItem(null, StringIds.DzCommon_phone, StringIds.dzview_about_us_phone) {
                // Dials only when the handler receives an index other than -1.
                private void dialPhone(Object alertView, int clickIndex) {
                    if (clickIndex != -1) {
                        BrowserUtils.callPhone(DzAboutUsActivity.this, ResourceStrings.getString(StringIds.dzview_about_us_phone));
                    }
                }

                private void showCallDialog(Object alertView, int clickIndex) {
                    if (clickIndex != -1) {
                        // The outer instance is named explicitly because the parameter alertView
                        // hides the field; the action sheet is dismissed and replaced by an alert
                        // whose buttons come from dzview_dialog_call.
                        DzAboutUsActivity.this.alertView.dismiss();
                        DzAboutUsActivity.this.alertView = new AlertView(ResourceStrings.getString(StringIds.dzview_about_us_phone), null, ResourceStrings.getString(StringIds.DzCommon_cancel), ResourceStrings.getStringArray(DialogResIds.dzview_dialog_call), null, DzAboutUsActivity.this, AlertView.Style.Alert, this::dialPhone);
                        DzAboutUsActivity.this.alertView.show();
                    }
                }

                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    // 只显示一个电话
                    alertView = new AlertView(null, null, ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{ResourceStrings.getString(StringIds.dzview_about_us_phone)}, null, DzAboutUsActivity.this, AlertView.Style.ActionSheet, this::showCallDialog);
                    alertView.show();
                }
            });
        }
        items.endGroup();
        listView.setAdapter(items.build());
    }

    private void showVersionInfo() {
        StringBuilder sb = new StringBuilder();
        appendLine(sb, ResourceStrings.getString(StringIds.app_name));
        appendIfNotEmpty(sb, ResourceStrings.formatString(StringIds.dzview_about_us_version, DzApplication.getVersionName(false)), " ");
        appendIfNotEmpty(sb, ResourceStrings.getString(StringIds.dzview_beian), "\n");
        appendIfNotEmpty(sb, ResourceStrings.formatString(StringIds.dzview_about_us_copyright, DzTime.format(DzTime.TimeFormat.Year)), "\n");
        versionView.setText(sb.toString());
    }

    //----------------------------------------------------------------------------------------------

    private void setupActivity() {
        setTitle(ResourceStrings.getString(StringIds.DzCommon_about_us));
        setTitleTypeface(getTypeface());
        showVersionInfo();
    }

    /**
     * Call when the activity is created.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_about_us);
        // initViews must run first, because setupActivity writes to versionView and initMenu sets
        // the adapter on listView.
        initViews();
        setupActivity();
        initMenu();
    }

    /**
     * Call when the activity is destroy.
     */
    @Override
    protected void onDestroy() {
        // A dialog that is still showing is removed from its parent before the activity is torn
        // down.
        if (alertView != null && alertView.isShowing()) {
            alertView.removeFromParent();
        }
        super.onDestroy();
    }
}
