/*
 * Stores SidStar records in the sid_star table and reads them back, looked up by airport URN or by
 * one string that joins terminator and ident with a dot. initSidStarCursor turns one cursor row
 * into a SidStar for both read methods. insert and update each write a whole list inside a single
 * transaction, matching rows by ident. insert first deletes every ident in the list and then adds
 * all entries, while update removes entries flagged isDeleted and otherwise updates rows by ident,
 * inserting when none matched. onCreate builds the table; onUpgrade makes no changes.
 */
package com.DradeNor.database.SQL

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.DradeNor.database.model.SidStar

import utils.LogUtils

/**
 * The data methods open a readable or writable handle from this helper per call; onCreate and
 * onUpgrade use the SQLiteDatabase given to them instead.
 */
class SidStarSQL(@JvmField val db: SQLiteOpenHelper) {
    companion object {
        @JvmField
        val TAG = SidStarSQL::class.java.simpleName

        /**
         * sql create table
         */
        const val SQL_CREATE_TABLE = "" +
                "CREATE TABLE IF NOT EXISTS ${Table.NAME} \n" +
                "( \n" +
                "    ${Table.COL_ID} REAL PRIMARY KEY, \n" +
                "    ${Table.COL_IDENT} TEXT DEFAULT '', \n" +
                "    ${Table.COL_TERMINATOR} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ROUTE} TEXT DEFAULT NULL, \n" +
                "    ${Table.COL_RWY} TEXT DEFAULT NULL, \n" +
                "    ${Table.COL_MEA} TEXT DEFAULT NULL, \n" +
                "    ${Table.COL_MAA} TEXT DEFAULT NULL, \n" +
                "    ${Table.COL_SID} INTEGER, \n" +
                "    ${Table.COL_AIRPORT_URN} TEXT DEFAULT NULL, \n" +
                "    ${Table.COL_TERMINATOR_URN} TEXT DEFAULT NULL, \n" +
                "    ${Table.COL_ROUTE_URN} TEXT DEFAULT NULL, \n" +
                "    ${Table.COL_DISTANCE} DOUBLE DEFAULT 0 \n" +
                ") "

        /**
         * sql get sids stars for airport
         */
        const val SQL_GET_SID_STAR_BY_AIRPORT_URN = "" +
                "SELECT \n" +
                "    ${Table.COL_ID}, \n" +
                "    ${Table.COL_IDENT}, \n" +
                "    ${Table.COL_TERMINATOR}, \n" +
                "    ${Table.COL_ROUTE}, \n" +
                "    ${Table.COL_RWY}, \n" +
                "    ${Table.COL_MEA}, \n" +
                "    ${Table.COL_MAA}, \n" +
                "    ${Table.COL_SID}, \n" +
                "    ${Table.COL_AIRPORT_URN}, \n" +
                "    ${Table.COL_TERMINATOR_URN}, \n" +
                "    ${Table.COL_ROUTE_URN}, \n" +
                "    ${Table.COL_DISTANCE} \n" +
                "FROM ${Table.NAME} \n" +
                "WHERE ${Table.COL_AIRPORT_URN} = ?"

        /**
         * sql get sid_star by terminator and ident
         */
        const val SQL_GET_SID_STAR_BY_TERMINATOR_AND_IDENT = "" +
                "SELECT \n" +
                "    ${Table.COL_ID}, \n" +
                "    ${Table.COL_IDENT}, \n" +
                "    ${Table.COL_TERMINATOR}, \n" +
                "    ${Table.COL_ROUTE}, \n" +
                "    ${Table.COL_RWY}, \n" +
                "    ${Table.COL_MEA}, \n" +
                "    ${Table.COL_MAA}, \n" +
                "    ${Table.COL_SID}, \n" +
                "    ${Table.COL_AIRPORT_URN}, \n" +
                "    ${Table.COL_TERMINATOR_URN}, \n" +
                "    ${Table.COL_ROUTE_URN}, \n" +
                "    ${Table.COL_DISTANCE} \n" +
                "FROM ${Table.NAME} \n" +
                "WHERE ${Table.COL_TERMINATOR}||'.'||${Table.COL_IDENT} = ?"

        /**
         * sql for delete rnav sids stars
         */
        const val SQL_DELETE_SIDS_STARS = "" +
                "DELETE \n" +
                "FROM ${Table.NAME} \n" +
                "WHERE ${Table.COL_IDENT} = ?"
    }

