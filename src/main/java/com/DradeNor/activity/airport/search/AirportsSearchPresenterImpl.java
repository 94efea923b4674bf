/*
 * Adapts the airport list presenter to the search screen. It turns off the base class's count
 * loading and its handler for LoadAirportsCountsJob events. It then listens for
 * SearchAirportsCountsJob results and passes the counts of finished jobs to the view's tab titles
 * on the UI handler's thread.
 */
package com.DradeNor.activity.airport.search;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import apinew.jobs.ResultStatus;

import com.DradeNor.activity.airport.list.AirportsListView;
import com.DradeNor.activity.airport.list.AirportsPresenterImpl;
import com.DradeNor.activity.airport.list.LoadAirportsCountsJob;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implementation of {@link com.DradeNor.activity.airport.list.AirportsPresenter} for AirportsSearchFragment
 */
public class AirportsSearchPresenterImpl extends AirportsPresenterImpl {

    public final AirportsListView mView;
    public final Handler mUIHandler;

    /**
     * Public constructor
     *
     * @param context a context
     * @param view    an AirportsListView
     */
    public AirportsSearchPresenterImpl(@NonNull Context context, @NonNull AirportsListView view) {
        super(context, view);

        mView = view;

        // The Handler is bound to the looper of the thread that builds the presenter, and the
        // posted count updates run on that thread.
        mUIHandler = new Handler();
    }


    /**
     * Left empty so the base class does not load list-screen counts; search counts arrive through
     * SearchAirportsCountsJob events instead.
     */
    @Override
    public void onActionLoadCounts() {

    }


    /**
     * Overridden with an empty body so count events from the list screen do not change the search
     * tabs.
     */
    @Override
    @Subscribe
    public void onEvent(LoadAirportsCountsJob.LoadJobEvent event) {
    }


    @Subscribe
    public void onEvent(final SearchAirportsCountsJob.JobEvent event) {
        if (event == null)
            return;

        // The view is updated through the handler rather than on the thread that delivered the
        // event.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only finished jobs change the tab titles; other statuses are ignored.
                if (event.getStatus() == ResultStatus.STATUS_ON_FINISHED) {
                    mView.updateTabsAirportsCounts(event.getCounts());
                }
            }
        });

    }

}
