/*
 * Process-wide entry point to the app's SQLite data. A lazily created Db singleton holds one
 * DbHelper, and each static accessor fetches that helper and either returns one of its
 * table-specific SQL objects or asks it to refresh a table from a given database file. The helper
 * is built on the first call of any accessor and then shared by all of them. Tests can build it
 * first with their own file through initDbHelper, and drop it with resetDbHelper so the next call
 * builds a fresh one.
 */
package com.DradeNor.database;

import lorrevio.App;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.DradeNor.database.SQL.AirBPSQL;
import com.DradeNor.database.SQL.AircraftSQL;
import com.DradeNor.database.SQL.AirportDocsSQL;
import com.DradeNor.database.SQL.AirportNotamsSQL;
import com.DradeNor.database.SQL.AirportSearchSQL;
import com.DradeNor.database.SQL.AirportWeatherSQL;
import com.DradeNor.database.SQL.AirportsSQL;
import com.DradeNor.database.SQL.AirwaysNatSQL;
import com.DradeNor.database.SQL.AirwaysSQL;
import com.DradeNor.database.SQL.BaseDataSQL;
import com.DradeNor.database.SQL.BriefingPackDocsSQL;
import com.DradeNor.database.SQL.ChartsSQL;
import com.DradeNor.database.SQL.CitiesSQL;
import com.DradeNor.database.SQL.CountriesSQL;
import com.DradeNor.database.SQL.CrewSQL;
import com.DradeNor.database.SQL.DataSynchronizationSQL;
import com.DradeNor.database.SQL.DownloadTasksSQL;
import com.DradeNor.database.SQL.FilingAddressesSQL;
import com.DradeNor.database.SQL.FlightLogSQL;
import com.DradeNor.database.SQL.FlightPlanSQL;
import com.DradeNor.database.SQL.FlightsListSQL;
import com.DradeNor.database.SQL.RouteParserSQL;
import com.DradeNor.database.SQL.ShopItemsSQL;
import com.DradeNor.database.SQL.SidStarSQL;
import com.DradeNor.database.SQL.SubscriptionsSQL;
import com.DradeNor.database.SQL.TrackingSQL;
import com.DradeNor.database.SQL.UserSQL;
import com.DradeNor.database.SQL.UserWaypointsSQL;
import com.DradeNor.database.SQL.VrpPointsSQL;
import com.DradeNor.database.SQL.WaypointsSQL;
import com.DradeNor.routeparser.RoutePartProviderSQL;

public class Db {
    /**
     * Computed once when the class loads, from the app's external files directory with a trailing
     * slash appended, so callers can append file names directly.
     */
    public static final String UNZIP_EXT_LOCATION = App.getAppContext().getExternalFilesDir(null).getAbsolutePath() + "/";

    /**
     * Public and mutable; getInstance fills it on first use, and every static method below reaches
     * the instance through getInstance rather than this field.
     */
    public static Db sInstance;

    /**
     * Synchronized on the class, so concurrent first calls still create a single Db.
     */
    public static synchronized Db getInstance() {
        if (sInstance == null) {
            sInstance = new Db();
        }
        return sInstance;
    }

    /**
     * The one helper shared by all accessors; it stays open until resetDbHelper closes and clears
     * it.
     */
    public DbHelper mDbHelper;

    /**
     * The context and dbFile are used only when no helper exists yet; afterwards the existing
     * helper is returned whatever file is passed. So after initDbHelper with a test file, later
     * accessors passing "rr_main.sqlite" still get the helper on the test file.
     */
    private synchronized DbHelper getDbHelper(Context context, String dbFile) {
        if (mDbHelper == null) {
            mDbHelper = new DbHelper(context, dbFile);
        }
        return mDbHelper;
    }

    /**
     * Creates the helper ahead of any accessor so the chosen file becomes the one every later
     * accessor shares; it has no effect if a helper already exists.
     */
    @VisibleForTesting
    public static void initDbHelper(Context appContext, String dbFile) {
        Db.getInstance().getDbHelper(appContext, dbFile);
    }

    /**
     * Closes the current helper and clears the field, so the next accessor call opens a new one;
     * when no helper exists it does nothing.
     */
    @VisibleForTesting
    public static void resetDbHelper() {
        if (Db.getInstance().mDbHelper != null) {
            Db.getInstance().mDbHelper.close();
            Db.getInstance().mDbHelper = null;
        }
    }

