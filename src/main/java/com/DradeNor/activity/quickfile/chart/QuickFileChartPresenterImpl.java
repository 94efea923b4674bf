/*
 * Presenter for the quick-file chart screen: it turns view actions into calls on the
 * QuickFileModel and PlanDraft singletons and into EventBus posts, and turns EventBus events back
 * into QuickFileChartView updates. Airport text searches run as background SearchAirportsJob jobs,
 * and their SearchResultEvent returns through onEvent, where its tag routes it to the ADEP or ADES
 * list. Every event handler hands its work to mUIHandler, so view calls run on the thread that
 * built the presenter. Events arrive only after subscribeOnEvents and stop after
 * unSubscribeFromEvents.
 */
package com.DradeNor.activity.quickfile.chart;

import lorrevio.App;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import apinew.JobManagerRR;

import com.DradeNor.R;
import com.DradeNor.SearchAirportsJob;
import com.DradeNor.activity.quickfile.FlightRule;
import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.activity.quickfile.QuickFileModel;
import com.DradeNor.activity.quickfile.event.EventAdvancedEditStart;
import com.DradeNor.activity.quickfile.event.EventClearAlternates;
import com.DradeNor.activity.quickfile.event.EventHideKeyboard;
import com.DradeNor.activity.quickfile.event.EventShowHideAutoroutePanel;
import com.DradeNor.activity.quickfile.event.EventShowSnackBar;
import com.DradeNor.activity.quickfile.event.EventUpdateAdep;
import com.DradeNor.activity.quickfile.event.EventUpdateAdes;
import com.DradeNor.activity.quickfile.event.EventUpdateRoute;
import com.DradeNor.activity.quickfile.root.route.validate.events.EventStartValidateRoute;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.AirportSearch;
import com.DradeNor.dialogs.DialogManager;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;
import com.DradeNor.location.LocationUtils;
import com.birbit.android.jobqueue.CancelResult;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.TagConstraint;

import java.util.ArrayList;

import screens.Flights.ZZZZ_EX;
import screens.charts.CoordinatesParseUtil;
import screens.charts.CoordinatesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.ConnectionDetector;
import utils.LogUtils;
import utils.Utils;

public class QuickFileChartPresenterImpl implements QuickFileChartPresenter {

    public static final String TAG = "QuickFileChartPresenterImpl";

    /**
     * Tags naming which field a search serves; SearchAirportsJob carries the tag and
     * SearchResultEvent returns it so onEvent can route the results.
     */
    public static final byte TAG_ADEP = 1;
    public static final byte TAG_ADES = 2;

    public final Context mContext;
    public final QuickFileChartView mView;

    /**
     * Id of the most recently enqueued airport search job; the next search asks the job manager
     * for its status to decide whether running searches must be cancelled first.
     */
    public String mAirportSearchJobId = "";

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so the
     * presenter must be created on a thread with a looper, normally the main one.
     */
    public final Handler mUIHandler = new Handler();

    public final Preferences mHomeLocationPreferences;

    public QuickFileChartPresenterImpl(Context context, QuickFileChartView view) {
        mContext = context;
        mView = view;
        mHomeLocationPreferences = SharedPreferencesManager.getInstance(context).getPreference(SharedPreferenceConstants.HOME_LOCATION_PREFERENCE_ID);
        // The view is initialised before the panel call, and the autoroute panel starts hidden
        // until onActionSetupViews or an EventShowHideAutoroutePanel decides otherwise.
        mView.initViews();
        mView.showAutoroutePanel(false);
    }

    private void applyRoute(String routeStr) {
        boolean isOk;
        // The keyboard is hidden before parsing; the model applies the string under the draft's
        // current flight rule and returns false when it rejects it, which shows a snackbar and
        // marks the route field.
        EventBus.getDefault().post(new EventHideKeyboard());
        isOk = QuickFileModel.getInstance().applyRouteStrFromForm(routeStr, PlanDraft.getInstance().getFlightRule());
        if (!isOk) {
            EventBus.getDefault().post(new EventShowSnackBar(mContext.getString(R.string.msg_enter_valid_route_string)));
            mView.setRouteTextError();
        }
    }

    /**
     * Picks the point that search results are ordered around: for an ADEP search the ADES location
     * if ADES is set, for an ADES search the ADEP location, otherwise the current location, which
     * may be null.
     */
    private Location getAirportsOrderLocation(byte tag) {
        Location loc = QuickFileModel.getInstance().getCurrentGoogleLocation();
        if (tag == TAG_ADEP && PlanDraft.getInstance().getADES() != null) {
            loc = PlanDraft.getInstance().getADES().getLocation();
        } else if (tag == TAG_ADES && PlanDraft.getInstance().getADEP() != null) {
            loc = PlanDraft.getInstance().getADEP().getLocation();
        }
        return loc;
    }

