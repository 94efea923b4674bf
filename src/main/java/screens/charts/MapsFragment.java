/*
 * Runs the chart screen on top of a GlobeFragment that lives in the host activity, wiring the
 * toolbar flight spinner, the map overlays, the weather radar panel, the GPS info bar and the
 * direct-to bar to it. Picking a flight in the spinner loads its route through ChartsPresenter and
 * its tracks: recorded points from the local database for non-active plans, live points for active
 * ones, plus a background job whose server track comes back over EventBus. Location updates from
 * the globe's location client refresh the info labels and the direct-to distance, bearing and
 * time. onStart attaches the globe listeners and registers with EventBus, and onStop undoes both.
 * Views are bound in onCreateView and onViewCreated, so the listeners and
 * handleConfigurationChange depend on those having run first.
 */
package screens.charts;

import lorrevio.App;
import lorrevio.FragmentHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import apinew.JobManagerRR;
import apinew.events.GetTrackForFPEvent;
import apinew.jobs.GetTrackForFPJob;
import apinew.model.TrackData;
import apinew.model.TrackPoint;

import com.DradeNor.OnBackPressListener;
import com.DradeNor.R;
import com.DradeNor.SearchAirportsJob;
import com.DradeNor.SearchApWpAwCtAdapter;
import com.DradeNor.activity.airport.details.AirportDetailsActivity;
import com.DradeNor.activity.chart.ui.MapsListActivity;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.menu.MenuNavigation;
import com.DradeNor.activity.quickfile.CalculationUtils;
import com.DradeNor.activity.quickfile.root.QuickFileFragment;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.SearchResult;
import com.DradeNor.database.model.Track;
import com.DradeNor.database.model.TrackPointLocation;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.features.briefingonly.BriefingOnlyPresenter;
import com.DradeNor.features.briefingonly.BriefingOnlyView;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;
import com.DradeNor.globe.wg.drawapi.WGModel;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.location.RRLocationManager;
import com.DradeNor.location.clients.LocationClient;
import com.DradeNor.map.controls.MapControlsOverlayController;
import com.DradeNor.map.controls.MapSettingsOverlayController;
import com.DradeNor.map.features.GlobeFragment;
import com.DradeNor.map.features.SimpleGlobeClickListener;
import com.DradeNor.map.features.data.DataMissingView;
import com.DradeNor.map.features.route.MapObjectConverter;
import com.DradeNor.utils.ScreenUtils;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import screens.BaseRRFragment;
import screens.charts.utils.CreatorUtils;

import org.greenrobot.eventbus.Subscribe;
import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.UserInfo;
import utils.Utils;
import utils.track.AddPointEvent;

/**
 * Passes itself twice to ChartsPresenterImpl, answers the globe's data check through onDataMissing
 * and onStartDataUpdate, and handles back presses by clearing the globe layers.
 */
public class MapsFragment extends BaseRRFragment implements ChartsView, DataMissingView, OnBackPressListener {

    //region ****************************** Constants ******************************
    public static final String TAG = MapsFragment.class.getSimpleName();

    /**
     * Argument key read into mFlightPk in onCreateView. The default of 0 means no flight is
     * preselected, because setCurrentFlightToSpinner only acts on a pk above 0.
     */
    public static final String BUNDLE_KEY_FPL_PK = "FPL_PK";
    /**
     * Debounce window in milliseconds between the globe stopping and the route being refreshed in
     * globeDidStopMoving.
     */
    public static final long delay250 = 250L;
    /**
     * Speeds from Location.getSpeed are in metres per second. Below this value the speed label
     * shows the empty placeholder and the direct-to time stays at EMPTY_TIME_STRING.
     */
    public static final int FILTER_VALUE_FOR_SPEED_IN_METERS = 5;
    /**
     * Shown in the direct-to time field whenever no usable ground speed is available.
     */
    public static final String EMPTY_TIME_STRING = "--:--";

    /**
     * Screen widths in dp that handleConfigurationChange uses to decide which toolbar action
     * buttons fit.
     */
    public static final int DP480 = 480;
    public static final int DP320 = 320;
    //endregion

    //region ****************************** Fields ******************************
    public final AtomicBoolean mBusy = new AtomicBoolean(false);
    /**
     * Both handlers bind to the looper of the thread that constructs the fragment. This one only
     * delays the route refresh after the globe stops moving.
     */
    public final Handler mHandlerUpdate = new Handler();
    /**
     * Posts spinner rebuilds from the loadFlights callback and direct-to refreshes onto the
     * constructing thread's looper.
     */
    public final Handler mHandler = new Handler();

    /**
     * Fetched once per onCreateView and may be null. mHold is only read when it is not null.
     */
    public Preferences mHoldTrackPreferences;

    /**
     * Replaced with a new adapter every time loadFlights finishes. It stays null until the first
     * load completes, which setCurrentFlightToSpinner and the touch listener have to tolerate.
     */
    public FlightsSearchAdapter mFlightsSearchAdapter;
    /**
     * Parent container passed to onCreateView. Tooltips are added to this view rather than to the
     * fragment's own layout.
     */
    public ViewGroup mContainer;

    public int mHold;

    public View mWeatherPanel;
    public TextView mWeatherPanelCurrentTimestampText;
    public SeekBar mWeatherSeekView;
    public ImageView mWeatherBtnAnimateView;
    public TextView mMapControlBtnWeatherModeText;
    public ProgressBar mWeatherProgress;

    public TextView mTvInfoSpeed;
    public TextView mTvInfoAltitude;
    public TextView mTvInfoCoordinatesLat;
    public TextView mTvInfoCoordinatesLon;
    public TextView mTvInfoTrack;

    public LinearLayout mllDirectToInfoPanel;
    public TextView mTvDirectToInfoWaypoint;
    public TextView mTvDirectToInfoDistance;
    public TextView mTvDirectToInfoBearing;
    public TextView mTvDirectToInfoTime;

    public MapControlsOverlayController mapControlsOverlayController;
    public MapSettingsOverlayController mapSettingsOverlayController;

    /**
     * Looked up by id in the activity's fragment manager during onCreateView. Most methods
     * dereference it without a null check, so the hosting layout must contain act_main_frg_globe.
     */
    public GlobeFragment mGlobeFragment;
    public ChartsPresenter mChartsPresenter;
    /**
     * Currently selected plan. Set through setCurrentFlight, re-read from the database in
     * setCurrentFlightToSpinner, and nulled by clearRoute. loadTracks in onStart does nothing
     * while it is null.
     */
    public PlanData mCurrentFlight;
    /**
     * Target of the direct-to line. While it is null, callUpdateDirectToInfoInHandler hides the
     * panel. Tooltip clicks set it; spinner selection and the clear-direct-to action reset it.
     */
    public MapObjectInfo mDirectToPoint;
    public ChartsSpinner mFlightsSpinner;
    /**
     * The three toolbar buttons come from the activity toolbar in initChartActionBar and may be
     * null. Every visibility change checks for null first.
     */
    public ImageButton mActionButtonQuickFile;
    public ImageButton mActionButtonTracking;
    public ImageButton mActionButtonDrawing;
    /**
     * The single tooltip shown over the map. removeFlightPointDialog takes it out of mContainer
     * before another tooltip is built, and again on globe moves, pause and configuration changes.
     */
    public ViewGroup mViewDialogWaypoint;
    /**
     * The dialog and its adapter are created lazily on the first search and reused afterwards.
     * Only the adapter's list is reset each time.
     */
    public Dialog mSearchResultsDialog;
    public SearchApWpAwCtAdapter mSearchListAdapter;

