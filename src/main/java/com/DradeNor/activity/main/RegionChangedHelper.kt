/*
 * Listens for device location updates and hands each fix to an ActivityRegionPresenter, which
 * checks the region and reports back through the callback built here. Location updates begin with
 * onStart and end with onStop. They can also end earlier, once a check returns true or enough
 * results have come back. A disabled GPS provider or location service opens the matching dialog,
 * and missing permissions are forwarded to the PermissionsCallback the owner supplies.
 */
package com.DradeNor.activity.main

import lorrevio.App

import android.location.Geocoder
import android.location.Location

import com.DradeNor.dialogs.DialogManager
import com.DradeNor.map.features.location.CurrentLocationPresenter
import com.DradeNor.map.features.location.CurrentLocationPresenterImpl
import com.DradeNor.map.features.location.CurrentLocationView
import com.DradeNor.map.features.route.display.RouteFocusView
import com.mousebird.maply.Point2d

import java.util.Locale

class RegionChangedHelper(activityRegionPresenter: ActivityRegionPresenter, private val permissionsCallback: PermissionsCallback) {
    private var locationPresenter: CurrentLocationPresenter? = null
    val callback: RegionChangedCallback
    /**
     * One-element array so the callback object can bump a shared count; it counts every result
     * received, whether it succeeded or not.
     */
    val locationActionCounter:IntArray = intArrayOf(0)

    val geocoder = Geocoder(App.getAppContext(), Locale.getDefault())

    init {
        locationPresenter = CurrentLocationPresenterImpl(App.getAppContext(), object : RouteFocusView {
            override fun onFocus(loc: Point2d) {}
            override fun onFocusNoZoom(loc: Location) {}
            override fun onFocus(loc: Location) {}
            override fun onFocus(loc: Point2d, duration: Double) {}
        }, object : CurrentLocationView {
            override fun onLocationUpdates(location: Location) {
                activityRegionPresenter.applyURLConfig(geocoder, location, callback)
            }

            override fun onLocationEnabled() {}
            override fun onGpsProviderDisabled() {
                DialogManager.showEnableGpsLocationProviderDialog(App.getAppContext())
            }

            override fun onLocationDisabled() {
                DialogManager.showEnableLocationDialog(App.getAppContext())
            }

            override fun onNoRequiredPermissions(permissions: Array<String>) {
                permissionsCallback.onNoRequiredPermissions(permissions)
            }
        })

        callback = object : RegionChangedCallback {
            override fun changed(action: Boolean) {
                // Stop location updates once the region is applied or after too many attempts
                if (action || locationActionCounter[0] > 10) {
                    locationPresenter?.onStop()
                }
                // Incremented after the check. Without a success, the first eleven results see 0
                // to 10, so the twelfth sees 11 and stops updates. Because the presenter posts its
                // callback, this runs on the presenter's background thread.
                ++locationActionCounter[0]
            }

        }
    }

    fun onStart() {
        locationPresenter?.onStart()
    }

    fun onStop() {
        locationPresenter?.onStop()
    }

    interface PermissionsCallback {
        fun onNoRequiredPermissions(permissions: Array<out String>)
    }
}
