/*
 * Turns a parsed route (a list of RoutePart) into a flat list of MapObjectInfo map entries, and
 * turns such entries back into route parts. convertRoute is the entry point: it dispatches on each
 * part's integer type code, sending single points to convertPoint, airway, SID/STAR and NAT parts
 * through convertLine and convertSegment, holding parts to a STAY entry, and direct legs to the
 * shared DCT_INFO. convertToRoutePart goes the other way, returning the stored part for on-route
 * entries and otherwise reloading it through Db by urn, name or id. The icon helpers derive
 * integer icon types from point data. All members are static, and DCT_INFO is the only shared
 * object.
 */
package com.DradeNor.map.features.route;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.database.Db;
import com.DradeNor.database.model.AirBP;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.AirportRoutePart;
import com.DradeNor.database.model.TrackPointLocation;
import com.DradeNor.database.model.UserWaypoint;
import com.DradeNor.database.model.VrpWaypoint;
import com.DradeNor.database.model.Waypoint;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;
import com.DradeNor.routeparser.creators.AirportRoutePartCreator;
import com.DradeNor.routeparser.creators.CoordinateRoutePartCreator;
import com.DradeNor.routeparser.creators.UserWaypointRoutePartCreator;
import com.DradeNor.routeparser.creators.VrpWaypointRoutePartCreator;
import com.DradeNor.routeparser.creators.WaypointRoutePartCreator;
import com.DradeNor.routeparser.models.TrackPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AirportBDPart;
import unnamed.AirwayNatPart;
import unnamed.AirwayPart;
import unnamed.CoordinatesPart;
import unnamed.LinePart;
import unnamed.RouteFilter;
import com.dradenor.routeparser.model.IRoutePoint;
import unnamed.RoutePart;
import unnamed.SidStarPart;
import unnamed.StayPart;
import unnamed.BaseStayPoint;
import unnamed.WaypointBDPart;

import utils.LogUtils;
import utils.Utils;

public class MapObjectConverter {
    /**
     * Log tag; used when a track point name fails to parse in convertToRoutePart.
     */
    public static final String TAG = MapObjectConverter.class.getSimpleName();

    /**
     * One shared instance is appended for every direct leg, so the same object can appear many
     * times in one result list. It uses the same Integer.MAX_VALUE icon value as the lines built
     * in convertLine, and it passes null where other entries pass their source route part.
     */
    public static final MapObjectInfo DCT_INFO = new MapObjectInfo(MapObjectType.AIRWAY, "DCT", "DCT",
            new Location(""), Integer.MAX_VALUE, "", null, Boolean.TRUE);

