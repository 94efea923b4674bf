/*
 * Builds the screen markers for airports, using the same per-urn LRU bitmap cache and per-call
 * texture upload as the waypoint helper. At tile level 7 and above, each tile loads every airport
 * of the requested type in its sector. Below that level it uses the limited query. Importance
 * combines the subtype, set as a flag in bits 4 and 5, with the icon type, and maps the result
 * through a fixed table. Markers use cluster group 8 and draw priority 50550.
 */
package com.DradeNor.globe.wg.layers.helpers

import android.graphics.Bitmap
import android.util.LruCache

import androidx.annotation.VisibleForTesting

import com.DradeNor.database.Db
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator
import com.DradeNor.globe.wg.layers.view.BitmapLabel
import com.DradeNor.globe.wg.layers.view.WGMarkerInfo
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.ScreenMarker


class WGLayerAirportsHelper(private val wgGlobeController: IGlobeController, currentState: Int) : BaseLayerHelper(wgGlobeController, currentState) {
	private val utils =
		Utils()

	private val markerInfo = WGMarkerInfo()

	// Get max available VM memory, exceeding this amount will throw an OME (Out Of Memory exception)
	//Use 1/16th of the available memory for this memory cache.
	private val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
	@VisibleForTesting
	val cacheSize = maxMemory / 16
	private val bitmapCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(cacheSize) {
		override fun sizeOf(key: String, bitmap: Bitmap): Int {
			// The cache size will be measured in kilobytes.
			return bitmap.byteCount / 1024
		}

		// Recycle bitmaps that leave the cache
		override fun entryRemoved(evicted: Boolean, key: String?, oldValue: Bitmap?, newValue: Bitmap?) {
			// Called for eviction, removal and replacement alike, so a bitmap that leaves the
			// cache is recycled and must not be drawn again.
			super.entryRemoved(evicted, key, oldValue, newValue)
			if (oldValue != null && !oldValue.isRecycled) {
                oldValue.recycle()
			}
		}
	}

	override fun createMarker(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, importance: Float): ScreenMarker {
		var bmp = bitmapCache[mapObjectInfo.urn]
		if(bmp == null) {
			val icon = AirportMarkerCreator.getIcon(mapObjectInfo.iconType)
			bmp = BitmapLabel.createIconMarkerWithLabel(mapObjectInfo.name, icon)
			bitmapCache.put(mapObjectInfo.urn, bmp)
		}

		// A texture is uploaded on every call, even on a cache hit. The marker's size is taken
		// from the cached bitmap's pixel dimensions.
		val texture = wgGlobeController.addTexture(bmp, textureSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
		return AirportMarkerCreator.create(isSelectable, mapObjectInfo, userObject, texture!!, bmp.width.toDouble(), bmp.height.toDouble(), importance)

	}

	override fun getClusterGenerator(): ClusterGenerator = RRMarkersClusterGenerator(8).apply { setShowTopMarker(true) }

	override fun getMapObjects(left: Double, top: Double, right: Double, bottom: Double, mapObjectType: Int, maplyTileID: MaplyTileID) =
		if (maplyTileID.level >= LIMIT_TO_SHOW_ALL_AIRPORTS) {
			Db.getAirports().getAirportsInSectorByType(left, top, right, bottom, mapObjectType).toList()
		} else {
			Db.getAirports().getAirportsInSectorByTypeLimited(left, top, right, bottom, mapObjectType).toList()
		}


	/**
	 * Mutates and returns the single shared WGMarkerInfo, whose group matches
	 * RRMarkersClusterGenerator(8).
	 */
	override fun getMarkerInfo(): MarkerInfo {
		markerInfo.clusterGroup = 8
		markerInfo.drawPriority = 50550
		return markerInfo
	}

	override fun pickUpImportance(mapObjectInfo: MapObjectInfo) =  utils.pickUpImportance(mapObjectInfo)

	open class Utils {
		@VisibleForTesting
		fun pickUpImportance(airport: MapObjectInfo) =
			(if (airport.subtype == "L") {
				switchImportance(airport.iconType or 0x10)
			} else if (airport.subtype == "M") {
				switchImportance(airport.iconType or 0x20)
			} else {
				switchImportance(airport.iconType or 0x30)
			})


		@VisibleForTesting
		fun switchImportance(type: Int) =
			when(type) {
				17 -> ARP_IMPORTANCE_1_0
				18,
				20 -> ARP_IMPORTANCE_0_9
				19 -> ARP_IMPORTANCE_0_95
				33 -> ARP_IMPORTANCE_0_8
				34,
				36 -> ARP_IMPORTANCE_0_7
				35 -> ARP_IMPORTANCE_0_75
				49 -> ARP_IMPORTANCE_0_45
				50,
				51,
				52 -> ARP_IMPORTANCE_0_4
				53,
				54 -> ARP_IMPORTANCE_0_35
				55,
				56 -> ARP_IMPORTANCE_0_3
				else -> DEFAULT_IMPORTANCE
			}
	}
	companion object {
		const val LIMIT_TO_SHOW_ALL_AIRPORTS = 7
		const val ARP_IMPORTANCE_1_0 = 1.0f
		const val ARP_IMPORTANCE_0_75 = 0.75f
		const val ARP_IMPORTANCE_0_4 = 0.4f
		const val ARP_IMPORTANCE_0_3 = 0.3f
		const val ARP_IMPORTANCE_0_35 = 0.35f
		const val ARP_IMPORTANCE_0_45 = 0.45f
		const val DEFAULT_IMPORTANCE = 0.1f
		const val ARP_IMPORTANCE_0_9 = 0.9f
        const val ARP_IMPORTANCE_0_95 = 0.95f
        const val ARP_IMPORTANCE_0_8 = 0.8f
        const val ARP_IMPORTANCE_0_6 = 0.6f
        const val ARP_IMPORTANCE_0_7 = 0.7f
        const val ARP_IMPORTANCE_0_5 = 0.5f
    }
}
