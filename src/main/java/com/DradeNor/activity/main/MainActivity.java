/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, a content placeholder
 * (act_main_frg_placeholder) where flights, quick file, charts, airports, weather, home location
 * and briefing pack fragments are swapped in, and a scratchpad fragment and a globe fragment that
 * are shown or hidden alongside it. Drawer items and fragment callbacks arrive through the
 * MenuNavigation and MainActivityListeners methods. These close the drawer, switch fragments
 * through FragmentHelper and flip the drawer toggle between the menu icon and a back arrow. The
 * activity binds to TrackingServiceProducer in onCreate and keeps mBoundService and mBound in step
 * through mConnection. It starts and stops track recording from the toolbar button, and moves the
 * service into the foreground in onPause and out of it in onResume. From onStart to onStop it is
 * registered on the EventBus and for the minute tick broadcast, and most job result events are
 * handed to runOnUiThread before they touch views or UserInfo.
 */
package com.DradeNor.activity.main;

import lorrevio.App;
import lorrevio.FragmentHelper;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import apinew.events.AircraftListFinishedEvent;
import apinew.events.CrewListFinishedEvent;
import apinew.events.LoginFinishedEvent;
import apinew.events.LoginTokenEvent;
import apinew.events.RetrofitErrorEvent;
import apinew.jobs.AccountSubscriptionJob;
import apinew.jobs.AircraftListJob;
import apinew.jobs.CheckForUpdateJob;
import apinew.jobs.CrewListJob;
import apinew.jobs.FetchShopItemsJob;
import apinew.jobs.GetConfirmedPhoneInfoJob;
import apinew.rest.model.ApiResponseUser;

import com.DradeNor.OnBackPressListener;
import com.DradeNor.R;
import com.DradeNor.activity.airport.list.AirportsFragment;
import com.DradeNor.activity.briefing.BriefingPackFragment;
import com.DradeNor.activity.briefing.MainActivityListeners;
import com.DradeNor.activity.briefing.upload.workers.UploadSavedOfflineDocumentsWorker;
import com.DradeNor.activity.chart.dialogs.ChartsMissingDialog;
import com.DradeNor.activity.chart.event.ChartFileMissingEvent;
import com.DradeNor.activity.chart.ui.MapsListActivity;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.data.core.event.NeedUpdateDataEvent;
import com.DradeNor.activity.data.ui.DataActivity;
import com.DradeNor.activity.login.LoginActivity;
import com.DradeNor.activity.main.menu.MenuFragment;
import com.DradeNor.activity.main.menu.MenuNavigation;
import com.DradeNor.activity.main.menu.OpenListener;
import com.DradeNor.activity.plans.PlansFragment;
import com.DradeNor.activity.plans.SelectFlightsTabEvent;
import com.DradeNor.activity.preferences.PreferencesActivity;
import com.DradeNor.activity.quickfile.form.AircraftsArrayAdapter;
import com.DradeNor.activity.quickfile.root.QuickFileFragment;
import com.DradeNor.activity.scratchpad.ScratchpadFragment;
import com.DradeNor.activity.shop.EventOpenShop;
import com.DradeNor.activity.shop.ShopActivity;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Crew;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.features.briefingonly.BriefingOnlyPresenter;
import com.DradeNor.features.briefingonly.BriefingOnlyView;
import com.DradeNor.features.template.TemplatesTabPresenter;
import com.DradeNor.features.template.TemplatesTabView;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.map.features.GlobeFragment;
import com.DradeNor.utils.PermissionUtils;
import com.DradeNor.webview.WebViewDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.radaee.reader.FileInfo;
import com.radaee.reader.PDFViewActRR;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.client.Response;

import screens.Flights.HomeLocationFragment;
import screens.Flights.QuickFileChooserDialogFragment;
import screens.Flights.TemplateSelectorDialogFragment;
import screens.Flights.ZZZZ_EX;
import screens.SupportDialogFragment;
import screens.Weather.EuropeWetherFragment;
import screens.Weather.UsaWeatherFragment;
import screens.charts.MapsFragment;

import services.TrackingServiceProducer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TrackingService;
import unnamed.TrackingServiceHelper;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.Constants;
import utils.LogUtils;
import utils.UserInfo;
import utils.Utils;

public class MainActivity extends AppCompatActivity implements MainActivityListeners, MenuNavigation {
    /**
     * Request code for the call permission; onRequestPermissionsResult forwards results with this
     * code to mSupportDialogFragment. REQUEST_PERMISSIONS_LOCATION_AND_STORAGE below is the code
     * that checkForRequestedPermissions uses and that the same method checks for the storage and
     * location grant.
     */
    public static final int REQUEST_CALL_PERMISSION = 102;
    public static final int REQUEST_PERMISSIONS_LOCATION_AND_STORAGE = 103;
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Default for getIntExtra when the launch intent carries no BUNDLE_KEY_TEMPLATE_PK; onCreate
     * opens a template quick file only when the value read differs from this.
     */
    public static final int EMPTY_TEMPLATE_PK = -1;
    /**
     * Static, so it is shared by every instance in the process; set true in onStart and cleared
     * only in onDestroy, so it stays true while the activity is stopped but not destroyed.
     */
    public static boolean IS_RUNNING = false;

    /**
     * Launch-intent extras read at the end of onCreate; see the checks there for how they combine.
     */
    public static final String BUNDLE_KEY_OPEN_QUICK_FILE = "BUNDLE_KEY_OPEN_QUICK_FILE";
    public static final String BUNDLE_KEY_OPEN_FLIGHTS_TEMPLATE = "BUNDLE_KEY_OPEN_FLIGHTS_TEMPLATE";
    public static final String BUNDLE_KEY_OPEN_QUICK_FILE_USE_TEMPLATE = "BUNDLE_KEY_OPEN_QUICK_FILE_USE_TEMPLATE";
    public static final String BUNDLE_KEY_TEMPLATE_PK = "BUNDLE_KEY_TEMPLATE_PK";

    /**
     * One formatter shared across the class. SimpleDateFormat is not thread-safe, and here it is
     * only used inside a runOnUiThread block. It formats in the device's default time zone.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Request code given to createPendingResult in actionOpenSettings and the value
     * onActivityResult matches.
     */
    public static final int RESULT_CODE_HOME_LOCATION = 7;

    /**
     * With the drawer indicator enabled the toolbar shows the drawer icon; when a detail fragment
     * disables it the toolbar shows an up arrow whose clicks go to the listener set in
     * initToolbarAndNavigation.
     */
    public ActionBarDrawerToggle mToggle;
    public DrawerLayout mDrawerLayout;

    public Toolbar mToolbar;
    /**
     * Null until onCreateOptionsMenu runs, so every use below checks it first.
     */
    public Menu mMenu;

    public UserInfo userInfo;
    public Preferences mAeroplatesPreferences;
    public Preferences mScreenBrightnessPreferences;
    public Preferences mFileFormPreferences;
    public ImageButton mDrawingOpenButton;

    public TextView mTimeTextView;

    /**
     * Brightness slider progress on a 0 to 100 scale, stored in preferences as a string and shared
     * by onResume and the open_brightness popup.
     */
    public int seek_value;
    /**
     * Filled once in onCreate from the default display and used only for the brightness popup size
     * and offsets.
     */
    public DisplayMetrics metrics;

    public SupportDialogFragment mSupportDialogFragment;

    /**
     * True between onServiceConnected and either onServiceDisconnected or unBindLocationService.
     */
    public boolean mBound;

    /**
     * Holds bindService's return value, so unbinding happens only when a bind was accepted.
     */
    private boolean mBindRequested;

    public ScratchpadFragment mScratchpadFragment;
    public GlobeFragment mGlobeFragment;

    /**
     * Set by templatesEnabledPresenter and passed to the quick file chooser each time it is shown.
     */
    public boolean mTemplatesEnabled = false;

    public BroadcastReceiver mTickReceiver;

    /**
     * The service we are bound to.
     */
    public TrackingService mBoundService;

    /**
     * Time in milliseconds of the last accepted tracking button click; starts at 0, so the first
     * click always passes isClickedFaster.
     */
    public long calcTime;

    /**
     * Cancelled in onPause when set.
     */
    public Dialog mLicenseDialog;

    /**
     * Defines callbacks for service binding, passed to bindService().
     */
    public final ServiceConnection mConnection = new ServiceConnection() {

        // The cast requires the binder to be TrackingServiceProducer's LocalBinder, which holds
        // for an in-process service. The callback arrives on the main thread after onCreate has
        // returned, so the toolbar exists when refreshTrackingIcon looks up the button.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtils.LOGD(TAG, "onServiceConnected");
            mBound = true;
            // We've bound to the service, cast the IBinder and get the tracking service instance
            TrackingServiceProducer.LocalBinder localBinder = (TrackingServiceProducer.LocalBinder) service;
            mBoundService = localBinder.getService();
            refreshTrackingIcon();
        }

