/*
 * Runs the flight-plan filing screen on top of a globe map that belongs to the host activity. User
 * input goes to two presenters, and the fragment draws whatever they ask for through the view
 * interfaces it implements. Arguments read in onCreate are passed to the QuickFilePresenterImpl
 * built in onCreateView, while QuickFileMapPresenterImpl handles taps, moves and point picks on
 * the globe. onStart registers EventBus, presenter subscriptions and globe listeners and queues
 * background jobs, and onStop removes them, so globe callbacks reach this fragment only while it
 * is started. Plan state is kept in the QuickFileModel and PlanDraft singletons, and a direct-to
 * target drives a separate info panel.
 */
package com.DradeNor.activity.quickfile.root;

import lorrevio.App;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import apinew.jobs.AircraftListJob;
import apinew.jobs.LoadFilingAddressesJob;

import com.DradeNor.OnBackPressListener;
import com.DradeNor.R;
import com.DradeNor.SearchAirportsJob;
import com.DradeNor.SearchApWpAwCtAdapter;
import com.DradeNor.activity.chart.ui.MapsListActivity;
import com.DradeNor.activity.data.core.DataUpdate;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.main.menu.MenuNavigation;
import com.DradeNor.activity.plans.dialog.TemplateNameDialog;
import com.DradeNor.activity.preferences.PreferencesActivity;
import com.DradeNor.activity.quickfile.CalculationUtils;
import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.activity.quickfile.QuickFileModel;
import com.DradeNor.activity.quickfile.TapOnMapDialog;
import com.DradeNor.activity.quickfile.chart.QuickFileChartFragment;
import com.DradeNor.activity.quickfile.event.EditPlanFinishedAdvancedEditEvent;
import com.DradeNor.activity.quickfile.form.QuickFileFormFragment;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnApplyStayListener;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnInsertWaypointListener;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnPickPointOnMapListener;
import com.DradeNor.activity.quickfile.root.insert.listeners.OnSelectPointListener;
import com.DradeNor.activity.quickfile.root.insert.model.RoutePointItem;
import com.DradeNor.activity.quickfile.root.route.editor.RouteEditorView;
import com.DradeNor.activity.quickfile.root.route.editor.instruction.OnApplySpeedAltitudeListener;
import com.DradeNor.activity.quickfile.root.route.editor.stay.StayPresenterImpl;
import com.DradeNor.activity.quickfile.root.route.validate.jobs.model.ApiValidateResponse;
import com.DradeNor.activity.quickfile.vre.VrePresenterImpl;
import com.DradeNor.activity.quickfile.vre.dialogs.SimpleVREBaseDialogActionListener;
import com.DradeNor.activity.quickfile.vre.dialogs.VREBaseDialogActionListener;
import com.DradeNor.activity.quickfile.vre.dialogs.VREPointMenuDialog;
import com.DradeNor.activity.quickfile.vre.dialogs.WarningSavePlanDialog;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.SearchResult;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.dialogs.OnActionClickListener;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.map.controls.MapControlsOverlayController;
import com.DradeNor.map.controls.MapSettingsOverlayController;
import com.DradeNor.map.features.GlobeFragment;
import com.DradeNor.map.features.SimpleGlobeClickListener;
import com.DradeNor.map.features.route.MapObjectConverter;
import com.DradeNor.utils.ScreenUtils;
import com.DradeNor.webview.WebViewDialogFragment;
import com.birbit.android.jobqueue.TagConstraint;
import com.google.android.material.snackbar.Snackbar;

import dialogs.FinalFileCheckDialogFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import screens.charts.ChartsSpinner;
import screens.charts.CoordinatesUtils;
import screens.charts.utils.CreatorUtils;

import org.greenrobot.eventbus.Subscribe;
import unnamed.StayPart;
import unnamed.RoutePart;
import com.dradenor.routeparser.model.IRoutePoint;
import unnamed.SpeedAltitudeInstruction;
import org.greenrobot.eventbus.EventBus;

import utils.CommonUrls;
import utils.LogUtils;
import utils.UserInfo;
import utils.Utils;

/**
 * Both presenters talk to this one fragment: QuickFilePresenterImpl through QuickFileView and
 * QuickFileMapPresenterImpl through QuickFileMapView. Back handling comes in through
 * OnBackPressListener, and route-editing dialogs through RouteEditorView.
 */
public class QuickFileFragment extends Fragment implements QuickFileView, QuickFileMapView, OnBackPressListener, RouteEditorView {
    public static final String TAG = QuickFileFragment.class.getSimpleName();
    /**
     * actionOpenSettings sets this action on the intent to PreferencesActivity.
     * RESULT_REQUEST_FOR_FILING is the request code that onActivityResult checks before it reads
     * commander and phone extras.
     */
    public static final String ACTION_GET_REQUIRED_FIELDS_FOR_FILING = "ACTION_GET_REQUIRED_FIELDS_FOR_FILING";
    public static final int RESULT_REQUEST_FOR_FILING = 50;

    public static final String BUNDLE_KEY_ACTION = "BUNDLE_KEY_ACTION";
    public static final String BUNDLE_KEY_FLIGHT_PLAN_PK = "BUNDLE_KEY_FLIGHT_PLAN_PK";
    public static final String BUNDLE_KEY_TEMPLATE_NAME = "BUNDLE_KEY_TEMPLATE_NAME";
    public static final String BUNDLE_KEY_IS_VFR = "BUNDLE_KEY_IS_VFR";

    /**
     * These are the values of BUNDLE_KEY_ACTION, and they are kept in QuickFileModel. onCreate
     * falls back to ACTION_OPEN_FLIGHT when the argument is absent. EDIT_TEMPLATE and
     * COPY_TEMPLATE turn the file button into a "use" button, both in initViews and in the click
     * handler. actionUseTemplate switches to USE_TEMPLATE, and actionSaveAsTemplate switches to
     * EDIT_TEMPLATE.
     */
    public static final byte ACTION_OPEN_FLIGHT = 1;
    public static final byte ACTION_REUSE_FLIGHT = 2;
    public static final byte ACTION_USE_TEMPLATE = 3;
    public static final byte ACTION_SAVE_AND_USE_TEMPLATE = 4;
    public static final byte ACTION_EDIT_TEMPLATE = 5;
    public static final byte ACTION_COPY_TEMPLATE = 6;
    /**
     * Shown in the direct-to time field when the current location has no speed or reports a speed
     * below 5, because no arrival time is computed then.
     */
    public static final String EMPTY_TIME_STRING = "--:--";

    /**
     * Tag that both showValidateRouteInProgressDialog and hideValidateRouteInProgressDialog pass
     * to DialogManager. Hiding the validation progress therefore targets that dialog and not the
     * untagged one used for saving.
     */
    public static final String VALIDATE_ROUTE_DIALOG_TAG = "VALIDATE_ROUTE";

    public ImageButton mBtnClose;

    /**
     * This is the parent ViewGroup handed to onCreateView, not this fragment's own root. The AirBP
     * tooltip is added to and removed from it.
     */
    public ViewGroup mContainer;
    public Button mBtnChartTab;
    public Button mBtnFormTab;
    public Button mBtnSave;
    public Button mBtnFile;
    public TextView mMapControlBtnWeatherModeText;
    public ImageView mWeatherBtnNextTimestampView;
    public TextView mBarTitleCisMode;
    public LinearLayout mllDirectToInfoPanel;
    public TextView mTvDirectToInfoWaypoint;
    public TextView mTvDirectToInfoDistance;
    public TextView mTvDirectToInfoBearing;
    public TextView mTvDirectToInfoTime;
    public TextView mWeatherPanelCurrentTimeStampText;
    public View mControlsRoot;
    public View mWeatherPanel;
    public ProgressBar mWeatherProgress;
    public SeekBar mWeatherSeekView;

