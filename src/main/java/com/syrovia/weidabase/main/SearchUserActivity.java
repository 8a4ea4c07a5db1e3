/*
 * Lists the accounts known to UserManager in a searchable list and either returns the tapped
 * account or opens its detail page. onCreate builds the base list once through loadUsers. Every
 * text change runs doSearch, which creates a UserFilter from the current text and replaces
 * showUsers; refreshList then rebuilds the adapter or shows the empty view. The static pickMode,
 * set by start before launch, limits the list to users with public visit and marks the login's
 * default user. It also makes a tap confirm that UserInfo instead of opening UserDetailPage.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.WindowUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.resource2.StringIds;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;

public class SearchUserActivity extends DzActivity {
    /**
     * Static so that start can set it before the activity exists; every instance reads the value
     * from the most recent start call.
     */
    private static boolean pickMode = false;
    private EditText editText;
    private LinearLayout emptyView;
    private TextView noUserText;
    private DzListView dzListView;
    /**
     * Full list from UserManager, used by findUserByName. publicUsers is the searchable base, and
     * showUsers is the filtered result that is drawn.
     */
    private List allUsers;
    private List publicUsers;
    private List showUsers;

    public static void start(Context context, boolean pickMode, Listener listener) {
        SearchUserActivity.pickMode = pickMode;
        DzActivity.startActivityClass(SearchUserActivity.class, context, listener);
    }

    /**
     * Needs a non-empty showUsers, which refreshList checks before calling. The loop adds every
     * entry except the last, and the last is added after it with the same kind of item; for three
     * users the loop covers indexes 0 and 1 and index 2 follows.
     */
    private void buildItems(ItemsBuilder itemsBuilder) {
        itemsBuilder.beginGroup();
        String defaultUserId = LoginManager.getLoginResult().defaultUser;
        for (int i = 0; i < (showUsers.size()-1); i++) {
            User.UserInfo item = (User.UserInfo) showUsers.get(i);
            if(item == null) continue;
            String defaultUserName = "";
            // Only in pick mode does the default user get the default-access label as its value
            // text; in every other case that text is empty.
            if(pickMode && StringUtils.equalsNullSafe(defaultUserId, item.userID)) {
                defaultUserName = DzConfig.getString(StringIds.DzDataController_str_default_access_user);
            }
            itemsBuilder.add(new ValueItem(null, item.username,
                    defaultUserName, pickMode ? false : true) {
                @Override
                public void onClick(View view) {
                    User.UserInfo info = null;
                    if(pickMode) {
                        // Finds the user again by the displayed name in allUsers, so when names
                        // are duplicated the first match is returned.
                        info = findUserByName(itemName.toString());
                        confirm(info);
                        finish();
                    } else {
                        // Any OK from the detail page closes this screen as well, confirming null
                        // rather than a user.
                        UserDetailPage.start(SearchUserActivity.this, itemName.toString(), new Listener() {
                            @Override
                            public void onOk(Activity activity, Object result) {
                                confirm(null);
                                finish();
                            }
                        });
                    }
                }
            });
        }
        User.UserInfo userInfo = (User.UserInfo) showUsers.get(showUsers.size() - 1);
        if(userInfo != null) {
            String defaultUserName = "";
            if(pickMode && StringUtils.equalsNullSafe(LoginManager.getLoginResult().defaultUser, userInfo.userID)) {
                defaultUserName = DzConfig.getString(StringIds.DzDataController_str_default_access_user);
            }
            itemsBuilder.add(new ValueItem(null, userInfo.username,
                    defaultUserName, pickMode ? false : true) {
                @Override
                public void onClick(View view) {
                    User.UserInfo info = null;
                    if(pickMode) {
                        info = findUserByName(itemName.toString());
                        confirm(info);
                        finish();
                    } else {
                        UserDetailPage.start(SearchUserActivity.this, itemName.toString(), new Listener() {
                            @Override
                            public void onOk(Activity activity, Object result) {
                                confirm(null);
                                finish();
                            }
                        });
                    }
                }
            });
        }
        itemsBuilder.endGroup();
    }

    private void initViews() {
        editText = (EditText) findViewById(ViewIds.edit_search);
        // The search runs on every change of the text, including the setText from the clear
        // button, not only on the search key.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        // Returning true consumes the touch, so the EditText's own touch handling does not run;
        // focus and the soft keyboard are requested by hand instead.
        editText.setOnTouchListener((view, event) -> onEditTouch(view, event));
        dzListView = (DzListView) findViewById(ViewIds.searched_label_list);
        dzListView.setVisibility(View.GONE);
        emptyView = (LinearLayout) findViewById(ViewIds.search_empty_view);
        emptyView.setVisibility(View.GONE);
        noUserText = (TextView) findViewById(ViewIds.search_nothing_tip_view);
    }

    /**
     * Linear search by exact name over the full list, not the filtered one. Returns null for an
     * empty name, a missing list or no match.
     */
    private User.UserInfo findUserByName(String username) {
        if(StringUtils.isEmpty(username)) return null;

        if(allUsers == null) {
            return null;
        }
        for (User.UserInfo userInfo : (List<User.UserInfo>) allUsers) {
            if(userInfo != null && StringUtils.equalsNullSafe(userInfo.username, username)) {
                return userInfo;
            }
        }
        return null;
    }

    /**
     * In pick mode a new list keeps only non-null users with public visit. If UserManager gives a
     * null list, publicUsers stays null and the empty view is shown. Outside pick mode publicUsers
     * is the same list object as allUsers.
     */
    private void loadUsers() {
        allUsers = UserManager.sUserManager.getUserInfos().items;

        if(pickMode) {
            if (allUsers != null) {
                publicUsers = new ArrayList<>();
                for (User.UserInfo userInfo : (List<User.UserInfo>) allUsers) {

                    if (userInfo != null && userInfo.hasPublicVisit()) {
                        publicUsers.add(userInfo);
                    }
                }
            }
        } else {
            publicUsers = allUsers;
        }

        showUsers = publicUsers;
    }

    private boolean onEditTouch(View v, MotionEvent event) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.requestFocusFromTouch();
        WindowUtils.showSoftInput(editText);
        return true;
    }

    private boolean onSearchAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only hides the keyboard, because doSearch already ran on each edit. True is returned for
        // every action, so the editor's default action handling does not run.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            WindowUtils.hideSoftInput(editText);
        }
        return true;
    }

    /**
     * Rebuilds the whole adapter from showUsers each time; a null or empty list switches to the
     * empty view instead.
     */
    private void refreshList() {
        if (showUsers != null && showUsers.size() > 0) {
            dzListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
            buildItems(itemsBuilder);
            dzListView.setAdapter(itemsBuilder.build());
        } else {
            dzListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showNoUserTip() {
        noUserText.setText(DzConfig.getString(StringIds.wd_message_no_user_was_found));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search_user);
        // Users are loaded before the views and the tip text are set up, and refreshList comes
        // last because it needs the views from initViews.
        loadUsers();
        initViews();
        showNoUserTip();
        refreshList();
    }

    public void onEditClearClick(View view) {
        // Clearing fires onTextChanged, so the list goes back to every entry of publicUsers
        // without a separate call.
        editText.setText("");
    }

    public void onSearchClick(View view) {
        WindowUtils.hideSoftInput(this);
        doSearch();
    }

    /**
     * Each call creates a new filter that captures the current text. The result replaces showUsers
     * and leaves publicUsers untouched.
     */
    private void doSearch() {
        UserFilter userFilter = new UserFilter();
        List<User.UserInfo> showList = new ArrayList<>();
        userFilter.filterUsers(publicUsers, showList);
        showUsers = showList;

        refreshList();
    }

    // Matches user names against every whitespace-separated keyword of the search text
    class UserFilter {
        /**
         * Field initializers run before the constructor body, so searchText is read from the outer
         * editText when the filter is created.
         */
        final DzArrayList keywords = new DzArrayList<>();
        final String searchText = editText.getText().toString();
        UserFilter() {
            // Splitting on spaces, tabs and line breaks can yield empty tokens between repeated
            // separators, and those are dropped; "ab  Cd" gives the keywords ab and Cd.
            String[] words = StringUtils.splitByChars(searchText, " \t\r\n");
            if (words != null) {
                for (String word : words) {
                    if (!TextUtils.isEmpty(word)) {
                        keywords.add(word);
                    }
                }
            }
        }

        /**
         * Appends the matching entries of allList to showList, keeping their order, and a null or
         * empty list adds nothing. The loop walks a separate copy of the references, so allList
         * itself is not changed.
         */
        void filterUsers(List allList, List showList) {
            AbstractCollection showItems = new DzArrayList<>();
            if (allList != null) {
                List tempList = new ArrayList<>();
                if (tempList.addAll(allList)) {
                    for (Object object : tempList) {
                        User.UserInfo userInfo = (User.UserInfo) object;
                        if (matchesKeywords(userInfo)) {
                            showItems.add(userInfo);
                        }
                    }
                }
            }
            showList.addAll(showItems);
        }

        /**
         * Every keyword must appear in the name, ignoring case: with the keywords ab and Cd,
         * "Cdab" matches and "abc" does not. With no keywords every non-null user passes, and a
         * null user never does.
         */
        boolean matchesKeywords(User.UserInfo userInfo) {
            if (userInfo == null) return false;
            String userName = userInfo.username;
            if (keywords.isEmpty()) return true;
            Iterator iterator = keywords.iterator();
            while (iterator.hasNext()) {
                if (!StringUtils.containsIgnoreCase(userName, (String) iterator.next()))
                    return false;
            }
            return true;
        }
    }
}