    object Table {
        const val NAME = "sid_star"
        const val COL_ID = "_id"
        const val COL_IDENT = "ident"
        const val COL_TERMINATOR = "terminator"
        const val COL_ROUTE = "route"
        const val COL_RWY = "RWY"
        const val COL_MEA = "MEA"
        const val COL_MAA = "MAA"
        /**
         * Holds 1 or 0 as written by insert and update; initSidStarCursor reads true only for 1,
         * so any other stored value reads as false.
         */
        const val COL_SID = "SID"
        const val COL_AIRPORT_URN = "airport_urn"
        const val COL_TERMINATOR_URN = "terminator_urn"
        const val COL_ROUTE_URN = "route_urn"
        const val COL_DISTANCE = "distance"
    }

    /**
     * Columns are found by name, so the query must select all twelve of them, as both SELECT
     * strings do; values go in by position and must follow the SidStar constructor's order.
     */
    private fun initSidStarCursor(cursor: Cursor): SidStar {
        return SidStar(
            cursor.getLong(cursor.getColumnIndex(Table.COL_ID)),
            cursor.getString(cursor.getColumnIndex(Table.COL_IDENT)),
            cursor.getString(cursor.getColumnIndex(Table.COL_TERMINATOR)),
            cursor.getString(cursor.getColumnIndex(Table.COL_ROUTE)),
            cursor.getString(cursor.getColumnIndex(Table.COL_RWY)),
            cursor.getString(cursor.getColumnIndex(Table.COL_MEA)),
            cursor.getString(cursor.getColumnIndex(Table.COL_MAA)),
            cursor.getInt(cursor.getColumnIndex(Table.COL_SID)) == 1,
            cursor.getString(cursor.getColumnIndex(Table.COL_AIRPORT_URN)),
            cursor.getString(cursor.getColumnIndex(Table.COL_TERMINATOR_URN)),
            cursor.getString(cursor.getColumnIndex(Table.COL_ROUTE_URN)),
            cursor.getDouble(cursor.getColumnIndex(Table.COL_DISTANCE)),
        )
    }

    /**
     * The argument must equal terminator, a dot, then ident: terminator "ABC" with ident "X1"
     * matches "ABC.X1". Null or empty input returns null without querying, and when several rows
     * match, only the first one returned is used.
     */
    fun getSidStar(terminatorAndIdent: String?): SidStar? {
        var sidStar: SidStar? = null
        if (!terminatorAndIdent.isNullOrEmpty()) {
            try {
                val cursor = db.readableDatabase.rawQuery(SQL_GET_SID_STAR_BY_TERMINATOR_AND_IDENT, arrayOf(terminatorAndIdent))
                cursor.use {
                    if (it.moveToFirst()) {
                        sidStar = initSidStarCursor(cursor)
                    }
                }
            } catch (e: Exception) {
                // The error is logged and null is returned, which a caller cannot tell apart from
                // no match.
                LogUtils.LOGD(TAG, e.message)
            }
        }
        return sidStar
    }

