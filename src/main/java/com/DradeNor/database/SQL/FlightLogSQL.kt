/*
 * Stores flight log points in the flight_log SQLite table, one row per point, grouped by the
 * flight_id column. Writes go through getContentValues, which maps a FlightLogPoint to column
 * values. Reads go through initFlightLogPointFromCursor, which builds a point back from one cursor
 * row by column name. refreshFlightLogPoints replaces a flight's whole set of points inside one
 * transaction, while updateFlightLogPoint rewrites a single row found by its primary key. onCreate
 * and onUpgrade work on the SQLiteDatabase passed to them; the table is created at version 28 and
 * nothing changes at later versions up to 70.
 */
package com.DradeNor.database.SQL

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.DradeNor.database.model.flightLog.FlightLogPoint

import com.google.gson.Gson
import utils.LogUtils

/**
 * The data methods open a readable or writable handle from this helper on each call instead of
 * keeping one open.
 */
class FlightLogSQL(@JvmField val db: SQLiteOpenHelper) {
    companion object {
        /**
         * Log tag passed to each LogUtils.LOGD call that reports a caught exception in this class.
         */
        @JvmField
        val TAG = FlightLogSQL::class.java.simpleName

        /**
         * create table
         */
        const val SQL_CREATE_TABLE = "" +
                "CREATE TABLE IF NOT EXISTS ${Table.NAME} \n" +
                "( \n" +
                "    ${Table.COL_PK} INTEGER PRIMARY KEY,\n" +
                "    ${Table.COL_FLIGHT_ID} INTEGER NOT NULL,\n" +
                "    ${Table.COL_NAME} TEXT DEFAULT '',\n" +
                "    ${Table.COL_CODE} TEXT DEFAULT '',\n" +
                "    ${Table.COL_AIRWAY} TEXT DEFAULT '',\n" +
                "    ${Table.COL_MEA} TEXT DEFAULT '',\n" +
                "    ${Table.COL_MORA} TEXT DEFAULT '',\n" +
                "    ${Table.COL_LAT} TEXT DEFAULT '',\n" +
                "    ${Table.COL_LON} TEXT DEFAULT '',\n" +
                "    ${Table.COL_TIME_ENROUTE} TEXT DEFAULT '',\n" +
                "    ${Table.COL_FUEL_REMAINING} TEXT DEFAULT '',\n" +
                "    ${Table.COL_FUEL_CONSUMED} TEXT DEFAULT '',\n" +
                "    ${Table.COL_FUEL_UNIT} TEXT DEFAULT '',\n" +
                "    ${Table.COL_MASS} TEXT DEFAULT '',\n" +
                "    ${Table.COL_MASS_UNIT} TEXT DEFAULT '',\n" +
                "    ${Table.COL_STAGE} TEXT DEFAULT '',\n" +
                "    ${Table.COL_ALTITUDE} TEXT DEFAULT '',\n" +
                "    ${Table.COL_ALTITUDE_UNIT} TEXT DEFAULT '',\n" +
                "    ${Table.COL_TAS} TEXT DEFAULT '',\n" +
                "    ${Table.COL_GS} TEXT DEFAULT '',\n" +
                "    ${Table.COL_TRUE_HEADING} TEXT DEFAULT '',\n" +
                "    ${Table.COL_TRUE_TRACKING} TEXT DEFAULT '',\n" +
                "    ${Table.COL_MAGNETIC_HEADING} TEXT DEFAULT '',\n" +
                "    ${Table.COL_MAGNETIC_TRACKING} TEXT DEFAULT '',\n" +
                "    ${Table.COL_WIND_SPEED} TEXT DEFAULT '',\n" +
                "    ${Table.COL_WIND_DIRECTION} TEXT DEFAULT '',\n" +
                "    ${Table.COL_ABSOLUTE_TEMPERATURE} TEXT DEFAULT '',\n" +
                "    ${Table.COL_ISA_DEVIATION_TEMPERATURE} TEXT DEFAULT '',\n" +
                "    ${Table.COL_TYPE} TEXT DEFAULT '',\n" +
                "    ${Table.COL_FREQUENCY} TEXT DEFAULT '',\n" +
                "    ${Table.COL_FIR} TEXT DEFAULT '',\n" +
                "    ${Table.COL_TO_FIR} TEXT DEFAULT '',\n" +
                "    ${Table.COL_STAY_INFO} TEXT DEFAULT '',\n" +
                "    ${Table.COL_REMARK} TEXT DEFAULT '',\n" +
                "    ${Table.COL_ACTUAL_FUEL_REMAINING} TEXT DEFAULT '',\n" +
                "    ${Table.COL_ACTUAL_TIME_AT_WAYPOINT} TEXT DEFAULT ''\n" +
                ") "

        /**
         * sql to get all flight log point by flight id
         */
        const val SQL_GET_FLIGHT_LOG_POINTS_BY_FLIGHT_ID = "" +
                "SELECT * \n" +
                "FROM ${Table.NAME} \n" +
                "WHERE ${Table.COL_FLIGHT_ID} = ? "

        /**
         * sql for delete all flight log point for flight by flight id
         */
        const val SQL_DELETE_FLIGHT_POINT_BY_FLIGHT_PK = "" +
                "DELETE \n" +
                "FROM ${Table.NAME} \n" +
                "WHERE ${Table.COL_FLIGHT_ID} = ?"

        /**
         * Shared Gson instance; getContentValues is its only user in this class.
         */
        @JvmField
        val GSON = Gson()
    }

