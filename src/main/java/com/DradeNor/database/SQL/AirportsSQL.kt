/*
 * Reads and maintains a SQLite table of airports: it creates and upgrades the schema, replaces all
 * rows from an attached database file, and answers lookups by key, by ICAO code, by free-text
 * search, by map rectangle and by nearness to a location. Queries are built from the column-name
 * constants in Table and the SQL strings in the companion object; the rectangle queries also
 * compute an icon code and a display name in SQL, exposed under the TableVirtual aliases. Full-row
 * results go through createAirportFromCursor, which needs every column of
 * SQL_ALL_AIRPORT_TABLE_COLUMNS. Nearest-airport lookups narrow to a lat/lon box in SQL and then
 * measure the real distance row by row, and getAirportSnapToRadius widens that box until something
 * is found before applying a distance threshold from preferences. A failing query is logged and
 * turned into an empty or null result instead of an exception.
 */
package com.DradeNor.database.SQL

import lorrevio.App

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location

import com.DradeNor.R
import com.DradeNor.createGoogleLocation
import com.DradeNor.activity.quickfile.root.insert.after.page.SearchDistancePoint
import com.DradeNor.database.Db
import com.DradeNor.database.DbHelper
import com.DradeNor.database.SQL.AirportsSQL.Table.COL_CIV_MIL
import com.DradeNor.database.SQL.AirportsSQL.Table.COL_IATA
import com.DradeNor.database.SQL.AirportsSQL.Table.COL_ICAO
import com.DradeNor.database.SQL.AirportsSQL.Table.COL_IFR
import com.DradeNor.database.SQL.AirportsSQL.Table.COL_LAT
import com.DradeNor.database.SQL.AirportsSQL.Table.COL_LON
import com.DradeNor.database.SQL.AirportsSQL.Table.COL_NAME
import com.DradeNor.database.SQL.AirportsSQL.Table.COL_TYPE
import com.DradeNor.database.SQL.AirportsSQL.Table.COL_URN
import com.DradeNor.database.SQL.AirportsSQL.TableVirtual.COL_DISPLAY_NAME
import com.DradeNor.database.SQL.AirportsSQL.TableVirtual.COL_ICON_TYPE
import com.DradeNor.database.model.Airport
import com.DradeNor.database.model.AirportRoutePart
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType
import com.DradeNor.library.preferences.SharedPreferenceConstants
import com.DradeNor.library.preferences.SharedPreferencesManager

import utils.LogUtils

/**
 * Reads go through db.readableDatabase and refreshTable writes through db.writableDatabase, while
 * onCreate and onUpgrade work on whatever SQLiteDatabase they are handed rather than opening one
 * through db.
 */
@SuppressLint("NewApi")
class AirportsSQL(private val db: SQLiteOpenHelper) {

