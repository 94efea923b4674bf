/*
 * Checks the account-confirmation flow against the server that Screens.server starts. Registering
 * through RegistrationJob makes the server mail a link. Opening that link as the system would
 * deliver it leads through the login screen to the main screen, signed in. Opening the same link
 * again shows an error. The second test asks for the mail again from the login screen and checks
 * that a new link is issued. Screens.close after each test ends the activities the test started.
 */
package com.DradeNor.activity.login;

import static com.DradeNor.activity.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.DradeNor.R;
import com.DradeNor.activity.login.confirm.dialogs.ConfirmEmailDialog;
import com.DradeNor.activity.login.confirm.dialogs.ConfirmEmailErrorDialog;
import com.DradeNor.activity.login.resend.ResendConfirmationActivity;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.restore.RestorePasswordActivity;
import com.DradeNor.database.Db;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import apinew.jobs.RegistrationJob;
import lorrevio.App;

/** The e-mail confirmation link and sending it again. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmEmailTest {

    @After
    public void close() {
        Screens.close();
    }

    /** Registers through the app's registration job, which keeps the e-mail and password for the automatic login. */
    private String register() throws Exception {
        String email = newEmail();
        // The job runs in the background, so the wait polls the server's outbox until a mail to
        // this address carries a link.
        App.getJobManager().addJobInBackground(new RegistrationJob(email, "secret1", "Private / leisure", null));
        until(() -> lastLink(email) != null);
        return email;
    }

    /**
     * Opens the link, which passes it on to the login screen. The jobs wait until that screen is up, as on a
     * device where the screen is faster than the network.
     */
    private static Activity open(String link) throws Exception {
        // The link resolves to RestorePasswordActivity, which passes it on. The job manager is
        // stopped before the next activity starts and is restarted only after the looper idles, so
        // the login screen is fully up before the jobs run.
        assertEquals(RestorePasswordActivity.class, openLink(link).getClass());
        App.getJobManager().stop();
        Activity login = next();
        ShadowLooper.idleMainLooper();
        App.getJobManager().start();
        return login;
    }

    @Test
    public void confirmationLinkLogsIn() throws Exception {
        server();
        String email = register();
        String link = lastLink(email);
        assertEquals(LoginActivity.class, open(link).getClass());
        // Confirmation signs in on its own with the e-mail and password the registration job kept,
        // and the stored user is this account.
        assertEquals(MainActivity.class, next().getClass());
        assertEquals(email, Db.getUserSQL().getLoginnedUser().getEmail());

        // A link that was already used brings up ConfirmEmailErrorDialog instead of signing in.
        FragmentActivity again = (FragmentActivity) open(link);
        until(() -> again.getSupportFragmentManager().findFragmentByTag(ConfirmEmailErrorDialog.TAG) != null);
    }

    @Test
    public void confirmationMailIsSentAgain() throws Exception {
        server();
        // The login screen is brought up first so that its resend button can be tapped.
        Activity login = fromSplash();
        String email = register();
        String first = lastLink(email);
        login.findViewById(R.id.frg_registration_btn_resend_confirmation).performClick();
        FragmentActivity resend = (FragmentActivity) next();
        assertEquals(ResendConfirmationActivity.class, resend.getClass());
        type(resend, R.id.frg_enter_email_ed, email);
        resend.findViewById(R.id.frg_enter_email_btn_next).performClick();
        until(() -> resend.getSupportFragmentManager().findFragmentByTag(ConfirmEmailDialog.TAG) != null);
        // A resend issues a link different from the first.
        assertNotEquals(first, lastLink(email));
        ((ConfirmEmailDialog) resend.getSupportFragmentManager().findFragmentByTag(ConfirmEmailDialog.TAG))
                .getDialog().findViewById(R.id.dlg_btn_positive).performClick();
        // The dialog's positive button leads back to LoginActivity.
        assertEquals(LoginActivity.class, next().getClass());
    }
}
