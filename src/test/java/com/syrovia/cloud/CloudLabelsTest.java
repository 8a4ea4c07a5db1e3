package com.syrovia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import config.AppConfig;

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
        JSONObject[] stored = new JSONObject[1];
        try (LocalCloud cloud = new LocalCloud((method, path, query, body) -> {
            if (method.equals("POST") && path.equals("/api/template")) {
                stored[0] = JSON.parseObject(body);
                stored[0].put("templateID", "T1");
                return stored[0].toJSONString();
            }
            if (method.equals("GET") && path.equals("/api/user")) {
                return "{\"items\":[{\"userID\":\"u7\",\"username\":\"shop\",\"userFlag\":0}]}";
            }
            if (method.equals("GET") && path.equals("/api/template") && query.contains("userID=u7") && stored[0] != null) {
                return "{\"items\":[{\"templateID\":\"T1\",\"templateContent\":" + JSON.toJSONString(stored[0].getString("templateContent")) + "}]}";
            }
            return null;
        })) {
            Login.LoginStatus status = new Login.LoginStatus();
            status.loginResult.loginType = 1;
            status.loginResult.loginID = "L1";
            LoginManager.setLoginStatus(status);
            LabelControl label = LabelControl.create(null, new LabelParams(false));
            label.setLabelName("Shelf");
            // The local labels' store, as the app's start loads it; the editor saves labels there.
            LabelsManager.sLocalLabels.loadLabelInfos(AppConfig.localLabelPath);
            String file = AppConfig.localLabelPath + "Shelf.wdfx";
            assertTrue(label.saveToFile(file, false));

            boolean[] done = {false};
            LabelsManager.batchUploadLabels(RuntimeEnvironment.getApplication(), Arrays.asList("u7"), LabelsManager.loadLabelInfo(file), () -> done[0] = true);
            LocalCloud.waitFor(() -> done[0]);
            String upload = cloud.call("POST /api/template?loginID=L1");
            assertTrue(upload, upload.contains("\"userIDs\":[\"u7\"]"));
            assertEquals(FileUtils.readText(file), stored[0].getString("templateContent"));

            File downloaded = new File(AppConfig.onlineLabelPath + "u7/T1.wdfx");
            LabelsManager.sOnlineLabels.updateAllOnlineTemplates();
            LocalCloud.waitFor(downloaded::exists);
            assertEquals("Shelf", LabelsManager.loadLabelInfo(downloaded.getPath()).labelName);
        }
    }
}