    /**
     * Both child panes are taken from the child fragment manager in onCreateView. Every later
     * show, hide and setupViews call assumes they were found there.
     */
    public QuickFileChartFragment mQuickFileChartFragment;
    public QuickFileFormFragment mQuickFileFormFragment;
    public QuickFileMapPresenter mMapPresenter;
    public QuickFilePresenter mQFPresenter;
    public GlobeFragment mGlobeFragment;
    /**
     * Current direct-to target, or null when there is none. DrawDirectToEvent and
     * mActionChooseListener.onDirectTo set it, the overlay's clear action resets it, and
     * canShowDirectTo reads it.
     */
    public MapObjectInfo mDirectToPoint;
    public SearchApWpAwCtAdapter mSearchListAdapter;
    /**
     * Holds the AirBP tooltip while it is attached to mContainer. hideTooltip removes it and sets
     * this back to null, and its boolean result reports whether a tooltip was there.
     */
    public ViewGroup mViewDialogWaypoint;
    /**
     * The move snackbar and the pick snackbar share this field. Showing one replaces the
     * reference, so hideMovePointSnackBar dismisses whichever was shown last.
     */
    public Snackbar mMoveSnackbar;

    /**
     * Created on the first showSearchResultDialog call and reused after that.
     * mSearchItemClickListener dismisses it when a result is tapped.
     */
    public Dialog mSearchResultsDialog;
    /**
     * These three are filled from the arguments in onCreate and handed to the presenter
     * constructor in onCreateView. Without arguments they stay 0, null and false.
     */
    public int mFlightPk;
    public String mTemplateName;
    public boolean mIsVFR;

    public MapControlsOverlayController mapControlsOverlayController;
    public MapSettingsOverlayController mapSettingsOverlayController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called, where this screen replaces the shared
        // toolbar menu.
        setHasOptionsMenu(true);
        DataUpdate.fetchDataUpdate(getContext(), false);
        Bundle args = getArguments();
        if(args != null) {
            mFlightPk = args.getInt(BUNDLE_KEY_FLIGHT_PLAN_PK);
            mTemplateName = args.getString(BUNDLE_KEY_TEMPLATE_NAME);
            mIsVFR = args.getBoolean(BUNDLE_KEY_IS_VFR);
            // A missing action argument defaults to ACTION_OPEN_FLIGHT. The action is stored in
            // the QuickFileModel singleton, not in a field, so later reads in initViews and the
            // click listener see the same value.
            QuickFileModel.getInstance().setQuickFileAction(args.getByte(BUNDLE_KEY_ACTION, ACTION_OPEN_FLIGHT));
        }
        // The globe is found through getFragmentManager, the manager this fragment itself belongs
        // to, not the child manager. The globe must therefore already exist under
        // act_main_frg_globe, or the next call fails on null. A direct-to line from an earlier
        // screen is cleared as soon as this one opens.
        mGlobeFragment = (GlobeFragment) getFragmentManager().findFragmentById(R.id.act_main_frg_globe);
        mGlobeFragment.actionClearDirectTo();
        // mSearchItemClickListener is a field initializer, so it already exists when onCreate runs
        // and the adapter never gets null.
        mSearchListAdapter = new SearchApWpAwCtAdapter(getContext(), mSearchItemClickListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LogUtils.LOGD(TAG, "onCreateOptionsMenu");
        // Clears menu entries left by other screens before inflating this one. The shared activity
        // toolbar is then adjusted: the spinner is hidden, the title is set, and three buttons
        // become INVISIBLE, which keeps their layout space.
        menu.clear();
        inflater.inflate(R.menu.menu_quick_file, menu);
        Toolbar toolbar = getActivity().findViewById(R.id.act_main_toolbar);
        ChartsSpinner planetsSpinner = toolbar.findViewById(R.id.planets_spinner);
        planetsSpinner.setVisibility(View.GONE);
        TextView barTitle = toolbar.findViewById(R.id.bar_title);
        barTitle.setVisibility(View.VISIBLE);
        barTitle.setText(R.string.lbl_file);
        ((ImageButton) toolbar.findViewById(R.id.quickFile)).setVisibility(View.INVISIBLE);
        ((ImageButton) toolbar.findViewById(R.id.trackingButton)).setVisibility(View.INVISIBLE);
        ((ImageButton) toolbar.findViewById(R.id.drawingOpenButton)).setVisibility(View.INVISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for isAirBPMarker and hideTooltip, which attach the AirBP tooltip to this parent.
        mContainer = container;
        View view = inflater.inflate(R.layout.frg_quick_file, container, false);
        // The CIS hint lives in the activity toolbar, not in this layout. showCISModeHint and
        // hideCISModeHint toggle it on resume and pause.
        mBarTitleCisMode = getActivity().findViewById(R.id.act_main_toolbar).findViewById(R.id.bar_title_cis);
        mControlsRoot = view.findViewById(R.id.frg_quick_file_header_root);

        mBtnClose = view.findViewById(R.id.view_quick_file_header_btn_close);
        mBtnChartTab = view.findViewById(R.id.view_quick_file_header_btn_chart);
        mBtnFormTab = view.findViewById(R.id.view_quick_file_header_btn_form);
        mBtnSave = view.findViewById(R.id.view_quick_file_header_btn_save_flight);
        mBtnFile = view.findViewById(R.id.view_quick_file_header_btn_file_flight);
        mMapControlBtnWeatherModeText = view.findViewById(R.id.frg_quick_file_set_weather_mode);
        mllDirectToInfoPanel = view.findViewById(R.id.view_direct_to_bar_info);
        mTvDirectToInfoWaypoint = view.findViewById(R.id.view_direct_to_bar_waypoint);
        mTvDirectToInfoDistance = view.findViewById(R.id.view_direct_to_bar_distance);
        mTvDirectToInfoBearing = view.findViewById(R.id.view_direct_to_bar_bearing);
        mTvDirectToInfoTime = view.findViewById(R.id.view_direct_to_bar_time);
        mWeatherPanelCurrentTimeStampText = view.findViewById(R.id.frg_quick_file_set_weather_radar_timestamp);
        mWeatherBtnNextTimestampView = view.findViewById(R.id.frg_quick_file_set_weather_radar_btn_play_stop_weather);
        mWeatherProgress = view.findViewById(R.id.frg_quick_file_loading_pb);
        // Tints only the indeterminate spinner of the weather loading bar, using a MULTIPLY colour
        // filter.
        mWeatherProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_green_weather),
                PorterDuff.Mode.MULTIPLY);

