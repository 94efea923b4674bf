/*
 * Builds uniformly sized waypoint icon bitmaps keyed by an integer icon type, plus action icons
 * made on demand, and creates screen markers for the map. The keyed icons are decoded and scaled
 * once, when the companion object initialises, so the app context and its resources must already
 * be available at that point. Callers look up a bitmap with getIcon. The create overloads take a
 * MaplyTexture and all end in createMarker; they differ only in marker size and offset.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.DradeNor.R
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator.Companion.getBitmapResource
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenMarker

internal class WaypointMarkerCreator {

    companion object {

        /**
         * Sentinel key for the fallback icon. Integer.MIN_VALUE keeps it apart from the small
         * positive type codes used as keys in the map.
         */
        const val DEFAULT_ICON_KEY = Integer.MIN_VALUE
        private val resources: Resources = App.getAppContext().resources!!
        /**
         * Screen marker size in whole pixels, kept as a Double because marker sizes and offsets
         * below are computed in Double.
         */
        val DEFAULT_ICON_SIZE = resources.getDimensionPixelSize(R.dimen.screen_marker_size).toDouble()

        private val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }

        /**
         * Built eagerly at class init: each entry is a square bitmap of DEFAULT_ICON_SIZE pixels,
         * scaled with filtering. Keys 1 and 32 and the default key each hold their own scaled copy
         * of the same dpn image.
         */
        private val icons = mapOf(

                // By default display same as DPN
                DEFAULT_ICON_KEY to getBitmapResource(R.drawable.dpn).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                },

                1 to getBitmapResource(R.drawable.dpn).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                },
                7 to getBitmapResource(R.drawable.ndb).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                },
                3 to getBitmapResource(R.drawable.tacan).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                },
                2 to getBitmapResource(R.drawable.vor).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                },
                6 to getBitmapResource(R.drawable.vor_dme).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                },
                5 to getBitmapResource(R.drawable.dme).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                },
                4 to getBitmapResource(R.drawable.vortac).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                },
                32 to getBitmapResource(R.drawable.dpn).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                },
                16 to getBitmapResource(R.drawable.user_waypoint).let {
                    Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
                }
        )

        /**
         * Unlike the map entries, this getter and the other action icon getters decode and scale a
         * new bitmap on every call, so repeated calls allocate repeatedly.
         */
        fun getSidIcon() = getBitmapResource(R.drawable._ic_sid).let {
            Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
        }

        fun getCoordinatesIcon() = getBitmapResource(R.drawable.location_bearing_distance).let {
            Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
        }

        fun getDirectToIcon() = getBitmapResource(R.drawable.direct_to).let {
            Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
        }

        fun getAirwayIcon() = getBitmapResource(R.drawable.airway).let {
            Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
        }

        fun getStarIcon() = getBitmapResource(R.drawable._ic_star).let {
            Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
        }

        fun getCloseIcon() = getBitmapResource(R.drawable._ic_action_close).let {
            Bitmap.createScaledBitmap(it, DEFAULT_ICON_SIZE.toInt(), DEFAULT_ICON_SIZE.toInt(), true)
        }

        /**
         * Unknown types fall back to the default entry, so getIcon(99) returns the dpn bitmap. The
         * !! cannot fail, because the default key is always in the map.
         */
        fun getIcon(iconType: Int) = icons[iconType] ?: icons[DEFAULT_ICON_KEY]!!

        /**
         * Makes a square marker of DEFAULT_ICON_SIZE. No offset is set here, and importance
         * defaults to Float.MAX_VALUE.
         */
        fun create(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, tex: MaplyTexture, importance: Float = Float.MAX_VALUE): ScreenMarker {
            return createMarker(isSelectable, mapObjectInfo, userObject, tex, DEFAULT_ICON_SIZE, importance)
        }

        fun create(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, tex: MaplyTexture, sizeW: Double, sizeH: Double, importance: Float = Float.MAX_VALUE): ScreenMarker {
            /* Position of icon on map relative to Lat/lon not at the center of bounding box.
             */
            val offsetX = 0.0
            // Shifts the marker by half its extra height. With DEFAULT_ICON_SIZE 48 and sizeH 120,
            // offsetY = -60 + 24 = -36. When sizeH equals the default size, the offset is zero.
            val offsetY = -sizeH / 2 + DEFAULT_ICON_SIZE / 2
            return create(isSelectable, mapObjectInfo, userObject, tex, sizeW, sizeH, offsetX, offsetY, importance)
        }

        fun create(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, tex: MaplyTexture, sizeW: Double, sizeH: Double, offsetX: Double, offsetY: Double, importance: Float = Float.MAX_VALUE): ScreenMarker {
            // The offset assigned below replaces whatever offset the new marker had.
            val marker = createMarker(isSelectable, mapObjectInfo, userObject, tex, sizeW, sizeH, importance)
            marker.offset = Point2d(offsetX, offsetY)
            return marker
        }
    }
}
