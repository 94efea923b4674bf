/*
 * Reads and maintains a local SQLite table of cities through the SQLiteOpenHelper passed in,
 * opening a readable or writable database on each call and closing every cursor in a finally
 * block. Box and name queries turn rows into SearchDistancePoint city markers, and the primary-key
 * lookup builds a City. onCreate makes the base table and then replays every upgrade step from
 * version 1, so a fresh install ends up with the same index and country code column as an upgraded
 * one. refreshTable replaces the whole contents with rows copied from an attached database file.
 */
package com.DradeNor.database.SQL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.DradeNor.activity.quickfile.root.insert.after.page.SearchDistancePoint;
import com.DradeNor.database.DbHelper;
import com.DradeNor.database.model.City;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;

import java.util.ArrayList;

import utils.LogUtils;

public class CitiesSQL {
    /**
     * The alias newCities set here is the schema that SQL_TRANSFER_TABLE reads from and
     * SQL_DETACH_DATABASE releases, so all three must keep the same name.
     */
    public static final String SQL_ATTACH_DATABASE = "ATTACH DATABASE ? AS newCities";
    public static final String SQL_DETACH_DATABASE = "DETACH DATABASE newCities";

    public static final String SQL_DELETE_TABLE = "DELETE FROM cities";
    /**
     * Fetches at most one id, so isTableEmpty only needs to check whether any row came back.
     */
    public static final String SQL_IS_TABLE_EMPTY = "SELECT " + Table.COL_ID + " FROM " + Table.NAME + " LIMIT 1";

    /**
     * Ends with " WHERE " on purpose: getCitiesInSector appends the latitude and longitude
     * conditions, ordering and limit directly after it.
     */
    public static final String SQL_GET_CITIES_BY_SECTOR_ALL =
            "SELECT " + Table.COL_ID + "," +
                    Table.COL_METADATA + "," +
                    Table.COL_LAT + "," +
                    Table.COL_LON + "," +
                    Table.COL_WEIGHT + ", " +
                    Table.COL_COUNTRY_CODE +

                    " FROM " +
                    Table.NAME +

                    " WHERE ";

    /**
     * The [PK] marker is replaced with the decimal text of the int key in getCityByPK before the
     * query runs.
     */
    public static final String SQL_GET_CITY_BY_PK =
            "SELECT " + Table.COL_ID + "," +
                    Table.COL_METADATA + "," +
                    Table.COL_LAT + "," +
                    Table.COL_LON + "," +
                    Table.COL_WEIGHT + ", " +
                    Table.COL_COUNTRY_CODE +

                    " FROM " +
                    Table.NAME +

                    " WHERE " + Table.COL_ID + "=[PK]";

    /**
     * Row cap shared by the sector query and the name search, kept as text because it is
     * concatenated into SQL.
     */
    public static final String LIMIT_CITIES = "100";

    public static class Table {

        public static final String NAME = "cities";

        public static final String COL_ID = "_id";
        public static final String COL_METADATA = "metadata";
        public static final String COL_LAT = "lat";
        public static final String COL_LON = "lon";
        public static final String COL_WEIGHT = "weight";
        public static final String COL_COUNTRY_CODE = "coutrycode";
    }

    /**
     * Has no country code column; onUpgrade adds it when onCreate replays the steps from version
     * 1.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Table.NAME +
                    "(" + Table.COL_ID + " INTEGER PRIMARY KEY, " +
                    Table.COL_METADATA + " VARCHAR(255) DEFAULT NULL, " +
                    Table.COL_LAT + " DOUBLE DEFAULT NULL, " +
                    Table.COL_LON + " DOUBLE DEFAULT NULL, " +
                    Table.COL_WEIGHT + " INTEGER DEFAULT '0' )";


    /**
     * Copies the attached cities15000 table column by column into main: geonameid becomes _id,
     * name becomes metadata, latitude and lon become lat and lon, population becomes weight, and
     * countrycode becomes coutrycode.
     */
    public static final String SQL_TRANSFER_TABLE =
            "INSERT INTO main." + Table.NAME + "(" +
                    Table.COL_ID + "," +
                    Table.COL_METADATA + "," +
                    Table.COL_LAT + "," +
                    Table.COL_LON + "," +
                    Table.COL_WEIGHT + ", " +
                    Table.COL_COUNTRY_CODE +

