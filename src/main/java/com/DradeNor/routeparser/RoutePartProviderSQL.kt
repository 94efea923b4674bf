/*
 * Resolves route identifiers into database-backed route parts: plain waypoints, airports, VRP
 * points, user waypoints, airways, NAT tracks and SID/STAR procedures, all read from the SQLite
 * database behind the given helper. Callers reach each lookup through a DataSource property, which
 * passes a set of identifiers to the matching parse method and returns its list as List<Any>. The
 * set-based lookups expand a bracketed token in their SQL into one "?" per identifier and bind the
 * identifiers as arguments. Airway, NAT and SID/STAR lookups instead run one query per identifier
 * and merge the results. Airway and SID/STAR waypoints are then resolved by URN through
 * Db.getWaypoints(), so those parts depend on that store as well. Query errors are caught and
 * logged under SQL_TAG, and the method returns whatever it collected before the error.
 */
package com.DradeNor.routeparser

import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location
import android.text.TextUtils
import com.DradeNor.database.Db
import com.DradeNor.database.SQL.AirportsSQL
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.UserWaypoint
import com.DradeNor.database.model.VrpWaypoint
import com.DradeNor.database.model.Waypoint
import com.DradeNor.routeparser.creators.AirportRoutePartCreator
import com.DradeNor.routeparser.models.AirwayLegData
import unnamed.AirwayNatPart
import unnamed.AirwayPart
import unnamed.DataSource
import unnamed.LocationUtils
import unnamed.SidStarPart
import unnamed.WaypointPart
import utils.LogUtils
import utils.UserInfo

/**
 * Every query goes through db.readableDatabase, so the provider only reads and never writes.
 */
class RoutePartProviderSQL(private val db: SQLiteOpenHelper) {

