/*
 * A row that shows the username of a user, stored as the base item's itemName, in the shared text
 * layout with a chosen color resource.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.cloud.user.User;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.menu.ActionItem;

import app.resource2.ViewIds;
import com.syrovia.common.ColorResources;
import app.drawable.LayoutRes;

/**
 * 当前设置用户
 */
public abstract class UserNameItem extends ActionItem {

    private int textColor;

    /**
     * Without a color, the dark gray color resource is used.
     */
    protected UserNameItem(User.UserInfo userInfo) {
        this(userInfo, ColorResources.DZ_DARK_GRAY_COLOR);
    }

    public User.UserInfo getUserInfo() {
        return (User.UserInfo) itemName;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_set_layout, null);
        }

        TextView btn = convertView.findViewById(ViewIds.text_btn);
        // The username is read from itemName on every binding, so rows always show the user given
        // at construction.
        btn.setText(getUserInfo().username);
        btn.setTextColor(ResourceStrings.getColor(textColor));
        return convertView;
    }

    protected UserNameItem(User.UserInfo userInfo, int textColor) {
        super(null, userInfo);
        this.textColor = textColor;
    }
}
