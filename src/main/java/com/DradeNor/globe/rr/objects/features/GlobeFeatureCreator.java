/*
 * Returns one feature per globe layer, building it on the first request and reusing it from the
 * caller's GlobeLayerPool afterwards. Each getter looks the layer up and returns the entry if it
 * has the expected interface. Otherwise it constructs the concrete feature with the given draw API
 * and listener and stores it under the layer's enum name, or under the tile name for MBTile maps.
 * The track and live-track getters hide a reused feature before returning it.
 */
package com.DradeNor.globe.rr.objects.features;

import androidx.annotation.NonNull;

import com.DradeNor.globe.rr.drawapi.IDrawAPI;
import com.DradeNor.globe.rr.enums.GlobeLayer;
import com.DradeNor.globe.rr.objects.IGlobeFeature;
import com.DradeNor.globe.rr.objects.features.markers.GlobeAirBp;
import com.DradeNor.globe.rr.objects.features.markers.GlobeAirports;
import com.DradeNor.globe.rr.objects.features.markers.GlobeGeoNames;
import com.DradeNor.globe.rr.objects.features.markers.GlobeWaypoints;
import com.DradeNor.globe.rr.objects.features.mbtiles.GlobeAirwaysMap;
import com.DradeNor.globe.rr.objects.features.mbtiles.GlobeBaseMap;
import com.DradeNor.globe.rr.objects.features.mbtiles.GlobeMBtileMap;

/**
 * Feature creator.
 */
public class GlobeFeatureCreator implements IGlobeFeatureCreator {

    /**
     * The creator holds no state of its own, so the pool passed to each call decides what is
     * shared.
     */
    public GlobeFeatureCreator() {
    }

    @Override
    @NonNull public IGLobeFeatureBaseMap getGlobeFeatureBaseMap(@NonNull GlobeLayerPool pool, @NonNull IDrawAPI drawAPI, @NonNull FeatureInitListener listener) {
        // An absent key gives null, which fails the instanceof test and leads to construction.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.BASEMAP);
        // An entry of another type under this key also fails the test. A new base map is then
        // built, but putIfAbsent keeps the old entry, so every call builds a fresh feature that
        // the pool never holds.
        if (feature instanceof IGLobeFeatureBaseMap) {
            return (IGLobeFeatureBaseMap) feature;
        } else {
            // drawAPI and listener are used only when creating. A reused feature keeps the ones
            // it was built with.
            IGLobeFeatureBaseMap result  = new GlobeBaseMap(drawAPI, listener);
            // The lookup and the put are two separate steps, so two threads that both miss each
            // build a feature; putIfAbsent keeps the first, and the other caller gets an instance
            // the pool does not hold.
            pool.putLayer(GlobeLayer.BASEMAP.name(), result);
            return result;
        }
    }

    @Override
    @NonNull public IGlobeFeatureAirBp getGlobeFeatureAirBp(@NonNull GlobeLayerPool pool, @NonNull IDrawAPI drawAPI, @NonNull FeatureInitListener listener) {
        // Uses the same lookup-or-build steps as the base map, keyed by AIRBP.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.AIRBP);
        if (feature instanceof IGlobeFeatureAirBp) {
            return (IGlobeFeatureAirBp) feature;
        } else {
            IGlobeFeatureAirBp result = new GlobeAirBp(drawAPI, listener);
            pool.putLayer(GlobeLayer.AIRBP.name(), result);
            return result;
        }
    }

    @Override
    @NonNull public IGlobeFeatureAirports getGlobeFeatureAirports(@NonNull GlobeLayerPool pool, @NonNull IDrawAPI drawAPI, @NonNull FeatureInitListener listener) {
        // Keyed by AIRPORTS; a non-airports entry already under that key is never replaced.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.AIRPORTS);
        if (feature instanceof IGlobeFeatureAirports) {
            return (IGlobeFeatureAirports) feature;
        } else {
            IGlobeFeatureAirports result = new GlobeAirports(drawAPI, listener);
            pool.putLayer(GlobeLayer.AIRPORTS.name(), result);
            return result;
        }
    }

    @Override
    @NonNull public IGlobeFeatureWaypoints getGlobeFeatureWaypoints(@NonNull GlobeLayerPool pool, @NonNull IDrawAPI drawAPI, @NonNull FeatureInitListener listener) {
        IGlobeFeature feature = pool.getLayer(GlobeLayer.WAYPOINTS);
        if (feature instanceof IGlobeFeatureWaypoints) {
            return (IGlobeFeatureWaypoints) feature;
        } else {
            IGlobeFeatureWaypoints result  = new GlobeWaypoints(drawAPI, listener);
            pool.putLayer(GlobeLayer.WAYPOINTS.name(), result);
            return result;
        }
    }

