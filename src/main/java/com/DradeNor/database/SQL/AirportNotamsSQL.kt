/*
 * Keeps a local SQLite copy of NOTAM and SNOWTAM records, grouped by airport URN. saveNotams
 * replaces an airport's whole set inside one transaction and stamps every row with the same save
 * time. getNotams reads that set back and turns each row into a Notam through initNotamFromCursor,
 * which picks the builder from the stored type. deleteNotams drops the sets of several airports at
 * once. onCreate and onUpgrade set up the table and its URN index through a loop over schema
 * version steps.
 */
package com.DradeNor.database.SQL

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import apinew.model.Notam

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import utils.LogUtils

/**
 * The data methods get a database from db on each call. onCreate and onUpgrade act only on the
 * SQLiteDatabase passed in, so they can run inside the helper's own create and upgrade callbacks.
 */
class AirportNotamsSQL(@JvmField val db: SQLiteOpenHelper) {
    companion object {
        @JvmField
        val TAG: String = AirportNotamsSQL::class.java.simpleName

        /**
         * Column defaults apply only to columns left out of an insert. saveNotams puts every
         * column, so a null property is stored as NULL, not ''. There is no key, so a repeated
         * notam_id for one airport is stored as a separate row.
         */
        const val SQL_CREATE_TABLE = "" +
                "CREATE TABLE IF NOT EXISTS ${Table.NAME} \n" +
                "( \n" +
                "    ${Table.COL_AIRPORT_URN} TEXT DEFAULT '', \n" +
                "    ${Table.COL_NOTAM_ID} TEXT DEFAULT '', \n" +
                "    ${Table.COL_TYPE} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_Q} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_B} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_C} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_A} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_D} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_E} TEXT DEFAULT '', \n" +
                "    ${Table.COL_DLM} INTEGER DEFAULT 0,   \n" +
                "    ${Table.COL_ITEM_F} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_G} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_H} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_I} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_J} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_K} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_L} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_M} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_N} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_O} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_P} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_R} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_S} TEXT DEFAULT '', \n" +
                "    ${Table.COL_ITEM_T} TEXT DEFAULT ''\n" +
                ")"

        /**
         * SELECT * works here because initNotamFromCursor finds columns by name. With no ORDER BY,
         * rows come back in whatever order SQLite yields.
         */
        const val SQL_GET_NOTAMS_FOR_AIRPORT = "" +
                "SELECT * \n" +
                "FROM ${Table.NAME} \n" +
                "WHERE ${Table.COL_AIRPORT_URN} = ?"

        /**
         * Both types are matched as substrings of the uppercased stored type. "SNOWTAM" does not
         * contain "NOTAM" (its letters run N-O-W-T-A-M), so the two checks never overlap.
         */
        const val TYPE_NOTAM = "NOTAM"
        const val TYPE_SNOWTAM = "SNOWTAM"
    }

    object Table {
        const val NAME = "airports_notams"

        const val COL_AIRPORT_URN = "airports_urn"
        const val COL_NOTAM_ID = "notam_id"
        const val COL_TYPE = "type"
        const val COL_ITEM_Q = "ItemQ"
        const val COL_ITEM_B = "ItemB"
        const val COL_ITEM_C = "ItemC"
        const val COL_ITEM_A = "ItemA"
        const val COL_ITEM_D = "ItemD"
        const val COL_ITEM_E = "ItemE"
        const val COL_DLM = "dlm"

        const val COL_ITEM_F = "ItemF"
        const val COL_ITEM_G = "ItemG"
        const val COL_ITEM_H = "ItemH"
        const val COL_ITEM_I = "ItemI"
        const val COL_ITEM_J = "ItemJ"
        const val COL_ITEM_K = "ItemK"
        const val COL_ITEM_L = "ItemL"
        const val COL_ITEM_M = "ItemM"
        const val COL_ITEM_N = "ItemN"
        const val COL_ITEM_O = "ItemO"
        const val COL_ITEM_P = "ItemP"
        const val COL_ITEM_R = "ItemR"
        const val COL_ITEM_S = "ItemS"
        const val COL_ITEM_T = "ItemT"
    }

