/*
 * Shows the details of one airport by hosting an airport details fragment under a toolbar whose
 * UTC clock updates once a minute from a time-tick receiver. The activity stays bound to the
 * tracking service for its whole life. The binder callback fills mBoundService, which the menu
 * icon, the start and stop dialogs and onPause all read. Two presenters report briefing-only mode
 * and template availability through flags that shape the menu and the quick-file chooser.
 * Quick-file choices open MainActivity with extras naming the form to show. A scratchpad fragment
 * is toggled from the menu and hidden by Back.
 */
package com.DradeNor.activity.airport.details;

import lorrevio.App;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.quickfile.form.AircraftsArrayAdapter;
import com.DradeNor.activity.scratchpad.ScratchpadFragment;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.features.briefingonly.BriefingOnlyPresenter;
import com.DradeNor.features.briefingonly.BriefingOnlyView;
import com.DradeNor.features.template.TemplatesTabPresenter;
import com.DradeNor.features.template.TemplatesTabView;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import screens.Flights.QuickFileChooserDialogFragment;
import screens.Flights.TemplateSelectorDialogFragment;

import services.TrackingServiceProducer;

import unnamed.TrackingService;

import utils.CommonUrls;
import utils.ConnectionDetector;
import utils.Constants;
import utils.UserInfo;

public class AirportDetailsActivity extends AppCompatActivity {

	/**
	 * Intent extra key whose string value, read in onCreate, is the airport ICAO code handed to
	 * the details fragment.
	 */
	public static final String BUNDLE_KEY_AIRPORT = "BUNDLE_KEY_AIRPORT";

	public FrameLayout mToolbarLogoContainer;
	public TextView mZuluTime;
	public Menu mMenu;
	/**
	 * Set by the templates presenter's callbacks and passed to the quick-file chooser each time it
	 * is shown.
	 */
	public boolean mTemplatesEnabled = false;
	public ScratchpadFragment mScratchpadFragment;
	public UserInfo mUserInfo;

