/*
 * Finds the route point nearest to a location so the location can be snapped to it.
 * getNearestPoint builds a NearestPointBuilder, which turns a radius into a latitude/longitude
 * bounding box around the location. The builder asks each registered NearestPointDao for its
 * nearest candidate in that box and keeps the candidate with the smallest straight-line distance.
 * Airports, waypoints, user waypoints and VRP points are searched first within the user's snap
 * radius. Navaids are searched in a second pass limited to 25 NM, and if neither pass finds
 * anything, a coordinates point named by its DMS latitude and longitude is returned.
 */
package com.DradeNor.activity.quickfile.root

import lorrevio.App
import android.annotation.SuppressLint
import android.location.Location
import android.text.TextUtils
import androidx.annotation.IntRange
import com.DradeNor.R
import com.DradeNor.activity.quickfile.CalculationUtils
import com.DradeNor.createGoogleLocation
import com.DradeNor.database.Db
import com.DradeNor.database.model.AirportRoutePart
import com.DradeNor.database.model.VrpWaypoint
import com.DradeNor.database.model.Waypoint
import com.DradeNor.library.preferences.SharedPreferenceConstants
import com.DradeNor.library.preferences.SharedPreferencesManager
import com.DradeNor.routeparser.creators.AirportBDRoutePartCreator
import com.DradeNor.routeparser.creators.UserWaypointRoutePartCreator
import com.DradeNor.routeparser.creators.VrpWaypointRoutePartCreator
import com.DradeNor.routeparser.creators.WaypointBDRoutePartCreator
import com.DradeNor.routeparser.creators.WaypointRoutePartCreator
import screens.charts.CoordinatesUtils
import unnamed.CoordinatesPart
import com.dradenor.routeparser.model.IRoutePoint
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class SnapToNearestPoint {

    companion object {
        /**
         * Fixed radius in nautical miles for the navaid fallback pass; it sets both that pass's
         * bounding box and the cut-off that NearestNavid applies to the rounded navaid distance.
         */
        const val snapToRadiusToNavidNM = 25.0;

        // Destination point on a sphere of the Earth's radius, given start, bearing and distance.
        fun getPointByDistanceAndBearing(
            lat: Double,
            lon: Double,
            @SuppressLint("SupportAnnotationUsage") @IntRange(from = 0, to = 360) bearing: Double,
            distanceNm: Double
        ): Location {
            val angularBearing = Math.toRadians(bearing);
            val angularLat = Math.toRadians(lat);
            val angularLon = Math.toRadians(lon);
            // Multiplying by 1.852 turns nautical miles into kilometres, the unit of the radius,
            // so distanceM / earthRadiusKm below is the angular distance in radians; 25 NM gives
            // 46.3 km and about 0.00726 rad.
            val earthRadiusKm = 6378.1f.toDouble()
            val distanceM = distanceNm * ((1.852))
            val lat1: Double =
                Math.asin(sin(angularLat) * cos(distanceM / earthRadiusKm) + cos(angularLat) * sin(distanceM / earthRadiusKm) * cos(
                    angularBearing
                ))
            // The longitude is the start longitude plus an offset and is not wrapped back into
            // -180..180, so a point reached across the antimeridian can have a longitude beyond
            // that range.
            val lon1: Double =
                angularLon + atan2(
                    sin(angularBearing) * sin(distanceM / earthRadiusKm) * cos(angularLat),
                    cos(distanceM / earthRadiusKm) - sin(angularLat) * sin(lat1)
                )
            return createGoogleLocation(Math.toDegrees(lat1), Math.toDegrees(lon1))
        }


        fun getNearestPoint(location: Location): IRoutePoint {

            // Snap radius in nautical miles, stored as a Float in the shared preferences under a
            // key taken from string resources; when it is unset, the integer resource default is
            // used.
            val radius = SharedPreferencesManager.getInstance(App.getAppContext())
                .getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID)
                .getFloat(
                    App.getAppContext().resources.getString(R.string.keySnapToRadius),
                    App.getAppContext().resources.getInteger(R.integer.default_snap_value)
                        .toFloat()
                ).toDouble()

            // All four first-pass sources share one builder and box, so the closest candidate
            // across airports, waypoints, user waypoints and VRP points wins. The chain falls
            // through to the navaid pass only when the first pass returns null, and only then to a
            // raw coordinates point.
            val toPoint = NearestPointBuilder(radius, location).apply {
                addDao(NearestAirport())
                addDao(NearestWaypoint())
                addDao(NearestUserWaypoint())
                addDao(NearestVrpWaypoint())
            }.find() ?: NearestPointBuilder(snapToRadiusToNavidNM, location).apply {
                addDao(NearestNavid(snapToRadiusToNavidNM))
            }.find()
            ?: CoordinatesPart(
                "${CoordinatesUtils.latCoordinateToDMS(location.latitude)}${CoordinatesUtils.lonCoordinateToDMS(
                    location.longitude
                )}",
                location
            )

            return toPoint
        }
    }

    /**
     * Supplies one candidate point: implementations get the box edges (west longitude, north
     * latitude, east longitude, south latitude) plus the centre, and return their single nearest
     * match or null.
     */
    interface NearestPointDao {
        fun getNearestPoint(
            lonL: Double,
            latT: Double,
            lonR: Double,
            latB: Double,
            location: Location
        ): IRoutePoint?
    }

    /**
     * Holds the box and the candidates for one search; construct it, register sources with addDao,
     * then call find.
     */
    class NearestPointBuilder(radiusNauticalMiles: Double, val location: Location) {

        /**
         * Candidates keyed by distance from location in metres, as returned by
         * Location.distanceTo; a candidate at exactly the same distance as an earlier one replaces
         * it.
         */
        val sortedPointsByDistance = mutableMapOf<Float, IRoutePoint>()
        val daos = mutableListOf<NearestPointDao>()

        /**
         * The box edges are found by moving the radius due west, north, east and south from the
         * centre; for a 25 NM radius the north and south edges lie about 0.416 degrees of latitude
         * from the centre.
         */
        val lonL =
            getPointByDistanceAndBearing(
                location.latitude,
                location.longitude,
                270.0,
                radiusNauticalMiles
            ).longitude
        val latT =
            getPointByDistanceAndBearing(
                location.latitude,
                location.longitude,
                0.0,
                radiusNauticalMiles
            ).latitude
        val lonR =
            getPointByDistanceAndBearing(
                location.latitude,
                location.longitude,
                90.0,
                radiusNauticalMiles
            ).longitude
        val latB =
            getPointByDistanceAndBearing(
                location.latitude,
                location.longitude,
                180.0,
                radiusNauticalMiles
            ).latitude

        private fun addPoint(location: Location, point: IRoutePoint?) {
            // Null candidates are ignored, so a source with no match does not affect the result.
            point?.let {
                sortedPointsByDistance[location.distanceTo(point.getLocation())] = point
            }
        }

        private fun getNearestPoint(map: Map<Float, IRoutePoint>): IRoutePoint? {
            // Sorting by the Float keys puts the shortest distance first; an empty map yields
            // null, which lets the caller fall through to the next pass.
            return if (map.isNotEmpty()) {
                val sortedMap = map.toSortedMap()
                sortedMap[sortedMap.firstKey()]
            } else {
                null
            }
        }

        fun addDao(nearestPointDao: NearestPointDao) {
            daos.add(nearestPointDao)
        }

        /**
         * Registered sources are queried in the order they were added; the map is not cleared, so
         * a second call adds to the candidates kept from the first.
         */
        fun find(): IRoutePoint? {
            daos.forEach {
                addPoint(
                    location,
                    it.getNearestPoint(lonL, latT, lonR, latB, location)
                )
            }
            return getNearestPoint(sortedPointsByDistance)
        }
    }

    class NearestUserWaypoint : NearestPointDao {
        override fun getNearestPoint(
            lonL: Double,
            latT: Double,
            lonR: Double,
            latB: Double,
            location: Location
        ): IRoutePoint? {
            // The inner return leaves the method with the converted user waypoint; a null row
            // skips the let and the method returns null.
            return Db.getUserWaypointsSQL()
                .getNearestWaypointByLocation(lonL, latT, lonR, latB, location)?.let {
                    return UserWaypointRoutePartCreator.toUserWaypointPart(it)
                }
        }
    }

    /**
     * Describes a location relative to the nearest navaid instead of placing the point on the
     * navaid itself.
     */
    class NearestNavid(val radiusNauticalMiles: Double) : NearestPointDao {
        override fun getNearestPoint(
            lonL: Double,
            latT: Double,
            lonR: Double,
            latB: Double,
            location: Location
        ): IRoutePoint? {
            val waypoint =
                Db.getWaypoints().getNearestNavaidByLocation(lonL, latT, lonR, latB, location)

            return constructPoint(waypoint, location)
        }

        private fun constructPoint(waypoint: Waypoint?, location: Location): IRoutePoint? {
            return if (waypoint == null) {
                null
            } else {

                // Navaids without a URN are rejected, since the ident lookup goes through the URN.
                if (!TextUtils.isEmpty(waypoint.urn)) {
                    // waypoint.distance is divided by 1852, so it is taken in metres: 30000 gives
                    // 16.2, rounded to 16 NM, and a navaid more than radiusNauticalMiles away is
                    // dropped.
                    val distNm = (waypoint.distance / 1852.0).roundToInt()
                    if (distNm > radiusNauticalMiles) {
                        return null
                    }
                    val ident = Db.getWaypoints().getIdentByURN(waypoint.urn)
                    if (TextUtils.isEmpty(waypoint.name)) {
                        waypoint.name = ident
                    }

                    // The name joins the navaid ident with the bearing and distance names produced
                    // by CalculationUtils.
                    val pointName =
                        "${ident}${CalculationUtils.bearingToName(waypoint.bearing)}${CalculationUtils.milesToName(
                            distNm
                        )}"

                    // The point is moved to the searched location, so the route part sits there
                    // while carrying the navaid-relative name.
                    waypoint.lat = location.latitude
                    waypoint.lon = location.longitude
                    waypoint.name = pointName
                    waypoint.initPartExtras(
                        true,
                        pointName,
                        createGoogleLocation(location.latitude, location.longitude)
                    )

                    return WaypointBDRoutePartCreator.toWaypointDBPart(waypoint)
                } else {
                    null
                }
            }
        }
    }

    class NearestVrpWaypoint : NearestPointDao {
        override fun getNearestPoint(
            lonL: Double,
            latT: Double,
            lonR: Double,
            latB: Double,
            location: Location
        ): IRoutePoint? {
            return constructPoint(
                Db.getVrpPoints()
                    .getNearestVRPWaypointByLocation(lonL, latT, lonR, latB, location)
            )
        }

        private fun constructPoint(waypoint: VrpWaypoint?): IRoutePoint? {
            return if (waypoint == null) {
                null
            } else {
                // VRP points need a non-empty ident, which becomes the part's name; the part's
                // location is the VRP point's own coordinates.
                if (!TextUtils.isEmpty(waypoint.ident)) {
                    waypoint.initPartExtras(
                        true,
                        waypoint.ident,
                        createGoogleLocation(waypoint.lat, waypoint.lon)
                    )
                    VrpWaypointRoutePartCreator.toVrpWaypointPart(waypoint)
                } else {
                    null
                }


            }
        }
    }

    class NearestWaypoint : NearestPointDao {
        override fun getNearestPoint(
            lonL: Double,
            latT: Double,
            lonR: Double,
            latB: Double,
            location: Location
        ): IRoutePoint? {
            return constructPoint(
                Db.getWaypoints().getNearestWaypointByLocation(lonL, latT, lonR, latB, location),
                location
            )
        }

        private fun constructPoint(waypoint: Waypoint?, location: Location): IRoutePoint? {
            return if (waypoint == null) {
                null
            } else {
                // Extras are set with the searched location rather than the waypoint's
                // coordinates, and before the URN check, so they are applied even when the
                // waypoint is then rejected for an empty URN.
                waypoint.initPartExtras(true, waypoint.ident, location)
                if (!TextUtils.isEmpty(waypoint.urn)) {

                    val ident = Db.getWaypoints().getIdentByURN(waypoint.urn)

                    // An empty name falls back to the ident resolved from the URN.
                    if (TextUtils.isEmpty(waypoint.name)) {
                        waypoint.name = ident
                    }

                    WaypointRoutePartCreator.toWaypointPart(waypoint)
                } else {
                    null
                }
            }
        }

    }

    class NearestAirport : NearestPointDao {
        override fun getNearestPoint(
            lonL: Double,
            latT: Double,
            lonR: Double,
            latB: Double,
            location: Location
        ): IRoutePoint? {
            // Int.MAX_VALUE as the distance limit leaves the bounding box as the only bound on how
            // far away an airport may be.
            return constructAirport(Db.getAirports().getNearestAirportByLocation(location, lonL, latT, lonR, latB, Int.MAX_VALUE.toFloat()))
        }

        private fun constructAirport(airportRoutePoint: AirportRoutePart?): IRoutePoint? {
            return if (airportRoutePoint == null) {
                null
            } else if (TextUtils.isEmpty(airportRoutePoint.icao) || airportRoutePoint.fileZ!!.trim() == "1") {
                null
            } else {
                // The airport's ICAO code, the bearing stored on its location and its distance are
                // passed through to the route part.
                AirportBDRoutePartCreator.toAirportBDPart(airportRoutePoint,airportRoutePoint.icao, airportRoutePoint.location.bearing,airportRoutePoint.distance.toFloat())
            }
        }
    }
}
