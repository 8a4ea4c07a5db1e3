/*
 * A selectable row for one user, showing a checked or unchecked icon and the username. The user
 * record is kept as the base item's itemName and cast back when read.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.cloud.user.User;
import com.syrovia.view.ResourceStrings;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.menu.ActionItem;

import app.drawable.DrawableIds;
import app.resource2.ViewIds;
import app.drawable.LayoutRes;

public abstract class UserInfoItem extends ActionItem {

    public UserInfoItem(User.UserInfo userInfo) {
        // The user record goes in the name slot, so getShownName and other base-class uses of
        // itemName see this object.
        super(null, userInfo);
    }

    public User.UserInfo getUserInfo() {
        return (User.UserInfo) itemName;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_userinfo_ios, null);
        }
        ImageView imgView = (ImageView) convertView.findViewById(ViewIds.select_view);
        TextView nameView = (TextView) convertView.findViewById(ViewIds.listitem_name);

        // A layout without the name view makes initView return null instead of a view.
        if (nameView == null)
            return null;

        User.UserInfo userInfo = (User.UserInfo) itemName;

        // The icon is picked on every binding, so a recycled row always shows this item's current
        // checked state.
        ViewUtils.setImageContent(imgView, isChecked() ? ResourceStrings.getDrawable(DrawableIds.icon_checked_normal) : ResourceStrings.getDrawable(DrawableIds.icon_unchecked_normal));
        ViewUtils.setTextContent(nameView, userInfo.username);

        return convertView;
    }
}
