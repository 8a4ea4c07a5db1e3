/*
 * Lets the user pick one or more employees from the user manager's list, narrow it by typed
 * keywords, and return the chosen user IDs to the caller's listener. onCreate inflates the layout,
 * wires the views, loads and draws the users, and reruns that load whenever the login notifier
 * sends code 12 or 52. Typing refilters through UserFilter and rebuilds the list. Tapping a row
 * toggles its ID in selectedUserIds, and updateButtons then decides which single title button
 * shows. A name returned from the create-user page is kept in searchKeyword so that the next load
 * or list build selects that user.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ActionItem;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.WindowUtils;
import com.syrovia.weidabase.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.UserInfoItem;

import app.resource2.StringIds;
import app.resource2.ViewIds;

import app.drawable.LayoutRes;


/**
 * 上传时选择员工的页面
 */
public class UploadSelectUserActivity extends BaseActivity {

    /** 选择结果 */
    public static class SelectResult {
        /**
         * Holds the page's own selectedUserIds list object, not a copy, as assigned in
         * onConfirmClick.
         */
        public List userIds;
    }

/*****************************************************************************************
 *
 * 变量、控件定义
 * 
 ******************************************************************************************/

    /** 搜索输入框 */
    private EditText searchEdit;
    /** 搜索按钮 */
    private IOSImageView searchIcon;
    /** 确认 */
    private IOSTextView confirmButton;
    /** 添加员工按钮 */
    private IOSTextView newUserButton;
    /** 员工列表 */
    private DzListView resultList;
    /** 没有结果提示 */
    private View emptyView;
    /** 没有结果提示 */
    private TextView tipText;

    /** 全部员工列表 */
    private List allUsers;
    /** 搜索的员工列表 */
    private List filteredUsers;
    /** 新建员工返回的用户名，用于自动选中 */
    private String searchKeyword;

    /** 是否处于搜索输入状态（是则显示搜索按钮，否则显示新建用户按钮） */
    private boolean hasSearched;
    /** 选择的用户列表 */
    private final List selectedUserIds = new ArrayList();

    /**
     * Toggles a row's check state without rebuilding the adapter: the ID is added or removed, then
     * only this row's view is redrawn.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            final UserInfoItem uii = (UserInfoItem) parent.getItemAtPosition(position);
            final User.UserInfo ui = uii.getUserInfo();
            // IDs are added only after a contains check, here and in the two auto-select paths, so
            // the list never holds the same ID twice.
            if (selectedUserIds.contains(ui.userID)) {
                // 取消选择
                selectedUserIds.remove(ui.userID);
            } else {
                // 选择
                selectedUserIds.add(ui.userID);
            }

            // Keeps the page in search mode while the search button is showing, so that clearing
            // the last selection brings back the search button rather than the new-user button.
            if (searchIcon.getVisibility() == View.VISIBLE) {
                hasSearched = true;
            }

            // 刷新显示
            updateButtons();
            // setChecked and refreshView make this row show its new state at once; other rows keep
            // their current views.
            uii.setChecked(selectedUserIds.contains(ui.userID));
            uii.refreshView();
        }
    };

/*****************************************************************************************
 *
 * 消息处理
 * 
 ******************************************************************************************/

    /** 登录状态变化的回调 */
    protected Handler messageHandler;

/*****************************************************************************************
 *
 * 构建 Item 列表相关函数
 * 
 ******************************************************************************************/

    // 构建员工列表
    private void buildUserItems(ItemsBuilder ib) {
        // Builds one section of rows from filteredUsers and skips null entries. loadUsers stops at
        // the first match, but this selects every listed user whose username equals searchKeyword,
        // then clears the keyword so later rebuilds keep the user's own choices.
        boolean keywordMatched = false;
        ib.beginGroup();
        for (User.UserInfo user_ : (List<User.UserInfo>) filteredUsers) {
            final User.UserInfo user = user_;
            if (user == null) continue;

            // isChecked is overridden to read selectedUserIds live, so the row's checked state
            // follows the shared selection list.
            final ActionItem item = new UserInfoItem(user) {
                @Override
                public boolean isChecked() {
                    return selectedUserIds.contains(user.userID);
                }
            };

            if (StringUtils.equalsNullSafe(searchKeyword, user.username)) {
                keywordMatched = true;
                if (!selectedUserIds.contains(user.userID)) {
                    // 直接选中
                    selectedUserIds.add(user.userID);
                }
            }
            item.setChecked(selectedUserIds.contains(user.userID));
            ib.add(item);
        }
        ib.endGroup();
        // Runs at most once per build, after the loop, so the title switches to the confirm button
        // as soon as the auto-selected row appears.
        if (keywordMatched) {
            searchKeyword = null;
            updateButtons();
        }
    }

/*****************************************************************************************
 *
 * 初始化相关函数
 * 
 ******************************************************************************************/

