/*
 * Builds square screen markers for one highlight icon, whose size and bitmap are loaded once from
 * resources when the companion is first used. getIcon returns that same bitmap on each call, and
 * create uses ICON_SIZE for both width and height.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.DradeNor.R
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.ScreenMarker

class HighlightMarkerCreator {

    companion object {

        private val resources = App.getAppContext().resources!!

        private val ICON_SIZE = resources.getDimensionPixelSize(R.dimen.screen_point_highlight_move_size).toDouble()

        /**
         * Decoded with default options and not scaled to ICON_SIZE.
         */
        private val icon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable._ic_route_point_move)

        fun create(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, tex: MaplyTexture, importance: Float = Float.MAX_VALUE): ScreenMarker {
            return createMarker(isSelectable, mapObjectInfo, userObject, tex, ICON_SIZE, ICON_SIZE, importance)
        }

        fun getIcon() = icon
    }
}