    /**
     * Each accessor from here down has the same shape: get or create the shared helper, naming the
     * main file only for the creation case, and return the helper's SQL object for one group of
     * tables.
     */
    public static AirportDocsSQL getAirportDocsSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getAirportDocsSQL();
    }

    public static UserWaypointsSQL getUserWaypointsSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getUserWaypointsSQL();
    }

    public static AirportWeatherSQL getAirportWeatherSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getAirportWeatherSQL();
    }

    public static AirportNotamsSQL getAirportNotamsSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getAirportNotamsSQL();
    }

    public static UserSQL getUserSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getUserSQL();
    }

    public static AirportsSQL getAirports() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getAirportsSQL();
    }

    public static CitiesSQL getCities() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getCitiesSQL();
    }

    public static DataSynchronizationSQL getDataSynchronizationSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getDataSynchronizationSQL();
    }

    public static FlightLogSQL getFlightLogSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getFlightLogSQL();
    }

    public static AirportSearchSQL getAirportSearchSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getAirportSearchSQL();
    }

    public static WaypointsSQL getWaypoints() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getWaypointsSQL();
    }

    public static AirwaysSQL getAirways() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getAirwaysSQL();
    }

    public static AirwaysNatSQL getAirwaysNAT() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getAirwaysNatSQL();
    }

    public static BriefingPackDocsSQL getBriefingPackDocsSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getBriefingPackDocsSQL();
    }

    public static FlightPlanSQL getFlightPlanSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getFlightPlanSQL();
    }

    public static RouteParserSQL getRouteParserSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getRouteParserSQL();
    }

    public static ChartsSQL getChartsSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getChartsSQL();
    }

    public static DownloadTasksSQL getDownloadTaskSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getDownloadTaskSQL();
    }

    public static CountriesSQL getCountriesLabels() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getCountriesSQL();
    }

    public static VrpPointsSQL getVrpPoints() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getVrpPointsSQL();
    }

    public static FilingAddressesSQL getFilingAddressesSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getFilingAddressesSQL();
    }

    public static FlightsListSQL getFlightsListSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getFlightsListSQL();
    }

    public static CrewSQL getCrewSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getCrewSQL();
    }

    public static AircraftSQL getAircraftSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getAircraftSQL();
    }

    public static BaseDataSQL getBaseDataSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getBaseDataSQL();
    }

    public static TrackingSQL getTrackingSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getTrackingSQL();
    }


    public static SubscriptionsSQL getSubcriptionsSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getSubscriptionsSQL();
    }


    public static ShopItemsSQL getShopItemsSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getProductsSQL();
    }

    public static SidStarSQL getSidStarSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getSidStarSQL();
    }

    /**
     * The returned type lives in the routeparser package rather than database.SQL, but it is still
     * obtained from the same shared helper.
     */
    public static RoutePartProviderSQL getRoutePartProviderSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getRoutePartProviderSQL();
    }

    public static AirBPSQL getAirBPSQL() {
        return Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").getAirBPSQL();
    }


    /**
     * The refresh wrappers pass dbFile to the helper's refresh call; this is separate from the
     * main file name, which matters only if the helper must be created here.
     */
    public static void refreshAirportsTable(String dbFile) {
        Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").refreshAirportsTable(dbFile);
    }

    public static void refreshDataTable(String dbFile) {
        Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").refreshDataTable(dbFile);
    }

    public static void refreshCitiesTable(String dbFile) {
        Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").refreshCitiesTable(dbFile);
    }

    public static void refreshCountriesTable(String dbFile) {
        Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").refreshCountryTable(dbFile);
    }

    public static void refreshWaypointsTable(String dbFile) {
        Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").refreshWaypointsTable(dbFile);
    }

    public static void refreshAirwaysTable(String dbFile) {
        Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").refreshAirwaysTable(dbFile);
    }

    public static void refreshVrpPointsTable(String dbFile) {
        Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").refreshVrpPointsTable(dbFile);
    }

    public static void refreshAirwaysNatTable(String dbFile) {
        Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").refreshAirwaysNatTable(dbFile);
    }

    /**
     * Like the other refresh wrappers, it returns nothing to the caller; whatever
     * refreshAirBPTable does with failures happens in the helper, and any exception it throws
     * passes straight up.
     */
    public static void refreshAirBpTable(String dbFile) {
        Db.getInstance().getDbHelper(App.getAppContext(), "rr_main.sqlite").refreshAirBPTable(dbFile);
    }
}
