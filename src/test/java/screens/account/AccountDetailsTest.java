package screens.account;

import static com.DradeNor.activity.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.DradeNor.OneSignalManager;
import com.DradeNor.R;
import com.DradeNor.activity.login.Screens;
import com.DradeNor.activity.preferences.PreferencesActivity;
import com.DradeNor.database.Db;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import dialogs.AccountDetailsPhoneConfirmedDialogFragment;
import dialogs.AccountDetailsPhoneNotConfirmedDialogFragment;
import dialogs.AccountDetailsPicUpdatedDialogFragment;
import kotlinx.coroutines.Job;
import lorrevio.App;
import stubs.server.Server;

/** PIC name, mobile number and its confirmation code, entered in the settings' filing options. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {
    private PreferenceActivity settings;

    @After
    public void close() {
        Screens.close();
    }

    /** The row of the preference with this key, as the settings list shows it. */
    private View row(int key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == settings.findPreference(settings.getString(key))) return adapter.getView(i, null, list);
        }
        throw new AssertionError("no row " + settings.getString(key));
    }

    /** Taps the row, types into the preference's dialog and confirms it, then taps the row's button. */
    private void enter(int key, String text, int button) throws Exception {
        ListView list = settings.getListView();
        View row = row(key);
        EditTextPreference preference = (EditTextPreference) settings.findPreference(settings.getString(key));
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference) list.performItemClick(row, i, i);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> row(key).findViewById(button).getVisibility() == View.VISIBLE);
        row(key).findViewById(button).performClick();
    }

    private boolean shown(String tag) {
        return settings.getFragmentManager().findFragmentByTag(tag) != null;
    }

    /** The push tag holding the hashed mobile number, once the push manager has handled the events so far. */
    private String pushTag() throws Exception {
        Job work = (Job) App.getOneSignalManager().getCoroutineContext().get(Job.Key);
        until(() -> !work.getChildren().iterator().hasNext());
        return ((Map<String, String>) ReflectionHelpers.getStaticField(OneSignal.class, "tags")).get("mid");
    }

    /** Signs a new account in and opens the settings with the PIC and mobile rows. */
    private void openAccountDetails() throws Exception {
        server();
        String email = account("secret1");
        signIn(email, "secret1");
        // the start-up jobs of the signed-in app are done, so the account's update is not queued behind them
        until(() -> CompletableFuture.supplyAsync(() -> App.getJobManager().count()).join() == 0);
        // the PIC and mobile rows show while CIS integration is off
        SharedPreferencesManager.getInstance(app()).getPreference(1).putBoolean("cisIntegration", false);
        settings = (PreferenceActivity) start(new Intent(app(), PreferencesActivity.class));
    }

    @Test
    public void onlyAConfirmedMobileIsTaggedForPush() throws Exception {
        openAccountDetails();

        // a new number is not confirmed yet
        enter(R.string.keyStringAccountDetailsPhone, "+447700900124", R.id.account_details_btn_mobile_confirm);
        until(() -> settings.findPreference(settings.getString(R.string.keyStringAccountDetailsConfirm)) != null);
        assertNull(pushTag());
        enter(R.string.keyStringAccountDetailsConfirm, lastLink("+447700900124"), R.id.account_details_btn_pass_code_submit);
        until(() -> shown(AccountDetailsPhoneConfirmedDialogFragment.TAG));

        // saving the PIC leaves the confirmed number as it is
        enter(R.string.keyStringAccountDetailsPIC, "smith", R.id.account_details_btn_pic_submit);
        until(() -> shown(AccountDetailsPicUpdatedDialogFragment.TAG));
        assertEquals(OneSignalManager.Utils.constructPhoneNumber("+447700900124"), pushTag());
    }

    @Test
    public void picAndMobileAreUpdatedAndConfirmed() throws Exception {
        openAccountDetails();

        enter(R.string.keyStringAccountDetailsPIC, "smith", R.id.account_details_btn_pic_submit);
        until(() -> shown(AccountDetailsPicUpdatedDialogFragment.TAG));
        assertEquals("SMITH", Db.getUserSQL().getLoginnedUser().getLastName());

        enter(R.string.keyStringAccountDetailsPhone, "+447700900123", R.id.account_details_btn_mobile_confirm);
        until(() -> settings.findPreference(settings.getString(R.string.keyStringAccountDetailsConfirm)) != null);
        String code = lastLink("+447700900123");

        enter(R.string.keyStringAccountDetailsConfirm, code.equals("0000") ? "1111" : "0000", R.id.account_details_btn_pass_code_submit);
        until(() -> shown(AccountDetailsPhoneNotConfirmedDialogFragment.TAG));
        enter(R.string.keyStringAccountDetailsConfirm, code, R.id.account_details_btn_pass_code_submit);
        until(() -> shown(AccountDetailsPhoneConfirmedDialogFragment.TAG));
        assertEquals("+447700900123", Db.getUserSQL().getLoginnedUser().getPhone());
    }
}