    /**
     * Removes every row whose URN is in the array. A null or empty array does nothing. For
     * example, ["EGLL", "O'X"] gives the clause airports_urn IN ('EGLL','O''X').
     */
    fun deleteNotams(airportsUrns: Array<String>?) {
        if (airportsUrns.isNullOrEmpty()) {
            return
        }
        // Each URN becomes an SQL string literal with embedded quotes doubled
        val quotedUrns = airportsUrns.joinToString(",") { "'${it.replace("'", "''")}'" }
        val writableDB = db.writableDatabase
        writableDB.delete(Table.NAME, "${Table.COL_AIRPORT_URN} IN ($quotedUrns)", null)
    }

    /**
     * Returns the airport's rows in cursor order. An entry is null when its stored type matches
     * neither NOTAM nor SNOWTAM. Any exception is logged and the list built so far is returned, so
     * a failure gives an empty or partial list instead of a throw.
     */
    fun getNotams(airportUrn: String): List<Notam?> {
        val notamsList = ArrayList<Notam?>()
        try {
            val selectionArgs: Array<String> = arrayOf(airportUrn)
            val readableDB = db.readableDatabase
            val cursor: Cursor = readableDB.rawQuery(SQL_GET_NOTAMS_FOR_AIRPORT, selectionArgs)
            // use closes the cursor even when building a Notam throws partway through.
            cursor.use { c ->
                if (c.moveToFirst()) {
                    do {
                        notamsList.add(initNotamFromCursor(c))
                    } while (c.moveToNext())
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }
        return notamsList.toList()
    }

    /**
     * Running the steps from version 1 means step 34 runs on a new database and adds the URN
     * index. The repeated CREATE TABLE there does nothing because of IF NOT EXISTS.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_TABLE)
        onUpgrade(db, 1)
    }

    /**
     * Applies each version step from oldVersion + 1 through 70 in order. For example, oldVersion
     * 30 runs steps 31..70, and only 34 acts. A database already at 34 or later gets no change
     * here.
     */
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
        for (i in oldVersion + 1..70) {
            when (i) {
                34 -> {
                    db.execSQL(SQL_CREATE_TABLE)
                    db.execSQL("CREATE INDEX IF NOT EXISTS notam_airports_urn ON ${Table.NAME}(${Table.COL_AIRPORT_URN})")
                }
            }
        }
    }

    /**
     * Replaces all stored rows for one airport. A blank URN or a null or empty list only logs, and
     * the existing rows stay untouched.
     */
    fun saveNotams(airportUrn: String, notams: List<Notam>?) {
        if (airportUrn.isEmpty() || notams.isNullOrEmpty()) {
            LogUtils.LOGD(TAG, "saveNotams: Cannot perform the operation! All the params are required!")
            return
        }
        val writableDB = db.writableDatabase
        // The delete and all inserts share one transaction. If any insert returns -1, the early
        // return skips setTransactionSuccessful, so endTransaction in finally rolls everything
        // back, the delete included.
        writableDB.beginTransaction()
        try {
        writableDB.delete(Table.NAME, "${Table.COL_AIRPORT_URN} = ?", arrayOf(airportUrn))
        // One timestamp covers the whole batch. It is written as a string, but the INTEGER
        // column's affinity stores it as a number, which initNotamFromCursor reads with getLong.
        val timeStamp = Calendar.getInstance().timeInMillis.toString()
        val vals = ContentValues()
        for (notam in notams) {
            // The same ContentValues is reused, so it is cleared before each notam is filled in.
            vals.clear()
            vals.put(Table.COL_AIRPORT_URN, airportUrn)
            vals.put(Table.COL_NOTAM_ID, notam.notamId)
            vals.put(Table.COL_TYPE, notam.type)
            vals.put(Table.COL_ITEM_Q, notam.itemQ)
            vals.put(Table.COL_ITEM_B, notam.itemB)
            vals.put(Table.COL_ITEM_C, notam.itemC)
            vals.put(Table.COL_ITEM_A, notam.itemA)
            vals.put(Table.COL_ITEM_D, notam.itemD)
            vals.put(Table.COL_ITEM_E, notam.itemE)
            vals.put(Table.COL_DLM, timeStamp)
            vals.put(Table.COL_ITEM_F, notam.itemF)
            vals.put(Table.COL_ITEM_G, notam.itemG)
            vals.put(Table.COL_ITEM_H, notam.itemH)
            vals.put(Table.COL_ITEM_I, notam.itemI)
            vals.put(Table.COL_ITEM_J, notam.itemJ)
            vals.put(Table.COL_ITEM_K, notam.itemK)
            vals.put(Table.COL_ITEM_L, notam.itemL)
            vals.put(Table.COL_ITEM_M, notam.itemM)
            vals.put(Table.COL_ITEM_N, notam.itemN)
            vals.put(Table.COL_ITEM_O, notam.itemO)
            vals.put(Table.COL_ITEM_P, notam.itemP)
            vals.put(Table.COL_ITEM_R, notam.itemR)
            vals.put(Table.COL_ITEM_S, notam.itemS)
            vals.put(Table.COL_ITEM_T, notam.itemT)
            if (writableDB.insert(Table.NAME, null, vals) == -1L) {
                return
            }
        }
        writableDB.setTransactionSuccessful()
        } finally {
            writableDB.endTransaction()
        }
    }

    /**
     * Uppercases the type with Locale.US so that a stored "snowtam" still matches, and chooses a
     * builder by substring. For example, "NOTAMR" takes the NOTAM branch, which reads only items
     * Q, B, C, A, D and E, while SNOWTAM rows also read F through T. Any other type is logged and
     * gives null.
     */
    private fun initNotamFromCursor(cursor: Cursor): Notam? {
        val type = cursor.getString(cursor.getColumnIndex(Table.COL_TYPE)).uppercase(Locale.US)
        val notamId = cursor.getString(cursor.getColumnIndex(Table.COL_NOTAM_ID))
        val itemQ = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_Q))
        val itemB = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_B))
        val itemC = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_C))
        val itemA = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_A))
        val itemD = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_D))
        val itemE = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_E))
        val dlm = cursor.getLong(cursor.getColumnIndex(Table.COL_DLM))
        val airportsUrn = cursor.getString(cursor.getColumnIndex(Table.COL_AIRPORT_URN))
        return when {
            type.contains(TYPE_NOTAM) -> {
                Notam.Builder().createNotam(notamId, type, itemQ, itemB, itemC, itemA, itemD, itemE, dlm, airportsUrn)
            }
            type.contains(TYPE_SNOWTAM) -> {
                val itemF = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_F))
                val itemG = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_G))
                val itemH = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_H))
                val itemI = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_I))
                val itemJ = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_J))
                val itemK = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_K))
                val itemL = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_L))
                val itemM = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_M))
                val itemN = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_N))
                val itemO = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_O))
                val itemP = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_P))
                val itemR = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_R))
                val itemS = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_S))
                val itemT = cursor.getString(cursor.getColumnIndex(Table.COL_ITEM_T))
                Notam.Builder().createSnowtam(notamId, type, itemQ, itemB, itemC, itemA, itemD, itemE, dlm, airportsUrn, itemF, itemG, itemH, itemI, itemJ, itemK, itemL, itemM, itemN, itemO, itemP, itemR, itemS, itemT)
            }
            else -> {
                LogUtils.LOGE(TAG, "Unknown NOTAM type: $type")
                null
            }
        }
    }
}
