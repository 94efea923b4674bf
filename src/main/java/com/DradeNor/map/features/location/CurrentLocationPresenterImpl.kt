/*
 * Watches the device location while the screen is started and reports permission, settings and fix
 * changes to a view. onStart checks permissions, then location settings, and only then subscribes
 * the private client to the location manager; onStop unsubscribes that same client. Each non-null
 * fix is stored in currentLocation before the view hears of it.
 */
package com.DradeNor.map.features.location

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build

import androidx.core.content.ContextCompat

import com.DradeNor.location.LocationUtils
import com.DradeNor.location.RRLocationManager
import com.DradeNor.location.RequestParameters
import com.DradeNor.location.clients.LocationClient
import com.DradeNor.map.features.route.display.RouteFocusView

import utils.LogUtils

class CurrentLocationPresenterImpl(
        private val context: Context,
        private val focusView: RouteFocusView,
        private val view: CurrentLocationView
) : CurrentLocationPresenter {

    companion object {
        const val INTERVAL: Long = 10000
        /**
         * Zero sets no positive distance threshold on the request.
         */
        const val SMALLEST_DISPLACEMENT = 0.0f
    }

    /**
     * Null until the first non-null fix arrives.
     */
    override var currentLocation: Location? = null
        private set

    private val locationClient = object : LocationClient {
        override fun onLocationUpdates(location: Location?, gotFromCache: Boolean) {
            // Null fixes are dropped, keeping the previous one; cached fixes are handled like
            // fresh ones.
            location?.let {
                this@CurrentLocationPresenterImpl.currentLocation = it
                view.onLocationUpdates(it)
            }
        }
    }

    /**
     * Returns false only when location is off; a disabled GPS provider is reported, and
     * onLocationEnabled still follows it.
     */
    private fun checkPrerequisites(): Boolean {
        if (!LocationUtils.isLocationEnabled(context)) {
            view.onLocationDisabled()
            return false
        }

        if (!LocationUtils.isGpsProviderEnabled(context)) {
            view.onGpsProviderDisabled()
        }

        view.onLocationEnabled()
        return true
    }

    /**
     * Uses the argument, not currentLocation.
     */
    override fun actionFocusOnLocation(location: Location) {
        focusView.onFocusNoZoom(location)
    }

    @TargetApi(23)
    override fun onStart() {
        // Before API 23 nothing is checked; from 23 on, start stops only when both fine and coarse
        // are denied.
        if (Build.VERSION.SDK_INT >= 23) {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                LogUtils.LOGD("permission", "permission for access location not granted")
                view.onNoRequiredPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION))
                return
            }
        }
        if (checkPrerequisites()) {
            RRLocationManager.getInstance(context)
                    .subscribeOnLocationUpdates(locationClient, RequestParameters.Builder()
                            .setInterval(INTERVAL)
                            .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
                            // high accuracy priority
                            .setPriority(RequestParameters.PRIORITY_HIGH_ACCURACY)
                            .build())
        }
    }

    /**
     * Unsubscribes whether or not onStart subscribed.
     */
    override fun onStop() {
        RRLocationManager.getInstance(context)
                .unSubscribeFromLocationUpdates(locationClient)
    }

}
