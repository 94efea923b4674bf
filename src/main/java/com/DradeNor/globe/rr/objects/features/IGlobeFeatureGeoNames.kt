/*
 * Geo-names feature whose display steps through or jumps to Int states.
 */
package com.DradeNor.globe.rr.objects.features

import com.DradeNor.globe.rr.objects.IGlobeFeature

interface IGlobeFeatureGeoNames : IGlobeFeaturesNextable, IGlobeFeature