    @NonNull
    public static List<MapObjectInfo> convertRoute(@NonNull List<RoutePart> route) {
        ArrayList<MapObjectInfo> routeList = new ArrayList<>();
        // Null or empty input gives an empty, non-null list, so callers never have to null-check
        // the result.
        if (route == null || route.size() == 0) return routeList;
        // When RouteFilter's check reports a true result, the filtered route replaces the input
        // before any conversion takes place.
        if ((Boolean) RouteFilter.Companion.check(route).getResult()) {
            route = RouteFilter.Companion.filter(route, null, null, 0).getRoute();
        }
        // The size is read after filtering, so the loop walks the filtered list.
        int size = route.size();
        for (int i = 0; i < size; i++) {
            RoutePart routePart = route.get(i);
            switch (routePart.getType()) {
                // Codes 500 to 506 are the codes that convertPoint maps to a single marker.
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                    MapObjectInfo point = convertPoint(routePart);
                    if (routeList.size() > 0 && !routeList.get(routeList.size() - 1).getUrn().equals(point.getUrn())) {
                        routeList.add(point);
                    } else {
                        routeList.add(point);
                    }
                    break;
                // Line parts are expanded by convertSegment. An airway with points P1 and P2 adds
                // line, P1, line, P2, line, with the same line object each time.
                case 511:
                    convertSegment(routeList, ((AirwayPart) routePart).getPoints(), convertLine((AirwayPart) routePart));
                    break;
                case 514:
                    convertSegment(routeList, ((SidStarPart) routePart).getPoints(), convertLine((SidStarPart) routePart));
                    break;
                case 512:
                    convertSegment(routeList, ((AirwayNatPart) routePart).getPoints(), convertLine((AirwayNatPart) routePart));
                    break;
                // The holding entry is built only when the part is a StayPart and both of its end
                // points are present; otherwise the part adds nothing. Its label is the start
                // point's name, a newline, then the remark (or HOLDING when the remark is empty)
                // and the duration in brackets. For example, start ABC, an empty remark and
                // duration 5 give "ABC\nHOLDING (5)".
                case 513:
                    if (routePart instanceof StayPart) {
                        BaseStayPoint start = (BaseStayPoint) ((StayPart) routePart).getStartPoint();
                        BaseStayPoint end = (BaseStayPoint) ((StayPart) routePart).getEndPoint();
                        if (start != null && end != null) {
                            String s = convertPoint(start).getName();
                            String holdingName = TextUtils.isEmpty(((StayPart) routePart).getRemark()) ? "HOLDING"
                                    : ((StayPart) routePart).getRemark();
                            // Remarks of 16 characters or more are cut to their first 16. A
                            // 20-character remark keeps characters 0 to 15, and a 16-character
                            // remark stays as it is.
                            if (!TextUtils.isEmpty(((StayPart) routePart).getRemark()) && ((StayPart) routePart).getRemark().length() >= 16) {
                                holdingName = ((StayPart) routePart).getRemark().substring(0, 16);
                            }
                            s += "\n" + holdingName;
                            // The STAY entry is placed at the start point's location. Its icon
                            // comes from the point wrapped by the start point, and the whole stay
                            // part is stored with it so that convertToRoutePart can return it.
                            routeList.add(new MapObjectInfo(MapObjectType.STAY, ((StayPart) routePart).getHoldingUrn(),
                                    s + " (" + ((StayPart) routePart).getDuration() + ")",
                                    start.getLocation(), getStayMarkerIconType(start.getPoint()), "", routePart, Boolean.TRUE));
                            // When the hold ends at a different point, a DCT entry and the end
                            // point follow. The STAY entry was just added, so the urn check
                            // compares the end point against the holding urn.
                            if (!start.getUrn().equals(end.getUrn())) {
                                MapObjectInfo endPoint = convertPoint(end);
                                if (routeList.size() > 0 && !routeList.get(routeList.size() - 1).getUrn().equals(endPoint.getUrn())) {
                                    routeList.add(DCT_INFO);
                                    routeList.add(endPoint);
                                }
                            }
                        }
                    }
                    break;
                // Plain direct legs go straight to the shared DCT_INFO without calling
                // convertLine.
                case 510:
                    routeList.add(DCT_INFO);
                    break;
            }

        }
        return routeList;
    }