    private void onClearAlternates() {
        EventBus.getDefault().post(new EventClearAlternates());
    }

    private void showAutoroutePanel(String flightRule, boolean value) {
        // Only flight rule V honours the requested value; any other rule, including a string
        // findByValue does not match to V, keeps the panel shown. Example: (V, false) hides it,
        // while (another rule, false) still shows it.
        FlightRule fp = FlightRule.Companion.findByValue(flightRule);
        if (fp == FlightRule.V) {
            mView.showAutoroutePanel(value);
        } else {
            mView.showAutoroutePanel(true);
        }
    }

    @Override
    public void onActionApplyRoute(String routeStr) {
        // TextUtils.isEmpty also treats null as empty, so a blank field is applied as the route
        // "DCT".
        if (TextUtils.isEmpty(routeStr)) {
            routeStr = "DCT";
        }
        applyRoute(routeStr);
    }

    @Override
    public void onActionClickAdepClean() {
        mView.clearAdepSearchAdapter();
        mView.setAdepText("", "", "");
        QuickFileModel.getInstance().clearAdep();
    }

    @Override
    public void onActionClickAdepHome() {
        // Resolution order: the airport with the home ICAO unless that code is empty or equals
        // "ZZZZ", then the airport found by getAirportSnapToRadius around home.loc, and last the
        // raw home location; with no home saved, the home location screen opens instead.
        ZZZZ_EX home = Utils.getHomeLocation(mHomeLocationPreferences);
        if (home == null) {
            mView.openHomeLocationScreen();
            return;
        }
        String icao = home.getICAO();
        Airport adep = null;
        if (!TextUtils.isEmpty(icao) && !TextUtils.equals(icao, "ZZZZ")) {
            adep = Db.getAirports().getAirportByICAO(icao);
        }
        if (adep == null) {
            adep = Db.getAirports().getAirportSnapToRadius(home.loc);
        }
        if (adep == null) {
            QuickFileModel.getInstance().setAdepByLocation(home.loc);
        } else {
            QuickFileModel.getInstance().setAdepByAirportPK(adep.getId());
        }
    }

    @Override
    public void onActionClickAdepLoc() {
        // Each check returns early with its own prompt (location services off, then GPS provider
        // off, then no fix yet), so only a known current location reaches the model.
        if (!LocationUtils.isLocationEnabled(mContext)) {
            DialogManager.showEnableLocationDialog(mContext);
            return;
        }
        if (!LocationUtils.isGpsProviderEnabled(mContext)) {
            DialogManager.showEnableGpsLocationProviderDialog(mContext);
            return;
        }

        Location loc = QuickFileModel.getInstance().getCurrentGoogleLocation();
        if (loc == null) {
            EventBus.getDefault().post(new EventShowSnackBar("Current location not yet known"));
            return;
        }
        QuickFileModel.getInstance().setAdepByLocation(loc);
    }

    @Override
    public void onActionClickAdesClean() {
        mView.clearAdesSearchAdapter();
        mView.setAdesText("", "", "");
        QuickFileModel.getInstance().clearAdes();
        // Unlike clearing ADEP, clearing ADES also clears the alternates.
        onClearAlternates();
    }

    @Override
    public void onActionClickAdesHome() {
        ZZZZ_EX home = Utils.getHomeLocation(mHomeLocationPreferences);
        if (home == null) {
            mView.openHomeLocationScreen();
            return;
        }
        String icao = home.getICAO();
        Airport ades = null;
        if (!TextUtils.isEmpty(icao) && !TextUtils.equals(icao, "ZZZZ")) {
            ades = Db.getAirports().getAirportByICAO(icao);
        }
        if (ades == null) {
            ades = Db.getAirports().getAirportSnapToRadius(home.loc);
        }
        if (ades == null) {
            QuickFileModel.getInstance().setAdesByLocation(home.loc);
        } else {
            QuickFileModel.getInstance().setAdesByAirportPK(ades.getId());
        }
    }

