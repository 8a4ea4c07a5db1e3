/*
 * Shows the fonts known to FontManager in groups and lets the user download, use, delete or import
 * them. Each refresh runs through reloadFontData, which loads the user's saved common fonts,
 * builds the parallel lists groupNames and groupFonts, checks the selected group against them, and
 * rebuilds the font rows for that group. A main-looper handler registered with
 * FontManager.piFontChanged in onCreate, and unregistered in onDestroy, either reloads everything
 * or updates one row's status through fontItemMap. The title option toggles edit mode, which hides
 * the import bar and lists only available fonts.
 */
package com.syrovia.weidabase.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.ApiResult.VersionItems;
import com.syrovia.cloud.font.Font.FontInfo;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.font.FontManager.FontStatusInfo;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.view.ShareServerActivity;
import com.syrovia.common.BrowserUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.SelectImageButtonDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ActionItem;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.MarginItem;
import com.syrovia.weidabase.adapter.FontGroupAdapter;
import com.syrovia.weidabase.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import config.AppConfig;

import app.drawable.DrawableIds;
import app.resource2.StringIds;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;

import app.ui.FontListItem;

public class FontListActivity extends BaseActivity {
    /**
     * Receives FontManager change messages on the main looper; see the switch in onCreate for the
     * message codes.
     */
    protected Handler handler2;
    private DzListView fontListView;
    private TextView importButton;
    private LinearLayout emptyView;
    private TextView emptyTipText;
    private FontGroupAdapter groupAdapter;
    private LinearLayout importLayout;
    private TextView titleText;
    /**
     * Parallel to groupFonts: index i names the list at groupFonts index i. After buildGroups pads
     * it, this list is three entries longer than groupFonts.
     */
    private List groupNames;
    private List groupFonts;
    /**
     * Available FontStatusInfo entries for the names the user saved, in saved order, capped at 21;
     * rebuilt by loadCommonFonts on every reload.
     */
    private List commonFonts;
    /**
     * Files found in the per-user font folder; each row receives this list.
     */
    private List localFontFiles;
    /**
     * The key prefix, separator and cap written inline in addCommonFont, removeCommonFont and
     * loadCommonFonts hold the same values as these fields.
     */
    private final String commonFontsKey = "KEY_COMMON_FONTS_";
    private final String separator = ";";
    private final int maxCommonFonts = 21;
    private boolean editing = false;
    private int selectedGroup = 0;
    private int selectedFontIndex = 0;
    /**
     * Static, so shared by every instance; this class only reads them, and they shape each row's
     * selectability, click state and filter name.
     */
    protected static boolean selectable;
    protected static String currentFont;
    /**
     * Maps a normalized font name to its row, so status updates can reach one row without
     * rebuilding the list; it is cleared and refilled on each rebuild.
     */
    protected final Map fontItemMap = new HashMap();

    /**
     * The order matters: buildGroups reads commonFonts, refreshGroupAdapter checks selectedGroup
     * against the names buildGroups made, and refreshFontItems reads both.
     */
    private void reloadFontData(boolean restoreSelection) {
        this.loadCommonFonts();
        this.buildGroups(restoreSelection);
        this.refreshGroupAdapter();
        this.refreshFontItems();
    }

