package com.syrovia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.StringUtils;
import com.syrovia.weidabase.main.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resource2.ViewIds;

/** The login page sends the account to the cloud and the app keeps the user it answers with. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void logOut() {
        LoginManager.logout();
    }

    @Test
    public void loginSendsTheAccountAndKeepsTheReturnedUser() throws Exception {
        try (LocalCloud cloud = new LocalCloud((method, path, query, body) -> "/api/login".equals(path)
                ? "{\"loginType\":4,\"loginID\":\"L1\",\"userID\":\"u7\",\"username\":\"ann\",\"factoryName\":\"Acme\"}" : null)) {
            Application app = RuntimeEnvironment.getApplication();
            LoginActivity.launch(app, false, null);
            LoginActivity page = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            page.findViewById(ViewIds.img_select).performClick();
            ((EditText) page.findViewById(ViewIds.login_name)).setText("ann");
            ((EditText) page.findViewById(ViewIds.login_password)).setText("secret");
            page.findViewById(ViewIds.login_login).performClick();
            LocalCloud.waitFor(page::isFinishing);

            String sent = cloud.call("POST /api/login");
            assertTrue(sent, sent.contains("\"username\":\"ann\""));
            // The password goes out hashed, never as typed.
            assertTrue(sent, sent.contains("\"password\":\"" + StringUtils.encodePassword("secret") + "\""));
            assertFalse(sent, sent.contains("secret"));
            assertTrue(LoginManager.isLoginCloud());
            assertEquals("u7", LoginManager.getLoginUserID());
            assertEquals("L1", LoginManager.getLoginID());
            assertEquals("ann", LoginManager.getLoginResult().username);
        }
    }
}