    @Override
    public IGlobeFeatureAirways getGlobeFeatureAirways(GlobeLayerPool pool, IDrawAPI drawAPI, FeatureInitListener listener) {
        // Unlike the getters above, this one carries no @NonNull annotations, though it still
        // cannot return null: both branches yield a non-null feature.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.AIRWAYS);
        if (feature instanceof IGlobeFeatureAirways) {
            return (IGlobeFeatureAirways) feature;
        } else {
            IGlobeFeatureAirways result  = new GlobeAirwaysMap(drawAPI, listener);
            pool.putLayer(GlobeLayer.AIRWAYS.name(), result);
            return result;
        }
    }

    @Override
    @NonNull public IGlobeFeatureMBTile getGlobeFeatureMBTile(@NonNull GlobeLayerPool pool, @NonNull IDrawAPI drawAPI, @NonNull FeatureInitListener listener, @NonNull String tileName) {
        // Keyed by the caller's tileName instead of a GlobeLayer constant, so each distinct name
        // gets its own GlobeMBtileMap: two names give two pooled maps, and a repeated name returns
        // the one built first.
        IGlobeFeature feature = pool.getLayer(tileName);
        if (feature instanceof IGlobeFeatureMBTile) {
            return (IGlobeFeatureMBTile) feature;
        } else {
            IGlobeFeatureMBTile result  = new GlobeMBtileMap(drawAPI, listener, tileName);
            pool.putLayer(tileName, result);
            return result;
        }
    }

    @Override
    public IGlobeFeatureGeoNames getGlobeFeatureGeoNames(GlobeLayerPool pool, IDrawAPI drawAPI, FeatureInitListener listener) {
        // Keyed by GEO_NAMES; like the airways getter, it has no @NonNull annotations.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.GEO_NAMES);
        if (feature instanceof IGlobeFeatureGeoNames) {
            return (IGlobeFeatureGeoNames) feature;
        } else {
            IGlobeFeatureGeoNames result  = new GlobeGeoNames(drawAPI, listener);
            pool.putLayer(GlobeLayer.GEO_NAMES.name(), result);
            return result;
        }
    }

    /**
     * Tests for and builds the highlight type but declares IGlobeFeature as the return type, so
     * callers must cast to IGlobeFeatureHighlight to reach highlightPoint; the search, direct-to,
     * ownship and home-airport getters do the same.
     */
    @Override
    public IGlobeFeature getGlobeFeatureHighlight(GlobeLayerPool pool, IDrawAPI drawAPI, FeatureInitListener listener) {
        IGlobeFeature feature = pool.getLayer(GlobeLayer.HIGHLIGHT);
        if (feature instanceof IGlobeFeatureHighlight) {
            return (IGlobeFeatureHighlight) feature;
        } else {
            // A new GlobeHighlight calls selfCheck from its constructor, so that check runs only
            // on this miss path and never on reuse.
            IGlobeFeatureHighlight result  = new GlobeHighlight(drawAPI, listener);
            pool.putLayer(GlobeLayer.HIGHLIGHT.name(), result);
            return result;
        }
    }

    @Override
    public IGlobeFeature getGlobeFeatureSearch(GlobeLayerPool pool, IDrawAPI drawAPI, FeatureInitListener listener) {
        // A reused search feature keeps its last MapObjectInfo; unlike the track getters, nothing
        // here clears or hides it.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.SEARCH);
        if (feature instanceof IGlobeFeatureSearchResult) {
            return (IGlobeFeatureSearchResult) feature;
        } else {
            IGlobeFeatureSearchResult result  = new GlobeSearchResult(drawAPI, listener);
            pool.putLayer(GlobeLayer.SEARCH.name(), result);
            return result;
        }
    }

    @Override
    public IGlobeFeature getGlobeFeatureDirectTo(GlobeLayerPool pool, IDrawAPI drawAPI, FeatureInitListener listener) {
        // Keyed by DIRECT_TO; a reused feature keeps its last MapObjectInfo and Location, since
        // this path does not reset them.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.DIRECT_TO);
        if (feature instanceof IGlobeFeatureDirectTo) {
            return (IGlobeFeatureDirectTo) feature;
        } else {
            IGlobeFeatureDirectTo result  = new GlobeDirectTo(drawAPI, listener);
            pool.putLayer(GlobeLayer.DIRECT_TO.name(), result);
            return result;
        }
    }

    @Override
    public IGlobeFeature getGlobeFeatureOwnship(GlobeLayerPool pool, IDrawAPI drawAPI, FeatureInitListener listener) {
        // A GlobeOwnship built here starts with a null location until updateOwnship is called.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.OWNSHIP);
        if (feature instanceof IGlobeFeatureOwnship) {
            return (IGlobeFeatureOwnship) feature;
        } else {
            IGlobeFeatureOwnship result  = new GlobeOwnship(drawAPI, listener);
            pool.putLayer(GlobeLayer.OWNSHIP.name(), result);
            return result;
        }
    }