        // Android calls this only when the connection is lost, for example when the service
        // process dies, not on unbindService; clearing mBoundService makes the null checks
        // elsewhere skip service calls.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            LogUtils.LOGD(TAG, "onServiceDisconnected");
            mBoundService = null;
            mBound = false;
        }
    };

    /**
     * Three states: null means the presenter has not reported yet, and refreshMenu does nothing
     * until it holds true or false.
     */
    public Boolean mBriefingOnlyModeEnabled = null;

    /**
     * Started and stopped with the activity in onStart and onStop. Each callback stores the mode
     * and reapplies menu visibility, so the menu is right whether the callback or
     * onCreateOptionsMenu comes last.
     */
    public final BriefingOnlyPresenter mBriefingOnlyPresenter = new BriefingOnlyPresenter(
            App.getFeatureManager(), new BriefingOnlyView() {
        @Override
        public void onBriefingOnlyModeDisabled() {
            mBriefingOnlyModeEnabled = false;
            refreshMenu();
        }

        @Override
        public void onBriefingOnlyModeEnabled() {
            mBriefingOnlyModeEnabled = true;
            refreshMenu();
        }
    }
    );

    /**
     * Started and stopped with onStart and onStop; it only records the flag, which takes effect
     * the next time the chooser dialog is built.
     */
    public final TemplatesTabPresenter templatesEnabledPresenter = new TemplatesTabPresenter(
            App.getFeatureManager(), new TemplatesTabView() {
        @Override
        public void onTemplatesDisabled() {
            mTemplatesEnabled = false;
        }

        @Override
        public void onTemplatesEnabled() {
            mTemplatesEnabled = true;
        }
    }
    );

    /**
     * Receives the user's choice from the quick file chooser. IFR and VFR open QuickFileFragment
     * directly, the advanced IFR choice opens the new-flight web page, and the template choice
     * opens a second selector dialog.
     */
    public final QuickFileChooserDialogFragment.QuickFileChooserListener mQuickFileChooserListener = new QuickFileChooserDialogFragment.QuickFileChooserListener() {

        @Override
        public void onQuickFileIFR() {
            openQuickFile(false);
        }

        @Override
        public void onQuickFileIFRAdvanced() {
            create_flight_active(null);
        }

        @Override
        public void onQuickFileVFR() {
            openQuickFile(true);
        }

        // The selector's back action reopens the chooser, its templates action jumps to the
        // Flights templates tab, and picking a template opens the quick file with action byte 3,
        // the same value openQuickFileUseTemplate passes.
        @Override
        public void onQuickFileTemplate() {
            TemplateSelectorDialogFragment.Companion.newInstance(new TemplateSelectorDialogFragment.ActionListener() {
                        @Override
                        public void onActionBack() {
                            showQuickFileChooserDialogFragment();
                        }

                        @Override
                        public void onActionOpenTemplates() {
                            openTemplatesTab();
                        }

                        @Override
                        public void onActionSelectTemplate(int templatePk) {
                            openQuickFileFragment(templatePk, (byte) 3);
                        }
                    })
                    .show(getSupportFragmentManager(), TemplateSelectorDialogFragment.Companion.getTAG());
        }

        // Shows the globe fragment first, then adds QuickFileFragment with the VFR flag while
        // keeping the back stack, and switches the toolbar to the up arrow so back returns to the
        // previous screen.
        private void openQuickFile(boolean isVfr) {
            showGlobeFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("BUNDLE_KEY_IS_VFR", isVfr);
            FragmentHelper.gotoFragmentKeepStack(getSupportFragmentManager(), QuickFileFragment.class, bundle);
            mToggle.setDrawerIndicatorEnabled(false);
        }
    };

    /**
     * Runtime permissions exist only from API 23, so older devices skip this. PermissionUtils
     * reports the permissions still missing, and a non-null array is requested under
     * REQUEST_PERMISSIONS_LOCATION_AND_STORAGE. The answer arrives in onRequestPermissionsResult.
     */
    private void checkForRequestedPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] deniedPermissions = PermissionUtils.checkForRequestedPermissions(this, getRequiredPermissions());

            if (deniedPermissions != null) {
                LogUtils.LOGD("permission", "requesting not granted permissions");
                requestPermissions(deniedPermissions, REQUEST_PERMISSIONS_LOCATION_AND_STORAGE);
            }
        }
    }

    /**
     * The permissions requested on every onStart: storage read and write plus fine location.
     */
    private List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return permissions;
    }

    /**
     * Decides whether a network error gets the generic "Connection problem" message. It returns
     * false only when the error carries an HTTP response with status 403; a null event, a null
     * error or a missing response returns true.
     */
    private boolean handleRetrofitMessage(RetrofitErrorEvent retrofitEvent) {
        if (retrofitEvent == null || retrofitEvent.getRetrofitError() == null || retrofitEvent.getRetrofitError().getResponse() == null) {
            return true;
        }
        Response response = retrofitEvent.getRetrofitError().getResponse();
        if (response != null) {
            if (response.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tints the scratchpad toolbar button yellow while the scratchpad is shown and clears the tint
     * when it is hidden; setDrawingFragmentVisible keeps the two in step.
     */
    private void highlightOpenDrawingButton(boolean isWeatherFragmentVisible) {
        if (isWeatherFragmentVisible) {
            mDrawingOpenButton.setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
        } else {
            mDrawingOpenButton.clearColorFilter();
        }
    }

    /**
     * Only logs: on API 23 and later it writes a debug line when both storage permissions are
     * denied. onCreate calls it, and onRequestPermissionsResult calls it again after a full grant.
     */
    private void initDatabaseFileFromAssets() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionWriteFile = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionAccessLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionWriteFile == PackageManager.PERMISSION_DENIED && permissionAccessLocation == PackageManager.PERMISSION_DENIED) {
                LogUtils.LOGD("permission", "permission for access storage not granted");
            }
        }
    }

    /**
     * Must run after setContentView. It installs the toolbar as the action bar with an empty title
     * and the logo icon, links the drawer toggle, and registers this activity as the navigation
     * listener of the drawer's MenuFragment.
     */
    private void initToolbarAndNavigation() {
        mDrawerLayout = findViewById(R.id.act_main_drawer_layout);
        mToolbar = findViewById(R.id.act_main_toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setIcon(R.drawable.toolbar_logo);
        }

        // Besides the default toggle behaviour, opening the drawer tells the menu fragment, if it
        // implements OpenListener, so it can update itself each time it becomes visible.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.act_main_menu_frg);
                if (f instanceof OpenListener) {
                    ((OpenListener) f).onDrawerOpened();
                }
            }
        };
        mDrawerLayout.setDrawerListener(mToggle);
        // Syncs the icon with the drawer's current open or closed state; onPostCreate syncs it
        // again after any restored state is applied.
        mToggle.syncState();
        mToggle.setDrawerIndicatorEnabled(true);

        // Runs only while the drawer indicator is disabled, when the toolbar shows the up arrow;
        // it hides the keyboard and then follows the same path as the system back key.
        mToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });
        // The menu fragment is looked up in its own container, so navigation callbacks reach this
        // activity through MenuNavigation.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.act_main_menu_frg);
        if (f instanceof MenuFragment) {
            ((MenuFragment) f).setNavigationListener(this);
        }
    }

    /**
     * True when fewer than checkTime milliseconds have passed since calcTime. Example with 2000:
     * calcTime 10000 and a click at 11500 gives 1500, so the click is ignored; at 12500 the gap is
     * 2500 and the click proceeds.
     */
    private boolean isClickedFaster(long checkTime) {
        if (System.currentTimeMillis() - calcTime < checkTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans running services for a class name match. From Android 8 getRunningServices only lists
     * the caller's own services, which is enough here because the checked service belongs to this
     * app.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test mode can stay on only for the user package id "21"; for any other id the preference is
     * forced to false before it is read. When it is on, the action bar gets the test mode subtitle
     * and the status bar turns red; otherwise the subtitle is removed and the bar is dark.
     */
    private void isTestModeOn() {
        String pckg = UserInfo.getInstance().getPackageId();
        if (!pckg.equals("21")) {
            mAeroplatesPreferences.putBoolean(getString(R.string.keyTestMode), false);
        }

        boolean isTestMode = mAeroplatesPreferences.getBoolean(getString(R.string.keyTestMode), false);
        if (isTestMode) {
            setActionBarSubtitle(Html.fromHtml(getString(R.string.test_mode_subtitle, getString(R.string.textTestMode))));

            Utils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, android.R.color.holo_red_dark));

        } else {
            setActionBarSubtitle(null);
            Utils.setStatusBarColor(getWindow(), ContextCompat.getColor(this, android.R.color.background_dark));

        }
    }

    /**
     * Clears the stored user, brings LoginActivity forward with CLEAR_TOP and finishes this
     * activity.
     */
    private void logOut() {
        UserInfo.getInstance().clean();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the path by plain concatenation of storage root, folder and file name, so the folder
     * value must carry its own separators. An existing file opens in the PDF viewer with a
     * one-item file list; a missing one shows the full path in a snackbar.
     */
    private void openPdfActivity(String pdfTitle, String localPathDocs) {
        String fullPath = Utils.getStorage() + localPathDocs + pdfTitle;
        File file = new File(fullPath);
        if (file.exists()) {
            ArrayList<FileInfo> ar_pdf_files = new ArrayList<>();
            ar_pdf_files.add(new FileInfo(fullPath, false));
            Intent intent = new Intent(this, PDFViewActRR.class);
            intent.putExtra("PDF_FILE_PATH", fullPath);
            intent.putExtra("PDF_FILE_INFO_LIST", ar_pdf_files);
            startActivity(intent);
        } else {
            toast(getString(R.string.file_not_exist) + fullPath);
        }
    }

    /**
     * Plain actions carry no template name, so an empty string is passed on.
     */
    private void openQuickFileFragment(int flightPlanPk, byte quickFileAction) {
        openQuickFileFragment(flightPlanPk, "", quickFileAction);
    }

    /**
     * Looks the button up inside the toolbar, so mToolbar must be set; called again on every
     * rebuildActionBar, which replaces the click listener.
     */
    private void processDrawingOpenButton() {
        mDrawingOpenButton = mToolbar.findViewById(R.id.drawingOpenButton);
        mDrawingOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionShowHideScratchpad();
            }
        });
    }

    /**
     * The toolbar's quick file button opens the same chooser as the menu item and the drawer's new
     * flight action.
     */
    private void processQuickFileButton() {
        ImageButton quickFileButton = mToolbar.findViewById(R.id.quickFile);
        quickFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickFileChooserDialogFragment();
            }
        });
    }

    /**
     * Both branches build a confirmation dialog. While the bound service is tracking the dialog
     * offers to stop it; otherwise it offers to start and lets the user pick the aircraft.
     */
    private void processTrackingButton() {
        ImageButton trackingButton = refreshTrackingIcon();
        trackingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-element array so the anonymous listeners below, which may only capture
                // effectively final locals, can record the chosen aircraft.
                final Aircraft[] curAircraft = new Aircraft[1];
                // Clicks within 2 seconds of the last accepted one are dropped; the menu's
                // tracking item calls performClick on this button, so it goes through the same
                // check.
                if (isClickedFaster(2000)) return;
                calcTime = System.currentTimeMillis();
                if (mBoundService != null && mBoundService.isTracking()) {

                    Builder builder = new Builder(MainActivity.this, AlertDialog.THEME_HOLO_DARK);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            trackingButton.setImageResource(R.drawable._ic_action_tracking_off);
                            if (mMenu != null) {
                                if (mMenu.findItem(R.id.menu_action_tracking) != null) {
                                    mMenu.findItem(R.id.menu_action_tracking).setIcon(R.drawable._ic_action_tracking_off);
                                }
                            }
                            // Tracking is stopped through the binder only while bound, and the
                            // service is stopped in either case; the icons switch to off before
                            // either call.
                            if (mBound) {
                                mBoundService.stopTracking();
                            }
                            Intent i = new Intent(MainActivity.this, TrackingServiceProducer.class);
                            stopService(i);
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setTitle("Recording Track");
                    String message = "Stop recording track";
                    // Adds the aircraft to the message when known, e.g. tail number ABC with
                    // reference Club gives "Stop recording track\nfor ABC - Club?"; an empty
                    // reference leaves out the dash part.
                    if (mBound) {
                        if (mBoundService != null && mBoundService.getAircraft() != null) {
                            Aircraft aircraft = mBoundService.getAircraft();
                            message = message + "\nfor " + mBoundService.getAircraft().getTailNumber();
                            if (!TextUtils.isEmpty(aircraft.getReference())) {
                                message = message + " - " + aircraft.getReference();
                            }
                        }
                    }
                    builder.setMessage(message + "?");
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    Builder builder = new Builder(MainActivity.this, AlertDialog.THEME_HOLO_DARK);
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // User data is reloaded from preferences before starting.
                            userInfo = UserInfo.getInstance();
                            userInfo.getFromPrefs();

                            // Starting needs both a live binding and an aircraft already chosen in
                            // the spinner; otherwise YES only closes the dialog and nothing
                            // starts.
                            if (mBound && curAircraft[0] != null) {
                                mBoundService.startTracking();
                                trackingButton.setImageResource(R.drawable._ic_action_tracking_on);
                                if (mMenu != null) {
                                    if (mMenu.findItem(R.id.menu_action_tracking) != null) {
                                        mMenu.findItem(R.id.menu_action_tracking).setIcon(R.drawable._ic_action_tracking_on);
                                    }
                                }
                            }

                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setTitle("Recording Track");
                    builder.setMessage("Start recording track? \nSelect aircraft...");

                    // The last aircraft used on the file form, used both to order the list query
                    // and to preselect the spinner.
                    String lastAircraftId = "";
                    if (mFileFormPreferences != null) {
                        lastAircraftId = mFileFormPreferences.getString("lastAircraftID", "");
                    }

                    final ArrayList<Aircraft> listClasses = Db.getAircraftSQL().getAircraftList(userInfo.getEmail(), lastAircraftId);
                    final AircraftsArrayAdapter dataAdapter = new AircraftsArrayAdapter(MainActivity.this, listClasses, false);

                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View dialogView = inflater.inflate(R.layout.dialog_layout, null);
                    final Spinner spinner = dialogView.findViewById(R.id.acid_text);
                    spinner.setAdapter(dataAdapter);

                    final int size = listClasses.size();
                    // Preselects the entry whose id matches; if several match, the last one wins,
                    // and with no match the spinner keeps position 0.
                    for (int i = 0; i < size; i++) {
                        if (TextUtils.equals(listClasses.get(i).getAircraftId(), lastAircraftId)) {
                            spinner.setSelection(i);
                        }
                    }

                    // Each selection is passed to the bound service at once, before the user
                    // confirms with YES, and also stored in curAircraft for the YES handler.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            curAircraft[0] = dataAdapter.getItem(i);
                            if (mBound && curAircraft[0] != null) {
                                mBoundService.setAircraft(curAircraft[0]);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }

        });
    }

    /**
     * Hides quick file and tracking menu items in briefing-only mode. It waits until both the menu
     * and the mode are known, and it is called from onCreateOptionsMenu, onPrepareOptionsMenu and
     * both presenter callbacks so the later of the two applies.
     */
    private void refreshMenu() {
        if (mMenu == null || mBriefingOnlyModeEnabled == null) {
            return;
        }
        MenuItem quickFile = mMenu.findItem(R.id.menu_action_qf);
        if (quickFile != null) {
            quickFile.setVisible(!mBriefingOnlyModeEnabled);
        }
        MenuItem trackingMenuItem = mMenu.findItem(R.id.menu_action_tracking);
        if (trackingMenuItem != null) {
            trackingMenuItem.setVisible(!mBriefingOnlyModeEnabled);
        }
    }

    /**
     * Passing null removes the subtitle.
     */
    private void setActionBarSubtitle(CharSequence subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Appends "/name(code)", e.g. versionName 3.2 and versionCode 41 give "/3.2(41)". The header
     * is static, so the suffix is appended only when the value does not already end with it.
     */
    private void setupUserAgent() {
        StringBuilder builder = new StringBuilder();
        PackageInfo packageInfo = Utils.getPackageInfo();
        builder.append("/").append(packageInfo.versionName).append("(").append(packageInfo.versionCode).append(")");
        String suffix = builder.toString();
        if (!Constants.HTTP_HEADER_USER_AGENT.endsWith(suffix)) {
            Constants.HTTP_HEADER_USER_AGENT += suffix;
        }
    }

    /**
     * Only ever shows the globe; nothing in this class hides it again. The transaction is
     * committed, not run at once, so the change lands on a later main loop pass.
     */
    private void showGlobeFragment() {
        getSupportFragmentManager().beginTransaction().show(mGlobeFragment).commit();
    }

    private void showPageViewDialog(FragmentManager fm, String url) {
        DialogManager.showWebViewDialog(fm, url);
    }

    /**
     * Formats the current time in GMT as hours and minutes with a Z suffix, e.g. 14:05 UTC becomes
     * "14:05Z". mTimeTextView must already be set by rebuildActionBar.
     */
    private void showZuluTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String gmt = dateFormat.format(new Date());
        mTimeTextView.setText(gmt + "Z");
    }

    /**
     * Runs on every onResume; when online it queues a fresh aircraft list and crew list fetch for
     * the current user email, and their results come back as events handled below.
     */
    private void startJobs() {
        userInfo = UserInfo.getInstance();
        if (userInfo == null) {
            LogUtils.LOGE(TAG, "startJobs: userInfo is null");
            return;
        }
        if (ConnectionDetector.isConnectedToInternet()) {
            LogUtils.LOGD(TAG, "starting job bundle");
            AircraftListJob aircraftListJob = new AircraftListJob(userInfo.getEmail());
            App.getJobManager().addJobInBackground(aircraftListJob);
            CrewListJob crewListJob = new CrewListJob(userInfo.getEmail());
            App.getJobManager().addJobInBackground(crewListJob);

        }
    }

    /**
     * Resolves the string resource and goes through the snackbar-based toast below.
     */
    private void toast(@StringRes int stringRes) {
        toast(getString(stringRes));
    }

    /**
     * Long snackbar with an action that opens the data screen; it needs the content placeholder
     * view and does nothing if that view is absent.
     */
    private void toastButton(int messageText) {
        View view = findViewById(R.id.act_main_frg_placeholder);
        if (view == null) return;

        final Snackbar snackbar = Snackbar.make(view, getResources().getString(messageText), Snackbar.LENGTH_LONG).setActionTextColor(Color.RED);
        snackbar.setAction(R.string.lbl_data_update_manual_action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                actionOpenData();
            }
        });
        snackbar.show();
    }

    /**
     * Shows the chooser only when QuickFileFragment is not already current, and only then resets
     * the drawer indicator.
     */
    @Override
    public void actionNewFlight() {
        LogUtils.LOGD(TAG, "actionNewFlight");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if (!(FragmentHelper.getCurrentFragment(getSupportFragmentManager()) instanceof QuickFileFragment)) {
            showQuickFileChooserDialogFragment();
            mToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Opens the aircraft web page in a dialog when online. When the dialog is closed the aircraft
     * list is fetched again so local data matches edits made on the page.
     */
    @Override
    public void actionOpenAircraft() {
        LogUtils.LOGD(TAG, "actionOpenAircraft");

        mDrawerLayout.closeDrawer(GravityCompat.START);

        if (ConnectionDetector.isConnectedToInternet()) {

            DialogManager.showWebViewDialog(getSupportFragmentManager(), CommonUrls.open_aircraft,
                    false, new WebViewDialogFragment.OnCloseListener() {
                        @Override
                        public void onCloseClick() {
                            // refresh aircraft
                            App.getJobManager().addJobInBackground(new AircraftListJob(UserInfo.getInstance().getEmail()));
                        }
                    });
        } else {
            LogUtils.LOGD(TAG, "actionOpenAircraft no internet connection");
            DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getSupportFragmentManager());
        }
    }

    @Override
    public void actionOpenAirports() {
        LogUtils.LOGD(TAG, "actionOpenAirports");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        FragmentHelper.gotoFragment(getSupportFragmentManager(), AirportsFragment.class);
    }

    /**
     * Passes the plan's key to MapsFragment as FPL_PK and shows the globe fragment as well, then
     * switches the toolbar to the up arrow.
     */
    @Override
    public void actionOpenCharts(int flightPlanPk) {
        LogUtils.LOGD(TAG, "actionOpenCharts: " + flightPlanPk);
        mDrawerLayout.closeDrawer(GravityCompat.START);
        Bundle planBundle = new Bundle();
        planBundle.putInt("FPL_PK", flightPlanPk);
        showGlobeFragment();
        FragmentHelper.gotoFragment(getSupportFragmentManager(), MapsFragment.class, planBundle);
        mToggle.setDrawerIndicatorEnabled(false);
    }

    /**
     * Starts a separate activity, so the drawer is not closed here.
     */
    @Override
    public void actionOpenChartsList() {
        LogUtils.LOGD(TAG, "actionOpenChartsList");
        Intent intent = new Intent(this, MapsListActivity.class);
        startActivity(intent);

    }

    /**
     * Needs a connection; the drawer is closed only on the offline path, before the no-connection
     * dialog.
     */
    @Override
    public void actionOpenData() {
        LogUtils.LOGD(TAG, "actionOpenData");
        if (ConnectionDetector.isConnectedToInternet()) {
            Intent i = new Intent(this, DataActivity.class);
            startActivity(i);
        } else {
            LogUtils.LOGD(TAG, "actionOpenData no internet connection");
            this.mDrawerLayout.closeDrawer(GravityCompat.START);
            DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getSupportFragmentManager());
        }
    }

    /**
     * Replaces the content with the flight list and restores the drawer icon; openTemplatesTab and
     * close_webview_and_show_flight depend on this.
     */
    @Override
    public void actionOpenFlights() {
        LogUtils.LOGD(TAG, "actionOpenFlights");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        hideKeyboard();
        FragmentHelper.gotoFragment(getSupportFragmentManager(), PlansFragment.class);
        mToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * The fuel order page is shown in a web dialog only when online.
     */
    @Override
    public void actionOpenFuelOrder() {
        LogUtils.LOGD(TAG, "actionOpenFuelOrder");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if (ConnectionDetector.isConnectedToInternet()) {
            DialogManager.showWebViewDialog(getSupportFragmentManager(), true, CommonUrls.open_fuel);
        } else {
            LogUtils.LOGD(TAG, "actionOpenFuelOrder no internet connection");
            DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getSupportFragmentManager());
        }
    }

    /**
     * Fills the bundle with the stored home location, using 0.0 coordinates and empty strings when
     * nothing is stored and 0.0 coordinates when the entry has no location. A passed-in bundle
     * keeps its other keys, which is how onActivityResult adds its return flag.
     */
    public void actionOpenHomeLocation(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        ZZZZ_EX namedLocation = Utils.getHomeLocation(SharedPreferencesManager.getInstance(this).getPreference(SharedPreferenceConstants.HOME_LOCATION_PREFERENCE_ID));
        if (namedLocation == null) {
            bundle.putDouble("latitude", 0.0);
            bundle.putDouble("longitude", 0.0);
            bundle.putString("title", "");
            bundle.putString("icao", "");
        } else {
            bundle.putDouble("latitude",
                    namedLocation.loc == null ? 0.0 : namedLocation.loc.getLatitude());
            bundle.putDouble("longitude",
                    namedLocation.loc == null ? 0.0 : namedLocation.loc.getLongitude());
            bundle.putString("title", namedLocation.desc);
            bundle.putString("icao", namedLocation.getICAO());
        }
        FragmentHelper.gotoFragmentKeepStack(getSupportFragmentManager(), HomeLocationFragment.class, bundle);
        mToggle.setDrawerIndicatorEnabled(false);
    }

    /**
     * The pending result lets PreferencesActivity send a reply; sending it delivers
     * RESULT_CODE_HOME_LOCATION to onActivityResult here, which opens the home location screen.
     */
    @Override
    public void actionOpenSettings() {
        LogUtils.LOGD(TAG, "actionOpenSettings");

        PendingIntent pendingResult = createPendingResult(RESULT_CODE_HOME_LOCATION, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(this, PreferencesActivity.class);
        intent.putExtra("BUNDLE_KEY_PENDING_INTENT", pendingResult);
        startActivity(intent);
    }

    /**
     * Opens the shop only when online; also reached from the expiry dialog and EventOpenShop
     * events.
     */
    @Override
    public void actionOpenShop() {
        LogUtils.LOGD(TAG, "actionOpenShop");
        if (ConnectionDetector.isConnectedToInternet()) {
            startActivity(new Intent(this, ShopActivity.class));
        } else {
            DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getSupportFragmentManager());
        }
    }

    /**
     * Kept in a field so that call permission results can be forwarded to the dialog from
     * onRequestPermissionsResult.
     */
    @Override
    public void actionOpenSupport() {
        LogUtils.LOGD(TAG, "actionOpenSupport");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mSupportDialogFragment = SupportDialogFragment.newInstance();
        mSupportDialogFragment.show(getSupportFragmentManager(), SupportDialogFragment.TAG);
    }

    @Override
    public void actionOpenWeatherEU() {
        LogUtils.LOGD(TAG, "actionOpenWeatherEU");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        FragmentHelper.gotoFragment(getSupportFragmentManager(), EuropeWetherFragment.class);
    }

    @Override
    public void actionOpenWeatherUS() {
        LogUtils.LOGD(TAG, "actionOpenWeatherUS");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        FragmentHelper.gotoFragment(getSupportFragmentManager(), UsaWeatherFragment.class);
    }

    /**
     * Toggles: a hidden scratchpad is shown, a visible one hidden.
     */
    public void actionShowHideScratchpad() {
        setDrawingFragmentVisible(mScratchpadFragment.isHidden());
    }

    /**
     * The push unsubscribe runs as soon as sign-out is requested, before the user answers. The
     * dialog can be dismissed by touching outside it; only the positive button logs out.
     */
    @Override
    public void actionSignOut() {
        App.getOneSignalManager().unsubscribe();
        LogUtils.LOGD(TAG, "actionSignOut");
        Builder alertDialog = new Builder(this);
        alertDialog.setTitle(R.string.lbl_logout);
        alertDialog.setMessage(R.string.msg_logout_confirmation);
        alertDialog.setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                logOut();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(R.string.lbl_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        Dialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Warns when the subscription ends within 7 days. For example 3 gives "expire in 3 day's", 1
     * gives the singular text, and 0 or less says it has expired; 8 or more shows nothing. Any
     * exception, such as a missing user or date, is printed and no dialog appears.
     */
    public void checkForExpired() {
        try {
            int daysLeft = userInfo.expiredInDays();
            String msg;
            if (daysLeft <= 7) {
                Builder builder = new Builder(this);
                builder.setTitle("Visit shop to renew");
                if (daysLeft >= 2) {
                    msg = "Your Subscription will expire in " + daysLeft + " day's.\nPlease renew your subscription.";
                    builder.setMessage(msg);
                } else if (daysLeft == 1) {
                    msg = "Your Subscription will expire in " + daysLeft + " day.\nPlease renew your subscription.";
                    builder.setMessage(msg);
                } else if (daysLeft <= 0) {
                    msg = "Your subscription has expired.\nPlease renew your subscription.";
                    builder.setMessage(msg);
                }

                builder.setPositiveButton("Shop", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        actionOpenShop();
                    }
                });
                builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the placeholder fragment to PlansFragment, so callers must ensure the flight list is
     * showing; onOptionsItemSelected checks the fragment tag first.
     */
    public void check_update_for_flights() {
        PlansFragment plansFragment = (PlansFragment) getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
        plansFragment.fetchFlightPlans();
    }


    /**
     * Acts only when the stored previous page is the flights screen. It then returns to the flight
     * list, upper-cases the stored flights_name (the default "draft" becomes "DRAFT") and writes
     * the flights screen name back.
     */
    public void close_webview_and_show_flight() {
        String screen_name = "";
        if (mAeroplatesPreferences != null) {
            screen_name = mAeroplatesPreferences.getString("previous_page_name", "");
        }
        if (screen_name.equalsIgnoreCase(Constants.SCREENS_FLIGHTS_FRAGMENT_NAME)) {
            hideKeyboard();
            FragmentHelper.gotoFragment(getSupportFragmentManager(), PlansFragment.class);
            mToggle.setDrawerIndicatorEnabled(true);
            if (mAeroplatesPreferences != null) {
                String currnet_flight = mAeroplatesPreferences.getString("flights_name", "draft");
                mAeroplatesPreferences.putString("flights_name", currnet_flight.toUpperCase());
                mAeroplatesPreferences.putString("previous_page_name", Constants.SCREENS_FLIGHTS_FRAGMENT_NAME);
            }
        }
    }

    /**
     * Opens the new-flight web page in a dialog when online, otherwise shows the no-connection
     * dialog.
     */
    public void create_flight_active(View v) {

        if (ConnectionDetector.isConnectedToInternet()) {
            String URL = CommonUrls.new_flights_url;
            showPageViewDialog(getSupportFragmentManager(), URL);
        } else {
            DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getSupportFragmentManager());
        }

    }

    /**
     * Screen diagonal in inches, rounded up. Example: 1080 by 1920 pixels at 480 dpi gives 2.25
     * and 4.0 inches, a diagonal of about 4.59, returned as 5, which open_brightness treats as a
     * phone size.
     */
    public int getTabSize(DisplayMetrics dm) {
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        double screenInches = Math.sqrt(x * x + y * y);
        return (int) Math.ceil(screenInches);
    }

    public TrackingService getTrackingService() {
        return this.mBoundService;
    }

    /**
     * Only acts when a view has focus, since the window token comes from that view.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Opens the online market with a fixed product id and currency.
     */
    public void mapPurchase() {
        String CurrencycodeSymbol = "usd";
        int productId = 75;
        openOnlineMarket(productId, CurrencycodeSymbol);
    }

    /**
     * Dispatches on the result code; RESULT_CODE_HOME_LOCATION copies the returned extras, or
     * starts a new bundle, marks that the preference screen should be returned to, and opens the
     * home location fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_CODE_HOME_LOCATION:
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putBoolean("KEY_NEED_RETURN_TO_PREFERENCE_SCREEN", true);
                actionOpenHomeLocation(bundle);
                break;
        }
    }

    /**
     * Steps run in order and stop at the first that consumes the press. A visible scratchpad is
     * hidden first. Then a visible content fragment implementing OnBackPressListener may handle
     * it, where a false return ends the press. After that the drawer closes and the back stack
     * pops.
     */
    @Override
    public void onBackPressed() {
        //Scratchpad
        boolean isWeatherFragmentVisible = mScratchpadFragment.isVisible();
        if (isWeatherFragmentVisible) {
            setDrawingFragmentVisible(false);
            return;
        }


        //Fragment onBackPress Handler
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
        if (currentFragment instanceof OnBackPressListener
                && currentFragment.isVisible()
                && !((OnBackPressListener) currentFragment).onBackPress()) {
            return;
        }

        //Navigation
        DrawerLayout mDrawerLayout = findViewById(R.id.act_main_drawer_layout);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);

        LogUtils.LOGD(TAG, "getBackStackEntryCount: " + getSupportFragmentManager().getBackStackEntryCount());
        // The activity's own back handling runs only with at least two back stack entries, so the
        // first screen is never popped and back alone does not finish the activity here.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 2) {
            super.onBackPressed();
        }

        // After any pop the toolbar shows the drawer icon only when the content fragment's tag is
        // PlansFragment's simple name, and the up arrow otherwise.
        if (mToggle != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
            mToggle.setDrawerIndicatorEnabled(fragment != null &&
                    fragment.getTag() != null &&
                    fragment.getTag().equals(PlansFragment.class.getSimpleName()));
        }
    }

    /**
     * The toggle must also see configuration changes to keep its icon correct.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters: binding and the user agent come first, views and preferences before the
     * toolbar, and the toolbar before rebuildActionBar and the fragment lookups. Launch extras are
     * applied last so they replace the default Flights screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        LogUtils.LOGD(TAG, "trying to bind new tracking service");
        Intent intent = new Intent(this, TrackingServiceProducer.class);
        // bindService only reports whether the request was accepted. The connection arrives later
        // in mConnection, so mBoundService is still null for the whole of onCreate.
        mBindRequested = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        setupUserAgent();

        // Reflection sets ViewConfiguration's private static sHasPermanentMenuKey to false so
        // hasPermanentMenuKey reports no hardware menu key and the overflow menu button is shown.
        // getDeclaredField throws instead of returning null when the field is absent, and every
        // failure is ignored, so the step just does nothing there.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        LogUtils.LOGD(TAG, "onCreate");

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Everything below that uses findViewById or findFragmentById relies on this layout being
        // set first.
        setContentView(R.layout.act_main);

        userInfo = UserInfo.getInstance();

        // getFromPrefs reports whether stored login data exists; without it the user goes to the
        // login screen.
        boolean isLoggedIn = userInfo.getFromPrefs();
        if (!isLoggedIn) {
            logOut();
        } else {
            userInfo.getFromPrefs();
        }

        mAeroplatesPreferences = SharedPreferencesManager.getInstance(this).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID);
        mScreenBrightnessPreferences = SharedPreferencesManager.getInstance(this).getPreference(SharedPreferenceConstants.SCREEN_BRIGHTNESS_PREFERENCE_ID);
        mFileFormPreferences = SharedPreferencesManager.getInstance(this).getPreference(SharedPreferenceConstants.FILE_FORM_PREFERENCE_ID);

        initDatabaseFileFromAssets();

        initToolbarAndNavigation();

        // The airports action on the launch intent opens the airport list. Otherwise Flights opens
        // only on a fresh start, because after recreation the fragment manager restores the
        // earlier fragments itself.
        if (getIntent() != null && "PENDING_INTENT_ACTION_AIRPORTS".equals(getIntent().getAction())) {
            actionOpenAirports();
        } else {
            if (savedInstanceState == null) {
                actionOpenFlights();
            }
        }

        // The service is also started, not just bound, when it is not running yet, using
        // startForegroundService from Android 8 on, so it keeps running after the activity
        // unbinds.
        Boolean isTrackingServiceRunning = isMyServiceRunning(TrackingServiceProducer.class);
        if (!isTrackingServiceRunning) {
            Intent intentTrackingService = new Intent(this, TrackingServiceProducer.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intentTrackingService);
            } else {
                startService(intentTrackingService);
            }
        }

        // Sets up the toolbar buttons and assigns mTimeTextView, which the tick receiver and
        // onResume use to show the time.
        rebuildActionBar();

        // Created here but registered only between onStart and onStop; ACTION_TIME_TICK arrives
        // once a minute and refreshes the UTC clock.
        mTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    showZuluTime();
                }
            }
        };

        // Both fragments must exist right after setContentView, since later calls such as
        // onBackPressed use them without null checks. Hiding the scratchpad here also clears the
        // drawing button's tint.
        mScratchpadFragment = (ScratchpadFragment) getSupportFragmentManager().findFragmentById(R.id.act_main_frg_drawing);
        mGlobeFragment = (GlobeFragment) getSupportFragmentManager().findFragmentById(R.id.act_main_frg_globe);
        setDrawingFragmentVisible(false);
        // update data init
        DataUpdate.init(getApplicationContext());

        // fetch confirmed phone number
        App.getJobManager().addJobInBackground(new GetConfirmedPhoneInfoJob());

        // fetch chart list
        if (App.getJobManager().getFetchChartListJobId().equals("")) {
            // Queued only while the job manager's stored id is empty; the new job's id is saved
            // before the job is queued, so later onCreate calls skip the fetch.
            FetchShopItemsJob fetchShopItemsJob = new FetchShopItemsJob();
            App.getJobManager().setFetchChartListJobId(fetchShopItemsJob.getId());
            App.getJobManager().addJobInBackground(fetchShopItemsJob);
        }

        // At app start, refresh the feature list
        App.getFeatureManager().refreshFeatureList();

        //Check if app version is up to date
        App.getJobManager().addJobInBackground(new CheckForUpdateJob());

        // The launch extras are checked in order and only the first set one applies: a quick file
        // (VFR unless BUNDLE_KEY_IS_VFR is false), the templates tab, or a quick file built from a
        // template key.
        if (getIntent().getBooleanExtra(BUNDLE_KEY_OPEN_QUICK_FILE, false)) {
            Bundle quickFileBundle = new Bundle();
            quickFileBundle.putBoolean("BUNDLE_KEY_IS_VFR", getIntent().getBooleanExtra("BUNDLE_KEY_IS_VFR", true));
            FragmentHelper.gotoFragment(getSupportFragmentManager(), QuickFileFragment.class, quickFileBundle);
        } else if (getIntent().getBooleanExtra(BUNDLE_KEY_OPEN_FLIGHTS_TEMPLATE, false)) {
            openTemplatesTab();
        } else if (getIntent().getBooleanExtra(BUNDLE_KEY_OPEN_QUICK_FILE_USE_TEMPLATE, false)) {
            int flightPlanPk = getIntent().getIntExtra(BUNDLE_KEY_TEMPLATE_PK, EMPTY_TEMPLATE_PK);
            if (flightPlanPk != EMPTY_TEMPLATE_PK) {
                openQuickFileFragment(flightPlanPk, (byte) 3);
            }
        }
    }

    /**
     * Keeps the menu for later icon and visibility updates and applies briefing-only visibility
     * right away if it is already known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.LOGD(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_flight_list, menu);
        mMenu = menu;
        refreshMenu();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unbinding here pairs with the bind in onCreate; the tracking service itself is not stopped.
     */
    @Override
    public void onDestroy() {
        IS_RUNNING = false;
        unBindLocationService();
        super.onDestroy();
    }


    /**
     * A 403 on the login token ends the session through logOut.
     */
    @Subscribe
    public void onEvent(LoginTokenEvent loginTokenEvent) {
        if (loginTokenEvent.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            logOut();
        }
    }

    /**
     * The refresh item reloads flight plans only while the flight list is the content fragment.
     * The tracking item reuses the toolbar button's click handling and then rebuilds the action
     * bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.LOGD(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.menu_action_qf:
                showQuickFileChooserDialogFragment();
                return true;


            case R.id.menu_action_refresh:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.act_main_frg_placeholder);
                if (fragment != null && PlansFragment.class.getSimpleName().equals(fragment.getTag())) {
                    LogUtils.LOGD(TAG, "refresh_action selected, current_fragment_name: flights");
                    check_update_for_flights();
                }
                return true;

            case R.id.menu_action_tracking:
                refreshTrackingIcon().performClick();
                rebuildActionBar();
                return true;

            case R.id.menu_action_brgtns:
                open_brightness();
                return true;

            case R.id.menu_action_scratchpad:
                actionShowHideScratchpad();
                return true;

            case R.id.menu_action_settings:
                actionOpenSettings();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * While tracking, the service is asked to enter the foreground so recording continues with the
     * activity in the background; onResume sends the opposite action.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.LOGD(TAG, "onPause activity");
        if (mBoundService != null && mBoundService.isTracking()) {
            Intent intent = new Intent(this, TrackingServiceProducer.class);
            intent.setAction(Constants.STARTFOREGROUND_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        if (mLicenseDialog != null) {
            mLicenseDialog.cancel();
        }
    }

    /**
     * Syncing after onCreate picks up the drawer state restored from a saved instance.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mToggle.syncState();
    }


    /**
     * Runs each time the menu is shown, so briefing-only visibility and the tracking icon reflect
     * the current state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        refreshMenu();
        refreshTrackingIcon();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For the storage and location request, a denial of any permission opens the access screen
     * from PermissionUtils. An empty result array, as when the request is interrupted, leaves the
     * flag true and counts as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_LOCATION_AND_STORAGE) {
            boolean isAllPermissionsGranted = true;
            for (int result : grantResults)
                isAllPermissionsGranted = isAllPermissionsGranted && result == PackageManager.PERMISSION_GRANTED;

            if (isAllPermissionsGranted) {
                initDatabaseFileFromAssets();
            } else {
                PermissionUtils.startGrandAccessActivity(this);
            }
        } else if (requestCode == REQUEST_CALL_PERMISSION) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (mSupportDialogFragment != null) {
                    mSupportDialogFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }

        }
    }

    /**
     * Runs on every return to the screen. It refreshes account data, reapplies test mode, restores
     * brightness from preferences and brings the tracking service out of the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        startJobs();
        isTestModeOn();
        // Progress is scaled to the 0 to 1 window brightness, e.g. 70 gives 0.7. A progress of 0
        // becomes 0.13 instead of the darkest level. A stored value that is not an integer makes
        // parseInt throw.
        final float normal_brightness_value = 100;
        final String seek_value_ = mScreenBrightnessPreferences.getString("seek_value", "70");
        seek_value = Integer.parseInt(seek_value_);
        float brightness = seek_value / normal_brightness_value;
        if (seek_value == 0) {
            brightness = (float) 0.13;
        }
        // Mirrors onPause: if tracking is running, the service gets the stop-foreground action.
        boolean isTracking = new TrackingServiceHelper().isTracking();
        if (isTracking) {
            Intent intent = new Intent(this, TrackingServiceProducer.class);
            intent.setAction(Constants.STOPFOREGROUND_ACTION);
            startService(intent);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
        LogUtils.LOGD(TAG, "onResume activity");
        showZuluTime();
    }

    /**
     * A fixed key and value are stored so the bundle is never empty when the superclass saves the
     * activity state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.LOGD(TAG, "onSaveInstanceState activity");
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        IS_RUNNING = true;
        LogUtils.LOGD(TAG, "onStart activity");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        EventBus.getDefault().register(this);

        if (!CommonUrls.use_live_server)
            toast(R.string.text_using_dev_server);

        // Registered here and unregistered in onStop, keeping registrations paired across
        // restarts.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(mTickReceiver, intentFilter);

        checkForRequestedPermissions();

        mBriefingOnlyPresenter.onStart();

        templatesEnabledPresenter.onStart();

        // Upload saved offline documents.
        UploadSavedOfflineDocumentsWorker.Companion.uploadFiles(getApplicationContext());
    }

    /**
     * Undoes onStart: presenters stop and EventBus unregisters before the superclass call, and the
     * tick receiver is removed after it.
     */
    @Override
    public void onStop() {
        mBriefingOnlyPresenter.onStop();

        templatesEnabledPresenter.onStop();

        EventBus.getDefault().unregister(this);
        super.onStop();
        if (mTickReceiver != null) {
            unregisterReceiver(mTickReceiver);
        }
        LogUtils.LOGD(TAG, "onStop activity");
    }

    /**
     * The product id is appended directly to the base URL, followed by fixed card payment and
     * currency query parameters, e.g. 75 and "usd" end in "75&pmethod=card&usr_currency=usd". The
     * page opens in a web dialog.
     */
    public void openOnlineMarket(int productId, String CurrencycodeSymbol) {
        String url = CommonUrls.remote_credits_products + productId;
        url += "&pmethod=card";
        url += "&usr_currency=" + CurrencycodeSymbol;
        LogUtils.LOGD(TAG, url);
        showPageViewDialog(getSupportFragmentManager(), url);
    }

    /**
     * Like openPdfActivity, but the caller supplies the directory and the whole file list for the
     * viewer; the path is joined with no separator added, and the flag is not read here.
     */
    @Override
    public void openPdf(ArrayList<FileInfo> pdfList, String pdf_file_name, String pdf_file_path, boolean isFromDelete) {
        String filePath = pdf_file_path + pdf_file_name;
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(this, PDFViewActRR.class);
            intent.putExtra("PDF_FILE_PATH", filePath);
            intent.putExtra("PDF_FILE_INFO_LIST", pdfList);
            startActivity(intent);
        } else {
            toast(getString(R.string.file_not_exist) + filePath);
        }
    }

    /**
     * When the heap has already grown to its maximum, it requests garbage collection and then
     * sleeps two seconds on the calling thread before opening the file.
     */
    public void openPreviewSavedPdfView(String pdf) {
        LogUtils.LOGI("PDF ID", "PDF :" + pdf);
        long totalHeap = Runtime.getRuntime().totalMemory();
        long maxHeap = Runtime.getRuntime().maxMemory();
        long freeHeap = Runtime.getRuntime().freeMemory();
        LogUtils.LOGI("Heap Size", freeHeap + " :" + maxHeap + ":" + totalHeap);

        if (totalHeap >= maxHeap) {
            LogUtils.LOGI("Heap grows", freeHeap + " :" + maxHeap);
            System.gc();
            Runtime.getRuntime().gc();
            try {
                Thread.sleep(2000);
            } catch (Exception e) {

            }
        }

        openPdfActivity(pdf, CommonUrls.localPathDocs);
    }

    /**
     * The quick file entry points differ only in the action byte passed on: 1 here, 2 for reuse, 3
     * for use template, 5 for edit template and 6, with a name, for copy template.
     */
    @Override
    public void openQuickFile(int flightPlanPk) {
        openQuickFileFragment(flightPlanPk, (byte) 1);
    }

    @Override
    public void openQuickFileCopyTemplate(int flightPlanPk, String flightPlanName) {
        openQuickFileFragment(flightPlanPk, flightPlanName, (byte) 6);
    }

    @Override
    public void openQuickFileEditTemplate(int flightPlanPk) {
        openQuickFileFragment(flightPlanPk, (byte) 5);
    }

    @Override
    public void openQuickFileReuse(int flightPlanPk) {
        openQuickFileFragment(flightPlanPk, (byte) 2);
    }

    @Override
    public void openQuickFileUseTemplate(int flightPlanPk) {
        openQuickFileFragment(flightPlanPk, (byte) 3);
    }

    /**
     * The tab selection event is posted to the main looper rather than sent at once, so it runs
     * only after the current call, including actionOpenFlights, has finished.
     */
    public void openTemplatesTab() {
        actionOpenFlights();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new SelectFlightsTabEvent(3));
            }
        });
    }

    /**
     * Opens the briefing pack only for a plan found in the local database, passing its key and the
     * user's email. An IllegalStateException from the fragment change is caught and dropped, and
     * then nothing opens.
     */
    public void open_bp_by_pk(int flightplan_pk) {
        hideKeyboard();
        PlanData data = Db.getFlightPlanSQL().getFlightPlan(flightplan_pk);
        if (data == null) {
            LogUtils.LOGD(TAG, "open_bp_by_pk: can't find plan: " + flightplan_pk);
            toast(R.string.msg_local_saved_plan_is_not_found);
            return;
        }

        try {
            Bundle extras = new Bundle();
            extras.putInt("KEY_STRING_PLAN_PK", flightplan_pk);
            extras.putString("KEY_STRING_EMAIL", userInfo.getEmail());
            FragmentHelper.gotoFragmentKeepStack(getSupportFragmentManager(), BriefingPackFragment.class, extras);
            mToggle.setDrawerIndicatorEnabled(false);
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Shows a focusable popup with a brightness slider near the top right. The size comes from
     * getTabSize: diagonals under 7 inches get a 270 dp wide popup and a 62 dp offset, larger ones
     * 400 dp and 75 dp, all 200 dp high and 40 dp down.
     */
    public void open_brightness() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupView = layoutInflater.inflate(R.layout.drop_down_menu_lists_brgtns_inactive, null);
        final PopupWindow changeSortPopUp = new PopupWindow(this);
        changeSortPopUp.setContentView(popupView);

        final int tabletSize = getTabSize(metrics);
        int windowHeight = (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics);

        final int windowWidth;
        if (tabletSize < 7) {
            windowWidth = (int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, metrics);

        } else {
            windowWidth = (int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, metrics);
        }

        changeSortPopUp.setWidth(windowWidth);
        changeSortPopUp.setHeight(windowHeight);

        changeSortPopUp.setFocusable(true);
        changeSortPopUp.setOutsideTouchable(true);


        //Done button
        LinearLayout block_up_up = popupView.findViewById(R.id.block_up_up);
        block_up_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortPopUp.dismiss();
            }
        });

        // The slider starts from the stored value, or 20 when nothing is stored.
        if (mScreenBrightnessPreferences != null) {
            final String seek_value_ = mScreenBrightnessPreferences.getString("seek_value", "20");
            seek_value = Integer.parseInt(seek_value_);
        }
        SeekBar seekBar = popupView.findViewById(R.id.brightness_margin);
        seekBar.setProgress(seek_value);
        seekBar.setSaveEnabled(true);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Lifting the finger saves the progress and reapplies it with the same scaling as
            // onResume; while dragging, onProgressChanged changes the window brightness without
            // saving.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mScreenBrightnessPreferences != null) {
                    mScreenBrightnessPreferences.putString("seek_value", String.valueOf(seek_value));
                }
                final float normal_brightness_value = 100;
                float brightness = seek_value / normal_brightness_value;
                if (seek_value == 0) {
                    brightness = (float) 0.13;
                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Applies each progress change live, e.g. 45 gives 0.45 and 0 is raised to 0.13.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final float normal_brightness_valuer = 100;
                seek_value = progress;
                float brightness = seek_value / normal_brightness_valuer;
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                if (seek_value == 0) {
                    brightness = (float) 0.13;
                }
                LogUtils.LOGI("Brightness", ":" + brightness);
                lp.screenBrightness = brightness;
                getWindow().setAttributes(lp);
            }
        });


        int OFFSET_X = 0;
        if (tabletSize < 7) {
            OFFSET_X = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, metrics);
        } else {
            OFFSET_X = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, metrics);
        }
        int OFFSET_Y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
        Point point = new Point(OFFSET_X, OFFSET_Y);

        //Clear the default translucent background
        changeSortPopUp.setBackgroundDrawable(new BitmapDrawable());
        changeSortPopUp.showAtLocation(popupView, Gravity.TOP | Gravity.RIGHT, point.x, point.y);
    }

    /**
     * Opens the charts for a plan key; same as actionOpenCharts(int).
     */
    public void open_chart_briefing_pack(int planPk) {
        actionOpenCharts(planPk);
    }

    /**
     * The plan text is URL-encoded as UTF-8 and put in place of the [flight_plan] placeholder.
     * When activityOpenedFrom is "manageflight", in any letter case, the draft URL is used,
     * otherwise the edit URL. The close listener is handed to the web dialog.
     */
    public void open_flight_edit(String planToUpload, final String activityOpenedFrom, WebViewDialogFragment.OnCloseListener closeListener) {
        String encodedValue = "";
        try {
            encodedValue = URLEncoder.encode(planToUpload, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String OPEN_URL = null;
        String EDIT_URL = null;

        EDIT_URL = CommonUrls.edit_flight_plan_mobile.replace("[flight_plan]", encodedValue);
        OPEN_URL = CommonUrls.draft_flight_plan_mobile.replace("[flight_plan]", encodedValue);

        String url;
        if (activityOpenedFrom.equalsIgnoreCase("manageflight")) {
            url = OPEN_URL;
        } else {
            url = EDIT_URL;
        }

        DialogManager.showWebViewDialog(getSupportFragmentManager(), url, false, closeListener);
    }

    /**
     * Refreshes the tracking icon, rewires all toolbar buttons, looks up the clock view and sets
     * the time, then reapplies test mode. The clock view must be found before showZuluTime runs.
     */
    public void rebuildActionBar() {
        refreshTrackingIcon();
        rebuildActionBarActions();
        mTimeTextView = findViewById(R.id.time);
        showZuluTime();
        isTestModeOn();
    }

    public void rebuildActionBarActions() {
        processDrawingOpenButton();
        processTrackingButton();
        processQuickFileButton();
    }

    /**
     * Sets the toolbar button and, when present, the menu item icon from whether the bound service
     * is tracking. With no service, tracking counts as off. Returns the button so callers can
     * attach a listener or call performClick.
     */
    public ImageButton refreshTrackingIcon() {
        ImageButton trackingButton = mToolbar.findViewById(R.id.trackingButton);
        if (mBoundService != null && mBoundService.isTracking()) {
            trackingButton.setImageResource(R.drawable._ic_action_tracking_on);
            if (mMenu != null) {
                if (mMenu.findItem(R.id.menu_action_tracking) != null) {
                    mMenu.findItem(R.id.menu_action_tracking).setIcon(R.drawable._ic_action_tracking_on);
                }
            }
        } else {
            trackingButton.setImageResource(R.drawable._ic_action_tracking_off);
            if (mMenu != null) {
                if (mMenu.findItem(R.id.menu_action_tracking) != null) {
                    mMenu.findItem(R.id.menu_action_tracking).setIcon(R.drawable._ic_action_tracking_off);
                }
            }
        }
        return trackingButton;
    }

    /**
     * Committed rather than run at once, so isHidden and isVisible may still show the old state
     * until the transaction runs.
     */
    public void setDrawingFragmentVisible(boolean isVisible) {
        highlightOpenDrawingButton(isVisible);
        if (isVisible) {
            getSupportFragmentManager().beginTransaction().show(mScratchpadFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(mScratchpadFragment).commit();
        }
    }

    /**
     * Builds a new chooser each time with the current templates flag.
     */
    public void showQuickFileChooserDialogFragment() {
        QuickFileChooserDialogFragment.Companion.newInstance(mQuickFileChooserListener, mTemplatesEnabled)
                .show(getSupportFragmentManager(), QuickFileChooserDialogFragment.Companion.getTAG());
    }

    /**
     * Unbinds whenever bindService succeeded in onCreate, even if the connection never completed
     * or was lost.
     */
    public void unBindLocationService() {
        if (mBindRequested) {
            LogUtils.LOGD(TAG, "trying to unbind new tracking service");
            unbindService(mConnection);
            mBindRequested = false;
            mBound = false;
        }
    }

    /**
     * Opens the quick file only for a plan found in the local database, passing the key, template
     * name and action byte, and switches to the up arrow. A missing plan shows a message and opens
     * nothing.
     */
    private void openQuickFileFragment(int flightPlanPk, String templateName, byte quickFileAction) {
        PlanData data = Db.getFlightPlanSQL().getFlightPlan(flightPlanPk);
        if (data == null) {
            LogUtils.LOGD(TAG, "open quick file: can't find plan: " + flightPlanPk);
            toast(R.string.msg_local_saved_plan_is_not_found);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_FLIGHT_PLAN_PK", flightPlanPk);
        bundle.putString("BUNDLE_KEY_TEMPLATE_NAME", templateName);
        bundle.putByte("BUNDLE_KEY_ACTION", quickFileAction);
        FragmentHelper.gotoFragment(getSupportFragmentManager(), QuickFileFragment.class, bundle);
        mToggle.setDrawerIndicatorEnabled(false);
    }

    /**
     * Offers a snackbar with an action that opens the data screen.
     */
    @Subscribe
    public void onEvent(NeedUpdateDataEvent needUpdateDataEvent) {
        toastButton(R.string.msg_data_out_of_date);
    }


    /**
     * Shows a long snackbar on the content placeholder; a null message or a missing view shows
     * nothing, and the latter is logged.
     */
    public void toast(String message) {
        if (message == null) return;

        View view = findViewById(R.id.act_main_frg_placeholder);
        if (view == null) {
            LogUtils.LOGD(TAG, "can't show message: " + message);
            return;
        }

        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A missing chart file shows a dialog whose action opens the charts list.
     */
    @Subscribe
    public void onEvent(ChartFileMissingEvent event) {
        ChartsMissingDialog.Companion.newInstance(new ChartsMissingDialog.ActionListener() {
            @Override
            public void onOpenMapsList() {
                actionOpenChartsList();
            }
        }).showDialog(getSupportFragmentManager());
    }

    /**
     * On an HTTP 200 success, the first crew entry whose email equals the user's email updates the
     * stored names. A changed mobile number is stored and the confirmed phone info is fetched
     * again. The HTTP error check runs whatever the result.
     */
    @Subscribe
    public void onEvent(CrewListFinishedEvent crewListFinishedEvent) {
        final CrewListFinishedEvent event = crewListFinishedEvent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getApiResponseCrew().getStatus().getCode() == HttpURLConnection.HTTP_OK
                        && event.getApiResponseCrew().getStatus().isSuccess()) {
                    UserInfo userInfo = UserInfo.getInstance();
                    List<Crew> crewList = event.getApiResponseCrew().getCrewList();
                    for (Crew crew : crewList) {
                        if (crew != null) {
                            if (crew.getEmail().equals(userInfo.getEmail())) {
                                userInfo.setLastName(crew.getLastName());
                                userInfo.setFirstName(crew.getFirstName());
                                if (!userInfo.getMobilePhoneNumber().equals(crew.getMobile())) {
                                    userInfo.setMobilePhoneNumber(crew.getMobile());
                                    //Fetch confirmed phone number
                                    App.getJobManager().addJobInBackground(new GetConfirmedPhoneInfoJob());
                                }
                                break;
                            }
                        }
                    }
                }
                Utils.checkAndShowHttpError(event.getApiResponseCrew().getStatus());
            }
        });
    }

    /**
     * Only the error check runs here.
     */
    @Subscribe
    public void onEvent(AircraftListFinishedEvent aircraftListFinishedEvent) {
        final AircraftListFinishedEvent event = aircraftListFinishedEvent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.checkAndShowHttpError(event.getApiResponseAircrafts().getStatus());
            }
        });
    }

    /**
     * Resolves the plan by its id and the user's email to its local key, then opens the charts as
     * for a key; an unknown plan shows a message instead.
     */
    @Override
    public void actionOpenCharts(String flightPlanId) {
        LogUtils.LOGD(TAG, "actionOpenCharts: " + flightPlanId);
        PlanData data = Db.getFlightPlanSQL().getFlightPlan(flightPlanId, UserInfo.getInstance().getEmail());
        if (data == null) {
            LogUtils.LOGD(TAG, "open quick file: can't find plan: " + flightPlanId);
            toast(R.string.msg_local_saved_plan_is_not_found);
            return;
        }

        actionOpenCharts(data.getPk());
    }

    /**
     * The shop is opened on the UI thread, since the event may be posted from any thread.
     */
    @Subscribe
    public void onEvent(EventOpenShop eventOpenShop) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                actionOpenShop();
            }
        });
    }

    /**
     * Shows "Connection problem" for any error that handleRetrofitMessage does not exempt, which
     * is every error except a 403 response; the error message is logged in both cases.
     */
    @Subscribe
    public void onEvent(RetrofitErrorEvent retrofitErrorEvent) {
        final RetrofitErrorEvent finalRetrofitErrorEvent = retrofitErrorEvent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (handleRetrofitMessage(finalRetrofitErrorEvent)) {
                    LogUtils.LOGD(TAG, "Connection problem:" + finalRetrofitErrorEvent.getRetrofitError().getMessage());
                    toast("Connection problem");
                }
                LogUtils.LOGD(TAG, finalRetrofitErrorEvent.getRetrofitError().getMessage());
            }
        });
    }

    /**
     * On a successful login response the subscription end date is stored before checkForExpired
     * decides whether to warn.
     */
    @Subscribe
    public void onEvent(LoginFinishedEvent loginFinishedEvent) {
        final LoginFinishedEvent event = loginFinishedEvent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.LOGD("onEventMainThread", "Login Job event received with event: " + event.getApiResponseUser());
                ApiResponseUser apiResponseUser = event.getApiResponseUser();
                Utils.checkAndShowHttpErrorLogin(event.getApiResponseUser().getStatus());
                if (apiResponseUser != null) {
                    if (apiResponseUser.getStatus().isSuccess()) {
                        userInfo.setExpDate(apiResponseUser.getUserdata().getServiceEnd());
                    }
                }
                checkForExpired();
            }
        });
    }

    /**
     * The membership expiry is read as seconds and scaled to milliseconds, e.g. 90 becomes 90000.
     * It is formatted with SIMPLE_DATE_FORMAT, stored as the expiry date and checked for a
     * warning.
     */
    @Subscribe
    public void onEvent(AccountSubscriptionJob.SubscriptionsEvent subscriptionsEvent) {
        final AccountSubscriptionJob.SubscriptionsEvent event = subscriptionsEvent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long expTimeInMillis = Long.valueOf(event.getUserMembership().getExpires()) * 1000;
                String expDate = SIMPLE_DATE_FORMAT.format(new Date(expTimeInMillis));
                UserInfo.getInstance().setExpDate(expDate);
                checkForExpired();
            }
        });
    }


    /**
     * Each version result shows the update dialog with the reported version.
     */
    @Subscribe
    public void onEvent(CheckForUpdateJob.CheckVersionResultEvent checkVersionResultEvent) {
        final CheckForUpdateJob.CheckVersionResultEvent event = checkVersionResultEvent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.showUpdateAvailableDialog(MainActivity.this, event.getVersion());
            }
        });
    }

    /**
     * Same as the keyed overload, but MapsFragment gets no plan key.
     */
    @Override
    public void actionOpenCharts() {
        LogUtils.LOGD(TAG, "actionOpenCharts");
        mDrawerLayout.closeDrawer(GravityCompat.START);
        showGlobeFragment();
        FragmentHelper.gotoFragment(getSupportFragmentManager(), MapsFragment.class);
        mToggle.setDrawerIndicatorEnabled(false);
    }

    public interface ActionCallback {
        void doAction();
    }
}
