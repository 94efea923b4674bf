/*
 * Presenter for the NOTAM page: it queues GetAirportNotamsJob for one airport, listens for that
 * job's events on the EventBus, and turns each result into view calls on the UI thread. The view
 * subscribes it in onStart, which also starts a fetch, and unsubscribes it in onStop; results
 * arriving while it is unsubscribed are ignored. Only the first AirportNotams entry of a response
 * is shown.
 */
package com.DradeNor.activity.airport.details.notam;

import lorrevio.App;

import android.os.Handler;

import androidx.annotation.NonNull;

import apinew.jobs.ResultStatus;
import apinew.model.AirportNotams;
import apinew.model.Notam;

import com.DradeNor.activity.airport.details.jobs.GetAirportNotamsJob;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.ConnectionDetector;
import utils.LogUtils;

public class AirportNotamsPresenterImpl implements AirportNotamsPresenter {
    public static final String TAG = AirportNotamsPresenterImpl.class.getSimpleName();

    @NonNull
    public final AirportNotamsView mView;

    @NonNull
    public final String mAirportUrn;

    @NonNull
    public final Handler mUIHandler;

    public AirportNotamsPresenterImpl(@NonNull final AirportNotamsView view, @NonNull final String airportUrn) {
        mView = view;
        // initViews runs here, before the URN and handler are set, so the view's widgets must be
        // ready before this presenter is created.
        mView.initViews();

        mAirportUrn = airportUrn;

        // Bound to the Looper of the constructing thread, the main thread when built from
        // onCreateView, so posted runnables run there.
        mUIHandler = new Handler();
    }

    @Override
    public void subscribeOnEvents() {
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        App.getImportantJobManager().addJobInBackground(new GetAirportNotamsJob(mAirportUrn));
    }

    @Override
    public void unSubscribeFromEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActionRefresh() {
        if (ConnectionDetector.isConnectedToInternet()) {
            mView.showLoadingProgress(true);
            App.getImportantJobManager().addJobInBackground(new GetAirportNotamsJob(mAirportUrn));
        } else {
            mView.showNoInternetConnectionDialog();
            mView.showLoadingProgress(false);
        }
    }

    @Subscribe
    public void onEvent(final GetAirportNotamsJob.GetAirportNotamsEvent event) {
        if (event == null) {
            return;
        }
        // Events for other airports are ignored, since every presenter listens on the shared
        // default bus.
        if (!mAirportUrn.equals(event.getAirportUrn())) {
            return;
        }

        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the finished and no-internet statuses update the page; any other status
                // leaves the view and spinner as they are.
                switch (event.getStatus()) {
                    case ResultStatus.STATUS_ON_FINISHED:
                        updateNotams(event, true);
                        mView.showLoadingProgress(false);
                        break;
                    case ResultStatus.STATUS_NO_INTERNET:
                        updateNotams(event, false);
                        mView.showLoadingProgress(false);
                        break;
                }
            }
        });
    }

    private void updateNotams(final GetAirportNotamsJob.GetAirportNotamsEvent event, final boolean success) {
        // The posted runnable can run after onStop unregisters this presenter; this check keeps it
        // from updating a stopped fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            LogUtils.LOGD(TAG, "can't updateNotams. fragment is stopped");
            return;
        }

        final List<AirportNotams> responseList = event.getResponse().getAirportNotams();

        if (responseList == null || responseList.size() <= 0) {
            mView.showNoDataMessage(success);
        } else {
            final ArrayList<Notam> notams = responseList.get(0).getNotams();
            if (notams == null || notams.size() <= 0) {
                mView.showNoDataMessage(success);
            } else {
                mView.showNotams(notams);
            }
        }
    }
}