    //region tracks
    public boolean mFirstTimePositionSet = true;
    /**
     * Point counts last drawn for the recorded track and for the live track. The draw methods skip
     * drawing when the database returns the same count, so resetting a counter to 0 forces the
     * next redraw.
     */
    public int mTrackedPointsToShowSize = 0;
    public int mTrackingPointsToShowSize = 0;
    /**
     * Id of the most recent location search job. performLocationSearch queries its status before
     * starting a new search.
     */
    public String mSearchJobId = "";
    /**
     * Pk of the selected plan. clearRoute resets it to 0, which also turns
     * setCurrentFlightToSpinner into a no-op.
     */
    public int mFlightPk = 0;
    //endregion

    //endregion

    //region *************************** Lifecycle ***************************
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Set only by the briefing-only presenter callbacks. onCreateOptionsMenu hides the quick file
     * and tracking items while it is true.
     */
    public boolean mBriefingOnlyModeEnabled = false;

    @Override
    public boolean onBackPress() {
        // Clears the route, direct-to, search result and track layers on the globe, and returns
        // true on every call.
        mGlobeFragment.actionClearRoute();
        mGlobeFragment.actionClearDirectTo();
        mGlobeFragment.actionClearSearchResult();
        mGlobeFragment.actionClearTrack();

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        handleConfigurationChange(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        DataUpdate.fetchDataUpdate(getContext(), false);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        LogUtils.LOGD(TAG, "onCreateOptionsMenu");
        // Clears the menu first so items added by the activity or other fragments don't stay next
        // to the chart menu.
        menu.clear();
        inflater.inflate(R.menu.main_charts_oeamtc, menu);

        MenuItem quickFileItem = menu.findItem(R.id.quickfile_action);
        if (quickFileItem != null) {
            quickFileItem.setVisible(!mBriefingOnlyModeEnabled);
        }

        MenuItem trackingItem = menu.findItem(R.id.menu_action_tracking);
        if (trackingItem != null) {
            trackingItem.setVisible(!mBriefingOnlyModeEnabled);
        }

        MenuItem scratchpadItem = menu.findItem(R.id.menu_action_scratchpad);
        if (scratchpadItem != null) {
            // The scratchpad item is hidden in every mode. The scratchpad is opened from the map
            // controls overlay through onOpenScratchpad.
            scratchpadItem.setVisible(false);//always should be invisible
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // getPreference may return null, so mHold is only read behind the check further down.
        mHoldTrackPreferences = SharedPreferencesManager.getInstance(getActivity()).getPreference(SharedPreferenceConstants.HOLD_TRACK_PREFERENCE_ID);

        // A new presenter is created each time the view is created. onResume and onPause start and
        // stop it.
        mChartsPresenter = new ChartsPresenterImpl(this, this);

        final Bundle args = getArguments();
        if (args != null) {
            mFlightPk = args.getInt(BUNDLE_KEY_FPL_PK, 0);
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.frg_charts, container, false);
        mTvInfoSpeed = view.findViewById(R.id.frg_chart_info_speed);
        mTvInfoTrack = view.findViewById(R.id.frg_chart_info_track);
        mTvInfoAltitude = view.findViewById(R.id.frg_chart_info_altitude);
        mTvInfoCoordinatesLat = view.findViewById(R.id.frg_chart_info_coordinates_lat);
        mTvInfoCoordinatesLon = view.findViewById(R.id.frg_chart_info_coordinates_lon);
        mTvDirectToInfoWaypoint = view.findViewById(R.id.view_direct_to_bar_waypoint);
        mTvDirectToInfoDistance = view.findViewById(R.id.view_direct_to_bar_distance);
        mTvDirectToInfoBearing = view.findViewById(R.id.view_direct_to_bar_bearing);
        mTvDirectToInfoTime = view.findViewById(R.id.view_direct_to_bar_time);

        mContainer = container;
        mllDirectToInfoPanel = view.findViewById(R.id.view_direct_to_bar_info);

        if (mHoldTrackPreferences != null) {
            mHold = mHoldTrackPreferences.getInt("holdTrack", 0);
        }

        // The globe is found in the activity's fragment manager, not the child one, so it outlives
        // this fragment's view. The cast fails if that id holds another fragment type.
        mGlobeFragment = (GlobeFragment) getFragmentManager().findFragmentById(R.id.act_main_frg_globe);

        mMapControlBtnWeatherModeText = view.findViewById(R.id.frg_quick_file_set_weather_mode);
        mWeatherPanelCurrentTimestampText = view.findViewById(R.id.frg_quick_file_set_weather_radar_timestamp);

        mWeatherBtnAnimateView = view.findViewById(R.id.frg_quick_file_set_weather_radar_btn_play_stop_weather);
        // Only toggles the animation. The icon and seek-bar state are updated back through
        // globeStateListener.onWeatherAnimationEnabled.
        mWeatherBtnAnimateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGlobeFragment.actionStartStopWeatherAnimation();
            }
        });