    /**
     * Column names are shared by the schema string, the queries, getContentValues and the cursor
     * reader, so a rename must stay consistent across all of them.
     */
    object Table {
        const val NAME = "flight_log"
        /**
         * Declared INTEGER PRIMARY KEY, so SQLite assigns it on insert; getContentValues never
         * sets it, and updateFlightLogPoint uses it to find the row.
         */
        const val COL_PK = "_pk"
        /**
         * The only NOT NULL column; it groups a flight's points and is the key for both the select
         * and the delete statements.
         */
        const val COL_FLIGHT_ID = "flight_id"
        const val COL_NAME = "name"
        const val COL_CODE = "code"
        const val COL_AIRWAY = "airway"
        const val COL_MEA = "mea"
        const val COL_MORA = "mora"
        const val COL_LAT = "lat"
        const val COL_LON = "lon"
        const val COL_TIME_ENROUTE = "timeEnroute"
        const val COL_FUEL_REMAINING = "fuelRemaining"
        const val COL_FUEL_CONSUMED = "fuelConsumed"
        const val COL_FUEL_UNIT = "fuelUnit"
        const val COL_MASS = "mass"
        const val COL_MASS_UNIT = "massUnit"
        const val COL_STAGE = "stage"
        const val COL_ALTITUDE = "altitude"
        const val COL_ALTITUDE_UNIT = "altitudeUnit"
        const val COL_TAS = "tas"
        const val COL_GS = "gs"
        const val COL_TRUE_HEADING = "trueHeading"
        const val COL_TRUE_TRACKING = "trueTracking"
        const val COL_MAGNETIC_HEADING = "magneticHeading"
        const val COL_MAGNETIC_TRACKING = "magneticTracking"
        const val COL_WIND_SPEED = "windSpeed"
        const val COL_WIND_DIRECTION = "windDirection"
        const val COL_ABSOLUTE_TEMPERATURE = "absoluteTemperature"
        const val COL_ISA_DEVIATION_TEMPERATURE = "isaDeviationTemperature"
        const val COL_TYPE = "type"
        const val COL_FREQUENCY = "frequency"
        const val COL_FIR = "fir"
        const val COL_TO_FIR = "toFir"
        const val COL_STAY_INFO = "stayInfo"
        const val COL_REMARK = "remark"
        const val COL_ACTUAL_FUEL_REMAINING = "actualFuelRemaining"
        const val COL_ACTUAL_TIME_AT_WAYPOINT = "actualTimeAtWaypoint"
    }

