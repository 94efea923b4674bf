/*
 * Runs the settings screen that is built from the preferences XML resource. onCreate reads several
 * preference stores from SharedPreferencesManager and gives each setting its summary and change or
 * click listener. The PIC (last name), mobile number and pass-code entries follow a fixed path: an
 * edit is saved to the local user row, a submit button queues a background job, and the job's
 * EventBus event is handled on the UI thread to refresh those entries. The briefing-only and CIS
 * flags are passed together to PreferencesPresenter, which answers through the IPreferencesView
 * callbacks. Picking the home location answers the caller through the PendingIntent it supplied.
 */
package com.DradeNor.activity.preferences;

import lorrevio.App;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import apinew.JobManagerRR;
import apinew.jobs.ConfirmMobileNumberJob;
import apinew.jobs.GetAccountDetailsJob;
import apinew.jobs.UpdateAccountDetailsJob;
import apinew.model.UserData;
import apinew.rest.model.ApiRequestConfirmMobileNumber;
import apinew.rest.model.ApiRequestUpdateAccountDetails;

import com.DradeNor.R;
import com.DradeNor.activity.briefing.ClearAllBriefingPacksDocsJob;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.plans.FlightPlansUtils;
import com.DradeNor.activity.quickfile.PhoneTextWatcher;
import com.DradeNor.database.Db;
import com.DradeNor.database.DbHelper;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.features.briefingonly.BriefingOnlyPresenter;
import com.DradeNor.features.briefingonly.BriefingOnlyView;
import com.DradeNor.files.MoveFilesManager;
import com.DradeNor.files.ui.MoveDataActivity;
import com.DradeNor.files.utils.StoragePathFormatter;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.library.preferences.constants.PositionIconConstants;
import com.DradeNor.library.preferences.constants.PositionIconConstants.ICONS;
import com.birbit.android.jobqueue.JobStatus;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import screens.Flights.ZZZZ_EX;
import screens.account.AccountDetailsPreferencesPic;
import screens.account.PreferencesAccountDetailsConfirmMobile;
import screens.account.PreferencesAccountDetailsMobile;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.LogUtils;
import utils.StorageOptions;
import utils.UserInfo;
import utils.Utils;

/**
 * Listeners are wired in onCreate and EventBus is registered in onStart, so job events reach the
 * account handlers only between onStart and onStop; onResume queues a fresh account-details fetch
 * every time the screen comes back.
 */
public class PreferencesActivity extends PreferenceActivity implements IPreferencesView {

    public static final String TAG = PreferencesActivity.class.getSimpleName();
    /**
     * 60 × 60 × 1000 = 3,600,000 ms; the update-period conversions below multiply and divide by
     * this value.
     */
    public static final int ONE_HOUR_MILLIS = 60 * 60 * 1000;

    /**
     * Extra under which the caller passes the PendingIntent that receives the picked home
     * location.
     */
    public static final String BUNDLE_KEY_PENDING_INTENT = "BUNDLE_KEY_PENDING_INTENT";
    /**
     * Result extras that onBackPressed returns for the filing request: the user's last name under
     * the commander key and the phone under the phone key.
     */
    public static final String BUNDLE_KEY_STRING_COMMANDER = "BUNDLE_KEY_STRING_COMMANDER";
    public static final String BUNDLE_KEY_STRING_PHONE = "BUNDLE_KEY_STRING_PHONE";

    /**
     * Created in onCreate. The CIS listener and the briefing-only callbacks call managePICInfo on
     * it, so it has to exist before either can fire.
     */
    public PreferencesPresenter mPreferencesPresenter;

    public Preference storagePreference;
    public Preference homeLocationPref;
    /**
     * Read from the starting intent at the end of onCreate. It stays null when the caller supplied
     * none, and the home-location click handler catches the NullPointerException that send then
     * throws.
     */
    public PendingIntent mPendingIntent;
    /**
     * Cached home location. The click handler reloads it from mHomeLocationPreferences, so a
     * location saved since onCreate is what gets sent.
     */
    public ZZZZ_EX homeLocation;
    public Preferences mStoragePreferences;
    public Preferences mAeroplatesPreferences;
    public Preferences mFlightPlansPreferences;
    public Preferences mHoldTrackPreference;
    public Preferences mIconPositionPreference;
    /**
     * Store that holds KEY_BOOL_PHONE_CONFIRMATION_SENT. With a non-empty, unconfirmed phone, true
     * makes updateAccountDetails show the pass-code entry and false makes it show the confirm
     * action.
     */
    public Preferences mPhoneConfirmationSent;
    public Preferences mDataUpdatePreferences;
    public Preferences mHomeLocationPreferences;
    public Preferences mDefaultFlightRulesPreferences;
    public Preferences mAccountDetailsPreferences;

    /**
     * Last known states of the briefing-only and CIS flags. Each change passes both to
     * managePICInfo, so one flag is never sent without the other.
     */
    public boolean mBriefingOnlyEnabled = false;
    public boolean mCISEnabled = false;

