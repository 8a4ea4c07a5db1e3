/*
 * Shows a two-pane logo picker: a left list of collapsible categories holding groups, and a right
 * list of the logos in the selected group. reloadLogoInfos rebuilds categories and groups from
 * LogoManager's logo infos by splitting each groupName at its first '/'. refreshGroupList and
 * refreshLogoList then push flattened item lists into the two adapters. Category and group rows
 * call back into toggleCategory and selectGroup, which share the categories, selectedGroup and
 * static selectedGroupName state. A Handler registered in onCreate and unregistered in onDestroy
 * reloads on change messages; tapping a logo hands its info to the listener and closes the page.
 */
package com.syrovia.weida_label.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;
import app.drawable.LayoutRes;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SeparatorItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * 描 述：Logo列表
 */
@SuppressLint("HandlerLeak")
public class LogoListActivity extends DzActivity implements AdapterView.OnItemClickListener {

    /**
     * 启动Logo列表页面
     *
     * @param from           启动的来源
     * @param textResultSend 选中Logo后的结果回调
     */
    public static void start(Context from, DzActivity.Listener textResultSend) {
        startActivityClass(LogoListActivity.class, from, textResultSend);
    }

    /**
     * Logo类别
     */
    class LogoCategory extends ItemBase {

        /**
         * Groups are appended in the order their first logo appears in LogoManager's list, and
         * each group is added right after its category is created, so a category never ends up
         * empty.
         */
        final List<LogoGroup> logoGroups = new ArrayList<LogoGroup>();
        /**
         * Toggled by clicks; reloadLogoInfos carries it over a reload by matching normalized
         * category names, and forces it on for the category holding the selected group.
         */
        protected boolean expanded;

        /**
         * 构造Logo类别
         *
         * @param name Logo类别名称
         */
        public LogoCategory(String name) {
            super(null, name);
        }

