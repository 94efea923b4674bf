/*
 * Caches one weather record per airport URN in SQLite: raw and decoded METAR and TAF, their
 * alternate forms and flags, winds, and a save time. saveWeather replaces the airport's row,
 * getWeather rebuilds a Weather from it, and deleteWeather removes the rows of several airports.
 * onCreate and onUpgrade share a version-step loop in which step 34 creates the table.
 */
package com.DradeNor.database.SQL

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import apinew.model.weather.Weather

import utils.LogUtils

class AirportWeatherSQL(@JvmField val db: SQLiteOpenHelper) {

    companion object {
        /**
         * The primary key on the URN allows at most one row per airport, which is why saveWeather
         * deletes before it inserts. The dlm and flag columns have no default.
         */
        const val SQL_CREATE_TABLE = "" +
                "CREATE TABLE IF NOT EXISTS ${Table.NAME} \n" +
                "( \n" +
                "    ${Table.COL_AIRPORT_URN} TEXT DEFAULT '', \n" +
                "    ${Table.COL_DLM} INTEGER, \n" +
                "    ${Table.COL_METAR} TEXT DEFAULT '', \n" +
                "    ${Table.COL_IS_ALT_METAR} INTEGER, \n" +
                "    ${Table.COL_ALT_METAR} TEXT DEFAULT '', \n" +
                "    ${Table.COL_METAR_DECODED} TEXT DEFAULT '', \n" +
                "    ${Table.COL_TAF} TEXT DEFAULT '', \n" +
                "    ${Table.COL_IS_ALT_TAF} INTEGER, \n" +
                "    ${Table.COL_ALT_TAF} TEXT DEFAULT '', \n" +
                "    ${Table.COL_TAF_DECODED} TEXT DEFAULT '', \n" +
                "    ${Table.COL_WINDS} TEXT DEFAULT '', \n" +
                "    PRIMARY KEY (${Table.COL_AIRPORT_URN}) \n" +
                ")"

        /**
         * Lists the columns explicitly, and getWeather still finds each one by name.
         */
        const val SQL_GET_WEATHER_FOR_AIRPORT = "" +
                "SELECT \n" +
                "    ${Table.COL_AIRPORT_URN}, \n" +
                "    ${Table.COL_DLM}, \n" +
                "    ${Table.COL_METAR}, \n" +
                "    ${Table.COL_IS_ALT_METAR}, \n" +
                "    ${Table.COL_ALT_METAR}, \n" +
                "    ${Table.COL_METAR_DECODED}, \n" +
                "    ${Table.COL_TAF}, \n" +
                "    ${Table.COL_IS_ALT_TAF}, \n" +
                "    ${Table.COL_ALT_TAF}, \n" +
                "    ${Table.COL_TAF_DECODED}, \n" +
                "    ${Table.COL_WINDS} \n" +
                "FROM ${Table.NAME} \n" +
                "WHERE ${Table.COL_AIRPORT_URN} = ?"
    }

    object Table {
        const val NAME = "airports_weather"

        const val COL_AIRPORT_URN = "airports_urn"
        const val COL_DLM = "dlm"
        const val COL_METAR = "metar"
        const val COL_IS_ALT_METAR = "is_alt_metar"
        const val COL_ALT_METAR = "alt_metar"
        const val COL_METAR_DECODED = "metar_decoded"
        const val COL_TAF = "taf"
        const val COL_IS_ALT_TAF = "is_alt_taf"
        const val COL_ALT_TAF = "alt_taf"
        const val COL_TAF_DECODED = "taf_decoded"
        const val COL_WINDS = "winds"
    }

