/*
 * Drives the weather radar on the globe from user actions and event-bus events, based on a feature
 * status that is 0 until a FeatureAvailableEvent arrives, then 1 (available) or 2 (not available).
 * Requests to change the wx state, the time point or the animation are stored in fields. While the
 * feature is available they are debounced by posting Runnables on uiHandler with a 500 ms delay,
 * so only the last request in a burst reaches the feature controller. Subscribed events are posted
 * again to uiHandler before they touch the views. onStart registers with the default EventBus, and
 * onStop unregisters and halts animation and time-point refresh.
 */
package com.DradeNor.map.features.weather

import android.os.Handler

import com.DradeNor.activity.shop.EventOpenShop
import com.DradeNor.dialogs.OnActionClickListener
import com.DradeNor.features.manager.FeatureManager
import com.DradeNor.features.manager.events.FeatureAvailableEvent
import com.DradeNor.features.presenters.BaseFeaturePresenter
import com.DradeNor.globe.rr.features.IFeatureController

import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import utils.ConnectionDetector
import utils.LogUtils

class WeatherRadarPresenterImpl(featureManager: FeatureManager, private val featureController: IFeatureController, private val weatherGlobeStateView: WeatherGlobeView, private val connectivityView: ConnectivityView) : BaseFeaturePresenter(featureManager, "99103"), WeatherRadarPresenter {
    /**
     * 0 means no feature answer yet, 1 available and 2 not available. actionShowWxState,
     * actionStartStopWeatherAnimation and the online path of actionShowTimePoint branch on it, and
     * other values do nothing.
     */
    private var featureStatus: Int = 0

    /**
     * WxState on the globe
     */
    private var lastWxState = GLOBE_WX_OFF

    /**
     * TimePoint presented on the globe
     */
    private var lastTimePoint = 5

    /**
     * Set to true only by runnableAnimation and cleared by actionStopWeatherAnimation;
     * actionStartStopWeatherAnimation reads it to decide between starting and stopping.
     */
    private var isAnimationStarted = false

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the presenter, so
     * every posted Runnable, including event handling, runs on that thread.
     */
    private val uiHandler = Handler()
    /**
     * Debounce window in milliseconds: a request within 500 ms of the previous one cancels and
     * replaces it, so state changes at 0 ms and 300 ms give one draw at 800 ms with the later
     * state.
     */
    private val filterUserInputsDelay = 500

    /**
     * Draw weather radar with the last wx state
     */
    private val runnable = Runnable {
        weatherGlobeStateView.onDrawWeatherRadar(featureController.showWeatherState(lastWxState))

        // Runs after the draw so that a GLOBE_WX_OFF state also stops any animation; the
        // connectivity check then uses the same stored state.
        checkAnimation()
        checkInternetConnection(lastWxState)
    }

    /**
     * Reads lastTimePoint when it runs, not when it is posted, so the latest value in a burst
     * wins.
     */
    private val runnableTimePoint = Runnable { featureController.showWeatherTimePoint(lastTimePoint) }

    private val runnableAnimation = Runnable {
        featureController.startWeatherAnimation()
        isAnimationStarted = true
        weatherGlobeStateView.onWeatherAnimationEnabled(isAnimationStarted)
    }

    init {
        // The shared formatter's pattern ends in a literal Z, so it is pinned to UTC; for example,
        // epoch 0 formats as 01 Jan 00:00Z.
        LAST_UPDATE_DATE_FORMATTER.timeZone = TimeZone.getTimeZone("UTC")
    }

    private fun checkAnimation() {
        if (lastWxState == GLOBE_WX_OFF) {
            actionStopWeatherAnimation()
        }
    }

    private fun checkInternetConnection(wxState: Int) {
        // Being offline with the radar off still counts as connected; only offline with a state
        // other than GLOBE_WX_OFF reports no connection.
        if (!ConnectionDetector.isConnectedToInternet() && wxState != GLOBE_WX_OFF) {
            connectivityView.onShowNoInternetConnection()
        } else {
            connectivityView.onShowConnected()
        }
    }