    @Nullable
    public static MapObjectInfo convertPoint(@NonNull RoutePart routePart) {
        switch (routePart.getType()) {
            case 500:
                Airport airport = ((Airport) routePart.getOriginal());
                // An empty ICAO code falls back to the literal ZZZZ. The icon is fixed at 1 here,
                // whereas convertAdepAdes and convertHomeLocation compute it with
                // getAirportIconType.
                String airportIcao = TextUtils.isEmpty(airport.getIcao()) ? "ZZZZ" : airport.getIcao();
                return new MapObjectInfo(MapObjectType.AIRPORT, airport.getUrn(), airportIcao, airport.getLocation(),
                        1, airport.getType(), routePart, true);
            case 501:
                Waypoint waypoint = (Waypoint) routePart.getOriginal();
                // The caption is the route string, else the ident, else the name. For example, an
                // empty route string and an empty ident fall through to getName.
                String waypointName = TextUtils.isEmpty(waypoint.toRouteString()) ? TextUtils.isEmpty(waypoint.getIdent()) ? waypoint.getName() : waypoint.getIdent() : waypoint.toRouteString();
                return new MapObjectInfo(MapObjectType.WAYPOINT, waypoint.getUrn(), waypointName,
                        waypoint.getLocation(), WaypointIconTypes.Companion.getWaypointIconType(waypoint), waypoint.getType(), routePart, true);
            case 502:
                // The waypoint name serves as both urn and caption; convertToRoutePart later finds
                // user waypoints again by this name.
                UserWaypoint userWaypoint = (UserWaypoint) routePart.getOriginal();
                return new MapObjectInfo(MapObjectType.USER_WAYPOINT, userWaypoint.getWaypointName(), userWaypoint.getWaypointName(),
                        userWaypoint.getLocation(), 16, MapObjectSubType.USR.name(), routePart, true);
            case 503:
                VrpWaypoint vrpWaypoint = (VrpWaypoint) routePart.getOriginal();
                // The VRP caption is its name, or the route string when the name is empty. It is
                // also used as the urn, which convertToRoutePart passes to getVrpWaypointByIdent.
                String vrpCaption = TextUtils.isEmpty(vrpWaypoint.getName()) ? vrpWaypoint.toRouteString() : vrpWaypoint.getName();
                return new MapObjectInfo(MapObjectType.VRP_WAYPOINT, vrpCaption, vrpCaption,
                        vrpWaypoint.getLocation(), 32, MapObjectSubType.VRP.name(), routePart, true);
            case 504:
                // The original object is used when there is one; otherwise the part itself must be
                // a CoordinatesPart. The caption is the urn after Utils.trimSecondsFromRoute.
                CoordinatesPart coordinatesPart = (CoordinatesPart) routePart.getOriginal() != null ?
                        (CoordinatesPart) routePart.getOriginal() : (CoordinatesPart) routePart;
                return new MapObjectInfo(MapObjectType.COORDINATES, coordinatesPart.getUrn(),
                        Utils.trimSecondsFromRoute(coordinatesPart.getUrn()), coordinatesPart.getLocation(), 48, "", routePart, true);
            case 505:
                // Stay end points arrive wrapped in a BaseStayPoint, so the inner point is
                // unwrapped first. Both 505 and 506 produce WAYPOINT entries, and cutInstructions
                // shortens their captions.
                AirportBDPart airportBDPart = routePart instanceof BaseStayPoint ? (AirportBDPart) ((BaseStayPoint) routePart).getPoint() :
                        (AirportBDPart) routePart;
                return new MapObjectInfo(MapObjectType.WAYPOINT, airportBDPart.getUrn(), cutInstructions(airportBDPart.toRouteString()),
                        airportBDPart.getLocation(), 48, "", routePart, true);
            case 506:
                WaypointBDPart wptBdPart = routePart instanceof BaseStayPoint ? (WaypointBDPart) ((BaseStayPoint) routePart).getPoint() :
                        (WaypointBDPart) routePart;
                return new MapObjectInfo(MapObjectType.WAYPOINT, wptBdPart.getUrn(), cutInstructions(wptBdPart.toRouteString()),
                        wptBdPart.getLocation(), 48, "", routePart, true);
        }
        return null;
    }

    // Drops everything from the first '/' on
    @NonNull
    public static String cutInstructions(String str) {
        // For example, "ABC/12" gives "ABC", "ABC" stays as it is, and "/X" gives an empty string.
        return str.contains("/") ? str.substring(0, str.indexOf("/")) : str;
    }

    @Nullable
    public static MapObjectInfo convertLine(@NonNull RoutePart routePart) {
        if (!(routePart instanceof LinePart)) return null;
        switch (routePart.getType()) {
            case 510:
                return DCT_INFO;
            case 511:
                AirwayPart airwayPart = (AirwayPart) routePart;
                return new MapObjectInfo(MapObjectType.AIRWAY, airwayPart.toRouteString(),
                        airwayPart.toRouteString(), new Location(""), Integer.MAX_VALUE, "", routePart, Boolean.TRUE);
            case 512:
                AirwayNatPart airwayNatPart = (AirwayNatPart) routePart;
                return new MapObjectInfo(MapObjectType.AIRWAY_NAT, airwayNatPart.toRouteString(),
                        airwayNatPart.toRouteString(), new Location(""), Integer.MAX_VALUE, "", routePart, Boolean.TRUE);
            case 514:
                SidStarPart sidStarPart = (SidStarPart) routePart;
                return new MapObjectInfo(MapObjectType.SID_STAR, sidStarPart.toRouteString(),
                        sidStarPart.toRouteString(), new Location(""), Integer.MAX_VALUE, "", routePart, Boolean.TRUE);
        }
        return null;
    }

    @Nullable
    public static MapObjectInfo convertAdepAdes(@Nullable IRoutePoint routePart) {
        if (routePart == null || routePart.toRouteString() == null) return null;
        if (routePart.getOriginal() instanceof Airport) {
            Airport airport = ((Airport) routePart.getOriginal());
            String airportIcao = TextUtils.isEmpty(airport.getIcao()) ? "ZZZZ" : airport.getIcao();
            return new MapObjectInfo(MapObjectType.AIRPORT, airport.getUrn(), airportIcao, airport.getLocation(),
                    getAirportIconType(airport), airport.getType(), routePart, true);
        } else {
            if (routePart.toRouteString() != null && routePart.getLocation() != null)
                return new MapObjectInfo(MapObjectType.AIRPORT, routePart.toRouteString(), "ZZZZ", routePart.getLocation(),
                        3, "", routePart, true);
            else
                return null;
        }
    }

