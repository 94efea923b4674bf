/*
 * Drives the registration tab of the login screen reached from the app's start. Before each test
 * the server is started, the splash is followed to LoginActivity and tab 1 is selected. fill sets
 * the segment spinner, the e-mail, both passwords, the first home airport the search suggests, and
 * the terms box. The tests then tap sign-up and wait for the dialog the app shows. They check that
 * a new account asks for e-mail confirmation and keeps its home airport, and that a repeated
 * e-mail is refused. They also check that a business segment sends a lead once the phone number is
 * accepted, and that ScrollableNestedScrollView lets a taller child keep its height.
 */
package com.DradeNor.activity.login;

import static com.DradeNor.activity.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.DradeNor.R;
import com.DradeNor.activity.login.confirm.dialogs.ConfirmEmailDialog;
import com.DradeNor.activity.login.core.business.popup.BusinessAccountSignUpDialog;
import com.DradeNor.activity.login.core.business.popup.ErrorBusinessAccountSignUpDialog;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.view.ScrollableNestedScrollView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Server;
import utils.Utils;

/** The registration tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private FragmentActivity login;
    private FragmentManager fm;

    @After
    public void close() {
        Screens.close();
    }

    @Before
    public void openRegistrationTab() throws Exception {
        server();
        login = (FragmentActivity) fromSplash();
        fm = login.getSupportFragmentManager();
        ((TabLayout) login.findViewById(R.id.act_login_register_tab_layout)).getTabAt(1).select();
    }

    /** Fills the form: "I fly" entry, e-mail, password twice, the first home airport found for the search, terms. */
    private void fill(int iFly, String email, String search) throws Exception {
        ((Spinner) login.findViewById(R.id.frg_registration_i_fly_spinner)).setSelection(iFly);
        type(login, R.id.frg_registration_email, email);
        type(login, R.id.frg_registration_password, "secret1");
        type(login, R.id.frg_registration_password2, "secret1");
        AutoCompleteTextView home = login.findViewById(R.id.frg_registration_home_airport_sv);
        home.setText(search);
        // The suggestions fill from the search asynchronously, so the wait needs at least one
        // entry. Clicking entry 0's view picks it as a tap would.
        until(() -> home.getAdapter().getCount() > 0);
        home.getAdapter().getView(0, null, (ViewGroup) home.getParent()).performClick();
        ((CheckBox) login.findViewById(R.id.frg_registration_switch)).setChecked(true);
    }

    private void register() {
        login.findViewById(R.id.frg_registration_btn_sign_up).performClick();
    }

    @Test
    public void registerAsksToConfirmTheEmail() throws Exception {
        String email = newEmail();
        // Spinner entry 1 registers without any contact fields.
        fill(1, email, "EGLL");
        register();
        until(() -> fm.findFragmentByTag(ConfirmEmailDialog.TAG) != null);
        assertNotNull(lastLink(email));
        // The airport picked through the search is what Utils.getHomeLocation reads back from the
        // stored preferences.
        assertEquals("EGLL", Utils.getHomeLocation(SharedPreferencesManager.getInstance(login).getPreference(6)).getICAO());

        // Signing up a second time with the same e-mail gets the already-in-use error on the
        // e-mail field.
        register();
        TextInputLayout emailTil = login.findViewById(R.id.frg_registration_email_til);
        until(() -> login.getString(R.string.lbl_error_email_already_in_use).equals(String.valueOf(emailTil.getError())));
    }

    @Test
    public void businessAccountSendsALead() throws Exception {
        fill(4, newEmail(), "EGTF");
        // Spinner entry 4 shows the contact-details section.
        assertEquals(View.VISIBLE, login.findViewById(R.id.frg_registration_user_details_root).getVisibility());
        type(login, R.id.frg_registration_first_name, "Ann");
        type(login, R.id.frg_registration_last_name, "Pilot");
        type(login, R.id.frg_registration_phone_number, "+12345");
        // The outbox size is taken before the sign-up, so the mail at this index is the first one
        // sent after it.
        int mails = Server.outbox().size();
        register();
        // With "+12345" the app shows ErrorBusinessAccountSignUpDialog and no lead.
        until(() -> fm.findFragmentByTag(ErrorBusinessAccountSignUpDialog.TAG) != null);

        type(login, R.id.frg_registration_phone_number, "+441234567");
        register();
        until(() -> fm.findFragmentByTag(BusinessAccountSignUpDialog.TAG) != null);
        // The lead mail carries the chosen airport.
        assertTrue(Server.outbox().get(mails).link.contains("EGTF"));
    }

    @Test
    public void formTallerThanItsScrollViewKeepsItsHeight() {
        // A bare ScrollableNestedScrollView with a single plain View child whose minimum height is
        // 900.
        ScrollableNestedScrollView scroll = new ScrollableNestedScrollView(login);
        View form = new View(login);
        form.setMinimumHeight(900);
        scroll.addView(form);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(900, form.getMeasuredHeight()); // scrolls, not squeezed to the 300 px shown
    }
}
