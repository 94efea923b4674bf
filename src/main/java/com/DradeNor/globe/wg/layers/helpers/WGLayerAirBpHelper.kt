/*
 * Shows every AirBp object with one shared icon. The first createMarker call scales the bp
 * drawable to a square of screen_marker_size pixels, uploads it once as a texture and keeps that
 * texture in a field. Later markers reuse it without uploading again. Objects come from a sector
 * query in the database, all with importance 1.0, and are clustered in group 6. removeLayer
 * schedules the texture's removal two seconds later on the main thread.
 */
package com.DradeNor.globe.wg.layers.helpers

import lorrevio.App

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

import com.DradeNor.R
import com.DradeNor.database.Db
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.wg.WGGlobeController
import com.DradeNor.globe.wg.layers.IGlobeController
import com.DradeNor.globe.wg.layers.view.AirBpMarkerCreator
import com.DradeNor.globe.wg.layers.view.AirportMarkerCreator
import com.DradeNor.globe.wg.layers.view.createScreenLabel
import com.DradeNor.globe.wg.layers.view.WGMarkerInfo
import com.mousebird.maply.ClusterGenerator
import com.mousebird.maply.MaplyBaseController
import com.mousebird.maply.MaplyTexture
import com.mousebird.maply.MaplyTileID
import com.mousebird.maply.MarkerInfo
import com.mousebird.maply.ScreenMarker

class WGLayerAirBpHelper(private val globeController: IGlobeController, currentState: Int) : BaseLayerHelper(globeController, currentState, removeTextures = false) {

	// Created once and shared by all markers
	private var airbpTexture: MaplyTexture? = null

	private val markerInfo = WGMarkerInfo()
	/**
	 * Icon edge in pixels, read from the screen_marker_size dimension. It sets both the scaled
	 * bitmap's width and height and the size passed to the marker.
	 */
	private val defaultIconSize = App.getAppContext().resources!!.getDimensionPixelSize(R.dimen.screen_marker_size).toDouble()

	private val handler = Handler(Looper.getMainLooper())

	/**
	 * Builds a screen label at the object's location with empty text and the given offsets and
	 * importance.
	 */
	fun createLabel(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, offsetX: Double, offsetY: Double, importance: Float) =
		createScreenLabel(true, "", mapObjectInfo.location, mapObjectInfo, offsetX, offsetY, importance)

	override fun createMarker(isSelectable: Boolean, mapObjectInfo: MapObjectInfo, userObject: MapObjectInfo, importance: Float): ScreenMarker {

		if (airbpTexture == null) {
			val bitMap = AirportMarkerCreator.getBitmapResource(R.drawable.bp)
			val bitmap = Bitmap.createScaledBitmap(bitMap, defaultIconSize.toInt(), defaultIconSize.toInt(), true)

			airbpTexture = globeController.addTexture(bitmap, textureSettings, MaplyBaseController.ThreadMode.ThreadCurrent)
			// Only the scaled copy is recycled after the upload. The texture stays in airbpTexture
			// for all later markers.
			bitmap.recycle()
		}

		return AirBpMarkerCreator.create(isSelectable, mapObjectInfo, userObject, airbpTexture!!, defaultIconSize, importance)

	}

    override fun pickUpImportance(mapObjectInfo: MapObjectInfo) = 1.0f

	override fun getClusterGenerator(): ClusterGenerator = RRMarkersClusterGenerator(6).apply { setShowTopMarker(true) }

	override fun getMapObjects(left: Double, top: Double, right: Double, bottom: Double, mapObjectType: Int, maplyTileID: MaplyTileID) =
		Db.getAirBPSQL().getAirBpInSector(left, top, right, bottom)

	override fun getMarkerInfo(): MarkerInfo = markerInfo.apply {
		clusterGroup = 6
		drawPriority = 50100
	}

	override fun removeLayer() {
		super.removeLayer()

		if (airbpTexture != null) {

			// Removal waits 2000 ms on the main looper. The task needs the controller to be a
			// WGGlobeController. It then clears the field, so the next createMarker uploads a
			// fresh texture.
			handler.postDelayed( {

				// The controller is expected to be a WGGlobeController
				(globeController as WGGlobeController).let { ctrl ->

					airbpTexture?.let { texture ->
						globeController.removeTexture(texture, MaplyBaseController.ThreadMode.ThreadCurrent)
					}
					airbpTexture = null
				}

			},
				2000)

		}
	}
}