    @Nullable
    public static MapObjectInfo convertHomeLocation(@NonNull RoutePart routePart) {
        if (routePart == null) return null;
        switch (routePart.getType()) {
            case 500:
                Airport airportRoutePart = (Airport) routePart.getOriginal();
                String airportIcao = TextUtils.isEmpty(airportRoutePart.getIcao()) ? "ZZZZ" : airportRoutePart.getIcao();
                return new MapObjectInfo(MapObjectType.AIRPORT, airportRoutePart.getUrn(), airportIcao, airportRoutePart.getLocation(),
                        getAirportIconType(airportRoutePart), airportRoutePart.getType(), routePart, false);
            case 504:
                CoordinatesPart coordinateRoutePart = (CoordinatesPart) routePart;
                return new MapObjectInfo(MapObjectType.COORDINATES, coordinateRoutePart.toRouteString(), "ZZZZ",
                        coordinateRoutePart.getLocation(), 3, "", coordinateRoutePart, false);
        }
        return null;
    }

    /**
     * Appends the line, then each converted point followed by the line again, so n points give
     * 2n+1 entries. For example, 3 points give 7 entries, and an empty point list gives just the
     * line.
     */
    public static void convertSegment(ArrayList<MapObjectInfo> routeList, List<IRoutePoint> points, MapObjectInfo line) {
        routeList.add(line);
        int size = points.size();
        for (int i = 0; i < size; i++) {
            IRoutePoint point = points.get(i);
            routeList.add(convertPoint(point));
            routeList.add(line);
        }
    }

