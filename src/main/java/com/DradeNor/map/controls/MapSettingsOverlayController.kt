/*
 * Drives the map's settings overlay: a route focus button, a location focus button, a search
 * button and a clear direct-to button, all looked up from the given root view. Taps on the two
 * focus buttons step through fixed cycles of WGModel.NextWGObject focus constants, restyle the
 * button and report the new value to the OnActionListener. Route focus and location focus exclude
 * each other, because a tap on one first clears the other. The host calls globeDidMove,
 * showRouteFocus and the show/hide methods to reset focus and toggle visibility from outside.
 */
package com.DradeNor.map.controls

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.DradeNor.R
import com.DradeNor.globe.wg.drawapi.WGModel

class MapSettingsOverlayController(rootView: View, val listener: MapSettingsOverlayController.OnActionListener) {

    val settingsOverlay: ConstraintLayout = rootView.findViewById(R.id.view_map_settings_overlay)
    val btnMapRoute: ImageView = rootView.findViewById(R.id.view_map_settings_overlay_route)
    val btnMapLocation: ImageView = rootView.findViewById(R.id.view_map_settings_overlay_location)
    val btnMapSearch: ImageView = rootView.findViewById(R.id.view_map_settings_overlay_search)
    val btnMapClearDirectTo: ImageView = rootView.findViewById(R.id.view_map_settings_overlay_clear_direct_to)

    /**
     * Current route focus mode. Only routeFocusClick, clearFocusRoute and showRouteFocus change it
     * from inside this class.
     */
    var routeFocus = WGModel.NextWGObject.FOCUS_ROUTE_NON // -1 nofocus 0 center 1 adep 2 ades
    var locationFocus = WGModel.NextWGObject.FOCUS_LOCATION_NON // -1 nofocus 0 center(map) 1 trackup(map)

    init {
        // The route button starts hidden, and only showRouteFocus(true) makes it visible.
        btnMapRoute.visibility = View.GONE
        btnMapRoute.setOnClickListener { view ->
            routeFocusClick()
        }

        btnMapLocation.setOnClickListener { view ->
            locationFocusClick()
        }

        btnMapSearch.setOnClickListener { view -> listener.onActionSearch() }

        btnMapClearDirectTo.setOnClickListener { view ->
            listener.onActionClearDirectTo()
            // The button hides itself after notifying the listener, and only
            // showHideClearDirectTo(true) shows it again.
            btnMapClearDirectTo.visibility = View.GONE
        }
    }

    /**
     * Resets location focus and restores the unselected icon and background. The listener is
     * notified with FOCUS_LOCATION_NON only when a mode was actually active, so repeated calls
     * send no duplicate callbacks.
     */
    private fun clearFocusLocation() {
        if (locationFocus != WGModel.NextWGObject.FOCUS_LOCATION_NON) {
            locationFocus = WGModel.NextWGObject.FOCUS_LOCATION_NON
            btnMapLocation.setImageResource(R.drawable.v_ic_map_location)
            btnMapLocation.setBackgroundResource(R.drawable._background_selector_map_dart_grey_two_blue_selected)
            listener.onActionFocusLocation(locationFocus)
        }
    }

    /**
     * Route counterpart of clearFocusLocation: it resets the mode and icon but sends no
     * onActionFocusRoute callback.
     */
    private fun clearFocusRoute() {
        if (routeFocus != WGModel.NextWGObject.FOCUS_ROUTE_NON) {
            routeFocus = WGModel.NextWGObject.FOCUS_ROUTE_NON
            btnMapRoute.setImageResource(R.drawable.v_ic_map_route)
        }
    }