    /**
     * implementation of an abstract class BaseFeaturePresenter
     */
    override fun onFeatureAvailable() {
        // Status must be 1 before the replay, or actionShowWxState would take the status-0 branch
        // again and only redraw the not-ready view.
        featureStatus = 1
        if (lastWxState != GLOBE_WX_OFF) {
            actionShowWxState(lastWxState)
        }
    }

    /**
     * implementation of an abstract class BaseFeaturePresenter
     */
    override fun onFeatureNotAvailable() {

    }

    private fun onFeatureStateNotAvailable() {
        // Reached only from a FeatureAvailableEvent whose feature state is not 1; after that,
        // wx-state requests and online time-point requests turn weather off and show the
        // not-available warning.
        featureStatus = 2
    }

    override fun actionShowWxState(wxState: Int) {
        when (featureStatus) {
            0 -> {
                // While status is 0, wxState is stored, so onFeatureAvailable replays this
                // request.
                lastWxState = wxState
                connectivityView.onDrawWeatherRadarNotReady()
            }

            1 -> {
                lastWxState = wxState

                // batch same events coming from the user input
                uiHandler.removeCallbacks(runnable)
                // Posting the shared runnable instead of calling it means the draw, animation
                // check and connectivity check run once per burst.
                uiHandler.postDelayed(runnable, filterUserInputsDelay.toLong())
            }

            2 -> {
                // Weather is turned off before the warning appears; the warning's positive button
                // posts EventOpenShop through actionClickListener.
                turnOffWeather()
                connectivityView.onDrawWeatherRadarNotAvailable(actionClickListener)
            }
        }// do nothing
    }

    override fun actionStartStopWeatherAnimation() {
        if (isAnimationStarted) {
            // A running animation is stopped whatever the featureStatus is; only starting depends
            // on availability.
            actionStopWeatherAnimation()
        } else {
            when (featureStatus) {
                1 -> {
                    // batch same events coming from the user input
                    uiHandler.removeCallbacks(runnableAnimation)
                    uiHandler.postDelayed(runnableAnimation, filterUserInputsDelay.toLong())
                }

                // Status 0 ignores the start request and stores nothing, unlike actionShowWxState.
                2 -> turnOffWeather()
            }// do nothing
        }
    }

    override fun actionStopWeatherAnimation() {
        weatherGlobeStateView.onStopFetchingWeatherFrame()

        // Cancels a start still waiting in the debounce window; without this, a start followed
        // within 500 ms by a stop would restart the animation afterwards.
        uiHandler.removeCallbacks(runnableAnimation)
        featureController.stopWeatherAnimation()
        isAnimationStarted = false
        weatherGlobeStateView.onWeatherAnimationEnabled(isAnimationStarted)
    }

    private fun turnOffWeather() {
        // Set before the controller call so showWeatherState receives GLOBE_WX_OFF and
        // onFeatureAvailable later skips its replay.
        lastWxState = GLOBE_WX_OFF
        weatherGlobeStateView.onDrawWeatherRadar(featureController.showWeatherState(lastWxState))
        actionStopWeatherAnimation()
        featureController.stopAutomaticTimePointsRefresh()
    }

    /**
     * Show the time point depending on internet connection and feature status.
     * Turns weather off if wx radar has been turned off.
     */
    override fun actionShowTimePoint(timePoint: Int) {
        // When online, connected is shown first, then the request follows featureStatus the same
        // way actionShowWxState does.
        if (ConnectionDetector.isConnectedToInternet()) {
            connectivityView.onShowConnected()
            when (featureStatus) {
                0 -> {
                    lastTimePoint = timePoint
                    connectivityView.onDrawWeatherRadarNotReady()
                }
            // do nt care about wx state
                1 -> {
                    lastTimePoint = timePoint

                    // batch same events coming from the user input
                    uiHandler.removeCallbacks(runnableTimePoint)
                    uiHandler.postDelayed(runnableTimePoint, filterUserInputsDelay.toLong())
                }

                2 -> {
                    turnOffWeather()
                    connectivityView.onDrawWeatherRadarNotAvailable(actionClickListener)
                }
            }// do nothing
        } else {
            // The offline path ignores featureStatus: with the radar off, weather is turned off
            // again; otherwise the time point is still debounced to the controller.
            if (lastWxState == GLOBE_WX_OFF) {
                turnOffWeather()
            } else {
                lastTimePoint = timePoint
                // batch same events coming from the user input
                uiHandler.removeCallbacks(runnableTimePoint)
                uiHandler.postDelayed(runnableTimePoint, filterUserInputsDelay.toLong())
            }
        }
    }

