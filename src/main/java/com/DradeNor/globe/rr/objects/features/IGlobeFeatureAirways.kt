/*
 * Airways feature with nothing beyond the base globe-feature contract.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.objects.IGlobeFeature

interface IGlobeFeatureAirways : IGlobeFeature