    private fun locationFocusClick() {
        // Clearing route focus first keeps the two focus modes mutually exclusive.
        clearFocusRoute()
        // Three-step cycle: NON becomes LOCATION, LOCATION becomes TRACK, and TRACK becomes NON.
        // Any unexpected value falls back to NON.
        locationFocus = when(locationFocus) {
            WGModel.NextWGObject.FOCUS_LOCATION_NON -> WGModel.NextWGObject.FOCUS_LOCATION
            WGModel.NextWGObject.FOCUS_LOCATION -> WGModel.NextWGObject.FOCUS_LOCATION_TRACK
            WGModel.NextWGObject.FOCUS_LOCATION_TRACK -> WGModel.NextWGObject.FOCUS_LOCATION_NON
            else -> WGModel.NextWGObject.FOCUS_LOCATION_NON
        }

        // The track-up icon appears only in FOCUS_LOCATION_TRACK, so FOCUS_LOCATION and NON share
        // the plain location icon.
        btnMapLocation.setImageResource(when(locationFocus) {
            WGModel.NextWGObject.FOCUS_LOCATION_TRACK -> R.drawable.v_ic_map_trackup
            else -> R.drawable.v_ic_map_location
        })

        // Both active modes get the selected blue background, and NON gets the default selector.
        btnMapLocation.setBackgroundResource(when(locationFocus) {
            WGModel.NextWGObject.FOCUS_LOCATION_TRACK, WGModel.NextWGObject.FOCUS_LOCATION -> R.drawable.background_map_btn_blue_selected
            else -> R.drawable._background_selector_map_dart_grey_two_blue_selected
        })

        listener.onActionFocusLocation(locationFocus)
    }

    private fun routeFocusClick() {
        // If location focus was active, the listener receives onActionFocusLocation(NON) before
        // the onActionFocusRoute call below.
        clearFocusLocation()
        // Four-step cycle: NON, then ON_CENTER, then ON_ADEP, then ON_ADES, then back to NON.
        // Unknown values reset to NON.
        routeFocus = when(routeFocus) {
            WGModel.NextWGObject.FOCUS_ROUTE_NON -> WGModel.NextWGObject.FOCUS_ROUTE_ON_CENTER
            WGModel.NextWGObject.FOCUS_ROUTE_ON_CENTER -> WGModel.NextWGObject.FOCUS_ROUTE_ON_ADEP
            WGModel.NextWGObject.FOCUS_ROUTE_ON_ADEP -> WGModel.NextWGObject.FOCUS_ROUTE_ON_ADES
            WGModel.NextWGObject.FOCUS_ROUTE_ON_ADES -> WGModel.NextWGObject.FOCUS_ROUTE_NON
            else -> WGModel.NextWGObject.FOCUS_ROUTE_NON
        }

        val routeImg = when(routeFocus) {
            WGModel.NextWGObject.FOCUS_ROUTE_ON_CENTER -> R.drawable.v_ic_map_route_center
            WGModel.NextWGObject.FOCUS_ROUTE_ON_ADEP -> R.drawable.v_ic_map_route_adep
            WGModel.NextWGObject.FOCUS_ROUTE_ON_ADES -> R.drawable.v_ic_map_route_ades
            else -> R.drawable.v_ic_map_route
        }

        btnMapRoute.setImageResource(routeImg)

        listener.onActionFocusRoute(routeFocus)
    }

    /**
     * Drops both focus modes. A location callback fires only if location focus was active, and no
     * route callback is sent.
     */
    fun globeDidMove() {
        clearFocusRoute()
        clearFocusLocation()
    }

    fun showHideClearDirectTo(show: Boolean) {
        btnMapClearDirectTo.visibility = when(show) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    fun showHideOverlay(show: Boolean) {
        settingsOverlay.visibility = when(show) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    fun showRouteFocus(show: Boolean) {
        btnMapRoute.visibility = when(show) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        // Both modes are reset before the new state is applied. When shown, route focus is preset
        // to ON_CENTER without a listener call. For example, if routeFocus was ON_ADES, it becomes
        // NON and then ON_CENTER, so the next tap moves it to ON_ADEP.
        globeDidMove()

        if (show) {
            routeFocus = WGModel.NextWGObject.FOCUS_ROUTE_ON_CENTER
            btnMapRoute.setImageResource(R.drawable.v_ic_map_route_center)
        }
    }


    /**
     * Callbacks to the host. The focus arguments carry the WGModel.NextWGObject constants held in
     * routeFocus and locationFocus.
     */
    interface OnActionListener {
        fun onActionSearch()
        fun onActionFocusLocation(focus: Int)
        fun onActionFocusRoute(focus: Int)
        fun onActionClearDirectTo()
    }
}
