/*
 * Builds the ownship aircraft as a Maply screen marker at a Location, rotated to its bearing. The
 * drawable depends on the aircraft class and on a colour read from shared preferences. The decoded
 * bitmap is cached in aircraftIcon, and setupAircraftType and refreshOwnshipIconColor clear that
 * cache so the next getAircraftMarker call decodes again. Each call builds a new marker and
 * MarkerInfo.
 */
package com.DradeNor.globe.wg.layers.ownship

import lorrevio.App
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import com.DradeNor.R
import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.library.preferences.SharedPreferenceConstants
import com.DradeNor.library.preferences.SharedPreferencesManager
import com.DradeNor.library.preferences.constants.PositionIconConstants
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenMarker

class AircraftIconMarker {
    /**
     * Pairs the screen marker with its MarkerInfo so both come back from one call.
     */
    class AircraftMarker(val marker: ScreenMarker, val info: MarkerInfo)

    /**
     * Width and height read the same dimension, so the icon is always square.
     */
    private val markerWidth: Double =
        App.getAppContext().resources.getDimensionPixelSize(R.dimen.aircraft_icon_size)
            .toDouble()

    private val markerHeight: Double =
        App.getAppContext().resources.getDimensionPixelSize(R.dimen.aircraft_icon_size)
            .toDouble()

    private val layoutImportance: Float = Float.MAX_VALUE
    private val iconPositionPreference =
        SharedPreferencesManager.getInstance(App.getAppContext())
            .getPreference(SharedPreferenceConstants.ICON_POSITION_PREFERENCE_ID)

    /**
     * These defaults give the white propeiler icon until a reset method runs, because class D
     * falls to the else branch of getAircraftIconId.
     */
    private var color = PositionIconConstants.ICONS.WHITE
    private var aircraftType = Aircraft.CLASS.D
    private var aircraftIcon: Bitmap? = null

    /**
     * Class J selects a jet drawable and H a helicopter drawable, where onGround chooses off or
     * on; every other class selects propeiler. Within each class, RED and YELLOW pick their own
     * drawables, and any other colour falls back to white.
     */
    private fun getAircraftIconId(onGround: Boolean = false): Int {
        return when (aircraftType) {
            Aircraft.CLASS.J -> {
                when (color) {
                    PositionIconConstants.ICONS.RED -> R.drawable.aircraft_jet_red
                    PositionIconConstants.ICONS.YELLOW -> R.drawable.aircraft_jet_yellow
                    else -> R.drawable.aircraft_jet_white
                }
            }

            Aircraft.CLASS.H -> {
                if (onGround) {
                    when (color) {
                        PositionIconConstants.ICONS.RED -> R.drawable.aircraft_helicopter_off_red
                        PositionIconConstants.ICONS.YELLOW -> R.drawable.aircraft_helicopter_off_yellow
                        else -> R.drawable.aircraft_helicopter_off_white
                    }
                } else {
                    when (color) {
                        PositionIconConstants.ICONS.RED -> R.drawable.aircraft_helicopter_on_red
                        PositionIconConstants.ICONS.YELLOW -> R.drawable.aircraft_helicopter_on_yellow
                        else -> R.drawable.aircraft_helicopter_on_white
                    }
                }
            }

            else -> {
                when (color) {
                    PositionIconConstants.ICONS.RED -> R.drawable.aircraft_propeiler_red
                    PositionIconConstants.ICONS.YELLOW -> R.drawable.aircraft_propeiler_yellow
                    else -> R.drawable.aircraft_propeiler_white
                }
            }
        }
    }

    fun getAircraftMarker(location: Location): AircraftMarker {
        // The ground test (speed exactly 0) runs only while the cache is empty, and later calls
        // reuse that bitmap until a reset method sets it to null.
        if (aircraftIcon == null) {
            aircraftIcon = BitmapFactory.decodeResource(
                App.getAppContext().resources,
                getAircraftIconId(location.speed == 0f)
            )
        }

        val marker = ScreenMarker().apply {
            image = aircraftIcon
            loc = Point2d.FromDegrees(
                location.longitude,
                location.latitude
            )
            size = Point2d(
                markerWidth,
                markerHeight
            )
            // Bearing is in degrees and is negated before conversion, so a bearing of 90 gives a
            // rotation of -π/2 radians.
            rotation = Math.toRadians(-location.bearing.toDouble())
            layoutImportance = this@AircraftIconMarker.layoutImportance
        }

        val markerInfo = MarkerInfo().apply {
            setLayoutImportance(Float.MAX_VALUE)
            // 108400 is the highest draw priority among these ownship layers, above the bearing
            // steps (108300), the bearing lines (108200/108201) and the circle (108100).
            setDrawPriority(108400)
        }

        return AircraftMarker(marker, markerInfo)
    }

    fun refreshOwnshipIconColor() {
        aircraftIcon = null
        // Reads the stored ordinal under keyIconPosition, defaulting to WHITE's ordinal, and maps
        // it back through fromOrdinal.
        color = PositionIconConstants.ICONS.fromOrdinal(
            iconPositionPreference.getInt(
                "keyIconPosition",
                PositionIconConstants.ICONS.WHITE.ordinal
            )
        )
    }

    fun setupAircraftType(aircraftType: Aircraft.CLASS) {
        this.aircraftType = aircraftType
        aircraftIcon = null
    }
}
