/*
 * Presents the logo catalogue in two levels: a list of first-level groups, a horizontal strip of
 * second-level titles, and a grid where each subgroup header spans a full row followed by its
 * logos. Every lookup rebuilds a nested ordered map from LogoManager's current items by splitting
 * each group name at "/". refreshGroups fills the group list, then rebuilds the title strip and
 * grid for selectedGroupIndex. Tapping a title scrolls the grid, scrolling the grid moves the
 * title selection, and tapping a group resets the subgroup index and rebuilds. In select mode a
 * tapped logo is returned through confirm; LogoManager messages with what 1 rerun refreshGroups.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.MessageHandlers;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ActionItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.adapter.LogoListAdapter;
import com.syrovia.weidabase.adapter.LogoTitleAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.LayoutRes;

/**
 * logo列表界面
 */
public class LogoListActivity extends DzActivity {
    // 是否选择模式
    protected static boolean selectMode;
    // 添加Activity的跳转控制方法
    public static void start(Context context, boolean isSelectedMode, Listener listener) {
        // selectMode is static and is assigned after the start call; it is only read when a logo
        // is tapped, in onLogoSelected.
        DzActivity.startActivityClass(LogoListActivity.class, context, listener);
        selectMode = isSelectedMode;
    }

    // LogoManager消息
    protected Handler logoHandler;
    // 当前选中的分组索引
    protected int selectedGroupIndex = 0;
    // 当前选中的子分组索引
    protected int selectedSubIndex = 0;
    // GroupItem当前选中的选项
    protected GroupItem selectedGroup;
    // ListView适配器
    private ItemsAdapter groupAdapter;
    // 标题文本列
    protected List groupNames, subGroupNames;
    // 列表内所有项目
    protected List listItems;
    // 主Logo 列表
    private RecyclerView logoRecycler;
    // 副标题列表
    private RecyclerView titleRecycler;
    private LogoListAdapter logoAdapter;
    private LogoTitleAdapter titleAdapter;
    // logo标题
    private TextView titleText;

    /**
     * Number of grid columns, computed once in initViews and also handed to the logo adapter.
     */
    private int spanCount;


