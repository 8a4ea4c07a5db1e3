/*
 * Logs in to a factory account on a local CloudServer and adds two users under it. It then opens
 * the account page and waits until the cloud's reply fills its list with both names. Picking the
 * first choice of the title option's logout dialog must end the login and finish the page.
 * rowNames reads the names straight from the list view's adapter.
 */
package com.syrovia.cloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.StringUtils;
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
import standin.cloud.CloudServer;

/** The account page of a factory login lists the users the factory added in the cloud; its title option logs out. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    /**
     * LoginManager keeps its login in static state, so each test logs out to leave none behind for
     * the next.
     */
    @After
    public void logOut() {
        LoginManager.logout();
    }

    @Test
    public void factoryPageListsTheUsersAndTheTitleOptionLogsOut() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (CloudServer cloud = LocalCloud.start()) {
            LocalCloud.logInFactory(cloud, "Acme", "secret");
            UserManager.sUserManager.createNewUser(LoginManager.getLoginID(), "bob", "", "", StringUtils.encodePassword("pw"), "", 0, null);
            UserManager.sUserManager.createNewUser(LoginManager.getLoginID(), "cid", "", "", StringUtils.encodePassword("pw"), "", 1, null);
            Application app = RuntimeEnvironment.getApplication();
            CloudAccountActivity.start(app, null);
            // CloudAccountActivity.start only records an intent; the page is built from that
            // intent and taken through its lifecycle by setup.
            DzListViewActivity page = Robolectric.buildActivity(DzListViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // The user list arrives asynchronously, so the test waits for cid, the second user
            // added, before reading the rows.
            LocalCloud.waitFor(() -> rowNames(page).contains("cid"));

            List<String> rows = rowNames(page);
            assertTrue(rows.toString(), rows.contains("bob") && rows.contains("cid"));

            page.onTitleOptionClick(null);
            // Idling runs the pending fragment transaction, so the dialog can be found by its tag.
            ShadowLooper.idleMainLooper();
            AlertListDialog logout = (AlertListDialog) page.getSupportFragmentManager().findFragmentByTag("LogoutTipDialog");
            RecyclerView choices = logout.requireView().findViewById(ViewIds.recycler_alert);
            // The first choice of the dialog is the one that logs out, as the two assertions after
            // it check.
            choices.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertFalse(LoginManager.isLoginCloud());
            assertTrue(page.isFinishing());
        }
    }

    /**
     * Before the list loads the adapter can be null, which gives an empty list; String.valueOf
     * turns a null name into "null" rather than throwing.
     */
    private static List<String> rowNames(DzListViewActivity page) {
        List<String> names = new ArrayList<>();
        ItemsAdapter adapter = (ItemsAdapter) ((DzListView) page.findViewById(ViewIds.lv_listview)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(String.valueOf(adapter.getItem(i).itemName));
        }
        return names;
    }
}