    /**
     * Same as the NOTAM delete: each URN is quoted with its quotes doubled and put into an IN
     * list. A null or empty array does nothing.
     */
    fun deleteWeather(airportsUrns: Array<String>?) {
        if (airportsUrns.isNullOrEmpty()) {
            return
        }
        // Each URN becomes an SQL string literal with embedded quotes doubled
        val quotedUrns = airportsUrns.joinToString(",") { "'${it.replace("'", "''")}'" }
        val writable = db.writableDatabase
        writable.delete(Table.NAME, "${Table.COL_AIRPORT_URN} IN ($quotedUrns)", null)
    }

    /**
     * Returns null for a null URN (no query is run), when no row exists, or after logging any
     * exception. Only the first row is read, and the primary key allows no more than one.
     */
    fun getWeather(airportUrn: String?): Weather? {
        return airportUrn?.let {
            try {
                val selectionArgs: Array<String> = arrayOf(it)
                val readableDB = db.readableDatabase
                val cursor: Cursor = readableDB.rawQuery(SQL_GET_WEATHER_FOR_AIRPORT, selectionArgs)
                cursor.use { c ->
                    if (c.moveToFirst()) {
                        val dlm = c.getLong(c.getColumnIndex(Table.COL_DLM))
                        val metar = c.getString(c.getColumnIndex(Table.COL_METAR))
                        val isAltMetar = c.getInt(c.getColumnIndex(Table.COL_IS_ALT_METAR))
                        val altMetar = c.getString(c.getColumnIndex(Table.COL_ALT_METAR))
                        val metarDecoded = c.getString(c.getColumnIndex(Table.COL_METAR_DECODED))
                        val taf = c.getString(c.getColumnIndex(Table.COL_TAF))
                        val isAltTaf = c.getInt(c.getColumnIndex(Table.COL_IS_ALT_TAF))
                        val altTaf = c.getString(c.getColumnIndex(Table.COL_ALT_TAF))
                        val tafDecoded = c.getString(c.getColumnIndex(Table.COL_TAF_DECODED))
                        val winds = c.getString(c.getColumnIndex(Table.COL_WINDS))
                        // The URN comes from the argument, not the column, and the WHERE equality
                        // makes the two the same.
                        Weather(airportUrn, dlm, metar, isAltMetar, altMetar, metarDecoded, taf, isAltTaf, altTaf, tafDecoded, winds)
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                LogUtils.LOGD("SQL_TAG", e.message)
                null
            }
        }
    }

    /**
     * Starting the steps at 34 makes the loop begin at 35, so step 34 is not repeated after
     * execSQL has already made the table.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_TABLE)
        onUpgrade(db, 34)
    }

    /**
     * Step 34 creates the table for databases upgrading from below 34. From 34 on, nothing runs.
     */
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
        for (i in oldVersion + 1..70) {
            when (i) {
                34 -> {
                    db.execSQL(SQL_CREATE_TABLE)
                }
            }
        }
    }

    /**
     * Does nothing when weather is null or the URN is null or empty. The delete and the insert are
     * two separate statements outside a transaction, and the insert's return value is not checked.
     */
    fun saveWeather(airportUrn: String?, weather: Weather?) {
        if (weather == null || airportUrn.isNullOrEmpty()) {
            return
        }
        db.writableDatabase.delete(Table.NAME, "${Table.COL_AIRPORT_URN} = ?", arrayOf(airportUrn))
        val vals = ContentValues()
        vals.put(Table.COL_AIRPORT_URN, airportUrn)
        // The save time in milliseconds goes in as a string, and the INTEGER affinity stores it as
        // a number for getLong.
        vals.put(Table.COL_DLM, System.currentTimeMillis().toString())
        vals.put(Table.COL_METAR, weather.getMetarRaw())
        vals.put(Table.COL_IS_ALT_METAR, weather.getIsAltMetar())
        vals.put(Table.COL_ALT_METAR, weather.getAltMetar())
        vals.put(Table.COL_METAR_DECODED, weather.getMetarDecodedStr())
        vals.put(Table.COL_TAF, weather.getTafRaw())
        vals.put(Table.COL_IS_ALT_TAF, weather.getIsAltTaf())
        vals.put(Table.COL_ALT_TAF, weather.getAltTaf())
        vals.put(Table.COL_TAF_DECODED, weather.getTafDecodedStr())
        vals.put(Table.COL_WINDS, weather.getWindsStr())
        db.writableDatabase.insert(Table.NAME, null, vals)
    }

}
