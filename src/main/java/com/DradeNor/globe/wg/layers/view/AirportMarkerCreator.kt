/*
 * Keeps one set of airport and heliport icon bitmaps, built once, and turns airports and map
 * objects into Maply screen markers. getIconType sorts an Airport into an integer key, getIcon
 * looks that key up with a fallback, and createAdepOrAdesMarker joins the icon to a name label,
 * uploads the result as a texture and builds a selectable marker from it. All state lives in the
 * companion and is set up on first access, in declaration order. The two create overloads differ
 * in sizing: one uses the standard icon size, the other takes a width and height and adds a
 * vertical offset.
 */
package com.DradeNor.globe.wg.layers.view

import lorrevio.App

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.DradeNor.R
import com.DradeNor.database.model.Airport
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.WGLayer
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.Point2d
import com.mousebird.maply.ScreenMarker

open class AirportMarkerCreator {

    companion object {

        /**
         * Integer.MIN_VALUE cannot clash with the keys 1 to 8, so it marks the fallback entry in
         * icons and is the else result of getIconType.
         */
        const val DEFAULT_ICON_KEY = Integer.MIN_VALUE

        /**
         * Read from the application context when the companion is first touched, so App must
         * already hold its context by then.
         */
        private val resources = App.getAppContext().resources!!

        /**
         * Used as the pixel width and height of every cached icon, and as the reference height in
         * the offset of the two-size create.
         */
        val DEFAULT_ICON_SIZE = resources.getDimensionPixelSize(R.dimen.screen_marker_size).toDouble()

        /**
         * Must stay above icons: companion initializers run from top to bottom, and building icons
         * calls getBitmapResource, which reads options and resources.
         */
        private val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }

        /**
         * All nine bitmaps are decoded and scaled to a DEFAULT_ICON_SIZE square at once, with
         * filtering on; key 6 and the fallback use the same drawable.
         */
        private val icons = mapOf(
                1 to Bitmap.createScaledBitmap(
                        getBitmapResource(R.drawable.airport_civil_ifr),
                        DEFAULT_ICON_SIZE.toInt(),
                        DEFAULT_ICON_SIZE.toInt(),
                        true),

                3 to Bitmap.createScaledBitmap(getBitmapResource(R.drawable.airport_civil_vfr),
                        DEFAULT_ICON_SIZE.toInt(),
                        DEFAULT_ICON_SIZE.toInt(),
                        true),

                2 to Bitmap.createScaledBitmap(getBitmapResource(R.drawable.arp_ifr_mil),
                        DEFAULT_ICON_SIZE.toInt(),
                        DEFAULT_ICON_SIZE.toInt(),
                        true),

                4 to Bitmap.createScaledBitmap(getBitmapResource(R.drawable.arp_vfr_mil),
                        DEFAULT_ICON_SIZE.toInt(),
                        DEFAULT_ICON_SIZE.toInt(),
                        true),

                5 to Bitmap.createScaledBitmap(getBitmapResource(R.drawable.airport_heliport_civil_ifr),
                        DEFAULT_ICON_SIZE.toInt(),
                        DEFAULT_ICON_SIZE.toInt(),
                        true),

                6 to Bitmap.createScaledBitmap(getBitmapResource(R.drawable.airport_heliport_civil_vfr),
                        DEFAULT_ICON_SIZE.toInt(),
                        DEFAULT_ICON_SIZE.toInt(),
                        true),

                7 to Bitmap.createScaledBitmap(getBitmapResource(R.drawable.airport_heliport_military_ifr),
                        DEFAULT_ICON_SIZE.toInt(),
                        DEFAULT_ICON_SIZE.toInt(),
                        true),

                8 to Bitmap.createScaledBitmap(getBitmapResource(R.drawable.airport_heliport_military_vfr),
                        DEFAULT_ICON_SIZE.toInt(),
                        DEFAULT_ICON_SIZE.toInt(),
                        true),

                // default icon
                DEFAULT_ICON_KEY to Bitmap.createScaledBitmap(getBitmapResource(R.drawable.airport_heliport_civil_vfr),
                        DEFAULT_ICON_SIZE.toInt(),
                        DEFAULT_ICON_SIZE.toInt(),
                        true)
        )

        fun getBitmapResource(id: Int): Bitmap {
            return BitmapFactory.decodeResource(resources, id, options)
        }

