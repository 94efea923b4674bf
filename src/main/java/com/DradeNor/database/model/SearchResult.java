/*
 * Represents one search hit with a database id, name, kind and location, plus a distance the
 * caller sets afterwards. The integer kind given to the constructor is mapped through
 * Type.getTypeById. convertToMapObjectInfo uses that kind to look the full record up again by
 * primary key in the matching Db table and build a MapObjectInfo. Airways and NAT airways need no
 * lookup and are built from the name alone, while unmatched kinds and missing records give null.
 */
package com.DradeNor.database.model;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.DradeNor.database.Db;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;
import com.DradeNor.map.features.route.MapObjectConverter;
import com.DradeNor.map.features.route.WaypointIconTypes;
import com.DradeNor.routeparser.creators.VrpWaypointRoutePartCreator;

public class SearchResult {
    public final int mId;
    public final String mName;
    public final Type mType;
    public final Location mLocation;
    /**
     * Stays 0.0 until setDistance is called; nothing in this class computes it.
     */
    public float mDistance;

    public SearchResult(int id, String name, int type, double lat, double lng) {
        mId = id;
        mName = name;
        // Unknown ids fall back to HEADER; for example 7 gives VRP_WAYPOINT and 42 gives HEADER.
        mType = Type.getTypeById(type);
        // The location is built from the raw coordinates, so it exists even for kinds such as
        // airways whose map object ignores it.
        mLocation = new Location("");
        mLocation.setLatitude(lat);
        mLocation.setLongitude(lng);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Type getType() {
        return mType;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public float getDistance() {
        return mDistance;
    }

    @Nullable
    public MapObjectInfo convertToMapObjectInfo() {
        // Stays null for HEADER and whenever the primary-key lookup below finds nothing, so
        // callers must handle a null result.
        MapObjectInfo mapObjectInfo = null;
        switch (getType()) {
            case AIRPORT:
                Airport airport = Db.getAirports().getAirportByPK(getId());
                if (airport != null) {
                    // fall back to "ZZZZ" when the airport has no ICAO code
                    String nameReference = TextUtils.isEmpty(airport.getIcao()) ? "ZZZZ" : airport.getIcao();
                    mapObjectInfo = new MapObjectInfo(MapObjectType.AIRPORT,
                            airport.getUrn(), nameReference, airport.getLocation(),
                            MapObjectConverter.getAirportIconType(airport),
                            airport.getType(), null, false);
                }
                break;
            case WAYPOINT:
                Waypoint waypoint = Db.getWaypoints().getWaypointByPK(getId());
                if (waypoint != null) {
                    // Prefers the ident and falls back to the waypoint name when the ident is null
                    // or empty.
                    String nameReference = TextUtils.isEmpty(waypoint.getIdent()) ? waypoint.getName() : waypoint.getIdent();
                    mapObjectInfo = new MapObjectInfo(MapObjectType.WAYPOINT,
                            waypoint.getUrn(), nameReference, waypoint.getLocation(),
                            WaypointIconTypes.Companion.getWaypointIconType(waypoint),
                            waypoint.getType(), null, false);
                }
                break;
            case AIRWAYS:
                // The airway name serves as both key and display text, with an empty Location,
                // icon value 0 and an empty subtype, since no record is loaded.
                mapObjectInfo = new MapObjectInfo(MapObjectType.AIRWAY,
                        getName(), getName(), new Location(""),
                        0,
                        "", null, false);
                break;
            case AIRWAYS_NAT:
                mapObjectInfo = new MapObjectInfo(MapObjectType.AIRWAY_NAT,
                        getName(), getName(), new Location(""),
                        0,
                        "", null, false);
                break;
            case CITIES:
                City city = Db.getCities().getCityByPK(getId());
                if (city != null) {
                    // City rows store separate lat and lon values, so a Location is assembled here
                    // and the numeric id is turned into the key string.
                    Location cityLocation = new Location("");
                    cityLocation.setLatitude(city.getLat());
                    cityLocation.setLongitude(city.getLon());
                    mapObjectInfo = new MapObjectInfo(MapObjectType.CITY,
                            String.valueOf(city.getId()), city.getName(),
                            cityLocation, 0, "", null, false);
                }
                break;
            case USER_WAYPOINT:
                UserWaypoint uw = Db.getUserWaypointsSQL().getUserWaypointByKey(getId());
                if (uw != null) {
                    // The user waypoint's name serves as both key and display text.
                    mapObjectInfo = new MapObjectInfo(MapObjectType.USER_WAYPOINT,
                            uw.getWaypointName(), uw.getWaypointName(), uw.getLocation(), 16, MapObjectSubType.USR.name(), null, false);
                }
                break;
            case VRP_WAYPOINT:
                VrpWaypoint vw = Db.getVrpPoints().getVrpWaypointByPK(getId());
                if (vw != null) {
                    // Display text prefers the ident and falls back to the name, but the key
                    // passed below is always the ident, even when it is empty.
                    String vrpNameReference = TextUtils.isEmpty(vw.getIdent()) ? vw.getName() : vw.getIdent();
                    // This is the only branch that passes a route part, created from the VRP
                    // waypoint, into the MapObjectInfo.
                    mapObjectInfo = new MapObjectInfo(MapObjectType.VRP_WAYPOINT,
                            vw.getIdent(), vrpNameReference, vw.getLocation(),
                            32, MapObjectSubType.VRP.name(),
                            VrpWaypointRoutePartCreator.Companion.toVrpWaypointPart(vw), false);
                }
                break;
            default:
                break;
        }
        return mapObjectInfo;
    }

    /**
     * Kind of search hit with its stored integer id; HEADER carries 0 and is the fallback for any
     * id not listed.
     */
    public enum Type {
        HEADER(0),
        AIRPORT(1),
        WAYPOINT(2),
        CITIES(3),
        AIRWAYS(4),
        USER_WAYPOINT(5),
        AIRWAYS_NAT(6),
        VRP_WAYPOINT(7);

        public final int mId;

        Type(int id) {
            mId = id;
        }

        /**
         * Compares against each constant's id in turn rather than by ordinal, so 0 and any
         * unmatched value such as -1 both return HEADER.
         */
        public static Type getTypeById(int id) {
            if (id == AIRPORT.mId) {
                return AIRPORT;
            } else if (id == WAYPOINT.mId) {
                return WAYPOINT;
            } else if (id == CITIES.mId) {
                return CITIES;
            } else if (id == AIRWAYS.mId) {
                return AIRWAYS;
            } else if (id == AIRWAYS_NAT.mId) {
                return AIRWAYS_NAT;
            } else if (id == USER_WAYPOINT.mId) {
                return USER_WAYPOINT;
            } else if (id == VRP_WAYPOINT.mId) {
                return VRP_WAYPOINT;
            } else {
                return HEADER;
            }
        }
    }
}