    @Nullable
    public static RoutePart convertToRoutePart(MapObjectInfo mapObjectInfo) {
        if (mapObjectInfo.getOnRoute())
            return mapObjectInfo.getMetaData();
        else {
            String urn = mapObjectInfo.getUrn();
            switch (mapObjectInfo.getType()) {
                case AIRPORT:
                    // Airports and waypoints are looked up by urn in Db and wrapped by their
                    // creator classes.
                    return AirportRoutePartCreator.Companion.toAirportPart(Db.getAirports().getAirportByUrn(urn));
                case WAYPOINT:
                    return WaypointRoutePartCreator.Companion.toWaypointPart(Db.getWaypoints().getWaypointByURN(urn));
                case USER_WAYPOINT:
                    // The user waypoint is parsed again from the entry's name, and only the first
                    // match is used; with no match the method returns null.
                    ArrayList<UserWaypoint> userWptList = Db.getRouteParserSQL().parseUserWaypoint(mapObjectInfo.getName());
                    if (userWptList.size() > 0)
                        return UserWaypointRoutePartCreator.Companion.toUserWaypointPart(userWptList.get(0));
                    break;
                case VRP_WAYPOINT:
                    return VrpWaypointRoutePartCreator.Companion.toVrpWaypointPart(Db.getVrpPoints().getVrpWaypointByIdent(urn));
                case TRACK_POINT:
                    String trackPointName = "";
                    try {
                        // The name is read as epoch milliseconds and formatted with
                        // TrackPointLocation's format. A non-numeric name such as "abc" throws, is
                        // logged, and leaves the empty name, and the TrackPoint is still created.
                        trackPointName = TrackPointLocation.SIMPLE_DATE_FORMAT.format(new Date(Long.parseLong(mapObjectInfo.getName())));
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, e.getMessage());
                    }
                    return new TrackPoint(trackPointName, mapObjectInfo.getLocation());
                case CITY:
                    // Cities have no stored part, so only their location is turned into a
                    // coordinate part.
                    return CoordinateRoutePartCreator.Companion.createCoordinate(mapObjectInfo.getLocation());
                case COORDINATES:
                    return mapObjectInfo.getMetaData();
                case OWNSHIP:
                    return mapObjectInfo.getMetaData();
                case AIRBP:
                    // An AirBP is reloaded by its primary key; any other metadata type gives null.
                    if (mapObjectInfo.getMetaData() instanceof AirBP) {
                        AirBP ap = ((AirBP) mapObjectInfo.getMetaData());
                        return Db.getAirBPSQL().getAirBpByPK(ap.getId());
                    }
                    break;
                case STAY:
                    // The stored part is returned only when it is an IRoutePoint, as the STAY
                    // entries built in convertRoute are.
                    if (mapObjectInfo.getMetaData() instanceof IRoutePoint)
                        return mapObjectInfo.getMetaData();
                    break;
            }
            return null;
        }
    }

    /**
     * Compares three fields case-insensitively against MapObjectSubType names: whether type is HP,
     * whether ifr is IFR or VFR, and whether civMil is CIV, CIVMIL or empty, or MIL. A null civMil
     * counts as empty, and a null type counts as not HP. For example, "hp", "vfr" and "" give 6,
     * and a non-HP type with "IFR" and "MIL" gives 2.
     */
    public static int getAirportIconType(Airport airport) {
        String type = airport.getType();
        String ifr = airport.getIfr();
        String civMil = airport.getCivMil();
        if (MapObjectSubType.HP.name().equalsIgnoreCase(type) && MapObjectSubType.IFR.name().equalsIgnoreCase(ifr) &&
                (MapObjectSubType.CIV.name().equalsIgnoreCase(civMil) || MapObjectSubType.CIVMIL.name().equalsIgnoreCase(civMil) || TextUtils.isEmpty(civMil))) {
            return 5;
        } else if (MapObjectSubType.HP.name().equalsIgnoreCase(type) && MapObjectSubType.VFR.name().equalsIgnoreCase(ifr) &&
                (MapObjectSubType.CIV.name().equalsIgnoreCase(civMil) || MapObjectSubType.CIVMIL.name().equalsIgnoreCase(civMil) || TextUtils.isEmpty(civMil))) {
            return 6;
        } else if (MapObjectSubType.HP.name().equalsIgnoreCase(type) && MapObjectSubType.IFR.name().equalsIgnoreCase(ifr) &&
                MapObjectSubType.MIL.name().equalsIgnoreCase(civMil)) {
            return 7;
        } else if (MapObjectSubType.HP.name().equalsIgnoreCase(type) && MapObjectSubType.VFR.name().equalsIgnoreCase(ifr) &&
                (MapObjectSubType.MIL.name().equalsIgnoreCase(civMil))) {
            return 8;
        } else if (!MapObjectSubType.HP.name().equalsIgnoreCase(type) && MapObjectSubType.IFR.name().equalsIgnoreCase(ifr) &&
                (MapObjectSubType.CIV.name().equalsIgnoreCase(civMil) || MapObjectSubType.CIVMIL.name().equalsIgnoreCase(civMil) || TextUtils.isEmpty(civMil))) {
            return 1;
        } else if (!MapObjectSubType.HP.name().equalsIgnoreCase(type) && MapObjectSubType.VFR.name().equalsIgnoreCase(ifr) &&
                (MapObjectSubType.CIV.name().equalsIgnoreCase(civMil) || MapObjectSubType.CIVMIL.name().equalsIgnoreCase(civMil) || TextUtils.isEmpty(civMil))) {
            return 3;
        } else if (!MapObjectSubType.HP.name().equalsIgnoreCase(type) && MapObjectSubType.IFR.name().equalsIgnoreCase(ifr) &&
                MapObjectSubType.MIL.name().equalsIgnoreCase(civMil)) {
            return 2;
        } else if (!MapObjectSubType.HP.name().equalsIgnoreCase(type) && MapObjectSubType.VFR.name().equalsIgnoreCase(ifr) &&
                MapObjectSubType.MIL.name().equalsIgnoreCase(civMil)) {
            return 4;
        }
        // Any combination not matched above, such as an ifr value that is neither IFR nor VFR,
        // gives 3, the same as a non-HP VFR civil airport.
        return 3;
    }

    /**
     * Reuses the icon of waypoint and user waypoint entries; for example, a code 502 point gives
     * 16. Airports, VRPs, coordinates, and codes that convertPoint maps to null all give 48.
     */
    public static int getStayMarkerIconType(IRoutePoint point) {
        MapObjectInfo info = MapObjectConverter.convertPoint(point);
        if (info != null && (info.getType() == MapObjectType.WAYPOINT || info.getType() == MapObjectType.WAYPOINT ||
                info.getType() == MapObjectType.USER_WAYPOINT)) {
            return info.getIconType();
        }
        return 48;
    }
}