    /**
     * Removes every point of the given flight; an SQLException is logged and not rethrown, so
     * refreshFlightLogPoints goes on to the inserts.
     */
    private fun deleteFlightLogPointsForFlight(flightPk: Int) {
        try {
            // The helper hands back the same writable database that refreshFlightLogPoints began
            // its transaction on, so on the same thread this delete is part of that transaction.
            db.writableDatabase.execSQL(SQL_DELETE_FLIGHT_POINT_BY_FLIGHT_PK, arrayOf(flightPk.toString()))
        } catch (e: SQLException) {
            LogUtils.LOGD(TAG, e.message)
        }
    }

    /**
     * Writes flightPlanId to flight_id in place of any id held on the point, and leaves _pk out,
     * so the same map serves an insert (new key) and an update (key kept). Every other column is
     * put, so an update overwrites all of them.
     */
    private fun getContentValues(flightLogPoint: FlightLogPoint, flightPlanId: Int): ContentValues {
        val values = ContentValues()
        values.put(Table.COL_FLIGHT_ID, flightPlanId)
        values.put(Table.COL_NAME, flightLogPoint.name)
        values.put(Table.COL_CODE, flightLogPoint.code)
        values.put(Table.COL_AIRWAY, flightLogPoint.airway)
        values.put(Table.COL_MEA, flightLogPoint.mea)
        values.put(Table.COL_MORA, flightLogPoint.mora)
        values.put(Table.COL_LAT, flightLogPoint.lat)
        values.put(Table.COL_LON, flightLogPoint.lon)
        values.put(Table.COL_TIME_ENROUTE, flightLogPoint.timeEnroute)
        values.put(Table.COL_FUEL_REMAINING, flightLogPoint.fuelRemaining)
        values.put(Table.COL_FUEL_CONSUMED, flightLogPoint.fuelConsumed)
        values.put(Table.COL_FUEL_UNIT, flightLogPoint.fuelUnit)
        values.put(Table.COL_MASS, flightLogPoint.mass)
        values.put(Table.COL_MASS_UNIT, flightLogPoint.massUnit)
        values.put(Table.COL_STAGE, flightLogPoint.stage)
        values.put(Table.COL_ALTITUDE, flightLogPoint.altitude)
        values.put(Table.COL_ALTITUDE_UNIT, flightLogPoint.altitudeUnit)
        values.put(Table.COL_TAS, flightLogPoint.tas)
        values.put(Table.COL_GS, flightLogPoint.gs)
        values.put(Table.COL_TRUE_HEADING, flightLogPoint.trueHeading)
        values.put(Table.COL_TRUE_TRACKING, flightLogPoint.trueTracking)
        values.put(Table.COL_MAGNETIC_HEADING, flightLogPoint.magneticHeading)
        values.put(Table.COL_MAGNETIC_TRACKING, flightLogPoint.magneticTracking)
        values.put(Table.COL_WIND_SPEED, flightLogPoint.windSpeed)
        values.put(Table.COL_WIND_DIRECTION, flightLogPoint.windDirection)
        values.put(Table.COL_ABSOLUTE_TEMPERATURE, flightLogPoint.absoluteTemperature)
        values.put(Table.COL_ISA_DEVIATION_TEMPERATURE, flightLogPoint.isaDeviationTemperature)
        values.put(Table.COL_TYPE, flightLogPoint.type)
        values.put(Table.COL_FREQUENCY, flightLogPoint.frequency)
        // Only these three fields pass through GSON.toJson. The reader returns whatever text ends up
        // stored here.
        values.put(Table.COL_FIR, GSON.toJson(flightLogPoint.fir))
        values.put(Table.COL_TO_FIR, GSON.toJson(flightLogPoint.toFir))
        values.put(Table.COL_STAY_INFO, GSON.toJson(flightLogPoint.stayInfo))
        values.put(Table.COL_ACTUAL_FUEL_REMAINING, flightLogPoint.actualFuelRemaining)
        values.put(Table.COL_ACTUAL_TIME_AT_WAYPOINT, flightLogPoint.actualTimeAtWaypoint)
        values.put(Table.COL_REMARK, flightLogPoint.remark)
        return values
    }