    /**
     * Returns every row for the airport URN; the list is empty when none match, and it holds only
     * the rows read so far if the query fails, since errors are only logged.
     */
    fun getSidsStarsByAirportUrn(airportUrn: String): MutableList<SidStar> {
        val sidStarList = mutableListOf<SidStar>()
        try {
            val cursor = db.readableDatabase.rawQuery(SQL_GET_SID_STAR_BY_AIRPORT_URN, arrayOf(airportUrn))
            cursor.use {
                if (it.moveToFirst()) {
                    do {
                        sidStarList.add(initSidStarCursor(cursor))
                    } while (it.moveToNext())
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD(TAG, e.message)
        }
        return sidStarList
    }

    /**
     * A null or empty list does nothing. All deletes run before any insert, so two entries with
     * the same ident both survive: the second delete cannot remove the first entry's new row.
     */
    fun insert(sidStarList: List<SidStar>?) {
        if (!sidStarList.isNullOrEmpty()) {
            // One ContentValues is reused; every key is put again on each pass, so nothing carries
            // over from the previous entry.
            val values = ContentValues()
            val db = db.writableDatabase
            db.beginTransaction()
            try {
            // Removes all existing rows with each entry's ident, including rows for other airports
            // or terminators that share that ident.
            for (sidStar in sidStarList) db.execSQL(SQL_DELETE_SIDS_STARS, arrayOf(sidStar.ident))
            for (sidStar in sidStarList) {
                values.put(Table.COL_IDENT, sidStar.ident)
                values.put(Table.COL_TERMINATOR, sidStar.terminator)
                values.put(Table.COL_ROUTE, sidStar.route)
                values.put(Table.COL_RWY, sidStar.rwy)
                values.put(Table.COL_MEA, sidStar.mea)
                values.put(Table.COL_MAA, sidStar.maa)
                values.put(Table.COL_SID, if (sidStar.sid) 1 else 0)
                values.put(Table.COL_AIRPORT_URN, sidStar.airportUrn)
                values.put(Table.COL_TERMINATOR_URN, sidStar.terminatorURN)
                values.put(Table.COL_ROUTE_URN, sidStar.routeURN)
                values.put(Table.COL_DISTANCE, sidStar.distance)
                db.insert(Table.NAME, null, values)
            }
            // Reached only if no statement threw; an exception skips it, so endTransaction rolls
            // back all the deletes and inserts, and the exception propagates.
            db.setTransactionSuccessful()
            } finally {
            db.endTransaction()
            }
        }
    }

    /**
     * Creates the table only; unlike the flight log table, no version steps follow.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_TABLE)
    }

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
    }

    /**
     * A null or empty list does nothing; otherwise the whole list is applied in one transaction,
     * in list order.
     */
    fun update(sidStarList: List<SidStar>?) {
        if (!sidStarList .isNullOrEmpty()) {
            val values = ContentValues()
            val db = db.writableDatabase
            db.beginTransaction()
            try {
            db.execSQL(SQL_DELETE_SIDS_STARS)
            for (sidStar in sidStarList) {
                if (sidStar.isDeleted) {
                    // Deletes every row with this ident, then moves on, since nothing is written
                    // for a deleted entry.
                    db.delete(Table.NAME, "${Table.COL_IDENT} = ?", arrayOf(sidStar.ident))
                    continue
                }
                // Empties the map left by the previous entry before it is refilled.
                values.clear()
                values.put(Table.COL_IDENT, sidStar.ident)
                values.put(Table.COL_TERMINATOR, sidStar.terminator)
                values.put(Table.COL_ROUTE, sidStar.route)
                values.put(Table.COL_RWY, sidStar.rwy)
                values.put(Table.COL_MEA, sidStar.mea)
                values.put(Table.COL_MAA, sidStar.maa)
                values.put(Table.COL_SID, if (sidStar.sid) 1 else 0)
                values.put(Table.COL_AIRPORT_URN, sidStar.airportUrn)
                values.put(Table.COL_TERMINATOR_URN, sidStar.terminatorURN)
                values.put(Table.COL_ROUTE_URN, sidStar.routeURN)
                values.put(Table.COL_DISTANCE, sidStar.distance)

                // if the sids star should be updated but it doesn't exist yet, create it
                if (db.update(Table.NAME, values, "${Table.COL_IDENT} = ?", arrayOf(sidStar.ident)) == 0) {
                    db.insert(Table.NAME, null, values)
                }
            }
            // Committing needs every statement before it to finish without throwing; otherwise the
            // finally block rolls back all of this call's changes.
            db.setTransactionSuccessful()
            } finally {
            db.endTransaction()
            }
        }
    }

}
