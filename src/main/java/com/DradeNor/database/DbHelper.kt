/*
 * Opens the app's SQLite database through SQLiteOpenHelper and hands table work to table helper
 * objects, each built with this helper. On first open, onCreate asks the helpers to create their
 * tables. On a version change, onUpgrade runs each listed helper's upgrade with the old version,
 * then runs version-gated steps here: deleting obsolete database files, dropping retired tables,
 * rewriting the saved AIRAC string and moving briefing pack PDFs into per-flight folders. The
 * refresh methods forward the path of a downloaded database file to the matching table helper, and
 * copyFromAttached is a shared attach, replace and detach routine for such files.
 */
package com.DradeNor.database

import lorrevio.App

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.text.TextUtils

import com.DradeNor.activity.data.AiracUtils
import com.DradeNor.database.SQL.AirBPSQL
import com.DradeNor.database.SQL.AircraftSQL
import com.DradeNor.database.SQL.AirportDocsSQL
import com.DradeNor.database.SQL.AirportNotamsSQL
import com.DradeNor.database.SQL.AirportSearchSQL
import com.DradeNor.database.SQL.AirportWeatherSQL
import com.DradeNor.database.SQL.AirportsSQL
import com.DradeNor.database.SQL.AirwaysNatSQL
import com.DradeNor.database.SQL.AirwaysSQL
import com.DradeNor.database.SQL.BaseDataSQL
import com.DradeNor.database.SQL.BriefingPackDocsSQL
import com.DradeNor.database.SQL.ChartsSQL
import com.DradeNor.database.SQL.CitiesSQL
import com.DradeNor.database.SQL.CountriesSQL
import com.DradeNor.database.SQL.CrewSQL
import com.DradeNor.database.SQL.DataSynchronizationSQL
import com.DradeNor.database.SQL.DownloadTasksSQL
import com.DradeNor.database.SQL.FilingAddressesSQL
import com.DradeNor.database.SQL.FlightLogSQL
import com.DradeNor.database.SQL.FlightPlanSQL
import com.DradeNor.database.SQL.FlightsListSQL
import com.DradeNor.database.SQL.RouteParserSQL
import com.DradeNor.database.SQL.ShopItemsSQL
import com.DradeNor.database.SQL.SidStarSQL
import com.DradeNor.database.SQL.SubscriptionsSQL
import com.DradeNor.database.SQL.TrackingSQL
import com.DradeNor.database.SQL.UserSQL
import com.DradeNor.database.SQL.UserWaypointsSQL
import com.DradeNor.database.SQL.VrpPointsSQL
import com.DradeNor.database.SQL.WaypointsSQL
import com.DradeNor.routeparser.RoutePartProviderSQL

import java.io.File

import utils.CommonUrls
import utils.LogUtils
import utils.Utils

/**
 * A null or empty databaseName opens DB_NAME; any other name opens a separate file with the same
 * version and the same create and upgrade hooks.
 */