        mWeatherProgress = view.findViewById(R.id.frg_quick_file_loading_pb);
        // Tints the indeterminate spinner green with MULTIPLY so it matches the weather panel.
        mWeatherProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_green_weather), PorterDuff.Mode.MULTIPLY);

        mWeatherPanel = view.findViewById(R.id.frg_quick_file_set_weather_root);

        mWeatherSeekView = view.findViewById(R.id.frg_quick_file_set_weather_radar_seek_timestamp);
        mWeatherSeekView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only user drags move the radar frame. The programmatic setProgress in
                // onUpdateCurrentTimestamp arrives with fromUser false, so it doesn't loop back
                // into the globe.
                if (fromUser) {
                    mGlobeFragment.actionShowTimePoint(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

            }
        });

        // Needs the activity's toolbar with id act_main_toolbar. This also sets up the flight
        // spinner and draws any active track.
        initChartActionBar();
        return view;
    }

    @Override
    public void onDataMissing(@NonNull OnActionClickListener l) {
        DialogManager.showDataMissingDialog(getFragmentManager(), l);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The location client was already removed in onStop; this call repeats it when the view
        // goes away.
        mGlobeFragment.removeLocationClient(mLocationClient);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch casts the host activity to MainActivity or MenuNavigation, so the fragment
        // assumes that kind of host.
        switch (item.getItemId()) {
            case R.id.menu_action_brgtns:
                ((MainActivity) getActivity()).open_brightness();
                return true;
            case R.id.charts_action:
                // Opens the chart list restricted to purchased charts. onOpenCharts does the same
                // from the controls overlay.
                Intent intent = new Intent(getActivity(), MapsListActivity.class);
                intent.putExtra("BUNDLE_KEY_BOOLEAN_SHOW_ONLY_PURCHASED", true);
                startActivity(intent);
                return true;
            case R.id.quickfile_action:
                FragmentHelper.gotoFragment(getActivity().getSupportFragmentManager(), QuickFileFragment.class);
                return true;
            case R.id.menu_action_settings:
                ((MenuNavigation) getActivity()).actionOpenSettings();
                return true;
            // Simulates a click on the activity's tracking icon, then rebuilds the action bar so
            // the new tracking state shows.
            case R.id.menu_action_tracking:
                ((MainActivity) getActivity()).refreshTrackingIcon().performClick();
                ((MainActivity) getActivity()).rebuildActionBar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The presenter stops before super.onPause. Location updates are then dropped and any open
        // tooltip is removed.
        mChartsPresenter.onStop();
        super.onPause();

        unSubscribeFromLocationUpdates();
        removeFlightPointDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Warns when base data is empty but still starts the presenter.
        if (Db.getBaseDataSQL().isBaseDataEmpty()) {
            toastButton(R.string.msg_data_out_of_date);
        }

        mChartsPresenter.onStart();
    }

    @Override
    public void onStart() {
        super.onStart();

        // EventBus throws when a subscriber is registered twice, hence the guard around register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Visibility rules are reapplied on every start, because orientation or width may have
        // changed while the fragment was stopped.
        handleConfigurationChange(getResources().getConfiguration());
        // Fills the info bar from the last known location right away. updateInfoItems ignores
        // null.
        updateInfoItems(mGlobeFragment.getCurrentLocation());

        // These three registrations are undone in the same order in onStop.
        mGlobeFragment.setGlobeStateListener(globeStateListener);
        mGlobeFragment.subscribeGlobeClickListener(mSimpleGlobeClickListener);
        mGlobeFragment.addLocationClient(mLocationClient);
        mGlobeFragment.actionClearSearchResult();

        // On a first start mCurrentFlight is null, so each track loader returns early. After a
        // restart the selected flight's tracks are redrawn, since onStop cleared them.
        loadTracks(mCurrentFlight);
        hideLogoIconForPhones();

        mBriefingOnlyPresenter.onStart();
        // May lead to onDataMissing, which shows the data-missing dialog.
        mGlobeFragment.actionCheckData();
    }

    @Override
    public void onStartDataUpdate() {

        // Only a MainActivity host can open the data screen; any other host ignores the request.
        FragmentActivity activity = getActivity();
        if(activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.actionOpenData();
        }
    }

    @Override
    public void onStop() {
        // Mirrors onStart: both track layers are cleared and every listener attached there is
        // detached.
        mGlobeFragment.actionClearTrack();
        mGlobeFragment.actionClearLiveTrack();
        mGlobeFragment.removeLocationClient(mLocationClient);
        mGlobeFragment.unsubscribeGlobeClickListener();
        mGlobeFragment.clearGlobeStateListener();

        mBriefingOnlyPresenter.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Restores the toolbar logo that hideLogoIconForPhones removed on phones.
        showLogoIcon();

        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The overlay controllers are built from this fragment's view. handleConfigurationChange
        // in onStart dereferences them, and onViewCreated always runs before onStart.
        mapControlsOverlayController = new MapControlsOverlayController(view, new MapControlsOverlayController.OnActionListener() {
            @Override
            public void onOpenCharts() {
                mGlobeFragment.resetGlobeEventTimer();
                Intent intent = new Intent(getActivity(), MapsListActivity.class);
                intent.putExtra("BUNDLE_KEY_BOOLEAN_SHOW_ONLY_PURCHASED", true);
                startActivity(intent);
            }

            @Override
            public void onOpenScratchpad() {
                ((MainActivity) getActivity()).actionShowHideScratchpad();
            }

            @Override
            public void onSelectAirportsState(int state) {
                mGlobeFragment.actionShowAirportsState(state);
            }

            @Override
            public void onSelectAirwaysState(int state) {
                mGlobeFragment.actionShowAirwaysState(state);
            }

            @Override
            public void onSelectWaypointsState(int state) {
                mGlobeFragment.actionShowWaypointsState(state);
            }

            @Override
            public void onSelectWeatherState(int state) {
                mGlobeFragment.actionShowWxState(state);
            }
        });

        mapSettingsOverlayController = new MapSettingsOverlayController(view, new MapSettingsOverlayController.OnActionListener() {
            @Override
            public void onActionClearDirectTo() {
                // Resetting only happens when a target is set. The panel is hidden through
                // updateDirectToInfo before the globe line is cleared.
                mGlobeFragment.resetGlobeEventTimer();
                if (mDirectToPoint != null) {
                    //reset point
                    mDirectToPoint = null;
                    updateDirectToInfo();
                    mGlobeFragment.actionClearDirectTo();
                }
            }

            @Override
            public void onActionFocusLocation(int mode) {

                // FOCUS_LOCATION follows the position with true, FOCUS_LOCATION_TRACK with false,
                // and any other mode stops following.
                if (mode == WGModel.FOCUS_LOCATION) {
                    mGlobeFragment.startFocusingOnCurrentLocation(true);
                } else if (mode == WGModel.FOCUS_LOCATION_TRACK) {
                    mGlobeFragment.startFocusingOnCurrentLocation(false);
                } else {
                    mGlobeFragment.stopFocusingOnCurrentLocation();
                }
            }

            @Override
            public void onActionFocusRoute(int mode) {
                mGlobeFragment.actionFocusOnRoute(mode);
            }

            @Override
            public void onActionSearch() {
                // A point picked in the search dialog goes through the same focus-and-tooltip path
                // as a point picked on the globe.
                DialogManager.showSearchPointDialog(getChildFragmentManager(), new OnSelectPointListener() {
                    @Override
                    public void onSelected(IRoutePoint point) {
                        mSimpleGlobeClickListener.onPointSelect(point);
                    }
                });
            }
        });
        //by default route focus is hidden
        mapSettingsOverlayController.showRouteFocus(false);
        // Starts with route focus hidden and location following off. loadFlight shows route focus
        // again once a plan is loaded.
        mGlobeFragment.stopFocusingOnCurrentLocation();
    }
    //endregion

    //region ****************************** Listeners ******************************
    public final GlobeFragment.GlobeStateListener globeStateListener = new GlobeFragment.GlobeStateListener() {

        // Keeps the seek bar disabled during animation so the user can't scrub while frames
        // advance.
        @Override
        public void onWeatherAnimationEnabled(final boolean isEnabled) {

            if (isEnabled) {
                mWeatherSeekView.setEnabled(false);
                mWeatherBtnAnimateView.setImageResource(R.drawable._ic_weather_pause);
            } else {
                mWeatherSeekView.setEnabled(true);
                mWeatherBtnAnimateView.setImageResource(R.drawable._ic_weather_play);
            }
        }

        @Override
        public void onShowDirectTo(boolean show) {
            updateDirectToInfo();
        }

        @Override
        public void onDrawWeatherRadar(int radarFlag) {
            // Flags 11, 12 and 13 each set a label and show the panel. Flag 10 empties the label
            // and hides the panel. Any other value is logged and leaves the panel unchanged.
            switch (radarFlag) {
                case 13: {
                    mMapControlBtnWeatherModeText.setText(R.string.lbl_lightning);
                    mWeatherPanel.setVisibility(View.VISIBLE);
                }
                break;
                case 12: {
                    mMapControlBtnWeatherModeText.setText(R.string.lbl_radar);
                    mWeatherPanel.setVisibility(View.VISIBLE);
                }
                break;
                case 11: {
                    mMapControlBtnWeatherModeText.setText(R.string.lbl_lightning_radar);
                    mWeatherPanel.setVisibility(View.VISIBLE);
                }
                break;
                case 10: {
                    mMapControlBtnWeatherModeText.setText("");
                    mWeatherPanel.setVisibility(View.GONE);
                }
                break;
                default: {
                    LogUtils.LOGE(TAG, "Unknown weather state: " + radarFlag);
                }
                break;
            }
        }

        @Override
        public void onFetchingWeatherFrame() {
            mWeatherProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopFetchingWeatherFrame() {
            mWeatherProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onUpdateCurrentTimestamp(@Nullable String timestamp, boolean timestampPlaying, int barProgress) {
            // A null or empty timestamp shows as an empty label. Frames that are playing are shown
            // in yellow, and others in white.
            mWeatherPanelCurrentTimestampText.setText(TextUtils.isEmpty(timestamp) ? "" : timestamp);
            mWeatherPanelCurrentTimestampText.setTextColor(ContextCompat.getColor(getContext(), timestampPlaying ? R.color.rr_yellow_one : R.color.rr_white));
            mWeatherSeekView.setProgress(barProgress);
        }

        // The layer callbacks from here down are part of GlobeStateListener but need no UI change
        // on this screen.
        @Override
        public void onDrawAirports(int state) {

            //empty realization
        }

        @Override
        public void onDrawWaypoints(int state) {

            //empty realization
        }

        @Override
        public void onDrawAirways(int state) {

            //empty realization
        }

        @Override
        public void onDrawGeoNames(int state) {

            //empty realization
        }

        @Override
        public void onDrawAirBp(int state) {

            //empty realization
        }
    };

    public final SimpleGlobeClickListener mSimpleGlobeClickListener = new SimpleGlobeClickListener() {
        @Override
        public void globeDidStartMoving(boolean startedByUser) {
            // Any open tooltip is removed as soon as the globe moves. The settings overlay is only
            // told about moves started by the user.
            removeFlightPointDialog();

            if (startedByUser) {
                mapSettingsOverlayController.globeDidMove();
            }
        }

        @Override
        public void globeDidStopMoving(boolean stoppedByUser) {
            // Debounce: the first stop schedules one actionUpdateRoute 250 ms later, and stops
            // during that window are dropped because mBusy is still set. For example, stops at 0
            // ms and 100 ms give a single refresh at about 250 ms.
            if (mBusy.get()) {
                return;
            }
            mBusy.set(true);
            mHandlerUpdate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBusy.set(false);
                    mGlobeFragment.actionUpdateRoute();
                }
            }, delay250);
        }

        @Override
        public void onGlobeLongClick(@Nullable Location point) {
            // A long press starts a nearby search. The result arrives as a
            // LocationSearchResultEvent.
            performLocationSearch(point);
        }

        @Override
        public void onMarkerShortClick(@Nullable final MapObjectInfo objectInfo) {

            if (objectInfo == null) {
                return;
            }

            // Objects that can't be converted to a RoutePart are logged by URN and get no tooltip.
            RoutePart part = MapObjectConverter.convertToRoutePart(objectInfo);
            if (part == null) {
                LogUtils.LOGE(TAG, "Unknown object: " + objectInfo.getUrn());
                return;
            }

            removeFlightPointDialog();
            // AIRBP markers get a tooltip without buttons. Every other type gets a direct-to
            // action and an airport-details action.
            switch (objectInfo.getType()) {

                case AIRBP:
                    mViewDialogWaypoint = CreatorUtils.createAirBpTooltip(getContext(), part);
                    break;
                default:
                    mViewDialogWaypoint = CreatorUtils.createToolTip(getContext(), part, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Direct-to stores the target, shows the clear button, refreshes the
                            // panel, draws the line from the current location and closes the
                            // tooltip.
                            mDirectToPoint = objectInfo;
                            mapSettingsOverlayController.showHideClearDirectTo(true);
                            updateDirectToInfo();
                            mGlobeFragment.actionDrawDirectTo(objectInfo, mGlobeFragment.getCurrentLocation());
                            removeFlightPointDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens details only when the URN resolves to an airport in the
                            // database.
                            openAirportByUrn(objectInfo.getUrn());
                        }
                    });
                    break;
            }

            // A view that already has a parent can't be added again, because addView throws in
            // that case, so an attached tooltip is left as it is.
            if (mViewDialogWaypoint != null && mViewDialogWaypoint.getParent() == null) {
                mContainer.addView(mViewDialogWaypoint);
            }
        }

        @Override
        public void onPointSelect(final IRoutePoint routePoint) {
            removeFlightPointDialog();
            // Focuses the globe first and builds the tooltip 500 ms later on the calling thread's
            // looper. A globe move in between removes only the earlier tooltip.
            mGlobeFragment.actionFocusOnLocation(routePoint.getLocation());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewDialogWaypoint = CreatorUtils.createToolTip(getContext(), routePoint, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Direct-to is applied only when the route point converts to a
                            // MapObjectInfo; otherwise the click does nothing.
                            MapObjectInfo mapObjectInfo = MapObjectConverter.convertPoint(routePoint);
                            if (mapObjectInfo != null) {
                                mDirectToPoint = mapObjectInfo;
                                mapSettingsOverlayController.showHideClearDirectTo(true);
                                updateDirectToInfo();
                                mGlobeFragment.actionDrawDirectTo(mapObjectInfo, mGlobeFragment.getCurrentLocation());
                                removeFlightPointDialog();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Details open only for route points whose type is 500, looked up by
                            // URN.
                            if (routePoint.getType() == 500) {
                                Airport area = Db.getAirports().getAirportByUrn(routePoint.getUrn());
                                openAirportDetails(area);
                            }
                        }
                    });
                    if (mViewDialogWaypoint != null && mViewDialogWaypoint.getParent() == null) {
                        mContainer.addView(mViewDialogWaypoint);
                    }
                }
            }, 500L);
        }
    };

    public final LocationClient mLocationClient = new LocationClient() {
        @Override
        public void onLocationUpdates(Location location, boolean locationInBg) {
            LogUtils.LOGD(TAG, "onLocationUpdates");

            // Null fixes are ignored. Each real fix refreshes both the info bar and the direct-to
            // panel.
            if (location != null) {
                LogUtils.LOGD(TAG, "onLocationUpdates: accuracy: " + location.getAccuracy());
                LogUtils.LOGD(TAG, "onLocationUpdates: speed: " + location.getSpeed());

                if (mFirstTimePositionSet) {
                    mFirstTimePositionSet = false;
                }

                updateInfoItems(location);
                updateDirectToInfo();
            }
        }
    };

    public final View.OnTouchListener mSpinnerOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Acts only on ACTION_UP when no flights are loaded. If the device is online, a dialog
            // offers a new flight; otherwise a no-internet toast is shown.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                LogUtils.LOGD(TAG, "yes, " + mFlightsSearchAdapter.getCount());

                if (mFlightsSearchAdapter.getCount() == 0) {
                    if (isOnline()) {
                        // The spinner stays disabled while the dialog is open, and either button
                        // enables it again.
                        mFlightsSpinner.setEnabled(false);
                        final Dialog airport_dialog = new Dialog(getContext(), R.style.FullHeightDialog);
                        airport_dialog.setContentView(R.layout.dlg_common_popup);
                        airport_dialog.findViewById(R.id.dlg_common_popup_header_updating_flights).setVisibility(View.GONE);
                        ((TextView) airport_dialog.findViewById(R.id.dlg_common_popup_header_description)).setText("No Draft or Active Flight. Create New Flight?");//TODO localize
                        ((TextView) airport_dialog.findViewById(R.id.dlg_common_popup_header_title)).setText("Enquiry");//TODO localize
                        airport_dialog.findViewById(R.id.dlg_common_popup_header_route_airport).setVisibility(View.GONE);
                        ((TextView) airport_dialog.findViewById(R.id.dlg_common_popup_text_no)).setText("YES");
                        ((TextView) airport_dialog.findViewById(R.id.dlg_common_popup_download)).setText("NO");
                        airport_dialog.findViewById(R.id.dlg_common_popup_btn_download).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                airport_dialog.dismiss();
                                mFlightsSpinner.setEnabled(true);
                            }
                        });
                        airport_dialog.findViewById(R.id.dlg_common_popup_btn_no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                airport_dialog.dismiss();
                                mFlightsSpinner.setEnabled(true);
                                ((MenuNavigation) getActivity()).actionOpenFlights();
                                LogUtils.LOGD(TAG, "new plan");
                            }
                        });
                        airport_dialog.setCanceledOnTouchOutside(false);
                        airport_dialog.show();
                    } else {
                        toast(R.string.msg_no_internet);
                    }
                }
            }
            // Returns false so the spinner still handles the touch itself.
            return false;
        }
    };

    public final View.OnClickListener mSearchItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The results dialog is closed first. Only a SearchResult tag that converts to a
            // non-null MapObjectInfo is drawn on the globe.
            if (mSearchResultsDialog != null && mSearchResultsDialog.isShowing()) {
                mSearchResultsDialog.dismiss();
            }
            if (view.getTag() instanceof SearchResult) {
                MapObjectInfo info = ((SearchResult) view.getTag()).convertToMapObjectInfo();
                if (info != null) {
                    mGlobeFragment.actionDrawSearchResult(info);
                }
            }
        }
    };
    //endregion

    //region ****************************** ChartsView Interface ******************************

    public final BriefingOnlyPresenter mBriefingOnlyPresenter = new BriefingOnlyPresenter(App.getFeatureManager(), new BriefingOnlyView() {
        @Override
        public void onBriefingOnlyModeDisabled() {
            // When briefing-only mode is off, flights load from cache with the new-flight header,
            // and the quick file and tracking buttons are shown. The flag is set last.
            loadFlights(mFlightPk, true, true);
            setCurrentFlightToSpinner(mFlightPk);
            if (mActionButtonQuickFile != null) {
                mActionButtonQuickFile.setVisibility(View.VISIBLE);
            }
            if (mActionButtonTracking != null) {
                mActionButtonTracking.setVisibility(View.VISIBLE);
            }
            mBriefingOnlyModeEnabled = false;
        }

        @Override
        public void onBriefingOnlyModeEnabled() {
            // When briefing-only mode is on, flights load without cache and without the new-flight
            // header, and the two buttons are hidden.
            loadFlights(mFlightPk, false, false);
            setCurrentFlightToSpinner(mFlightPk);
            if (mActionButtonQuickFile != null) {
                mActionButtonQuickFile.setVisibility(View.GONE);
            }
            if (mActionButtonTracking != null) {
                mActionButtonTracking.setVisibility(View.GONE);
            }
            mBriefingOnlyModeEnabled = true;
        }
    });

    @Override
    public void setCurrentFlight(PlanData flight) {
        // Called by the presenter. Keeps mFlightPk and mCurrentFlight consistent with each other.
        mFlightPk = flight.getPk();
        mCurrentFlight = flight;
    }


    //endregion

    //region  ****************************** View ******************************
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when there is an active network that is connected or connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void handleConfigurationChange(@NonNull Configuration configuration) {
        if (configuration == null) {
            return;
        }

        //phones in landscape hide the map overlays
        final boolean isPhoneLandscape = getContext() != null && !ScreenUtils.isTablet(getContext())
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Phones in landscape hide both overlays; tablets and portrait phones show them.
        mapSettingsOverlayController.showHideOverlay(!isPhoneLandscape);
        mapControlsOverlayController.showHideOverlay(!isPhoneLandscape);

        if (mViewDialogWaypoint != null) {
            removeFlightPointDialog();
        }

        // A smallest width of at least 720 dp shows all three buttons whatever the current width
        // is, for example a 800 dp tablet held in portrait.
        if (configuration.smallestScreenWidthDp >= 720) {
            setActionButtonVisible(mActionButtonQuickFile, View.VISIBLE);
            setActionButtonVisible(mActionButtonDrawing, View.VISIBLE);
            setActionButtonVisible(mActionButtonTracking, View.VISIBLE);
            return;
        }

        // Worked cases: 400 dp shows quick file and tracking but hides drawing, exactly 480 dp
        // shows all three, and 320 dp or less hides all three. Together the branches cover every
        // width.
        final int screenWidthDp = configuration.screenWidthDp;
        if (screenWidthDp >= DP480) {
            setActionButtonVisible(mActionButtonQuickFile, View.VISIBLE);
            setActionButtonVisible(mActionButtonDrawing, View.VISIBLE);
            setActionButtonVisible(mActionButtonTracking, View.VISIBLE);
        } else if (screenWidthDp > DP320 && screenWidthDp < DP480) {
            setActionButtonVisible(mActionButtonQuickFile, View.VISIBLE);
            setActionButtonVisible(mActionButtonDrawing, View.GONE);
            setActionButtonVisible(mActionButtonTracking, View.VISIBLE);
        } else if (screenWidthDp <= DP320) {
            setActionButtonVisible(mActionButtonQuickFile, View.GONE);
            setActionButtonVisible(mActionButtonDrawing, View.GONE);
            setActionButtonVisible(mActionButtonTracking, View.GONE);
        }
    }

    private void setActionButtonVisible(ImageButton button, int visibility) {
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    /**
     * A null plan clears the route. Otherwise the old route is cleared before the new one loads,
     * and the globe gets the class of the plan's aircraft for the current user.
     */
    private void loadFlight(@Nullable final PlanData plan_o) {

        if (plan_o == null) {
            LogUtils.LOGD(TAG, "Can't load null-flight.");
            clearRoute();
            return;
        }

        mapSettingsOverlayController.showRouteFocus(true);
        mFlightPk = plan_o.getPk();
        mChartsPresenter.actionClearRoute();
        mChartsPresenter.onActionLoadFlight(plan_o);
        setupAircraftType(Db.getAircraftSQL().getAircraft(plan_o.getAircraftId(), UserInfo.getInstance().getEmail()));
    }

    /**
     * Live tracks are drawn only for active plans; see findTrackedPointsForLiveFlight.
     */
    private void loadLiveTracks(@Nullable final PlanData plan) {
        if (plan == null) {
            LogUtils.LOGD(TAG, "Can't load null-flight tracks.");
            return;
        }

        findTrackedPointsForLiveFlight(plan);
    }

    private void loadRecordedTracks(@Nullable final PlanData plan) {

        if (plan == null) {
            LogUtils.LOGD(TAG, "Can't load null-flight tracks.");
            return;
        }

        findTrackedPointsForRecordedFlight(plan);
    }

    /**
     * The three steps are filtered by status. An active plan gets only the live track, a
     * filed_nonecnl plan gets only the recorded track, and any other plan gets the recorded track
     * plus a server fetch when online.
     */
    private void loadTracks(@Nullable final PlanData plan) {
        loadRecordedTracks(plan);
        loadLiveTracks(plan);
        getTrackForFPJob(plan);
    }

    private void initChartActionBar() {
        // Binds the spinner, title and action buttons from the activity toolbar, so the activity
        // must already have that toolbar.
        final Toolbar topBar = getActivity().findViewById(R.id.act_main_toolbar);

        spinnerProcess(topBar);

        TextView title = topBar.findViewById(R.id.bar_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.lbl_chart);

        mActionButtonQuickFile = topBar.findViewById(R.id.quickFile);
        mActionButtonTracking = topBar.findViewById(R.id.trackingButton);
        mActionButtonDrawing = topBar.findViewById(R.id.drawingOpenButton);
    }

    public void openFlightInfo() {
        // Opens the plan screen by pk, or asks the user to load a flight when none is selected.
        if (mCurrentFlight != null) {
            final int pk = mCurrentFlight.getPk();
            ((MainActivity) getActivity()).open_bp_by_pk(pk);
        } else toast(R.string.msg_load_flight);
    }

    public void loadFlights(final int flightPk, final boolean showNewFlight, boolean fromCache) {
        LogUtils.LOGD(TAG, "loadFlights");

        String email = UserInfo.getInstance().getEmail();
        // Loads asynchronously. The result is posted to mHandler so the spinner is touched on that
        // looper.
        FlightListTasksKt.loadFlightListAsync(email, fromCache, new OnFinished() {
            @Override
            public void onFinished(@NonNull PlanData[] planDatas) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each load replaces the adapter, enables the spinner, refreshes the
                            // headers and then reselects flightPk. A NullPointerException during
                            // this is caught and printed, so it doesn't escape the posted
                            // runnable.
                            mFlightsSearchAdapter = new FlightsSearchAdapter(getContext(), R.layout.item_flight, planDatas);
                            mFlightsSpinner.setAdapter(mFlightsSearchAdapter);
                            mFlightsSpinner.setEnabled(true);
                            mFlightsSearchAdapter.refreshHeaders(showNewFlight);
                            setCurrentFlightToSpinner(flightPk);

                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void hideLogoIconForPhones() {
        // The logo is removed only on non-tablets, but showLogoIcon restores it on every device.
        if (!ScreenUtils.isTablet(getContext())) {
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setIcon(null);
            }
        }
    }

    private void showLogoIcon() {
        final ActionBar actionBar = (((MainActivity) getActivity()).getSupportActionBar());
        if (actionBar != null) {

            actionBar.setIcon(R.drawable.drawable_toolbar_logo);
        }
    }

    private void removeFlightPointDialog() {
        // Removes the current tooltip from mContainer, if one is attached.
        mContainer.removeView(mViewDialogWaypoint);
    }

    private void setupAircraftType(Aircraft aircraft) {

        // Falls back to class D when no aircraft is found.
        if (aircraft != null) {
            mGlobeFragment.setupAircraftType(aircraft.getAircraftClassEnum());
        } else {
            //default class if there is no aircraft
            mGlobeFragment.setupAircraftType(Aircraft.CLASS.D);
        }
    }

    private void clearRoute() {

        mapSettingsOverlayController.showRouteFocus(false);
        mCurrentFlight = null;
        mFlightPk = 0;

        // Clearing the arguments means a recreated view reads FPL_PK as 0 and doesn't reload the
        // cleared flight.
        if (getArguments() != null) {
            getArguments().clear();
        }

        // Resetting both counts makes the next track draw happen even if the point count hasn't
        // changed.
        mTrackedPointsToShowSize = 0;
        mTrackingPointsToShowSize = 0;

        mChartsPresenter.actionClearRoute();
    }

    private void setCurrentFlightToSpinner(int planPk) {
        // Only positive pks are handled. The plan is re-read from the database, and a plan that no
        // longer exists clears the route.
        if (planPk > 0) {

            mCurrentFlight = Db.getFlightPlanSQL().getFlightPlan(planPk);

            if (mCurrentFlight != null) {

                try {
                    // Linear search for the row with this pk. The caught NullPointerException
                    // covers the case where mFlightsSearchAdapter is still null because
                    // loadFlights hasn't finished.
                    for (int i = 0; i < mFlightsSearchAdapter.getCount(); i++) {
                        if (mFlightsSearchAdapter.getItem(i).getPk() == planPk) {

                            mFlightsSpinner.setSelection(i);
                            break;
                        }
                    }
                } catch (NullPointerException e) {
                    LogUtils.LOGD(TAG, "NullPointerException");
                }

            } else {
                clearRoute();
            }
        }
    }

    private void updateDirectToInfo() {

        // Always deferred through mHandler, because callers include the location callback and the
        // globe state listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                callUpdateDirectToInfoInHandler();
            }
        });
    }

    private void openAirportByUrn(String urn) {
        Airport area = Db.getAirports().getAirportByUrn(urn);
        openAirportDetails(area);
    }

    private void openAirportDetails(@Nullable Airport airport) {
        if (airport != null) {
            Intent intent = new Intent(getActivity(), AirportDetailsActivity.class);
            intent.putExtra("BUNDLE_KEY_AIRPORT", airport.getUrn());
            startActivity(intent);
        }
    }

    private void openNewFlightPlan() {
        ((MenuNavigation) getActivity()).actionNewFlight();
    }

    private void spinnerProcess(@NonNull View view) {
        mFlightsSpinner = view.findViewById(R.id.planets_spinner);
        // Disabled until loadFlights installs an adapter and enables it.
        mFlightsSpinner.setEnabled(false);
        mFlightsSpinner.setVisibility(View.VISIBLE);
        mFlightsSpinner.setOnTouchListener(mSpinnerOnTouch);
        mFlightsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                LogUtils.LOGD(TAG, "onItemSelected: " + position);

                //reset point
                mDirectToPoint = null;
                updateDirectToInfo();
                mapSettingsOverlayController.showHideClearDirectTo(false);
                mGlobeFragment.actionClearDirectTo();

                final int viewType = mFlightsSearchAdapter.getItemViewType(position);
                final PlanData planData_o = mFlightsSearchAdapter.getItem(position);

                // View type 0 rows are actions, matched against the adapter's sentinel items.
                // Every other row is a plan that is loaded as a route plus its tracks.
                if (viewType == 0) {
                    if (FlightsSearchAdapter.ITEM_ACTION_FLIGHT_INFO.equals(planData_o)) {
                        openFlightInfo();
                    } else if (FlightsSearchAdapter.ITEM_ACTION_NEW_PLAN.equals(planData_o)) {
                        openNewFlightPlan();
                    } else if (FlightsSearchAdapter.ITEM_ACTION_CLEAR_ROUTE.equals(planData_o)) {
                        // Clear route also clears the recorded track, reverts to the last used
                        // aircraft's class, selects row 0 and redraws any active live track.
                        clearRoute();
                        mGlobeFragment.actionClearTrack();
                        final Aircraft lastUsedAircraft = Db.getAircraftSQL().getLastUsedAircraft(UserInfo.getInstance().getEmail());
                        setupAircraftType(lastUsedAircraft);
                        mFlightsSpinner.setSelection(0);
                        showActiveTrack();
                    }
                } else {
                    loadFlight(planData_o);
                    loadTracks(mFlightsSearchAdapter.getItem(position));
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // Draws the live track of any active flight as soon as the toolbar is set up.
        showActiveTrack();
    }

    private void callUpdateDirectToInfoInHandler() {
        // The panel shows only when there is both a target and a current location.
        if (canShowDirectTo()) {

            final Location locationPoint = mDirectToPoint.getLocation();

            mllDirectToInfoPanel.setVisibility(View.VISIBLE);

            // Airports prefer ICAO, then the database name, then the marker's own name. Any other
            // type uses the marker name.
            if (mDirectToPoint.getType() == MapObjectType.AIRPORT) {
                Airport airport = Db.getAirports().getAirportByUrn(mDirectToPoint.getUrn());
                if (airport != null && !TextUtils.isEmpty(airport.getIcao())) {
                    mTvDirectToInfoWaypoint.setText(airport.getIcao());
                } else if (airport != null && !TextUtils.isEmpty(airport.getName())) {
                    mTvDirectToInfoWaypoint.setText(airport.getName());
                } else {
                    mTvDirectToInfoWaypoint.setText(mDirectToPoint.getName());
                }
            } else {
                mTvDirectToInfoWaypoint.setText(mDirectToPoint.getName());
            }

            // Metres are divided by 1852 and rounded to whole nautical miles, so 9260 m shows as 5
            // NM.
            final int distance = (int) Math.round(mGlobeFragment.getCurrentLocation().distanceTo(locationPoint) / 1852.0);
            mTvDirectToInfoDistance.setText(distance + " NM");
            // The rounded bearing in degrees is passed to bearingToName for display.
            final int bearing = Math.round(mGlobeFragment.getCurrentLocation().bearingTo(locationPoint));
            mTvDirectToInfoBearing.setText(getString(R.string.frg_chart_info_track_degrees, CalculationUtils.bearingToName(bearing)));

            String time = EMPTY_TIME_STRING;
            final Location lastLocation = mGlobeFragment.getCurrentLocation();
            // Time is computed only with a speed of at least 5 m/s. The whole-number distance is
            // divided by the speed truncated to whole knots, and the result is passed to
            // getFormattedTime.
            if (lastLocation != null && lastLocation.hasSpeed() && lastLocation.getSpeed() >= FILTER_VALUE_FOR_SPEED_IN_METERS) {
                float groundSpeed = CoordinatesUtils.metersToKnot(mGlobeFragment.getCurrentLocation().getSpeed()).intValue();// Gps speed
                float seconds = distance / groundSpeed;
                time = Utils.getFormattedTime(seconds);
            }

            mTvDirectToInfoTime.setText(time);

        } else {
            // Without a target or location, the panel is hidden and every field is emptied, so
            // stale values never reappear.
            mllDirectToInfoPanel.setVisibility(View.GONE);
            mTvDirectToInfoWaypoint.setText(null);
            mTvDirectToInfoDistance.setText(null);
            mTvDirectToInfoBearing.setText(null);
            mTvDirectToInfoTime.setText(null);
        }
    }

    private boolean canShowDirectTo() {
        return mDirectToPoint != null && mGlobeFragment.getCurrentLocation() != null;
    }

    /**
     * Get GPS Info, speed, altitude and coordinates
     */
    private void updateInfoItems(@Nullable final Location location) {

        // A null location leaves all labels as they are.
        if (location == null) {
            return;
        }

        setInfoSpeed(location);
        setInfoAltitude(location);
        setInfoCoordinates(location);
    }

    public void setInfoSpeed(@NonNull final Location location) {
        // The track label changes only in two cases: with speed at or above 5 m/s it shows the
        // bearing if there is one, and with no speed it is emptied. A speed below 5 m/s leaves the
        // track label unchanged.
        if (location.hasSpeed()) {
            if (location.getSpeed() < FILTER_VALUE_FOR_SPEED_IN_METERS) {
                mTvInfoSpeed.setText(R.string.lbl_gps_info_common_empty);
            } else {
                mTvInfoSpeed.setText(getString(R.string.frg_chart_info_speed_in_kt,
                        CoordinatesUtils.metersToKnot(location.getSpeed())));
                setInfoTrack(location, location.hasBearing());
            }
        } else {
            mTvInfoSpeed.setText(R.string.lbl_gps_info_common_empty);
            setInfoTrack(location, false);
        }
    }

    private void setInfoAltitude(@NonNull final Location location) {
        if (location.hasAltitude()) {
            // Altitude in metres is converted to feet for the label, or the empty placeholder is
            // shown when the fix has no altitude.
            final String altitude = getString(R.string.frg_chart_info_altitude_in_ft,
                    CoordinatesUtils.metersToFt(location.getAltitude()));
            mTvInfoAltitude.setText(altitude);
        } else {
            mTvInfoAltitude.setText(R.string.lbl_gps_info_common_empty);
        }
    }

    public void setInfoTrack(@NonNull final Location location, boolean hasTrack) {
        // Shows the bearing by name when hasTrack is true, and the empty placeholder otherwise.
        if (hasTrack) {
            mTvInfoTrack.setText(getString(R.string.frg_chart_info_track_degrees,
                    CalculationUtils.bearingToName(location.getBearing())));
        } else {
            mTvInfoTrack.setText(R.string.lbl_gps_info_common_empty);
        }
    }

    private void setInfoCoordinates(@NonNull final Location location) {
        // Latitude and longitude are shown in degrees and decimal minutes.
        mTvInfoCoordinatesLat.setText(CoordinatesUtils.latCoordinateToDDM(location.getLatitude()));
        mTvInfoCoordinatesLon.setText(CoordinatesUtils.lonCoordinateToDDM(location.getLongitude()));
    }

    private void unSubscribeFromLocationUpdates() {
        LogUtils.LOGD(TAG, "stop requesting location updates");
        // Unsubscribes from RRLocationManager directly, separately from removing the client from
        // the globe.
        final RRLocationManager locationManager = RRLocationManager.getInstance(App.getAppContext());
        locationManager.unSubscribeFromLocationUpdates(mLocationClient);
    }

    private void showSearchResultsDialog(ArrayList<SearchResult> results) {
        if (mSearchListAdapter == null) {
            mSearchListAdapter = new SearchApWpAwCtAdapter(getContext(), mSearchItemClickListener);
        }
        // The adapter's list is replaced on every search, and the same dialog shows it again.
        mSearchListAdapter.resetList(results);
        if (mSearchResultsDialog == null) {
            mSearchResultsDialog = new Dialog(getContext());
            mSearchResultsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
            // Android requires requestWindowFeature before setContentView, which is why the title
            // is removed before the list is attached.
            mSearchResultsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ListView listView = new ListView(getContext());
            listView.setAdapter(mSearchListAdapter);
            mSearchResultsDialog.setContentView(listView, new WindowManager.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT,
                    android.app.ActionBar.LayoutParams.MATCH_PARENT));
        }
        mSearchResultsDialog.show();
    }
    //endregion

    //region *************************** Flight tracks ***************************
    private void showActiveTrack() {

        // Looks up the active track, then its plan by flight id and user email. Missing data
        // clears the live layer.
        Track currentTrack = Db.getTrackingSQL().getActiveTrack();

        if (currentTrack == null) {
            clearLiveTrack();
            return;
        }

        LogUtils.LOGD(TAG, "current_track: " + currentTrack.toString());

        final PlanData plan = Db.getFlightPlanSQL().getFlightPlan(String.valueOf(currentTrack.getFlightId()), UserInfo.getInstance().getEmail());
        if (plan == null) {
            clearLiveTrack();
            return;
        }

        //show active track only
        if (plan.getStatus().equals("active")) {
            drawLiveTrackingForFlight(currentTrack.getTrackId());
        }
    }

    private void clearLiveTrack() {
        mGlobeFragment.actionClearLiveTrack();
        // Resetting the count lets the next live draw happen even if the point count matches.
        mTrackingPointsToShowSize = 0;
    }

    private void findTrackedPointsForRecordedFlight(@Nullable final PlanData flight) {

        // Plans without a plan id are skipped. The id is then parsed as a long.
        if (flight == null || TextUtils.isEmpty(flight.getPlanId())) {
            LogUtils.LOGE(TAG, "findTrackedPointsForFlight: the flight can not be null.");
            return;
        }

        final long flightPk = Long.parseLong(flight.getPlanId());

        //not active flight - redraw recorded track points
        if (!flight.getStatus().equals("active")) {
            // Non-active plans clear the recorded layer and reset its count first, so their points
            // are drawn even if the count matches the previous flight's.
            mGlobeFragment.actionClearTrack();
            mTrackedPointsToShowSize = 0;
            drawTrackForFlight(flightPk);
        }
    }

    private void findTrackedPointsForLiveFlight(@Nullable final PlanData flight) {

        if (flight == null || TextUtils.isEmpty(flight.getPlanId())) {
            LogUtils.LOGE(TAG, "findTrackedPointsForFlight: the flight can not be null.");
            return;
        }

        //if run track - draw live status
        if (flight.getStatus().equals("active")) {
            // Active plans clear the live layer and then draw the live track stored for this
            // flight, if one exists.
            clearLiveTrack();

            final long flightPk = Long.parseLong(flight.getPlanId());
            final Track track = Db.getTrackingSQL().getTrackByFlightId(flightPk);

            if (track != null)
                drawLiveTrackingForFlight(track.getTrackId());
        }
    }

    private void getTrackForFPJob(@Nullable final PlanData plan) {
        if (plan == null || TextUtils.isEmpty(plan.getPlanId())) return;

        final long flightPk = Long.parseLong(plan.getPlanId());

        // Server fetches are skipped for active and filed_nonecnl plans and when offline. The
        // result arrives later as a GetTrackForFPEvent.
        if (!plan.getStatus().equals("active") && !plan.getStatus().equals("filed_nonecnl") && ConnectionDetector.isConnectedToInternet()) {
            final GetTrackForFPJob job = new GetTrackForFPJob(flightPk);
            App.getJobManager().addJobInBackground(job);
        }
    }

    private void drawTrackForFlight(long flightId) {
        final Track track = Db.getTrackingSQL().getTrackByFlightId(flightId);

        if (track == null) return;

        final ArrayList<MapObjectInfo> trackPoints = Db.getTrackingSQL().getTrackFlightPoints(track.getTrackId(), false);

        // Skips the draw when the count hasn't changed. After a reset to 0, a track with 0 points
        // is therefore not drawn at all.
        if (trackPoints.size() == mTrackedPointsToShowSize) return;

        mTrackedPointsToShowSize = trackPoints.size();
        drawTrackPoints(trackPoints);
    }

    private void drawTrackPoints(ArrayList<MapObjectInfo> trackPoints) {
        mGlobeFragment.actionDrawTrack(trackPoints);
    }

    private void drawLiveTrackingForFlight(long trackId) {
        final ArrayList<MapObjectInfo> trackPoints = Db.getTrackingSQL().getTrackFlightPoints(trackId, false);

        // Same count check as for recorded tracks. An AddPointEvent that doesn't change the stored
        // count draws nothing.
        if (trackPoints.size() == mTrackingPointsToShowSize) return;
        mTrackingPointsToShowSize = trackPoints.size();
        drawLiveTrackingPoints(trackPoints);
    }

    private void drawLiveTrackingPoints(ArrayList<MapObjectInfo> trackPoints) {
        // Hands the points to the globe's live-track layer, which is separate from the
        // recorded-track layer.
        mGlobeFragment.actionDrawLiveTrack(trackPoints);
    }

    private boolean isServerTrackEqualsToLocalTrack(@NonNull TrackData serverTrack) {
        // The server route id is parsed as a long and used as the local flight id.
        final long routeId = Long.parseLong(serverTrack.getRouteId());
        final Track localTrack = Db.getTrackingSQL().getTrackByFlightId(routeId);
        if (localTrack == null) return false;

        final ArrayList<MapObjectInfo> trackPoints = Db.getTrackingSQL().getTrackFlightPoints(localTrack.getTrackId(), false);

        // Different sizes mean the tracks differ. Because the sizes are equal past this line, size
        // equals both counts.
        if (trackPoints.size() != serverTrack.getTrackPointList().size()) return false;

        int size = (trackPoints.size() < serverTrack.getTrackPointList().size()) ? trackPoints.size() : serverTrack.getTrackPointList().size();

        //all points should be equal in local & on server
        for (int i = 0; i < size; i++) {
            Location pointFromMap = trackPoints.get(i).getLocation();
            Location serverPoint = new Location("");

            serverPoint.setLatitude(serverTrack.getTrackPointList().get(i).getLatitude());
            serverPoint.setLongitude(serverTrack.getTrackPointList().get(i).getLongitude());

            // Points compare by exact equality of latitude and longitude, with no tolerance. For
            // example, three identical points on both sides return true and no redraw happens.
            final boolean equals = (pointFromMap.getLatitude() == serverPoint.getLatitude() && pointFromMap.getLongitude() == serverPoint.getLongitude());

            if (!equals) {
                return false;
            }
        }
        return true;
    }
    //endregion

    //region *************************** Events ***************************
    @Subscribe
    public void onEvent(AddPointEvent event) {
        // Each point added to a track triggers a live redraw of that track, which is skipped if
        // the point count is unchanged.
        drawLiveTrackingForFlight(event.getTrackId());
    }

    @Subscribe
    public void onEvent(GetTrackForFPEvent event) {
        TrackData serverTrack = event.getApiResponseGetTrack().getAndroidTrackData();

        // Acts only on a successful response with a track whose route id equals the current plan
        // id. TextUtils.equals treats two nulls as equal.
        if (event.getApiResponseGetTrack().getStatus().isSuccess() &&
                serverTrack != null && mCurrentFlight != null && TextUtils.equals(serverTrack.getRouteId(), mCurrentFlight.getPlanId())) {

            //redraw only if the server track differs from the local one
            if (!isServerTrackEqualsToLocalTrack(serverTrack)) {
                // The server points replace the recorded layer through actionDrawTrack.
                drawTrackPoints(trackPointsToMapObjects(serverTrack.getTrackPointList()));
            }
        }
    }

    private ArrayList<MapObjectInfo> trackPointsToMapObjects(List<TrackPoint> trackPoints) {
        ArrayList<MapObjectInfo> objectInfos = new ArrayList<>();
        // Null or empty input yields an empty list.
        if (trackPoints != null && trackPoints.size() > 0) {

            for (int i = 0; i < trackPoints.size(); i++) {

                TrackPoint trackPoint = trackPoints.get(i);
                Location location = new Location("");// providers NET & GPS not needed

                location.setLongitude(trackPoint.getLongitude());
                location.setLatitude(trackPoint.getLatitude());

                String timeStamp = trackPoint.getTimeOver();
                try {
                    // timeOver is parsed with SIMPLE_DATE_FORMAT into epoch milliseconds as a
                    // string. If parsing fails, the raw text is kept.
                    timeStamp = String.valueOf(TrackPointLocation.SIMPLE_DATE_FORMAT.parse(trackPoint.getTimeOver()).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                MapObjectInfo info = new MapObjectInfo(MapObjectType.TRACK_POINT, trackPoint.getPointId(),
                        timeStamp, location, 1, MapObjectSubType.DPN.name(), null, false);
                objectInfos.add(info);
            }
        }
        return objectInfos;
    }

    @Subscribe
    public void onEvent(SearchApWpAwCtJob.LocationSearchResultEvent event) {
        // Switches to the UI thread, since the dialog and toast must be shown there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Any results open the list dialog; an empty list shows a nothing-found toast
                // instead.
                if (event.getResults().size() > 0) {
                    showSearchResultsDialog(event.getResults());
                } else {
                    toast(R.string.msg_nothing_found);
                }
            }
        });
    }
    //endregion

    //region *************************** Location search ***************************
    private void performLocationSearch(Location location) {
        final JobManagerRR.JobStatusListener listener = new JobManagerRR.JobStatusListener() {
            @Override
            public void onJobStatus(JobStatus status) {
                // Any status other than UNKNOWN cancels every job tagged SearchAirportsJob.TAG. A
                // new search job then starts in every case, and its id is stored for the next
                // call.
                if (status != JobStatus.UNKNOWN) {
                    App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, SearchAirportsJob.TAG);
                    Log.i(TAG, "Search job canceled");
                }
                SearchApWpAwCtJob searchApWpAwCtJob = new SearchApWpAwCtJob(location);
                mSearchJobId = searchApWpAwCtJob.getId();
                App.getJobManager().addJobInBackground(searchApWpAwCtJob);
            }
        };
        App.getJobManager().getJobStatus(mSearchJobId, listener);
    }
    //endregion

}