        @Override
        @SuppressLint("InflateParams")
        protected View initView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_group_container, null);
            }

            TextView vItemOpened = (TextView) convertView.findViewById(ViewIds.listitem_opened);
            // The marker is "-" while expanded and "+" while collapsed; refreshGroupList decides
            // whether the groups are actually listed.
            ViewUtils.setTextContent(vItemOpened, expanded ? "-" : "+");

            TextView vItemName = (TextView) convertView.findViewById(ViewIds.listitem_name);
            ViewUtils.setTextContent(vItemName, getShownName());

            return convertView;
        }

        /**
         * 处理Logo类别的点击事件
         *
         * @param v 被点击的视图
         */
        @Override
        public void onClick(View v) {
            toggleCategory(this);
        }
    }

    /**
     * Logo分组
     */
    class LogoGroup extends ItemBase {
        final String groupName;
        final List<Logo.LogoInfo> logos = new ArrayList<Logo.LogoInfo>();

        /**
         * 构造Logo分组
         *
         * @param groupName Logo分组名称
         * @param name      显示名称
         */
        public LogoGroup(String groupName, String name) {
            super(null, name);
            this.groupName = groupName;
        }

        @Override
        protected Object getShownName() {
            // The group's short name is followed by its logo count, so "Fruit" with 3 logos shows
            // "Fruit (3)".
            return (String) itemName + " (" + logos.size() + ")";
        }

        @Override
        @SuppressLint("InflateParams")
        protected View initView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_group_container, null);
            }

            TextView vItemName = (TextView) convertView.findViewById(ViewIds.listitem_name);
            ViewUtils.setTextContent(vItemName, getShownName());

            // The selected group gets swapped colors; selectGroup calls refreshView on both the
            // old and the new group so each row repaints.
            if (this == selectedGroup) {
                convertView.setBackgroundColor(ResourceStrings.getColor(ColorResources.iOS_selectedColor));
                vItemName.setTextColor(ResourceStrings.getColor(ColorResources.iOS_groupBackColor));
            } else {
                convertView.setBackgroundColor(ResourceStrings.getColor(ColorResources.iOS_groupBackColor));
                vItemName.setTextColor(ResourceStrings.getColor(ColorResources.foreground_on_light));
            }

            return convertView;
        }

        /**
         * 处理Logo分组的点击事件
         *
         * @param v 被点击的视图
         */
        @Override
        public void onClick(View v) {
            selectGroup(this);
        }
    }

    /**
     * Logo信息
     */
    class LogoItem extends ItemBase {

        /**
         * 构造Logo信息
         *
         * @param logoInfo 对象
         */
        public LogoItem(Logo.LogoInfo logoInfo) {
            super(null, logoInfo);
        }

        /**
         * 获取Logo信息
         *
         * @return Logo信息
         */
        Logo.LogoInfo getLogoInfo() {
            return (Logo.LogoInfo) itemName;
        }

        @Override
        @SuppressLint("InflateParams")
        protected View initView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_logo_image, null);
            }

            ImageView vItemImage = (ImageView) convertView.findViewById(ViewIds.listitem_image);
            // A reused row may still carry a Bitmap in its tag, which is recycled before the row
            // is filled again.
            if (vItemImage.getTag() instanceof Bitmap) {
                ((Bitmap) vItemImage.getTag()).recycle();
            }

            Logo.LogoInfo logoInfo = getLogoInfo();
            if (logoInfo != null) {
                final String logoFile = LogoManager.getLogoFile(logoInfo);
                // 没有版本信息时删除本地缓存的Logo文件
                if (StringUtils.isEmpty(logoInfo.logoVersion)) {
                    FileUtils.delete(logoFile);
                }

                // The download URL is the cloud base URL, a separator, and the cleaned relative
                // downloadURL.
                String logoURL = LoginManager.sCloudURL + File.separator + StringUtils.cleanPath(logoInfo.downloadURL);
                // Both listener callbacks return false, so Glide still shows the result or failure
                // in the image view itself; the success callback only adds a copy saved to the
                // local logo file.
                Glide.with(LogoListActivity.this).load(logoURL).listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean
                            isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean
                            isFirstResource) {
                        // 图片加载完成后保存为本地Logo文件
                        DzBitmap.saveToFile(DzBitmap.fromDrawable(resource), logoFile);
                        return false;
                    }

                }).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(vItemImage);
            }

            return convertView;
        }

        /**
         * Logo信息不需要响应点击事件
         */
        @Override
        protected boolean isClickable() {
            // Logo taps are handled by the list's onItemClick instead, which reads the row's item
            // and reports it.
            return false;
        }
    }

    /**
     * Logo类别列表
     */
    protected List<LogoCategory> categories = new ArrayList<LogoCategory>();

    /**
     * 选中的Logo分组名称
     */
    protected static String selectedGroupName;
    /**
     * 选中的Logo分组
     */
    protected LogoGroup selectedGroup;

    /**
     * Logo分组列表
     */
    protected DzListView groupListView;
    /**
     * Logo列表
     */
    protected DzListView logoListView;

    /**
     * Logo分组适配器
     */
    protected ItemsAdapter groupAdapter;
    /**
     * Logo适配器
     */
    protected ItemsAdapter logoAdapter;

    /**
     * Logo变化时刷新列表的Handler
     */
    protected Handler refreshHandler;

    /**
     * 页面载入实现
     *
     * @param savedInstanceState 启动参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_logolist);
        setTitle(StringIds.item_logo_list);
        setOptionText(StringIds.DzCommon_refresh);
        setTitleBack(StringIds.DzCommon_back, false);

        this.groupListView = (DzListView) findViewById(ViewIds.lv_logo_group);
        groupListView.setAdapter(groupAdapter = new ItemsAdapter());

        this.logoListView = (DzListView) findViewById(ViewIds.lv_logo_list);
        logoListView.setAdapter(logoAdapter = new ItemsAdapter());
        logoListView.setOnItemClickListener(this);

        // The first build uses whatever LogoManager already holds, before any version check.
        reloadLogoInfos();

        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what == 1 trigger a reload; other messages are ignored.
                if (msg.what == 1) {
                    reloadLogoInfos();
                }
            }
        };
        LogoManager.piLogoChanged.register(refreshHandler);
        // The handler is registered before this check, so a change notification it leads to can
        // reach refreshHandler.
        LogoManager.checkLogoVersion(true);
    }

    /**
     * 页面销毁实现
     */
    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the handler stops receiving change messages.
        LogoManager.piLogoChanged.unregister(refreshHandler);
        super.onDestroy();
    }

    /**
     * 刷新Logo分组列表
     */
    void refreshGroupList() {
        // Flattens the tree: each category header, then, if expanded, its groups with a
        // SeparatorItem between neighbours but none before the first; groups A, B, C give Cat, A,
        // sep, B, sep, C.
        List<ItemBase> items = new ArrayList<ItemBase>();
        for (LogoCategory category : categories) {
            items.add(category);
            if (category.expanded) {
                boolean newBlock = true;
                for (LogoGroup logoGroup : category.logoGroups) {
                    if (newBlock) {
                        newBlock = false;
                    } else {
                        items.add(new SeparatorItem());
                    }

                    items.add(logoGroup);
                }
            }
        }

        groupAdapter.setItems(items);
        groupListView.refreshList();
    }

    /**
     * 刷新Logo列表
     */
    void refreshLogoList() {
        // All logos go into one builder group; with no selected group the group is empty and the
        // right list is cleared.
        ItemsBuilder items = new ItemsBuilder();
        items.beginGroup();
        if (selectedGroup != null) {
            for (Logo.LogoInfo logo : selectedGroup.logos) {
                items.add(new LogoItem(logo));
            }
        }
        items.endGroup();

        logoAdapter.setItems(items);
        logoListView.refreshList();
    }

    /**
     * 选中Logo分组实现
     *
     * @param logoGroup Logo分组对象
     */
    void selectGroup(LogoGroup logoGroup) {
        // Selecting the already selected group does nothing, not even a list refresh.
        if (selectedGroup != logoGroup) {
            if (selectedGroup != null) {
                selectedGroup.refreshView();
            }

            // The full groupName, including the category prefix, is kept in a static field so a
            // later reload or a new page instance can find the same group again.
            selectedGroup = logoGroup;
            selectedGroupName = logoGroup.groupName;
            if (logoGroup != null) {
                logoGroup.refreshView();
            }

            refreshLogoList();
        }
    }

    /**
     * 展开/折叠Logo类别
     *
     * @param logoCategory Logo类别
     */
    void toggleCategory(LogoCategory logoCategory) {
        logoCategory.expanded = !logoCategory.expanded;
        // The whole flattened group list is rebuilt, since expanding adds rows and collapsing
        // removes them.
        refreshGroupList();
    }

    /**
     * 重新载入Logo信息
     */
    void reloadLogoInfos() {
        // Records the normalized names of expanded categories before they are cleared, so the
        // expanded state survives the rebuild.
        Map<String, Boolean> tw = new HashMap<String, Boolean>();
        for (LogoCategory category : categories) {
            if (category.expanded) {
                String categoryName = StringUtils.normalizedKey((String) category.itemName);
                tw.put(categoryName, true);
            }
        }

        categories.clear();
        // Reset here and found again by name in the loop below, since the old group objects are
        // discarded.
        selectedGroup = null;

        ApiResult.VersionItems vLogoGroups = LogoManager.getLogoInfos();
        if (vLogoGroups != null && vLogoGroups.items != null) {
            Map<String, LogoCategory> cc = new HashMap<String, LogoCategory>();
            Map<String, LogoGroup> gc = new HashMap<String, LogoGroup>();

            for (Logo.LogoInfo logo : vLogoGroups.items) {
                String groupName = logo.groupName;
                // Only names with a '/' after at least one character are used; names without '/'
                // or starting with '/' are skipped. For "Food/Fruit" pos is 4, the category is
                // "Food", and after pos++ the group's shown name is "Fruit".
                int pos = groupName.indexOf('/');
                if (pos > 0) {
                    String categoryName = groupName.substring(0, pos++);
                    String categoryKey = StringUtils.normalizedKey(categoryName);
                    LogoCategory logoCategory = cc.get(categoryKey);
                    if (logoCategory == null) {
                        logoCategory = new LogoCategory(categoryName);
                        if (tw.get(categoryKey) != null) {
                            logoCategory.expanded = true;
                        }

                        cc.put(categoryKey, logoCategory);
                        categories.add(logoCategory);
                    }

                    // Groups are keyed on the full normalized groupName, so "Fruit" under two
                    // different categories stays two groups.
                    String logoGroupKey = StringUtils.normalizedKey(groupName);
                    LogoGroup logoGroup = gc.get(logoGroupKey);
                    if (logoGroup == null) {
                        logoGroup = new LogoGroup(groupName, groupName.substring(pos));
                        gc.put(logoGroupKey, logoGroup);

                        logoCategory.logoGroups.add(logoGroup);
                    }

                    logoGroup.logos.add(logo);

                    // The first group whose full name equals the stored selectedGroupName becomes
                    // selected, and its category is opened so the selection is visible.
                    if (selectedGroup == null && StringUtils.equalsNullSafe(selectedGroupName, groupName)) {
                        selectedGroup = logoGroup;
                        logoCategory.expanded = true;
                    }
                }
            }
        }

        // Without a match the first group of the first category is selected; that category always
        // has at least one group because a category is only created for a logo that is then added
        // to a group.
        if (selectedGroup == null && !categories.isEmpty()) {
            categories.get(0).expanded = true;
            selectedGroup = categories.get(0).logoGroups.get(0);
        }

        refreshGroupList();
        refreshLogoList();
    }

    /**
     * 响应Logo点击实现
     *
     * @param parent   触发点击事件的ListView
     * @param view     触发点击事件的对象
     * @param position 触发点击事件对象的所在索引
     * @param id       触发点击事件对象的ID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, taps on logos do nothing.
        if (listener != null) {
            ItemBase item = ItemBase.getData(view);
            // Rows other than logos, such as separators, are ignored.
            if (item instanceof LogoItem) {
                listener.onOk(this, ((LogoItem) item).getLogoInfo());
                // The page closes right after the choice is passed to the listener.
                finish();
            }
        }
    }

    /**
     * 响应Logo标题实现
     *
     * @param view 触发点击事件的对象
     */
    @Override
    public void onTitleOptionClick(View view) {
        super.onTitleOptionClick(view);
        // The list itself updates only when a change message reaches refreshHandler; nothing here
        // reloads directly.
        LogoManager.refreshLogoInfo(false);
    }

    /**
     * 返回按钮初始化实现
     *
     * @param title 启动参数
     */
    @Override
    protected void initTitleBar(Bundle title) {
        super.initTitleBar(title);
        View vTitleBackIcon = ViewUtils.findActivityViewById(this, ViewIds.title_backicon);
        if (vTitleBackIcon != null) {
            // Forces the back icon visible after the base title bar setup.
            vTitleBackIcon.setVisibility(View.VISIBLE);
        }
    }
}