class DbHelper(context: Context?, databaseName: String?) :
    SQLiteOpenHelper(context, if (TextUtils.isEmpty(databaseName)) DB_NAME else databaseName, null, DB_VERSION) {
    /**
     * Every table helper receives this DbHelper. A new helper must also be added to onCreate and
     * onUpgrade below, or its tables are never created or upgraded.
     */
    val airportsSQL = AirportsSQL(this)
    val waypointsSQL = WaypointsSQL(this)
    val vrpPointsSQL = VrpPointsSQL(this)
    val airwaysSQL = AirwaysSQL(this)
    val airwaysNatSQL = AirwaysNatSQL(this)
    val citiesSQL = CitiesSQL(this)
    val subscriptionsSQL = SubscriptionsSQL(this)
    val productsSQL = ShopItemsSQL(this)
    val baseDataSQL = BaseDataSQL(this)
    val downloadTaskSQL = DownloadTasksSQL(this)
    val airportSearchSQL = AirportSearchSQL(this)
    val briefingPackDocsSQL = BriefingPackDocsSQL(this)
    val aircraftSQL = AircraftSQL(this)
    val crewSQL = CrewSQL(this)
    val flightPlanSQL = FlightPlanSQL(this)
    val flightsListSQL = FlightsListSQL(this)
    val flightLogSQL = FlightLogSQL(this)
    val trackingSQL = TrackingSQL(this)
    val routeParserSQL = RouteParserSQL(this)
    val routePartProviderSQL = RoutePartProviderSQL(this)
    val userSQL = UserSQL(this)
    val chartsSQL = ChartsSQL(this)
    val userWaypointsSQL = UserWaypointsSQL(this)
    val dataSynchronizationSQL = DataSynchronizationSQL(this)
    val airportDocsSQL = AirportDocsSQL(this)
    val airportWeatherSQL = AirportWeatherSQL(this)
    val airportNotamsSQL = AirportNotamsSQL(this)
    val countriesSQL = CountriesSQL(this)
    val airBPSQL = AirBPSQL(this)
    val sidStarSQL = SidStarSQL(this)
    val filingAddressesSQL = FilingAddressesSQL(this)

    companion object {
        @JvmField
        val TAG = DbHelper::class.java.simpleName
        // Tag for the log lines written when reading briefing_pack_docs fails.
        const val SQL_TAG = "SQL_TAG"

        // This value must be incremented each time the schema is changed
        const val DB_VERSION = 70
        // Versions at which one-time steps in onUpgrade run. A step fires when the upgrade crosses
        // its number, that is oldVersion < N <= newVersion; for example, upgrading from 60 to 70
        // runs the steps for 62 and 63 but not 56. DB_VERSION_DELETE_DOCS is checked against
        // newVersion only.
        const val DB_VERSION_MIGRATE_BP_DOCS = 63
        const val DB_VERSION_TO_FIX_AIRAC_DATE = 62
        const val DB_VERSION_DELETE_DOCS = 66
        const val MIGRATION_TO_WG = 56
        const val AEROPLATES_DB_NAME = "Aeroplates.db"
        // Default file name opened by the constructor when no database name is given.
        const val DB_NAME = "rr_main.sqlite"
        const val OLD_WAYPOINTS_DB_NAME = "waypoints.sqlite"
        const val OLD_DATA_DB_NAME = "maps.db"
        const val OLD_AIRWAYS_DB_NAME = "Airways.sqlite"

        // Directory of this app's databases, computed once from the app context when the class
        // loads. API 17 and up reads applicationInfo.dataDir; older devices build
        // /data/data/<package>/databases/. The trailing slash lets callers append a file name
        // directly.
        @JvmField
        var DB_PATH: String =
            if (Build.VERSION.SDK_INT >= 17) App.getAppContext().applicationInfo.dataDir + "/databases/" else "/data/data/" + App.getAppContext().packageName + "/databases/"

        /**
         * Replaces a table's rows with those of the database file at path. SQLite refuses ATTACH and
         * DETACH inside an open transaction, so the file is attached before the transaction and
         * detached after it; the delete and the copy share the transaction and commit together.
         */
        @JvmStatic
        fun copyFromAttached(db: SQLiteDatabase, attach: String, path: String, delete: String, copy: String, detach: String) {
            // The attach statement takes the file path as its only bound argument; the alias and
            // the table names live in the caller's SQL strings.
            db.execSQL(attach, arrayOf(path))
            try {
                // If delete or copy throws, endTransaction runs without setTransactionSuccessful,
                // so both are rolled back and the table keeps its old rows.
                db.beginTransaction()
                try {
                    db.execSQL(delete)
                    db.execSQL(copy)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            } finally {
                // Detach runs even after a failed copy, so the alias is free for the next attach;
                // SQLite rejects attaching under an alias already in use.
                db.execSQL(detach)
            }
        }

        // Deletes a named file under the storage root plus the maps path. An empty name is logged
        // and ignored, and a missing file is a no-op. Exceptions are swallowed so an upgrade
        // continues even when a file cannot be removed.
        @JvmStatic
        fun deleteOldDb(fileName: String) {
            if (fileName.isEmpty()) {
                LogUtils.LOGD(TAG, "deleteOldDb: fileName can't be empty!")
                return
            }
            try {
                val fileToDelete = File(Utils.getStorage() + CommonUrls.localPathMaps + fileName)
                if (fileToDelete.exists()) {
                    fileToDelete.delete()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * SQLiteOpenHelper calls this only for a database with no version yet, and each helper creates
     * its tables in this order. airportSearchSQL, flightsListSQL, routeParserSQL and
     * routePartProviderSQL are not called here or in onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {
        airportsSQL.onCreate(db)
        airwaysSQL.onCreate(db)
        airwaysNatSQL.onCreate(db)
        waypointsSQL.onCreate(db)
        vrpPointsSQL.onCreate(db)
        citiesSQL.onCreate(db)
        subscriptionsSQL.onCreate(db)
        productsSQL.onCreate(db)
        baseDataSQL.onCreate(db)
        downloadTaskSQL.onCreate(db)
        briefingPackDocsSQL.onCreate(db)
        aircraftSQL.onCreate(db)
        crewSQL.onCreate(db)
        flightPlanSQL.onCreate(db)
        flightLogSQL.onCreate(db)
        trackingSQL.onCreate(db)
        userSQL.onCreate(db)
        chartsSQL.onCreate(db)
        userWaypointsSQL.onCreate(db)
        dataSynchronizationSQL.onCreate(db)
        airportDocsSQL.onCreate(db)
        airportWeatherSQL.onCreate(db)
        airportNotamsSQL.onCreate(db)
        countriesSQL.onCreate(db)
        airBPSQL.onCreate(db)
        sidStarSQL.onCreate(db)
        filingAddressesSQL.onCreate(db)
    }

    /**
     * Reads every briefing_pack_docs row as (flight, title, document_id). If the query itself
     * fails, for example because the table is absent, the list comes back empty. If reading fails
     * partway, the rows read so far are returned. use closes the cursor in both cases.
     */
    private fun fetchBriefingPacksDocs(db: SQLiteDatabase): List<Triple<String, String, String>> {
        val briefingPackDocs = mutableListOf<Triple<String, String, String>>()
        val query: Cursor
        try {
            query = db.rawQuery("SELECT flight, title, document_id FROM briefing_pack_docs", null)
        } catch (e: Exception) {
            LogUtils.LOGD(SQL_TAG, e.message)
            return briefingPackDocs
        }
        try {
            query.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        briefingPackDocs.add(
                            Triple(
                                cursor.getString(cursor.getColumnIndex("flight")),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("document_id"))
                            )
                        )
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LogUtils.LOGD(SQL_TAG, e.message)
            return briefingPackDocs
        }
        return briefingPackDocs
    }

    /**
     * Moves PDFs from the shared old folder into per-flight folders and drops the flight id from
     * the name. Example: docId "D7" and flight "F1" turn old file D7F1.pdf into D7.pdf inside
     * getBriefingPackDocsDir("F1"). When docId is empty, the title takes its place. Nothing
     * happens if the old folder does not exist.
     */
    private fun migrateBriefingPackDocuments(db: SQLiteDatabase) {
        val oldBPDocsDir = Utils.getBriefingPackDocsDir()
        if (oldBPDocsDir.exists()) {
            val docsDetails = fetchBriefingPacksDocs(db)
            val keptFiles = mutableSetOf<File>()
            // The destructuring order matches the SELECT column order: flight, title, document_id.
            for ((flightId, docTitle, docId) in docsDetails) {
                val oldFileName: String
                val newFileName: String
                if (TextUtils.isEmpty(docId)) {
                    oldFileName = docTitle + flightId + ".pdf"
                    newFileName = docTitle + ".pdf"
                } else {
                    oldFileName = docId + flightId + ".pdf"
                    newFileName = docId + ".pdf"
                }
                val oldPdf = File(oldBPDocsDir, oldFileName)
                if (oldPdf.exists()) {
                    val newPdf = File(Utils.getBriefingPackDocsDir(flightId), newFileName)
                    if (oldPdf.renameTo(newPdf)) {
                        oldPdf.delete()
                    } else {
                        keptFiles.add(oldPdf)
                    }
                }
            }
            // Any other plain file left in the old folder is deleted afterwards, including files
            // that matched no row. Files that could not be moved and subfolders are kept.
            val files = oldBPDocsDir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isFile && file.exists() && file !in keptFiles) {
                        file.delete()
                    }
                }
            }
        }
    }

    /**
     * Called once per version change with the stored and target versions. Each helper decides its
     * own steps from oldVersion, and countriesSQL also gets newVersion. The gated blocks below run
     * after all helpers, so they see the already-upgraded tables.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        airportsSQL.onUpgrade(db, oldVersion)
        airwaysSQL.onUpgrade(db, oldVersion)
        airwaysNatSQL.onUpgrade(db, oldVersion)
        waypointsSQL.onUpgrade(db, oldVersion)
        vrpPointsSQL.onUpgrade(db, oldVersion)
        citiesSQL.onUpgrade(db, oldVersion)
        subscriptionsSQL.onUpgrade(db, oldVersion)
        productsSQL.onUpgrade(db, oldVersion)
        baseDataSQL.onUpgrade(db, oldVersion)
        downloadTaskSQL.onUpgrade(db, oldVersion)
        briefingPackDocsSQL.onUpgrade(db, oldVersion)
        aircraftSQL.onUpgrade(db, oldVersion)
        crewSQL.onUpgrade(db, oldVersion)
        flightPlanSQL.onUpgrade(db, oldVersion)
        flightLogSQL.onUpgrade(db, oldVersion)
        trackingSQL.onUpgrade(db, oldVersion)
        userSQL.onUpgrade(db, oldVersion)
        chartsSQL.onUpgrade(db, oldVersion)
        userWaypointsSQL.onUpgrade(db, oldVersion)
        dataSynchronizationSQL.onUpgrade(db, oldVersion)
        airportDocsSQL.onUpgrade(db, oldVersion)
        airportWeatherSQL.onUpgrade(db, oldVersion)
        airportNotamsSQL.onUpgrade(db, oldVersion)
        countriesSQL.onUpgrade(db, oldVersion, newVersion)
        airBPSQL.onUpgrade(db, oldVersion)
        sidStarSQL.onUpgrade(db, oldVersion)
        filingAddressesSQL.onUpgrade(db, oldVersion)
        // Runs only when the upgrade crosses 15. For example, from 14 to 70 the check 15 <= 15
        // holds and the files are deleted, while from 15 the check 16 <= 15 fails and they are
        // skipped.
        if (oldVersion + 1 <= 15 && newVersion >= 15) {
            deleteOldDb("Cities.sqlite")
            deleteOldDb("Countries.sqlite")
            deleteOldDb("airbp.sqlite")
            deleteOldDb("MapAirports.sqlite")
            deleteOldDb("LowMapAirways.sqlite")
            deleteOldDb("LowMapAirways.map")
            deleteOldDb("HighMapAirways.sqlite")
            deleteOldDb("HighMapAirways.map")
            deleteOldDb("MapLowAirwaysMarkers.sqlite")
            deleteOldDb("MapHighAirwaysMarkers.sqlite")
            deleteOldDb("HighMapMinorWaypoints.sqlite")
            deleteOldDb("LowMapMinorWaypoints.sqlite")
            deleteOldDb("MapMinorWaypoints.sqlite")
            deleteOldDb("HighMapWaypoints.sqlite")
            deleteOldDb("LowMapWaypoints.sqlite")
            deleteOldDb("MapWaypoints.sqlite")
            deleteOldDb("Airspaces.sqlite")
        }
        // Runs once when crossing 21; IF EXISTS keeps the drop harmless when plates was never
        // created.
        if (oldVersion + 1 <= 21 && newVersion >= 21) {
            db.execSQL("DROP TABLE IF EXISTS plates")
        }
        // Crossing 56 deletes the listed files, removes rows of the data table that name these
        // archives by file_name, and then drops the airspaces table.
        if (oldVersion + 1 <= MIGRATION_TO_WG && newVersion >= MIGRATION_TO_WG) {
            deleteOldDb("cities15000.sqlite")
            deleteOldDb("Cities.sqlite")
            deleteOldDb("HighMapAirways.sqlite")
            deleteOldDb("HighMapWaypoints.sqlite")
            deleteOldDb("LowMapAirways.sqlite")
            deleteOldDb("LowMapMinorWaypoints.sqlite")
            deleteOldDb("LowMapWaypoints.sqlite")
            deleteOldDb("MapAirports.sqlite")
            deleteOldDb("MapHighAirwaysMarkers.sqlite")
            deleteOldDb("MapLowAirwaysMarkers.sqlite")
            deleteOldDb("MapMajorAirports.sqlite")
            deleteOldDb("MapMinorWaypoints.sqlite")
            deleteOldDb("MapWaypoints.sqlite")
            db.execSQL("DELETE FROM data WHERE file_name=? ", arrayOf("osmbasemap.zip"))
            db.execSQL("DELETE FROM data WHERE file_name=? ", arrayOf("osmbasemap.mbtiles.zip"))
            db.execSQL("DELETE FROM data WHERE file_name=? ", arrayOf("map_vrp.zip"))
            db.execSQL("DELETE FROM data WHERE file_name=? ", arrayOf("altus2_ext.zip"))
            db.execSQL("DELETE FROM data WHERE file_name=? ", arrayOf("altus2.zip"))
            db.execSQL("DELETE FROM data WHERE file_name=? ", arrayOf("Airways_nat.sqlite.zip"))
            db.execSQL("DELETE FROM data WHERE file_name=? ", arrayOf("Airways.sqlite.zip"))
            db.execSQL("DELETE FROM data WHERE file_name=? ", arrayOf("Airspaces.sqlite.zip"))
            db.execSQL("DROP TABLE airspaces")
        }
        // The saved AIRAC string holds a date line and a second line joined by a newline. Only the
        // date line is reformatted through getFormattedDate, the second line is kept as is, and
        // any lines after the second are dropped. An empty string, or one with no newline, is left
        // untouched.
        if (oldVersion + 1 <= DB_VERSION_TO_FIX_AIRAC_DATE && newVersion >= DB_VERSION_TO_FIX_AIRAC_DATE) {
            val savedAirac = AiracUtils.getAiracLocal(App.getAppContext())
            if (!TextUtils.isEmpty(savedAirac)) {
                if (savedAirac.contains("\n")) {
                    val airacParts = savedAirac.split("\n")
                    val airacDate = AiracUtils.getFormattedDate(airacParts[0])
                    val versionIsEuro = airacParts[1]
                    val correctAirac = airacDate + "\n" + versionIsEuro
                    AiracUtils.saveAirac(App.getAppContext(), correctAirac)
                }
            }
        }
        // Reads briefing_pack_docs through fetchBriefingPacksDocs, so it relies on that table
        // being readable at this point; a failed read yields no rows.
        if (oldVersion + 1 <= DB_VERSION_MIGRATE_BP_DOCS && newVersion >= DB_VERSION_MIGRATE_BP_DOCS) {
            migrateBriefingPackDocuments(db)
        }
        // Checks only newVersion, so these drops run on every upgrade whose target is 66 or later,
        // not just the one crossing 66. IF EXISTS keeps the repeats harmless.
        if (newVersion >= DB_VERSION_DELETE_DOCS) {
            db.execSQL("DROP TABLE IF EXISTS country_codes")
            db.execSQL("DROP TABLE IF EXISTS online_saved_doc")
            db.execSQL("DROP TABLE IF EXISTS airport_plates")
        }
    }

    /**
     * Each refresh method hands the path of a downloaded database file to one table helper; how a
     * null path is treated is left to that helper unless noted.
     */
    fun refreshAirBPTable(airbpPath: String?) {
        airBPSQL.refreshTable(airbpPath)
    }

    /**
     * A null path returns null without touching the table. Otherwise the helper's Unit result is
     * returned, so a non-null result tells the caller a refresh was attempted.
     */
    fun refreshAirportsTable(airportsDbPath: String?): Unit? {
        return if (airportsDbPath != null) {
            airportsSQL.refreshTable(airportsDbPath)
        } else {
            null
        }
    }

    fun refreshAirwaysNatTable(airwaysNatDbPath: String?) {
        airwaysNatSQL.refreshTable(airwaysNatDbPath)
    }

    fun refreshAirwaysTable(airwaysDbPath: String?) {
        airwaysSQL.refreshTable(airwaysDbPath)
    }

    fun refreshCitiesTable(citiesDbPath: String?) {
        citiesSQL.refreshTable(citiesDbPath)
    }

    /**
     * !! throws NullPointerException on a null path before the helper is reached.
     */
    fun refreshCountryTable(countriesDbPAth: String?) {
        countriesSQL.refreshTable(countriesDbPAth!!)
    }

    /**
     * The data table is owned by baseDataSQL; it is the same table whose rows the version 56 step
     * deletes by file_name.
     */
    fun refreshDataTable(mapsDbPath: String?) {
        baseDataSQL.refreshTable(mapsDbPath)
    }

    fun refreshVrpPointsTable(vrpPointsDbPath: String?) {
        vrpPointsSQL.refreshTable(vrpPointsDbPath)
    }

    /**
     * The waypoints table is refreshed in place from the given file through waypointsSQL.
     */
    fun refreshWaypointsTable(waypointsDbPath: String?) {
        waypointsSQL.refreshTable(waypointsDbPath)
    }
}
