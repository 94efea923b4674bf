/*
 * Declares one factory method for each kind of globe feature, so feature construction sits behind
 * a single contract. Every method takes the same three inputs: the shared GlobeLayerPool, the draw
 * API the feature will call, and a listener for initialisation. Only the MBTile method needs more,
 * the name of the tile layer. Several methods return the plain IGlobeFeature, so callers get only
 * the base feature contract from them, while others return a narrower interface such as
 * IGlobeFeatureRoute or IGlobeFeatureTrack.
 */
package com.DradeNor.globe.rr.objects.features;

import androidx.annotation.NonNull;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.objects.IGlobeFeature;

public interface IGlobeFeatureCreator {
    IGlobeFeature getGlobeFeatureHighlight(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    IGlobeFeature getGlobeFeatureHomeAirport(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    /**
     * Returns IGLobeFeatureBaseMap, spelled with that capital L, which is the interface
     * GlobeBaseMap implements.
     */
    IGLobeFeatureBaseMap getGlobeFeatureBaseMap(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    IGlobeFeatureRoute getGlobeFeatureRoute(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    IGlobeFeatureAirways getGlobeFeatureAirways(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    IGlobeFeature getGlobeFeatureAirports(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    IGlobeFeature getGlobeFeatureOwnship(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    /**
     * The layer name is the only per-layer input and must not be null, so one creator can produce
     * several MBTile features, each bound to a different name.
     */
    IGlobeFeatureMBTile getGlobeFeatureMBTile(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener,
                                              @NonNull String mbTileName);

    IGlobeFeature getGlobeFeatureWaypoints(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    /**
     * This method and getGlobeFeatureAirBp are the only ones that promise a non-null result;
     * callers should not assume that of the others.
     */
    @NonNull IGlobeFeatureRouteAlternates getGlobeFeatureRouteAlternates(@NonNull GlobeLayerPool globeLayerPool,
                                                                         @NonNull IDrawAPI drawAPI,
                                                                         @NonNull FeatureInitListener listener);

    IGlobeFeature getGlobeFeatureDirectTo(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    IGlobeFeature getGlobeFeatureSearch(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);

    IGlobeFeatureTrack getGlobeFeatureTrack(@NonNull GlobeLayerPool globeLayerPool,
                                            @NonNull IDrawAPI drawAPI,
                                            @NonNull FeatureInitListener listener);

    IGlobeFeatureWeather getGlobeFeatureWeather(@NonNull GlobeLayerPool globeLayerPool,
                                                @NonNull IDrawAPI drawAPI,
                                                @NonNull FeatureInitListener listener);

    IGlobeFeatureLiveTrack getGlobeFeatureLiveTrack(@NonNull GlobeLayerPool globeLayerPool,
                                                    @NonNull IDrawAPI drawAPI,
                                                    @NonNull FeatureInitListener listener);

    @NonNull
    IGlobeFeatureAirBp getGlobeFeatureAirBp(@NonNull GlobeLayerPool globeLayerPool,
                                            @NonNull IDrawAPI drawAPI,
                                            @NonNull FeatureInitListener listener);

    IGlobeFeatureGeoNames getGlobeFeatureGeoNames(GlobeLayerPool globeLayerPool, IDrawAPI drawAPI, FeatureInitListener listener);
}