    private void updateImportLayoutVisibility() {
        if (this.editing) {
            this.importLayout.setVisibility(View.GONE);
        } else {
            this.importLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Group lists are made in first-seen order of each font's group name, after an optional
     * leading common group. selectedGroup is not reset here, so when no font matches currentFont
     * it keeps its earlier value.
     */
    private void buildGroups(boolean restoreSelection) {
        this.groupNames = new ArrayList();
        this.groupFonts = new ArrayList();
        if (this.commonFonts != null && !this.commonFonts.isEmpty()) {
            this.groupNames.add(ResourceStrings.getString(StringIds.str_user_common_font));
            this.groupFonts.add(this.commonFonts);
        }

        // The catalogue can be null, or have null items; in that case only the common group is
        // built and no padding is added.
        VersionItems fontInfos = FontManager.getFontInfos();
        if (fontInfos != null) {
            if (fontInfos.items != null) {
                List otherFonts = new ArrayList();

                for (int i = 0; i < fontInfos.items.size(); ++i) {
                    FontInfo info = (FontInfo) fontInfos.items.get(i);
                    if (!FontManager.notSupportedFont(info.fontName)) {
                        if (info.fontFlag != null) {
                            try {
                                int flag = Integer.parseInt(info.fontFlag);
                                // Fonts flagged 0x80 are only kept when their file exists locally
                                if ((flag & 128) == 128) {
                                    if (StringUtils.isEmpty(this.findFontFile(info))) {
                                        continue;
                                    }

                                    FontStatusInfo flaggedStatus = FontManager.getFontStatus(info);
                                    if (flaggedStatus != null && flaggedStatus.fontStatus != null &&
                                            flaggedStatus.fontStatus == FontManager.FontStatus.IsAvailable) {
                                        otherFonts.add(flaggedStatus);
                                    }
                                    continue;
                                }
                            } catch (Throwable e) {
                                // A flag that is not a number is logged, and the font falls
                                // through to normal grouping below.
                                e.printStackTrace();
                            }
                        }

                        FontStatusInfo status = FontManager.getFontStatus(info);
                        // A null group name becomes the helper's null-safe string, so such fonts
                        // still share one group.
                        String groupName = StringUtils.nullSafeToString(info.groupName);
                        if (!this.groupNames.contains(groupName)) {
                            this.groupNames.add(groupName);
                            ArrayList newGroup = new ArrayList();
                            this.groupFonts.add(newGroup);
                        }

                        int groupIndex = this.groupNames.indexOf(groupName);
                        // Uses the non-short-circuit &, so both sides are evaluated; the selection
                        // moves only on the first load, when restoreSelection is true.
                        if (StringUtils.equalsNullSafe(info.fontName, currentFont)
                                & restoreSelection) {
                            this.selectedGroup = groupIndex;
                        }

                        // Never null in practice, because a list is added whenever a name is
                        // added.
                        List group = (List) this.groupFonts.get(groupIndex);
                        if (group != null) {
                            group.add(status);
                            if (StringUtils.equalsNullSafe(info.fontName, currentFont) & restoreSelection) {
                                this.selectedFontIndex = group.indexOf(status);
                            }
                        }
                    }
                }

                // The other group is rebuilt from its available fonts that have a local file,
                // appended after the flagged fonts collected above. Its list is removed from its
                // place and the rebuilt list added at the end of groupFonts, its name moving with
                // it; if nothing is left, its name is dropped too. Without an other group, any
                // flagged fonts form one at the end.
                int otherIndex = this.groupNames.indexOf(ResourceStrings
                        .getString(StringIds.str_user_other_font));
                if (otherIndex >= 0 && otherIndex < this.groupFonts.size()) {
                    List otherGroup = (List) this.groupFonts.get(otherIndex);
                    if (otherGroup != null) {
                        Iterator iterator = otherGroup.iterator();

                        while (iterator.hasNext()) {
                            FontStatusInfo otherStatus = (FontStatusInfo) iterator.next();
                            if (otherStatus.fontStatus == FontManager.FontStatus.IsAvailable && this
                                    .findFontFile(otherStatus.fontInfo) != null) {
                                otherFonts.add(otherStatus);
                            }
                        }
                    }

                    this.groupFonts.remove(otherIndex);
                    if (!otherFonts.isEmpty()) {
                        this.groupNames.add(this.groupNames.remove(otherIndex));
                        this.groupFonts.add(otherFonts);
                        // The current font's group, found above, moves with the names.
                        if (restoreSelection && this.selectedGroup >= otherIndex) {
                            // Example: the names Common, A, Other, B give otherIndex 2. A
                            // selection of 3 (B) becomes 2, and a selection of 2 (Other) becomes
                            // the new last index, 3.
                            this.selectedGroup = this.selectedGroup == otherIndex
                                    ? this.groupFonts.size() - 1 : this.selectedGroup - 1;
                        }
                    } else {
                        // Removes by value; the group's list was already removed above, so the two
                        // lists stay parallel.
                        this.groupNames
                                .remove(ResourceStrings.getString(StringIds.str_user_other_font));
                    }
                } else if (!otherFonts.isEmpty()) {
                    this.groupNames.add(ResourceStrings.getString(StringIds.str_user_other_font));
                    this.groupFonts.add(otherFonts);
                }

                // Three blank entries pad the end of the group list
                this.groupNames.add("");
                this.groupNames.add("");
                this.groupNames.add("");
            }
        }
    }

    private void refreshGroupAdapter() {
        // With no names at all, the adapter and the selection are left as they were.
        if (this.groupNames != null && !this.groupNames.isEmpty()) {
            this.groupAdapter.setItems(this.groupNames);
            // Names end with three blank padding entries, so with 7 names (4 real) any index of 4
            // or above becomes -1. The adapter then gets -1 as the selection, and refreshFontItems shows
            // the empty view for a negative group.
            if (this.selectedGroup >= this.groupNames.size() - 3) {
                this.selectedGroup = -1;
            }

            // The group click callback in initViews also comes back through here, so the same
            // check applies to user picks.
            this.groupAdapter.setSelectedIndex(this.selectedGroup);
            this.groupAdapter.notifyDataSetChanged();
        }
    }

    private void updateTitles() {
        this.titleText.setText(ResourceStrings.getString(StringIds.wd_font_management));
        this.importButton.setText(ResourceStrings.getString(StringIds.wd_import_font));
        this.updateEditButton();
    }

    private void updateEditButton() {
        // The title option reads Finish while editing and Edit otherwise.
        this.setOptionText(this.editing ? StringIds.wd_finish : StringIds.DzCommon_edit);
    }

    private void showEmptyView() {
        this.emptyView.setVisibility(View.VISIBLE);
        this.emptyTipText.setText(ResourceStrings.getString(StringIds.wd_no_font_was_found));
        this.fontListView.setVisibility(View.GONE);
    }

    /**
     * Moves the font to the front of the user's saved list. Example: with "A;B;C" saved, adding B
     * gives "B;A;C", and adding D gives "D;A;B;C". The list is cut to its first 21 names.
     */
    private void addCommonFont(FontInfo info) {
        if (info == null) {
            return;
        }
        String fontName = info.fontName;

        String userId = LoginManager.getLoginUserID();
        String key = "KEY_COMMON_FONTS_" + userId;
        String saved = (String) DzApplication.configStore.get(key, "");

        List<String> fontList = new ArrayList<>();
        if (!StringUtils.isEmpty(saved)) {
            fontList.addAll(Arrays.asList(saved.split(";")));
        }

        // List.remove(Object) drops only the first matching entry, so a name saved twice keeps its
        // later copy.
        fontList.remove(fontName);

        fontList.add(0, fontName);

        if (fontList.size() > maxCommonFonts) {
            fontList = fontList.subList(0, maxCommonFonts);
        }

        String result = TextUtils.join(";", fontList);
        DzApplication.configStore.put(key, result);
    }


    /**
     * Rewrites the user's saved list without the font; a name not in the list leaves it unchanged.
     */
    private void removeCommonFont(FontInfo info) {
        if (info == null) {
            return;
        }
        String fontName = info.fontName;

        String userId = LoginManager.getLoginUserID();
        String key = "KEY_COMMON_FONTS_" + userId;
        String saved = (String) DzApplication.configStore.get(key, "");

        List<String> fontList = new ArrayList<>();
        if (!StringUtils.isEmpty(saved)) {
            fontList.addAll(Arrays.asList(saved.split(";")));
        }

        fontList.remove(fontName);

        String result = TextUtils.join(";", fontList);
        DzApplication.configStore.put(key, result);
    }


    private void showFontList() {
        this.emptyView.setVisibility(View.GONE);
        this.fontListView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        this.titleText = (TextView) this
                .findViewById(ViewIds.title_mainname);
        RecyclerView groupList = this
                .findViewById(ViewIds.rv_font_group);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        groupList.setLayoutManager(layoutManager);
        // A group tap stores the position, then re-checks it and rebuilds the rows for the new
        // group.
        this.groupAdapter = new FontGroupAdapter() {
            @Override
            public void onItemSelected(int position, String name) {
                FontListActivity.this.selectedGroup = position;
                FontListActivity.this.refreshGroupAdapter();
                FontListActivity.this.refreshFontItems();
            }
        };
        groupList.setAdapter(this.groupAdapter);
        this.fontListView = (DzListView) this.findViewById(ViewIds.rv_font_list);
        this.importButton = (TextView) this.findViewById(ViewIds.btn_import_font);
        IOSImageView backIcon = (IOSImageView) this
                .findViewById(ViewIds.title_backicon_only);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this::onBackClick);
        this.emptyView = (LinearLayout) this.findViewById(ViewIds.empty_view);
        this.emptyTipText = (TextView) this.findViewById(ViewIds.tip_content);
        this.importLayout = (LinearLayout) this
                .findViewById(ViewIds.layout_import_font);
        // The list starts visible; refreshFontItems switches to the empty view when there is
        // nothing to show.
        this.showFontList();
    }

    /**
     * Checks fontDir plus the font name with .ttf, then .ttc, then .otf, and returns the first
     * path that exists, or null when none does.
     */
    private String findFontFile(FontInfo info) {
        if (info == null) {
            return null;
        } else {
            String basePath = AppConfig.fontDir + info.fontName;
            String ttfPath = basePath + ".ttf";
            if (FileUtils.exists(ttfPath)) {
                return ttfPath;
            } else {
                String ttcPath = basePath + ".ttc";
                if (FileUtils.exists(ttcPath)) {
                    return ttcPath;
                } else {
                    String otfPath = basePath + ".otf";
                    return FileUtils.exists(otfPath) ? otfPath : null;
                }
            }
        }
    }

    /**
     * Callers must pass a non-negative selectedGroup: the size check alone would let -1 through to
     * get(-1). refreshFontItems checks for this before calling.
     */
    private List getCurrentGroupFonts() {
        ArrayList result = new ArrayList();
        if (this.groupFonts != null && this.groupFonts.size() > this.selectedGroup) {
            Iterator iterator = ((List) this.groupFonts.get(this.selectedGroup))
                    .iterator();

            while (true) {
                while (true) {
                    FontStatusInfo status;
                    while (iterator.hasNext()) {
                        status = (FontStatusInfo) iterator.next();
                        // While editing, only available fonts are listed; otherwise every font in
                        // the group is.
                        if (this.editing) {
                            if (status.fontStatus == FontManager.FontStatus.IsAvailable) {
                                result.add(status);
                            }
                        } else {
                            result.add(status);
                        }
                    }

                    return result;
                }
            }
        } else {
            return result;
        }
    }

    /**
     * Rebuilds commonFonts from the semicolon-separated names saved under the login user's key.
     * Names missing from the catalogue, unsupported, or not yet available are skipped.
     */
    private void loadCommonFonts() {
        this.commonFonts = new ArrayList();
        String userId = LoginManager.getLoginUserID();
        String key = "KEY_COMMON_FONTS_" + userId;
        String saved = (String) DzApplication.configStore.get(key, "");
        if (!StringUtils.isEmpty(saved)) {
            String[] savedNames = saved.split(";");
            VersionItems fontInfos = FontManager.getFontInfos();
            // With no catalogue, commonFonts stays empty, so buildGroups adds no common group.
            if (fontInfos == null) {
                return;
            }

            if (fontInfos.items != null && !fontInfos.items.isEmpty()) {
                // Maps each supported font name to its info; a later duplicate name replaces an
                // earlier one.
                HashMap infoByName = new HashMap();
                Iterator iterator = fontInfos.items.iterator();

                while (true) {
                    FontInfo info;
                    do {
                        if (!iterator.hasNext()) {
                            String[] names = savedNames;
                            int count = savedNames.length;

                            // Walks the names in their saved order, so the most recently used font
                            // comes first, and stops adding at 21.
                            for (int i = 0; i < count; ++i) {
                                String name = names[i];
                                if (infoByName.containsKey(name)) {
                                    FontStatusInfo status = FontManager
                                            .getFontStatus((FontInfo) infoByName.get(name));
                                    if (status != null && status.fontStatus != null &&
                                            status.fontStatus == FontManager.FontStatus.IsAvailable &&
                                            this.commonFonts.size() < 21) {
                                        this.commonFonts.add(status);
                                    }
                                }
                            }

                            return;
                        }

                        info = (FontInfo) iterator.next();
                    } while (FontManager.notSupportedFont(info.fontName));

                    String fontName = info.fontName;
                    infoByName.put(fontName, info);
                }
            }
        }
    }

    /**
     * Lists the folder fontDir plus the login user's ID, while findFontFile looks directly under
     * fontDir.
     */
    private void loadLocalFontFiles() {
        String userId = LoginManager.getLoginUserID();
        this.localFontFiles = FileUtils.listFiles(FileUtils.file(AppConfig.fontDir + userId));
    }

    /**
     * Decides each row's fallback flag. It is true for any non-empty name when the selected group
     * is the other group. When the selected group is the common group, it is true only if the
     * name, without its extension, loosely matches a font in the other group. It is false
     * otherwise.
     */
    private boolean isCommonFont(String fontName) {
        if (StringUtils.isEmpty(fontName)) {
            return false;
        } else {
            String baseName = FileUtils.getBaseName(fontName);
            int otherIndex = this.groupNames
                    .indexOf(ResourceStrings.getString(StringIds.str_user_other_font));
            if (otherIndex == this.selectedGroup) {
                return true;
            } else {
                if (otherIndex >= 0 && this.groupFonts != null &&
                        this.groupFonts.size() > otherIndex) {
                    List otherGroup = (List) this.groupFonts.get(otherIndex);
                    if (otherGroup != null && !otherGroup.isEmpty() && this.groupNames
                            .indexOf(ResourceStrings
                                    .getString(StringIds.str_user_common_font)) == this.selectedGroup) {
                        Iterator iterator = otherGroup.iterator();

                        while (iterator.hasNext()) {
                            FontStatusInfo status = (FontStatusInfo) iterator.next();
                            if (StringUtils.equalsLoose(baseName, status.fontInfo.fontName)) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            }
        }
    }

    private void onBackClick(View view) {
        this.onBackPressed();
    }

    /**
     * The index follows the order of the icons and labels in onSetFontClick. Indices 0 and 1 go to
     * the two BrowserUtils helpers; any other index opens a chooser for any file type.
     */
    private void onImportSourceSelected(int source) {
        switch (source) {
            case 0:
                BrowserUtils.openQq(this);
                break;
            case 1:
                BrowserUtils.openWechat(this);
                break;
            default:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setDataAndType(Uri
                        .parse(Environment.getExternalStorageDirectory().getPath()), "*/*");
                // The chosen file is received as a shared file is, which imports a font file.
                this.startActivityWithCallback(Intent.createChooser(intent, "Import Font"),
                        (requestCode, resultCode, data) -> {
                            // A cancelled pick or a pick without data is ignored; otherwise the
                            // chosen URI is handed to the shared-file import path.
                            if (resultCode == RESULT_OK && data != null) {
                                ShareServerActivity.getFileUri(data.getData());
                            }
                        });
        }

    }

    /**
     * Puts the adapter position back at the same pixel offset from the top that it had before the
     * rebuild.
     */
    private void restoreScrollPosition(int position, int top) {
        this.fontListView.setSelectionFromTop(position, top);
    }

    /**
     * Shows the empty view when there are no groups, when the selection is out of range (including
     * the -1 set by refreshGroupAdapter), or when the group has no rows to show. Otherwise it
     * builds one row per font.
     */
    protected void refreshFontItems() {
        if (this.groupFonts != null && !this.groupFonts.isEmpty() &&
                this.selectedGroup >= 0 && this.selectedGroup < this.groupFonts.size()) {
            List fonts = this.getCurrentGroupFonts();
            if (fonts.isEmpty()) {
                this.showEmptyView();
            } else {
                this.fontItemMap.clear();
                ArrayList fontItems = new ArrayList();

                FontStatusInfo statusInfo;
                FontInfo fontInfo;
                FontStatusInfo currentStatus;
                FontListItem item;
                for (int i = 0; i < fonts.size(); ++i) {
                    statusInfo = (FontStatusInfo) fonts.get(i);
                    if (statusInfo != null && statusInfo.fontInfo != null) {
                        fontInfo = statusInfo.fontInfo;
                        // The status is read again from FontManager instead of using the stored
                        // one, so a row reflects downloads that finished after buildGroups.
                        currentStatus = FontManager.getFontStatus(fontInfo);
                        item = new FontListItem(i, statusInfo.fontInfo.fontName) {
                            // Position 0 is the single delete button; the cancel button and other
                            // positions do nothing. The font leaves the saved common list before
                            // it is deleted.
                            private void onDeleteChosen(FontInfo info, Object source, int position) {
                                switch (position) {
                                    case 0:
                                        FontListActivity.this.removeCommonFont(info);

                                        FontManager.deleteFont(info);
                                    default:
                                        break;
                                }

                            }

                            private static void onDismissed(Object source) {
                            }

                            @Override
                            protected boolean isClickable() {
                                return StringUtils
                                        .isEmpty(FontListActivity.currentFont);
                            }

                            @Override
                            public void onFontUse(FontInfo info) {
                                (new AlertView(ResourceStrings
                                        .getString(StringIds.wd_tip_operation_cannot_resumed), (String) null,
                                        ResourceStrings.getString(StringIds.DzCommon_cancel), new String[]{
                                        ResourceStrings
                                                .getString(StringIds.wd_delete_font_file)},
                                        (String[]) null, FontListActivity.this, AlertView.Style.ActionSheet,
                                        (object, position) -> {
                                            onDeleteChosen(info, object, position);
                                        }))
                                        .setOnDismissListener((o) -> onDismissed(o)).show();
                            }

                            @Override
                            public void onFontUnavailable(FontStatusInfo info) {
                                FontManager.removeFontFromDowmloadDict(info.fontInfo.fontName);
                                FontManager.downloadFont(info.fontInfo);
                                FontListActivity.this.selectedFontIndex = this.getIndex();
                            }

                            @Override
                            public void onFontAvailable(FontInfo info) {
                                FontListActivity.this.addCommonFont(info);

                                FontListActivity.this.confirm(info);
                                FontListActivity.this.finish();
                            }
                        };
                        // The filter name is set only on the row whose name loosely matches
                        // currentFont.
                        if (StringUtils.equalsLoose(currentFont, fontInfo.fontName)) {
                            item.setFilterName(currentFont);
                        }

                        // Items get the current group's state, so this must run after
                        // selectedGroup and groupFonts are settled.
                        item.setShowFallback(this.isCommonFont(fontInfo.fontName));

                        item.setSelectable(selectable);

                        item.setFontNames(this.localFontFiles);

                        item.setStatusInfo(currentStatus);
                        item.setEditMode(this.editing);

                        fontItems.add(item);
                        this.fontItemMap.put(StringUtils.normalizedKey(fontInfo.fontName), item);
                    }
                }

                if (fontItems.isEmpty()) {
                    this.showEmptyView();
                } else {
                    this.showFontList();
                    ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

                    // Each font goes into its own group, so every row is drawn as a separate
                    // rounded block.
                    for (Object fontItem : fontItems) {
                        builder.beginGroup();
                        builder.add((ActionItem) fontItem);
                        builder.endGroup();
                    }

                    builder.beginGroup();
                    // A trailing 128 margin item leaves blank space after the last font.
                    builder.add(new MarginItem(128), ItemMode.Customize);
                    builder.endGroup();
                    // The scroll state is read before setAdapter replaces the rows; with no child
                    // view, the offset is 0.
                    int firstVisible = this.fontListView.getFirstVisiblePosition();
                    View firstChild = this.fontListView.getChildAt(0);
                    int firstTop = firstChild != null ? firstChild.getTop() : 0;
                    this.fontListView.setAdapter(builder.build());
                    this.fontListView.refreshList();
                    FontListActivity activity = this;
                    // Posted so the restore runs after the new adapter's rows are laid out.
                    this.fontListView.post(() -> {
                        activity.restoreScrollPosition(firstVisible, firstTop);
                    });
                }
            }
        } else {
            this.showEmptyView();
        }
    }

    /**
     * Updates only a row already in fontItemMap; a font not shown in the current group is ignored.
     */
    protected void updateFontStatus(FontStatusInfo info) {
        String key = StringUtils.normalizedKey(info.fontInfo.fontName);
        if (this.fontItemMap.containsKey(key)) {
            FontListItem item = (FontListItem) this.fontItemMap.get(key);
            if (item != null) {
                item.setStatusInfo(info);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_fontlist);
        this.loadLocalFontFiles();
        this.initViews();
        this.updateTitles();
        this.reloadFontData(true);
        this.handler2 = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Code 1 reloads all data and keeps the current selection. Code 2 updates one row
                // and also reloads once a download reports 100 percent.
                switch (message.what) {
                    case 1:
                        FontListActivity.this.reloadFontData(false);
                        break;
                    case 2:
                        FontListActivity.this
                                .updateFontStatus((FontStatusInfo) message.obj);
                        // Any other status object only refreshes its row, without regrouping.
                        if (message.obj instanceof FontManager.DownloadingInfo &&
                                ((FontManager.DownloadingInfo) message.obj).percent == 100) {
                            FontListActivity.this.reloadFontData(false);
                            break;
                        }
                }

            }
        };
        // Registered after the first load, so messages always find built views and lists.
        FontManager.piFontChanged.register(this.handler2);

        FontManager.checkFontVersion(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops messages from reaching this finished activity.
        FontManager.piFontChanged.unregister(this.handler2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks FontManager to refresh its font catalogue each time the screen returns to the
        // foreground.
        FontManager.refreshFontInfos(null);
    }

    /**
     * Builds matching lists of icons and labels for the three import sources; the picked index
     * goes to onImportSourceSelected.
     */
    public void onSetFontClick(View view) {
        List icons = new ArrayList();
        icons.add(ResourceStrings.getDrawable(DrawableIds.file_qq));
        icons.add(ResourceStrings.getDrawable(DrawableIds.file_wechat));
        icons.add(ResourceStrings.getDrawable(DrawableIds.file_file));
        ArrayList labels = new ArrayList();
        labels.add(ResourceStrings.getString(StringIds.wb_select_file_source_qq));
        labels.add(ResourceStrings.getString(StringIds.wb_select_file_source_wechat));
        labels.add(ResourceStrings.getString(StringIds.wb_select_file_source_file));
        SelectImageButtonDialog dialog = new SelectImageButtonDialog(ResourceStrings
                .getString(StringIds.wb_select_file_source), icons, labels,
                (i) -> {
                    this.onImportSourceSelected(i);
                });
        dialog.show(this.getSupportFragmentManager(), "ImportFileFragment");
    }

    @Override
    public void onTitleOptionClick(View view) {
        // Toggling reloads with restoreSelection false, so the current group stays selected while
        // its rows are filtered or unfiltered.
        this.editing = !this.editing;
        this.updateEditButton();
        this.updateImportLayoutVisibility();
        this.reloadFontData(false);
    }
}
