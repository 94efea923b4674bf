package com.DradeNor.globe.wg.layers.weather

/**
 * WG lightning layer definition
 */
interface IWGLayerLightning : IWGWxLayer {}