    /**
     * Returning false tells the framework not to persist the new text. updatePIC writes it to the
     * user row and updates the widget itself.
     */
    public final OnPreferenceChangeListener mOnPICPreferenceChangeListener =
            new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updatePIC((String) newValue);
                    return false;
                }
            };

    /**
     * Same pattern for the mobile number: updatePhone validates it and stores it, and the
     * framework never persists the raw value.
     */
    public final OnPreferenceChangeListener mOnPhonePreferenceChangeListener =
            new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updatePhone((String) newValue);
                    return false;
                }
            };

    /**
     * Same pattern for the pass code. updateConfirmPhone only keeps the code in the summary, which
     * is where the submit listener reads it.
     */
    public final OnPreferenceChangeListener mOnConfirmPhonePreferenceChangeListener =
            new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updateConfirmPhone((String) newValue);
                    return false;
                }
            };

    /**
     * Each mode change updates mBriefingOnlyEnabled and sends it to the preferences presenter
     * together with the current CIS flag. onStart and onStop start and stop this presenter.
     */
    public final BriefingOnlyPresenter mBriefingOnlyPresenter = new BriefingOnlyPresenter(
            App.getFeatureManager(),
            new BriefingOnlyView() {
                @Override
                public void onBriefingOnlyModeEnabled() {
                    mBriefingOnlyEnabled = true;
                    mPreferencesPresenter.managePICInfo(mBriefingOnlyEnabled, mCISEnabled);
                }

                @Override
                public void onBriefingOnlyModeDisabled() {
                    mBriefingOnlyEnabled = false;
                    mPreferencesPresenter.managePICInfo(mBriefingOnlyEnabled, mCISEnabled);
                }
            }
    );

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before any findPreference call, because every lookup below expects the
        // inflated preference tree.
        addPreferencesFromResource(R.xml.preferences);

        mPreferencesPresenter = new PreferencesPresenter(this);

        // Each store comes from the shared manager by its id. Later handlers read and write
        // through these fields, so they are all fetched before any listener is attached.
        mHomeLocationPreferences = SharedPreferencesManager.getInstance(this).getPreference(SharedPreferenceConstants.HOME_LOCATION_PREFERENCE_ID);
        mAeroplatesPreferences = SharedPreferencesManager.getInstance(this).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID);
        mPhoneConfirmationSent = SharedPreferencesManager.getInstance(PreferencesActivity.this).getPreference(SharedPreferenceConstants.PHONE_CONFIRMATION_SENT_PREFERENCE_ID);
        mHoldTrackPreference = SharedPreferencesManager.getInstance(PreferencesActivity.this).getPreference(SharedPreferenceConstants.HOLD_TRACK_PREFERENCE_ID);
        mIconPositionPreference = SharedPreferencesManager.getInstance(PreferencesActivity.this).getPreference(SharedPreferenceConstants.ICON_POSITION_PREFERENCE_ID);
        mDefaultFlightRulesPreferences = SharedPreferencesManager.getInstance(PreferencesActivity.this).getPreference(SharedPreferenceConstants.DEFAULT_FLIGHT_RULES_PREFERENCE_ID);
        mStoragePreferences = SharedPreferencesManager.getInstance(PreferencesActivity.this).getPreference(SharedPreferenceConstants.STORAGE_PREFERENCE_ID);
        mDataUpdatePreferences = SharedPreferencesManager.getInstance(PreferencesActivity.this).getPreference(SharedPreferenceConstants.AUTOMATIC_DATA_UPDATE_PREFERENCE_ID);
        mFlightPlansPreferences = SharedPreferencesManager.getInstance(PreferencesActivity.this).getPreference(SharedPreferenceConstants.FLIGHT_PLANS_PREFERENCE_ID);

        // ----------------------------------------
        // Home Location
        // ----------------------------------------

        homeLocation = Utils.getHomeLocation(mHomeLocationPreferences);

        // Keyed "homeLocation" in the preferences XML. Clicking it returns the stored location to
        // the caller instead of opening an editor.
        homeLocationPref = findPreference("homeLocation");

        // With no stored location, homeLocation is null and reading desc throws; the catch leaves
        // the summary as the XML defines it.
        try {
            homeLocationPref.setSummary(homeLocation.desc);
        } catch (NullPointerException npe) {
        }

        homeLocationPref
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        homeLocation = Utils.getHomeLocation(mHomeLocationPreferences);

                        Intent returnIntent = new Intent();

                        // With no saved location the caller still gets a full extra set: zero
                        // coordinates and empty title and ICAO.
                        if (homeLocation == null) {
                            returnIntent.putExtra("latitude", 0.0);
                            returnIntent.putExtra("longitude", 0.0);
                            returnIntent.putExtra("title", "");
                            returnIntent.putExtra("icao", "");
                        } else {
                            // The ternary mixes int 0 with double, so the extra is always stored
                            // as a double, which matches getDoubleExtra in the receiving code and
                            // in onActivityResult.
                            returnIntent.putExtra("latitude", homeLocation.loc == null ? 0 : homeLocation.loc.getLatitude());
                            returnIntent.putExtra("longitude", homeLocation.loc == null ? 0 : homeLocation.loc.getLongitude());
                            returnIntent.putExtra("title", homeLocation.desc);
                            returnIntent.putExtra("icao", homeLocation.getICAO());
                        }

                        try {
                            // Request code 7 goes back with the extras. A missing PendingIntent
                            // (NullPointerException) or a cancelled one is only logged, and the
                            // screen still closes.
                            mPendingIntent.send(PreferencesActivity.this, 7, returnIntent);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }

                        // Always closes the screen after the attempt, and returns true to mark the
                        // click as handled.
                        finish();
                        return true;
                    }
                });

        // ----------------------------------------
        // Settings for  TEST and RELEASE mode
        // Should be visible only for DEMO package (21)
        // ----------------------------------------

        final TwoStatePreference testMode = (TwoStatePreference) findPreference(getString(R.string.keyTestMode));
        // Reads the stored test-mode flag to set the switch, summary and status-bar colour: red
        // when on, the dark background colour when off. This runs even if the switch is removed
        // further down, so a stored true still colours the bar.
        if (mAeroplatesPreferences.getBoolean(getString(R.string.keyTestMode), false)) {
            testMode.setChecked(true);
            testMode.setSummary(getString(R.string.prefsTestModeOnSummary));
            Utils.setStatusBarColor(getWindow(), ContextCompat.getColor(App.getAppContext(), android.R.color.holo_red_dark));
        } else {
            testMode.setChecked(false);
            testMode.setSummary(R.string.prefsTestModeOffSummary);
            Utils.setStatusBarColor(getWindow(), ContextCompat.getColor(App.getAppContext(), android.R.color.background_dark));
        }

        testMode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Accepts only a Boolean true. Null or any other type counts as off, so the stored
                // flag never ends up holding a non-boolean value.
                boolean testModeChecked = newValue != null && newValue instanceof Boolean && (Boolean) newValue;
                if (testModeChecked) {
                    testMode.setSummary(getString(R.string.prefsTestModeOnSummary));
                    Utils.setStatusBarColor(getWindow(), ContextCompat.getColor(App.getAppContext(), android.R.color.holo_red_dark));
                } else {
                    testMode.setSummary(R.string.prefsTestModeOffSummary);
                    Utils.setStatusBarColor(getWindow(), ContextCompat.getColor(App.getAppContext(), android.R.color.background_dark));
                }
                // Written to the aeroplates store under the same key that onCreate reads.
                // Returning true also lets the framework update the switch.
                mAeroplatesPreferences.putBoolean(getString(R.string.keyTestMode), testModeChecked);
                return true;
            }
        });

        // CIS integration
        final TwoStatePreference cisIntegrationPref = (TwoStatePreference) findPreference("cisIntegration");
        // The CIS flag is read before the account entries are built: with CIS on,
        // showAccountDetailsPreference(false) leaves the PIC and phone entries out of the filing
        // category.
        mCISEnabled = mAeroplatesPreferences.getBoolean("cisIntegration", false);
        showAccountDetailsPreference(!mCISEnabled);
        // The pass-code entry always starts hidden. updateAccountDetails on the next line adds it
        // back if the stored flags call for it.
        showPassCodePreference(false);
        // Fills the PIC and phone entries from the logged-in user row. With no logged-in user,
        // updateAccountDetails logs and returns.
        updateAccountDetails(Db.getUserSQL().getLoginnedUser());
        cisIntegrationPref.setChecked(mCISEnabled);
        cisIntegrationPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean cisIntegrationChecked = newValue != null && newValue instanceof Boolean && (Boolean) newValue;
                mCISEnabled = cisIntegrationChecked;
                // Toggling CIS does not add or remove the account entries here directly. It hands
                // both flags to the presenter, then hides the pass code and refreshes from the
                // user row.
                mPreferencesPresenter.managePICInfo(mBriefingOnlyEnabled, mCISEnabled);
                mAeroplatesPreferences.putBoolean("cisIntegration", cisIntegrationChecked);
                showPassCodePreference(false);
                updateAccountDetails(Db.getUserSQL().getLoginnedUser());
                return true;
            }
        });

        // -------------------------------------------
        // Storage data Settings
        // -------------------------------------------
        storagePreference = findPreference("storagePref");
        storagePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LogUtils.LOGD("mount", "on pref click");
                // Moving data needs a second storage location. With only one, a snackbar asks the
                // user to insert storage instead of opening MoveDataActivity.
                if (StorageOptions.determineStorageOptions(PreferencesActivity.this).size() > 1) {
                    startMoveDataActivity();
                } else {
                    toast(R.string.move_data_msg_insert_storage);
                }
                return true;
            }
        });

        // -------------------------------------------
        // Preferences Aeroplates options
        // -------------------------------------------
        initPreferenceFileCustomWaypointAs();
        // Each helper looks up its own preference by key and sets its summary and listener. They
        // are independent of one another, so their order does not matter.
        processAircraftPositionCentered();
        processIconPositionCentered();
        processClearBriefingPack();
        processDataUpdate();
        processFlightPlans();

        // ----------------------------------------
        // Only DEMO package
        // ----------------------------------------
        String packageId = UserInfo.getInstance().getPackageId();
        // The test-mode switch stays only for one package id. Otherwise it is removed from the
        // root screen after its listener has been attached.
        if (!TextUtils.equals(packageId, "21")) {
            getPreferenceScreen().removePreference(testMode);
        }

        // The export entry is kept only for a fixed set of account emails; for any other email it
        // is removed from the screen.
        final Preference databasePref = findPreference(getResources().getString(R.string.keyExportDatabase));
        String email = UserInfo.getInstance().getEmail();
        if (TextUtils.equals(email, "first.tester@mail.example") ||
                TextUtils.equals(email, "second.tester@company.example") ||
                TextUtils.equals(email, "third.tester@mail.example") ||
                TextUtils.equals(email, "pilot_master@test.example")) {
            databasePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Toast.makeText(getApplicationContext(), "Coping...", Toast.LENGTH_SHORT).show();
                    // The copy is posted to the Handler of the current (main) thread. It runs
                    // after this click handler returns, on the same thread, so the toasts inside
                    // it can be shown directly.
                    new Handler().post(new Runnable() {
                        public void run() {
                            InputStream in = null;
                            OutputStream out = null;
                            try {
                                in = new FileInputStream(DbHelper.DB_PATH + "rr_main.sqlite");
                                out = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/rr_main.sqlite");
                                // Copies the database file to the public Downloads directory in 8
                                // KB chunks until read returns -1.
                                byte[] buffer = new byte[8192];
                                int length;
                                while ((length = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, length);
                                }
                                out.flush();
                                File file = new File(DbHelper.DB_PATH + "rr_main.sqlite");
                                file.setReadable(true, true);
                                file.setWritable(true, true);
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Copy error", Toast.LENGTH_SHORT).show();
                                // Any failure shows the error toast and skips the success toast.
                                // The finally block still closes whichever streams were opened.
                                return;
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Reached only when the copy loop and flush completed without an
                            // exception.
                            Toast.makeText(getApplicationContext(), "Copy success", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Returns false so the framework's remaining click handling runs as well.
                    return false;
                }
            });
        } else {
            getPreferenceScreen().removePreference(databasePref);
        }

        // Get pending intent from caller
        mPendingIntent = getIntent().getParcelableExtra(BUNDLE_KEY_PENDING_INTENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result that carries data is saved as the new home location, whatever the request or
        // result code. Missing extras default to 0 and null.
        if (null != data) {
            String desc = data.getStringExtra("title");
            String icao = data.getStringExtra("icao");
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);

            Location newLoc = new Location("");
            newLoc.setLatitude(latitude);
            newLoc.setLongitude(longitude);

            // Saved through the same store that the home-location click handler reads, so the next
            // click sends this location.
            Utils.saveHomeLocation(new ZZZZ_EX(desc, newLoc, icao), mHomeLocationPreferences);

            try {
                // The summary shows the returned title. The empty catch covers a homeLocationPref
                // that was not found.
                homeLocationPref.setSummary(desc);
            } catch (NullPointerException npe) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a filing request started with this action (case-insensitive) gets a result. It gets
        // RESULT_OK with last name and phone from the user row, or RESULT_CANCELED when nobody is
        // logged in; other callers get no result set here.
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && "ACTION_GET_REQUIRED_FIELDS_FOR_FILING".equalsIgnoreCase(action)) {
            UserData userData = Db.getUserSQL().getLoginnedUser();
            if (userData != null) {
                Intent intent = new Intent();
                intent.putExtra(BUNDLE_KEY_STRING_COMMANDER, userData.getLastName());
                intent.putExtra(BUNDLE_KEY_STRING_PHONE, userData.getPhone());
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        }
        super.onBackPressed();
    }

    /**
     * Stored value 0 means bearing/distance and any other value means coordinate. The dialog
     * stores the tapped index, so the order of the items array has to match those values.
     */
    private void initPreferenceFileCustomWaypointAs() {
        resetSummaryFileCustomWaypointsAs(mAeroplatesPreferences.getInt("KEY_FILE_CUSTOM_WAYPOINTS_AS", 0));
        final Preference roPrefFileCustomWaypointAs = findPreference(getString(R.string.keyFileCustomWaypointAs));
        roPrefFileCustomWaypointAs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final String[] items = {PreferencesActivity.this.getString(R.string.lbl_pref_val_bearing_distance), PreferencesActivity.this.getString(R.string.lbl_pref_val_coordinate)};
                AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(PreferencesActivity.this,
                        R.style.AppBaseTheme), AlertDialog.THEME_HOLO_DARK);

                ab.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The index of the tapped row is stored directly: 0 for the first item, 1
                        // for the second.
                        mAeroplatesPreferences.putInt("KEY_FILE_CUSTOM_WAYPOINTS_AS", which);
                        resetSummaryFileCustomWaypointsAs(which);
                    }
                });

                ab.show();
                return true;
            }
        });
    }

    /**
     * Anything other than 0, including an unexpected stored number, is shown as the coordinate
     * label.
     */
    private void resetSummaryFileCustomWaypointsAs(int fileCustomWaypointsAs) {
        Preference roPrefFileCustomWaypointAs = findPreference(getString(R.string.keyFileCustomWaypointAs));
        if (fileCustomWaypointsAs == 0) {
            roPrefFileCustomWaypointAs.setSummary(R.string.lbl_pref_val_bearing_distance);
        } else {
            roPrefFileCustomWaypointAs.setSummary(R.string.lbl_pref_val_coordinate);
        }
    }

    /**
     * The setting is stored as an int: 1 for on and 0 for off. Any other stored value leaves the
     * summary as the XML defines it.
     */
    private void processAircraftPositionCentered() {
        final Preference autoCenterPref = findPreference("holdTrackPref");
        int holdTrack = mHoldTrackPreference.getInt("holdTrack", 0);
        switch (holdTrack) {
            case 0:
                autoCenterPref.setSummary("NO");

                break;
            case 1:
                autoCenterPref.setSummary("YES");

                break;
        }
        autoCenterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The stored value comes from the item's text, not its index. "Yes" (index 0)
                // stores 1 and "No" (index 1) stores 0.
                final String[] items = {"Yes", "No"};
                AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(PreferencesActivity.this,
                        R.style.AppBaseTheme), AlertDialog.THEME_HOLO_DARK);

                ab.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With no store there is nothing to update, so the summary is left as it
                        // is.
                        if (mHoldTrackPreference != null) {
                            if (items[which].compareTo("Yes") == 0) {
                                mHoldTrackPreference.putInt("holdTrack", 1);
                                autoCenterPref.setSummary("Yes");
                                LogUtils.LOGD("gps_update", "yes");
                            } else {
                                autoCenterPref.setSummary("No");
                                mHoldTrackPreference.putInt("holdTrack", 0);
                                LogUtils.LOGD("gps_update", "no");
                            }
                        }
                    }
                });

                ab.show();
                return true;
            }
        });
    }

    private void processClearBriefingPack() {
        final Preference clearBriefingPackPreference = findPreference(getResources().getString(
                R.string.keyClearAllBriefingPacks));
        // The click only opens a confirmation dialog. Returning false lets the framework go on
        // with its own click handling.
        clearBriefingPackPreference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showClearAllBriefingPacksConfirmation();
                        return false;
                    }
                });
    }

    private void processDataUpdate() {
        // Fills the period list from the stored period, wires it to write the period back in
        // milliseconds, and enables the list only while automatic updates are on.
        final ListPreference automaticDataUpdatePeriodListPreference = (ListPreference) findPreference(getResources().getString(R.string.keyAutomaticDataUpdatePeriod));

        long scheduledDataUpdatePeriod = DataUpdate.getScheduledDataUpdatePeriod(getApplicationContext());
        // The summary comes from the stored milliseconds; see setDataUpdateSummary for how hours
        // and minutes are chosen.
        setDataUpdateSummary(automaticDataUpdatePeriodListPreference, scheduledDataUpdatePeriod);
        // The stored period is converted back to hours for the list value. Whole hours give "2",
        // and fractional hours keep their fraction, so 1,800,000 ms becomes "0.5".
        float scheduledDataUpdatePeriodHours = scheduledDataUpdatePeriod / (float) ONE_HOUR_MILLIS;
        String scheduledDataUpdatePeriodInHours = scheduledDataUpdatePeriodHours == (int) scheduledDataUpdatePeriodHours ? String.valueOf((int) scheduledDataUpdatePeriodHours) : String.valueOf(scheduledDataUpdatePeriodHours);
        // ListPreference marks the entry whose value equals this string, so the string has to
        // match the list's entry values, for example "2" rather than "2.0".
        automaticDataUpdatePeriodListPreference.setValue(scheduledDataUpdatePeriodInHours);
        automaticDataUpdatePeriodListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The chosen entry is read as hours and converted to milliseconds. "0.5" gives
                // 3,600,000 × 0.5 = 1,800,000 ms, and an unparseable value gives 0.
                long newScheduledDataUpdatePeriod = (long) (ONE_HOUR_MILLIS * getDataUpdatePeriod(newValue));
                DataUpdate.setScheduledDataUpdatePeriod(getApplicationContext(), newScheduledDataUpdatePeriod);
                setDataUpdateSummary(automaticDataUpdatePeriodListPreference, newScheduledDataUpdatePeriod);
                return true;
            }
        });

        final TwoStatePreference automaticDataUpdateTwoStatePreference = (TwoStatePreference) findPreference(getResources().getString(R.string.keyAutomaticDataUpdate));

        boolean isScheduledDataUpdateEnabled = DataUpdate.isScheduledDataUpdateEnabled(getApplicationContext());
        // The period list is enabled or disabled to match the stored on/off flag, both here and
        // whenever the switch changes.
        enableDataUpdatePeriodPreference(automaticDataUpdatePeriodListPreference, isScheduledDataUpdateEnabled);
        automaticDataUpdateTwoStatePreference.setChecked(isScheduledDataUpdateEnabled);

        automaticDataUpdateTwoStatePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The switch value is cast without a check, so this listener assumes the framework
                // always passes a Boolean.
                final boolean isDataUpdatePeriodEnabled = (Boolean) newValue;
                DataUpdate.setScheduledDataUpdateEnabled(getApplicationContext(), isDataUpdatePeriodEnabled);
                enableDataUpdatePeriodPreference(automaticDataUpdatePeriodListPreference, isDataUpdatePeriodEnabled);
                return true;
            }
        });
    }

    private void processFlightPlans() {
        final ListPreference getFlightPlanCountPreference = (ListPreference) findPreference(getResources().getString(R.string.keyGetFlightPlanCount));

        // A stored count of 0 is shown with the "all" summary; any other count is shown as its
        // number.
        int countFlightPlans = FlightPlansUtils.getRecentFlightPlanCount();
        String countFlightPlanString = String.valueOf(countFlightPlans);
        getFlightPlanCountPreference.setValue(countFlightPlanString);
        setGetFlightPlansSummary(getFlightPlanCountPreference, countFlightPlans);

        getFlightPlanCountPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // An empty or unparseable entry value becomes 0, which is stored and shown as
                // "all".
                int countFlightPlans = getFlightPlanPeriod(newValue);
                FlightPlansUtils.setRecentFlightPlanCount(countFlightPlans);
                setGetFlightPlansSummary(getFlightPlanCountPreference, countFlightPlans);
                return true;
            }
        });
    }

    private void processIconPositionCentered() {
        final Preference iconPositionPref = findPreference(getResources().getString(R.string.keyIconsPositionPref));
        // A missing stored value falls back to WHITE's ordinal. The stored int is turned back into
        // a constant with fromOrdinal.
        PositionIconConstants.ICONS icon = PositionIconConstants.ICONS.fromOrdinal(mIconPositionPreference
                .getInt("keyIconPosition",
                        ICONS.WHITE.ordinal())
        );
        // Only the WHITE, YELLOW and RED cases set a summary. Any other constant leaves the XML
        // summary in place.
        switch (icon) {
            case WHITE:
                iconPositionPref.setSummary(ICONS.WHITE.name());

                break;
            case YELLOW:
                iconPositionPref.setSummary(ICONS.YELLOW.name());

                break;
            case RED:
                iconPositionPref.setSummary(ICONS.RED.name());

                break;
        }
        iconPositionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                final String[] items = PositionIconConstants.ICONS.toArray();
                AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(
                        PreferencesActivity.this, R.style.AppBaseTheme),
                        AlertDialog.THEME_HOLO_DARK);

                ab.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row index is stored as the icon ordinal and read back through
                        // fromOrdinal, so the names from toArray have to follow the order of the
                        // ICONS ordinals.
                        mIconPositionPreference.putInt("keyIconPosition", which);
                        iconPositionPref.setSummary(ICONS.fromOrdinal(which).name());
                    }
                });
                ab.show();

                return true;
            }
        });
    }

    /**
     * Integer division truncates: 5,400,000 ms (1.5 h) gives 1, and anything under 3,600,000 gives
     * 0.
     */
    private static int convertMillisToH(long millis) {
        return (int) (millis / 60 / 60 / 1000);
    }

    /**
     * Also truncates: 90,000 ms gives 1 minute.
     */
    private static int convertMillisToMinutes(long millis) {
        return (int) (millis / 60 / 1000);
    }

    private void enableDataUpdatePeriodPreference(ListPreference automaticDataUpdatePeriod, boolean enabled) {
        automaticDataUpdatePeriod.setEnabled(enabled);
    }

    /**
     * Returns 0.0 for null, empty or unparseable input; a parse failure is only logged.
     */
    private Float getDataUpdatePeriod(Object newValue) {
        Float newInterval = 0.0f;

        if (newValue != null) {
            String newIntervalStr = newValue.toString();
            if (!TextUtils.isEmpty(newIntervalStr)) {
                try {
                    newInterval = Float.valueOf(newIntervalStr);
                } catch (NumberFormatException e) {
                    LogUtils.LOGD(PreferencesActivity.class.getSimpleName(), "Can't parse new interval: " + newValue);
                }
            }
        }
        return newInterval;
    }

    /**
     * Parses the entry value as an int. "10" gives 10, and null, empty or bad text gives 0.
     */
    private int getFlightPlanPeriod(Object newValue) {
        int newInterval = 0;

        if (newValue != null) {
            String newIntervalStr = newValue.toString();
            if (!TextUtils.isEmpty(newIntervalStr)) {
                try {
                    newInterval = Integer.valueOf(newIntervalStr);
                } catch (NumberFormatException e) {
                    LogUtils.LOGD(PreferencesActivity.class.getSimpleName(), "Can't parse new interval: " + newValue);
                }
            }
        }
        return newInterval;
    }

    private void setDataUpdatePeriodSummaryHours(Preference preference, int hours) {
        // The hour count is both the plural selector and the format argument, so 1 and 2 pick
        // different plural forms.
        String summary = getString(R.string.lbl_pref_automatic_data_update_select_period_summary, getApplicationContext().getResources().getQuantityString(R.plurals.data_update_period_hours, hours, hours));
        preference.setSummary(summary);
    }

    private void setDataUpdatePeriodSummaryMinutes(Preference preference, int minutes) {
        // Minute summaries are built with a fixed "minutes" suffix instead of a plural resource.
        String summary = getString(R.string.lbl_pref_automatic_data_update_select_period_summary, minutes + " minutes");
        preference.setSummary(summary);
    }

    /**
     * A period of 0 or less shows an empty summary. From 3,600,000 ms upward whole hours are shown
     * (7,200,000 gives 2 hours); below that, minutes are shown (1,800,000 gives 30 minutes).
     */
    private void setDataUpdateSummary(Preference preference, long newScheduledDataUpdatePeriod) {
        if (newScheduledDataUpdatePeriod > 0) {
            if (newScheduledDataUpdatePeriod >= ONE_HOUR_MILLIS) {
                setDataUpdatePeriodSummaryHours(preference, convertMillisToH(newScheduledDataUpdatePeriod));
            } else {
                setDataUpdatePeriodSummaryMinutes(preference, convertMillisToMinutes(newScheduledDataUpdatePeriod));
            }
        } else {
            preference.setSummary("");
        }
    }

    private void setGetFlightPlansSummary(Preference preference, int countFlightPlans) {
        // 0 means there is no count limit, so the "all" label is shown instead of the number.
        if (countFlightPlans == 0) {
            preference.setSummary(getString(R.string.lbl_pref_get_flight_count_all_summary));
        } else {
            preference.setSummary(String.valueOf(countFlightPlans));
        }
    }

    private void showClearAllBriefingPacksConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesActivity.this);
        builder.setMessage(R.string.msg_delete_all_briefing_pack);
        builder.setPositiveButton(R.string.lbl_yes_upp, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only Yes queues the clearing job in the background. Both buttons just dismiss
                // the dialog afterwards.
                App.getJobManager().addJobInBackground(new ClearAllBriefingPacksDocsJob());
                dialog.cancel();
            }
        }).setNegativeButton(R.string.cancel_label_upp, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void startMoveDataActivity() {
        // The move-files service is told to stop before the move screen opens.
        MoveFilesManager.getInstance(this).sendActionStopService();
        Intent intent = new Intent(this, MoveDataActivity.class);
        startActivity(intent);
    }

    private void toast(int resourceId) {
        // Despite the method name, the message is a long Snackbar anchored to the activity's
        // content view.
        View snackBarAnchor = findViewById(android.R.id.content);
        Snackbar.make(snackBarAnchor, resourceId, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the account progress dialog when the screen leaves the foreground. onResume shows
        // it again if an update job is still running.
        hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        String stringStoragePath = Utils.getStorage();
        // The storage path is refreshed on every resume, so a move made in MoveDataActivity shows
        // up when the user comes back.
        stringStoragePath = StoragePathFormatter.formatStoragePath(StoragePathFormatter.formatStoragePath(stringStoragePath));
        storagePreference.setSummary(stringStoragePath);

        // The account is fetched again on every resume; its event refreshes the PIC and phone
        // entries.
        App.getJobManager().addJobInBackground(new GetAccountDetailsJob());
        // If an account update job is still RUNNING, for example after a rotation or after
        // returning to the screen, the progress dialog is shown again until that job's event hides
        // it.
        App.getJobManager().getJobStatus(UpdateAccountDetailsJob.TAG, new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(JobStatus jobStatus) {
                if (jobStatus != null && jobStatus.equals(JobStatus.RUNNING)) {
                    showProgressDialog();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The @Subscribe handlers below get events only while registered. onStop unregisters, so
        // events posted while the screen is stopped are not delivered to it.
        EventBus.getDefault().register(this);
        mBriefingOnlyPresenter.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        mBriefingOnlyPresenter.onStop();
        super.onStop();
    }

    @Override
    public void onHidePIC() {
        showAccountDetailsPreference(false);
    }

    @Override
    public void onShowPIC() {
        showAccountDetailsPreference(true);
    }

    @Override
    public void onEnablePIC() {
        enablePicDiscardSection(true);
        enableMobilePhoneSection(true);
    }

    @Override
    public void onDisablePIC() {
        enablePicDiscardSection(false);
        enableMobilePhoneSection(false);
    }

    @Subscribe
    public void onEvent(final GetAccountDetailsJob.GetAccountDetailsEvent event) {
        // runOnUiThread moves the handling to the main thread, whatever thread posted the event,
        // because it touches preferences and dialogs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getStatus()) {
                    // status 2 carries the server response
                    case 2:
                        hideProgressDialog();
                        if (event.getResponse() != null) {
                            if (event.getResponse().getStatus().isSuccess()) {
                                if (event.getResponse().getUserData() != null) {
                                    updateAccountDetails(event.getResponse().getUserData());
                                }
                            }
                        }
                        break;
                    // Statuses 3, 4 and 5 only hide the progress dialog. Statuses 0 and 1 are
                    // ignored here, so a fetch never shows a progress dialog of its own.
                    case 3:
                    case 4:
                    case 5:
                        hideProgressDialog();
                        break;
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final UpdateAccountDetailsJob.UpdateAccountDetailsEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getStatus()) {
                    // On success the returned user data refreshes the entries and both discard
                    // sections close. A PIC-only update shows the "PIC updated" dialog.
                    case 2:
                        hideProgressDialog();
                        if (event.getResponse() != null) {
                            if (event.getResponse().getStatus().isSuccess()) {
                                if (event.getResponse().getUserData() != null) {
                                    updateAccountDetails(event.getResponse().getUserData());
                                    hidePicDiscardSection();
                                    hideMobileDiscardSection();
                                    if (!event.isMobileChanged()) {
                                        DialogManager.showUpdateAccountDetailsPicUpdated(getFragmentManager());
                                    } else {
                                        // After a mobile change the confirmation-sent flag is set
                                        // either way. The pass-code entry is shown only when the
                                        // server says the new phone is not yet confirmed.
                                        if (event.isMobileChanged() && !event.getResponse().getUserData().isPhoneConfirmed()) {
                                            showPassCodePreference(true);
                                            mPhoneConfirmationSent.putBoolean("KEY_BOOL_PHONE_CONFIRMATION_SENT", true);
                                        } else {
                                            showPassCodePreference(false);
                                            mPhoneConfirmationSent.putBoolean("KEY_BOOL_PHONE_CONFIRMATION_SENT", true);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Statuses 0 and 1 show the progress dialog while the update job runs.
                    case 0:
                    case 1:
                        showProgressDialog();
                        break;
                    case 3:
                        hideProgressDialog();
                        break;
                    case 4:
                        hideProgressDialog();
                        LogUtils.LOGD(TAG, event.getErrorMessage());
                        // A failed mobile update marks the confirmation as not sent, so the next
                        // updateAccountDetails offers the confirm action instead of the pass-code
                        // entry.
                        if (!event.isMobileChanged()) {
                            DialogManager.showUpdateAccountDetailsPicNotUpdated(getFragmentManager());
                        } else {
                            DialogManager.showUpdateAccountDetailsPhoneNotUpdated(getFragmentManager());
                            mPhoneConfirmationSent.putBoolean("KEY_BOOL_PHONE_CONFIRMATION_SENT",
                                    false);
                        }
                        break;
                    // Shows the no-connection toast and leaves any progress dialog on screen.
                    case 5:
                        Toast.makeText(getApplicationContext(), R.string.dlg_no_internet_connection_message, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final ConfirmMobileNumberJob.ConfirmMobileNumberEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same status handling as the update event, but a success shows the "phone
                // confirmed" dialog only when the returned phone is non-empty and confirmed, and
                // only then removes the pass-code entry.
                switch (event.getStatus()) {
                    case 2:
                        hideProgressDialog();
                        if (event.getResponse() != null) {
                            if (event.getResponse().getStatus().isSuccess()) {
                                if (event.getResponse().getUserData() != null) {
                                    updateAccountDetails(event.getResponse().getUserData());
                                    hideMobileDiscardSection();
                                    if (!TextUtils.isEmpty(event.getResponse().getUserData().getPhone()) && event.getResponse().getUserData().isPhoneConfirmed()) {
                                        DialogManager.showUpdateAccountDetailsPhoneConfirmed(getFragmentManager());
                                        showPassCodePreference(false);
                                    }
                                }
                            }
                        }
                        break;
                    case 0:
                    case 1:
                        showProgressDialog();
                        break;
                    case 3:
                        hideProgressDialog();
                        break;
                    // A failed confirmation keeps the pass-code entry, so the user can enter the
                    // code again.
                    case 4:
                        hideProgressDialog();
                        LogUtils.LOGD(TAG, event.getErrorMessage());
                        DialogManager.showUpdateAccountDetailsPhoneNotConfirmed(getFragmentManager());
                        break;
                    case 5:
                        Toast.makeText(getApplicationContext(), R.string.dlg_no_internet_connection_message, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * After removal the entries are no longer found, so showing them again creates new instances.
     * Found or new, every call wires the listeners, filters and input type.
     */
    private void showAccountDetailsPreference(boolean showDetails) {
        LogUtils.LOGD(TAG, "showAccountDetailsPreference: " + showDetails);
        PreferenceCategory category = (PreferenceCategory) findPreference(getResources().getString(R.string.keyCategoryFilingOptions));
        AccountDetailsPreferencesPic picPreference = (AccountDetailsPreferencesPic) findPreference(getResources().getString(R.string.keyStringAccountDetailsPIC));
        PreferencesAccountDetailsMobile accountDetailsPhonePreference = (PreferencesAccountDetailsMobile) findPreference(getResources().getString(R.string.keyStringAccountDetailsPhone));
        if (showDetails) {
            if (picPreference == null) {
                picPreference = new AccountDetailsPreferencesPic(this);
                picPreference.setKey(getString(R.string.keyStringAccountDetailsPIC));
                picPreference.setTitle(R.string.lbl_pref_enter_pic_title);
                picPreference.setDialogTitle(R.string.lbl_pref_enter_pic_title);
                picPreference.setSummary(R.string.lbl_pref_enter_pic_summary);
                picPreference.setLayoutResource(R.layout.act_account_details_pic);
                category.addPreference(picPreference);
            }
            // A freshly shown entry starts with its discard section hidden. updateAccountDetails
            // decides later whether a local edit is pending.
            picPreference.setDiscardSectionVisible(false);
            picPreference.setOnPreferenceChangeListener(mOnPICPreferenceChangeListener);
            // The PIC text is upper-cased as it is typed, to match the upper-case form that
            // updatePIC saves.
            picPreference.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            picPreference.setOnSubmitClickListener(getOnSubmitPicClickListener(picPreference));
            picPreference.setOnDiscardClickListener(getOnDiscardPicClickListener(picPreference));
            picPreference.setOnPreferenceClickListener(getOnPreferenceClickListener(picPreference));

            if (accountDetailsPhonePreference == null) {
                accountDetailsPhonePreference = new PreferencesAccountDetailsMobile(this);
                accountDetailsPhonePreference.setKey(getString(R.string.keyStringAccountDetailsPhone));
                accountDetailsPhonePreference.setTitle(R.string.lbl_pref_enter_phone_title);
                accountDetailsPhonePreference.setDialogTitle(R.string.lbl_pref_enter_phone_title);
                accountDetailsPhonePreference.setSummary(R.string.lbl_pref_enter_phone_summary);
                accountDetailsPhonePreference.setLayoutResource(R.layout.act_account_details_mobile);
                category.addPreference(accountDetailsPhonePreference);
            }
            accountDetailsPhonePreference.setDiscardSectionVisible(false);
            accountDetailsPhonePreference.setOnPreferenceChangeListener(mOnPhonePreferenceChangeListener);
            // Phone keyboard plus PhoneTextWatcher formatting; updatePhone checks the length of
            // the result.
            accountDetailsPhonePreference.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
            accountDetailsPhonePreference.getEditText().addTextChangedListener(new PhoneTextWatcher(
                    accountDetailsPhonePreference.getEditText(), true));
            accountDetailsPhonePreference.setOnConfirmClickListener(getOnSubmitMobileClickListener(accountDetailsPhonePreference));
            accountDetailsPhonePreference.setOnDiscardClickListener(getOnDiscardMobileClickListener(accountDetailsPhonePreference));
            accountDetailsPhonePreference.setOnPreferenceClickListener(getOnPreferenceClickListener(accountDetailsPhonePreference));
        } else {
            if (picPreference != null) {
                category.removePreference(picPreference);
            }
            if (accountDetailsPhonePreference != null) {
                category.removePreference(accountDetailsPhonePreference);
            }
        }
    }

    /**
     * The pass-code entry is added to the filing category only on demand and removed otherwise. A
     * new entry shows the "enter code" placeholder as its summary, which the submit listener
     * treats as empty.
     */
    private void showPassCodePreference(boolean showPassCode) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getResources().getString(R.string.keyCategoryFilingOptions));
        PreferencesAccountDetailsConfirmMobile passCode = (PreferencesAccountDetailsConfirmMobile) findPreference(getResources().getString(R.string.keyStringAccountDetailsConfirm));
        if (showPassCode) {
            if (passCode == null) {
                passCode = new PreferencesAccountDetailsConfirmMobile(this);
                passCode.setKey(getString(R.string.keyStringAccountDetailsConfirm));
                passCode.setTitle(R.string.lbl_pref_enter_confirm_phone_title);
                passCode.setDialogTitle(R.string.lbl_pref_enter_confirm_phone_title);
                passCode.setSummary(R.string.lbl_pref_enter_phone_summary_confirm);
                passCode.setLayoutResource(R.layout.act_account_details_mobile_confirm);
                category.addPreference(passCode);
            }
            // Unlike the PIC and phone entries, the pass-code entry always shows its discard
            // section; there, discard opens the support dialog.
            passCode.setDiscardSectionVisible(true);
            passCode.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            passCode.setOnPreferenceChangeListener(mOnConfirmPhonePreferenceChangeListener);
            passCode.setOnConfirmClickListener(getOnSubmitPassCodeClickListener(passCode));
            passCode.setOnDiscardClickListener(getOnDiscardPassCodeClickListener(passCode));
            passCode.setOnPreferenceClickListener(getOnPreferenceClickListener(passCode));
        } else {
            if (passCode != null) {
                category.removePreference(passCode);
            }
        }
    }

    private void updateAccountDetails(@NonNull final UserData userData) {
        // Null can still arrive here from getLoginnedUser, so it is checked despite the
        // annotation.
        if (userData == null) {
            LogUtils.LOGD(TAG, "updateAccountDetails: userData is null");
            return;
        }
        LogUtils.LOGD(TAG, "updateAccountDetails: " + userData.getLastName());
        AccountDetailsPreferencesPic picPreference = (AccountDetailsPreferencesPic) findPreference(getResources().getString(R.string.keyStringAccountDetailsPIC));
        if (picPreference != null) {
            picPreference.setText(userData.getLastName());
            picPreference.setSummary(!TextUtils.isEmpty(userData.getLastName()) ? userData.getLastName().toUpperCase() : getString(R.string.lbl_pref_enter_pic_summary));
            // The PIC discard section hides when the last name equals the saved original (ignoring
            // case). It shows when they differ and the name is non-empty, and is left alone when
            // the name is empty.
            if (userData.getLastName() != null && userData.getLastName().equalsIgnoreCase(userData.getOriginPic())) {
                picPreference.setDiscardSectionVisible(false);
            } else {
                if (!TextUtils.isEmpty(userData.getLastName())) {
                    picPreference.setDiscardSectionVisible(true);
                }
            }
        }

        PreferencesAccountDetailsMobile accountDetailsPhonePreference = (PreferencesAccountDetailsMobile) findPreference(getResources().getString(R.string.keyStringAccountDetailsPhone));
        if (accountDetailsPhonePreference != null) {
            accountDetailsPhonePreference.setText(userData.getPhone());
            accountDetailsPhonePreference.setSummary(!TextUtils.isEmpty(userData.getPhone()) ? userData.getPhone() : getString(R.string.lbl_pref_enter_phone_summary));
            PreferencesAccountDetailsConfirmMobile passCode = (PreferencesAccountDetailsConfirmMobile) findPreference(getResources().getString(R.string.keyStringAccountDetailsConfirm));
            // An existing pass-code entry ends the method here, after the PIC and phone fields
            // have already been refreshed.
            if (passCode != null) {
                // the pass code is visible, there is no need to show one more
                return;
            }
            // Only a non-empty, unconfirmed phone gets a follow-up: the pass-code entry if a
            // confirmation was already sent, otherwise the confirm action on the phone entry.
            if (!TextUtils.isEmpty(userData.getPhone()) && userData.isPhoneConfirmed() == false) {
                boolean showPassCodePreference = mPhoneConfirmationSent.getBoolean("KEY_BOOL_PHONE_CONFIRMATION_SENT", false);
                if (showPassCodePreference) {
                    showPassCodePreference(true);
                } else {
                    accountDetailsPhonePreference.setConfirmActionVisible(true);
                }
            }
        }
    }

    private void enablePicDiscardSection(boolean enabled) {
        AccountDetailsPreferencesPic picPreference = (AccountDetailsPreferencesPic) findPreference(getResources().getString(R.string.keyStringAccountDetailsPIC));
        if (picPreference != null) {
            picPreference.setEnabled(enabled);
        }
    }

    private void enableMobilePhoneSection(boolean enabled) {
        PreferencesAccountDetailsMobile accountDetailsPhonePreference = (PreferencesAccountDetailsMobile) findPreference(getResources().getString(R.string.keyStringAccountDetailsPhone));
        if (accountDetailsPhonePreference != null) {
            accountDetailsPhonePreference.setEnabled(enabled);
        }
    }

    private void updatePIC(@NonNull String pic) {
        LogUtils.LOGD(TAG, "updating PIC: " + pic);
        UserData userData = Db.getUserSQL().getLoginnedUser();
        // With no logged-in user nothing is saved. The change listener has already returned false,
        // so the widget is not persisted either.
        if (userData == null) return;
        // The trimmed input is compared exactly, case included. With last name "ABC", "ABC " is
        // ignored, while "xyz" is saved as "XYZ" and "ABC" becomes the original that discard
        // restores.
        if (pic.trim().equals(userData.getLastName())) {
            return;
        } else {
            LogUtils.LOGD(TAG, "PIC was changed: " + pic);
        }
        AccountDetailsPreferencesPic picPreference = (AccountDetailsPreferencesPic) findPreference(getResources().getString(R.string.keyStringAccountDetailsPIC));
        if (picPreference != null) {
            pic = pic.toUpperCase();
            userData.setOriginPic(userData.getLastName());
            userData.setLastName(pic);
            // The new PIC is only written to the local user row here. It reaches the server only
            // when the submit button queues UpdateAccountDetailsJob.
            Db.getUserSQL().updateUserData(userData);
            picPreference.setText(pic);
            picPreference.setSummary(pic);
            picPreference.setDiscardSectionVisible(true);
        }
    }

    private void updatePhone(@NonNull String phone) {
        LogUtils.LOGD(TAG, "updating phone: " + phone);
        // An empty number passes this check and clears the phone. A non-empty one needs at least 6
        // characters, so "12345" is rejected with a toast and "123456" is accepted.
        if (!TextUtils.isEmpty(phone) && phone.length() < 6) {
            LogUtils.LOGD(TAG, "INVALID phone number: " + phone);
            Toast.makeText(PreferencesActivity.this, R.string.lbl_incorrect_mobile_number_warning, Toast.LENGTH_LONG).show();
        } else {
            UserData userData = Db.getUserSQL().getLoginnedUser();
            if (userData == null) return;
            if (phone.equals(userData.getPhone())) {
                return;
            } else {
                LogUtils.LOGD(TAG, "phone was changed: " + phone);
            }
            // A new number needs a fresh confirmation, so the sent flag is cleared before the
            // local save.
            mPhoneConfirmationSent.putBoolean("KEY_BOOL_PHONE_CONFIRMATION_SENT", false);
            PreferencesAccountDetailsMobile accountDetailsPhonePreference = (PreferencesAccountDetailsMobile) findPreference(getResources().getString(R.string.keyStringAccountDetailsPhone));
            if (accountDetailsPhonePreference != null) {
                // The previous number is kept as the original so discard can restore it. Any
                // pass-code entry for the old number is removed.
                userData.setOriginPhone(userData.getPhone());
                userData.setPhone(phone);
                Db.getUserSQL().updateUserData(userData);
                accountDetailsPhonePreference.setText(phone);
                accountDetailsPhonePreference.setSummary(phone);
                accountDetailsPhonePreference.setDiscardSectionVisible(true);
                showPassCodePreference(false);
            }
        }
    }

    private void updateConfirmPhone(@NonNull String passCode) {
        LogUtils.LOGD(TAG, "updating passCode: " + passCode);
        // Codes shorter than 4 characters, or empty, are rejected with a toast, so "123" fails and
        // "1234" passes.
        if (TextUtils.isEmpty(passCode) || passCode.length() < 4) {
            LogUtils.LOGD(TAG, "INVALID pass code: " + passCode);
            Toast.makeText(PreferencesActivity.this, R.string.lbl_incorrect_confirm_mobile_number_warning, Toast.LENGTH_LONG).show();
        } else {
            UserData userData = Db.getUserSQL().getLoginnedUser();
            if (userData == null) return;
            if (passCode.equals(userData.getPhone())) {
                // pass code not was changed since last update (mobile phone)
                return;
            }
            LogUtils.LOGD(TAG, "Pass code was changed: " + passCode);
            PreferencesAccountDetailsConfirmMobile accountDetailsPhonePreference = (PreferencesAccountDetailsConfirmMobile) findPreference(getResources().getString(R.string.keyStringAccountDetailsConfirm));
            if (accountDetailsPhonePreference != null) {
                // The code is kept only in the entry's summary, never in the user row. The submit
                // listener reads it back from there.
                accountDetailsPhonePreference.setSummary(passCode);
                accountDetailsPhonePreference.setDiscardSectionVisible(true);
            }
        }
    }

    private void hidePicDiscardSection() {
        AccountDetailsPreferencesPic picPreference = (AccountDetailsPreferencesPic) findPreference(getResources().getString(R.string.keyStringAccountDetailsPIC));
        if (picPreference != null) {
            picPreference.setDiscardSectionVisible(false);
        }
    }

    private void hideMobileDiscardSection() {
        PreferencesAccountDetailsMobile accountDetailsPhonePreference = (PreferencesAccountDetailsMobile) findPreference(getResources().getString(R.string.keyStringAccountDetailsPhone));
        if (accountDetailsPhonePreference != null) {
            accountDetailsPhonePreference.setDiscardSectionVisible(false);
        }
    }

    @NonNull
    private OnPreferenceClickListener getOnPreferenceClickListener(final EditTextPreference editTextPreference) {
        return new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Moves the cursor to the end of the existing text. Returning false leaves the
                // rest of the click handling to the framework.
                editTextPreference.getEditText().setSelection(editTextPreference.getEditText().length());
                return false;
            }
        };
    }

    @NonNull
    private View.OnClickListener getOnSubmitPicClickListener(final AccountDetailsPreferencesPic picPreference) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.LOGD(TAG, "submitting PIC");

                // Sends only the PIC text. The false flag marks the update as not a mobile change,
                // which picks the PIC dialogs in the event handler.
                ApiRequestUpdateAccountDetails request = new ApiRequestUpdateAccountDetails.Builder()
                        .setLastName(picPreference.getText())
                        .build();

                UpdateAccountDetailsJob job = new UpdateAccountDetailsJob(request, false);
                App.getJobManager().addJobInBackground(job);
            }
        };
    }

    @NonNull
    private View.OnClickListener getOnDiscardPicClickListener(final AccountDetailsPreferencesPic picPreference) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserData userData = Db.getUserSQL().getLoginnedUser();
                if (userData != null) {
                    // With no saved original there is nothing to restore, so the click does
                    // nothing. A revert also clears the original, so a second discard does nothing
                    // either.
                    if (TextUtils.isEmpty(userData.getOriginPic())) return;
                    String before = userData.getLastName();
                    userData.setLastName(userData.getOriginPic());
                    userData.setOriginPic("");
                    Db.getUserSQL().updateUserData(userData);
                    updateAccountDetails(userData);
                    LogUtils.LOGD(TAG, "PIC reverted: " + before);
                }
            }
        };
    }

    @NonNull
    private View.OnClickListener getOnSubmitMobileClickListener(final PreferencesAccountDetailsMobile accountDetailsPhonePreference) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number is read from the summary, which updatePhone keeps equal to the saved
                // number. The true flag makes the event handler follow the mobile-change branch.
                ApiRequestUpdateAccountDetails request = new ApiRequestUpdateAccountDetails.Builder()
                        .setMobileNumber(accountDetailsPhonePreference.getSummary().toString())
                        .build();

                UpdateAccountDetailsJob job = new UpdateAccountDetailsJob(request, true);
                App.getJobManager().addJobInBackground(job);
            }
        };
    }

    @NonNull
    private View.OnClickListener getOnDiscardMobileClickListener(final PreferencesAccountDetailsMobile accountDetailsPhonePreference) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserData userData = Db.getUserSQL().getLoginnedUser();
                if (userData != null) {
                    // Restores the previous phone from the original and clears it, then refreshes
                    // the entries from the restored row.
                    if (TextUtils.isEmpty(userData.getOriginPhone())) return;
                    String before = userData.getPhone();
                    userData.setPhone(userData.getOriginPhone());
                    userData.setOriginPhone("");
                    Db.getUserSQL().updateUserData(userData);
                    updateAccountDetails(userData);
                    LogUtils.LOGD(TAG, "PIC mobile reverted: " + before);
                }
            }
        };
    }

    private View.OnClickListener getOnSubmitPassCodeClickListener(final PreferencesAccountDetailsConfirmMobile preferencesAccountDetailsConfirmMobile) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.LOGD(TAG, "submitting pass code");

                String confirmMobile = preferencesAccountDetailsConfirmMobile.getSummary().toString();
                // An empty summary, or one still showing the placeholder, means no code was
                // entered, so a toast is shown instead of queueing a job.
                if (TextUtils.isEmpty(confirmMobile) || confirmMobile.equals(PreferencesActivity.this.getString(R.string.lbl_pref_enter_phone_summary_confirm))) {
                    LogUtils.LOGD(TAG, "pass code is empty");
                    Toast.makeText(getApplicationContext(), R.string.lbl_pref_enter_phone_summary_confirm, Toast.LENGTH_SHORT).show();
                } else {
                    // The code sent is the summary text that updateConfirmPhone stored after its
                    // length check.
                    ApiRequestConfirmMobileNumber request = new ApiRequestConfirmMobileNumber(preferencesAccountDetailsConfirmMobile.getSummary().toString());

                    ConfirmMobileNumberJob job = new ConfirmMobileNumberJob(request);
                    App.getJobManager().addJobInBackground(job);
                }
            }
        };
    }

    @NonNull
    private View.OnClickListener getOnDiscardPassCodeClickListener(final PreferencesAccountDetailsConfirmMobile passCodePreference) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discarding the pass-code entry does not clear any code; it opens the support
                // dialog.
                DialogManager.showSupportDialog(getFragmentManager());
            }
        };
    }

    private void showProgressDialog() {
        // Both helpers go through DialogManager on the activity's fragment manager. Show and hide
        // are called from the lifecycle methods and from every job event.
        DialogManager.showUpdateAccountDetailsProgressDialog(getFragmentManager());
    }

    private void hideProgressDialog() {
        DialogManager.hideUpdateAccountDetailsProgressDialog(getFragmentManager());
    }
}