    @Subscribe
    fun onEvent(currentTimeStamp: EventUpdateCurrentTimestamp) {
        // check if this timestamp outdated or not
        val datetime = Date(currentTimeStamp.getTimestamp())
        // The calendar holds the time the event arrived, and getTimeInMillis is epoch-based, so
        // the GMT zone does not affect the comparison; a timestamp 31 minutes old gives 1,860,000
        // ms, above 1,800,000, and is marked outdated.
        val c = GregorianCalendar.getInstance()
        c.timeZone = TimeZone.getTimeZone("GMT")
        // difference more than 30 min. marks it as outdated
        val timestampText = LAST_UPDATE_DATE_FORMATTER.format(datetime)

        // These subscriber methods set no threadMode, so EventBus calls them on the posting
        // thread; view updates are posted again to uiHandler.
        uiHandler.post(object:Runnable{
            override fun run() {
                weatherGlobeStateView.onUpdateCurrentTimestamp(timestampText,
                        c.getTimeInMillis() - datetime.getTime() > 30 * 60 * 1000,
                        currentTimeStamp.getTimestampId())

            }
        })
    }

    @Subscribe
    fun onEvent(event: EventFetchingWeatherTimeFrame) {
        uiHandler.post(object:Runnable{
            override fun run() {
                when (event.state) {
                    EventFetchingWeatherTimeFrame.STATE_DEFAULT -> weatherGlobeStateView.onStopFetchingWeatherFrame()

                    EventFetchingWeatherTimeFrame.STATE_DOWNLOADING -> weatherGlobeStateView.onFetchingWeatherFrame()

                    // A failed download stops the progress indicator and the animation and halts
                    // automatic refresh, but keeps lastWxState, so the radar is not turned off.
                    EventFetchingWeatherTimeFrame.STATE_ERROR_NO_CONNECTION -> {
                        weatherGlobeStateView.onStopFetchingWeatherFrame()
                        connectivityView.onShowNoInternetConnection()
                        actionStopWeatherAnimation()
                        featureController.stopAutomaticTimePointsRefresh()
                    }

                    EventFetchingWeatherTimeFrame.STATE_TURNED_OFF -> turnOffWeather()

                    else -> {
                    }
                }// do nothing now
            }
        })


    }

    override fun onStart() {
        super.onStart()

        // The isRegistered checks stop repeated onStart or onStop calls from registering twice or
        // unregistering an absent subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        // Leaving stops automatic refresh and animation even though the stored wx state stays on.
        featureController.stopAutomaticTimePointsRefresh()

        actionStopWeatherAnimation()
    }

    private val actionClickListener = object : OnActionClickListener {

        override fun onPositiveButtonClick() {
            EventBus.getDefault().post(EventOpenShop())
        }

        override fun onNegativeButtonClick() {}

    }

    @Subscribe
    fun onEvent(event: FeatureAvailableEvent?) {
        // Null events and events for another sku are only logged; for a matching sku, state 1
        // marks the feature available and any other state marks it not available.
        if (event != null && featureId == event.sku) {
            uiHandler.post(object:Runnable{
                override fun run() {
                if (event.feature.state == 1) {
                    onFeatureAvailable()
                } else {
                    onFeatureStateNotAvailable()
                }}
            })
        } else {
            LogUtils.LOGD(TAG, "Can't handle event")
        }
    }

    companion object {
        val TAG = WeatherRadarPresenterImpl::class.java.simpleName

        /**
         * The wx state given to the controller when weather is turned off, and the initial
         * lastWxState.
         */
        private val GLOBE_WX_OFF = 10

        private val LAST_UPDATE_DATE_FORMATTER = SimpleDateFormat("dd MMM HH':'mm'Z'", Locale.US)
    }
}