    private void initViews() {
        // 标题栏
        View backButton = findViewById(ViewIds.title_backicon_only);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this::onBackClick);
        titleText = findViewById(ViewIds.title_mainname);
        // 配置分组列表
        DzListView groups = findViewById(ViewIds.lv_logo_group);
        groups.setAdapter(groupAdapter = new ItemsAdapter());
        // 配置标题Adapter
        titleRecycler = findViewById(ViewIds.logo_title_view);
        LinearLayoutManager topManager = new LinearLayoutManager(this);
        topManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleRecycler.setLayoutManager(topManager);
        titleRecycler.setAdapter(titleAdapter = new LogoTitleAdapter(this::onTitleSelected));
        // 配置logo视图Adapter
        logoRecycler = findViewById(ViewIds.lv_logo_list);
        logoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Grid positions map one to one to listItems, because the adapter is given that
                // same list in refreshLogoList.
                LinearLayoutManager layoutManager = (LinearLayoutManager) logoRecycler.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // 根据第一个可见项同步选中副标题
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns a negative value when nothing is visible,
                // so the sync is skipped.
                if (firstPosition < 0) {
                    return;
                }
                LogoItem logoItem = (LogoItem) listItems.get(firstPosition);
                String subGroup = logoItem.subGroup;
                // Every title whose name equals the first visible item's subgroup becomes selected
                // and is scrolled into the strip with a 270 pixel offset from its start.
                for (int i = 0; i < subGroupNames.size(); i++) {
                    if (StringUtils.equalsNullSafe(subGroup, (CharSequence) subGroupNames.get(i))) {
                        titleAdapter.setSelectedIndex(i);
                        titleAdapter.notifyDataSetChanged();
                        LinearLayoutManager manager2 = (LinearLayoutManager) titleRecycler.getLayoutManager();
                        if (manager2 != null) {
                            manager2.scrollToPositionWithOffset(i, 270);
                        }
                    }
                }
            }
        });
        float density = com.syrovia.common.ViewUtils.getDensity(this);
        // Width left for the grid is the screen width minus 116dp, divided into cells of about
        // 84dp. Example: 1080px at density 3 gives 1080 - 348 = 732px, 732 / 252 = 2.9, rounded to
        // 3 columns of 244px each.
        float itemWidth = com.syrovia.common.ViewUtils.getScreenWidth(this) - 116 * density;
        float by = 84 * density;
        spanCount = Math.round(itemWidth / by);
        int itemViewWidth = (int) (itemWidth / spanCount);
        logoAdapter = new LogoListAdapter(this, itemViewWidth, this::onLogoSelected);
        logoRecycler.setAdapter(logoAdapter);
        final GridLayoutManager gridManager = new GridLayoutManager(this, spanCount);
        // Positions whose adapter view type is 0 (the subgroup headers) take every column, so each
        // header starts a new row; all other positions take one cell.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 标题项占满一行
                return logoAdapter.getItemViewType(position) == 0 ? gridManager.getSpanCount() : 1;
            }
        });
        logoRecycler.setLayoutManager(gridManager);
        // Keeps up to 30 off-screen item views attached instead of rebinding them as the grid
        // scrolls.
        logoRecycler.setItemViewCacheSize(30);
    }

    /**
     * Logo列表项
     */
    public static class LogoItem {
        /**
         * 0 marks a subgroup header row with no logo; 1 marks a logo cell with logo set.
         */
        public int type; // 0:标题 1:Logo
        public String group, subGroup;
        public Logo.LogoInfo logo; // 具体的Logo信息
    }

    /**
     * Expects "first/second", rebuilds the whole map, and returns the list stored under that pair,
     * or a new empty list when the name is empty, has the wrong number of parts, or matches no
     * group.
     */
    private List getLogosInSubGroup(String logoSubGroupName) {
        List list = new ArrayList();
        if (StringUtils.isEmpty(logoSubGroupName)) { // 如果群组组合名称为空
            return list;
        }
        String[] groupNames = StringUtils.splitByChars(logoSubGroupName, "/");
        if (groupNames != null && groupNames.length == 2) { // 组合名称必须是包含/的一级和二级Logo分类名称
            String firstGroupName = groupNames[0];
            String secondGroupName = groupNames[1];
            LinkedHashMap logoMap = buildLogoGroupMap();
            // 如果一级分类名称不存在则直接返回空列表
            if (logoMap.containsKey(firstGroupName)) {
                LinkedHashMap<String, List<Logo.LogoInfo>> logosInGroup = (LinkedHashMap<String, List<Logo.LogoInfo>>) logoMap.get(firstGroupName);
                if (logosInGroup != null) {
                    if (logosInGroup.containsKey(secondGroupName)) {
                        list = logosInGroup.get(secondGroupName);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Keys come out in the order each first-level group first appeared in the logo items, because
     * the map is a LinkedHashMap.
     */
    private List getGroupNames() {
        LinkedHashMap logoMap = buildLogoGroupMap();
        List list = new ArrayList();

        for (Object o : logoMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            list.add((String) entry.getKey());
        }

        return list;
    }

    /**
     * Returns the second-level names of the given group in first-seen order, or an empty list for
     * an empty or unknown group.
     */
    private List getSubGroupNames(String group) {
        List subGroups = new ArrayList();
        if (StringUtils.isEmpty(group)) {
            return subGroups;
        }
        LinkedHashMap logoMap = buildLogoGroupMap();
        if (logoMap.containsKey(group)) {
            LinkedHashMap<String, List<Logo.LogoInfo>> groups = (LinkedHashMap<String, List<Logo.LogoInfo>>) logoMap.get(group);
            if (groups != null) {
                for (Map.Entry<String, List<Logo.LogoInfo>> entry : groups.entrySet()) {
                    subGroups.add(entry.getKey());
                }
            }
        }
        return subGroups;
    }

    /**
     * 构建Logo结构化索引:
     * 第一个<String, Map<String, List<Logo.LogoInfo>>> Map的key= 一级分类
     * 第二个<String, List<Logo.LogoInfo>> Map的key= 二级分类
     */
    private LinkedHashMap buildLogoGroupMap() {
        // 键:一级分类 值:该分类下的所有Logo
        LinkedHashMap groups = new LinkedHashMap();
        // 当前版本的logo
        ApiResult.VersionItems versionItems = LogoManager.getLogoInfos();
        if (versionItems == null) {
            return groups;
        }

        List infoList = versionItems.items;
        if (infoList == null) {
            return groups;
        }
        for (Object logoItem : infoList) {
            Logo.LogoInfo info = (Logo.LogoInfo) logoItem;
            String groupName = info.groupName;
            // 一级分类/二级分类
            String[] groupNames = StringUtils.splitByChars(groupName, "/");
            if (groupNames == null || groupNames.length != 2) {
                continue;
            }
            String firstGroupName = groupNames[0];
            String subGroupName = groupNames[1];
            if(groups.containsKey(firstGroupName)){
                LinkedHashMap subInfos = ((LinkedHashMap) groups.get(firstGroupName));
                if(subInfos != null){
                    if(subInfos.containsKey(subGroupName)){
                        List logos = (List) subInfos.get(subGroupName);
                        if(logos != null){
                            logos.add(info);
                        }
                    }else{
                        List logos = new ArrayList();
                        logos.add(info);
                        subInfos.put(subGroupName, logos);
                    }
                }
            }else{
                LinkedHashMap subInfos = new LinkedHashMap();
                List logos = new ArrayList<>();
                logos.add(info);
                subInfos.put(subGroupName,logos);
                groups.put(firstGroupName,subInfos);
            }
        }
        return groups;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onTitleSelected(int index) {
        titleAdapter.setSelectedIndex(index);
        titleAdapter.notifyDataSetChanged();
        scrollToSubGroup(index);
    }

    /**
     * 选中Logo图片回调
     */
    private void onLogoSelected(Logo.LogoInfo logoInfo) {
        // Outside select mode a logo tap does nothing.
        if (selectMode) {
            confirm(logoInfo);
            finish();
        }
    }

    /**
     * 处理logo信息返回
     */
    private boolean handleLogoMessage(Message msg) {
        // Only what 1 is handled, refreshing groups and grid; the method always returns false.
        switch (msg.what) {
            case 1:
                refreshGroups();
                break;
        }
        return false;
    }

    /**
     * Scrolls the grid so the header item of the chosen subgroup sits at the top with zero offset;
     * logo cells with the same subgroup are ignored because type must be 0.
     */
    private void scrollToSubGroup(int index) {
        String subGroup = (String) subGroupNames.get(index);
        LinearLayoutManager gridLayoutManager = (LinearLayoutManager) logoRecycler.getLayoutManager();
        if (listItems != null) {
            for (int i = 0; i < listItems.size(); ++i) {
                LogoItem item = (LogoItem) listItems.get(i);
                if (item.type == 0 && StringUtils.equalsNullSafe(subGroup, item.subGroup)) {
                    if (gridLayoutManager != null) {
                        gridLayoutManager.scrollToPositionWithOffset(i, 0);
                    }
                }
            }
        }
    }

    private void refreshGroups() {
        fillGroupItems();
        refreshLogoList();
    }

    private void fillGroupItems() {
        groupNames = getGroupNames();
        ItemsBuilder builder = new ItemsBuilder();

        for (int i = 0; i < groupNames.size(); ++i) {
            String name = (String) groupNames.get(i);
            GroupItem item = new GroupItem(name, i);
            builder.add(item, ItemMode.Customize);
            // Re-selects the item at the remembered index, so the highlighted group survives a
            // data refresh; if the index is past the end, selectedGroup keeps its previous object.
            if (i == selectedGroupIndex) {
                selectedGroup = item;
            }
        }

        groupAdapter.setItems(builder);
        groupAdapter.notifyDataSetChanged();
    }

    private void refreshLogoList() {
        // When the remembered index is past the number of groups, the strip and grid keep their
        // previous contents.
        if (groupNames.size() <= this.selectedGroupIndex) {
            return;
        }

        String group = (String) groupNames.get(selectedGroupIndex);
        subGroupNames = getSubGroupNames(group);
        titleAdapter.setTitles(subGroupNames);
        // The previous subgroup index is kept across refreshes and is reset to 0 only in
        // selectGroup.
        titleAdapter.setSelectedIndex(selectedSubIndex);
        titleAdapter.notifyDataSetChanged();
        // Built as one header item per subgroup followed by that subgroup's logos, so a header's
        // position is where scrollToSubGroup scrolls to.
        listItems = new ArrayList();
        for (Object subGroup : subGroupNames) {
            LogoItem title = new LogoItem();
            title.type = 0;
            title.group = group;
            title.subGroup = (String) subGroup;
            listItems.add(title);
            List logos = getLogosInSubGroup(group + "/" + subGroup);
            for (int i = 0; i < logos.size(); ++i) {
                LogoItem logoItem = new LogoItem();
                logoItem.type = 1;
                logoItem.group = group;
                logoItem.subGroup = (String) subGroup;
                logoItem.logo = (Logo.LogoInfo) logos.get(i);
                listItems.add(logoItem);
            }
        }
        logoAdapter.setLogos(listItems, spanCount);
        logoAdapter.notifyDataSetChanged();
    }

    private void showTitle() {
        titleText.setText(StringIds.wd_logo_management);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_logolist);
        // Views and adapters must exist before refreshGroups fills them; the handler is registered
        // after the first fill, and checkLogoVersion follows so any later change message rebuilds
        // the screen.
        initViews();
        showTitle();
        refreshGroups();
        logoHandler = MessageHandlers.create(msg -> handleLogoMessage(msg));
        LogoManager.piLogoChanged.register(logoHandler);
        LogoManager.checkLogoVersion();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogoManager.piLogoChanged.unregister(logoHandler);
    }


    /**
     * Reselecting the current group is ignored; otherwise both the old and the new item redraw,
     * because initView picks colours by comparing with selectedGroup.
     */
    void selectGroup(GroupItem item) {
        if (selectedGroup != item) {
            GroupItem oldGroup = selectedGroup;
            selectedGroup = item;
            if (oldGroup != null) {
                oldGroup.refreshView();
            }

            selectedGroupIndex = item.index;
            selectedSubIndex = 0;
            item.refreshView();
            this.refreshLogoList();
        }
    }

    /**
     * 分组头内部类
     */
    class GroupItem extends ActionItem {
        /**
         * Position of this group in groupNames, copied into selectedGroupIndex when the group is
         * chosen.
         */
        public int index;

        public GroupItem(String name, int idx) {
            super(null, name);
            this.index = idx;
        }

        @Override
        protected View initView(View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_group_container, null);
            }

            AutoScaleTextView text = view.findViewById(ViewIds.listitem_name);
            ViewUtils.setTextContent(text, this.getShownName());
            // The selected group is drawn on white with base-colour text, the others on the
            // background colour with gray text.
            if (this == selectedGroup) {
                view.setBackgroundColor(ResourceStrings.getColor(ColorResources.DZ_WHITE_COLOR));
                text.setTextColor(ResourceStrings.getColor(ColorResources.DZ_BASE_COLOR));
            } else {
                view.setBackgroundColor(ResourceStrings.getColor(ColorResources.DZ_BACKGROUND_COLOR));
                text.setTextColor(ResourceStrings.getColor(ColorResources.DZ_GRAY_COLOR));
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            LogoListActivity.this.selectGroup(this);
            // After the new group is loaded, both the title strip and the grid return to their
            // first item.
            titleRecycler.scrollToPosition(0);
            logoRecycler.scrollToPosition(0);
        }
    }

}
