/*
 * Supports a location-tracking service: it keeps the tracking flag and the last aircraft id in
 * shared preferences, creates track rows in the local database, closes a landed flight on the
 * server, and shows or cancels the ongoing tracking notification. The preference store and the
 * UserInfo singleton are fetched once in the constructor and shared by every method. closeFlight
 * drives the main path: it reads the track's departure and landed points, fetches active plans,
 * fills the matching plan through updatePlanWithLatestInfo, sends the edit, files the arrival and
 * archives the track when filing succeeds.
 */
package unnamed;

import lorrevio.App;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import apinew.jobs.plans.AbstractPlansJob;
import apinew.rest.HttpWrapper;
import apinew.rest.model.ApiFileARRRequest;
import apinew.rest.model.ApiFileRequest;
import apinew.rest.model.ApiPlansRequest;
import apinew.rest.model.ApiResponseFile;
import apinew.rest.model.ApiResponsePlans;

import com.DradeNor.R;
import com.DradeNor.activity.main.MainActivity;
import com.DradeNor.activity.quickfile.PlanDraft;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Track;
import com.DradeNor.database.model.TrackPointLocation;
import com.DradeNor.database.model.aircraft.Aircraft;
import com.DradeNor.database.model.plan.PlanData;
import com.DradeNor.downloadmanager.notifications.AbstractNotification;
import com.DradeNor.library.preferences.Preferences;
import com.DradeNor.library.preferences.SharedPreferenceConstants;
import com.DradeNor.library.preferences.SharedPreferencesManager;

import java.util.List;

import retrofit.RetrofitError;

import services.TrackingServiceProducer;

import utils.Constants;
import utils.LogUtils;
import utils.UserInfo;
import utils.Utils;

/**
 * Helper class for TrackingService
 */
public class TrackingServiceHelper {
    public static final String TAG = "ik1";
    public final UserInfo userInfo;
    public final Preferences preferences;

