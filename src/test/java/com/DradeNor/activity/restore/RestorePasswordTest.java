/*
 * Runs the password-reset flow against the server that Screens.server starts. One test asks for
 * the reset mail from the login screen. The other opens the mailed link, sets and uses a new
 * password, then shows a used link failing and a link without e-mail and token leading to
 * MainActivity. The Screens helpers start activities, type into fields, wait with until and read
 * the last link mailed to an address, and close runs after each test.
 */
package com.DradeNor.activity.restore;

import static com.DradeNor.activity.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.DradeNor.R;
import com.DradeNor.activity.login.LoginActivity;
import com.DradeNor.activity.main.MainActivity;

import com.DradeNor.activity.login.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import apinew.jobs.LoginJob;
import apinew.rest.HttpWrapper;
import utils.CommonUrls;

/** Asking for the reset mail from the login screen, and setting the new password from its link. */
@RunWith(RobolectricTestRunner.class)
public class RestorePasswordTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void resetMailIsRequested() throws Exception {
        // Starts the server and creates an account with the given password, whose e-mail the steps
        // below use.
        server();
        String email = account("secret1");
        Activity login = fromSplash();
        login.findViewById(R.id.frg_login_btn_forgot_password).performClick();
        // The forgot-password button starts the restore screen as the next activity.
        Activity restore = next();
        assertEquals(RestorePasswordActivity.class, restore.getClass());
        type(restore, R.id.frg_enter_email_ed, email);
        restore.findViewById(R.id.frg_enter_email_btn_next).performClick();
        View check = restore.findViewById(R.id.frg_enter_email_container_check_email);
        // The confirmation container appears only after the request has been answered, so the test
        // waits for it before reading its text.
        until(() -> check.getVisibility() == View.VISIBLE);
        assertTrue(text(restore, R.id.frg_enter_email_check_email).contains(email));
        // The mailed link points at the restore-password URL and carries its target in a url query
        // parameter.
        assertTrue(lastLink(email).startsWith(CommonUrls.restorePasswordUrl + "?url="));
    }

    @Test
    public void newPasswordIsSetFromTheLink() throws Exception {
        server();
        String email = account("secret1");
        // Asking for the reset through HttpWrapper directly produces the mail without going
        // through the login screen.
        HttpWrapper.httpRestorePassword(email);
        Activity restore = openLink(lastLink(email));
        assertEquals(RestorePasswordActivity.class, restore.getClass());
        type(restore, R.id.frg_new_password_new_1, "secret2");
        type(restore, R.id.frg_new_password_new_2, "secret2");
        restore.findViewById(R.id.frg_new_password_btn_reset).performClick();
        View done = restore.findViewById(R.id.frg_new_password_btn_continue);
        until(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();
        assertEquals(LoginActivity.class, next().getClass());
        // Logging in synchronously with the new password proves the server stored it.
        assertTrue(LoginJob.Companion.httpLoginSync(email, "secret2", LoginJob.appKey).getStatus().isSuccess());

        // the link is used up; a link without e-mail and token opens the main screen
        Activity used = openLink(lastLink(email));
        type(used, R.id.frg_new_password_new_1, "secret3");
        type(used, R.id.frg_new_password_new_2, "secret3");
        used.findViewById(R.id.frg_new_password_btn_reset).performClick();
        // Reusing the link leads to the try-again button instead of the continue button.
        View tryAgain = used.findViewById(R.id.frg_new_password_btn_try_again);
        until(() -> tryAgain.getVisibility() == View.VISIBLE);
        // The inner url, URL-encoded, is the bare restore address, so it carries neither e-mail
        // nor token.
        openLink(CommonUrls.restorePasswordUrl + "?url=" + URLEncoder.encode(CommonUrls.restorePasswordUrl, StandardCharsets.UTF_8));
        assertEquals(MainActivity.class.getName(), nextIntent(200).getComponent().getClassName());
    }
}
