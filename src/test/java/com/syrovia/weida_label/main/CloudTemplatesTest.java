/*
 * Runs the editor against a local cloud server, started in each test with try-with-resources, and
 * follows shared labels through the screens a user taps. Each test logs in through LocalCloud and
 * taps views of MainActivity. follow() builds the activity that the last tap started, from its
 * recorded intent. Answers from the server arrive later, so LocalCloud.waitFor holds the test
 * until a list shows the wanted row. The main field outlives the test for the @After step, which
 * logs out and deletes the opened label's record.
 */
package com.syrovia.weida_label.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.syrovia.cloud.LocalCloud;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.view.menu.BaseItem;
import com.syrovia.weidabase.main.UploadSelectUserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.Predicate;

import app.label.ui.LabelItemBase;
import app.resource2.ViewIds;
import app.ui.UserInfoItem;
import config.AppConfig;
import standin.cloud.CloudServer;

/**
 * Labels shared through the cloud stand-in, as the editor's user meets them: the upload page right after a login,
 * the account's cloud labels, and the public users' templates in the search.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTemplatesTest {
    /**
     * Each test sets this once it builds the editor. It stays null if a test fails before that,
     * and the cleanup checks for that.
     */
    private MainActivity main;

    /** Logs out, and the editor's next start no longer reopens the label a test opened last. */
    @After
    public void logOutAndForgetTheOpenedLabel() {
        LoginManager.logout();
        if (main != null) OpenedLabels.delete(main.labelView.getFileName());
    }

    @Test
    public void aLabelSharedToAUserOfTheFactoryIsListedInThatUsersCloudLabelsAndOpens() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            // Creates a factory and one user of it. The returned user ID is what the user list
            // rows and the cloud folder are matched on.
            String counter = cloud.addUser(cloud.addFactory("Acme", "secret"), "Counter", "pw");
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.getLabelControl().setLabelName("Shelf");
            LocalCloud.logIn("Acme", "secret");

            // More -> Share -> Share to the cloud: the page lists the users the login brought in.
            main.findViewById(ViewIds.main_more).performClick();
            // Each pick idles for a second, so the sheet's hide ends before the next sheet is
            // looked for.
            pickInSheet(main, 1);
            pickInSheet(main, 0);
            UploadSelectUserActivity users = follow(main, UploadSelectUserActivity.class);
            ListView userList = users.findViewById(ViewIds.searched_label_list);
            // Matches the row by the user ID, not by the shown name.
            Predicate<BaseItem> counterRow = item -> item instanceof UserInfoItem && counter.equals(((UserInfoItem) item).getUserInfo().userID);
            LocalCloud.waitFor(() -> ScreensTest.row(userList, counterRow) != null);
            click(userList, ScreensTest.row(userList, counterRow));
            users.findViewById(ViewIds.title_btn_confirm).performClick();
            // The upload done, the factory's own cloud labels are fetched again and hold it.
            LocalCloud.waitFor(() -> LabelsManager.sCloudLabels.getLabels().size() == 1);
            assertEquals(1, LabelsManager.sCloudLabels.getLabels().size());

            // The second user logs in fresh, so the templates page lists that user's cloud labels.
            LoginManager.logout();
            LocalCloud.logIn("Counter", "pw");
            main.findViewById(ViewIds.main_template).performClick();
            TemplateListActivity templates = follow(main, TemplateListActivity.class);
            ListView labels = templates.findViewById(ViewIds.templateList);
            // Labels shared to a user are named under cloudLabelPath plus that user's ID, so the
            // row is picked by this prefix.
            String folder = AppConfig.cloudLabelPath + counter + "/";
            Predicate<BaseItem> cloudLabel = item -> item instanceof LabelItemBase && ((LabelItemBase) item).getLabelName().startsWith(folder);
            LocalCloud.waitFor(() -> ScreensTest.row(labels, cloudLabel) != null);
            click(labels, ScreensTest.row(labels, cloudLabel));

            // Picking a label closes the template list and loads the label into the editor, still
            // under the name it was uploaded with.
            assertTrue(templates.isFinishing());
            assertTrue(main.labelView.getFileName(), main.labelView.getFileName().startsWith(folder));
            assertEquals("Shelf", main.getLabelControl().getLabelName());
        }
    }

    @Test
    public void theSearchFindsAPublicUsersTemplateByItsTextOnceDownloadedAndOpensItFromThatUsersFolder() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            // A factory open to the public shares a label with its user Depot.
            String depot = cloud.addUser(cloud.addFactory("Acme", "secret"), "Depot", "pw");
            LocalCloud.logIn("Acme", "secret");
            UserManager.sUserManager.reviseFactoryFlag(LoginManager.getLoginID(), null, 0, 1, null);
            // The label is uploaded only once the login result reports the factory as open to the
            // public.
            LocalCloud.waitFor(() -> LoginManager.getLoginResult().hasPublicVisit());
            // Built off screen with one text control, so its only searchable word sits in the text
            // and not in the name.
            LabelControl label = LabelControl.create(null, new LabelParams(false));
            label.setLabelName("Shelf");
            TextControl text = (TextControl) label.createControl("Text");
            text.setContent("Aisle 9");
            label.addChild(text);
            LocalCloud.upload(label, depot);
            LoginManager.logout();

            // The editor starts logged out, so the search has to reach the public users'
            // templates.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(ViewIds.main_template).performClick();
            TemplateListActivity templates = follow(main, TemplateListActivity.class);
            templates.findViewById(ViewIds.title_option).performClick();
            SearchLabelActivity search = follow(templates, SearchLabelActivity.class);
            // The label texts are searched too; the word is only in the template's text.
            search.findViewById(ViewIds.sb_search_label_accurate).performClick();
            ((EditText) search.findViewById(ViewIds.edit_search)).setText("Aisle");
            // Lets the work queued by typing, up to 100 ms ahead, run before the test waits for
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ListView results = search.findViewById(ViewIds.searched_label_list);
            String folder = AppConfig.onlineLabelPath + depot + "/";
            Predicate<BaseItem> online = item -> item instanceof LabelItemBase && ((LabelItemBase) item).getLabelName().startsWith(folder);
            LocalCloud.waitFor(() -> results.getVisibility() == View.VISIBLE && ScreensTest.row(results, online) != null);
            click(results, ScreensTest.row(results, online));

            // Opening a result finishes both the search and the template list.
            assertTrue(search.isFinishing() && templates.isFinishing());
            assertTrue(main.labelView.getFileName(), main.labelView.getFileName().startsWith(folder));
            assertEquals("Shelf", main.getLabelControl().getLabelName());
        }
    }

    /** Taps a button of the action sheet shown last, and lets the sheet go. */
    private static void pickInSheet(Activity activity, int index) {
        shadowOf(lastSheet(activity.getWindow().getDecorView())).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Searches the view tree depth first, and a later match replaces an earlier one. With two
     * sheets in the decor view, the one reached last is returned, whether it is deeper or later
     * among siblings. Returns null when none is found.
     */
    private static ListView lastSheet(View view) {
        ListView last = view.getId() == ViewIds.alertButtonListView ? (ListView) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = lastSheet(((ViewGroup) view).getChildAt(i));
            if (found != null) last = found;
        }
        return last;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Robolectric hands out each started intent once, so consecutive follow calls walk the
        // screens in order. The class check fails the test if a tap opened a different screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void click(ListView list, View row) {
        int position = list.getPositionForView(row);
        // performItemClick returns true only when the list has an item click listener that was
        // called, and the assertion requires this. Idling then runs what the click posted.
        assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
