/*
 * Stores country label points in a local SQLite table and hands them to the map as marker objects.
 * The schema is built through onUpgrade, and onCreate runs it over its whole version range.
 * refreshTable refills the table from a separate database file that is attached under the alias
 * newCountries. getCountriesInSector reads a lat/lon box and turns each row into a COUNTRY
 * MapObjectInfo, and isTableEmpty is a cheap check that can run before such queries. Every read
 * and write goes through the SQLiteOpenHelper passed to the constructor.
 */
package com.DradeNor.database.SQL

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location

import com.DradeNor.database.DbHelper
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType

import utils.LogUtils

class CountriesSQL(val db: SQLiteOpenHelper) {

    /* Table info*/
    object Table {
        const val NAME = "countries"

        const val COL_ID = "_id"
        const val COL_METADATA = "metadata"
        const val COL_LAT = "lat"
        const val COL_LON = "lon"
        const val COL_WEIGHT = "weight"
    }

    companion object {
        /**
         * Caps the rows a single sector query returns; with the weight-descending order, only the
         * 20 heaviest countries in a box reach the map.
         */
        const val LIMIT_COUNTRIES = 20

        const val SQL_CLEAR_TABLE = "DELETE FROM ${Table.NAME}"

        /**
         * The source file path is bound to the ? placeholder, and the transfer and detach
         * statements refer to the alias newCountries.
         */
        const val SQL_ATTACH_DATABASE = "ATTACH DATABASE ? AS newCountries"

        const val SQL_DETACH_DATABASE = "DETACH DATABASE newCountries"

        /**
         * Copies columns by position: id, metadata, latitude, longitude and weight from
         * newCountries.country_labels fill _id, metadata, lat, lon and weight, so both column
         * lists must keep the same order.
         */
        const val SQL_TRANSFER_TABLE =
            "INSERT INTO main.${Table.NAME}(${Table.COL_ID},${Table.COL_METADATA},${Table.COL_LAT},${Table.COL_LON},${Table.COL_WEIGHT})" +
                    "SELECT " +
                    "id, " +
                    "metadata, " +
                    "latitude, " +
                    "longitude, " +
                    "weight " +
                    "FROM newCountries.country_labels "

        const val SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS ${Table.NAME}" +
                    "(" +
                    "${Table.COL_ID} INTEGER PRIMARY KEY, " +
                    "${Table.COL_METADATA} VARCHAR(255) DEFAULT NULL, " +
                    "${Table.COL_LAT} DOUBLE DEFAULT NULL, " +
                    "${Table.COL_LON} DOUBLE DEFAULT NULL, " +
                    "${Table.COL_WEIGHT} INTEGER DEFAULT '0' " +
                    ")"

        /**
         * Composite index on lat then lon, serving the range filters that getCountriesInSector
         * applies to both columns.
         */
        const val SQL_CREATE_INDEX =
            "CREATE INDEX IF NOT EXISTS ${Table.NAME}_${Table.COL_LAT}_${Table.COL_LON} " +
                    "ON ${Table.NAME}(${Table.COL_LAT},${Table.COL_LON}) "

        /**
         * Ends with WHERE, so a condition string must be appended before the query can run.
         */
        const val SQL_GET_COUNTRIES_BY_SECTOR_ALL =
            "SELECT " +
                    "${Table.COL_ID}," +
                    "${Table.COL_METADATA}," +
                    "${Table.COL_LAT}," +
                    "${Table.COL_LON}," +
                    "${Table.COL_WEIGHT} " +
                    "FROM ${Table.NAME} " + "WHERE "

        /**
         * Fetching at most one id is enough to tell whether any row exists.
         */
        const val SQL_IS_TABLE_EMPTY =
            "SELECT ${Table.COL_ID} FROM ${Table.NAME} LIMIT 1"
    }

    //Check table is empty
    fun isTableEmpty(): Boolean {
        var countriesCursor: Cursor? = null
        // Starts as true and is set to false only in the branch below; an exception is logged and
        // leaves it unchanged.
        var result = true
        try {
            countriesCursor = db.readableDatabase.rawQuery(SQL_IS_TABLE_EMPTY, null)
            if (countriesCursor == null || countriesCursor.moveToFirst())
                result = false
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            countriesCursor?.close()
        }
        return result
    }

    //Get countries in sector
    fun getCountriesInSector(
        left: Double, top: Double,
        right: Double, bottom: Double
    ): ArrayList<MapObjectInfo> {

        val listOfMapObjectInfo = ArrayList<MapObjectInfo>()
        var cursor: Cursor? = null
        try {
            // Bounds are half-open: with bottom=40, top=50, left=10 and right=20, a row at lat 40
            // is kept and one at lat 50 is left out, so two sectors sharing an edge never both
            // return the same row.
            val sector =
                "${Table.COL_LAT}>=$bottom AND " +
                        "${Table.COL_LAT}<$top AND " +
                        "${Table.COL_LON}>=$left AND " +
                        "${Table.COL_LON}<$right "

            //Remark: we make the query using min or max lat or lon to reduce number of objects and safety
            val query =
                "$SQL_GET_COUNTRIES_BY_SECTOR_ALL$sector ORDER BY ${Table.COL_WEIGHT} DESC LIMIT $LIMIT_COUNTRIES"

            cursor = db.readableDatabase.rawQuery(query, null)

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    // The metadata text is read into id and passed as both string arguments that
                    // follow the type; _id and weight are selected but only weight matters,
                    // through the ORDER BY.
                    val id = cursor.getString(cursor.getColumnIndex(Table.COL_METADATA))

                    val lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT))

                    val lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON))

                    // The Location object serves only to carry the row's coordinates into
                    // MapObjectInfo.
                    val latlon = Location("").apply {
                        latitude = lat
                        longitude = lon
                    }
                    listOfMapObjectInfo.add(
                        MapObjectInfo(
                            MapObjectType.COUNTRY,
                            id,
                            id,
                            latlon,
                            0,
                            "",
                            null,
                            false
                        )
                    )

                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }

        return listOfMapObjectInfo
    }

    //SQL onCreate method
    fun onCreate(db: SQLiteDatabase) {
        // Running every step from 52 to 70 builds the current schema on a fresh database.
        onUpgrade(db, 52, 70)
    }

    //SQL onUpgrade method
    fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {

        if (oldVersion > newVersion) return

        // The range includes both ends, so each matching step runs once in ascending order; for
        // example, 53 to 60 runs only step 54.
        for (versionToMigrate in oldVersion..newVersion) {

            when (versionToMigrate) {

                52 -> {
                    db.execSQL(SQL_CREATE_TABLE)
                    db.execSQL(SQL_CREATE_INDEX)
                }

                54 -> {
                    db.run {
                        // Same index as step 52; IF NOT EXISTS turns this into a no-op where the
                        // index is already present.
                        execSQL(
                            "CREATE INDEX IF NOT EXISTS ${Table.NAME}_${Table.COL_LAT}_${Table.COL_LON} " +
                                    "ON ${Table.NAME}(${Table.COL_LAT}, ${Table.COL_LON}) "
                        )
                    }
                }

            }
        }
    }

    //SQL Fill table with another db
    fun refreshTable(countriesDbPath: String) {
        // Hands the source path and the attach, clear, transfer and detach statements to
        // DbHelper.copyFromAttached on the writable database.
        DbHelper.copyFromAttached(db.writableDatabase, SQL_ATTACH_DATABASE, countriesDbPath, SQL_CLEAR_TABLE, SQL_TRANSFER_TABLE, SQL_DETACH_DATABASE)
    }

}
