package com.DradeNor.globe.wg.layers.helpers

/**
 * Base class for geo-names layers.
 */
abstract class WGBaseGeoNamesLayer : WGBaseLayerRemover<WGLayerGeoNamesHelper>()