    @Override
    public void onActionClickAdesLoc() {
        if (!LocationUtils.isLocationEnabled(mContext)) {
            DialogManager.showEnableLocationDialog(mContext);
            return;
        }
        if (!LocationUtils.isGpsProviderEnabled(mContext)) {
            DialogManager.showEnableGpsLocationProviderDialog(mContext);
            return;
        }

        Location loc = QuickFileModel.getInstance().getCurrentGoogleLocation();
        if (loc == null) {
            EventBus.getDefault().post(new EventShowSnackBar("Current location not yet known"));
            return;
        }
        QuickFileModel.getInstance().setAdesByLocation(loc);
    }

    @Override
    public void onActionClickAdvancedEdit() {
        // Internet is checked before the ADEP/ADES requirement, so an offline user sees the
        // no-internet dialog even when both fields are empty.
        if (!ConnectionDetector.isConnectedToInternet()) {
            LogUtils.LOGD(TAG, "onActionClickAdvancedEdit no internet connection");
            mView.showNoInternetDialog();
            return;
        }

        if (PlanDraft.getInstance().getADEP() == null || PlanDraft.getInstance().getADES() == null) {
            EventBus.getDefault().post(new EventShowSnackBar("Please enter ADEP and ADES"));
            return;
        }

        EventBus.getDefault().post(new EventAdvancedEditStart());
    }

    @Override
    public void onActionClickReverseAdepAdes() {
        // Swapping the ends clears the alternates as well.
        QuickFileModel.getInstance().reverseRoute();
        onClearAlternates();
    }

    @Override
    public void onActionClickRouteClear() {
        QuickFileModel.getInstance().clearAutorouterResultsAndRouteString();
        // This goes through applyRouteStr rather than applyRoute, so the reset to "DCT" skips the
        // form check and its error snackbar.
        QuickFileModel.getInstance().applyRouteStr("DCT");
    }

    @Override
    public void onActionClickValidate() {
        // The keyboard hide is posted before validation starts; the validation itself runs
        // wherever EventStartValidateRoute is handled.
        EventBus.getDefault().post(new EventHideKeyboard());
        EventBus.getDefault().post(new EventStartValidateRoute());
    }

    @Override
    public void onActionUpdateRoute(final @NonNull String routeStr) {
        // Unlike onActionApplyRoute, empty text is ignored rather than replaced with "DCT", and a
        // string equal to the draft's current route is not applied again, so echoing the draft's
        // route back into the field does nothing.
        if (TextUtils.isEmpty(routeStr)) {
            return;
        }
        if (routeStr.equals(PlanDraft.getInstance().getRouteStr())) {
            // no change, ignore
            return;
        }
        applyRoute(routeStr);
    }