    companion object {
        /**
         * The bracketed token is not valid SQL; parseWaypointByIdent replaces it with one "?" per
         * ident before the query runs.
         */
        private const val SQL_GET_WAYPOINT_BY_IDENT = "SELECT _id,ident,urn,state,name,type,freq,lat,lon FROM waypoints WHERE ident IN ([WAYPOINT_IDENT_SET]) "
        /**
         * The same token appears twice, so the replacement produces two placeholder lists, and
         * parseVrpWaypoint binds the idents twice to match. A point matches on either its ident or
         * its name.
         */
        private const val SQL_GET_VRP_WAYPOINT = "SELECT _id,ident,name,name_long,icao,icao_coords,lat,lon FROM vrp_points WHERE ident IN ([VRP_WAYPOINT_IDENT_SET]) OR name IN ([VRP_WAYPOINT_IDENT_SET])"
        /**
         * A user waypoint is returned only if its owner is the current user or the crew member
         * with role 'master' for that email. The two LEFT JOIN subqueries supply current_user_id
         * and master_user_id for that comparison. Both '[EMAIL]' tokens, quotes included, are
         * replaced with "?" and bound at run time.
         */
        private const val SQL_GET_USER_WAYPOINTS = "SELECT _id,owner_id,name,lat,lon,updated_at FROM user_waypoints LEFT JOIN (" +
                "   SELECT _id master_user_id    FROM crew    WHERE role='master' AND user_email='[EMAIL]') LEFT JOIN (" +
                "   SELECT user_id current_user_id    FROM users    WHERE user_email='[EMAIL]') WHERE name IN ([USER_WAYPOINT_NAME_SET])    AND (owner_id=current_user_id OR owner_id=master_user_id)"
        /**
         * Rows come back in sequence order, but the leg chain is still rebuilt in
         * fixAirwaySequence, because consecutive legs need not share endpoints.
         */
        private val SQL_GET_AIRWAY_LEGS_BY_IDENT = "SELECT src_urn, dest_urn \n" +
                "FROM airways \n" +
                "WHERE ident = ? \n" +
                "ORDER BY sequence "
        private const val AIRWAY_IDENT = "airway_ident"
        /**
         * Each row carries the procedure fields followed by the joined airport columns, which
         * createAirportFromCursor reads from the same row. 'DCT' never matches, and when one ident
         * exists at several airports, ORDER BY distance sets the order of the resulting parts.
         */
        private const val SQL_GET_SID_STAR_BY_IDENT = "SELECT ident,route_urn, SID, airports._id,airports.icao,airports.iata,airports.name,airports.lat,airports.lon,airports.filez,airports.country,airports.type,airports.civmil,airports.ifr,airports.urn,airports.city,airports.time_zone FROM sid_star INNER JOIN airports " +
                "ON airport_urn = airports.urn WHERE ident=? AND ident!= 'DCT' ORDER BY distance"
        /**
         * These names match the column aliases produced by SQL_GET_AIRWAY_NAT_BY_IDENT and are
         * used to find column indices in parseAirwayNAT.
         */
        private const val WPT_URN = "wpt_urn"
        private const val WPT_TYPE = "wpt_type"
        private const val WPT_IDENT = "wpt_ident"
        private const val WPT_LAT = "wpt_lat"
        private const val WPT_LON = "wpt_lon"
        private const val WPT_ORDER = "wpt_order"

        /**
         * Each NAT leg contributes its source URN with order 1 and its destination URN with order
         * 2, and the two "?" take the same ident. GROUP BY wpt_urn collapses a point shared by
         * adjacent legs into one row. For example, legs A→B and B→C yield A, B, C rather than A,
         * B, B, C. The LEFT JOIN keeps a URN even when waypoints has no match, leaving its type,
         * ident, lat and lon null.
         */
        private const val SQL_GET_AIRWAY_NAT_BY_IDENT = "SELECT airway_ident,wpt_urn,w.type wpt_type,w.ident wpt_ident,w.lat wpt_lat,w.lon wpt_lon FROM (" +
                "    SELECT ident airway_ident,src_urn wpt_urn,1 wpt_order,sequence" +
                "   FROM airways_nat" +
                "   WHERE ident=?" +
                "   UNION ALL" +
                "   SELECT ident,dest_urn,2,sequence" +
                "   FROM airways_nat" +
                "   WHERE ident=?)" +
                "LEFT JOIN waypoints w ON w.urn=wpt_urn GROUP BY wpt_urn ORDER BY sequence, wpt_order"

        /**
         * The token is replaced by one "?" per ICAO code in parseAirport.
         */
        private const val SQL_GET_AIRPORT = "SELECT urn,_id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,city,time_zone FROM airports WHERE icao IN ([AIRPORT_ICAO_SET]) "

    }

    /**
     * Each accessor adapts one lookup to DataSource and returns an empty list when nothing
     * matches.
     */
    val waypointDAL: DataSource = object : DataSource {
        override fun fetchData(identSet: Set<String>): List<Any> {
            return parseWaypointByIdent(identSet)
        }
    }
    val airportDAL: DataSource = object : DataSource {
        override fun fetchData(identSet: Set<String>): List<Any> {
            return parseAirport(identSet)
        }
    }
    val vrpPointDAL: DataSource = object : DataSource {
        override fun fetchData(identSet: Set<String>): List<Any> {
            return parseVrpWaypoint(identSet)
        }
    }
    val userPointDAL: DataSource = object : DataSource {
        override fun fetchData(identSet: Set<String>): List<Any> {
            return parseUserWaypoint(identSet)
        }
    }
    val airwayDAL: DataSource = object : DataSource {
        override fun fetchData(identSet: Set<String>): List<Any> {
            return parseAirway(identSet)
        }
    }
    val airwayNatDAL: DataSource = object : DataSource {
        override fun fetchData(identSet: Set<String>): List<Any> {
            return parseAirwayNAT(identSet)
        }
    }
    val sidStarDAL: DataSource = object : DataSource {
        override fun fetchData(identSet: Set<String>): List<Any> {
            return parseSidStar(identSet)
        }
    }