    /**
     * Returns false only when the probe query yields a row; a failure to run the query or to read
     * the cursor also yields true, so callers cannot tell an empty table from an error.
     */
    fun checkIsAirportsTableEmpty(): Boolean {
        val rawQuery = SQL_IS_AIRPORTS_EMPTY
        var cursor: Cursor? = null
        var isEmpty = true

        try {
            cursor = db.readableDatabase.rawQuery(rawQuery, null)
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
            return isEmpty
        }

        try {
            // use closes the cursor even when moveToFirst throws.
            cursor.use {

                if (cursor!!.moveToFirst()) {
                    isEmpty = false
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return isEmpty
    }

    /**
     * Square search box: the same half-width in degrees is used for latitude and longitude, e.g.
     * deltaDeg 0.4 around 50.0, 10.0 spans latitude 49.6 to 50.4 and longitude 9.6 to 10.4.
     */
    fun getNearestAirportByLocation(location: Location, deltaDeg: Float, limitDistance: Float): AirportRoutePart? {
        val deltaDegLat = deltaDeg.toDouble()
        val deltaDegLon = deltaDegLat
        return getNearestAirportByLocation(location, deltaDegLat, deltaDegLon, limitDistance)
    }

    /**
     * Turns a centre and two half-widths into the four box edges: from and moveRight are the west
     * and east longitudes, to and moveBottom the north and south latitudes, passed on in the lonL,
     * latT, lonR, latB order the next overload expects.
     */
    fun getNearestAirportByLocation(location: Location, deltaDegLat: Double, deltaDegLon: Double, limitDistanceMiles: Float): AirportRoutePart? {
        val from = location.longitude - deltaDegLon
        val to = location.latitude + deltaDegLat
        val moveRight = location.longitude + deltaDegLon
        val moveBottom = location.latitude - deltaDegLat

        return getNearestAirportByLocation(location, from, to, moveRight, moveBottom, limitDistanceMiles)
    }

    /**
     * Returns the closest airport in the box whose distance is under limitDistanceMiles, or null
     * when the box is empty, every candidate is at or beyond the limit, or the query fails. The
     * SQL only filters by box, so the distance reported by Location.distanceTo is measured here
     * for each row.
     */
    fun getNearestAirportByLocation(location: Location, lonL: Double, latT: Double, lonR: Double, latB: Double, limitDistanceMiles: Float): AirportRoutePart? {
        val rawQuery = SQL_GET_NEAREST_AIRPORT_BY_LOCATION
        var airport: AirportRoutePart? = null
        val radius = 1852.0 // 1852 meters = nautical mile
        // Smallest distance seen so far; starting at Double.MAX_VALUE makes the first row always
        // pass the first check.
        var distance = Double.MAX_VALUE

        var cursor: Cursor? = null
        try {
            // Argument order must match the placeholders of SQL_GET_NEAREST_AIRPORT_BY_LOCATION:
            // lower latitude, upper latitude, lower longitude, upper longitude.
            cursor = db.readableDatabase.rawQuery(rawQuery, arrayOf(latB.toString(), latT.toString(), lonL.toString(), lonR.toString()))
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
            return airport
        }

        try {
            cursor.use {
                if (cursor!!.moveToFirst()) {
                    do {
                        val latitude = cursor.getDouble(cursor.getColumnIndex(AirportsSQL.Table.COL_LAT))
                        val longitude = cursor.getDouble(cursor.getColumnIndex(AirportsSQL.Table.COL_LON))
                        val airportLocation = Location("").apply {
                            this.latitude = latitude
                            this.longitude = longitude
                        }
                        val distTo = airportLocation.distanceTo(location).toDouble()
                        // Metres to nautical miles, e.g. 3704 m gives 2.0.
                        val distInMiles = distTo / radius
                        // With <= a later row at exactly the same distance replaces the earlier
                        // one. distance is updated even when the row is over the limit; that
                        // cannot hide a qualifying row, because any row that later passes this
                        // check is no farther and so is also over the limit.
                        if (distInMiles <= distance) {
                            if (distInMiles < limitDistanceMiles) {
                                val airportTmp = createAirportFromCursor(cursor)
                                // Each qualifying row overwrites the previous result, so the one
                                // left after the loop is the nearest under the limit.
                                val airportPart = AirportRoutePart(airportTmp, true, airportTmp.icao, createGoogleLocation(airportTmp.lat, airportTmp.lon))
                                airportPart.distance = distInMiles
                                // bearingTo is called on the airport's location, so this is the
                                // bearing from the airport towards the searched location, not the
                                // reverse.
                                airportPart.bearing = airportLocation.bearingTo(location).toDouble()
                                airport = airportPart
                            }
                            distance = distInMiles
                        }
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return airport
    }

    /**
     * Returns the nearest airport only if it lies within the user's snap distance; null for a null
     * location, when nothing is found, or when the nearest is too far.
     */
    fun getAirportSnapToRadius(location: Location?): AirportRoutePart? {

        if (location == null) {
            return null
        }

        // the search radius doubles on each attempt until an airport is found
        var radius = 0.1f
        // Starting at 0.1 and doubling, the half-widths tried are 0.1, 0.2, 0.4, 0.8, 1.6, 3.2 and
        // 6.4 degrees; the next value, 12.8, ends the loop, so at most seven queries run. The
        // Int.MAX_VALUE limit accepts any airport in the box, and the search goes through
        // Db.getAirports() rather than this instance.
        var airport: AirportRoutePart? = null
        while (airport == null && radius <= 7) {
            airport = Db.getAirports().getNearestAirportByLocation(location, radius, Int.MAX_VALUE.toFloat())
            radius *= 2.0f
        }

        if (airport == null) {
            return null
        }

        // Needs App.getAppContext() to be non-null and the preference store to exist; each !!
        // throws otherwise.
        val prefs = SharedPreferencesManager.getInstance(App.getAppContext()).getPreference(SharedPreferenceConstants.AEROPLATES_SHARED_PREFERENCE_ID)!!
        val _keySnapValue: String = App.getAppContext()!!.resources.getString(R.string.keySnapToRadius)
        val defaultSnapValue: Int = App.getAppContext()!!.resources.getInteger(R.integer.default_snap_value)
        val snapValue: Float = prefs.getFloat(_keySnapValue, defaultSnapValue.toFloat())
        // The snap value is compared directly with the nautical-mile distance, and airports more
        // than 1 NM away get 0.49 extra tolerance: with a snap value of 2, an airport at 0.8 NM
        // must be within 2.0, while one at 2.3 NM passes against 2.49.
        val _snapValue = if (airport.distance > 1.0) snapValue + 0.49f else snapValue

        // Если мы нашли аэропорт рядышком то возвращаем его,
        // иначе возвращаем null
        return if (airport.distance <= _snapValue) {
            airport
        } else null
    }

    /**
     * Null or empty codes return null without touching the database. When several rows share the
     * code the first row returned is used; no match or a failed query also gives null.
     */
    fun getAirportByICAO(icao: String?): Airport? {
        if (icao == null || icao.isEmpty()) return null

        var airport: Airport? = null
        try {
            db.readableDatabase.rawQuery(SQL_GET_AIRPORT_BY_ICAO, arrayOf(icao)).use { cursor ->
                if (cursor!!.moveToFirst()) {

                    airport = createAirportFromCursor(cursor)
                } else {
                    airport = null
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return airport
    }

    /**
     * Returns null when no row has this _id or the query fails.
     */
    fun getAirportByPK(pk: Int): Airport? {

        var airport: Airport? = null
        try {
            db.readableDatabase.rawQuery(SQL_GET_AIRPORT_BY_PK, arrayOf(pk.toString())).use { cursor ->
                if (cursor!!.moveToFirst()) {

                    airport = createAirportFromCursor(cursor)
                } else {
                    airport = null
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return airport
    }

    /**
     * urn has a unique index from upgrade step 32, so at most one row matches; null when none does
     * or the query fails.
     */
    fun getAirportByUrn(urn: String): Airport? {

        var airport: Airport? = null
        try {
            db.readableDatabase.rawQuery(SQL_GET_AIRPORT_BY_URN, arrayOf(urn)).use { cursor ->
                if (cursor!!.moveToFirst()) {

                    airport = createAirportFromCursor(cursor)
                } else {
                    airport = null
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return airport
    }
    /**
     * Returns an empty string, not null, when the code is unknown or the query fails.
     */
    fun getNameByICAO(icao: String): String {

        var airportName = ""

        try {
            db.readableDatabase.rawQuery(SQL_GET_NAME_BY_ICAO, arrayOf(icao)).use { cursor ->

                if (cursor!!.moveToFirst()) {
                    val indexName = cursor.getColumnIndex(Table.COL_NAME)
                    airportName = cursor.getString(indexName)
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return airportName
    }

    /**
     * Same query as getAirportsInSectorByType but capped at three rows, and each point takes the
     * display name for both of its name fields; the IATA and plain name columns are selected but
     * not read.
     */
    fun getAirportsInSectorByTypeLimited(left: Double, top: Double, right: Double, bottom: Double, airportType: Int): ArrayList<SearchDistancePoint> {

        val airportsList = ArrayList<SearchDistancePoint>()

        val rawQuerySB = StringBuilder()
        // 1 = IFR, 2 = VFR, 3 = all, 4 = heliports
        when (airportType) {

            // Each prefix is a SELECT ending in WHERE, so the bounds appended next complete the
            // clause; the prefix also decides which icon codes the CASE can produce, and unknown
            // type values fall back to the full list.
            1 -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_IFR)
            2 -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_VFR)
            3 -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_ALL)
            4 -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_HP)
            else -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_ALL)
        }

        // Bounds are written into the SQL as Double text and are half-open: a point on the bottom
        // or left edge is included, one on the top or right edge is not.
        rawQuerySB.append(" $COL_LAT >= $bottom")
        rawQuerySB.append(" AND $COL_LAT < $top")
        rawQuerySB.append(" AND $COL_LON >= $left")
        rawQuerySB.append(" AND $COL_LON < $right")

        when (airportType) {

            // Type filters come after the bounds so they join with AND; type 3 and unknown values
            // add none. IFR and VFR filter the ifr column, while heliports filter the type column.
            1 -> rawQuerySB.append(" AND $COL_IFR == '${MapObjectSubType.IFR.name}' ")
            2 -> rawQuerySB.append(" AND $COL_IFR == '${MapObjectSubType.VFR.name}' ")
            4 -> rawQuerySB.append(" AND $COL_TYPE == '${MapObjectSubType.HP.name}' ")
        }

        // Rows of type L sort first, then M, then everything else, each group ordered by the
        // computed icon code; this order decides which rows LIMIT keeps.
        val sort = " ORDER BY CASE WHEN $COL_TYPE='L' THEN 1 WHEN $COL_TYPE='M' THEN 2 ELSE 3 END , $COL_ICON_TYPE "
        rawQuerySB.append(sort)

        val limit = " LIMIT 3"
        rawQuerySB.append(limit)

        val rawQuery = rawQuerySB.toString()

        var cursor: Cursor? = null
        try {
            cursor = db.readableDatabase.rawQuery(rawQuery, null)
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
            return airportsList
        }

        try {
            cursor.use {
                if (cursor!!.moveToFirst()) {

                    // Column indexes are resolved once, on the first row, and reused for every
                    // row.
                    val colIndexUrn = cursor.getColumnIndex(COL_URN)
                    val colIndexName = cursor.getColumnIndex(COL_DISPLAY_NAME)
                    val columnIconType = cursor.getColumnIndex(COL_ICON_TYPE)
                    val columnLat = cursor.getColumnIndex(COL_LAT)
                    val columnLon = cursor.getColumnIndex(COL_LON)
                    val columnType = cursor.getColumnIndex(COL_TYPE)

                    do {
                        val urn = cursor.getString(colIndexUrn)
                        val name = cursor.getString(colIndexName)
                        val iconType = cursor.getInt(columnIconType)
                        val airportType = cursor.getString(columnType)
                        val location = Location("").apply {
                            latitude = cursor.getDouble(columnLat)
                            longitude = cursor.getDouble(columnLon)
                        }

                        // DISPLAY_NAME fills both the long and the short name here, unlike the
                        // other list queries.
                        val searchDistancePoint = SearchDistancePoint(MapObjectType.AIRPORT, urn, name, name, location, iconType, airportType, null, false)

                        airportsList.add(searchDistancePoint)
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return airportsList
    }

    /**
     * Returns up to 100 airports in the rectangle, filtered and ordered as in
     * getAirportsInSectorByTypeLimited, each with the plain name as its long name and a combined
     * label as its short name.
     */
    fun getAirportsInSectorByType(left: Double, top: Double, right: Double, bottom: Double, airportType: Int): ArrayList<SearchDistancePoint> {

        val airportsList = ArrayList<SearchDistancePoint>()

        val rawQuerySB = StringBuilder()
        // 1 = IFR, 2 = VFR, 3 = all, 4 = heliports
        when (airportType) {

            1 -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_IFR)
            2 -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_VFR)
            3 -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_ALL)
            4 -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_HP)
            else -> rawQuerySB.append(SQL_GET_AIRPORTS_BY_SECTOR_ALL)
        }

        rawQuerySB.append(" $COL_LAT >= $bottom")
        rawQuerySB.append(" AND $COL_LAT < $top")
        rawQuerySB.append(" AND $COL_LON >= $left")
        rawQuerySB.append(" AND $COL_LON < $right")

        when (airportType) {

            1 -> rawQuerySB.append(" AND $COL_IFR == '${MapObjectSubType.IFR.name}' ")
            2 -> rawQuerySB.append(" AND $COL_IFR == '${MapObjectSubType.VFR.name}' ")
            4 -> rawQuerySB.append(" AND $COL_TYPE == '${MapObjectSubType.HP.name}' ")
        }

        val sort = " ORDER BY CASE WHEN $COL_TYPE='L' THEN 1 WHEN $COL_TYPE='M' THEN 2 ELSE 3 END , $COL_ICON_TYPE "
        rawQuerySB.append(sort)

        //      limit
        val limit = " LIMIT 100"
        rawQuerySB.append(limit)

        val rawQuery = rawQuerySB.toString()

        var cursor: Cursor? = null
        try {
            cursor = db.readableDatabase.rawQuery(rawQuery, null)
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
            return airportsList
        }

        try {
            cursor.use {
                if (cursor!!.moveToFirst()) {

                    val colIndexUrn = cursor.getColumnIndex(COL_URN)
                    val colIndexName = cursor.getColumnIndex(COL_DISPLAY_NAME)
                    val colIndexShortName = cursor.getColumnIndex(COL_IATA)
                    val colIndexLongName = cursor.getColumnIndex(COL_NAME)
                    val columnIconType = cursor.getColumnIndex(COL_ICON_TYPE)
                    val columnLat = cursor.getColumnIndex(COL_LAT)
                    val columnLon = cursor.getColumnIndex(COL_LON)
                    val columnType = cursor.getColumnIndex(COL_TYPE)

                    do {
                        val urn = cursor.getString(colIndexUrn)
                        val name = cursor.getString(colIndexName) // DISPLAY_NAME
                        var shortName = cursor.getString(colIndexShortName) // IATA
                        val longName = cursor.getString(colIndexLongName) // NAME
                        val iconType = cursor.getInt(columnIconType)
                        val airportType = cursor.getString(columnType)
                        val location = Location("").apply {
                            latitude = cursor.getDouble(columnLat)
                            longitude = cursor.getDouble(columnLon)
                        }
                        // Label is the display name and IATA code joined by a slash, with
                        // placeholders for empty parts: display name EGLL with empty IATA gives
                        // EGLL / ---, an empty display name with IATA LHR gives ZZZZ / LHR.
                        shortName = "${if (name.isEmpty()) "ZZZZ" else name} / ${if (shortName.isEmpty()) "---" else shortName}"

                        val searchDistancePoint = SearchDistancePoint(MapObjectType.AIRPORT, urn, longName, shortName, location, iconType, airportType, null, false)

                        airportsList.add(searchDistancePoint)
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return airportsList
    }

    /**
     * Replaces the whole table from another SQLite file by handing DbHelper.copyFromAttached the
     * attach statement with the file path, a delete of every row, the transfer insert and the
     * detach statement; the alias newAirports must match the one used in SQL_TRANSFER_TABLE.
     */
    fun refreshTable(airportsDbFile: String) {
        DbHelper.copyFromAttached(db.writableDatabase, "ATTACH DATABASE ? AS newAirports", airportsDbFile,
                "DELETE FROM " + AirportsSQL.Table.NAME, SQL_TRANSFER_TABLE, "DETACH DATABASE newAirports")
    }

    /**
     * The created table lacks urn, city and time_zone; running onUpgrade from version 1 adds them
     * and every index, so fresh and upgraded databases end with the same schema. Adding those
     * columns to SQL_CREATE_TABLE would make the ALTER TABLE steps fail, since SQLite rejects
     * adding a column that already exists.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_TABLE)
        onUpgrade(db, 1)
    }

    /**
     * Applies, in order, each step numbered above oldVersion up to 70; versions without a case do
     * nothing. For example oldVersion 55 runs steps 59 and 67 only. A new step needs both a case
     * here and a raised loop bound.
     */
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
        var oldVersion = oldVersion
        oldVersion++
        // apply every upgrade step up to database version 70
        while (oldVersion <= 70) {
            when (oldVersion) {
                2 -> db.execSQL("CREATE INDEX IF NOT EXISTS index_icao ON " + AirportsSQL.Table.NAME + "(icao)")
                3 -> {
                    // Step 3 renames the ICAO index by dropping it and creating it again.
                    db.execSQL("DROP INDEX IF EXISTS index_icao ")
                    db.execSQL("CREATE INDEX IF NOT EXISTS airports_icao ON " + AirportsSQL.Table.NAME + "(icao)")
                }
                25 -> db.execSQL("CREATE INDEX IF NOT EXISTS airports_name ON " + AirportsSQL.Table.NAME + "(name)")
                32 -> {
                    // Step 32 deletes all rows before adding urn and city, so the airport data
                    // must be loaded again afterwards, for example through refreshTable.
                    db.execSQL("DELETE FROM " + AirportsSQL.Table.NAME)
                    db.execSQL("ALTER TABLE airports ADD urn TEXT")
                    db.execSQL("ALTER TABLE airports ADD city TEXT")
                    db.execSQL("CREATE INDEX IF NOT EXISTS airports_country ON " + AirportsSQL.Table.NAME + "(country)")
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS airports_urn ON airports(urn)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS airports_iata ON airports(iata)")
                }
                55 -> db.execSQL("CREATE INDEX IF NOT EXISTS airports_lat_lon ON airports(lat, lon)")
                59 -> {
                    // Plain CREATE INDEX, so this step expects these indexes not to exist yet.
                    db.execSQL("CREATE INDEX SEARCH_2_SYMBOLS ON ${Table.NAME}(${Table.COL_IATA}, ${Table.COL_ICAO}, ${Table.COL_NAME})")
                    db.execSQL("CREATE INDEX SEARCH_3_SYMBOLS ON ${Table.NAME}(${Table.COL_IATA}, ${Table.COL_ICAO}, ${Table.COL_NAME}, ${Table.COL_CITY})")
                    db.execSQL("CREATE INDEX SEARCH_4_SYMBOLS ON ${Table.NAME}(${Table.COL_ICAO}, ${Table.COL_NAME}, ${Table.COL_CITY})")
                }
                67 -> {
                    db.execSQL("ALTER TABLE ${Table.NAME} ADD ${Table.COL_TIME_ZONE} TEXT")
                }
            }
            oldVersion++
        }
    }

    /**
     * Free-text airport search; an empty string returns an empty list without running a query.
     */
    fun searchAirports(search: String): ArrayList<SearchDistancePoint> {

        val listAirports = ArrayList<SearchDistancePoint>()

        if (search.isEmpty()) {
            return listAirports
        }

        // escape quotes so the search text stays inside the SQL string literal
        val safeSearch = search.replace("'", "''")

        // The query is chosen by length: exactly 2, 3 or 4 characters get their own query, while 1
        // character and 5 or more both use the 5-symbol query. The escaped text replaces every
        // [SEARCH] placeholder.
        val rawQuery = when (search.length) {
            2 -> AirportSearchSQL.SQL_SEARCH_AIRPORTS_BY_2_SYMBOLS.replace("[SEARCH]", safeSearch)
            3 -> AirportSearchSQL.SQL_SEARCH_AIRPORTS_BY_3_SYMBOLS.replace("[SEARCH]", safeSearch)
            4 -> AirportSearchSQL.SQL_SEARCH_AIRPORTS_BY_4_SYMBOLS.replace("[SEARCH]", safeSearch)
            else -> AirportSearchSQL.SQL_SEARCH_AIRPORTS_BY_5_SYMBOLS.replace("[SEARCH]", safeSearch)
        }

        var cursor: Cursor? = null
        try {
            cursor = db.readableDatabase.rawQuery(rawQuery, null)
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
            return listAirports
        }

        try {
            cursor.use {
                if (cursor!!.moveToFirst()) {

                    val colIndexUrn = cursor.getColumnIndex(COL_URN)
                    val colIndexName = cursor.getColumnIndex(COL_DISPLAY_NAME)
                    val colIndexShortName = cursor.getColumnIndex(COL_IATA)
                    val colIndexLongName = cursor.getColumnIndex(COL_NAME)
                    val columnIconType = cursor.getColumnIndex(TableVirtual.COL_ICON_TYPE)
                    val columnLat = cursor.getColumnIndex(Table.COL_LAT)
                    val columnLon = cursor.getColumnIndex(Table.COL_LON)
                    val columnType = cursor.getColumnIndex(Table.COL_TYPE)

                    do {
                        val urn = cursor.getString(colIndexUrn)
                        val name = cursor.getString(colIndexName) // DISPLAY_NAME
                        var shortName = cursor.getString(colIndexShortName) // IATA
                        val longName = cursor.getString(colIndexLongName) // NAME
                        val iconType = cursor.getInt(columnIconType)
                        val lat = cursor.getDouble(columnLat)
                        val lon = cursor.getDouble(columnLon)
                        val airportType = cursor.getString(columnType)
                        // Built with createGoogleLocation, unlike the sector queries which build
                        // an android.location.Location.
                        val location = createGoogleLocation(lat, lon)
                        // Same label format as in getAirportsInSectorByType.
                        shortName = "${if (name.isEmpty()) "ZZZZ" else name} / ${if (shortName.isEmpty()) "---" else shortName}"

                        val searchDistancePoint = SearchDistancePoint(MapObjectType.AIRPORT, urn, longName, shortName, location, iconType, airportType, null, false)

                        listAirports.add(searchDistancePoint)
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }

        return listAirports
    }

    /**
     * Column names of the stored airports table, shared by every query and by the schema steps.
     */
    object Table {
        const val NAME = "airports"
        const val COL_ID = "_id"
        const val COL_ICAO = "icao"
        const val COL_IATA = "iata"
        const val COL_NAME = "name"
        const val COL_LAT = "lat"
        const val COL_LON = "lon"
        const val COL_FILEZ = "filez"
        const val COL_COUNTRY = "country"
        const val COL_TYPE = "type"
        const val COL_CIV_MIL = "civmil"
        const val COL_IFR = "ifr"
        const val COL_URN = "urn"
        const val COL_CITY = "city"
        const val COL_TIME_ZONE = "time_zone"
    }

    /**
     * Aliases that exist only in query results, computed by CASE expressions in the sector
     * queries; they are not stored columns.
     */
    object TableVirtual {
        const val COL_ICON_TYPE = "ICON_TYPE"
        const val COL_DISPLAY_NAME = "DISPLAY_NAME"
    }

    companion object {

        /**
         * WHEN fragments for the icon-type CASE, each matching one combination of heliport or not,
         * IFR or VFR, and military or civil, where an empty civmil counts as civil. Rows matching
         * none fall to the ELSE of the CASE.
         */
        @JvmField val WHEN_ARP_VFR_MIL = " WHEN $COL_TYPE!='${MapObjectSubType.HP.name}' AND $COL_IFR=='${MapObjectSubType.VFR.name}' AND $COL_CIV_MIL=='${MapObjectSubType.MIL.name}'"
        @JvmField val WHEN_ARP_IFR_MIL = " WHEN $COL_TYPE!='${MapObjectSubType.HP.name}' AND $COL_IFR=='${MapObjectSubType.IFR.name}' AND $COL_CIV_MIL=='${MapObjectSubType.MIL.name}'"
        @JvmField val WHEN_ARP_VFR_CIV = " WHEN $COL_TYPE!='${MapObjectSubType.HP.name}' AND $COL_IFR=='${MapObjectSubType.VFR.name}' AND ($COL_CIV_MIL=='${MapObjectSubType.CIV.name}' OR $COL_CIV_MIL== '')"
        @JvmField val WHEN_ARP_IFR_CIV = " WHEN $COL_TYPE!='${MapObjectSubType.HP.name}' AND $COL_IFR=='${MapObjectSubType.IFR.name}' AND ($COL_CIV_MIL=='${MapObjectSubType.CIV.name}' OR $COL_CIV_MIL== '')"
        @JvmField val WHEN_HP_VFR_MIL = " WHEN $COL_TYPE=='${MapObjectSubType.HP.name}' AND $COL_IFR=='${MapObjectSubType.VFR.name}' AND $COL_CIV_MIL=='${MapObjectSubType.MIL.name}'"
        @JvmField val WHEN_HP_IFR_MIL = " WHEN $COL_TYPE=='${MapObjectSubType.HP.name}' AND $COL_IFR=='${MapObjectSubType.IFR.name}' AND $COL_CIV_MIL=='${MapObjectSubType.MIL.name}'"
        @JvmField val WHEN_HP_VFR_CIV = " WHEN $COL_TYPE=='${MapObjectSubType.HP.name}' AND $COL_IFR=='${MapObjectSubType.VFR.name}' AND ($COL_CIV_MIL=='${MapObjectSubType.CIV.name}' OR $COL_CIV_MIL== '')"
        @JvmField val WHEN_HP_IFR_CIV = " WHEN $COL_TYPE=='${MapObjectSubType.HP.name}' AND $COL_IFR=='${MapObjectSubType.IFR.name}' AND ($COL_CIV_MIL=='${MapObjectSubType.CIV.name}' OR $COL_CIV_MIL== '')"

        /**
         * Icon codes: airports 1 IFR civil, 2 IFR military, 3 VFR civil, 4 VFR military; heliports
         * 5 IFR civil, 6 VFR civil, 7 IFR military, 8 VFR military. A NULL icao makes the
         * display-name comparison NULL, so such rows show the name.
         */
        private val SQL_GET_AIRPORTS_BY_SECTOR_ALL = """
            SELECT 
                $COL_URN, 
                $COL_IATA,  
                $COL_ICAO, 
                $COL_NAME, 
                CASE 
                    WHEN $COL_ICAO > 0 THEN $COL_ICAO 
                    ELSE $COL_NAME 
                END AS $COL_DISPLAY_NAME, 
                CASE 
                    $WHEN_HP_IFR_CIV THEN 5 
                    $WHEN_HP_VFR_CIV THEN 6 
                    $WHEN_HP_IFR_MIL THEN 7 
                    $WHEN_HP_VFR_MIL THEN 8 
                    $WHEN_ARP_IFR_CIV THEN 1 
                    $WHEN_ARP_VFR_CIV THEN 3 
                    $WHEN_ARP_IFR_MIL THEN 2 
                    $WHEN_ARP_VFR_MIL THEN 4 
                    ELSE 3 
                END AS $COL_ICON_TYPE, 
                $COL_LAT, 
                $COL_LON, 
                $COL_TYPE 
            FROM ${AirportsSQL.Table.NAME} 
            WHERE 
        """.trimIndent()

        /**
         * IFR variant lists only the IFR cases; any other row gets code 1.
         */
        private val SQL_GET_AIRPORTS_BY_SECTOR_IFR = """
            SELECT 
                $COL_URN,  
                $COL_IATA,  
                $COL_ICAO,  
                $COL_NAME, 
                CASE 
                    WHEN $COL_ICAO > 0 THEN $COL_ICAO 
                    ELSE $COL_NAME 
                END AS $COL_DISPLAY_NAME, 
                CASE 
                    $WHEN_HP_IFR_CIV THEN 5 
                    $WHEN_HP_IFR_MIL THEN 7 
                    $WHEN_ARP_IFR_CIV THEN 1 
                    $WHEN_ARP_IFR_MIL THEN 2 
                    ELSE 1 
                END AS $COL_ICON_TYPE, 
                $COL_LAT, 
                $COL_LON, 
                $COL_TYPE 
            FROM ${AirportsSQL.Table.NAME} 
            WHERE 
        """.trimIndent()

        /**
         * VFR variant lists only the VFR cases; any other row gets code 3.
         */
        private val SQL_GET_AIRPORTS_BY_SECTOR_VFR = """
            SELECT 
                $COL_URN,  
                $COL_IATA,  
                $COL_ICAO,  
                $COL_NAME, 
                CASE 
                    WHEN $COL_ICAO > 0 THEN $COL_ICAO 
                    ELSE $COL_NAME 
                END AS $COL_DISPLAY_NAME, 
                CASE 
                    $WHEN_HP_VFR_CIV THEN 6 
                    $WHEN_HP_VFR_MIL THEN 8 
                    $WHEN_ARP_VFR_CIV THEN 3 
                    $WHEN_ARP_VFR_MIL THEN 4 
                    ELSE 3 
                END AS $COL_ICON_TYPE, 
                $COL_LAT, 
                $COL_LON, 
                $COL_TYPE 
            FROM ${AirportsSQL.Table.NAME} 
            WHERE 
        """.trimIndent()

        /**
         * Heliport variant gives code 3, the civil VFR airport code, to rows matching none of the
         * heliport cases.
         */
        private val SQL_GET_AIRPORTS_BY_SECTOR_HP = """
            SELECT 
                $COL_URN, 
                $COL_IATA, 
                $COL_ICAO, 
                $COL_NAME,
                CASE 
                    WHEN $COL_ICAO > 0 THEN $COL_ICAO 
                    ELSE $COL_NAME 
                END AS $COL_DISPLAY_NAME, 
                CASE 
                    $WHEN_HP_IFR_CIV THEN 5 
                    $WHEN_HP_VFR_CIV THEN 6 
                    $WHEN_HP_IFR_MIL THEN 7 
                    $WHEN_HP_VFR_MIL THEN 8 
                    ELSE 3 
                END AS $COL_ICON_TYPE, 
                $COL_LAT, 
                $COL_LON, 
                $COL_TYPE
            FROM ${AirportsSQL.Table.NAME}
            WHERE 
        """.trimIndent()

        /**
         * Any single row proves the table is not empty, so LIMIT 1 is enough.
         */
        private val SQL_IS_AIRPORTS_EMPTY = """SELECT ${AirportsSQL.Table.COL_ID}
FROM ${AirportsSQL.Table.NAME}
LIMIT 1 """

        private val SQL_GET_NAME_BY_ICAO = """SELECT ${AirportsSQL.Table.COL_NAME}  
FROM ${AirportsSQL.Table.NAME} 
WHERE ${AirportsSQL.Table.COL_ICAO}=? 
LIMIT 1 """

        /**
         * Exactly the columns createAirportFromCursor reads; every query whose rows go through it
         * selects this list.
         */
        private val SQL_ALL_AIRPORT_TABLE_COLUMNS = "${AirportsSQL.Table.COL_ID}, \n" +
                "${AirportsSQL.Table.COL_ICAO}, \n" +
                "${AirportsSQL.Table.COL_IATA}, \n" +
                "${AirportsSQL.Table.COL_NAME}, \n" +
                "${AirportsSQL.Table.COL_LAT}, \n" +
                "${AirportsSQL.Table.COL_LON}, \n" +
                "${AirportsSQL.Table.COL_FILEZ}, \n" +
                "${AirportsSQL.Table.COL_COUNTRY}, \n" +
                "${AirportsSQL.Table.COL_TYPE}, \n" +
                "${AirportsSQL.Table.COL_CIV_MIL}, \n" +
                "${AirportsSQL.Table.COL_IFR}, \n" +
                "${AirportsSQL.Table.COL_URN}, \n" +
                "${AirportsSQL.Table.COL_CITY}, \n" +
                "${AirportsSQL.Table.COL_TIME_ZONE} "

        /**
         * Strict inequalities on all four edges; CAST turns the string arguments bound by rawQuery
         * into numbers so the comparison is numeric. There is no ORDER BY, so when more than 1000
         * rows fall in the box, which 1000 are measured is not defined.
         */
        private val SQL_GET_NEAREST_AIRPORT_BY_LOCATION = """
            SELECT $SQL_ALL_AIRPORT_TABLE_COLUMNS 
            FROM ${AirportsSQL.Table.NAME} 
            WHERE ${AirportsSQL.Table.COL_LAT} > CAST( ? AS DOUBLE ) AND ${AirportsSQL.Table.COL_LAT} < CAST( ? AS DOUBLE ) AND ${AirportsSQL.Table.COL_LON} > CAST( ? AS DOUBLE ) AND ${AirportsSQL.Table.COL_LON} < CAST( ? AS DOUBLE )  
            LIMIT 1000 
        """.trimIndent()

        private val SQL_GET_AIRPORT_BY_PK = """
            SELECT $SQL_ALL_AIRPORT_TABLE_COLUMNS 
            FROM ${AirportsSQL.Table.NAME}
            WHERE ${AirportsSQL.Table.COL_ID}=? 
        """.trimIndent()
        private val SQL_GET_AIRPORT_BY_URN = """
            SELECT $SQL_ALL_AIRPORT_TABLE_COLUMNS 
            FROM ${AirportsSQL.Table.NAME}
            WHERE ${AirportsSQL.Table.COL_URN}=? 
        """.trimIndent()

        private val SQL_GET_AIRPORT_BY_ICAO = """
            SELECT $SQL_ALL_AIRPORT_TABLE_COLUMNS 
            FROM ${AirportsSQL.Table.NAME}
            WHERE ${AirportsSQL.Table.COL_ICAO}=? 
        """.trimIndent()

        /**
         * Copies from the attached newAirports schema into main, taking source columns latitude
         * into lat and tz into time_zone and trimming type, civmil and ifr. _id is not copied, so
         * each row gets a new key from INTEGER PRIMARY KEY.
         */
        private val SQL_TRANSFER_TABLE = "INSERT INTO main.${AirportsSQL.Table.NAME} \n" +
                "(\n" +
                "    ${AirportsSQL.Table.COL_ICAO}, \n" +
                "    ${AirportsSQL.Table.COL_IATA}, \n" +
                "    ${AirportsSQL.Table.COL_NAME}, \n" +
                "    ${AirportsSQL.Table.COL_LAT}, \n" +
                "    ${AirportsSQL.Table.COL_LON}, \n" +
                "    ${AirportsSQL.Table.COL_FILEZ}, \n" +
                "    ${AirportsSQL.Table.COL_COUNTRY}, \n" +
                "    ${AirportsSQL.Table.COL_TYPE}, \n" +
                "    ${AirportsSQL.Table.COL_CIV_MIL}, \n" +
                "    ${AirportsSQL.Table.COL_IFR}, \n" +
                "    ${AirportsSQL.Table.COL_URN}, \n" +
                "    ${AirportsSQL.Table.COL_CITY}, \n" +
                "    ${AirportsSQL.Table.COL_TIME_ZONE} \n" +
                ")\n" +
                "SELECT icao, iata, name, latitude, lon, filez, country, trim(type), trim(civmil), trim(ifr), urn, city, tz FROM newAirports.${AirportsSQL.Table.NAME}"

        /**
         * SQLite does not enforce the VARCHAR lengths declared here, so longer codes are stored as
         * given.
         */
        val SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ${AirportsSQL.Table.NAME} \n" +
                "(\n" +
                "    ${AirportsSQL.Table.COL_ID} INTEGER PRIMARY KEY, \n" +
                "    ${AirportsSQL.Table.COL_ICAO} VARCHAR(4) DEFAULT NULL, \n" +
                "    ${AirportsSQL.Table.COL_IATA} VARCHAR(3) DEFAULT NULL, \n" +
                "    ${AirportsSQL.Table.COL_NAME} TEXT, \n" +
                "    ${AirportsSQL.Table.COL_LAT} DOUBLE DEFAULT NULL, \n" +
                "    ${AirportsSQL.Table.COL_LON} DOUBLE DEFAULT NULL, \n" +
                "    ${AirportsSQL.Table.COL_FILEZ} TEXT, \n" +
                "    ${AirportsSQL.Table.COL_COUNTRY} VARCHAR(255) DEFAULT NULL, \n" +
                "    ${AirportsSQL.Table.COL_TYPE} TEXT, \n" +
                "    ${AirportsSQL.Table.COL_CIV_MIL} TEXT, \n" +
                "    ${AirportsSQL.Table.COL_IFR} TEXT \n" +
                ")"

        /**
         * Builds an Airport from the cursor's current row; NULL text columns become empty strings,
         * while _id, lat and lon are read as numbers.
         */
        fun createAirportFromCursor(cursor: Cursor): Airport {
            val airport = Airport(
                    cursor.getInt(cursor.getColumnIndex(AirportsSQL.Table.COL_ID)),
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_ICAO)) ?: "",
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_IATA)) ?: "",
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_NAME)) ?: "",
                    cursor.getDouble(cursor.getColumnIndex(AirportsSQL.Table.COL_LAT)),
                    cursor.getDouble(cursor.getColumnIndex(AirportsSQL.Table.COL_LON)),
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_FILEZ)) ?: "",
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_COUNTRY)) ?: "",
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_TYPE)) ?: "",
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_CIV_MIL)) ?: "",
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_IFR)) ?: "",
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_URN)) ?: "",
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_CITY)) ?: "",
                    cursor.getString(cursor.getColumnIndex(AirportsSQL.Table.COL_TIME_ZONE)) ?: ""
            )

            return airport
        }
    }
}
