package com.syrovia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.weidabase.main.CloudAccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.resource2.ViewIds;

/** The account page of a factory login lists the factory's users from the cloud; its title option logs out. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    @After
    public void logOut() {
        LoginManager.logout();
    }

    @Test
    public void factoryPageListsTheUsersAndTheTitleOptionLogsOut() throws Exception {
        try (LocalCloud cloud = new LocalCloud((method, path, query, body) -> {
            if (method.equals("PUT") && path.equals("/api/user")) {
                return "{\"loginID\":\"L1\",\"userID\":\"f1\",\"factoryID\":\"F1\",\"factoryName\":\"Acme\",\"factoryFlag\":1}";
            }
            if (method.equals("GET") && path.equals("/api/user") && query.contains("loginID=L1")) {
                return "{\"factoryID\":\"F1\",\"items\":[null,{\"userID\":\"u2\",\"username\":\"bob\"},{\"userID\":\"u3\",\"username\":\"cid\",\"userFlag\":1}]}";
            }
            return null;
        })) {
            Login.LoginStatus status = new Login.LoginStatus();
            status.loginResult.loginType = 1;
            status.loginResult.loginID = "L1";
            status.loginResult.userID = "f1";
            LoginManager.setLoginStatus(status);
            Application app = RuntimeEnvironment.getApplication();
            CloudAccountActivity.start(app, null);
            DzListViewActivity page = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            LocalCloud.waitFor(() -> rowNames(page).contains("cid"));

            assertTrue(cloud.call("PUT /api/user") != null);
            assertEquals("Acme", LoginManager.getLoginResult().factoryName);
            // The empty entry of the list is skipped; the users after it are shown.
            List<String> rows = rowNames(page);
            assertTrue(rows.toString(), rows.contains("bob") && rows.contains("cid"));

            page.onTitleOptionClick(null);
            ShadowLooper.idleMainLooper();
            AlertListDialog logout = (AlertListDialog) page.getSupportFragmentManager().findFragmentByTag("LogoutTipDialog");
            RecyclerView choices = logout.requireView().findViewById(ViewIds.recycler_alert);
            choices.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertFalse(LoginManager.isLoginCloud());
            assertTrue(page.isFinishing());
        }
    }

    private static List<String> rowNames(DzListViewActivity page) {
        List<String> names = new ArrayList<>();
        ItemsAdapter adapter = (ItemsAdapter) ((DzListView) page.findViewById(ViewIds.lv_listview)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(String.valueOf(adapter.getItem(i).itemName));
        }
        return names;
    }
}
