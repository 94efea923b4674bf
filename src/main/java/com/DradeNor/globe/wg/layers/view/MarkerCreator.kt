/*
 * Builds Maply screen markers at a map object's location, converting degrees to radians for both
 * position and rotation. The square-size overload forwards to the full one with width equal to
 * height and no rotation.
 */
package com.DradeNor.globe.wg.layers.view

import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenMarker

/**
 * Position comes from mapObjectInfo while userObject is attached separately, so the attached
 * object may differ from the one that supplies the position.
 */
fun createMarker(
    isSelectable: Boolean,
    mapObjectInfo: MapObjectInfo,
    userObject: MapObjectInfo,
    tex: MaplyTexture,
    width: Double,
    height: Double,
    importance: Float,
    rotation: Double = 0.0,
): ScreenMarker =
    ScreenMarker().apply {
        selectable = isSelectable
        this.tex = tex
        loc = Point2d(
            Math.toRadians(mapObjectInfo.location.longitude),
            Math.toRadians(mapObjectInfo.location.latitude)
        )
        size = Point2d(
            width,
            height
        )
        this.userObject = userObject
        layoutImportance = importance
        // Rotation is given in degrees, so 90 becomes about 1.571 radians.
        this.rotation = Math.toRadians(rotation)
    }

fun createMarker(
    isSelectable: Boolean,
    mapObjectInfo: MapObjectInfo,
    userObject: MapObjectInfo,
    tex: MaplyTexture,
    size: Double,
    importance: Float,
): ScreenMarker = createMarker(
    isSelectable,
    mapObjectInfo,
    userObject,
    tex,
    size,
    size,
    importance
)