    /**
     * Each column is found by name, so the cursor must come from a query that selects every
     * column, as SELECT * does. Values are passed by position, so their order must match the
     * FlightLogPoint constructor; flight_id is read as a string and _pk as an Int.
     */
    private fun initFlightLogPointFromCursor(cursor: Cursor): FlightLogPoint {
        return FlightLogPoint(
            cursor.getInt(cursor.getColumnIndex(Table.COL_PK)),
            cursor.getString(cursor.getColumnIndex(Table.COL_FLIGHT_ID)),
            cursor.getString(cursor.getColumnIndex(Table.COL_NAME)),
            cursor.getString(cursor.getColumnIndex(Table.COL_CODE)),
            cursor.getString(cursor.getColumnIndex(Table.COL_AIRWAY)),
            cursor.getString(cursor.getColumnIndex(Table.COL_MEA)),
            cursor.getString(cursor.getColumnIndex(Table.COL_MORA)),
            cursor.getString(cursor.getColumnIndex(Table.COL_LAT)),
            cursor.getString(cursor.getColumnIndex(Table.COL_LON)),
            cursor.getString(cursor.getColumnIndex(Table.COL_TIME_ENROUTE)),
            cursor.getString(cursor.getColumnIndex(Table.COL_FUEL_REMAINING)),
            cursor.getString(cursor.getColumnIndex(Table.COL_FUEL_CONSUMED)),
            cursor.getString(cursor.getColumnIndex(Table.COL_FUEL_UNIT)),
            cursor.getString(cursor.getColumnIndex(Table.COL_MASS)),
            cursor.getString(cursor.getColumnIndex(Table.COL_MASS_UNIT)),
            cursor.getString(cursor.getColumnIndex(Table.COL_STAGE)),
            cursor.getString(cursor.getColumnIndex(Table.COL_ALTITUDE)),
            cursor.getString(cursor.getColumnIndex(Table.COL_ALTITUDE_UNIT)),
            cursor.getString(cursor.getColumnIndex(Table.COL_TAS)),
            cursor.getString(cursor.getColumnIndex(Table.COL_GS)),
            cursor.getString(cursor.getColumnIndex(Table.COL_TRUE_HEADING)),
            cursor.getString(cursor.getColumnIndex(Table.COL_TRUE_TRACKING)),
            cursor.getString(cursor.getColumnIndex(Table.COL_MAGNETIC_HEADING)),
            cursor.getString(cursor.getColumnIndex(Table.COL_MAGNETIC_TRACKING)),
            cursor.getString(cursor.getColumnIndex(Table.COL_WIND_SPEED)),
            cursor.getString(cursor.getColumnIndex(Table.COL_WIND_DIRECTION)),
            cursor.getString(cursor.getColumnIndex(Table.COL_ABSOLUTE_TEMPERATURE)),
            cursor.getString(cursor.getColumnIndex(Table.COL_ISA_DEVIATION_TEMPERATURE)),
            cursor.getString(cursor.getColumnIndex(Table.COL_TYPE)),
            cursor.getString(cursor.getColumnIndex(Table.COL_FREQUENCY)),
            cursor.getString(cursor.getColumnIndex(Table.COL_FIR)),
            cursor.getString(cursor.getColumnIndex(Table.COL_TO_FIR)),
            cursor.getString(cursor.getColumnIndex(Table.COL_STAY_INFO)),
            cursor.getString(cursor.getColumnIndex(Table.COL_REMARK)),
            cursor.getString(cursor.getColumnIndex(Table.COL_ACTUAL_FUEL_REMAINING)),
            cursor.getString(cursor.getColumnIndex(Table.COL_ACTUAL_TIME_AT_WAYPOINT))
        )
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure instead of
     * throwing; refreshFlightLogPoints checks for that -1.
     */
    private fun insertFlightLogPoint(flightLogPoint: FlightLogPoint, flightPlanId: Int): Long {
        return db.writableDatabase.insert(Table.NAME, null, getContentValues(flightLogPoint, flightPlanId))
    }

    /**
     * Returns the flight's points in whatever order SQLite yields them, since the query has no
     * ORDER BY; an unknown flight gives an empty list.
     */
    fun getFlightLogPoints(flightPlanId: Int): List<FlightLogPoint> {
        val flightLogPoints = mutableListOf<FlightLogPoint>()
        try {
            // The id is bound as text; flight_id has INTEGER affinity, so SQLite converts the
            // argument before comparing, and "42" matches the stored 42.
            val cursor = db.readableDatabase.rawQuery(SQL_GET_FLIGHT_LOG_POINTS_BY_FLIGHT_ID, arrayOf(flightPlanId.toString()))
            // use closes the cursor even when building a point throws.
            cursor.use {
                // moveToFirst returns false on an empty result and skips the loop; the do-while
                // reads the current row before advancing.
                if (it.moveToFirst()) {
                    do {
                        flightLogPoints.add(initFlightLogPointFromCursor(it))
                    } while (it.moveToNext())
                }
            }
        } catch (e: Exception) {
            // Any failure is only logged, and the points read before it are still returned, so a
            // caller cannot tell a partial list from a complete one.
            LogUtils.LOGD(TAG, e.message)
        }
        return flightLogPoints
    }

    /**
     * Creates the table, then replays the upgrade steps from version 1; step 28 runs the same
     * CREATE TABLE IF NOT EXISTS again and changes nothing.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_TABLE)
        onUpgrade(db, 1)
    }

    /**
     * Example: oldVersion 27 reaches step 28 and creates the table, oldVersion 28 to 69 runs no
     * statement, and oldVersion 70 or above gives an empty range.
     */
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
        // walk through every version after oldVersion up to 70; the table is created at version 28
        for (version in oldVersion + 1..70) {
            when (version) {
                // IF NOT EXISTS keeps this from failing when onCreate has already made the table.
                28 -> db.execSQL(SQL_CREATE_TABLE)
                else -> {}
            }
        }
    }

