package com.DradeNor.globe.wg.layers.weather

/**
 * WG weather layer definition
 */
interface IWGLayerWeather : IWGWxLayer {}