    @Override
    public void onActionSearchAdep(String search) {
        // At least two characters start a search: "LO" searches, while "L" cancels every job
        // tagged SearchAirportsJob.TAG and hides the popup. The status lookup is asynchronous, and
        // its listener decides whether to cancel before enqueuing.
        if (search.length() >= 2) {
            App.getJobManager().getJobStatus(mAirportSearchJobId, new AdepAdesSearchJobStatusListener(TAG_ADEP, search));
        } else {
            App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, SearchAirportsJob.TAG);
            mView.clearAdepSearchAdapter();
            mView.showHideAdepPopup(false);
        }
    }

    @Override
    public void onActionSearchAdes(String search) {
        if (search.length() >= 2) {
            App.getJobManager().getJobStatus(mAirportSearchJobId, new AdepAdesSearchJobStatusListener(TAG_ADES, search));
        } else {
            App.getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, SearchAirportsJob.TAG);
            mView.clearAdesSearchAdapter();
            mView.showHideAdesPopup(false);
        }
    }

    @Override
    public void onActionSearchItemClickAdep(Airport airport) {
        QuickFileModel.getInstance().setAdepByAirportPK(airport.getId());
        mView.showHideAdepPopup(false);
        mView.clearAdepSearchAdapter();
        EventBus.getDefault().post(new EventHideKeyboard());
    }

    @Override
    public void onActionSearchItemClickAdes(Airport airport) {
        QuickFileModel.getInstance().setAdesByAirportPK(airport.getId());
        mView.clearAdesSearchAdapter();
        mView.showHideAdesPopup(false);
        EventBus.getDefault().post(new EventHideKeyboard());
    }

    @Override
    public void onActionSetAdepAirportUsingCoordinates(String lat, String log, ResultListener resultListener) {
        // Parsing happens only after isValidCoordinate passes with the listener handed to it; the
        // resulting Location carries only latitude and longitude.
        if (CoordinatesUtils.isValidCoordinate(lat, log, resultListener)) {
            double latitude = CoordinatesParseUtil.parseCoordinate(lat);
            double longitude = CoordinatesParseUtil.parseCoordinate(log);
            Location loc = new Location("");
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);

            QuickFileModel.getInstance().setAdepByLocation(loc);
        }
    }

    @Override
    public void onActionSetAdesAirportUsingCoordinates(String lat, String log, ResultListener resultListener) {
        if (CoordinatesUtils.isValidCoordinate(lat, log, resultListener)) {
            double latitude = CoordinatesParseUtil.parseCoordinate(lat);
            double longitude = CoordinatesParseUtil.parseCoordinate(log);
            Location loc = new Location("");
            loc.setLatitude(latitude);
            loc.setLongitude(longitude);

            QuickFileModel.getInstance().setAdesByLocation(loc);
        }
    }

    @Override
    public void onActionSetupViews() {
        // The chart fragment is initialised before the panel visibility is applied from the
        // draft's flight rule, with a request to hide that only rule V honours.
        QuickFileModel.getInstance().initChartFragment();
        showAutoroutePanel(PlanDraft.getInstance().getFlightRule(), false);
    }

    @Override
    public void subscribeOnEvents() {
        // Guards against registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unSubscribeFromEvents() {
        EventBus.getDefault().unregister(this);
    }

    /* **************************************** EVENTS **************************************** */

    @Subscribe
    public void onEvent(final SearchAirportsJob.SearchResultEvent event) {
        // EventBus delivers on the posting thread by default, and the post may come from a job
        // thread, so the view update is moved to mUIHandler's thread.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AirportSearch> results = event.getResults();
                if (event.getTag() == TAG_ADEP) {
                    mView.updateAdepSearchAdapter(results, event.getSearch(), getAirportsOrderLocation(TAG_ADEP));
                    // The popup opens only when there is at least one result; tags other than
                    // TAG_ADEP and TAG_ADES are ignored.
                    mView.showHideAdepPopup(results.size() > 0);
                } else if (event.getTag() == TAG_ADES) {
                    mView.updateAdesSearchAdapter(results, event.getSearch(), getAirportsOrderLocation(TAG_ADES));
                    mView.showHideAdesPopup(results.size() > 0);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final EventUpdateAdep event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Field text and coordinates come straight from the event; the model is not
                // touched here.
                mView.setAdepText(event.getAdep(), event.getAdepLat(), event.getAdepLon());
            }
        });
    }

    @Subscribe
    public void onEvent(final EventUpdateAdes event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.setAdesText(event.getAdes(), event.getAdesLat(), event.getAdesLon());
            }
        });
    }

    @Subscribe
    public void onEvent(final EventUpdateRoute event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.setRouteText(event.getRoute());
            }
        });
    }

    @Subscribe
    public void onEvent(final EventShowHideAutoroutePanel event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The event's flight rule and requested visibility pass through the same V-only
                // rule as setup.
                showAutoroutePanel(event.getFlightRule(), event.getShowAutoroutePanel());
            }
        });
    }

    /* **************************************** INNER **************************************** */

    public class AdepAdesSearchJobStatusListener implements JobManagerRR.JobStatusListener {

        /**
         * The field and search text are captured at keystroke time for the job that is created
         * later.
         */
        public final byte mTag;
        public final String mSearchString;

        public AdepAdesSearchJobStatusListener(byte tag, String search) {
            mTag = tag;
            mSearchString = search;
        }

        @Override
        public void onJobStatus(JobStatus status) {
            // A known status means a tracked search may still be queued or running, so all
            // search-tagged jobs are cancelled first, and the new job is enqueued only from the
            // cancel callback so that this sweep cannot cancel it. An UNKNOWN status skips
            // cancelling and enqueues at once.
            if (status != JobStatus.UNKNOWN) {
                CancelResult.AsyncCancelCallback acb = new CancelResult.AsyncCancelCallback() {
                    @Override
                    public void onCancelled(CancelResult cancelResult) {
                        // The order location is read when the job is built, after cancellation, so
                        // it reflects ADEP and ADES at that moment.
                        Job job = new SearchAirportsJob(mTag, mSearchString, getAirportsOrderLocation(mTag));
                        // Recorded so the next keystroke checks this job's status.
                        mAirportSearchJobId = job.getId();
                        App.getJobManager().addJobInBackground(job);

                    }
                };
                App.getJobManager().cancelJobsInBackground(acb, TagConstraint.ANY, SearchAirportsJob.TAG);
            } else {
                Job job = new SearchAirportsJob(mTag, mSearchString, getAirportsOrderLocation(mTag));
                mAirportSearchJobId = job.getId();
                App.getJobManager().addJobInBackground(job);
            }
        }

    }
}
