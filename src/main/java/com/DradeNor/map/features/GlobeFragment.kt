/*
 * Hosts the 3D globe map and splits each map feature out to its own presenter, while the fragment
 * itself implements the presenter interfaces of most features so callers reach them all through
 * one object. The base fragment calls controlHasStarted when the globe control is ready. That
 * method obtains the globe controller, builds every presenter around one shared feature controller
 * and then starts them. Until then each presenter field is null and every forwarding call is
 * dropped. GlobeViewModel caches the layer and weather state that presenters report and replays it
 * to a swappable screen listener and to a permanent listener that turns it back into actions.
 * GlobeClickListener turns gesture callbacks into marker and globe clicks and reports idle after
 * eight seconds without events, while location fixes flow to registered clients, the ownship
 * marker and, when focusing is on, the camera.
 */
package com.DradeNor.map.features

import lorrevio.App

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.DradeNor.R
import com.DradeNor.activity.main.MainActivity
import com.DradeNor.activity.quickfile.QuickFileModel
import com.DradeNor.database.Db
import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.dialogs.DialogManager
import com.DradeNor.dialogs.OnActionClickListener
import com.DradeNor.downloadmanager.DM
import com.DradeNor.downloadmanager.client.SimpleDownloadListener
import com.DradeNor.downloadmanager.state.StateHolder
import com.DradeNor.downloadmanager.tasks.TaskTypes
import com.DradeNor.globe.rr.GlobeFactoryManager
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.WGControllerSingleton
import com.DradeNor.globe.wg.drawapi.WGModel
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.library.preferences.SharedPreferenceConstants
import com.DradeNor.library.preferences.SharedPreferencesManager
import com.DradeNor.location.clients.LocationClient
import com.DradeNor.map.features.basemap.BaseMapPresenter
import com.DradeNor.map.features.basemap.BaseMapPresenterImpl
import com.DradeNor.map.features.charts.ChartsPresenter
import com.DradeNor.map.features.charts.ChartsPresenterImpl
import com.DradeNor.map.features.charts.ChartsView
import com.DradeNor.map.features.data.DataMissingPresenter
import com.DradeNor.map.features.data.DataMissingPresenterImpl
import com.DradeNor.map.features.data.DataMissingView
import com.DradeNor.map.features.directto.DirectToPresenter
import com.DradeNor.map.features.directto.DirectToPresenterImpl
import com.DradeNor.map.features.directto.DirectToView
import com.DradeNor.map.features.geonames.GeoNamesPresenter
import com.DradeNor.map.features.geonames.GeoNamesPresenterImpl
import com.DradeNor.map.features.geonames.GeoNamesView
import com.DradeNor.map.features.highlight.HighlightPointPresenter
import com.DradeNor.map.features.highlight.HighlightPointPresenterImpl
import com.DradeNor.map.features.home.HomeAirportPresenter
import com.DradeNor.map.features.home.HomeAirportPresenterImpl
import com.DradeNor.map.features.home.HomeAirportView
import com.DradeNor.map.features.livetrack.LiveTrackPresenter
import com.DradeNor.map.features.livetrack.LiveTrackPresenterImpl
import com.DradeNor.map.features.location.CurrentLocationPresenter
import com.DradeNor.map.features.location.CurrentLocationPresenterImpl
import com.DradeNor.map.features.location.CurrentLocationView
import com.DradeNor.map.features.markers.MarkersPresenter
import com.DradeNor.map.features.markers.MarkersPresenterImpl
import com.DradeNor.map.features.markers.MarkersView
import com.DradeNor.map.features.ownship.OwnshipPresenter
import com.DradeNor.map.features.ownship.OwnshipPresenterImpl
import com.DradeNor.map.features.route.DrawRoutePresenter
import com.DradeNor.map.features.route.DrawRoutePresenterImpl
import com.DradeNor.map.features.route.DrawRouteView
import com.DradeNor.map.features.route.UpdateRoutePresenter
import com.DradeNor.map.features.route.display.RouteFocusPresenter
import com.DradeNor.map.features.route.display.RouteFocusPresenterImpl
import com.DradeNor.map.features.route.display.RouteFocusView
import com.DradeNor.map.features.search.SearchResultPresenter
import com.DradeNor.map.features.search.SearchResultPresenterImpl
import com.DradeNor.map.features.track.TrackPresenter
import com.DradeNor.map.features.track.TrackPresenterImpl
import com.DradeNor.map.features.vectors.AirwaysPresenter
import com.DradeNor.map.features.vectors.AirwaysPresenterImpl
import com.DradeNor.map.features.vectors.AirwaysView
import com.DradeNor.map.features.weather.ConnectivityView
import com.DradeNor.map.features.weather.WeatherGlobeView
import com.DradeNor.map.features.weather.WeatherRadarPresenter
import com.DradeNor.map.features.weather.WeatherRadarPresenterImpl
import com.mousebird.maply.GlobeController
import com.mousebird.maply.GlobeMapFragment
import com.mousebird.maply.Point2d
import com.mousebird.maply.Point3d
import com.mousebird.maply.ScreenLabel
import com.mousebird.maply.ScreenMarker
import com.mousebird.maply.SelectedObject

import java.util.ArrayList

import unnamed.RoutePart
import com.dradenor.routeparser.model.IRoutePoint

/**
 * Each implemented presenter interface is served by forwarding to the matching presenter field
 * with a safe call, so nothing is queued for later: a call made before controlHasStarted simply
 * has no effect.
 */
