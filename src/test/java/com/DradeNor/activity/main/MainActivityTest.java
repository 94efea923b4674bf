/*
 * Drives MainActivity under Robolectric after MainScreen.start has signed an account in against a
 * local server and launched the app from its splash screen. Each test starts a fresh app and then
 * acts on the drawer's MenuFragment, the toolbar menu, the event bus or dialogs. It runs the main
 * looper, directly or through the polling in MainScreen.await, so that posted work and background
 * job results land before each assertion. The static helpers either report which screen or dialog
 * appeared, or feed an expiry date or subscription event in so the test can read back what the
 * activity shows.
 */
package com.DradeNor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.main.menu.MenuFragment;
import com.DradeNor.activity.main.menu.MenuNavigation;
import com.DradeNor.database.Db;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import apinew.jobs.AccountSubscriptionJob;
import apinew.jobs.CheckForUpdateJob;
import apinew.model.AccountSubscriptionInfo;
import lorrevio.App;
import screens.SupportDialogFragment;
import utils.CommonUrls;
import utils.UserInfo;

/** The main screen's drawer, toolbar and account jobs, from the app's start with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The activity started, else the new fragment in the placeholder, else the latest dialog fragment. */
    static String opened(MainActivity main, Fragment before) {
        // Idling first runs the fragment transactions and startActivity calls that the click
        // posted, so the checks below see their result.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The regex strips everything up to the last dot, so a component named a.b.DataActivity
        // yields "DataActivity", matching the simple names the tests compare with.
        if (started != null) return started.getComponent().getClassName().replaceAll(".*\\.", "");
        Fragment now = main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
        List<Fragment> list = main.getSupportFragmentManager().getFragments();
        // If the placeholder still holds the same object as before (or both are null), the click
        // replaced nothing, so the last fragment in the manager's list is named instead, which is
        // where a newly shown dialog fragment ends up; an empty list would throw.
        return (now != before ? now : list.get(list.size() - 1)).getClass().getSimpleName();
    }

    @Test
    public void drawerShowsAccountAndOpensEveryScreen() throws Exception {
        // Two SKUs are marked paid and a login runs before launch, so the drawer's license type
        // reads IFR Pilot instead of the unpaid default.
        MainActivity main = MainScreen.start("99002", "99016");
        MenuFragment menu = MainScreen.menu(main);
        main.mDrawerLayout.openDrawer(menu.getView());
        // The remaining-days text is filled only after the account refresh returns, so it is
        // polled rather than read at once.
        assertTrue(MainScreen.await(() -> menu.mTvLicenseRemind.getText().toString().matches("\\d+ days remaining")));
        assertEquals(MainScreen.account.email, menu.mTvUserEmail.getText().toString());
        assertEquals("IFR Pilot", menu.mTvLicenseType.getText().toString());
        int data = 7; // the data row carries the AIRAC badge
        // Position 7 is checked to really be the data item before its badge is read, so a
        // reordered menu fails here rather than on a missing view.
        assertEquals(MenuNavigation.MENU_ITEM_DATA, menu.mAdapter.getItemId(data));
        // The badge is checked only once the adapter holds the server's AIRAC value, which arrives
        // asynchronously.
        assertTrue(MainScreen.await(() -> menu.mAdapter.mServerAirac != null));
        // With a null convertView, getView inflates a fresh row, so the badge reflects the
        // adapter's current state.
        TextView airac = menu.mAdapter.getView(data, null, menu.mMenuList).findViewById(R.id.item_main_menu_airac_text);
        // The visibility being asserted is the one set on the badge's container, not on the text
        // view itself.
        assertEquals(View.VISIBLE, ((View) airac.getParent()).getVisibility());
        assertEquals(main.getString(R.string.msg_no_airac_data), airac.getText().toString()); // no data installed yet

        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission requests
        // These are the expected screens for menu positions 0 to 11 in order. Positions 5 and 6
        // both open a PageViewDialogFragment. Some entries start activities, while others replace
        // the placeholder or show a dialog fragment.
        String[] screens = {"QuickFileChooserDialogFragment", "PlansFragment", "MapsFragment", "MapsListActivity", "AirportsFragment",
                "PageViewDialogFragment", "PageViewDialogFragment", "DataActivity", "UsaWeatherFragment", "EuropeWetherFragment",
                "PreferencesActivity", "SupportDialogFragment"};
        for (int i = 0; i < screens.length; i++) {
            // This is captured before each click so that opened can tell a replaced placeholder
            // fragment from a dialog shown over it.
            Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
            // The list's click handler is called directly with a null view but the real item id.
            menu.onItemClick(menu.mMenuList, null, i, menu.mAdapter.getItemId(i));
            assertEquals(screens[i], opened(main, before));
        }
        // The shop button sits outside the list; opened finds it through the activity it starts.
        menu.mBtnShop.performClick();
        assertEquals("ShopActivity", opened(main, null));
    }

    @Test
    public void toolbarClockBrightnessAndRefresh() throws Exception {
        MainActivity main = MainScreen.start();
        SimpleDateFormat utc = new SimpleDateFormat("HH:mm'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Clearing the text first makes the assertion prove that the broadcast rewrote it, rather
        // than seeing the value set during start.
        main.mTimeTextView.setText(null);
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        // The expected value is the UTC time as HH:mm followed by Z, for example 14:05Z.
        assertEquals(utc.format(new Date()), main.mTimeTextView.getText().toString());

        // The brightness action shows a popup window, which Robolectric records as the
        // application's latest popup.
        shadowOf(main).clickMenuItem(R.id.menu_action_brgtns);
        SeekBar seekBar = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.brightness_margin);
        seekBar.setProgress(40);
        // setProgress does not end a drag, so onStopTrackingTouch is called by hand. Progress 40
        // is then expected to give a window brightness of 0.4, and the string "40" is expected
        // under seek_value in the preferences returned by getPreference(7).
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(0.4f, main.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("40", SharedPreferencesManager.getInstance(main).getPreference(7).getString("seek_value", ""));

        // The draft is created through the server API, bypassing the app, so only a refresh can
        // bring it into the drafts count.
        MainScreen.account.post("api/plan/edit", "{\"adep\":\"EGLL\",\"ades\":\"LFPG\",\"route\":\"DCT\",\"dof\":\"2030-01-01\",\"eobt\":\"1200\","
                + "\"fl\":\"A045\",\"rules\":\"V\",\"speed\":\"N0110\",\"aircraft_id\":\"GABMN\",\"field18\":{},\"field19\":{}}", null); // made on the web portal
        // Tab 1 of the plans tab layout carries the drafts count in its custom view.
        TextView drafts = ((TabLayout) main.findViewById(R.id.frg_plans_tab_layout)).getTabAt(1).getCustomView()
                .findViewById(R.id.view_tab_layout_flight_count);
        assertEquals("0", drafts.getText().toString());
        // The refresh action runs in the background, so the new count is polled for.
        shadowOf(main).clickMenuItem(R.id.menu_action_refresh);
        assertTrue(MainScreen.await(() -> drafts.getText().toString().equals("1")));
    }

    @Test
    public void accountRefreshAndExpiryReminder() throws Exception {
        MainActivity main = MainScreen.start();
        String email = MainScreen.account.email;
        // Both the aircraft list and the crew list for this email must be filled, which shows the
        // sign-in's account jobs have run before the reminder is examined.
        assertTrue(MainScreen.await(() -> !Db.getAircraftSQL().getAircraftList(email).isEmpty() && !Db.getCrewSQL().getCrewList(email).isEmpty()));
        // The reminder is shown asynchronously, so it is polled for.
        assertTrue(MainScreen.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog(); // the stand-in's unpaid account has expired
        assertEquals("Your subscription has expired.\nPlease renew your subscription.", shadowOf(reminder).getMessage().toString());
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("ShopActivity", opened(main, null));

        // the pilot's name changed on the server: the crew refresh of the next resume brings it to the drawer
        MainScreen.account.post("api/account/update", "{\"first_name\":\"Amelia\",\"last_name\":\"Earhart\"}", null);
        // The controller drives the real pause and resume callbacks, so whatever onResume queues
        // runs as it would on a device.
        MainScreen.controller.pause().resume();
        // The UserInfo singleton is checked before the drawer, so a failure separates the fetch
        // from the display.
        assertTrue(MainScreen.await(() -> "Amelia".equals(UserInfo.getInstance().getFirstName())));
        MenuFragment menu = MainScreen.menu(main);
        main.mDrawerLayout.openDrawer(menu.getView());
        assertTrue(MainScreen.await(() -> menu.mTvUserName.getText().toString().equals("Amelia Earhart")));
    }

    @Test
    public void supportCallDialsTheChosenNumber() throws Exception {
        MainActivity main = MainScreen.start();
        // This consumes the start-up request from the started-activity queue and grants it, so it
        // does not stand in front of the later call request.
        MainScreen.answerPermissions(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, true); // asked at the start
        // Position 0 belongs to the file chooser, so reaching support here shows that the id alone
        // chooses the screen.
        MainScreen.menu(main).onItemClick(null, null, 0, MenuNavigation.MENU_ITEM_SUPPORT); // dispatched by the item id
        ShadowLooper.idleMainLooper();
        // Tapping the UK number asks for CALL_PHONE, which the next line grants.
        main.mSupportDialogFragment.getDialog().findViewById(R.id.frg_dlg_support_uk_number).performClick();
        MainScreen.answerPermissions(main, Manifest.permission.CALL_PHONE, true);
        // Other started activities can be queued before the chooser, so intents are skipped until
        // a chooser appears; if none appears, the loop ends in a NullPointerException.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(main).getNextStartedActivity();
        // The wrapped call intent travels as the chooser's EXTRA_INTENT.
        Intent call = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + SupportDialogFragment.NUMBER_UK, call.getDataString());
    }

    /**
     * Returns the first shown AppCompat alert dialog, or null. The expiry reminder is a framework
     * AlertDialog, so the type keeps the update prompt apart from it.
     */
    static androidx.appcompat.app.AlertDialog update() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof androidx.appcompat.app.AlertDialog) return (androidx.appcompat.app.AlertDialog) d;
        return null;
    }

    @Test
    public void updateCheckOffersTheStorePage() throws Exception {
        System.setProperty("stubs.server.release", "7.8.0 (3500)"); // the store page names a newer release
        // The system property is JVM-wide and shared with later tests, so the finally block clears
        // it even when an assertion fails.
        try {
            MainActivity main = MainScreen.start();
            // MainActivity.onCreate queues the check; a local server can answer before onStart subscribes, so again
            App.getJobManager().addJobInBackground(new CheckForUpdateJob());
            assertTrue(MainScreen.await(() -> update() != null)); // next to the expiry reminder
            update().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Started intents without data are skipped until the one carrying the store URL
            // appears.
            Intent store = shadowOf(main).getNextStartedActivity();
            while (store.getData() == null) store = shadowOf(main).getNextStartedActivity();
            assertEquals(CommonUrls.UPDATE_MARKET_URL, store.getDataString());
        } finally {
            System.clearProperty("stubs.server.release");
        }
    }

    /**
     * Sets the expiry to now plus msLeft, runs checkForExpired directly, and returns the
     * reminder's message, or null if no dialog was shown. Resetting first stops a dialog from an
     * earlier call being returned.
     */
    static String reminder(MainActivity main, long msLeft) {
        ShadowAlertDialog.reset();
        // The date is formatted with the activity's own format, so the check reads back exactly
        // this value.
        main.userInfo.setExpDate(MainActivity.SIMPLE_DATE_FORMAT.format(new Date(System.currentTimeMillis() + msLeft)));
        main.checkForExpired();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Posts the event AccountSubscriptionJob would post, with the expiry in whole seconds
     * (expiresMs / 1000) and the server time in milliseconds, then idles so that main-thread
     * subscribers update the drawer.
     */
    static void subscription(long expiresMs, long serverMs) {
        EventBus.getDefault().post(new AccountSubscriptionJob.SubscriptionsEvent(new AccountSubscriptionInfo("2", String.valueOf(expiresMs / 1000)), serverMs));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void expiryArithmetic() throws Exception {
        MainActivity main = MainScreen.start();
        MenuFragment menu = MainScreen.menu(main);
        assertTrue(MainScreen.await(() -> menu.mTvLicenseRemind.length() > 0)); // the account's own refresh is done
        long hour = 3600_000L, day = 24 * hour;
        // The extra hour keeps each case clear of the time the test takes to run. Eight days and
        // one hour gives no reminder. Seven days and one hour truncates to 7. One day and one hour
        // gives 1, with the singular wording. Twenty-three hours gives 0, which reads as expired.
        assertNull(reminder(main, 8 * day + hour));
        assertEquals("Your Subscription will expire in 7 day's.\nPlease renew your subscription.", reminder(main, 7 * day + hour));
        assertEquals("Your Subscription will expire in 1 day.\nPlease renew your subscription.", reminder(main, day + hour));
        assertEquals("Your subscription has expired.\nPlease renew your subscription.", reminder(main, 23 * hour)); // whole days only
        main.userInfo.setExpDate("");
        assertEquals(0, main.userInfo.expiredInDays()); // no date counts as expired

        long server = 1_700_000_000_000L; // the drawer counts against the server's clock, not the device's
        // Two days and 23 hours past the server time shows "2 days", so the drawer also truncates;
        // 23 hours shows the expired message.
        subscription(server + 2 * day + 23 * hour, server);
        assertEquals("2 days remaining", menu.mTvLicenseRemind.getText().toString());
        subscription(server + 23 * hour, server);
        assertEquals(main.getString(R.string.msg_license_expired), menu.mTvLicenseRemind.getText().toString());
    }
}