    @Override
    public IGlobeFeatureWeather getGlobeFeatureWeather(@NonNull GlobeLayerPool pool, @NonNull IDrawAPI drawAPI, @NonNull FeatureInitListener listener) {
        // Returns the narrower IGlobeFeatureWeather type, unlike the highlight-style getters.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.WEATHER);
        if (feature instanceof IGlobeFeatureWeather) {
            return (IGlobeFeatureWeather) feature;
        } else {
            IGlobeFeatureWeather result  = new GlobeWeather(drawAPI, listener);
            pool.putLayer(GlobeLayer.WEATHER.name(), result);
            return result;
        }
    }


    @Override
    public IGlobeFeature getGlobeFeatureHomeAirport(GlobeLayerPool pool, IDrawAPI drawAPI, FeatureInitListener listener) {
        IGlobeFeature feature = pool.getLayer(GlobeLayer.HOME_AIRPORT);
        if (feature instanceof IGlobeFeatureHomeAirport) {
            return (IGlobeFeatureHomeAirport) feature;
        } else {
            // A new GlobeHomeAirport checks from its constructor whether the airports table is
            // empty, so the first request queries the database; later requests reuse the feature
            // without checking again.
            IGlobeFeatureHomeAirport result  = new GlobeHomeAirport(drawAPI, listener);
            pool.putLayer(GlobeLayer.HOME_AIRPORT.name(), result);
            return result;
        }
    }

    @Override
    @NonNull
    public IGlobeFeatureRoute getGlobeFeatureRoute(@NonNull GlobeLayerPool pool, @NonNull IDrawAPI drawAPI, @NonNull FeatureInitListener listener) {
        // The route and route-alternates getters follow the base-map pattern and do not hide a
        // reused feature.
        IGlobeFeature feature = pool.getLayer(GlobeLayer.ROUTE);
        if (feature instanceof IGlobeFeatureRoute) {
            return (IGlobeFeatureRoute) feature;
        } else {
            IGlobeFeatureRoute result = new GlobeRoute(drawAPI, listener);
            pool.putLayer(GlobeLayer.ROUTE.name(), result);
            return result;
        }
    }

    @Override
    @NonNull
    public IGlobeFeatureRouteAlternates getGlobeFeatureRouteAlternates(@NonNull GlobeLayerPool pool, @NonNull IDrawAPI drawAPI, @NonNull FeatureInitListener listener) {
        IGlobeFeature feature = pool.getLayer(GlobeLayer.ROUTE_ALTERNATES);
        if (feature instanceof IGlobeFeatureRouteAlternates) {
            return (IGlobeFeatureRouteAlternates) feature;
        } else {
            IGlobeFeatureRouteAlternates result = new GlobeRouteAlternates(drawAPI, listener);
            pool.putLayer(GlobeLayer.ROUTE_ALTERNATES.name(), result);
            return result;
        }
    }

    @Override
    @NonNull
    public IGlobeFeatureLiveTrack getGlobeFeatureLiveTrack(@NonNull GlobeLayerPool pool, @NonNull  IDrawAPI drawAPI, @NonNull FeatureInitListener listener) {
        IGlobeFeature feature = pool.getLayer(GlobeLayer.LIVE_TRACK);
        if (feature instanceof IGlobeFeatureLiveTrack) {
            // A reused live track is hidden before it is handed back, so the caller gets it in its
            // hidden state; a newly built one is returned without this hide call.
            IGlobeFeatureLiveTrack result =  (IGlobeFeatureLiveTrack) feature;
            result.hide();
            return result;
        } else {
            IGlobeFeatureLiveTrack result = new GlobeLiveTrack(drawAPI, listener);
            pool.putLayer(GlobeLayer.LIVE_TRACK.name(), result);
            return result;
        }
    }

    @Override
    @NonNull
    public IGlobeFeatureTrack getGlobeFeatureTrack(@NonNull GlobeLayerPool pool, @NonNull  IDrawAPI drawAPI, @NonNull FeatureInitListener listener) {
        IGlobeFeature feature = pool.getLayer(GlobeLayer.TRACK);
        if (feature instanceof IGlobeFeatureTrack) {
            IGlobeFeatureTrack result =  (IGlobeFeatureTrack) feature;
            // As with the live track, only a reused track is hidden here.
            result.hide();
            return result;
        } else {
            IGlobeFeatureTrack result = new GlobeTrack(drawAPI, listener);
            pool.putLayer(GlobeLayer.TRACK.name(), result);
            return result;
        }
    }

}
