/*
 * Keeps the user's waypoints in one SQLite table and reads them back in three ways: the nearest
 * point inside a map sector, the points inside a sector, and a search by name. Every read and the
 * bulk delete keep only rows whose owner id is either the current user's id from the users table
 * or the crew master id for the same email. The create and upgrade hooks take the database from
 * the caller, while reads and writes open it through the wrapped SQLiteOpenHelper. insert replaces
 * the user's whole set, and update merges changes by id. The read methods log any exception
 * instead of throwing it.
 */
package com.DradeNor.database.SQL

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location
import android.text.TextUtils

import com.DradeNor.activity.quickfile.root.insert.after.page.SearchDistancePoint
import com.DradeNor.database.model.UserWaypoint
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType

import utils.LogUtils.LOGD
import utils.UserInfo

class UserWaypointsSQL(val db: SQLiteOpenHelper) {

    object Table{
        const val NAME = "user_waypoints"

        const val COL_ID = "_id"
        const val COL_OWNER_ID = "owner_id"
        const val COL_NAME = "name"
        const val COL_LAT = "lat"
        const val COL_LON = "lon"
        const val COL_UPDATED_AT = "updated_at"
    }

    object Alias {
        const val COL_DISPLAY_NAME = "DISPLAY_NAME"
    }