                    ")" + "SELECT geonameid, name, latitude, lon, population, countrycode FROM " +
                    "newCities" + "." + "cities15000 ";


    public final SQLiteOpenHelper mDb;

    public CitiesSQL(SQLiteOpenHelper db) {
        this.mDb = db;
    }

    /**
     * Returns cities with lat1 <= lat < lat2 and lon1 <= lon < lon2, heaviest first and at most
     * 100. Note the parameter order: lon1, lat2, lon2, lat1. For example, lat1=10 and lat2=20 keep
     * a city at latitude 10 and drop one at latitude 20.
     */
    @NonNull
    public ArrayList<SearchDistancePoint> getCitiesInSector(double lon1, double lat2, double lon2, double lat1) {
        ArrayList<SearchDistancePoint> cities = new ArrayList<>();

        Cursor cursor = null;

        try {
            // The bounds are doubles appended as text, so the WHERE clause holds their decimal
            // form, such as lat>=10.5.
            StringBuilder sql = new StringBuilder().append(SQL_GET_CITIES_BY_SECTOR_ALL)
                    .append(Table.COL_LAT)
                    .append(">=")
                    .append(lat1)
                    .append(" AND ")
                    .append(Table.COL_LAT)
                    .append("<")
                    .append(lat2)
                    .append(" AND ")
                    .append(Table.COL_LON)
                    .append(">=")
                    .append(lon1)
                    .append(" AND ")
                    .append(Table.COL_LON)
                    .append("<")
                    .append(lon2)
                    .append(" ORDER BY ").append(Table.COL_WEIGHT).append(" DESC LIMIT ").append(LIMIT_CITIES);
            cursor = mDb.getReadableDatabase().rawQuery(sql.toString(), null);

            // A null cursor or no matching row yields an empty list rather than null.
            if (cursor == null || !cursor.moveToFirst())
                return cities;

            do {
                String metadata = cursor.getString(cursor.getColumnIndex(Table.COL_METADATA));
                String country = cursor.getString(cursor.getColumnIndex(Table.COL_COUNTRY_CODE));
                double lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT));
                double lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON));

                // The Location gets an empty provider name and carries only the latitude and
                // longitude read from the row.
                Location l = new Location("");
                l.setLatitude(lat);
                l.setLongitude(lon);
                SearchDistancePoint searchDistancePoint =
                        new SearchDistancePoint(MapObjectType.CITY, metadata, metadata, country, l, 0, "", null, false);

                cities.add(searchDistancePoint);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            // Errors are logged and not thrown, so a failure partway through the loop returns the
            // cities added before it.
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return cities;
    }

    /**
     * Returns null when no row has this key or the query fails.
     */
    public City getCityByPK(int aPk) {
        City city = null;

        Cursor cursor = null;

        try {
            String sql = SQL_GET_CITY_BY_PK.replace("[PK]", Integer.toString(aPk));

            cursor = mDb.getReadableDatabase().rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(Table.COL_ID));
                String metadata = cursor.getString(cursor.getColumnIndex(Table.COL_METADATA));
                // Underscores in the stored name become spaces, so a stored New_York is returned
                // as New York. The two list queries return the name unchanged.
                metadata = metadata.replace("_", " ");
                double lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT));
                double lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON));
                int weight = cursor.getInt(cursor.getColumnIndex(Table.COL_WEIGHT));

                city = new City(id, metadata, lat, lon, weight);
            }

        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return city;
    }

    /**
     * Returns true when the query fails, because the catch falls through to the final return true.
     * A null cursor gives false.
     */
    public boolean isTableEmpty() {
        Cursor cursor = null;

        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_IS_TABLE_EMPTY, null);
            return cursor != null && !cursor.moveToFirst();
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return true;
    }

    /**
     * Builds the current schema on a new database. Passing 1 runs every upgrade case in turn,
     * which creates the index, adds coutrycode and empties the table.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CitiesSQL.SQL_CREATE_TABLE);
        onUpgrade(db, 1);
    }

    /**
     * The cases fall through with no break, so each starting version runs its own step and every
     * later one. For example, oldVersion 3 replaces index_lat_lon with cities_lat_lon, repeats the
     * index creation (a no-op under IF NOT EXISTS), adds coutrycode and deletes all rows. Versions
     * 60 and above change nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {

            case 1:
            case 2:
                db.execSQL("CREATE INDEX IF NOT EXISTS index_lat_lon ON cities(lat, lon) ");

            case 3:
                db.execSQL("DROP INDEX IF EXISTS index_lat_lon ");
                db.execSQL("CREATE INDEX IF NOT EXISTS cities_lat_lon ON cities(lat, lon) ");

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                db.execSQL("CREATE INDEX IF NOT EXISTS cities_lat_lon ON cities(lat, lon) ");

            case 56:
            case 57:
            case 58:
            case 59:
                // The rows are deleted right after the column is added, so the table stays empty
                // until refreshTable fills it again with country codes.
                db.execSQL("ALTER TABLE cities ADD coutrycode TEXT");
                db.execSQL(SQL_DELETE_TABLE);

            default:
                break;
        }
    }

    /**
     * ATTACH and DETACH stay outside the transaction, because SQLite refuses both inside one. The
     * delete and the copy commit together.
     */
    public void refreshTable(String filePath) {
        DbHelper.copyFromAttached(mDb.getWritableDatabase(), SQL_ATTACH_DATABASE, filePath, SQL_DELETE_TABLE, SQL_TRANSFER_TABLE, SQL_DETACH_DATABASE);
    }

    /**
     * Returns up to 100 cities whose name contains the query anywhere, in whatever order SQLite
     * yields them. An empty query returns an empty list without touching the database.
     */
    @NonNull
    public ArrayList<SearchDistancePoint> searchCity(@NonNull String query) {
        if (TextUtils.isEmpty(query))
            return new ArrayList<>();

        ArrayList<SearchDistancePoint> cities = new ArrayList<>();

        Cursor cursor = null;

        try {
            String validQuery = "SELECT " + Table.COL_ID + "," +
                    Table.COL_METADATA + "," +
                    Table.COL_LAT + "," +
                    Table.COL_LON + "," +
                    Table.COL_WEIGHT + "," +
                    Table.COL_COUNTRY_CODE +

                    " FROM " +
                    Table.NAME +

                    " WHERE " + Table.COL_METADATA +
                    " LIKE ?" + " LIMIT " + LIMIT_CITIES;

            // The query is bound as an argument and wrapped in % wildcards, so "par" matches any
            // name containing par. Any % or _ typed by the user also acts as a LIKE wildcard.
            cursor = mDb.getReadableDatabase().rawQuery(validQuery, new String[]{"%" + query + "%"});

            if (cursor == null || !cursor.moveToFirst())
                return cities;

            do {
                int id = cursor.getInt(cursor.getColumnIndex(Table.COL_ID));
                String metadata = cursor.getString(cursor.getColumnIndex(Table.COL_METADATA));
                String country = cursor.getString(cursor.getColumnIndex(Table.COL_COUNTRY_CODE));
                double lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT));
                double lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON));

                Location l = new Location("");
                l.setLatitude(lat);
                l.setLongitude(lon);

                SearchDistancePoint searchDistancePoint =
                        new SearchDistancePoint(MapObjectType.CITY, metadata, metadata, country, l, 0, "", null, false);

                cities.add(searchDistancePoint);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return cities;
    }

}
