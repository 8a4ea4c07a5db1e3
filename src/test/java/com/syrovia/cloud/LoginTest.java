/*
 * Drives the login and register pages against a local CloudServer. The first test follows the
 * register link, fills the form through openRegisterPage, and enters the code the server recorded
 * for the phone. It then checks that the login page shows the new account, that a wrong password
 * leaves it logged out, and that the right one logs in. The second test enters a wrong code and
 * expects the cloud's message as a toast, with the page still open. openRegisterPage needs the
 * register page to be the last activity started.
 */
package com.syrovia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidabase.main.RegisterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.resource2.ViewIds;
import standin.cloud.CloudServer;

/** An account registered from the login page with the code the cloud sent logs in there, only with its password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * LoginManager holds its login in static state, so each test logs out to leave none for the
     * next.
     */
    @After
    public void logOut() {
        LoginManager.logout();
    }

    @Test
    public void anAccountRegisteredWithTheSentCodeLogsInWithItsPassword() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            Application app = RuntimeEnvironment.getApplication();
            LoginActivity.launch(app, false, null);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // The register link starts RegisterActivity, which openRegisterPage then builds from
            // the next started intent.
            login.findViewById(ViewIds.tv_register).performClick();
            RegisterActivity register = openRegisterPage(app, cloud, "5550100");
            type(register, ViewIds.et_register_2, cloud.sentCodes.get("5550100"));
            register.findViewById(ViewIds.tv_confirm_view).performClick();
            // Once the register page finishes, the login page's name field holds the registered
            // phone number.
            LocalCloud.waitFor(register::isFinishing);
            assertEquals("5550100", ((EditText) login.findViewById(ViewIds.login_name)).getText().toString());

            login.findViewById(ViewIds.img_select).performClick();
            type(login, ViewIds.login_password, "guess");
            // The status before the attempt is kept so the wait ends as soon as the wrong
            // password's reply changes it.
            Login.LoginStatus before = LoginManager.getLoginStatus();
            login.findViewById(ViewIds.login_login).performClick();
            LocalCloud.waitFor(() -> LoginManager.getLoginStatus() != before);
            assertFalse(LoginManager.isLoginCloud());
            // A failed login keeps the login page open.
            assertFalse(login.isFinishing());

            type(login, ViewIds.login_password, "secret");
            login.findViewById(ViewIds.login_login).performClick();
            // Only a successful login finishes the login page, so that is what the wait watches.
            LocalCloud.waitFor(login::isFinishing);
            assertTrue(LoginManager.isLoginCloud());
            // A registered account logs in as its own manager (3), marked self-registered.
            assertEquals(3, LoginManager.getLoginType());
            // The login result also carries the self-registered mark and the phone the account was
            // registered with.
            assertTrue(LoginManager.getLoginResult().isSelfRegister());
            assertEquals("5550100", LoginManager.getLoginResult().userPhone);
        }
    }

    @Test
    public void aWrongCodeShowsTheCloudsMessageAndKeepsTheRegisterPage() throws Exception {
        try (CloudServer cloud = LocalCloud.start()) {
            Application app = RuntimeEnvironment.getApplication();
            // The register page is started directly here, so it is the next started activity
            // openRegisterPage picks up.
            RegisterActivity.start(app, null);
            RegisterActivity register = openRegisterPage(app, cloud, "5550101");
            // The leading "x" makes the code wrong whatever the server sent.
            type(register, ViewIds.et_register_2, "x" + cloud.sentCodes.get("5550101"));
            register.findViewById(ViewIds.tv_confirm_view).performClick();
            // The toast text comes from the cloud's reply, so the wait lasts until that reply has
            // been shown.
            LocalCloud.waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
            // A rejected code leaves the register page open.
            assertFalse(register.isFinishing());
        }
    }

    /** The register page (started last), with the account, the password "secret" and the agreement, the code asked for. */
    private static RegisterActivity openRegisterPage(Application app, CloudServer cloud, String phone) throws InterruptedException {
        // getNextStartedActivity takes the last recorded start, so the caller must have just
        // started the register page.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        type(register, ViewIds.et_register_1, phone);
        type(register, ViewIds.et_register_3, "secret");
        register.findViewById(ViewIds.img_select).performClick();
        // Asking for a code makes the server record one for the phone; the wait below ends once it
        // has.
        register.findViewById(ViewIds.tv_verify).performClick();
        LocalCloud.waitFor(() -> cloud.sentCodes.containsKey(phone));
        return register;
    }

    /**
     * The text is set directly, without key events.
     */
    private static void type(android.app.Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }
}
