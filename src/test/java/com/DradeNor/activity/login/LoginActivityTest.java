/*
 * Signs in through the real login screen against the server from Screens.server. A wrong password
 * shows the error label, and a missing active network shows NoConnectionDialogFragment. With the
 * network back, the right password reaches MainActivity and fills UserInfo and the stored user
 * from an account marked paid on the server. Signing out from the drawer and confirming returns to
 * LoginActivity, clears the e-mail in UserInfo and finishes the main screen.
 */
package com.DradeNor.activity.login;

import static com.DradeNor.activity.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.database.Db;
import dialogs.NoConnectionDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Server;
import utils.UserInfo;

/** Signing in on the login tab, from the app's start, and signing out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void close() {
        Screens.close();
    }

    @Test
    public void signInOnTheLoginTab() throws Exception {
        server();
        String email = account("secret1");
        // Marks the account as paid with package id "99001", which UserInfo reports back after
        // sign-in.
        Server.markPaid(email, "99001");
        FragmentActivity login = (FragmentActivity) fromSplash();
        assertEquals(LoginActivity.class, login.getClass());
        View error = login.findViewById(R.id.frg_login_error_tv);

        type(login, R.id.frg_login_login_ed, email);
        type(login, R.id.frg_login_password_ed, "wrong1");
        login.findViewById(R.id.frg_login_btn_sign_in).performClick();
        // The wait needs the label to be visible and to hold text before its wording is compared
        // with the string resource.
        until(() -> error.getVisibility() == View.VISIBLE && text(login, R.id.frg_login_error_tv).length() > 0);
        assertEquals(login.getString(R.string.lbl_error_incorrect_password_and_email), text(login, R.id.frg_login_error_tv));

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back later. Setting null makes the app see
        // no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.frg_login_password_ed, "secret1");
        login.findViewById(R.id.frg_login_btn_sign_in).performClick();
        until(() -> login.getSupportFragmentManager().findFragmentByTag(NoConnectionDialogFragment.TAG) != null);

        shadowOf(cm).setActiveNetworkInfo(network);
        // The password field still holds "secret1", so this tap signs in with the right password.
        login.findViewById(R.id.frg_login_btn_sign_in).performClick();
        Activity main = next();
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(email, UserInfo.getInstance().getEmail());
        assertEquals("99001", UserInfo.getInstance().getPackageId());
        // The paid package leaves at least 364 days before expiry.
        assertTrue(UserInfo.getInstance().expiredInDays() >= 364);
        assertEquals(email, Db.getUserSQL().getLoginnedUser().getEmail());
    }

    @Test
    public void signOutFromTheDrawer() throws Exception {
        server();
        Activity main = signIn(account("secret1"), "secret1");
        main.findViewById(R.id.frg_menu_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, next().getClass());
        assertEquals("", UserInfo.getInstance().getEmail());
        assertTrue(main.isFinishing());
    }
}