    /**
     * Creates the table, then calls onUpgrade from version 22. That loop covers versions 23 to 70,
     * so the version-22 step is not run a second time here.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_TABLE)

        onUpgrade(db, 22)
    }

    /**
     * Walks every version after oldVersion up to 70. For example, an old version of 10 reaches
     * case 22 and creates the table. Because the statement uses IF NOT EXISTS, running it when the
     * table already exists changes nothing.
     */
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
        for (version in oldVersion + 1..70){
            when(version){
                22 -> {
                    db.execSQL(SQL_CREATE_TABLE)
                }
            }
        }

    }

    /**
     * Looks up each column by name, so the cursor must include all five columns. The updated_at
     * value is not read into the model.
     */
    private fun initFromCursor(cursor: Cursor): UserWaypoint {
        return UserWaypoint(
                cursor.getInt(cursor.getColumnIndex(Table.COL_ID)),
                cursor.getInt(cursor.getColumnIndex(Table.COL_OWNER_ID)),
                cursor.getString(cursor.getColumnIndex(Table.COL_NAME)),
                cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT)),
                cursor.getDouble(cursor.getColumnIndex(Table.COL_LON))
        )
    }

    /**
     * The bounds bind to the half-open ranges latB <= lat < latT and lonL <= lon < lonR. The
     * nearest point is chosen only among the at most 100 rows the query returns. Because of the <=
     * test, a tie goes to the later row: with distances of 50, 20 and 20 metres, the third row is
     * returned.
     */
    fun getNearestWaypointByLocation(lonL: Double, latT: Double, lonR: Double, latB: Double, location: Location) : UserWaypoint? {
        var waypoint: UserWaypoint? = null
        try {
            val email = UserInfo.getInstance().getEmail()
            val sql = SQL_GET_NEAREST_WAYPOINT_BY_LOCATION

            // The argument order must match the placeholders: four sector bounds first, then the
            // email twice for the two owner subqueries.
            db.readableDatabase.rawQuery(sql, arrayOf(latB.toString(), latT.toString(), lonL.toString(), lonR.toString(), email, email)).use { cursor ->
                return if (cursor.moveToFirst()){
                    var distance = Double.MAX_VALUE

                    while (true){
                        val pointLoc = Location("")
                        pointLoc.latitude = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT))
                        pointLoc.longitude = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON))
                        val dist = pointLoc.distanceTo(location).toDouble()

                        if (dist <= distance){
                            distance = dist
                            waypoint = initFromCursor(cursor)
                        }

                        if (!cursor.moveToNext())
                            break
                    }

                    waypoint
                }
                else{
                    null
                }
            }
        }
        catch (e: Exception){
            // If a row fails partway through the scan, waypoint still holds the closest row read
            // so far, and the return below hands it back.
            LOGD("SQL_TAG", e.message)
        }
        return waypoint
    }

    /**
     * Matches on the primary key, so at most one row comes back. Returns null when there is no
     * such row or the query fails.
     */
    fun getUserWaypointByKey(key: Int): UserWaypoint?{
        try {
            db.readableDatabase.rawQuery(SQL_GET_USER_WAYPOINT_BY_KEY, arrayOf(key.toString())).use { cursor ->
                return if (cursor.moveToFirst()){
                    initFromCursor(cursor)
                }
                else{
                    null
                }
            }
        }
        catch (e: Exception){
            LOGD("SQL_TAG", e.message)
        }
        return null
    }

    /**
     * Uses the same bound order as getNearestWaypointByLocation. Returns up to 100 points in no
     * set order, because the query has no ORDER BY.
     */
    fun getUserWaypointsInSectorByType(left: Double, top: Double, right: Double, bottom: Double): List<SearchDistancePoint>{
        try {
            val email = UserInfo.getInstance().getEmail()
            val sql = SQL_GET_USER_WAYPOINTS_BY_SECTOR

            db.readableDatabase.rawQuery(sql, arrayOf(bottom.toString(), top.toString(), left.toString(), right.toString(), email, email)).use { cursor ->
                return cursor.readMapWaypointPoints()
            }
        }
        catch (e: Exception){
            LOGD("SQL_TAG", e.message)
        }
        return emptyList()
    }

    /**
     * The delete and every insert run in one transaction, so the user's old rows are removed only
     * if the whole batch is marked successful. A null email changes nothing.
     */
    fun insert(waypoints: List<UserWaypoint>, userEmail: String?){
        if (userEmail == null)
            return

        db.writableDatabase.apply {
            beginTransaction()
            try {
                // The delete runs first, so waypoints missing from the new list do not survive.
                this.execSQL(SQL_DELETE_USER_WAYPOINTS, arrayOf(userEmail, userEmail))

                val cv = ContentValues()
                for (waypoint in waypoints){
                    // The same ContentValues is reused for each waypoint, so it is cleared to
                    // avoid carrying values over from the previous one.
                    cv.clear()
                    cv.put(Table.COL_ID, waypoint.id)
                    cv.put(Table.COL_OWNER_ID, waypoint.ownerId)
                    cv.put(Table.COL_NAME, waypoint.waypointName)
                    cv.put(Table.COL_LAT, waypoint.lat)
                    cv.put(Table.COL_LON, waypoint.lon)
                    cv.put(Table.COL_UPDATED_AT, waypoint.updatedAt)

                    this.insert(Table.NAME, null, cv)
                }

                setTransactionSuccessful()
            } finally {
                // Reached even after an exception. Without setTransactionSuccessful, this rolls
                // back both the delete and the inserts.
                endTransaction()
            }
        }
    }

    /**
     * A null or empty search returns an empty list without running a query.
     */
    fun searchUserWaypoint(search: String): List<SearchDistancePoint> {
        if (TextUtils.isEmpty(search)){
            return emptyList()
        }

        try {
            // The search text is bound as a parameter and matched anywhere in the name
            val email = UserInfo.getInstance().getEmail()
            val sql = SQL_SEARCH_USER_WAYPOINTS

            // The emails come before the search text because the owner filter appears before LIKE
            // in the query. Any % or _ typed by the user acts as a wildcard. SQLite's LIKE ignores
            // case for ASCII letters by default.
            db.readableDatabase.rawQuery(sql, arrayOf(email, email, search)).use { cursor ->
                return cursor.readMapWaypointPoints()
            }
        }
        catch (e: Exception){
            LOGD("SQL_TAG", e.message)
        }

        return emptyList()
    }

    /**
     * Works only on cursors that select the DISPLAY_NAME alias, which the sector and search
     * queries do. Column indexes are looked up once and then reused for every row.
     */
    private fun Cursor.readMapWaypointPoints(): MutableList<SearchDistancePoint> {
        val points = mutableListOf<SearchDistancePoint>()
        if (moveToFirst()){
            val displayNameColIndex = getColumnIndex(Alias.COL_DISPLAY_NAME)
            val latColIndex = getColumnIndex(Table.COL_LAT)
            val lonColIndex = getColumnIndex(Table.COL_LON)


            while (true){
                val displayName = getString(displayNameColIndex)
                val location = Location("")
                location.latitude = getDouble(latColIndex)
                location.longitude = getDouble(lonColIndex)

                val point = SearchDistancePoint(
                        MapObjectType.USER_WAYPOINT,
                        displayName,
                        displayName,
                        displayName,
                        location,
                        16,
                        MapObjectSubType.USR.name,
                        null,
                        false
                )

                points.add(point)

                if (!moveToNext())
                    break
            }
        }

        return points
    }

    /**
     * Merges changes row by row, keyed on id. A waypoint whose isDeleted is true is deleted; a
     * null value counts as not deleted. Any other waypoint is updated in place, and if no row
     * matched it is inserted instead. For example, an id of 7 that is not yet stored updates 0
     * rows and is then inserted.
     */
    fun update(waypoints: List<UserWaypoint>) {
        val cv = ContentValues()
        val db = db.writableDatabase
        db.beginTransaction()
        try {
            for (waypoint in waypoints){
                if (waypoint.isDeleted == true){
                    db.delete(Table.NAME, "${Table.COL_ID} = ${waypoint.id}", null)
                    continue
                }

                cv.clear()
                cv.put(Table.COL_ID, waypoint.id)
                cv.put(Table.COL_OWNER_ID, waypoint.ownerId)
                cv.put(Table.COL_NAME, waypoint.waypointName)
                cv.put(Table.COL_LAT, waypoint.lat)
                cv.put(Table.COL_LON, waypoint.lon)
                cv.put(Table.COL_UPDATED_AT, waypoint.updatedAt)

                // The id comes from an Int, so it is written straight into the where clause.
                val count = db.update(Table.NAME, cv, "${Table.COL_ID} = ${waypoint.id}", null)
                if (count == 0){
                    db.insert(Table.NAME, null, cv)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {

        const val LIMIT_USER_WAYPOINTS_IN_SECTOR = 100

        /**
         * The upper bounds are exclusive, so a point lying exactly on the shared edge of two
         * side-by-side sectors appears in only one of them.
         */
        val SQL_SECTOR_FILTER = "(${Table.COL_LAT} >= ? AND ${Table.COL_LAT} < ? AND ${Table.COL_LON} >= ? AND ${Table.COL_LON} < ?)"

        /**
         * Both placeholders take the same email. If a subquery finds no row, it yields NULL, that
         * comparison is never true, and only the other branch can match.
         */
        val SQL_USER_FILTER = """
        (
            ${Table.COL_OWNER_ID} = ( 
                SELECT user_id current_user_id 
                FROM users 
                WHERE user_email = ? 
            ) 
            OR 
            ${Table.COL_OWNER_ID} = ( 
                SELECT _id master_user_id 
                FROM crew 
                WHERE role = 'master' AND user_email = ? 
            ) 
        )
        """.trimIndent()

        /**
         * Sorts by latitude, highest first, before the limit. When more than 100 rows fall in the
         * sector, the northernmost ones are kept.
         */
        val SQL_GET_NEAREST_WAYPOINT_BY_LOCATION = """
            SELECT 
                ${Table.COL_ID}, 
                ${Table.COL_OWNER_ID}, 
                ${Table.COL_NAME}, 
                ${Table.COL_LAT}, 
                ${Table.COL_LON}, 
                ${Table.COL_UPDATED_AT} 
            FROM ${Table.NAME} 
            WHERE $SQL_SECTOR_FILTER AND $SQL_USER_FILTER 
            ORDER BY ${Table.COL_LAT} DESC 
            LIMIT $LIMIT_USER_WAYPOINTS_IN_SECTOR 
        """.trimIndent()

        val SQL_GET_USER_WAYPOINTS_BY_SECTOR = """
            SELECT 
                ${Table.COL_NAME} AS ${Alias.COL_DISPLAY_NAME},  
                ${Table.COL_NAME}, 
                ${Table.COL_LAT}, 
                ${Table.COL_LON} 
            FROM ${Table.NAME} 
            WHERE $SQL_SECTOR_FILTER AND $SQL_USER_FILTER 
            LIMIT $LIMIT_USER_WAYPOINTS_IN_SECTOR 
        """.trimIndent()

        val SQL_SEARCH_USER_WAYPOINTS = """
            SELECT 
                ${Table.COL_NAME} AS ${Alias.COL_DISPLAY_NAME},  
                ${Table.COL_NAME}, 
                ${Table.COL_LAT}, 
                ${Table.COL_LON} 
            FROM ${Table.NAME} 
            WHERE $SQL_USER_FILTER AND ${Alias.COL_DISPLAY_NAME} LIKE '%' || ? || '%' 
            LIMIT $LIMIT_USER_WAYPOINTS_IN_SECTOR 
        """.trimIndent()

        const val SQL_GET_USER_WAYPOINT_BY_KEY = """SELECT 
    ${Table.COL_ID}, 
    ${Table.COL_OWNER_ID}, 
    ${Table.COL_NAME}, 
    ${Table.COL_LAT}, 
    ${Table.COL_LON}, 
    ${Table.COL_UPDATED_AT} 
FROM ${Table.NAME} 
WHERE ${Table.COL_ID} = ? """

        val SQL_DELETE_USER_WAYPOINTS = """
            DELETE 
            FROM ${Table.NAME} 
            WHERE $SQL_USER_FILTER 
        """.trimIndent()

        /**
         * _id is an INTEGER PRIMARY KEY, so it is the row id itself, and a second row with the
         * same id cannot be inserted.
         */
        const val SQL_CREATE_TABLE = """CREATE TABLE IF NOT EXISTS ${Table.NAME} 
( 
    ${Table.COL_ID} INTEGER PRIMARY KEY, 
    ${Table.COL_OWNER_ID} INTEGER DEFAULT 0, 
    ${Table.COL_NAME} TEXT DEFAULT '', 
    ${Table.COL_LAT} DOUBLE DEFAULT NULL, 
    ${Table.COL_LON} DOUBLE DEFAULT NULL, 
    ${Table.COL_UPDATED_AT} REAL DEFAULT 0 
)"""
    }

}
