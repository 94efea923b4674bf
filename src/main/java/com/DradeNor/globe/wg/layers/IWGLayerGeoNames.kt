/*
 * Marker type for geo-names layers; adds nothing to the base contract.
 */
package com.DradeNor.globe.wg.layers

interface IWGLayerGeoNames : IWGLayer