    public TrackingServiceHelper() {
        // Several methods check this for null and fall back to defaults instead of reading or
        // writing.
        preferences = SharedPreferencesManager.getInstance(App.getAppContext()).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID);
        userInfo = UserInfo.getInstance();
    }

    /**
     * INSERT
     */
    public long insertNewTrack(Aircraft aircraft) {
        // getFromPrefs runs before getEmail is read for the new track's owner.
        userInfo.getFromPrefs();
        long timestamp = System.currentTimeMillis();
        String aircraftId = null;
        if (aircraft != null) {
            aircraftId = aircraft.getAircraftId();
        }
        // A null aircraft or a null or empty id falls back to the id saved by setAircraftId, which
        // can itself be empty.
        if (aircraftId == null || aircraftId.equals("")) {
            aircraftId = getLastAircraftId();
        }
        // The new row starts with status NEW and is marked as not overlapped with the server; the
        // value from insertTrack is returned unchanged.
        Track track = new Track(0, 0, 1, Track.STATUS.NEW.getIndex(), timestamp, 0, userInfo.getEmail(), aircraftId, Track.OVERLAPPED_WITH_SERVER.NO_OVERLAPPED.getIndex());
        return Db.getTrackingSQL().insertTrack(track);
    }

    /**
     * FIND AIRCRAFT BY ID
     */
    public Aircraft findAircraft(String aircraftId) {
        return Db.getAircraftSQL().getAircraft(aircraftId, userInfo.getEmail());
    }

    /**
     * GET STORED AIRCRAFT
     */
    public String getLastAircraftId() {
        String key = Constants.SP_TRACKING_AIRCRAFT_ID;
        // An empty id is returned when preferences is null or holds nothing under the key.
        String lastAircraftId = "";
        if (preferences != null) {
            lastAircraftId = preferences.getString(key, "");
        }
        LogUtils.LOGD("serviceTrack", "last aircraftID: " + lastAircraftId);
        return lastAircraftId;
    }

    public Aircraft getLastAircraft() {
        return Db.getAircraftSQL().getAircraft(getLastAircraftId(), userInfo.getEmail());
    }

    /**
     * Both arguments are resource ids: keyResId names a string resource used as the key, and
     * defaultResId an integer resource used as the default.
     */
    public int getIntPreference(int keyResId, int defaultResId) {
        String key = App.getAppContext().getResources().getString(keyResId);
        int def = App.getAppContext().getResources().getInteger(defaultResId);
        // A stored int takes precedence over the resource default.
        return preferences.getInt(key, def);
    }

    public boolean isTracking() {
        String key = Constants.SP_TRACKING_STATUS;
        // False unless preferences exists and holds true; setTrackingStatus writes this flag.
        boolean serviceTrack = false;
        if (preferences != null) {
            serviceTrack = preferences.getBoolean(key, false);
        }
        return serviceTrack;
    }

    public final PlanData findPlanById(String planId) {
        // Each call makes a fresh synchronous request for up to 100 active plans; null comes back
        // when the request failed, the list is missing or no plan id matches.
        ApiResponsePlans response = fetchActivePlans();
        if (response != null) {
            List<PlanData> planList = response.getPlanList();
            if (planList != null) {
                for (PlanData plan : planList) {
                    // planId is the receiver, so a null planId throws NullPointerException once a
                    // plan is reached, while a plan with a null id simply does not match.
                    if (planId.equals(plan.getPlanId())) {
                        return plan;
                    }
                }
            }
        }
        return null;
    }

    public ApiResponseFile closeFlight(Track track) {
        ApiResponseFile arrivalResponse = null;
        // Departure is the track's point from getTrackPointWithMinId with flags false and true;
        // landed is the point getTrackPointLanded returns.
        TrackPointLocation departure = Db.getTrackingSQL().getTrackPointWithMinId(track.getTrackId(), false, true);
        TrackPointLocation landed = Db.getTrackingSQL().getTrackPointLanded(track.getTrackId());
        int flightId = track.getFlightId();
        // Without both points nothing is sent and null is returned.
        if (landed == null || departure == null) {
            LogUtils.LOGD(TAG, "NOT TRYING httpCloseFlight TrackPointLocation landed: " + null);
            return arrivalResponse;
        }
        LogUtils.LOGD(TAG, "TRYING httpCloseFlight flightId: " + flightId + ", TrackPointLocation landed: " + landed.toString());
        try {
            String id = String.valueOf(flightId);
            Track trackTemp = Db.getTrackingSQL().getTrackByFlightId(flightId);
            // The track is looked up again by flight id; a missing track or one overlapped with
            // the server stops here with null, before any request.
            if (trackTemp == null || trackTemp.isOverlapped()) {
                return arrivalResponse;
            }
            // The flight id doubles as the plan id; if no active plan matches, the edit is skipped
            // but the arrival is still filed.
            PlanData planToUpload = findPlanById(id);
            if (planToUpload != null) {
                updatePlanWithLatestInfo(planToUpload, departure, landed, trackTemp.getAircraftId());
                HttpWrapper.httpEditPlanSync(planToUpload);
            }
            // Arrival time is one minute ahead, in whole seconds: now at 1,000,000 ms gives
            // 1,060,000 ms and the string "1060".
            long closeFlMillis = System.currentTimeMillis() + 60 * 1000;
            String time = String.valueOf(closeFlMillis / 1000);
            ApiFileARRRequest requestData = new ApiFileARRRequest.ARRRequestBuilder(id, time)
                    .filingType(ApiFileRequest.FILING_TYPE.track)
                    .silent(true)
                    .build();
            arrivalResponse = HttpWrapper.httpFileSync(requestData);
            //update track status
            if (arrivalResponse != null && arrivalResponse.getStatus().isSuccess()) {
                Db.getTrackingSQL().updateTrackStatus(landed.getTrackId(), Track.STATUS.ARCHIVE);
            }

        } catch (RetrofitError e) {
            e.printStackTrace();
        }
        return arrivalResponse;
    }

    public final ApiResponsePlans fetchActivePlans() {
        // Blocks the caller on the network; a RetrofitError is logged and turned into a null
        // result, so callers must handle null.
        ApiPlansRequest request = ApiPlansRequest.Companion.generateRequest(AbstractPlansJob.Type.ACTIVE, 100);
        ApiResponsePlans response = null;
        try {
            response = App.getRestClient().getApiServiceGeneral().planListSync(request);
        } catch (RetrofitError e) {
            LogUtils.LOGD(TAG, "response failed: " + e.getMessage());
        }
        return response;
    }

    public boolean isNetworkAvailable() {
        android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // True only when an active network exists and is connected and the mobile or Wi-Fi network
        // is connected; for example, Ethernet alone gives false.
        return activeNetworkInfo != null && ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) && activeNetworkInfo.isConnected();
    }


    public void showStartNotification(String message) {
        LogUtils.LOGD("serviceTrack", "showNotificationStart");
        // notification channel
        String channel;
        // The channel id returned here is required by the builder below.
        channel = AbstractNotification.createNotificationChannel(App.getAppContext(), R.string.notification_channel_tracking, TrackingServiceProducer.class);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(App.getAppContext(), channel)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("Tracking service")
                        .setOngoing(true)
                        .setContentText(message);

        Intent resultIntent = new Intent(App.getAppContext(), MainActivity.class);
        // The stack builder object will contain an artificial back stack for the started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(App.getAppContext());
        // Tapping the notification opens MainActivity with its declared parent activities behind
        // it.
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationId allows you to update the notification later on.
        int notificationId = 1715;
        // Cancelling and then notifying under the same id replaces any earlier tracking
        // notification; showStopNotification must cancel this same id to remove it.
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId, builder.build());
    }

    public void showStopNotification() {
        LogUtils.LOGD("serviceTrack", "showNotificationStop");
        NotificationManager notificationManager =
                (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 1715;
        notificationManager.cancel(notificationId);
    }

    public final void updatePlanWithLatestInfo(PlanData planToUpload, TrackPointLocation departure, TrackPointLocation arrival, String aircraftId) {
        LogUtils.LOGD(TAG, "updateFPlanWithLatestInfo plan in: " + planToUpload + ", trackPoint: " + arrival);
        // Only latitude and longitude are set on these two locations.
        Location fromLocation = new Location("");
        Location toLocation = new Location("");
        fromLocation.setLatitude(departure.getLat());
        fromLocation.setLongitude(departure.getLon());
        toLocation.setLatitude(arrival.getLat());
        toLocation.setLongitude(arrival.getLon());
        // An aircraft not found for this user falls back to the one saved in preferences, which
        // may also be null.
        Aircraft aircraft = findAircraft(aircraftId);
        if (aircraft == null) {
            aircraft = getLastAircraft();
        }
        // Only the arrival aerodrome is taken from a VFR plan built on a clone of the PlanDraft
        // instance rather than on the instance itself.
        planToUpload.setAdes(PlanDraft.getInstance().clone().buildVFRPlanDataForTracking(fromLocation, toLocation, aircraft).getAdes());
        // EOBT and ATOA are four-digit strings derived from the departure and arrival points, and
        // EET is recomputed from the same pair.
        planToUpload.setEOBT(Utils.get4DigitsDateFromLocationPoint(departure));
        planToUpload.setATOA(Utils.get4DigitsDateFromLocationPoint(arrival));
        planToUpload.setEET(Utils.recalculateEET(departure, arrival));
        planToUpload.setEET_manual("1");
        LogUtils.LOGD(TAG, "updateFPlanWithLatestInfo plan out: " + planToUpload);
    }

    public void setAircraftId(String aircraftId) {
        String key = Constants.SP_TRACKING_AIRCRAFT_ID;
        LogUtils.LOGD("serviceTrack", "aircraftID: " + aircraftId);
        // Read back by getLastAircraftId, which insertNewTrack and updatePlanWithLatestInfo use as
        // their fallback.
        preferences.putString(key, aircraftId);
    }

    public void setTrackingStatus(boolean tracking) {
        String key = Constants.SP_TRACKING_STATUS;
        // With no preference store the write is dropped, and isTracking then reports false.
        if (preferences != null) {
            preferences.putBoolean(key, tracking);
        }
    }
}
