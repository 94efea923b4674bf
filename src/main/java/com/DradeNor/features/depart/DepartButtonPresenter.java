/*
 * Decides whether a flight plan's Depart button is shown, and opens the depart dialog when it is
 * pressed. Plan data from the constructor or from updatePlanData is reduced to two flags:
 * not-departed, and active X-flight with STS remarks. Availability events for the matching SKU
 * arrive on the event bus and are replayed on the Handler's thread, where the flags pick show or
 * hide on the view. The presenter is subscribed only between onStart and onStop, so events outside
 * that window are missed.
 */
package com.DradeNor.features.depart;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import apinew.model.Field18;

import com.DradeNor.features.SupportedFeatures;
import com.DradeNor.features.manager.FeatureManager;
import com.DradeNor.features.manager.core.Feature;
import com.DradeNor.features.manager.events.FeatureAvailableEvent;
import com.DradeNor.features.presenters.BaseFeaturePresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import utils.ConnectionDetector;
import utils.LogUtils;

public class DepartButtonPresenter
        extends BaseFeaturePresenter
    implements IDepartButtonPresenter {

    // =============================================================================
    // Constants
    // =============================================================================
    public static final String FLIGHT_TYPE_X = "X";
    public static final String FLIGHT_STS_INFO = "STS/";
    public static final String TAG = "DepartButtonPresenter";
    /**
     * Created on the constructing thread, so posted Runnables run on that thread's Looper and view
     * callbacks from onEvent run there rather than on the thread the bus delivers on.
     */
    public final Handler mHandler = new Handler();
    public final DepartButtonView mView;
    public final String mPlanId;
    public boolean mIsActiveEmergencyRescueFlight; // means Active X-flight
    /**
     * True only for an active plan with no departure time; onFeatureAvailable shows the button
     * exactly when this is set.
     */
    public boolean mIsNotDeparted;

    public DepartButtonPresenter(@NonNull FeatureManager featureManager,
                                 DepartButtonView view,
                                 @NonNull String planId,
                                 String flightType,
                                 String departureTime,
                                 Field18 currentFlightPlan,
                                 String flightStatus) {
        super(featureManager, SupportedFeatures.FEATURE_DEPART_BUTTON);
        this.mView = view;
        this.mPlanId = planId;

        // Flags are set before the presenter can register on the bus in onStart, so the first
        // event already sees them.
        checkForEmergencyRescueFlight(flightType, departureTime, currentFlightPlan, flightStatus);
    }

    // =============================================================================
    // Non-override methods
    // =============================================================================
    private void checkForEmergencyRescueFlight(String flightType, String departureTime, Field18 currentFlightPlan, String flightStatus) {
        // check for "X" plan
        this.mIsNotDeparted = this.isActiveFlight(flightStatus) && TextUtils.isEmpty(departureTime); // is Not departed flight
        // Example: status "ACTIVE", an empty departure time, type "X" and a non-empty STS give
        // both flags true; a set departure time makes both false, because the X-flight check
        // reuses mIsNotDeparted.
        this.mIsActiveEmergencyRescueFlight = this.isEmergencyRescueFlight(flightType, currentFlightPlan, mIsNotDeparted);
    }

    private boolean isActiveFlight(String flightStatus) {
        return "active".equalsIgnoreCase(flightStatus);
    }

    private boolean isEmergencyRescueFlight(String flightType, Field18 currentFlightPlan, boolean isActive) {
        boolean isStsExists = currentFlightPlan != null
                && currentFlightPlan.getSts() != null
                && !currentFlightPlan.getSts().isEmpty();
        // The type match is case-sensitive, unlike the status check; a null plan, or a null or
        // empty STS, gives false.
        return isActive && FLIGHT_TYPE_X.equals(flightType) && isStsExists;
    }

    // =============================================================================
    // Override methods
    // =============================================================================
    @Override
    public void actionDepart() {
        // Connectivity is checked first, so an offline press reports no internet even when the
        // plan id is empty; online with an empty id does nothing.
        if (ConnectionDetector.isConnectedToInternet()) {
            if (TextUtils.isEmpty(mPlanId)) {
                return;
            }
            mView.onShowDepartDialog(mPlanId);
        } else {
            mView.onNoInternetConnection();
        }
    }

    // =============================================================================
    // Event
    // =============================================================================
    @Subscribe
    public void onEvent(final FeatureAvailableEvent event) {
        // Null events and events for other SKUs are logged and dropped.
        if (event == null || !getFeatureId().equals(event.getSku())) {
            LogUtils.LOGD(TAG, "Can't handle event");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any state other than STATE_AVAILABLE, including STATE_UNKNOWN, takes the
                // not-available path.
                if (event.getFeature().getState() == Feature.STATE_AVAILABLE) {
                    DepartButtonPresenter.this.onFeatureAvailable();
                } else {
                    DepartButtonPresenter.this.onFeatureNotAvailable();
                }
            }
        });
    }

    @Override
    public void onFeatureAvailable() {
        if (mIsNotDeparted) {
            mView.onShowDepartButton();
        } else {
            mView.onHideDepartButton();
        }
    }

    @Override
    public void onFeatureNotAvailable() {
        if (mIsActiveEmergencyRescueFlight) {
            // show Depart button here even if feature is NOT available
            mView.onShowDepartButton();
        } else {
            mView.onHideDepartButton();
        }
    }

    @Override
    public void onStart() {
        // Subscribe on event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unsubscribe from event bus
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void updatePlanData(String flightType, String departureTime, Field18 currentFlightPlan, String flightStatus) {
        // Flags are recomputed before isFeatureAvailable runs, so whatever it triggers reads the
        // new plan state.
        this.checkForEmergencyRescueFlight(flightType, departureTime, currentFlightPlan, flightStatus);

        this.isFeatureAvailable();
    }
}