    /**
     * Looks up each ident separately and concatenates the results in set iteration order. An ident
     * with no legs adds nothing.
     */
    private fun parseAirway(identSet: Set<String>): List<AirwayPart> {
        val airwayParts: MutableList<AirwayPart> = ArrayList()
        for (ident in identSet) {
            airwayParts.addAll(parseAirway(ident))
        }
        return airwayParts
    }

    private fun parseAirwayNAT(identSet: Set<String>): List<AirwayNatPart> {
        val airwayNatParts: MutableList<AirwayNatPart> = ArrayList()
        for (ident in identSet) {
            airwayNatParts.addAll(parseAirwayNAT(ident))
        }
        return airwayNatParts
    }

    private fun parseSidStar(identSet: Set<String>): List<SidStarPart> {
        val sidStarParts: MutableList<SidStarPart> = ArrayList()
        for (ident in identSet) {
            sidStarParts.addAll(parseSidStar(ident))
        }
        return sidStarParts
    }

    /**
     * Returns at most one Airport per matching row, with no ordering guarantee since the query has
     * no ORDER BY. An empty set returns before any query runs.
     */
    fun parseAirport(icaoSet: Set<String>): List<Airport> {
        val airports: MutableList<Airport> = ArrayList()
        if (icaoSet.isEmpty())
            return airports

        // For a set like {EGLL, LFPG} this gives "?,?", so the codes are bound as arguments and
        // are never spliced into the SQL text.
        val icaoPlaceholders = icaoSet.joinToString(",") { "?" }

        var cursor: Cursor? = null
        try {

            cursor = db.readableDatabase.rawQuery(SQL_GET_AIRPORT.replace("[AIRPORT_ICAO_SET]", icaoPlaceholders), icaoSet.toTypedArray())

            // moveToFirst is false for an empty result, so the do/while body runs only when there
            // is at least one row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val columnIndexId = cursor.getColumnIndex("_id")
                    val columnIndexIcao = cursor.getColumnIndex("icao")
                    val columnIndexIata = cursor.getColumnIndex("iata")
                    val columnIndexName = cursor.getColumnIndex("name")
                    val columnIndexLat = cursor.getColumnIndex("lat")
                    val columnIndexLon = cursor.getColumnIndex("lon")
                    val columnIndexFilez = cursor.getColumnIndex("filez")
                    val columnIndexCountry = cursor.getColumnIndex("country")
                    val columnIndexType = cursor.getColumnIndex("type")
                    val columnIndexCivMil = cursor.getColumnIndex("civmil")
                    val columnIndexIfr = cursor.getColumnIndex("ifr")
                    val columnIndexUrn = cursor.getColumnIndex("urn")
                    val columnIndexCity = cursor.getColumnIndex("city")
                    val columnIndexTimeZone = cursor.getColumnIndex("time_zone")


                    airports.add(Airport(
                            cursor.getInt(columnIndexId),
                            cursor.getString(columnIndexIcao),
                            cursor.getString(columnIndexIata),
                            cursor.getString(columnIndexName),
                            cursor.getDouble(columnIndexLat),
                            cursor.getDouble(columnIndexLon),
                            cursor.getString(columnIndexFilez),
                            cursor.getString(columnIndexCountry),
                            cursor.getString(columnIndexType),
                            cursor.getString(columnIndexCivMil),
                            cursor.getString(columnIndexIfr),
                            cursor.getString(columnIndexUrn),
                            cursor.getString(columnIndexCity),
                            cursor.getString(columnIndexTimeZone)
                    ))
                } while (cursor.moveToNext())
            }

        } catch (e: Exception) {
            // The exception is swallowed, so callers cannot tell a failed query from a query with
            // no matches.
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }
        return airports
    }

    /**
     * Only names wrapped in double quotes are looked up, with the quotes stripped. For example,
     * {"\"HOME\"", "ABC"} queries only HOME.
     */
    fun parseUserWaypoint(nameSet: Set<String>): List<UserWaypoint> {
        val userWaypoints: MutableList<UserWaypoint> = ArrayList()
        if (nameSet.isEmpty())
            return userWaypoints

        // only quoted names refer to user waypoints
        val names = nameSet
                .filter { it.startsWith('"') && it.endsWith('"') }
                .map { it.trim('"') }
        // The placeholder count follows the filtered list, not nameSet, so it stays equal to the
        // number of bound names.
        val namePlaceholders = names.joinToString(",") { "?" }
        var cursor: Cursor? = null
        try {
            val currentUserEmail = UserInfo.getInstance().email
            // The argument order must match the SQL: the two email placeholders come first in the
            // text, then the name placeholders.
            cursor = db.readableDatabase.rawQuery(SQL_GET_USER_WAYPOINTS
                    .replace("'[EMAIL]'", "?")
                    .replace("[USER_WAYPOINT_NAME_SET]", namePlaceholders),
                    arrayOf(currentUserEmail, currentUserEmail, *names.toTypedArray()))

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val columnIndexId = cursor.getColumnIndex("_id")
                    val columnIndexOwnerId = cursor.getColumnIndex("owner_id")
                    val columnIndexName = cursor.getColumnIndex("name")
                    val columnIndexLat = cursor.getColumnIndex("lat")
                    val columnIndexLon = cursor.getColumnIndex("lon")

                    val id = cursor.getInt(columnIndexId)
                    val ownerId = cursor.getInt(columnIndexOwnerId)
                    val name = cursor.getString(columnIndexName)
                    val lat = cursor.getDouble(columnIndexLat)
                    val lon = cursor.getDouble(columnIndexLon)
                    // The waypoint's name is passed to initPartExtras, because user waypoints have
                    // no separate ident column.
                    val userWpt = UserWaypoint(id, ownerId, name, lat, lon)
                    val location = Location("")
                    LocationUtils.setCoordinates(location, lat, lon)
                    userWpt.initPartExtras(true, name, location)
                    userWaypoints.add(userWpt)
                } while (cursor.moveToNext())
            }

        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }
        return userWaypoints
    }

    /**
     * Like parseUserWaypoint, this uses only double-quoted entries with the quotes stripped. A
     * point found by name still reports its ident column through initPartExtras.
     */
    fun parseVrpWaypoint(identSet: Set<String>): List<VrpWaypoint> {
        val vrpWaypoints: MutableList<VrpWaypoint> = ArrayList()
        if (identSet.isEmpty())
            return vrpWaypoints

        // only quoted idents refer to VRP points
        val idents = identSet
                .filter { it.startsWith('"') && it.endsWith('"') }
                .map { it.trim('"') }
        val identPlaceholders = idents.joinToString(",") { "?" }
        // Doubling the list, as in [A, B, A, B], lines up with the two "?,?" groups that the
        // single replace creates in the ident and name clauses.
        var cursor: Cursor? = null
        try {
            // the ident set is used twice in the query: for ident and for name
            cursor = db.readableDatabase.rawQuery(SQL_GET_VRP_WAYPOINT.replace("[VRP_WAYPOINT_IDENT_SET]", identPlaceholders), (idents + idents).toTypedArray())

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val columnIndexId = cursor.getColumnIndex("_id")
                    val columnIndexName = cursor.getColumnIndex("name")
                    val columnIndexIdent = cursor.getColumnIndex("ident")
                    val columnIndexNameLong = cursor.getColumnIndex("name_long")
                    val columnIndexIcao = cursor.getColumnIndex("icao")
                    val columnIndexIcaoCoords = cursor.getColumnIndex("icao_coords")
                    val columnIndexLat = cursor.getColumnIndex("lat")
                    val columnIndexLon = cursor.getColumnIndex("lon")

                    val id = cursor.getInt(columnIndexId)
                    val name = cursor.getString(columnIndexName)
                    val ident = cursor.getString(columnIndexIdent)
                    val nameLong = cursor.getString(columnIndexNameLong)
                    val icao = cursor.getString(columnIndexIcao)
                    val icaoCoords = cursor.getString(columnIndexIcaoCoords)
                    val lat = cursor.getDouble(columnIndexLat)
                    val lon = cursor.getDouble(columnIndexLon)
                    val vrpWpt = VrpWaypoint(id, ident, name, nameLong, icao, icaoCoords, lat, lon)
                    val location = Location("")
                    LocationUtils.setCoordinates(location, lat, lon)
                    vrpWpt.initPartExtras(true, ident, location)
                    vrpWaypoints.add(vrpWpt)
                } while (cursor.moveToNext())
            }

        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }
        return vrpWaypoints
    }

    /**
     * Unlike the VRP and user lookups, idents are bound exactly as given, with no quote filtering.
     */
    fun parseWaypointByIdent(identSet: Set<String>): List<Waypoint> {
        val waypoints: MutableList<Waypoint> = ArrayList()
        if (identSet.isEmpty())
            return waypoints

        val identPlaceholders = identSet.joinToString(",") { "?" }

        var cursor: Cursor? = null
        try {
            cursor = db.readableDatabase.rawQuery(SQL_GET_WAYPOINT_BY_IDENT.replace("[WAYPOINT_IDENT_SET]", identPlaceholders), identSet.toTypedArray())

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    val wpt = initWaypoint(cursor)
                    waypoints.add(wpt)
                } while (cursor.moveToNext())
            }

        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }
        return waypoints
    }


    /**
     * Reads one waypoint from the cursor's current row, so the caller must have positioned the
     * cursor first. The coordinates are also copied into a Location for the route part.
     */
    private fun initWaypoint(cursor: Cursor): Waypoint {
        val columnIndexId = cursor.getColumnIndex("_id")
        val columnIndexIdent = cursor.getColumnIndex("ident")
        val columnIndexUrn = cursor.getColumnIndex("urn")
        val columnIndexState = cursor.getColumnIndex("state")
        val columnIndexName = cursor.getColumnIndex("name")
        val columnIndexType = cursor.getColumnIndex("type")
        val columnIndexFreq = cursor.getColumnIndex("freq")
        val columnIndexLat = cursor.getColumnIndex("lat")
        val columnIndexLon = cursor.getColumnIndex("lon")


        val id = cursor.getInt(columnIndexId)
        val ident = cursor.getString(columnIndexIdent)
        val state = cursor.getString(columnIndexState)
        val urn = cursor.getString(columnIndexUrn)
        val name = cursor.getString(columnIndexName)
        // freq is read as a float, so a NULL frequency column comes back as a number, not null.
        val freq = cursor.getFloat(columnIndexFreq)
        val type = cursor.getString(columnIndexType)
        val lat = cursor.getDouble(columnIndexLat)
        val lon = cursor.getDouble(columnIndexLon)

        val waypoint = Waypoint(id, ident, state, urn, name, freq, type, lat, lon)
        val location = Location("")
        LocationUtils.setCoordinates(location, lat, lon)
        waypoint.initPartExtras(true, ident, location)
        return waypoint
    }

    /**
     * Builds at most one AirwayPart for the ident, listing its waypoints in chained order. If no
     * leg resolves to a known waypoint, it returns an empty list.
     */
    private fun parseAirway(ident: String): List<AirwayPart> {
        if (ident.isEmpty()) {
            return emptyList()
        }
        val airwayLegData = mutableListOf<AirwayLegData>()

        try {
            // use closes the cursor even if reading throws. Legs read before an exception are
            // still chained below.
            db.readableDatabase.rawQuery(SQL_GET_AIRWAY_LEGS_BY_IDENT, arrayOf(ident)).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val columnIndexSrcUrn = cursor.getColumnIndex("src_urn")
                        val columnIndexDestUrn = cursor.getColumnIndex("dest_urn")
                        airwayLegData.add(AirwayLegData(
                                cursor.getString(columnIndexSrcUrn),
                                cursor.getString(columnIndexDestUrn)
                        ))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }
        val airwayWpts = mutableListOf<WaypointPart>()
        // The first leg seeds the chain with both endpoints, and the remaining legs are attached
        // by fixAirwaySequence.
        if (airwayLegData.isNotEmpty()) {
            addWaypointToAirway(airwayLegData[0].srcUrn, airwayWpts)
            addWaypointToAirway(airwayLegData[0].destUrn, airwayWpts)
            airwayLegData.removeAt(0)
            // fixAirwaySequence empties airwayLegData, so the list passed in is consumed here.
            fixAirwaySequence(airwayWpts, airwayLegData)
        }
        if (airwayWpts.isEmpty())
            return emptyList()
        return listOf(AirwayPart(ident, airwayWpts.toList()))
    }

    // Chains the leg starting at the last added waypoint; if none connects, starts over with the next remaining leg.
    private fun fixAirwaySequence(waypoints: MutableList<WaypointPart>, airwayLegData: MutableList<AirwayLegData>) {
        val lastAddedWaypointUrn = if (waypoints.isNotEmpty()) waypoints.last().urn else ""
        // Example: remaining legs (B,C) and (X,Y) after seeding with A→B. The first call finds B
        // and appends C. The next call finds no leg starting at C, so it appends X and Y, giving
        // A, B, C, X, Y. Each call removes one leg, so the recursion ends after the last leg and
        // its depth grows with the number of legs.
        val airwayLeg = airwayLegData.find { it.srcUrn == lastAddedWaypointUrn }
        if (airwayLeg != null) {
            addWaypointToAirway(airwayLeg.destUrn, waypoints)
            airwayLegData.remove(airwayLeg)
            fixAirwaySequence(waypoints, airwayLegData)
        } else if (airwayLegData.isNotEmpty()) {
            addWaypointToAirway(airwayLegData[0].srcUrn, waypoints)
            addWaypointToAirway(airwayLegData[0].destUrn, waypoints)
            airwayLegData.removeAt(0)
            fixAirwaySequence(waypoints, airwayLegData)
        }
    }

    /**
     * A URN that getWaypointByURN cannot resolve is skipped silently. In that case the last list
     * entry is an earlier waypoint, and the next chaining step matches against that one.
     */
    private fun addWaypointToAirway(waypointUrn: String, waypoints: MutableList<WaypointPart>) {
        Db.getWaypoints().getWaypointByURN(waypointUrn)?.let {
            val location = Location("")
            LocationUtils.setCoordinates(location, it.lat, it.lon)
            waypoints.add(WaypointPart(it.urn, WaypointPart.typeFromString(it.type), it.ident, location, it))
        }
    }

    /**
     * Returns at most one AirwayNatPart. The query already orders and deduplicates the points, so
     * no chaining is needed here.
     */
    private fun parseAirwayNAT(ident: String): List<AirwayNatPart> {
        if (TextUtils.isEmpty(ident)) {
            return emptyList()
        }
        val airwayWpts = mutableListOf<WaypointPart>()
        var cursor: Cursor? = null
        try {
            // The ident is passed twice because each branch of the UNION ALL has its own "?".
            cursor = db.readableDatabase.rawQuery(SQL_GET_AIRWAY_NAT_BY_IDENT, arrayOf(ident, ident))

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val columnIndexUrn = cursor.getColumnIndex(WPT_URN)
                    val columnIndexType = cursor.getColumnIndex(WPT_TYPE)
                    val columnIndexIdent = cursor.getColumnIndex(WPT_IDENT)
                    val columnIndexLat = cursor.getColumnIndex(WPT_LAT)
                    val columnIndexLon = cursor.getColumnIndex(WPT_LON)

                    val urn = cursor.getString(columnIndexUrn)
                    val type = cursor.getString(columnIndexType)
                    val ident = cursor.getString(columnIndexIdent)
                    val lat = cursor.getDouble(columnIndexLat)
                    val lon = cursor.getDouble(columnIndexLon)
                    val wptType = WaypointPart.typeFromString(type)
                    val location = Location("")
                    LocationUtils.setCoordinates(location, lat, lon)

                    // The database object may be null while the row still has a URN, since the SQL
                    // join is a LEFT JOIN. The waypoint part is added either way.
                    val dbObj = Db.getWaypoints().getWaypointByURN(urn)

                    airwayWpts.add(WaypointPart(urn, wptType, ident, location, dbObj))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }
        if (airwayWpts.isEmpty())
            return emptyList()
        // The ident declared inside the loop shadows the parameter only within the loop, so the
        // part is named after the requested NAT ident.
        return listOf(AirwayNatPart(ident, airwayWpts.toList()))
    }

    /**
     * Returns one SidStarPart per matching row, which can be several when the same ident exists at
     * more than one airport.
     */
    private fun parseSidStar(ident: String): List<SidStarPart> {
        val sidStarParts: MutableList<SidStarPart> = ArrayList()
        if (ident.isEmpty())
            return sidStarParts

        // Rows are first copied into SidStarRawData so the cursor can be closed before the per-URN
        // waypoint lookups run.
        val rawDataList = mutableListOf<SidStarRawData>()
        var cursor: Cursor? = null
        try {
            cursor = db.readableDatabase.rawQuery(SQL_GET_SID_STAR_BY_IDENT, arrayOf(ident))

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val columnIndexSidStarIdent = cursor.getColumnIndex("ident")
                    val columnIndexRouteUrn = cursor.getColumnIndex("route_urn")
                    val columnIndexIsSid = cursor.getColumnIndex("SID")

                    val sidStarIdent = cursor.getString(columnIndexSidStarIdent)
                    val routeUrns = cursor.getString(columnIndexRouteUrn)
                    // Any positive SID value marks a departure procedure. Zero or a negative value
                    // is treated as an arrival.
                    val isSid = cursor.getInt(columnIndexIsSid) > 0

                    val airport = AirportsSQL.createAirportFromCursor(cursor)
                    rawDataList.add(SidStarRawData(sidStarIdent, routeUrns, isSid, airport))

                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }

        //convert raw data to SidStar objects
        for (sidStarData in rawDataList) {
            val waypointParts = mutableListOf<WaypointPart>()
            // route_urn holds a comma-separated URN list. "U1,U2,U3" yields three lookups in that
            // order, and any URN not found is dropped, so the part can end up with fewer points or
            // none.
            val routeUrnArray = sidStarData.routeUrns.split(",")
            for (urn in routeUrnArray) {
                Db.getWaypoints().getWaypointByURN(urn)?.let { wpt ->
                    val location = Location("")
                    LocationUtils.setCoordinates(location, wpt.lat, wpt.lon)
                    waypointParts.add(WaypointPart(wpt.urn, WaypointPart.typeFromString(wpt.type), wpt.ident, location, wpt))
                }
            }
            // The airport read from the same row is converted with
            // AirportRoutePartCreator.toAirportPart and attached to the procedure.
            val sidStar = SidStarPart(sidStarData.sidStarIdent, waypointParts.toList(), sidStarData.isSid, AirportRoutePartCreator.toAirportPart(sidStarData.airport))
            sidStarParts.add(sidStar)
        }

        return sidStarParts
    }

    /**
     * Holds one SID/STAR query row after the cursor is closed, until its route URNs are resolved
     * into waypoint parts.
     */
    private class SidStarRawData(
            val sidStarIdent: String,
            val routeUrns: String,
            val isSid: Boolean,
            val airport: Airport
    )
}