	public BroadcastReceiver mTickReceiver;
	/**
	 * Filled only while the service connection is up; every use is null-checked, since binding is
	 * asynchronous and menu actions can arrive before onServiceConnected.
	 */
	public TrackingService mBoundService;
	public boolean mBound;
	public final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to the tracking service: take the service instance from the binder
			TrackingServiceProducer.LocalBinder binder = (TrackingServiceProducer.LocalBinder) service;
			mBoundService = binder.getService();
			mBound = true;
			// The menu may already be inflated with the off icon, so the icon is redrawn once the
			// real tracking state can be read.
			refreshTrackingIcon();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// After a disconnect the service reference is dropped, so tracking actions and onPause
			// skip it until a new connection arrives.
			mBoundService = null;
			mBound = false;
		}
	};
    /**
     * Boxed so that null means the presenter has not yet reported a mode; refreshMenu does nothing
     * while it is null, leaving the menu items as inflated.
     */
    public Boolean mBriefingOnlyModeEnabled = null;
    public final BriefingOnlyPresenter mBriefingOnlyPresenter = new BriefingOnlyPresenter(App.getFeatureManager(),new BriefingOnlyView() {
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
	});

	/**
	 * Listener handed to the quick-file chooser dialog; the IFR, VFR and template choices all end
	 * in MainActivity, which reads the boolean extras to decide what to open.
	 */
	public final QuickFileChooserDialogFragment.QuickFileChooserListener mQuickFileChooserListener = new QuickFileChooserDialogFragment.QuickFileChooserListener() {
		@Override
		public void onQuickFileIFR() {
			openQuickFile(false);
		}

		@Override
		public void onQuickFileIFRAdvanced() {
			// The advanced form is a web page, so without a connection a no-internet dialog is
			// shown in place of the web view.
			if (ConnectionDetector.isConnectedToInternet()) {
				String url = CommonUrls.new_flights_url;
				DialogManager.showWebViewDialog(getSupportFragmentManager(), url);
			} else {
				DialogManager.showNoInternetConnectionDialog(getLifecycle().getCurrentState(), getSupportFragmentManager());
			}
		}

		@Override
		public void onQuickFileTemplate() {
			// Back reopens the chooser so the user can step from the template list to the first
			// dialog; choosing a template forwards its primary key.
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
				public void onActionSelectTemplate(int pk) {
					openQuickFileUseTemplate(pk);
				}
			}).show(getSupportFragmentManager(), TemplateSelectorDialogFragment.Companion.getTAG());
		}

		@Override
		public void onQuickFileVFR() {
			openQuickFile(true);
		}

		// vfr is true for the VFR choice and false for plain IFR; both set the open-quick-file
		// flag so MainActivity shows the form directly.
		private void openQuickFile(boolean vfr) {
			Intent intent = new Intent(AirportDetailsActivity.this, MainActivity.class);
			intent.putExtra("BUNDLE_KEY_OPEN_QUICK_FILE", true);
			intent.putExtra("BUNDLE_KEY_IS_VFR", vfr);
			AirportDetailsActivity.this.startActivity(intent);
		}

		private void openQuickFileUseTemplate(int templatePK) {
			Intent intent = new Intent(AirportDetailsActivity.this, MainActivity.class);
			intent.putExtra("BUNDLE_KEY_OPEN_QUICK_FILE_USE_TEMPLATE", true);
			intent.putExtra("BUNDLE_KEY_TEMPLATE_PK", templatePK);
			AirportDetailsActivity.this.startActivity(intent);
		}
	};

	public final TemplatesTabPresenter templatesEnabledPresenter = new TemplatesTabPresenter(App.getFeatureManager(),new TemplatesTabView() {
		@Override
		public void onTemplatesDisabled() {
			mTemplatesEnabled = false;
		}

		@Override
		public void onTemplatesEnabled() {
			mTemplatesEnabled = true;
		}
	});

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When this callback runs the activity has not been recreated, so the toolbar logo must be
		// rebuilt by hand to pick up the layout for the new configuration.
		handleConfigurationChange();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_airport_details);

		mToolbarLogoContainer = findViewById(R.id.act_airport_details_toolbar_logo);
		// Must follow the lookup of mToolbarLogoContainer, because refreshToolbarLogo finds the
		// title and clock views inside it.
		refreshToolbarLogo();

		setSupportActionBar((Toolbar) findViewById(R.id.act_airport_details_toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle("");
		}

		Intent intent = new Intent(AirportDetailsActivity.this, TrackingServiceProducer.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until
		// onDestroy, and its result arrives later in mConnection.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// The system sends ACTION_TIME_TICK once a minute, which keeps the HH:mm clock current;
		// the receiver is registered in onStart and unregistered in onStop.
		mTickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
					showZuluTime();
				}
			}
		};

		mScratchpadFragment = (ScratchpadFragment) getSupportFragmentManager().findFragmentById(R.id.act_airport_details_scratchpad);

		// The scratchpad starts hidden on each creation; the menu action shows it and Back hides
		// it again.
		getSupportFragmentManager().beginTransaction()
				.hide(mScratchpadFragment)
				.commit();

		Fragment airportDetailsFragment = getSupportFragmentManager().findFragmentByTag(AirportDetailsFragment.TAG);
		// On recreation the fragment manager restores the existing fragment under its tag, so a
		// new one is made only the first time, avoiding a duplicate in the placeholder.
		if (airportDetailsFragment == null) {
			String icao = getIntent().getStringExtra(BUNDLE_KEY_AIRPORT);
			airportDetailsFragment = AirportDetailsFragment.newInstance(icao);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.act_airport_details_main_placeholder, airportDetailsFragment, AirportDetailsFragment.TAG)
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_general, menu);
		// The shared menu resource includes a search action that this screen does not use.
		menu.findItem(R.id.menu_general_action_search).setVisible(false);
		mMenu = menu;
		// Kept in mMenu so presenter callbacks and the service connection, which may come before
		// or after this point, can update items later.
		refreshMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Unbinding a connection that is not bound throws IllegalArgumentException, hence the
		// guard.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_general_action_quick_file:
				showQuickFileChooserDialogFragment();
				return true;
			case R.id.menu_general_action_scratchpad:
				actionShowHideScratchpad();
				return true;
			case R.id.menu_general_action_tracking:
				processTracking();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// While a track is recording, the service is also started, so it keeps running after the
		// activity unbinds or goes away; from Android O a service started this way must use
		// startForegroundService.
		if ((mBoundService != null) && (mBoundService.isTracking())) {
			Intent trackingServiceIntent = new Intent(this, TrackingServiceProducer.class);
			trackingServiceIntent.setAction(Constants.STARTFOREGROUND_ACTION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(trackingServiceIntent);
			} else {
				startService(trackingServiceIntent);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so the icon follows the service state after every
		// invalidation.
		refreshTrackingIcon();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filterTick = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(mTickReceiver, filterTick);
		mBriefingOnlyPresenter.onStart();
		templatesEnabledPresenter.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mBriefingOnlyPresenter.onStop();
		templatesEnabledPresenter.onStop();
		if (mTickReceiver != null) {
			unregisterReceiver(mTickReceiver);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open scratchpad and leaves the screen only when it is already
		// hidden.
		if (mScratchpadFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction()
					.hide(mScratchpadFragment)
					.commit();
		} else {
			super.onBackPressed();
		}
	}

	private void actionShowHideScratchpad() {
		if (mScratchpadFragment.isHidden()) {
			getSupportFragmentManager().beginTransaction()
					.show(mScratchpadFragment)
					.commit();
		} else {
			getSupportFragmentManager().beginTransaction()
					.hide(mScratchpadFragment)
					.commit();
		}
	}

	private void handleConfigurationChange() {
		// Old logo views are cleared before inflating, or the container would hold two copies;
		// refreshToolbarLogo then finds mZuluTime again in the new views.
		mToolbarLogoContainer.removeAllViews();
		LayoutInflater.from(this).inflate(R.layout.actionbar_logo_and_title, mToolbarLogoContainer, true);
		refreshToolbarLogo();
	}

	private void processTracking() {
        mUserInfo = UserInfo.getInstance();
        // One-slot array so the spinner listener, an inner class, can store the chosen aircraft
        // that the YES handler later reads.
        final Aircraft[] curAircraft = new Aircraft[1];
		// Before the service connects there is no tracking state to act on, so the tap is ignored.
		if (mBoundService == null) return;
		if (mBoundService.isTracking()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// stopService runs even when not bound, which also stops a service that
					// onPause started.
					if (mBound) {
						mBoundService.stopTracking();
					}
					Intent trackingServiceIntent = new Intent(AirportDetailsActivity.this, TrackingServiceProducer.class);
					stopService(trackingServiceIntent);
					refreshTrackingIcon();
				}
			});
			builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setTitle("Recording Track");
			String messageText = "Stop recording track";
			// Names the aircraft being tracked: its tail number, then " - " and its reference when
			// the reference is not empty, then a closing question mark.
			if (mBound && mBoundService != null && mBoundService.getAircraft() != null) {
				Aircraft old_aircraft = mBoundService.getAircraft();
				messageText += "\nfor " + mBoundService.getAircraft().getTailNumber();
				if (!TextUtils.isEmpty(old_aircraft.getReference())) {
					messageText += " - " + old_aircraft.getReference();
				}
			}
			messageText += "?";
			builder.setMessage(messageText);
			builder.setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mUserInfo.getFromPrefs();
					// Tracking starts only once the spinner has reported a selection; the aircraft
					// itself was already passed to the service in onItemSelected.
					if (mBound && curAircraft[0] != null) {
						mBoundService.startTracking();
						refreshTrackingIcon();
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
			// The last aircraft used in the filing form is read so it can be preselected in the
			// spinner.
			Preferences prefs = SharedPreferencesManager.getInstance(this).getPreference(SharedPreferenceConstants.FILE_FORM_PREFERENCE_ID);
			String last_aircraftID = "";
			if (prefs != null) {
				last_aircraftID = prefs.getString("lastAircraftID", "");
			}
			ArrayList<Aircraft> aircrafts = Db.getAircraftSQL().getAircraftList(mUserInfo.getEmail(), last_aircraftID);
			final AircraftsArrayAdapter dataAdapter = new AircraftsArrayAdapter(this, aircrafts, false);

			View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);

			Spinner spinner = (Spinner) view.findViewById(R.id.acid_text);
			spinner.setAdapter(dataAdapter);

			// If several entries share that ID, the last one found ends up selected.
			for (int i = 0; i < aircrafts.size(); i++) {
				if (TextUtils.equals(aircrafts.get(i).getAircraftId(), last_aircraftID)) {
					spinner.setSelection(i);
				}
			}

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Each selection is pushed to the service at once, so the aircraft is set even
					// before YES is pressed.
					curAircraft[0] = dataAdapter.getItem(pos);
					if (mBound && curAircraft[0] != null) {
						mBoundService.setAircraft(curAircraft[0]);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			builder.setView(view);
			builder.setCancelable(false);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

    private void refreshMenu() {
        // Both the menu and the briefing-only flag are needed, and whichever arrives second
        // triggers the update; for example, mode enabled hides quick file and tracking, and
        // disabled shows them.
        if (mMenu == null || mBriefingOnlyModeEnabled == null) return;
        MenuItem quickFileItem = mMenu.findItem(R.id.menu_general_action_quick_file);
        if (quickFileItem != null) {
            quickFileItem.setVisible(!mBriefingOnlyModeEnabled);
        }
        MenuItem trackingItem = mMenu.findItem(R.id.menu_general_action_tracking);
        if (trackingItem != null) {
            trackingItem.setVisible(!mBriefingOnlyModeEnabled);
        }
    }

	private void refreshToolbarLogo() {
		TextView title = mToolbarLogoContainer.findViewById(R.id.actionbar_title);
		if (title != null) {
			title.setText(R.string.title_airport_details);
		}
		mZuluTime = mToolbarLogoContainer.findViewById(R.id.actionbar_zulu_time);
		showZuluTime();
	}

	private void setOptionsMenuItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item != exception) {
				item.setVisible(visible);
			}
		}
	}

	private void showZuluTime() {
		// Formats in GMT with a US locale so the digits stay ASCII; for example, 14:05 UTC shows
		// as "14:05Z" whatever the device time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String currentTime = sdf.format(new Date());
		mZuluTime.setText(currentTime + "Z");
	}

	/**
	 * Asks MainActivity through an extra to open its flight templates view; the template
	 * selector's open-templates action calls this.
	 */
	public void openTemplatesTab() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("BUNDLE_KEY_OPEN_FLIGHTS_TEMPLATE", true);
		startActivity(intent);
	}

	public void refreshTrackingIcon() {
		if (mMenu != null) {
			MenuItem item = mMenu.findItem(R.id.menu_general_action_tracking);
			if (item != null) {
				if ((mBoundService != null) && (mBoundService.isTracking())) {
					item.setIcon(R.drawable._ic_action_tracking_on);
				} else {
					item.setIcon(R.drawable._ic_action_tracking_off);
				}
			}
		}
	}

	/**
	 * The chooser gets the templates flag as it stands when shown, so a later change applies the
	 * next time it opens.
	 */
	public void showQuickFileChooserDialogFragment() {
		QuickFileChooserDialogFragment.Companion
				.newInstance(mQuickFileChooserListener, mTemplatesEnabled)
				.show(getSupportFragmentManager(), QuickFileChooserDialogFragment.Companion.getTAG());
	}
}