        fun getIcon(iconType: Int): Bitmap {
            // The !! cannot fail because icons always holds DEFAULT_ICON_KEY; a key with no entry,
            // such as 9, gets the fallback bitmap.
            return icons[iconType] ?: icons[DEFAULT_ICON_KEY]!!
        }

        fun create(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, tex: MaplyTexture,
                   importance: Float = Float.MAX_VALUE): ScreenMarker {
            return createMarker(isSelectable, mapObjectInfo, userObject, tex, DEFAULT_ICON_SIZE, importance)
        }

        fun getIconType(airport: Airport): Int {
            // Branches are tested in order, and an empty civMil counts as civilian. Any other
            // combination yields DEFAULT_ICON_KEY, for example an ifr value that is neither VFR
            // nor IFR. Example: type HP, ifr IFR and an empty civMil give 5.
            return when {
                airport.type != MapObjectSubType.HP.name &&
                        airport.ifr == MapObjectSubType.VFR.name &&
                        airport.civMil == MapObjectSubType.MIL.name ->
                    4
                airport.type != MapObjectSubType.HP.name &&
                        airport.ifr == MapObjectSubType.IFR.name &&
                        airport.civMil == MapObjectSubType.MIL.name ->
                    2

                airport.type != MapObjectSubType.HP.name &&
                        airport.ifr == MapObjectSubType.VFR.name &&
                        (airport.civMil == MapObjectSubType.CIV.name || airport.civMil.isEmpty() )
                        ->
                    3

                airport.type != MapObjectSubType.HP.name &&
                        airport.ifr == MapObjectSubType.IFR.name &&
                        (airport.civMil == MapObjectSubType.CIV.name || airport.civMil.isEmpty() )
                        ->
                    1

                airport.type == MapObjectSubType.HP.name &&
                        airport.ifr == MapObjectSubType.VFR.name &&
                        airport.civMil == MapObjectSubType.MIL.name ->
                    8
                airport.type == MapObjectSubType.HP.name &&
                        airport.ifr == MapObjectSubType.VFR.name &&
                        (airport.civMil == MapObjectSubType.CIV.name || airport.civMil.isEmpty())
                    -> 6
                airport.type == MapObjectSubType.HP.name &&
                        (airport.ifr == MapObjectSubType.IFR.name &&
                                (airport.civMil == MapObjectSubType.CIV.name || airport.civMil.isEmpty()))
                    -> 5
                airport.type == MapObjectSubType.HP.name &&
                        airport.ifr == MapObjectSubType.IFR.name &&
                        airport.civMil == MapObjectSubType.MIL.name ->
                    7
                else -> DEFAULT_ICON_KEY
            }
        }

        fun createAdepOrAdesMarker(mapObjectInfo: MapObjectInfo, globeController: IGlobeController): ScreenMarker {
            var airportIcon = getIcon(mapObjectInfo.iconType)
            val iconBitmap = when(mapObjectInfo.iconType) {
                // Keys 1, 2, 5 and 7 are the IFR results of getIconType. Every other key,
                // including the fallback, gets the VFR label style.
                1, 2, 5, 7 -> BitmapLabel.createIFRRouteIcon(mapObjectInfo.name, airportIcon)
                else -> BitmapLabel.createVFRRouteIcon(mapObjectInfo.name, airportIcon)
            }

            // Each call adds a new texture on the calling thread, built from the labelled bitmap
            // rather than the cached icon.
            val tex = globeController.addTexture(
                    iconBitmap,
                    WGLayer.texSettings,
                    MaplyBaseController.ThreadMode.ThreadCurrent
            )

            // Sizes the marker to the labelled bitmap's pixel dimensions, so the two-size overload
            // also applies its vertical offset.
            return this.create(true, mapObjectInfo, mapObjectInfo, tex, iconBitmap.width.toDouble(), iconBitmap.height.toDouble(), importance = Float.MAX_VALUE)
        }

        fun create(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, tex: MaplyTexture,
                   sizeW: Double, sizeH: Double,
                   importance: Float = Float.MAX_VALUE): ScreenMarker {
            val newMarker = createMarker(isSelectable, mapObjectInfo, userObject, tex, sizeW, sizeH, importance)
            // Offset is half the difference between the standard icon height and sizeH. For sizeH
            // 100 and DEFAULT_ICON_SIZE 40 it is -50 + 20 = -30; equal heights give 0.
            newMarker.offset = Point2d(0.0, -(sizeH / 2) + (DEFAULT_ICON_SIZE / 2))
            return newMarker
        }
    }
}
