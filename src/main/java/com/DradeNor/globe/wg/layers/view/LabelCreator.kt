/*
 * Builds Maply screen labels pinned to an Android Location, differing in how the screen offset is
 * chosen (explicit x/y values, a drop below a marker, or a shift to its right) and in default
 * layout importance. Each function converts longitude and latitude from degrees to radians and
 * copies the caller's text, selectability, user object and importance onto a new ScreenLabel.
 */
package com.DradeNor.globe.wg.layers.view

import android.location.Location

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenLabel

/**
 * The default offsetY places the label under a marker of AirportMarkerCreator.DEFAULT_ICON_SIZE,
 * and the default importance Float.MAX_VALUE outranks every finite importance.
 */
fun createScreenLabel(
    isSelectable: Boolean,
    text: String,
    location: Location,
    userObject: MapObjectInfo,
    offsetX: Double = .0,
    offsetY: Double = -AirportMarkerCreator.DEFAULT_ICON_SIZE * 1.15,
    layoutImportance: Float = Float.MAX_VALUE
): ScreenLabel =
    ScreenLabel().apply {
        // Maply takes radians with longitude as x, so a latitude of 45 degrees becomes about
        // 0.785.
        loc =
            Point2d(Math.toRadians(location.longitude), Math.toRadians(location.latitude))
        this.text = text
        this.offset = Point2d(offsetX, offsetY)
        this.userObject = userObject
        this.selectable = isSelectable
        this.layoutImportance = layoutImportance
    }

fun createScreenLabelBelowMarker(
    isSelectable: Boolean,
    text: String,
    location: Location,
    userObject: MapObjectInfo,
    markerIconSize: Double,
    layoutImportance: Float = 1f
) = ScreenLabel().apply {
    loc = Point2d(Math.toRadians(location.longitude), Math.toRadians(location.latitude))
    this.text = text
    // The offset scales with the icon: a size of 40 gives (0, -42).
    offset = Point2d(.0, -markerIconSize * 1.05) // be below the marker
    this.userObject = userObject
    this.selectable = isSelectable
    this.layoutImportance = layoutImportance
}

fun createScreenLabelRightToMarker(
    isSelectable: Boolean, text: String, location: Location, userObject: MapObjectInfo,
    markerIconSize: Double, layoutImportance: Float = 1f
) =
    ScreenLabel().apply {
        loc = Point2d(Math.toRadians(location.longitude), Math.toRadians(location.latitude))
        this.text = text
        // A size of 40 gives an offset of (48, 0), to the right of the icon with no vertical
        // shift.
        offset = Point2d(markerIconSize * 1.2, .0)
        this.userObject = userObject
        this.selectable = isSelectable
        this.layoutImportance = layoutImportance
    }

/**
 * This has the same body and defaults as createScreenLabel, and naming markerIconSize or offsetY
 * in a call picks between the two overloads of this name.
 */
fun createScreenLabelBelowMarker(
    isSelectable: Boolean, text: String, location: Location, userObject: MapObjectInfo,
    offsetX: Double = .0, offsetY: Double = -AirportMarkerCreator.DEFAULT_ICON_SIZE * 1.15,
    layoutImportance: Float = Float.MAX_VALUE
): ScreenLabel =
    ScreenLabel().apply {
        loc =
            Point2d(Math.toRadians(location.longitude), Math.toRadians(location.latitude))
        this.text = text
        this.offset = Point2d(offsetX, offsetY) // be below the marker
        this.userObject = userObject
        this.selectable = isSelectable
        this.layoutImportance = layoutImportance
    }
