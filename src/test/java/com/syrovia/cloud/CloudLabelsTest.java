package com.syrovia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import config.AppConfig;
import standin.cloud.CloudServer;

/**
 * A label uploaded to the cloud for a public user comes back as that user's template.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLabelsTest {

    @After
    public void logOut() {
        LoginManager.logout();
    }

    @Test
    public void aLabelUploadsAndDownloadsAsAPublicUsersTemplate() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            LocalCloud.logInFactory(cloud, "Acme", "secret");
            UserManager.sUserManager.createNewUser(LoginManager.getLoginID(), "shop", "", "", StringUtils.encodePassword("pw"), "", 0, null);
            // The factory opens to the public, so its users' templates are online.
            UserManager.sUserManager.reviseFactoryFlag(LoginManager.getLoginID(), null, 0, 1, null);
            LocalCloud.waitFor(() -> LoginManager.getLoginResult().hasPublicVisit() && !UserManager.sUserManager.getUserInfos().items.isEmpty());
            String shop = UserManager.sUserManager.getUserInfos().items.get(0).userID;
            LabelControl label = LabelControl.create(null, new LabelParams(false));
            label.setLabelName("Shelf");
            // Saved where the editor saves labels, then uploaded.
            String file = LocalCloud.upload(label, shop);

            File online = new File(AppConfig.onlineLabelPath + shop);
            LabelsManager.sOnlineLabels.updateAllOnlineTemplates();
            LocalCloud.waitFor(() -> online.list((dir, name) -> name.endsWith(".wdfx")) != null);
            File[] downloaded = online.listFiles((dir, name) -> name.endsWith(".wdfx"));
            assertEquals(1, downloaded.length);
            assertEquals(FileUtils.readText(file), FileUtils.readText(downloaded[0].getPath()));
            assertEquals("Shelf", LabelsManager.loadLabelInfo(downloaded[0].getPath()).labelName);
            // A later start looks the online users up under the language in effect (the system's, as it is "auto").
            assertTrue(UserManager.getShownOnlineUsers(DzApplication.getSystemLanguageCode()).stream().anyMatch(user -> shop.equals(user.userID)));
        }
    }
}
