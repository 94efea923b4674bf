package com.DradeNor.map.controls

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.DradeNor.R

/**
 * Drives the map overlay buttons. Route focus and location focus exclude each other: a click on
 * one clears the other first.
 */
class MapSettingsOverlayController(rootView: View, val listener: MapSettingsOverlayController.OnActionListener) {

    val settingsOverlay: ConstraintLayout = rootView.findViewById(R.id.view_map_settings_overlay)
    val btnMapRoute: ImageView = rootView.findViewById(R.id.view_map_settings_overlay_route)
    val btnMapLocation: ImageView = rootView.findViewById(R.id.view_map_settings_overlay_location)
    val btnMapSearch: ImageView = rootView.findViewById(R.id.view_map_settings_overlay_search)
    val btnMapClearDirectTo: ImageView = rootView.findViewById(R.id.view_map_settings_overlay_clear_direct_to)

    var routeFocus = -1 // -1 nofocus 0 center 1 adep 2 ades
    var locationFocus = -1 // -1 nofocus 0 center(map) 1 trackup(map)

    init {
        // The route button starts hidden and appears only through showRouteFocus(true).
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
            // The button hides itself after notifying the listener.
            btnMapClearDirectTo.visibility = View.GONE
        }
    }

    private fun clearFocusLocation() {
        // The guard makes the listener hear only a real change from a set focus back to -1.
        if (locationFocus != -1) {
            locationFocus = -1
            btnMapLocation.setImageResource(R.drawable.v_ic_map_location)
            btnMapLocation.setBackgroundResource(R.drawable._background_selector_map_dart_grey_two_blue_selected)
            listener.onActionFocusLocation(locationFocus)
        }
    }

    /**
     * Resets the icon only; the listener is not told and the background is left as is.
     */
    private fun clearFocusRoute() {
        if (routeFocus != -1) {
            routeFocus = -1
            btnMapRoute.setImageResource(R.drawable.v_ic_map_route)
        }
    }

    private fun locationFocusClick() {
        clearFocusRoute()
        // Cycles -1 → 0 → 1 → -1; any other value falls back to -1.
        locationFocus = when(locationFocus) {
            -1 -> 0
            0 -> 1
            1 -> -1
            else -> -1
        }

        btnMapLocation.setImageResource(when(locationFocus) {
            1 -> R.drawable.v_ic_map_trackup
            else -> R.drawable.v_ic_map_location
        })

        btnMapLocation.setBackgroundResource(when(locationFocus) {
            1,0 -> R.drawable.background_map_btn_blue_selected
            else -> R.drawable._background_selector_map_dart_grey_two_blue_selected
        })

        listener.onActionFocusLocation(locationFocus)
    }

    private fun routeFocusClick() {
        clearFocusLocation()
        // Cycles -1 → 0 → 1 → 2 → -1; any other value falls back to -1.
        routeFocus = when(routeFocus) {
            -1 -> 0
            0 -> 1
            1 -> 2
            2 -> -1
            else -> -1
        }

        val routeImg = when(routeFocus) {
            0 -> R.drawable.v_ic_map_route_center
            1 -> R.drawable.v_ic_map_route_adep
            2 -> R.drawable.v_ic_map_route_ades
            else -> R.drawable.v_ic_map_route
        }

        btnMapRoute.setImageResource(routeImg)

        listener.onActionFocusRoute(routeFocus)
    }

    /**
     * Any globe move drops both focus modes. Only the location side notifies the listener.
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

        // Clears old state first, then forces route focus to 0 (center) when shown. The listener
        // is not told of this 0.
        globeDidMove()

        if (show) {
            routeFocus = 0
            btnMapRoute.setImageResource(R.drawable.v_ic_map_route_center)
        }
    }


    interface OnActionListener {
        fun onActionSearch()
        fun onActionFocusLocation(focus: Int)
        fun onActionFocusRoute(focus: Int)
        fun onActionClearDirectTo()
    }
}