    private void initViews() {
        // Every edit, including the programmatic clear in onEditClearClick, reruns filterUsers and
        // redraws the list on each keystroke.
        searchEdit = (EditText) findViewById(ViewIds.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterUsers();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // onSearchTouch returns true and so consumes the touch; focus and the soft keyboard are
        // therefore requested by hand there.
        searchEdit.setOnTouchListener((v, event) -> onSearchTouch(v, event));
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));

        searchIcon = (IOSImageView) findViewById(ViewIds.title_btn_search);
        // In the start state only the new-user button is visible, and both the list and the empty
        // view stay hidden until refreshList picks one of them.
        searchIcon.setVisibility(View.GONE);
        confirmButton = (IOSTextView) findViewById(ViewIds.title_btn_confirm);
        confirmButton.setVisibility(View.GONE);
        newUserButton = (IOSTextView) findViewById(ViewIds.title_btn_new_user);
        newUserButton.setVisibility(View.VISIBLE);

        resultList = (DzListView) findViewById(ViewIds.searched_label_list);
        resultList.setVisibility(View.GONE);
        resultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        resultList.setOnItemClickListener(onItemClickListener);

        emptyView = findViewById(ViewIds.empty_view);
        emptyView.setVisibility(View.GONE);
        tipText = (TextView) findViewById(ViewIds.tip_content);
    }

    /**
     * Called on creation and on each login change; it rereads allUsers from the manager's current
     * items.
     */
    private void loadUsers() {
        allUsers = UserManager.sUserManager.getUserInfos().items;
        // With no pending keyword or no users, nothing is selected here; otherwise the loop
        // selects at most one user, the first one with an equal username that is not yet selected.
        if (StringUtils.isEmpty(searchKeyword) || allUsers == null || allUsers.size() <= 0) {
        } else {
            User.UserInfo user;
            for (User.UserInfo user_ : (List<User.UserInfo>) allUsers) {
                // 选中第一个用户名匹配且未选中的用户
                if ((user = user_) == null) continue;
                if (StringUtils.equalsNullSafe(searchKeyword, user.username)
                        && !selectedUserIds.contains(user.userID)) {
                    // 直接选中
                    selectedUserIds.add(user.userID);
                    break;
                }
            }
        }
        // filteredUsers becomes the very same list object as allUsers, so text already typed in
        // the search box is not reapplied until the next filterUsers call.
        filteredUsers = allUsers;
    }