        mWeatherPanel = view.findViewById(R.id.frg_quick_file_set_weather_radar_bar);
        mWeatherSeekView = view.findViewById(R.id.frg_quick_file_set_weather_radar_seek_timestamp);
        mWeatherSeekView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded. onUpdateCurrentTimestamp also calls setProgress,
                // which reports fromUser as false, so the globe's own timestamp updates do not
                // loop back into actionShowTimePoint.
                if (fromUser) {
                    mGlobeFragment.actionShowTimePoint(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Both child fragments are declared in frg_quick_file and are looked up by container id
        // right after inflation, before the presenters that drive them are built.
        mQuickFileChartFragment = (QuickFileChartFragment) getChildFragmentManager().findFragmentById(R.id.frg_quick_file_chart_frg_container);
        mQuickFileFormFragment = (QuickFileFormFragment) getChildFragmentManager().findFragmentById(R.id.frg_quick_file_form_frg_container);
        mMapPresenter = new QuickFileMapPresenterImpl(this);
        mMapPresenter.subscribeOnEvents();
        // The presenter gets the argument values read in onCreate. Both presenters subscribe here,
        // and again on every onStart after onStop has unsubscribed them.
        mQFPresenter = new QuickFilePresenterImpl(getContext(), this, mFlightPk, mIsVFR, mTemplateName);
        mQFPresenter.subscribeOnEvents();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final QuickFileFragment thisFragment = this;
        // Each overlay callback maps a control's selected state onto the matching globe layer
        // call. thisFragment is used to reach the globe from inside the anonymous listener.
        mapControlsOverlayController = new MapControlsOverlayController(view, new MapControlsOverlayController.OnActionListener() {

            @Override
            public void onSelectWaypointsState(int state) {
                thisFragment.mGlobeFragment.actionShowWaypointsState(state);
            }

            @Override
            public void onSelectAirportsState(int state) {
                thisFragment.mGlobeFragment.actionShowAirportsState(state);
            }

            @Override
            public void onSelectAirwaysState(int state) {
                thisFragment.mGlobeFragment.actionShowAirwaysState(state);
            }

            @Override
            public void onSelectWeatherState(int state) {
                thisFragment.mGlobeFragment.actionShowWxState(state);
            }

            @Override
            public void onOpenCharts() {
                // Resets the globe event timer before leaving for the charts list, which is opened
                // with the only-purchased flag set to true.
                thisFragment.mGlobeFragment.resetGlobeEventTimer();
                Intent mapsList = new Intent(getActivity(), MapsListActivity.class);
                mapsList.putExtra("BUNDLE_KEY_BOOLEAN_SHOW_ONLY_PURCHASED", true);
                startActivity(mapsList);
            }

            @Override
            public void onOpenScratchpad() {
                ((MainActivity)getActivity()).actionShowHideScratchpad();
            }
        });
        mapSettingsOverlayController = new MapSettingsOverlayController(view, new MapSettingsOverlayController.OnActionListener() {
            @Override
            public void onActionSearch() {
                // The search dialog goes through the child fragment manager. On selection the
                // globe first focuses on the point's location. The map presenter receives the
                // point 500 ms later, through a Handler created on the calling thread.
                DialogManager.showSearchPointDialog(getChildFragmentManager(),
                        new OnSelectPointListener() {
                            @Override
                            public void onSelected(IRoutePoint point) {
                                mGlobeFragment.actionFocusOnLocation(point.getLocation());
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMapPresenter.onSelectPoint(point);
                                    }
                                }, 500);
                            }
                        });
            }

            @Override
            public void onActionFocusRoute(int currentState) {
                mGlobeFragment.actionFocusOnRoute(currentState);
            }

            @Override
            public void onActionFocusLocation(int currentState) {
                // Controller state 0 starts focusing with true, state 1 starts focusing with
                // false, and any other value stops focusing.
                if (currentState == 0) {
                    mGlobeFragment.startFocusingOnCurrentLocation(true);
                } else if (currentState == 1) {
                    mGlobeFragment.startFocusingOnCurrentLocation(false);
                } else {
                    mGlobeFragment.stopFocusingOnCurrentLocation();
                }
            }

            @Override
            public void onActionClearDirectTo() {
                // Resets both the local target and the globe drawing, so canShowDirectTo becomes
                // false for later panel updates.
                mDirectToPoint = null;
                mGlobeFragment.actionClearDirectTo();
            }
        });
        // Focusing on the current location is off when the screen opens. The location focus
        // control turns it back on.
        mGlobeFragment.stopFocusingOnCurrentLocation();
    }

    private void hideCISModeHint() {
        if (mBarTitleCisMode != null) {
            mBarTitleCisMode.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only from the Runnable that updateDirectToInfo posts. When both a target and a current
     * location exist, it fills waypoint, distance, bearing and time. Otherwise it hides the panel
     * and clears all four text fields, so stale values never remain.
     */
    private void callUpdateDirectToInfoInHandler() {
        if (canShowDirectTo()) {
            Location locationPoint = mDirectToPoint.getLocation();
            mllDirectToInfoPanel.setVisibility(View.VISIBLE);
            // Airport targets are labelled with the ICAO code first, then the airport name. An
            // unknown URN or an airport with both fields empty falls back to the map object's own
            // name.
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
            double distanceMeters = mGlobeFragment.getCurrentLocation().distanceTo(locationPoint);
            // meters per nautical mile
            int distanceNm = (int) Math.round(distanceMeters / 1852.0);
            mTvDirectToInfoDistance.setText(distanceNm + " NM");
            // bearingTo gives degrees as a float. It is rounded to an int and turned into text by
            // CalculationUtils.bearingToName.
            int bearing = Math.round(mGlobeFragment.getCurrentLocation().bearingTo(locationPoint));
            mTvDirectToInfoBearing.setText(getString(R.string.frg_chart_info_track_degrees, CalculationUtils.bearingToName(bearing)));
            String time = EMPTY_TIME_STRING;
            // Android Location speed is in metres per second, so an arrival time is computed only
            // at 5 m/s or more. Hours are the rounded NM divided by whole knots in float division.
            // For example, 30 NM at a knot value of 120.9, truncated to 120 by intValue, gives
            // 0.25 h, which Utils.getFormattedTime turns into text.
            if (mGlobeFragment.getCurrentLocation().hasSpeed() && mGlobeFragment.getCurrentLocation().getSpeed() >= 5) {
                float timeHours = ((float) distanceNm) / CoordinatesUtils.metersToKnot(mGlobeFragment.getCurrentLocation().getSpeed()).intValue();
                time = Utils.getFormattedTime(timeHours);
            }
            mTvDirectToInfoTime.setText(time);
        } else {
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigurationChange(newConfig);
    }

    /**
     * Called from onConfigurationChanged and from onStart. The map overlays are shown only when
     * the form is closed and the device is not a phone in landscape. Header width is left
     * unchanged when smallestScreenWidthDp is 720 or more.
     */
    private void handleConfigurationChange(@NonNull Configuration configuration) {
        // Returns before touching the presenter when no configuration is given.
        if(configuration == null) return;
        boolean formOpened = mQFPresenter.isFormOpened();
        boolean isPhoneLandscape =
                getContext() != null
                && !ScreenUtils.isTablet(getContext())
                && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Same overlay rule as showFileFragment, recomputed from the new configuration instead of
        // the current resources.
        showHideMapOverlay(!formOpened && !isPhoneLandscape);

        if (configuration.smallestScreenWidthDp >= 720) {
            return;
        }

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // screenWidthDp times density gives pixels. For example, 800 dp at density 2 is 1600
            // px, and with a menu_button_width of 96 px the header gets 1600 - 192 = 1408 px,
            // leaving room for one menu button on each side.
            int dpWidth = (int) (configuration.screenWidthDp * getResources().getDisplayMetrics().density);
            mControlsRoot.getLayoutParams().width = dpWidth - 2 * getResources().getDimensionPixelSize(R.dimen.menu_button_width);
        } else {
            mControlsRoot.getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        // Needed because only the LayoutParams object was changed. Without requestLayout the new
        // width is not applied until something else triggers a layout pass.
        mControlsRoot.requestLayout();
    }

    @Override
    public void fillViews() {
        mQuickFileChartFragment.setupViews();
        mQuickFileFormFragment.setupViews();
    }

    @Override
    public void initViews() {
        // All five header buttons share mOnQuickFileClickListener, which decides what to do from
        // the view id.
        mBtnClose.setOnClickListener(mOnQuickFileClickListener);
        mBtnChartTab.setOnClickListener(mOnQuickFileClickListener);
        mBtnFormTab.setOnClickListener(mOnQuickFileClickListener);
        mBtnSave.setOnClickListener(mOnQuickFileClickListener);
        mBtnFile.setOnClickListener(mOnQuickFileClickListener);

        byte quickFileAction = QuickFileModel.getInstance().getQuickFileAction();
        // The label must agree with the click handler. For both template actions the button is
        // labelled "use" and calls onActionClickUse. Otherwise it reads file, or file-on-dev when
        // CommonUrls.use_live_server is false.
        if (quickFileAction == ACTION_EDIT_TEMPLATE || quickFileAction == ACTION_COPY_TEMPLATE) {
            mBtnFile.setText(R.string.lbl_use);
        } else {
            mBtnFile.setText(CommonUrls.use_live_server ? R.string.lbl_file : R.string.lbl_file_on_dev);
        }
        mWeatherBtnNextTimestampView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGlobeFragment.actionStartStopWeatherAnimation();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mQFPresenter.onActionResume();
        // When the local base data is empty, a snackbar offers to open the data screen.
        if (Db.getBaseDataSQL().isBaseDataEmpty()) {
            showSnackBarDataUpdate();
        }
        hideKeyboard();
        showCISModeHint();
    }

    @Override
    public void onPause() {
        // The presenter is told first. After super.onPause, any move, pick or edit-on-map mode is
        // cancelled, so none of them is still active once the screen is paused.
        mQFPresenter.onActionPause();
        super.onPause();
        mMapPresenter.onActionCancelMove();
        mMapPresenter.onActionCancelPickOnMap();
        mMapPresenter.onActionCancelEditOnMap();
        hideCISModeHint();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus.getDefault().register adds this fragment, and onStop unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Each start re-subscribes both presenters, matching the unsubscribes in onStop. It also
        // queues filing-address and aircraft-list jobs in the background, the latter for the
        // signed-in user's email.
        mQFPresenter.subscribeOnEvents();
        mMapPresenter.subscribeOnEvents();
        App.getJobManager().addJobInBackground(new LoadFilingAddressesJob());
        App.getJobManager().addJobInBackground(new AircraftListJob(UserInfo.getInstance().getEmail()));
        // Applies the current configuration at every start, so overlay visibility and header width
        // match the screen even when no onConfigurationChanged call came while stopped.
        handleConfigurationChange(getResources().getConfiguration());
        // The globe listeners are attached only while started. onStop detaches both, so globe
        // events never reach this fragment when it is stopped.
        mGlobeFragment.setGlobeStateListener(globeStateListener);
        mGlobeFragment.subscribeGlobeClickListener(mSimpleGlobeClickListener);
        mGlobeFragment.actionClearSearchResult();
        mGlobeFragment.actionCheckData();
    }

    @Override
    public void onStop() {
        // Undoes onStart: EventBus, presenter subscriptions, then globe listeners. After
        // super.onStop, any background job tagged SearchAirportsJob.TAG is cancelled.
        EventBus.getDefault().unregister(this);
        mQFPresenter.unSubscribeFromEvents();
        mMapPresenter.unSubscribeFromEvents();
        mGlobeFragment.unsubscribeGlobeClickListener();
        mGlobeFragment.clearGlobeStateListener();
        super.onStop();
        App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, SearchAirportsJob.TAG);
    }

    @Override
    public boolean onBackPress() {
        // Clears the route, direct-to, search result, track and live track layers and hides the
        // tooltip. The result handed back to the back handler is whatever onActionCancelMove
        // returns.
        mGlobeFragment.actionClearRoute();
        mGlobeFragment.actionClearDirectTo();
        mGlobeFragment.actionClearSearchResult();
        mGlobeFragment.actionClearTrack();
        mGlobeFragment.actionClearLiveTrack();
        mMapPresenter.actionHideTooltip();
        return mMapPresenter.onActionCancelMove();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The plan draft is cleared when the view is destroyed, after super.onDestroyView, and not
        // in onDestroy.
        mQFPresenter.clearPlanDraft();
    }

    /**
     * Builds a configured stay from the given part, duration and remark through configStay, then
     * swaps it into QuickFileModel with replaceStay.
     */
    private void replaceStayPoint(@NonNull StayPart stay, String timeStay, String remark) {
        QuickFileModel.getInstance().replaceStay(
                QuickFileModel.getInstance().configStay(stay, timeStay, remark)
        );
    }

    @Override
    public void hideKeyboard() {
        if(getActivity() != null) {
            ((MainActivity) getActivity()).hideKeyboard();
        }
    }

    @Override
    public void onEditInstructions(@NonNull final IRoutePoint point, @NonNull final SimpleVREBaseDialogActionListener listener) {
        // Route dialogs go through getFragmentManager, the manager that also holds the tagged
        // dialogs isDialogShowing looks for. Search and web view dialogs use the child manager
        // instead.
        DialogManager.showEditVREInstructionDialog(getFragmentManager(), point, listener);
    }

    @Override
    public void onShowInstructions(@Nullable SpeedAltitudeInstruction instruction, @NonNull IRoutePoint point, @NonNull OnApplySpeedAltitudeListener listener) {
        DialogManager.showSpeedAltitudeChangeDialog(getFragmentManager(), instruction, point, listener);
    }

    @Override
    public void showOffBlockTimeInPast() {
        mQuickFileFormFragment.showOffBlockTimeInPast();
    }

    @Override
    public void onUpdateAircraftIcon() {
    }

    @Subscribe
    public void onEvent(VrePresenterImpl.DrawDirectToEvent event) {
        mapSettingsOverlayController.showHideClearDirectTo(true);
        mDirectToPoint = MapObjectConverter.convertPoint(event.getPoint());
        mGlobeFragment.actionDrawDirectTo(mDirectToPoint, mGlobeFragment.getCurrentLocation());
    }

    private void showCISModeHint() {
        // Reads the boolean "cisIntegration" from the shared preference file, defaulting to false,
        // and shows the toolbar hint only when it is true.
        boolean cisState = SharedPreferencesManager.getInstance(getActivity())
                .getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID).getBoolean("cisIntegration", false);
        if (mBarTitleCisMode != null) {
            mBarTitleCisMode.setVisibility(cisState ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showNewPointDialog(IRoutePoint point, Location start, IRoutePoint destination) {
        // No new dialog opens while a point dialog is already showing. isAirBPMarker runs only
        // when no dialog is showing, and for an AirBP point it shows a tooltip instead of the
        // dialog.
        if (!isDialogShowing() && !isAirBPMarker(point)) {
            DialogManager.showTapOnMapDialog(getFragmentManager(), point, start, mActionChooseListener);
        }
    }

    @Override
    public void showNewPointIFRDialog(IRoutePoint point, Location location, IRoutePoint routePoint) {
        if (!isDialogShowing() && !isAirBPMarker(point)) {
            DialogManager.showTapOnMapIFRDialog(getFragmentManager(), point, location, mActionChooseListener);
        }
    }

    @Override
    public boolean isDialogShowing() {
        // Counts a dialog only when its fragment is found by tag, its Dialog exists and is
        // showing. A fragment that is added but has no Dialog yet, or whose Dialog is hidden, does
        // not block a new dialog.
        VREPointMenuDialog vrePointDialog = (VREPointMenuDialog) getFragmentManager().findFragmentByTag(VREPointMenuDialog.TAG);
        TapOnMapDialog tapDialog = (TapOnMapDialog) getFragmentManager().findFragmentByTag(TapOnMapDialog.TAG);
        return (vrePointDialog != null && vrePointDialog.getDialog() != null && vrePointDialog.getDialog().isShowing()) ||
                (tapDialog != null && tapDialog.getDialog() != null && tapDialog.getDialog().isShowing());
    }

    /**
     * This check also has a side effect: for an AirBP point it builds a tooltip and attaches it.
     * The getParent test keeps a view that already has a parent from being added again, which
     * Android would reject with an IllegalStateException. The method returns true even when no
     * tooltip view was created.
     */
    private boolean isAirBPMarker(IRoutePoint routePoint) {
        // 530 is the AirBP point type
        if (530 == routePoint.getType()) {
            mViewDialogWaypoint = CreatorUtils.createAirBpTooltip(getContext(), routePoint);
            if(mViewDialogWaypoint != null && mViewDialogWaypoint.getParent() == null) {
                mContainer.addView(mViewDialogWaypoint);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hideTooltip() {
        // Returns true only when a tooltip was attached and has now been removed.
        if(mViewDialogWaypoint != null) {
            mContainer.removeView(mViewDialogWaypoint);
            mViewDialogWaypoint = null;
            return true;
        }
        return false;
    }

    @Override
    public void selectFormTabButton() {
        // The selected tab gets the untitled drawable and the other tab plain black.
        // selectChartTabButton is the mirror image.
        mBtnFormTab.setBackgroundResource(R.drawable.untitled);
        mBtnChartTab.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void selectChartTabButton() {
        mBtnFormTab.setBackgroundColor(Color.BLACK);
        mBtnChartTab.setBackgroundResource(R.drawable.untitled);
    }

    @Override
    public void actionOpenFlights() {
        // These navigation calls do nothing when the host is not a MainActivity, because of the
        // instanceof guard.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openTemplatesTab();
        }
    }

    @Override
    public void actionOpenCharts(int airportPk) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).actionOpenCharts(airportPk);
        }
    }

    @Override
    public void actionOpenCharts(String url) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).actionOpenCharts(url);
        }
    }

    @Override
    public void showProgressDialog(boolean quickFile) {
        // Shows the plan-saving message when quickFile is true and the template-saving message
        // otherwise.
        DialogManager.showSavingPlanProgressDialog(getFragmentManager(), getString(quickFile ?
                R.string.dlg_saving_plan_in_progress_message : R.string.dlg_saving_template_in_progress_message));
    }

    @Override
    public void showProgressDialogWithCustomText(String message) {
        // DialogManager receives the current lifecycle state together with the message.
        DialogManager.showProgressDialogWithTitle(getLifecycle().getCurrentState(), getFragmentManager(), message);
    }

    @Override
    public void hideProgressDialog() {
        DialogManager.hideProgressDialog(getFragmentManager());
    }

    @Override
    public void hideProgressDialogWithCustomText() {
        DialogManager.hideProgressDialogWithTitle(getFragmentManager());
    }

    @Override
    public void showPlanFiledDialog() {
        DialogManager.showPlanFiledDialog(getFragmentManager());
    }

    @Override
    public void showEditPointDialog(@NonNull RoutePart requestPoint, @NonNull OnSelectPointListener selectListener, @NonNull OnPickPointOnMapListener pickListener) {
        DialogManager.showEditWaypointDialog(getFragmentManager(), requestPoint, selectListener, pickListener);
    }

    @Override
    public void showInsertAfterDialog(@Nullable IRoutePoint fromPoint, @NonNull OnSelectPointListener selectListener, @NonNull OnPickPointOnMapListener pickListener) {
        DialogManager.showInsertAfterWaypointDialog(getFragmentManager(), fromPoint, selectListener, pickListener);
    }

    @Override
    public void showInsertWaypointDialog(@NonNull IRoutePoint insertedPoint, @Nullable RoutePointItem selected, @NonNull List<RoutePointItem> list, @NonNull OnInsertWaypointListener listener) {
        DialogManager.showInsertWaypointDialog(getFragmentManager(), insertedPoint, selected, list, listener);
    }

    @Override
    public void showFocusOnRoute(boolean currentSelectedPoint) {
        // The settings controller is null until onViewCreated, so it is checked here. The globe is
        // still focused on the route with state 0.
        if (mapSettingsOverlayController != null) {
            mapSettingsOverlayController.showRouteFocus(currentSelectedPoint);
        }
        mGlobeFragment.actionFocusOnRoute(0);
    }

    @Override
    public void showAddStayDialog(final IRoutePoint routePoint) {
        // On apply, the remark is recorded through StayModeUtils.addStayReason. The stay is then
        // set on the point if QuickFileModel already holds it, and added as a new stay otherwise.
        DialogManager.showInsertStayDialog(getFragmentManager(),
                routePoint, new OnApplyStayListener() {
                    @Override
                    public void onApplyStayInfo(String timeStay, String remark) {
                        LogUtils.LOGD(TAG, "duration: " + timeStay + "reason: " + remark + "point:" + String.valueOf(routePoint));
                        new StayModeUtils().addStayReason(remark);
                        if(QuickFileModel.getInstance().hasPoint(routePoint)) {
                            QuickFileModel.getInstance().setStay(routePoint, timeStay, remark);
                        } else {
                            QuickFileModel.getInstance().addStay(routePoint, timeStay, remark);
                        }
                    }
                });
    }


    @Override
    public void actionUseTemplate() {
        // Switches the action and relabels the button to file, so the next header tap goes to
        // onActionClickFile instead of onActionClickUse.
        QuickFileModel.getInstance().setQuickFileAction(ACTION_USE_TEMPLATE);
        mBtnFile.setText(CommonUrls.use_live_server ? R.string.lbl_file : R.string.lbl_file_on_dev);
    }

    @Override
    public void actionSaveAsTemplate() {
        final QuickFileFragment thisFragment = this;
        // Opens the name dialog with an empty name. On apply, the action becomes
        // ACTION_EDIT_TEMPLATE, the name is written to both the form and PlanDraft, and only then
        // is saving started.
        TemplateNameDialog.newInstance("", new TemplateNameDialog.ActionListener() {
            @Override
            public void onActionApply(@NonNull String templateName) {
                QuickFileModel.getInstance().setQuickFileAction(ACTION_EDIT_TEMPLATE);
                mQuickFileFormFragment.setPlanLabel(templateName);
                PlanDraft.getInstance().setPlanLabel(templateName);
                mQFPresenter.onActionSaveValidTemplate();
            }
        }).showDialog(thisFragment.getFragmentManager());
    }

    @Override
    public void commitPlanDraft() {
        mQuickFileFormFragment.commitPlanDraft();
    }

    @Override
    public void showFileSaveDialog(boolean isFileFlight, boolean noInternet, PlanDraft planDraft,  FinalFileCheckDialogFragment.Listener listener, boolean onlyCustomFields) {
        // Passes every argument through and adds true as a fixed argument.
        DialogManager.showSaveAndFileConfirmDialog(getFragmentManager(), isFileFlight, noInternet, planDraft, listener, true, onlyCustomFields);
    }

    @Override
    public void showSaveTemplateOfflineDialog(boolean isCreated) {
        // isCreated picks the message for creating offline versus editing offline. The flight
        // variant below follows the same rule.
        DialogManager.showNoInternetConnectionNewDialog(getFragmentManager(), isCreated ? getString(R.string.msg_template_create_offline) :
                getString(R.string.msg_template_edit_offline));
    }

    @Override
    public void showSaveFlightOfflineDialog(boolean isCreated) {
        DialogManager.showNoInternetConnectionNewDialog(getFragmentManager(), isCreated ? getString(R.string.msg_flight_create_offline) :
                getString(R.string.msg_flight_edit_offline));
    }

    @Override
    public void showNoInternetConnection() {
        DialogManager.showNotConnectedToInternetDialog(getFragmentManager());
    }

    @Override
    public void showNotEnoughDataToFile(OnActionClickListener actionClickListener) {
        DialogManager.showNotEnoughDataToFileDialog(getFragmentManager(), actionClickListener);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void showSnackBar(String text) {
        if (getActivity() != null) {
            // LENGTH_LONG is overridden to 5000 ms by setDuration, and the lint suppression covers
            // that raw duration. The snackbar is attached to the activity content view and is
            // skipped when the fragment is detached.
            Snackbar.make(getActivity().findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).setDuration(5000).show();
        }
    }

    @Override
    public void closeQuickFile() {
        // The host activity must implement MenuNavigation, because the cast is not guarded.
        if (getActivity() != null) {
            ((MenuNavigation) getActivity()).actionOpenFlights();
        }
    }

    @Override
    public void showChartFragment(boolean showIt) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Calls onResume on the chart fragment directly. It runs before the transaction, which
        // commit only schedules, has shown the fragment.
        if (showIt) {
            transaction.show(mQuickFileChartFragment);
            mQuickFileChartFragment.onResume();
        } else {
            transaction.hide(mQuickFileChartFragment);
        }
        transaction.commit();
    }

    @Override
    public void showFileFragment(boolean showIt) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (showIt) {
            // onShowForm runs before the form is shown. The overlay rule matches
            // handleConfigurationChange: the overlay is hidden while the form is visible or the
            // device is a phone in landscape.
            mQuickFileFormFragment.onShowForm();
            transaction.show(mQuickFileFormFragment);
        } else {
            transaction.hide(mQuickFileFormFragment);
        }
        transaction.commit();
        boolean isPhoneLandscape =
                getContext() != null
                        && !ScreenUtils.isTablet(getContext())
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        showHideMapOverlay(!showIt && !isPhoneLandscape);
    }

    @Override
    public void showTapOnPointDialog(@NonNull IRoutePoint point, @NonNull RoutePart routePart, @NonNull VREBaseDialogActionListener listener) {
        // Only one point dialog at a time: the call is ignored while a VRE point or tap dialog is
        // showing.
        if (!isDialogShowing()) {
            DialogManager.showVREPointDialog(getFragmentManager(), point, routePart, listener);
        }
    }

    @Override
    public void showTapOnPointIFRDialog(@NonNull IRoutePoint point, @NonNull RoutePart routePart, @NonNull VREBaseDialogActionListener listener) {
        if (!isDialogShowing()) {
            DialogManager.showVREPointIFRDialog(getFragmentManager(), point, routePart, listener);
        }
    }

    @Override
    public void showEditStayDialog(IRoutePoint point, RoutePart routePart) {
        // routePart must be a StayPart, otherwise the cast throws ClassCastException. The dialog
        // result goes through replaceStayPoint into QuickFileModel.
        final StayPart part = (StayPart) routePart;
        DialogManager.showEditStayVREDialog(getFragmentManager(), point, part, new OnApplyStayListener() {
            @Override
            public void onApplyStayInfo(String duration, String remark) {
                LogUtils.LOGD(TAG, "duration: " + duration + "reason: " + remark + "point:" + String.valueOf(point));
                replaceStayPoint(part, remark, duration);
            }
        });
    }

    @Override
    public void actionOpenSettings(boolean isEditTemplate) {
        Intent intent = new Intent(getActivity(), PreferencesActivity.class);
        intent.setAction(ACTION_GET_REQUIRED_FIELDS_FOR_FILING);
        // Only the template-edit path waits for a result, which onActivityResult uses to continue
        // filing. Otherwise settings open without a callback.
        if (isEditTemplate) {
            startActivityForResult(intent, RESULT_REQUEST_FOR_FILING);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void showWarningMenuDialog(WarningSavePlanDialog.Action action, WarningSavePlanDialog.OnItemClickListener listener) {
        DialogManager.showWarningSavePlanDialog(getFragmentManager(), action, listener);
    }

    @Override
    public void showLimitStayDialog() {
        DialogManager.showStayLimitDialog(getFragmentManager());
    }

    @Override
    public void showSupportScreen() {
        ((MenuNavigation) getActivity()).actionOpenSupport();
    }

    private void showSnackBarDataUpdate() {
        // Does nothing when detached. The action button, in red text, dismisses the snackbar and
        // opens the data screen through MenuNavigation.
        if(getActivity() == null) return;
        @SuppressLint("WrongConstant") final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.msg_data_out_of_date, Snackbar.LENGTH_LONG);
        snackbar.setDuration(5000);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction(getString(R.string.lbl_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                ((MenuNavigation) getActivity()).actionOpenData();
            }
        });
        snackbar.show();
    }

    private void showHideMapOverlay(boolean showHide) {
        // Both controllers are created in onViewCreated, so this may only run after that. onStart
        // and the presenter-driven calls come later in the lifecycle.
        mapSettingsOverlayController.showHideOverlay(showHide);
        mapControlsOverlayController.showHideOverlay(showHide);
    }

    private void showMovePointSnackBar() {
        if(getActivity() == null) return;
        // Stays on screen until cancelled or hidden. Its cancel button tells the map presenter to
        // cancel the move.
        mMoveSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.msg_move_point_on_map, Snackbar.LENGTH_INDEFINITE);
        mMoveSnackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.rr_light_grey_two));
        mMoveSnackbar.setAction(getString(R.string.lbl_text_cancel_uppercase), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoveSnackbar.dismiss();
                mMapPresenter.onActionCancelMove();
            }
        }).show();
    }

    private void showPickPointOnMapSnackBar() {
        if(getActivity() == null) return;
        // activatePickPointOnMapMode and activateEditPointOnMapMode both show this same pick
        // snackbar.
        mMoveSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.msg_pick_point_on_map, Snackbar.LENGTH_INDEFINITE);
        mMoveSnackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.rr_light_grey_two));
        mMoveSnackbar.setAction(getString(R.string.lbl_text_cancel_uppercase), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMoveSnackbar.dismiss();
                mMapPresenter.onActionCancelPickOnMap();
            }
        }).show();
    }

    private void hideMovePointSnackBar() {
        if(mMoveSnackbar != null) {
            mMoveSnackbar.dismiss();
        }
    }

    private void hideFragments() {
        // The presenter hides the panes and returns a value describing what it hid. That value is
        // kept so showFragments can restore the same panes.
        mFragmentsVisibleState = mQFPresenter.onActionHideFragments(mFragmentsVisibleState);
    }

    private void showFragments() {
        // Hands back the value saved by hideFragments, then resets it to 0. A show without a
        // preceding hide therefore passes 0.
        mQFPresenter.onActionShowFragments(mFragmentsVisibleState);
        mFragmentsVisibleState = 0;
    }

    @Override
    public void activateMovePointMode(IRoutePoint fromPoint) {
        // Entering a map mode highlights the point, shows the cancellable snackbar and hides the
        // panes so the globe is free. deactivateMovePointMode undoes the same three steps in that
        // order.
        mGlobeFragment.actionHighlightPoint(fromPoint);
        showMovePointSnackBar();
        hideFragments();
    }

    @Override
    public void deactivateMovePointMode() {
        mGlobeFragment.clearHighlightPoint();
        hideMovePointSnackBar();
        showFragments();
    }

    @Override
    public void activatePickPointOnMapMode() {
        showPickPointOnMapSnackBar();
        hideFragments();
    }

    @Override
    public void deactivatePickPointOnMapMode() {
        hideMovePointSnackBar();
        showFragments();
    }

    @Override
    public void hideValidateRouteInProgressDialog() {
        // Uses VALIDATE_ROUTE_DIALOG_TAG so that only the validation progress dialog is removed.
        DialogManager.hideProgressDialogWithTitle(VALIDATE_ROUTE_DIALOG_TAG, getFragmentManager());
    }

    @Override
    public void showValidateRouteResultDialog(@NonNull ApiValidateResponse.Data data) {
        DialogManager.showValidateRouteResultDialog(getFragmentManager(), data);
    }

    @Override
    public void showValidateRouteInProgressDialog(@NonNull String text) {
        DialogManager.showProgressDialogWithTitle(getLifecycle().getCurrentState(), VALIDATE_ROUTE_DIALOG_TAG, getFragmentManager(), text);
    }

    @Override
    public void openPageViewDialog(String url, WebViewDialogFragment.OnCloseListener listener) {
        // Unlike the point dialogs, the web view is shown through the child fragment manager.
        DialogManager.showWebViewDialog(getChildFragmentManager(), url, false, listener);
    }

    @Override
    public void activateEditPointOnMapMode() {
        showPickPointOnMapSnackBar();
        hideFragments();
    }

    @Override
    public boolean isProgressDialogVisible() {
        return DialogManager.isProgressDialogVisible(getFragmentManager());
    }

    @Override
    public void deactivateEditPointOnMapMode() {
        hideMovePointSnackBar();
        showFragments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the settings request from actionOpenSettings when it returned RESULT_OK
        // with data. Commander and phone go into PlanDraft, the form is refreshed to show them,
        // and filing continues. super is called in every case.
        if(requestCode == RESULT_REQUEST_FOR_FILING && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String commander = data.getStringExtra("BUNDLE_KEY_STRING_COMMANDER");
                PlanDraft.getInstance().setCommander(commander);
                String phone = data.getStringExtra("BUNDLE_KEY_STRING_PHONE");
                PlanDraft.getInstance().setPhone(phone);
                mQuickFileFormFragment.setupViews();
                mQFPresenter.onActionContinueFiling();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One instance serves both the VFR and IFR tap-on-map dialogs. Most choices go straight to the
     * map presenter, while stay and direct-to are handled here.
     */
    public final TapOnMapDialog.OnActionChooseListener mActionChooseListener = new TapOnMapDialog.OnActionChooseListener() {
        @Override
        public void onAddStayPoint(IRoutePoint routePoint) {
            hideKeyboard();
            // No stay dialog is opened here. An EventStayPointDialog with a null second argument
            // is posted through EventBus.getDefault().post instead.
            EventBus.getDefault().post(new StayPresenterImpl.EventStayPointDialog(routePoint, null));
        }

        // add as a new point
        @Override
        public void onAddPoint(IRoutePoint point) {
            mMapPresenter.onActionAddPoint(point);
        }

        @Override
        public void onInsertPoint(IRoutePoint point) {
            mMapPresenter.onActionInsertPoint(point);
        }

        @Override
        public void onSetDeparture(Location location) {
            // The tapped Location is passed unchanged to the map presenter as ADEP.
            // onSetDestination does the same for ADES.
            mMapPresenter.onActionSetADEP(location);
        }

        @Override
        public void onSetDestination(Location location) {
            mMapPresenter.onActionSetADES(location);
        }

        @Override
        public void onDialogDismiss() {
            mMapPresenter.onActionDialogDismiss();
        }

        @Override
        public void onDirectTo(IRoutePoint point) {
            // Same steps as the DrawDirectToEvent handler. The globe's current location may be
            // null here; the info panel stays hidden until canShowDirectTo holds.
            mapSettingsOverlayController.showHideClearDirectTo(true);
            mDirectToPoint = MapObjectConverter.convertPoint(point);
            mGlobeFragment.actionDrawDirectTo(mDirectToPoint, mGlobeFragment.getCurrentLocation());
        }
    };

    @Override
    public void showSearchResultDialog(ArrayList<SearchResult> result) {
        // The adapter gets the new results before the dialog is shown, so a reused dialog lists
        // only the latest search.
        mSearchListAdapter.resetList(result);
        if (mSearchResultsDialog == null) {
            mSearchResultsDialog = new Dialog(getContext());
            mSearchResultsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            // requestWindowFeature has to come before setContentView, which Android requires, so
            // the title-less window is set up first. The ListView then fills the whole dialog.
            mSearchResultsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ListView listView = new ListView(getContext());
            listView.setAdapter(mSearchListAdapter);
            mSearchResultsDialog.setContentView(listView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        }
        mSearchResultsDialog.show();
    }

    @Override
    public void showWebViewToEditTemplate(final String templateId) {
        // An empty id is only logged and processing goes on. The URL then gets an empty or
        // encoded-empty id.
        if (TextUtils.isEmpty(templateId)) {
            LogUtils.LOGD(TAG, "templateId is empty");
        }
        String urlEncodedTemplateId = "";
        try {
            // URL-encodes the id for the "[template_id]" placeholder, so "id 1/2" becomes
            // "id+1%2F2". If encoding throws, for example on a null id, the placeholder gets ""
            // and PlanDraft's id is not set.
            urlEncodedTemplateId = URLEncoder.encode(templateId, "UTF-8");
            PlanDraft.getInstance().setPlanId(templateId);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "exception, trying to encode templateId: " + e.getMessage());
        }
        openPageViewDialog(CommonUrls.edit_flight_plan_template_mobile.replace("[template_id]", urlEncodedTemplateId), new WebViewDialogFragment.OnCloseListener() {
            @Override
            public void onCloseClick() {
                // On close, the plan is fetched again by its raw id, not the encoded one, so edits
                // made in the web page are loaded.
                mQFPresenter.actionGetFlightPlan(templateId);
            }
        });
    }

    @Override
    public void showWebViewToEditDraft(EditPlanFinishedAdvancedEditEvent event) {
        String planId = "";
        // The plan id is taken only when both the response and its edit data exist. Otherwise it
        // stays "" and the else branch shows the response's status message.
        if (event.getApiResponsePlanEdit() != null && event.getApiResponsePlanEdit().getPlanEditData() != null) {
            planId = event.getApiResponsePlanEdit().getPlanEditData().getId();
        }
        if(!TextUtils.isEmpty(planId)) {
            String urlEncodedPlanId = "";
            try {
                urlEncodedPlanId = URLEncoder.encode(planId, "UTF-8");
                PlanDraft.getInstance().setPlanId(planId);
            } catch (Exception e) {
                LogUtils.LOGD(TAG, "exception, trying to encode planId: " + e.getMessage());
            }
            final String finalPlanId = planId;
            // Same encoding and reload-on-close pattern as the template editor, using the
            // "[flight_plan]" placeholder.
            openPageViewDialog(CommonUrls.edit_flight_plan_mobile.replace("[flight_plan]", urlEncodedPlanId),
                    new WebViewDialogFragment.OnCloseListener() {
                        @Override
                        public void onCloseClick() {
                            mQFPresenter.actionGetFlightPlan(finalPlanId);
                        }
                    });
            // Tells the user which plan is loading, using its ADEP and ADES, for example "Flight
            // Plan A - B is loading".
            showSnackBar("Flight Plan " + event.getApiResponsePlanEdit().getPlanEditData().getPlanData().getAdep() + " - " + event.getApiResponsePlanEdit().getPlanEditData().getPlanData().getAdes() + " is loading");
        } else {
            showSnackBar(event.getApiResponsePlanEdit().getStatus().getMessage());
        }
    }

    public final View.OnClickListener mSearchItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The results dialog is dismissed first. Only a SearchResult tag that converts to a
            // non-null MapObjectInfo is drawn on the globe; any other tap just closes the list.
            if (mSearchResultsDialog != null && mSearchResultsDialog.isShowing()) {
                mSearchResultsDialog.dismiss();
            }

            if (v.getTag() instanceof SearchResult) {
                MapObjectInfo objectInfo = ((SearchResult) v.getTag()).convertToMapObjectInfo();
                if (objectInfo != null) {
                    mGlobeFragment.actionDrawSearchResult(objectInfo);
                }
            }
        }
    };

    public final View.OnClickListener mOnQuickFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Clears the same five globe layers as onBackPress before the presenter handles
                // close.
                case R.id.view_quick_file_header_btn_close:
                    mGlobeFragment.actionClearRoute();
                    mGlobeFragment.actionClearDirectTo();
                    mGlobeFragment.actionClearSearchResult();
                    mGlobeFragment.actionClearTrack();
                    mGlobeFragment.actionClearLiveTrack();
                    mQFPresenter.onActionClickClose();
                    break;
                case R.id.view_quick_file_header_btn_chart:
                    mQFPresenter.onActionClickTabChart();
                    break;
                case R.id.view_quick_file_header_btn_form:
                    mQFPresenter.onActionClickTabForm();
                    break;
                case R.id.view_quick_file_header_btn_save_flight:
                    mQFPresenter.onActionClickSave();
                    break;
                case R.id.view_quick_file_header_btn_file_flight:
                    byte quickFileAction = QuickFileModel.getInstance().getQuickFileAction();
                    // Must agree with the labels set in initViews and actionUseTemplate: the
                    // template actions go to use, and every other action goes to file.
                    if(quickFileAction == ACTION_EDIT_TEMPLATE || quickFileAction == ACTION_COPY_TEMPLATE) {
                        mQFPresenter.onActionClickUse();
                    } else {
                        mQFPresenter.onActionClickFile();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public final SimpleGlobeClickListener mSimpleGlobeClickListener = new SimpleGlobeClickListener() {

        @Override
        public void userDidTapOutside() {
            mMapPresenter.actionHideTooltip();
        }

        @Override
        public void onPointSelect(IRoutePoint point) {
            mMapPresenter.onSelectPoint(point);
        }

        @Override
        public void onMarkerShortClick(@Nullable MapObjectInfo result) {
            if (result != null) {
                // A short click that arrives right after a move is consumed once: the flag is
                // cleared and no click action runs. Later clicks go to onActionClick.
                if (mMapPresenter.moveHandled()) {
                    mMapPresenter.setMoveHandled(false);
                } else {
                    mMapPresenter.onActionClick(result);
                }
            } else {
                LogUtils.LOGD(TAG, "onMarkerShortClick: mapObjectInfo is null");
            }
        }

        @Override
        public void onGlobeShortClick(@Nullable Location location) {
            // A null tap location is only logged. The long click below passes its location on even
            // when null.
            if (location != null) {
                mMapPresenter.onActionClickOnMap(location);
            } else {
                LogUtils.LOGD(TAG, "onGlobeShortClick: location is null");
            }
        }

        @Override
        public void onGlobeLongClick(@Nullable Location location) {
            mMapPresenter.onActionPerformLocationSearch(location);
        }

        @Override
        public void globeDidMove() {
            mMapPresenter.actionHideTooltip();
        }

        @Override
        public void globeDidStartMoving(boolean isUserMove) {
            // Only user-started movement is reported to the settings overlay. Programmatic moves,
            // such as route or location focusing, are not.
            if(isUserMove) {
                mapSettingsOverlayController.globeDidMove();
            }
        }
    };

    /**
     * Only the weather and direct-to callbacks act. The layer draw callbacks have empty bodies
     * here.
     */
    public final GlobeFragment.GlobeStateListener globeStateListener = new GlobeFragment.GlobeStateListener() {
        @Override
        public void onDrawAirports(int drawState) {

        }

        @Override
        public void onDrawWaypoints(int drawState) {

        }

        @Override
        public void onDrawGeoNames(int drawState) {

        }

        @Override
        public void onDrawAirways(int drawState) {

        }

        @Override
        public void onDrawAirBp(int drawState) {

        }

        @Override
        public void onDrawWeatherRadar(int drawState) {
            // States 13, 12 and 11 show the weather panel with the lightning, radar and
            // lightning-radar labels. State 10 hides the panel and clears the label. Any other
            // value is logged as an error and leaves the panel unchanged.
            switch (drawState) {
                case 13:
                    mWeatherPanel.setVisibility(View.VISIBLE);
                    mMapControlBtnWeatherModeText.setText(R.string.lbl_lightning);
                    break;
                case 12:
                    mWeatherPanel.setVisibility(View.VISIBLE);
                    mMapControlBtnWeatherModeText.setText(R.string.lbl_radar);
                    break;
                case 11:
                    mWeatherPanel.setVisibility(View.VISIBLE);
                    mMapControlBtnWeatherModeText.setText(R.string.lbl_lightning_radar);
                    break;
                case 10:
                    mWeatherPanel.setVisibility(View.GONE);
                    mMapControlBtnWeatherModeText.setText("");
                    break;
                default:
                    LogUtils.LOGE(TAG, "Unknown weather state: " + drawState);
            }
        }

        @Override
        public void onFetchingWeatherFrame() {
            // The spinner becomes VISIBLE while a frame is fetched and INVISIBLE afterwards, so
            // the panel layout does not shift.
            mWeatherProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopFetchingWeatherFrame() {
            mWeatherProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onWeatherAnimationEnabled(boolean isEnabled) {
            // While the animation runs, the seek bar is disabled and the button shows pause. When
            // it stops, the seek bar is enabled and the button shows play.
            if(isEnabled) {
                mWeatherSeekView.setEnabled(false);
                mWeatherBtnNextTimestampView.setImageResource(R.drawable._ic_weather_pause);
            } else {
                mWeatherSeekView.setEnabled(true);
                mWeatherBtnNextTimestampView.setImageResource(R.drawable._ic_weather_play);
            }
        }

        @Override
        public void onUpdateCurrentTimestamp(@Nullable String timestamp, boolean isCurrent, int position) {
            // A null or empty timestamp shows as blank. The current frame is drawn in yellow and
            // others in white. setProgress here is not sent back to the globe, because
            // onProgressChanged ignores non-user changes.
            mWeatherPanelCurrentTimeStampText.setText(TextUtils.isEmpty(timestamp) ? "": timestamp);
            mWeatherPanelCurrentTimeStampText.setTextColor(ContextCompat.getColor(getContext(), isCurrent ? R.color.rr_yellow_one : R.color.rr_white));
            mWeatherSeekView.setProgress(position);
        }

        @Override
        public void onShowDirectTo(boolean bShow) {
            // bShow is not used: whether the panel shows is decided again by canShowDirectTo when
            // the posted update runs.
            updateDirectToInfo();
        }
    };

    private void updateDirectToInfo() {
        // new Handler() binds to the calling thread's Looper, which must exist. The panel refresh
        // therefore runs as a later message, not inside the globe callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                callUpdateDirectToInfoInHandler();
            }
        });
    }

    /**
     * Opaque value returned by the presenter's hide call and handed back on show. It is 0 when
     * nothing was hidden or after a restore.
     */
    public byte mFragmentsVisibleState = 0;
}
