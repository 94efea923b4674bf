package com.DradeNor.globe.wg.layers

import android.text.TextUtils

import com.DradeNor.activity.chart.event.ChartFileMissingEvent
import com.DradeNor.globe.wg.WGPathProvider
import com.mousebird.maply.MBTiles
import com.mousebird.maply.MBTilesImageSource
import com.mousebird.maply.QuadImageTileLayer

import org.greenrobot.eventbus.EventBus
class WGLayerMBTile (
        private val globeController: IGlobeController,
        private val mbTileLayerName: String
) : WGLayer(), IWGLayerMBTile {
    private var imageLayerMBTile: QuadImageTileLayer? = null

    private lateinit var mbTileSource: MBTilesImageSource

    private val activeMBTiles: MutableMap<String, Long> = HashMap()

    private var lastShowSucceeded = false

    init {
        // The file name is built from this value, so an empty name fails at construction instead
        // of at the first file lookup.
        if (TextUtils.isEmpty(mbTileLayerName)) {
            throw IllegalArgumentException("WGLayerMBTile can not accept empty or null mbTile file name")
        }
    }

    override fun add() {
    }

    /**
     * Returns false when the file is missing and leaves mbTileSource unset; show() reads
     * mbTileSource only after a true result.
     */
    private fun selfCheck(): Boolean {
        val mbTileFile = WGPathProvider.loadMBtileFileFromSDCard(mbTileLayerName + ".mbtiles")

        if (mbTileFile == null || !mbTileFile.exists()) {
            EventBus.getDefault().post(ChartFileMissingEvent())

            return false
        }

        mbTileSource = MBTilesImageSource(MBTiles(mbTileFile))
        return true
    }

    override fun hide() {
        remove()

        imageLayerMBTile?.setEnable(false)
    }

    override fun remove() {
        // The layer comes off the globe whenever one exists. Dropping the
        // entry lets the next show(activatedAt) redraw.
        if (imageLayerMBTile != null) {
            globeController.removeLayer(imageLayerMBTile)
        }

        if (activeMBTiles.containsKey(mbTileLayerName)) {
            activeMBTiles.remove(mbTileLayerName)
        }
    }

    override fun show() {
        lastShowSucceeded = selfCheck()
        if (!lastShowSucceeded) {
            hide()
            return
        }

        hide()


        imageLayerMBTile = QuadImageTileLayer(globeController.maplyBaseController, mbTileSource.coordSys, mbTileSource).apply {
            setCoverPoles(true)
            setHandleEdges(true)
        }

        globeController.addLayer(imageLayerMBTile)

        // The counter is shared by all tile layers, so each successful show gets a higher priority
        // than the layers shown before it. With the counter at 100, this layer gets 105.
        IWGLayer.lastMbTileZOrder += 5
        imageLayerMBTile?.apply {
            setDrawPriority(IWGLayer.lastMbTileZOrder)
            setEnable(true)
        }
    }

    override fun updateMBTile() {
        // Removes and re-adds the existing layer object instead of building a new one; it does
        // nothing until show() has built a layer.
        if (imageLayerMBTile != null) {
            globeController.removeLayer(imageLayerMBTile)
            globeController.addLayer(imageLayerMBTile)

            imageLayerMBTile?.setEnable(true)
        }
    }

    override fun show(activatedAt: Long) {
        // A repeat call with the same activation stamp is skipped. The stamp is recorded only
        // after show() has succeeded.
        val lastActivatedAt = activeMBTiles[mbTileLayerName]

        if (lastActivatedAt != null && lastActivatedAt == activatedAt) {
            return
        }

        show()
        if (lastShowSucceeded) {
            activeMBTiles[mbTileLayerName] = activatedAt
        }
    }
}