/*****************************************************************************************
 *
 * 按键事件相关函数
 * 
 ******************************************************************************************/

    private boolean onSearchTouch(View v, MotionEvent event) {
        // Focus is forced because the listener consumes the event; hasSearched then shows the
        // search button unless some user is already selected.
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
        WindowUtils.showSoftInput(searchEdit);
        hasSearched = true;
        updateButtons();
        return true;
    }

    /**
     * 软键盘事件
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action hides the keyboard, but returning true consumes every editor
        // action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            WindowUtils.hideSoftInput(this);
        }
        return true;
    }

/*****************************************************************************************
 *
 * 显示相关函数
 * 
 ******************************************************************************************/

    /** 更新文字信息 */
    private void updateLabels() {
        tipText.setText(DzConfig.getString(StringIds.wd_message_no_user_was_found));
        confirmButton.setText(ResourceStrings.getString(StringIds.DzCommon_confirm));
        newUserButton.setText(ResourceStrings.getString(StringIds.DzCommon_new_create));
    }

    /** 更新按钮显示 */
    private void updateButtons() {
        // Exactly one title button is visible: confirm when anything is selected; otherwise the
        // search button if hasSearched is set, or else new user. For example, selecting two users
        // and then deselecting both while hasSearched is true leaves only the search button.
        if (selectedUserIds.size() > 0) {
            confirmButton.setVisibility(View.VISIBLE);
            newUserButton.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            if (hasSearched) {
                newUserButton.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            } else {
                newUserButton.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新员工显示
     */
    private void refreshList() {
        // A null or empty list shows the empty view and leaves the old adapter in place behind the
        // hidden list; otherwise a fresh adapter replaces it.
        if (filteredUsers == null || filteredUsers.size() <= 0) {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            final ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
            buildUserItems(ib);
            resultList.setAdapter(ib.build());
        }
    }

    /** 员工过滤 */
    private void filterUsers() {
        // A new UserFilter is made on each call so that it captures the search text as it is at
        // that moment.
        UserFilter uf = new UserFilter();

        // Results go into a new list, so allUsers itself is never narrowed and clearing the text
        // restores every user.
        List result = new ArrayList();
        uf.apply(allUsers, result);

        filteredUsers = result;
        refreshList();
    }

    /** 用户过滤 */
    class UserFilter {
        final DzArrayList<String> keywords;
        final String text;

        UserFilter() {
            keywords = new DzArrayList<>();
            text = searchEdit.getText().toString();

            // splitByChars is given space, tab, carriage return and newline as separators; empty
            // pieces, or a null result, add nothing to keywords.
            String[] keywords_ = StringUtils.splitByChars(text, " \t\r\n");
            if (keywords_ != null) {
                for (String s : keywords_) {
                    if (!TextUtils.isEmpty(s))
                        keywords.add(s);
                }
            }
        }

        void apply(List src, List dst) {
            DzArrayList<User.UserInfo> filtered = new DzArrayList();
            if (src != null) {
                // Copy a list for read-only
                List scores = new ArrayList();
                if (scores.addAll(src)) {
                    for (final User.UserInfo user : (List<User.UserInfo>) scores) {
                        if (matches(user)) filtered.add(user);
                    }
                }
            }
            // A null or empty source leaves dst empty, which refreshList then shows as the empty
            // view.
            dst.addAll(filtered);
        }

        boolean matches(User.UserInfo user) {
            if (user == null) return false;

            final String username = user.username;

            // With no keywords, every non-null user matches; otherwise the username must pass
            // containsIgnoreCase for each keyword, so "an li" keeps a user only if both "an" and
            // "li" pass.
            if (keywords.isEmpty()) return true;

            for (final String k : keywords) {
                if (!StringUtils.containsIgnoreCase(username, k)) return false;
            }

            return true;
        }
    }

/*****************************************************************************************
 *
 * UI 入口态函数
 * 
 ******************************************************************************************/

    /** 
     * 显示Activity的入口函数 
     * @param context 上下文句柄
     * @param listener 消息回调接口
     */
    public static void start(Context context, DzActivity.Listener listener) {
        DzActivity.startActivityClass(UploadSelectUserActivity.class, context, listener);
    }

/*****************************************************************************************
 *
 * UI 回调函数
 * 
 ******************************************************************************************/

    /** 确定 */
    public void onConfirmClick(View v) {
        // Does nothing without a listener or with nothing selected, so the page stays open.
        if (listener != null
                && selectedUserIds.size() > 0) {
            SelectResult sr = new SelectResult();
            sr.userIds = selectedUserIds;
            listener.onOk(this, sr);
            finish();
        }
    }

/*****************************************************************************************
 *
 * 父类函数重载
 * 
 ******************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_upload_select_user);

        initViews();
        reloadData();

        // 监听登录态变化
        messageHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message codes other than 12 and 52 are ignored; the first load already ran in
                // onCreate before this handler existed.
                switch (msg.what) {
                    // 登录态变化时，重新加载员工列表
                    case 12:
                    case 52:
                        reloadData();
                        break;
                }
            }
        };
        // Paired with the unregister in onDestroy, using this same handler instance.
        LoginManager.piLoginChanged.register(messageHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消登录态监听
        LoginManager.piLoginChanged.unregister(messageHandler);
    }

/*****************************************************************************************
 *
 * UI 回调“Handler”函数
 * 
 ******************************************************************************************/

    public void onEditClearClick(View v) {
        // Clearing the text fires the TextWatcher, so the list goes back to showing every user.
        searchEdit.setText("");
    }

    public void onNewUserClick(View v) {
        // 进入创建员工页面
        CreateUserActivity.start(this, new DzActivity.Listener() {
            @Override
            public void onOk(Activity activity, Object data) {
                // Only a String result is kept, and the list is not rebuilt here; the new user is
                // selected on the next reload or on the next rebuild through buildUserItems.
                if (data instanceof String) {
                    searchKeyword = (String) data;
                }
            }
        });
    }

    public void onSearchClick(View v) {
        // Leaves search mode: hasSearched is cleared before updateButtons, so with nothing
        // selected the new-user button comes back.
        hasSearched = false;
        WindowUtils.hideSoftInput(this);
        filterUsers();
        updateButtons();
    }

    public void reloadData() {
        // loadUsers must run before refreshList so that the rows use the fresh user list and any
        // auto-selection, and so that updateButtons reflects that selection.
        loadUsers();

        // 刷新显示
        updateLabels();
        updateButtons();
        refreshList();
    }
}
