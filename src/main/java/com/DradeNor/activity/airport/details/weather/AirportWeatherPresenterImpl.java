/*
 * Loads one airport's weather through a background job and drives the view with the outcome. The
 * view calls subscribeOnEvents when it starts, which registers on the default EventBus and
 * enqueues the job. Results come back as events, are filtered by airport URN, are posted to the
 * handler's thread, and end in showWeather or showNoDataMessage. unSubscribeFromEvents on stop
 * makes late results do nothing.
 */
package com.DradeNor.activity.airport.details.weather;

import lorrevio.App;

import android.os.Handler;

import apinew.jobs.ResultStatus;
import apinew.model.weather.AirportWeather;
import apinew.model.weather.Weather;

import com.DradeNor.activity.airport.details.jobs.GetAirportWeatherJob;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.ConnectionDetector;
import utils.LogUtils;

public class AirportWeatherPresenterImpl
        implements AirportWeatherPresenter
{
    public static final String TAG = AirportWeatherPresenterImpl.class.getSimpleName();

    public final AirportWeatherView mView;
    public final String mAirportUrn;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the presenter; that is the main thread when the fragment creates it.
     */
    public final Handler mUIHandler;

    public AirportWeatherPresenterImpl(AirportWeatherView view, String airportUrn)
    {
        mView = view;
        // Calls back into the view during construction, so the view's widgets must be bound before
        // the presenter is built.
        mView.initViews();
        mAirportUrn = airportUrn;
        mUIHandler = new Handler();
    }

    private void updateWeather(GetAirportWeatherJob.GetAirportWeatherEvent event)
    {
        // The event is handled through a posted runnable, so the view may have stopped by the time
        // this runs; being unregistered is used as the stopped signal.
        if (!EventBus.getDefault().isRegistered(this))
        {
            LogUtils.LOGD(TAG, "can't updateWeather. fragment is stopped");
            return;
        }

        final List<AirportWeather> airportsWeather = event.getResponse().getAirportsWeather();
        if (airportsWeather != null && airportsWeather.size() > 0)
        {
            // Only the first entry is shown; an empty list and a null weather both lead to the
            // no-data message.
            final AirportWeather airportWeather = airportsWeather.get(0);
            final Weather weather = airportWeather.getWeather();
            if (weather != null)
            {
                mView.showWeather(weather);
                mView.showLoadingProgress(false);
            } else
            {
                mView.showNoDataMessage(false);
            }
        } else
        {
            mView.showNoDataMessage(false);
        }

    }

    /**
     * When offline, the dialog replaces the load and the spinner is stopped, because a swipe may
     * already have started it.
     */
    @Override
    public void onActionRefresh()
    {
        if (ConnectionDetector.isConnectedToInternet())
        {
            mView.showLoadingProgress(true);
            App.getImportantJobManager().addJobInBackground(new GetAirportWeatherJob(mAirportUrn));
        } else
        {
            mView.showNoInternetConnectionDialog();
            mView.showLoadingProgress(false);
        }
    }

    @Subscribe
    public void onEvent(final GetAirportWeatherJob.GetAirportWeatherEvent event)
    {
        if (event == null)
        {
            return;
        }

        // Results for other airports are ignored.
        if (!mAirportUrn.equals(event.getAirportUrn()))
        {
            return;
        }

        mUIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Finished and no-internet statuses take the same path; any other status is
                // ignored and leaves the spinner as it is.
                switch (event.getStatus())
                {
                case ResultStatus.STATUS_ON_FINISHED:
                {
                    updateWeather(event);
                    break;
                }
                case ResultStatus.STATUS_NO_INTERNET:
                {
                    updateWeather(event);
                    break;
                }
                }
            }
        });
    }

    @Override
    public void subscribeOnEvents()
    {
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        App.getImportantJobManager().addJobInBackground(new GetAirportWeatherJob(mAirportUrn));
    }

    @Override
    public void unSubscribeFromEvents()
    {
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }
}