class GlobeFragment : GlobeMapFragment(), TrackPresenter, LiveTrackPresenter, DirectToPresenter, MarkersPresenter,
    SearchResultPresenter, OwnshipPresenter, AirwaysPresenter, HomeAirportPresenter<IRoutePoint>, RouteFocusPresenter,
    CurrentLocationPresenter, GeoNamesPresenter, HighlightPointPresenter<IRoutePoint>, UpdateRoutePresenter,
    WeatherRadarPresenter, DataMissingPresenter {

    /**
     * Union of every view callback that GlobeViewModel relays; both the screen listener and the
     * fragment's permanent listener implement it, so either one can receive any replayed value.
     */
    interface GlobeStateListener : MarkersView, AirwaysView, GeoNamesView, DirectToView, WeatherGlobeView

    /**
     * A write-through cache: each view callback first stores its argument and then passes it on to
     * the optional screen listener. A listener attached later can then be brought up to date by
     * updateState without asking the presenters again. controlHasStarted hands this object to the
     * directTo, markers, airways, home airport, geo names and weather presenters as their view.
     */
    class GlobeViewModel : DirectToView, MarkersView, HomeAirportView<IRoutePoint>, AirwaysView, GeoNamesView,
        WeatherGlobeView {
        /**
         * Layer states start at the OFF constant of their group, and clearGlobeState restores
         * exactly these values, so a new model and a cleared one replay the same hidden layers.
         */
        var airBpState = WGModel.NextWGObject.AIRBP_GROUP_OFF
        var waypointsState = WGModel.NextWGObject.WPT_GROUP_OFF
        var airportsState = WGModel.NextWGObject.ARP_GROUP_OFF
        var airwaysState = WGModel.NextWGObject.AW_GROUP_OFF
        var geoNamesState = WGModel.NextWGObject.GN_GROUP_OFF
        /**
         * Stored by onShowDirectTo but replayed only by resurrectGlobeState, to the permanent
         * listener; updateState does not send it.
         */
        var directToState = false

        /**
         * Screen listener: replaced by setGlobeStateListener and nulled by clearListener, which
         * the fragment calls in onStop.
         */
        private var listener: GlobeStateListener? = null
        /**
         * Fed only by resurrectGlobeState, never by the ordinary onDraw callbacks; clearListener
         * leaves it in place and only removePermanentListener drops it.
         */
        private var permanentListener: GlobeStateListener? = null

        /**
         * Whether a weather frame fetch is running; a replay sends exactly one of the fetching or
         * stop-fetching callbacks depending on it.
         */
        var isFetching = false
        /**
         * These three mirror the last onUpdateCurrentTimestamp arguments. wxTimePoint starts at 5,
         * and clearGlobeState resets the timestamp and the outdated flag but leaves wxTimePoint as
         * it was.
         */
        var weatherTimestamp: String? = ""
        var wxTimePoint = 5
        var isOutdatedTimestamp = false
        var wxState = WGModel.NextWGObject.WEATHER_GROUP_OFF
        var isWeatherAnimationEnabled = false

        /**
         * Attaching replays the whole cached state into the new listener at once. Passing null
         * detaches it, and the replay then only writes the cache back onto itself.
         */
        fun setGlobeStateListener(globeStateListener: GlobeStateListener?) {
            listener = globeStateListener
            updateState()
        }

        /**
         * Stored without a replay; the caller has to invoke resurrectGlobeState for this listener
         * to receive anything.
         */
        fun setPermanentGlobeStateListener(globeStateListener: GlobeStateListener) {
            permanentListener = globeStateListener
        }

        fun removePermanentListener() {
            permanentListener = null
        }

        /**
         * The replay goes through the model's own callbacks, so each value is assigned to itself
         * and forwarded to the current listener. Example: with wxState WEATHER_GROUP_OFF and
         * isFetching false, the listener gets onDrawWeatherRadar(WEATHER_GROUP_OFF), then
         * onWeatherAnimationEnabled, then onStopFetchingWeatherFrame, and finally the timestamp.
         */
        fun updateState() {
            onDrawAirports(airportsState)
            onDrawWaypoints(waypointsState)
            onDrawAirBp(airBpState)
            onDrawAirways(airwaysState)
            onDrawGeoNames(geoNamesState)
            onDrawWeatherRadar(wxState)
            onWeatherAnimationEnabled(isWeatherAnimationEnabled)
            if (isFetching) {
                onFetchingWeatherFrame()
            } else {
                onStopFetchingWeatherFrame()
            }
            onUpdateCurrentTimestamp(weatherTimestamp, isOutdatedTimestamp, wxTimePoint)
        }

        /**
         * Sends the cached layer, weather and direct-to state to the permanent listener, which in
         * this fragment turns the airport, waypoint, air BP, airway and weather states back into
         * presenter actions. The timestamp call goes through the model's own callback, so it
         * reaches the screen listener rather than the permanent one.
         */
        fun resurrectGlobeState() {
            permanentListener?.onDrawAirports(airportsState)
            permanentListener?.onDrawWaypoints(waypointsState)
            permanentListener?.onDrawAirBp(airBpState)
            permanentListener?.onDrawAirways(airwaysState)
            permanentListener?.onDrawGeoNames(geoNamesState)
            permanentListener?.onDrawWeatherRadar(wxState)
            permanentListener?.onWeatherAnimationEnabled(isWeatherAnimationEnabled)
            if (isFetching) {
                permanentListener?.onFetchingWeatherFrame()
            } else {
                permanentListener?.onStopFetchingWeatherFrame()
            }
            onUpdateCurrentTimestamp(weatherTimestamp, isOutdatedTimestamp, wxTimePoint)
            permanentListener?.onShowDirectTo(directToState)
        }

        override fun onClearHomeAirport() {
            TODO("not implemented")
        }

        /**
         * Only drops the screen listener; the cached values stay, so the next
         * setGlobeStateListener call replays them.
         */
        fun clearListener() {
            listener = null
        }

        /**
         * The callbacks below share one pattern: store first, then forward. The cache therefore
         * holds the newest value even while no screen listener is attached.
         */
        override fun onDrawAirports(state: Int) {
            airportsState = state
            listener?.onDrawAirports(state)
        }

        override fun onDrawWaypoints(state: Int) {
            waypointsState = state
            listener?.onDrawWaypoints(state)
        }

        override fun onDrawAirBp(state: Int) {
            airBpState = state
            listener?.onDrawAirBp(state)
        }

        /**
         * The parameter shadows the field of the same name, hence the explicit this.
         */
        override fun onDrawWeatherRadar(wxState: Int) {
            this.wxState = wxState
            listener?.onDrawWeatherRadar(wxState)
        }

        override fun onDrawHomeAirport(routePart: IRoutePoint) {
            TODO("not implemented")
        }

        override fun onDrawAirways(state: Int) {
            airwaysState = state
            listener?.onDrawAirways(state)
        }

        override fun onWeatherAnimationEnabled(isEnabled: Boolean) {
            isWeatherAnimationEnabled = isEnabled
            listener?.onWeatherAnimationEnabled(isEnabled)
        }

        override fun onDrawGeoNames(state: Int) {
            geoNamesState = state
            listener?.onDrawGeoNames(state)
        }

        override fun onShowDirectTo(show: Boolean) {
            directToState = show
            listener?.onShowDirectTo(show)
        }

        override fun onFetchingWeatherFrame() {
            isFetching = true
            listener?.onFetchingWeatherFrame()
        }

        override fun onStopFetchingWeatherFrame() {
            isFetching = false
            listener?.onStopFetchingWeatherFrame()
        }

        /**
         * All three values are stored together, so the replay in updateState sends them back as
         * one consistent call.
         */
        override fun onUpdateCurrentTimestamp(currentTimeStamp: String?, isOutdated: Boolean, currentTimeStampId: Int) {
            wxTimePoint = currentTimeStampId
            weatherTimestamp = currentTimeStamp
            isOutdatedTimestamp = isOutdated
            listener?.onUpdateCurrentTimestamp(currentTimeStamp, isOutdated, currentTimeStampId)
        }

        /**
         * Called from the fragment's onDestroy. Layers return to OFF and weather to idle with no
         * animation, while both listeners and wxTimePoint are kept, so the next replay shows every
         * layer hidden.
         */
        fun clearGlobeState() {
            airportsState = WGModel.NextWGObject.ARP_GROUP_OFF
            waypointsState = WGModel.NextWGObject.WPT_GROUP_OFF
            airBpState = WGModel.NextWGObject.AIRBP_GROUP_OFF
            wxState = WGModel.NextWGObject.WEATHER_GROUP_OFF
            isWeatherAnimationEnabled = false
            isFetching = false
            weatherTimestamp = ""
            isOutdatedTimestamp = false
            airwaysState = WGModel.NextWGObject.AW_GROUP_OFF
            geoNamesState = WGModel.NextWGObject.GN_GROUP_OFF
            directToState = false
        }
    }

    /**
     * Installed as the globe's gesture delegate by subscribeGlobeClickListener, and every handled
     * gesture restarts the idle countdown through handleEvent. With a null IGlobeClickListener,
     * each callback returns before it touches the timer or the flick flag.
     */
    internal class GlobeClickListener(
        private val globeClickListener: IGlobeClickListener?,
        private val globeFragment: GlobeFragment
    ) : GlobeController.GestureDelegate {

        /**
         * True from the moment the idle runnable fires until the next handled event, so
         * onGlobeStopIdle fires once per idle period rather than on every event.
         */
        private var idleState = false
        /**
         * Set from userMotion when the globe starts moving. It is cleared by outside taps and by
         * move or stop callbacks while the ownship is still, and userDidTap reports a globe click
         * only while it is true.
         */
        private var isFlicking = false

        /**
         * Milliseconds, as postDelayed expects: eight seconds without a handled event before
         * onGlobeStartIdle is called.
         */
        private val globeIdleDelay = 8000L
        /**
         * Bound to the main looper, so the idle callback runs on the UI thread whichever thread
         * posted it.
         */
        private val handler = Handler(Looper.getMainLooper())

        // Reports the globe as idle once no event arrived for globeIdleDelay
        private val runnableStartIdleState = object : Runnable {
            // The runnable is not reposted, so idle is reported once and handleEvent has to rearm
            // it; removeCallbacks also drops any other pending copy.
            override fun run() {
                idleState = true
                globeClickListener?.onGlobeStartIdle()
                handler.removeCallbacks(this)
            }
        }

        /**
         * Only the first selected object is reported. Its userObject is cast to MapObjectInfo,
         * which throws if it holds anything else, and a selection that is neither a ScreenMarker
         * nor a ScreenLabel throws IllegalStateException. A null or empty array reports nothing
         * but still restarts the idle timer.
         */
        override fun userDidSelect(controller: GlobeController?, objects: Array<SelectedObject>?, tappedPoint: Point2d?, screenPoint: Point2d?) {
            globeClickListener ?: return
            handleEvent()
            if (objects != null && objects.isNotEmpty() && objects[0].selObj != null) {
                val mapObjectInfo = when (val selObj = objects[0].selObj) {
                    is ScreenMarker -> selObj.userObject as MapObjectInfo
                    is ScreenLabel -> selObj.userObject as MapObjectInfo
                    else -> throw IllegalStateException("Unknown object: $selObj")
                }
                globeClickListener.onMarkerShortClick(mapObjectInfo)
            }
        }

        /**
         * A long press on empty globe becomes a Location with the tapped point's y as latitude and
         * x as longitude, while a press on a marker or label is reported as a marker long click.
         * The first array entry is dereferenced with !!, so a null first element throws
         * NullPointerException.
         */
        override fun userDidLongPress(controller: GlobeController?, objects: Array<SelectedObject?>?, tappedPoint: Point2d, screenPoint: Point2d) {
            globeClickListener ?: return
            handleEvent()
            if (objects == null || objects.isEmpty() || objects[0]!!.selObj == null) {
                // toDegrees may give null, and then no long click is reported at all.
                val geoLoc = tappedPoint.toDegrees()
                if (geoLoc != null) {
                    val pressedLocation = Location("").apply {
                        this.latitude = geoLoc.y
                        this.longitude = geoLoc.x
                    }
                    globeClickListener.onGlobeLongClick(pressedLocation)
                }
            } else {
                val mapObjectInfo = when (val selObj = objects[0]!!.selObj) {
                    is ScreenMarker -> selObj.userObject as MapObjectInfo
                    is ScreenLabel -> selObj.userObject as MapObjectInfo
                    else -> throw IllegalStateException("Unknown object: $selObj")
                }
                globeClickListener.onMarkerLongClick(mapObjectInfo)
            }
        }

        /**
         * The idle timer is restarted first. A short globe click is then reported only while
         * isFlicking is true, with the tapped point converted to latitude and longitude as in the
         * long press.
         */
        override fun userDidTap(controller: GlobeController?, tappedPoint: Point2d?, screenPoint: Point2d?) {
            globeClickListener ?: return
            handleEvent()
            if (!isFlicking) return

            val geoLoc = tappedPoint?.toDegrees()
            if (geoLoc != null) {
                val tappedLocation = Location("").apply {
                    this.latitude = geoLoc.y
                    this.longitude = geoLoc.x
                }
                globeClickListener.onGlobeShortClick(tappedLocation)
            }
        }

        /**
         * An outside tap ends any flick state before it is forwarded.
         */
        override fun userDidTapOutside(controller: GlobeController?, tappedPoint: Point2d) {
            globeClickListener ?: return
            handleEvent()
            isFlicking = false
            globeClickListener.userDidTapOutside()
        }

        /**
         * userMotion true marks the movement as user driven, which is the only state in which
         * userDidTap reports a click.
         */
        override fun globeDidStartMoving(controller: GlobeController?, userMotion: Boolean) {
            globeClickListener ?: return
            handleEvent()
            isFlicking = userMotion
            globeClickListener.globeDidStartMoving(userMotion)
        }

        /**
         * Treats the ownship as moving when the last fix has a positive speed or a nonzero
         * bearing. Example: speed 0 with bearing 90 counts as moving, while no fix at all counts
         * as still.
         */
        private fun isMoving(): Boolean {
            return globeFragment.currentLocation?.run {
                speed > 0 || bearing != 0F
            } ?: false
        }

        /**
         * Move events are ignored entirely while the ownship is moving, so during that time they
         * neither restart the idle timer nor clear isFlicking.
         */
        override fun globeDidMove(controller: GlobeController?, viewPortCorners: Array<out Point3d>, userMotion: Boolean) {
            if (globeClickListener != null && !isMoving()) {
                handleEvent()
                isFlicking = false
                globeClickListener.globeDidMove()
            }
        }

        /**
         * Uses the same ownship check as globeDidMove; here the flag is cleared before the timer
         * restart, which changes nothing because handleEvent does not read it.
         */
        override fun globeDidStopMoving(controller: GlobeController?, viewPortCorners: Array<out Point3d>, userMotion: Boolean) {
            if (globeClickListener != null && !isMoving()) {
                isFlicking = false
                handleEvent()
                globeClickListener.globeDidStopMoving(userMotion)
            }
        }

        /**
         * Leaves idle if needed and then restarts the countdown. Removing before posting keeps at
         * most one pending idle runnable, so a burst of events one second apart never reaches the
         * eight second mark.
         */
        internal fun handleEvent() {
            if (idleState) {
                idleState = false
                globeClickListener?.onGlobeStopIdle()
            }
            handler.removeCallbacks(runnableStartIdleState)
            handler.postDelayed(runnableStartIdleState, globeIdleDelay)
        }

        /**
         * Cancels the pending idle report without touching idleState, so a listener that was
         * already told idle gets no stop-idle call from this.
         */
        internal fun stopHandleEvent() {
            handler.removeCallbacks(runnableStartIdleState)
        }
    }

    /**
     * Defaults for animated focusing: the altitude is used by onFocus(Point2d), and the duration
     * by every animate call that focusView makes.
     */
    companion object {
        const val defaultAnimateToPositionAltitude: Double = 0.05
        const val defaultAnimateToPositionDuration: Double = 0.3
    }

    /**
     * Request code that links the permission request in onNoRequiredPermissions to
     * onRequestPermissionsResult, which ignores results carrying any other code.
     */
    private val REQUEST_ACCESS_LOCATION = 100

    /**
     * Must be set by the time prepareGloveViewModel reads it, right after poke(this) in onAttach.
     * onStartEngine, onStop and onDestroy read it without an isInitialized check.
     */
    lateinit var globeViewModel: GlobeViewModel

    /**
     * Every presenter field stays null until controlHasStarted builds it, and nothing in this
     * class resets them afterwards.
     */
    private var baseMapPresenter: BaseMapPresenter? = null
    private var chartsPresenter: ChartsPresenter? = null
    private var trackPresenter: TrackPresenter? = null
    private var liveTrackPresenter: LiveTrackPresenter? = null
    private var directToPresenter: DirectToPresenter? = null
    private var markersPresenter: MarkersPresenter? = null
    private var ownshipPresenter: OwnshipPresenter? = null
    private var drawRoutePresenter: DrawRoutePresenter<IRoutePoint, RoutePart>? = null
    private var searchPresenter: SearchResultPresenter? = null
    private var airwaysPresenter: AirwaysPresenter? = null
    private var homeAirportPresenter: HomeAirportPresenter<IRoutePoint>? = null
    private var routeFocusPresenter: RouteFocusPresenter? = null
    private var locationPresenter: CurrentLocationPresenter? = null
    private var geoNamesPresenter: GeoNamesPresenter? = null
    private var highlightPointPresenter: HighlightPointPresenter<IRoutePoint>? = null
    private var weatherRadarPresenter: WeatherRadarPresenter? = null
    private var dataMissingPresenter: DataMissingPresenter? = null

    /**
     * Obtained from WGControllerSingleton in controlHasStarted; heading, zoom limit, camera and
     * gesture delegate calls go through it and are skipped while it is null.
     */
    private var wgGlobeController: IGlobeController? = null

    /**
     * Replaced on each subscribe; resetGlobeEventTimer reaches the idle timer only through this
     * reference.
     */
    internal var globeClickListener: GlobeClickListener? = null
        private set

    /**
     * Last fix from the location presenter. GlobeClickListener reads its speed and bearing, and
     * both focus toggles recenter on it when it is present.
     */
    override var currentLocation: Location? = null
    /**
     * While true, every location update also turns the heading to the fix's bearing and refocuses
     * the camera on the fix.
     */
    private var focusingOnCurrentLocation = false

    /**
     * Each fix is pushed to these clients in registration order. Duplicates are allowed, and
     * removeLocationClient drops only the first match.
     */
    private val locationClients = ArrayList<LocationClient>()

    /**
     * Kept on the fragment so it can be handed to globeViewModel again in onAttach and
     * onStartEngine after onStop has cleared the model's own reference.
     */
    private var globeStateListener: GlobeStateListener? = null

    /**
     * Lets the data-missing presenter show its dialog and start a data update; the update is
     * opened only when the host activity is a MainActivity.
     */
    private val dataMissingView = object : DataMissingView {
        override fun onDataMissing(onActionClickListener: OnActionClickListener) {
            DialogManager.showDataMissingDialog(fragmentManager, onActionClickListener)
        }

        override fun onStartDataUpdate() {
            (activity as? MainActivity)?.actionOpenData()
        }
    }

    /**
     * Subscribed to update-data task events from onStart to onStop. A finished task with id
     * 1483402519 redraws the base map, while id 123456, any other id and a null state holder do
     * nothing.
     */
    private val dataUpdateListener = object : SimpleDownloadListener() {
        override fun onFinished(stateHolder: StateHolder?) {
            stateHolder ?: return
            when (stateHolder.taskId) {
                123456L -> return
                1483402519L -> {
                    baseMapPresenter?.actionUpdateBaseMap()
                }
            }
        }
    }

    /**
     * Shows the chart activation dialog for a product. The positive button activates the charts
     * looked up for that product, and the negative button sets the product's active state to false
     * in the charts table.
     */
    private val chartsView = object : ChartsView {
        private var activateChartDialog: Dialog? = null

        override fun showActiveChartDialog(productId: Int) {
            val shopItem = Db.getShopItemsSQL().getShopItem(productId)
            val charts = Db.getChartsSQL().getChartsByProductId(productId)
            // The database lookups above run on the caller's thread even when no context exists,
            // in which case no dialog is built; a missing shop item leaves the name blank in the
            // message.
            context?.run {
                // Each call overwrites the stored reference, so hideActiveChartDialog dismisses
                // only the most recent dialog.
                activateChartDialog = AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dlg_chart_activate_title))
                    .setMessage(getString(R.string.dlg_chart_activate_message, shopItem?.name ?: ""))
                    .setPositiveButton(getString(R.string.dlg_chart_activate_positive_btn), DialogInterface.OnClickListener { dialog, _ ->
                        chartsPresenter?.activateCharts(charts)
                        dialog.dismiss()
                    })
                    .setNegativeButton(getString(R.string.dlg_chart_activate_negative_btn), DialogInterface.OnClickListener { dialog, _ ->
                        Db.getChartsSQL().changeActiveState(productId, false)
                        dialog.dismiss()
                    })
                    .create()

                activateChartDialog?.show()
            }
        }

        override fun hideActiveChartDialog() {
            // dismiss releases the dialog window; a later show call builds a new one.
            activateChartDialog?.dismiss()
            // Clearing the reference makes a second hide call do nothing.
            activateChartDialog = null
        }

    }

    /**
     * Camera target for the route focus and location presenters. Locations become Point2d values
     * with longitude as x and latitude as y, and every move is animated over
     * defaultAnimateToPositionDuration.
     */
    private val focusView = object : RouteFocusView {

        override fun onFocus(loc: Location) {
            loc ?: return
            onFocus(Point2d.FromDegrees(loc.longitude, loc.latitude))
        }

        // Passes the controller's current height back in, so only the position changes, using the
        // NoLimitCheck animation variant.
        override fun onFocusNoZoom(loc: Location) {
            loc ?: return
            Point2d.FromDegrees(loc.longitude, loc.latitude).let {
                wgGlobeController?.run {
                    animatePositionGeoNoLimitCheck(it.x, it.y, getCurrentHeight(), defaultAnimateToPositionDuration)
                }
            }
        }

        // Example: animateToPosition(location) arrives here through onFocus(Location) and flies to
        // altitude 0.05.
        override fun onFocus(loc: Point2d) {
            onFocus(loc, defaultAnimateToPositionAltitude)
        }

        override fun onFocus(loc: Point2d, altitude: Double) {
            loc ?: return
            wgGlobeController?.animatePositionGeo(loc.x, loc.y, altitude, defaultAnimateToPositionDuration)
        }
    }

    /**
     * The no-internet dialog and the loading toast are posted with runOnUiThread, so those two
     * callbacks can come from any thread; both are skipped when no activity is attached.
     */
    private val weatherView = object : ConnectivityView {
        override fun onDrawWeatherRadarNotAvailable(actionClickListener: OnActionClickListener) {
            DialogManager.showWeatherRadarOverlayNotAvailableDialog(fragmentManager, actionClickListener)
        }

        override fun onShowConnected() {

        }

        override fun onShowNoInternetConnection() {
            activity?.runOnUiThread {
                fragmentManager?.run {
                    DialogManager.showNoInternetConnectionDialog(lifecycle.currentState, this)
                }
            }
        }

        override fun onDrawWeatherRadarNotReady() {
            activity?.let {
                it.runOnUiThread {
                    Toast.makeText(it, R.string.msg_weather_layer_state_loading, Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    /**
     * Turns replayed layer states back into presenter actions, so resurrectGlobeState redraws
     * airports, waypoints, air BP, airways and weather. The remaining callbacks are empty, so geo
     * names, animation, fetching, timestamp and direct-to are not restored through this listener.
     */
    private val permanentGlobeStateListener = object : GlobeStateListener {
        override fun onDrawAirports(state: Int) {
            actionShowAirportsState(state)
        }

        override fun onDrawWaypoints(state: Int) {
            actionShowWaypointsState(state)
        }

        override fun onDrawAirBp(state: Int) {
            actionShowAirBpState(state)
        }

        override fun onDrawAirways(state: Int) {
            actionShowAirwaysState(state)
        }

        override fun onDrawWeatherRadar(wxState: Int) {
            actionShowWxState(wxState)
        }

        override fun onWeatherAnimationEnabled(isEnabled: Boolean) {

        }

        override fun onDrawGeoNames(state: Int) {

        }

        override fun onFetchingWeatherFrame() {

        }

        override fun onStopFetchingWeatherFrame() {

        }

        override fun onUpdateCurrentTimestamp(currentTimeStamp: String?, isOutdated: Boolean, currentTimeStampId: Int) {

        }

        override fun onShowDirectTo(show: Boolean) {

        }
    }

    /**
     * Runs for every fix. While focusing, the bearing in degrees is converted to radians for the
     * heading, so 90 becomes about 1.571, and the presenter then focuses the camera.
     */
    private fun focusingOnCurrentLocation(location: Location) {
        if (focusingOnCurrentLocation) {
            wgGlobeController?.setHeading(Math.toRadians(location.bearing.toDouble()))
            locationPresenter?.actionFocusOnLocation(location)
        }
    }

    fun addLocationClient(client: LocationClient) {
        locationClients.add(client)
    }

    fun removeLocationClient(client: LocationClient) {
        locationClients.remove(client)
    }

    /**
     * The flag is set first so the next fix already follows it. This also restarts the idle timer,
     * passes keepNorthUp to the controller and recenters at once if a fix exists.
     */
    fun startFocusingOnCurrentLocation(keepNorthUp: Boolean) {
        focusingOnCurrentLocation = true
        resetGlobeEventTimer()
        wgGlobeController?.run {
            setKeepNorthUp(keepNorthUp)
        }
        locationPresenter?.run {
            currentLocation?.let {
                actionFocusOnLocation(it)
            }
        }
    }

    /**
     * Unlike start, this forces keepNorthUp to true and leaves the idle timer alone. It still
     * recenters once on the last fix, after which fixes keep drawing the ownship but no longer
     * move the camera.
     */
    fun stopFocusingOnCurrentLocation() {
        focusingOnCurrentLocation = false
        wgGlobeController?.run {
            setKeepNorthUp(true)
        }
        locationPresenter?.run {
            currentLocation?.let {
                actionFocusOnLocation(it)
            }
        }
    }

    /**
     * Tells the base fragment to create a globe rather than a flat map.
     */
    override fun chooseDisplayType(): GlobeMapFragment.MapDisplayType = GlobeMapFragment.MapDisplayType.Globe

    /**
     * Every presenter shares the factory's feature controller, and those given globeViewModel
     * report their layer state into it. onStartEngine then starts them and replays the state, and
     * the location presenter is started last, once ownshipPresenter exists for the fixes it
     * delivers.
     */
    override fun controlHasStarted() {
        wgGlobeController = WGControllerSingleton.getInstance().run {
            init(baseControl, globeControl)
        }

        // The factory is built around the controller just obtained, so its feature controller
        // draws on the same globe.
        val globeFactory = GlobeFactoryManager.getFactory(GlobeFactoryManager.FACTORIES.WHIRLY_GLOBE, wgGlobeController)
        baseMapPresenter = BaseMapPresenterImpl(globeFactory.featureControllerInstance)
        chartsPresenter = ChartsPresenterImpl(globeFactory.featureControllerInstance, chartsView)
        directToPresenter = DirectToPresenterImpl(globeFactory.featureControllerInstance, globeViewModel)
        markersPresenter = MarkersPresenterImpl(globeFactory.featureControllerInstance, globeViewModel)
        ownshipPresenter = OwnshipPresenterImpl(globeFactory.featureControllerInstance)
        // The route view forwards each call one to one to the shared feature controller.
        drawRoutePresenter = DrawRoutePresenterImpl(object : DrawRouteView<MapObjectInfo> {
            override fun onDrawRoute(routeParts: List<MapObjectInfo>, adep: MapObjectInfo?, ades: MapObjectInfo?) {
                globeFactory.featureControllerInstance.showRoute(routeParts, adep, ades)
            }

            override fun onDrawAlternates(ades: MapObjectInfo, alt1Route: List<MapObjectInfo>?, alt2Route: List<MapObjectInfo>?, alt1: MapObjectInfo?, alt2: MapObjectInfo?) {
                globeFactory.featureControllerInstance.showAlternates(ades, alt1Route, alt2Route, alt1, alt2)
            }

            override fun onUpdateRoute() {
                globeFactory.featureControllerInstance.updateRoute()
            }

            override fun onUpdateAlternates() {
                globeFactory.featureControllerInstance.updateAlternates()
            }

            override fun onCleanRoute() {
                globeFactory.featureControllerInstance.hideRoute()
            }

            override fun onCleanAlternates() {
                globeFactory.featureControllerInstance.hideAlternates()
            }
        })
        trackPresenter = TrackPresenterImpl(globeFactory.featureControllerInstance)
        liveTrackPresenter = LiveTrackPresenterImpl(globeFactory.featureControllerInstance)
        airwaysPresenter = AirwaysPresenterImpl(globeFactory.featureControllerInstance, globeViewModel)
        homeAirportPresenter = HomeAirportPresenterImpl(globeFactory.featureControllerInstance, globeViewModel)
        routeFocusPresenter = RouteFocusPresenterImpl(focusView)
        // context!! throws if this runs while the fragment is detached.
        locationPresenter = CurrentLocationPresenterImpl(
            context!!,
            focusView,
            object : CurrentLocationView {
                override fun onGpsProviderDisabled() {
                    DialogManager.showEnableGpsLocationProviderDialog(context)
                }

                override fun onLocationDisabled() {
                    DialogManager.showEnableLocationDialog(context)
                }

                override fun onLocationEnabled() {

                }

                // Order matters: the fix is stored before clients, the ownship and the camera see
                // it, so isMoving and any client reading currentLocation already get the new
                // value.
                override fun onLocationUpdates(location: Location) {
                    currentLocation = location
                    locationClients.forEach {
                        it.onLocationUpdates(currentLocation, false)
                    }
                    ownshipPresenter?.actionDrawOwnship(location)
                    focusingOnCurrentLocation(location)
                    QuickFileModel.getInstance().setGoogleLocation(location)
                }

                // Asks for coarse and fine location whatever the argument lists; activity!! throws
                // if the fragment is detached.
                override fun onNoRequiredPermissions(permissions: Array<String>) {
                    ActivityCompat.requestPermissions(
                        activity!!,
                        arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"),
                        REQUEST_ACCESS_LOCATION
                    )
                }
            }
        )
        geoNamesPresenter = GeoNamesPresenterImpl(globeFactory.featureControllerInstance, globeViewModel)
        searchPresenter = SearchResultPresenterImpl(globeFactory.featureControllerInstance)
        highlightPointPresenter = HighlightPointPresenterImpl(globeFactory.featureControllerInstance)
        weatherRadarPresenter = WeatherRadarPresenterImpl(App.getFeatureManager(), globeFactory.featureControllerInstance, globeViewModel, weatherView)
        dataMissingPresenter = DataMissingPresenterImpl(dataMissingView)
        // onStart also calls onStartEngine, but any earlier call found null presenters and only
        // replayed the model, so this is the first call that actually starts them.
        onStartEngine()
        locationPresenter?.onStart()
    }

    /**
     * Cached layer and weather state is cleared before the base class tears down.
     */
    override fun onDestroy() {
        globeViewModel.clearGlobeState()
        super.onDestroy()
    }

    /**
     * The view model is prepared before super.onAttach, so the listeners are wired before any
     * later lifecycle step uses it.
     */
    override fun onAttach(context: Context) {
        prepareGloveViewModel()
        super.onAttach(context)
    }

    /**
     * Zoom limits depend on orientation and are recomputed after rotation; nothing happens until
     * the controller exists.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        wgGlobeController?.run {
            updateZoomLimits(newConfig.orientation)
        }
    }

    /**
     * The base class builds the view, but its return value is dropped and the globe control's
     * content view is returned instead.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return baseControl?.contentView
    }

    /**
     * Location updates stop here and restart in onResume.
     */
    override fun onPause() {
        super.onPause()
        locationPresenter?.onStop()
    }

    /**
     * Location restarts only when every result is granted. An empty grantResults array also counts
     * as all granted, because all on an empty array returns true.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_ACCESS_LOCATION) {
            val allPermissionsGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (allPermissionsGranted) {
                locationPresenter?.onStart()
            }
        }
    }

    /**
     * The air BP and geo names layers are reapplied from saved preferences on every resume,
     * defaulting to off when unset; each of these calls also restarts the idle timer.
     */
    override fun onResume() {
        super.onResume()
        locationPresenter?.onStart()
        SharedPreferencesManager.getInstance(context).run {
            this.getPreference(SharedPreferenceConstants.AIR_BP_ON_PREFERENCE_ID)
                .getBoolean("KEY_BOOLEAN_AIR_BP_ON", false).also {
                    actionShowAirBpState(
                        if (it) {
                            WGModel.NextWGObject.AIRBP_GROUP_ON
                        } else {
                            WGModel.NextWGObject.AIRBP_GROUP_OFF
                        }
                    )
                }
            this.getPreference(SharedPreferenceConstants.GEO_NAMES_ON_PREFERENCE_ID)
                .getBoolean("KEY_BOOLEAN_GEO_NAMES_ON", false).also {
                    actionShowGeoNamesState(
                        if (it) {
                            WGModel.NextWGObject.GN_GROUP_ON
                        } else {
                            WGModel.NextWGObject.GN_GROUP_OFF
                        }
                    )
                }
        }
    }

    /**
     * Starts the engine again and subscribes to data update events; onStop removes the
     * subscription before it stops anything else.
     */
    override fun onStart() {
        super.onStart()
        onStartEngine()
        DM.subscribeOnTaskTypeEvents(context, TaskTypes.UPDATE_DATA, dataUpdateListener)
    }

    /**
     * The screen listener is dropped so the model stops calling a stopped screen, while it keeps
     * caching state for the next replay. context!! throws if the fragment is already detached.
     */
    override fun onStop() {
        DM.unSubscribeFromTaskTypeEvents(context, TaskTypes.UPDATE_DATA, dataUpdateListener)
        chartsPresenter?.onStop(context!!)
        drawRoutePresenter?.onStop()
        globeViewModel.clearListener()
        routeFocusPresenter?.onStop()
        weatherRadarPresenter?.onStop()
        super.onStop()
    }

    /**
     * The isInitialized guard lets this run before the view model exists; the fragment's own field
     * is cleared in either case.
     */
    fun clearGlobeStateListener() {
        this.globeStateListener = null
        if (::globeViewModel.isInitialized) {
            globeViewModel.clearListener()
        }
    }

    /**
     * If the model is not set yet, the listener is only stored and reaches the model later in
     * onAttach or onStartEngine.
     */
    fun setGlobeStateListener(globeStateListener: GlobeStateListener) {
        this.globeStateListener = globeStateListener
        if (::globeViewModel.isInitialized) {
            globeViewModel.setGlobeStateListener(globeStateListener)
        }
    }

    /**
     * Has no effect until a click listener has been subscribed.
     */
    fun resetGlobeEventTimer() {
        globeClickListener?.handleEvent()
    }

    /**
     * A null location returns without moving the camera.
     */
    fun animateToPosition(location: Location?) {
        focusView.onFocus(location ?: return)
    }

    /**
     * level is used as the altitude in place of the 0.05 default.
     */
    fun animateToPosition(location: Location, level: Double) {
        focusView.onFocus(Point2d.FromDegrees(location.longitude, location.latitude), level)
    }

    // Globe interactions

    override fun refreshOwnshipIconColor() {
        ownshipPresenter?.refreshOwnshipIconColor()
    }

    /**
     * Layer, weather and route focus actions restart the idle timer before forwarding; the draw,
     * clear, highlight and location actions below do not.
     */
    override fun actionShowAirportsState(state: Int) {
        resetGlobeEventTimer()
        markersPresenter?.actionShowAirportsState(state)
    }

    override fun actionShowWaypointsState(state: Int) {
        resetGlobeEventTimer()
        markersPresenter?.actionShowWaypointsState(state)
    }

    override fun actionShowAirBpState(state: Int) {
        resetGlobeEventTimer()
        markersPresenter?.actionShowAirBpState(state)
    }

    override fun actionShowWxState(wxState: Int) {
        resetGlobeEventTimer()
        weatherRadarPresenter?.actionShowWxState(wxState)
    }

    override fun actionClearHomeAirport() {
        homeAirportPresenter?.actionClearHomeAirport()
    }

    override fun actionDrawHomeAirport(routePart: IRoutePoint) {
        homeAirportPresenter?.actionDrawHomeAirport(routePart)
    }

    override fun actionUpdateRoute() {
        drawRoutePresenter?.actionUpdateRoute()
    }

    override fun actionClearDirectTo() {
        directToPresenter?.actionClearDirectTo()
    }

    override fun actionDrawDirectTo(mapObjectInfo: MapObjectInfo, location: Location?) {
        directToPresenter?.actionDrawDirectTo(mapObjectInfo, location)
    }

    override fun actionClearRoute() {
        drawRoutePresenter?.actionClearRoute()
    }

    override fun actionClearTrack() {
        trackPresenter?.actionClearTrack()
    }

    override fun actionDrawTrack(trackPoints: List<MapObjectInfo>) {
        trackPresenter?.actionDrawTrack(trackPoints)
    }

    override fun actionClearLiveTrack() {
        liveTrackPresenter?.actionClearLiveTrack()
    }

    override fun actionDrawLiveTrack(trackPoints: List<MapObjectInfo>) {
        liveTrackPresenter?.actionDrawLiveTrack(trackPoints)
    }

    override fun actionDrawSearchResult(mapObjectInfo: MapObjectInfo) {
        searchPresenter?.actionDrawSearchResult(mapObjectInfo)
    }

    override fun actionClearSearchResult() {
        searchPresenter?.actionClearSearchResult()
    }

    override fun actionShowAirwaysState(state: Int) {
        resetGlobeEventTimer()
        airwaysPresenter?.actionShowAirwaysState(state)
    }

    override fun actionFocusOnRoute(focus: Int) {
        resetGlobeEventTimer()
        routeFocusPresenter?.actionFocusOnRoute(focus)
    }

    override fun actionDrawOwnship(location: Location) {
        ownshipPresenter?.actionDrawOwnship(location)
    }

    override fun actionClearOwnship() {
        ownshipPresenter?.actionClearOwnship()
    }

    /**
     * Focuses through the location presenter whether or not focusingOnCurrentLocation is set.
     */
    override fun actionFocusOnLocation(location: Location) {
        locationPresenter?.actionFocusOnLocation(location)
    }

    override fun actionShowGeoNamesState(state: Int) {
        resetGlobeEventTimer()
        geoNamesPresenter?.actionShowGeoNamesState(state)
    }

    override fun actionHighlightPoint(point: IRoutePoint) {
        highlightPointPresenter?.actionHighlightPoint(point)
    }

    override fun clearHighlightPoint() {
        highlightPointPresenter?.clearHighlightPoint()
    }

    override fun actionStartStopWeatherAnimation() {
        resetGlobeEventTimer()
        weatherRadarPresenter?.actionStartStopWeatherAnimation()
    }

    override fun actionStopWeatherAnimation() {
        resetGlobeEventTimer()
        weatherRadarPresenter?.actionStopWeatherAnimation()
    }

    override fun actionShowTimePoint(timePoint: Int) {
        resetGlobeEventTimer()
        weatherRadarPresenter?.actionShowTimePoint(timePoint)
    }

    override fun actionCheckData() {
        dataMissingPresenter?.actionCheckData()
    }

    /**
     * Reports false until the data-missing presenter has been built.
     */
    override fun isDataReady(): Boolean {
        return dataMissingPresenter?.isDataReady() ?: false
    }

    /**
     * Starts the charts, base map, route and focus presenters, then reattaches the screen
     * listener. That step already replays the state, and updateState replays it a second time;
     * weather starts last, and context!! throws when detached.
     */
    private fun onStartEngine() {
        chartsPresenter?.onStart(context!!)
        baseMapPresenter?.actionShowBaseMap()
        chartsPresenter?.refreshActiveCharts()
        drawRoutePresenter?.onStart()
        routeFocusPresenter?.onStart()
        globeViewModel.setGlobeStateListener(globeStateListener)
        globeViewModel.updateState()
        ownshipPresenter?.refreshOwnshipIconColor()
        weatherRadarPresenter?.onStart()
    }

    /**
     * poke(this) comes first because the two lines after it read globeViewModel.
     */
    private fun prepareGloveViewModel() {
        App.getGlobeComponent().poke(this)
        globeViewModel.setGlobeStateListener(this.globeStateListener)
        globeViewModel.setPermanentGlobeStateListener(this.permanentGlobeStateListener)
    }

    override fun setupAircraftType(aircraftType: Aircraft.CLASS) {
        ownshipPresenter?.setupAircraftType(aircraftType)
    }

    /**
     * A new delegate is created each time and its idle timer is armed at once, so onGlobeStartIdle
     * follows eight seconds later even without gestures. With no controller yet, the delegate is
     * only stored.
     */
    fun subscribeGlobeClickListener(listener: IGlobeClickListener) {
        globeClickListener = GlobeClickListener(listener, this)
        globeClickListener?.handleEvent()
        wgGlobeController?.setGesturesDelegate(globeClickListener)
    }

    /**
     * Cancels the idle timer and detaches the delegate from the controller but keeps
     * globeClickListener, so a later resetGlobeEventTimer call still rearms that delegate's timer.
     */
    fun unsubscribeGlobeClickListener() {
        globeClickListener?.stopHandleEvent()
        wgGlobeController?.setGesturesDelegate(null)
    }
}