    /**
     * Replaces all of the flight's points: the old rows are removed first, so an empty list clears
     * the flight. The delete and all inserts run in one transaction. A failed insert rolls back
     * the whole refresh and keeps the old points.
     */
    fun refreshFlightLogPoints(flightLogPoints: List<FlightLogPoint>, flightPlanId: Int) {
        // The transaction is begun and ended on this handle; the delete and the inserts fetch
        // writableDatabase themselves and reach the same database.
        val database = db.writableDatabase
        database.beginTransaction()
        try {
            deleteFlightLogPointsForFlight(flightPlanId)
            // insert reports failure by returning -1 rather than throwing, so the loop records it
            // here and keeps going through the remaining points.
            var allInserted = true
            flightLogPoints.forEach {
                if (insertFlightLogPoint(it, flightPlanId) == -1L) allInserted = false
            }
            // Without this mark, endTransaction discards every change since beginTransaction, the
            // delete included.
            if (allInserted) database.setTransactionSuccessful()
        } finally {
            // In finally so the transaction is closed even when an insert throws; the exception
            // still propagates to the caller.
            database.endTransaction()
        }
    }

    /**
     * Rewrites every column of the row whose _pk equals logPoint.pk, flight_id included, taken
     * from logPoint.flightId; a pk that matches no row changes nothing.
     */
    fun updateFlightLogPoint(logPoint: FlightLogPoint) {
        try {
            val db = db.writableDatabase
            db.update(
                Table.NAME,
                getContentValues(logPoint, logPoint.flightId.toInt()),
                Table.COL_PK + " = " + logPoint.pk,
                null
            )
        } catch (e: NumberFormatException) {
            // Only a NumberFormatException is caught: if flightId cannot become an Int, nothing is
            // written and the failure is only logged. Database errors are not caught here.
            LogUtils.LOGD(TAG, e.message)
        }
    }

}
