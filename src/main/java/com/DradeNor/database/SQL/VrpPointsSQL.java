/*
 * Keeps visual reporting point (VRP) waypoints in one SQLite table named vrp_points and answers
 * lookups against it. SQL text is built once as constants or per call, and each query method gets
 * a database from the shared SQLiteOpenHelper, reads its cursor and closes it in a finally block.
 * On any exception the methods only log the message, so callers get null, false or an empty list
 * rather than an error. Set-up runs onCreate, which makes the table and then calls onUpgrade from
 * version 1 to add the indexes. Data is replaced in bulk through refreshTable from a separate
 * database file.
 */
package com.DradeNor.database.SQL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.activity.quickfile.root.insert.after.page.SearchDistancePoint;
import com.DradeNor.database.DbHelper;
import com.DradeNor.database.model.VrpWaypoint;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;

import java.util.ArrayList;

import utils.LogUtils;

public class VrpPointsSQL {
    // Constants --------------------------------------------------------------------------------------------------------------
    public static final String TAG = "VrpPointsSQL";

    /**
     * Because _id is declared INTEGER PRIMARY KEY, SQLite treats it as the rowid, so inserts that
     * leave it out are given a fresh id automatically.
     */
    public final static String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Table.NAME + "(" +
                    Table.COL_ID + " INTEGER PRIMARY KEY, " +
                    Table.COL_IDENT + " VARCHAR(25) DEFAULT NULL, " +
                    Table.COL_NAME + " VARCHAR(255) DEFAULT NULL, " +
                    Table.COL_NAME_LONG + " VARCHAR(255) DEFAULT NULL, " +
                    Table.COL_ICAO + " VARCHAR(7) DEFAULT NULL, " +
                    Table.COL_ICAO_COORDS + " VARCHAR(25) DEFAULT NULL, " +
                    Table.COL_LAT + " DOUBLE DEFAULT NULL, " +
                    Table.COL_LON + " DOUBLE DEFAULT NULL " +
                    ")";

    /**
     * Removes every row but keeps the table and its indexes, so the transfer that follows can
     * insert into the same structure.
     */
    public final static String SQL_DELETE_TABLE = "DELETE FROM " + Table.NAME;
    /**
     * The ? is bound to the path of the file being imported, and the alias newVrpPoints is the
     * schema name that the transfer and detach statements rely on.
     */
    public final static String SQL_ATTACH_DATABASE = "ATTACH DATABASE ? AS newVrpPoints";
    public final static String SQL_DETACH_DATABASE = "DETACH DATABASE newVrpPoints";

    /**
     * The column list leaves out _id, so imported rows get new ids rather than the source file's
     * ids. ident is trimmed, so " ABC " is stored as "ABC" and exact lookups by ident can match
     * it. The source column long_name is written into name_long.
     */
    public final static String SQL_TRANSFER_TABLE =
            "INSERT INTO main." + Table.NAME + "(" +
                    Table.COL_IDENT + "," +
                    Table.COL_NAME + "," +
                    Table.COL_NAME_LONG + "," +
                    Table.COL_ICAO + "," +
                    Table.COL_ICAO_COORDS + "," +
                    Table.COL_LAT + "," +
                    Table.COL_LON + ")" +
                    "SELECT trim(" + Table.COL_IDENT + "), " +
                    Table.COL_NAME + ", " +
                    "long_name, " +
                    Table.COL_ICAO + ", " +
                    Table.COL_ICAO_COORDS + ", " +
                    Table.COL_LAT + ", " +
                    Table.COL_LON + " " +
                    "FROM newVrpPoints." + Table.NAME +  " ";

    /**
     * The text ends in "WHERE ", so every caller must append a condition. searchVrpPoints appends
     * "URN LIKE ? LIMIT n". Each row gets the constant 32 as ICON_TYPE, and DISPLAY_NAME comes
     * from the CASE on name_long.
     */
    public final static String SQL_GET_VRP_WAYPOINTS_BY_SECTOR =
            "SELECT " +
                Table.COL_IDENT + " AS " + Alias.COL_URN + ", " +
                "CASE " +
                " WHEN " + Table.COL_NAME_LONG +  " > 0 THEN " + Table.COL_NAME_LONG +
                " ELSE " + Table.COL_IDENT + " " +
                "END AS " + Alias.COL_DISPLAY_NAME + ", " +
                "32 AS " + Alias.COL_ICON_TYPE + ", " +
                Table.COL_LAT + " , " +
                Table.COL_LON + " " +
                "FROM " + Table.NAME + " " +
                "WHERE ";

    /**
     * Only the existence of a row matters here, so the query selects just _id and stops after the
     * first match.
     */
    public final static String SQL_IS_VRP_POINT =
            "SELECT " + Table.COL_ID + " " +
            "FROM " + Table.NAME + " " +
            "WHERE " + Table.COL_IDENT + "=? " +
            "LIMIT 1";

    public final static String SQL_GET_VRP_WAYPOINT_BY_IDENT =
            "SELECT " +
            Table.COL_ID + "," +
            Table.COL_IDENT + "," +
            Table.COL_NAME + "," +
            Table.COL_NAME_LONG + "," +
            Table.COL_ICAO + "," +
            Table.COL_ICAO_COORDS + "," +
            Table.COL_LAT + "," +
            Table.COL_LON +
            " FROM " + Table.NAME + " WHERE " + Table.COL_IDENT + "=?";

    /**
     * The [PK] token is replaced with the key's decimal text in getVrpWaypointByPK before the
     * query runs.
     */
    public final static String SQL_GET_VRP_WAYPOINT_BY_PK =
            "SELECT " +
                    Table.COL_ID + "," +
                    Table.COL_IDENT + "," +
                    Table.COL_NAME + "," +
                    Table.COL_NAME_LONG + "," +
                    Table.COL_ICAO + "," +
                    Table.COL_ICAO_COORDS + "," +
                    Table.COL_LAT + "," +
                    Table.COL_LON +
                    " FROM " + Table.NAME + " WHERE " + Table.COL_ID + "=[PK]";

    /**
     * A single helper is shared by all methods, and each call fetches a readable or writable
     * database from it instead of holding one open.
     */
    public final SQLiteOpenHelper mDb;

    public VrpPointsSQL(SQLiteOpenHelper db) {
        mDb = db;
    }

    // Public methods ---------------------------------------------------------------------------------------------------------
    public void onCreate(SQLiteDatabase db){
        db.execSQL(SQL_CREATE_TABLE);
        // Running the upgrade path from version 1 gives a fresh install the same indexes that an
        // upgraded install gets.
        onUpgrade(db, 1);
    }

    /**
     * Cases 1 to 6 fall through to one block, so only those versions run it, and any other
     * oldVersion does nothing. Every statement uses IF NOT EXISTS, so running the block more than
     * once causes no harm.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                db.execSQL(SQL_CREATE_TABLE);
                // The index on ident serves the exact-match lookups in isVrpPoint and
                // getVrpWaypointByIdent.
                db.execSQL("CREATE INDEX IF NOT EXISTS " + Table.NAME + "_" + Table.COL_IDENT + " " +
                        "ON " + Table.NAME + "(" + Table.COL_IDENT + ") ");

                // The composite (lat, lon) index serves the bounding-box WHERE clauses in the
                // sector queries.
                db.execSQL("CREATE INDEX IF NOT EXISTS " + Table.NAME + "_" + Table.COL_LAT + "_" + Table.COL_LON + " " +
                        "ON " + Table.NAME + "(" + Table.COL_LAT + ", " + Table.COL_LON + ") ");
        }
    }

    /**
     * The temporary file path is passed along with the attach, delete, transfer and detach
     * statements to DbHelper.copyFromAttached, which works on the writable database.
     */
    public void refreshTable(String tempDatabasePath) {
        DbHelper.copyFromAttached(mDb.getWritableDatabase(), SQL_ATTACH_DATABASE, tempDatabasePath, SQL_DELETE_TABLE, SQL_TRANSFER_TABLE, SQL_DETACH_DATABASE);
    }

    /**
     * The box arguments come in the order minLon, maxLat, maxLon, minLat, and callers must keep
     * that order. Rows are kept when minLat <= lat < maxLat and minLon <= lon < maxLon. The
     * distance to location is computed for each row and the closest is returned, or null when the
     * box holds no rows.
     */
    @Nullable
    public VrpWaypoint getNearestVRPWaypointByLocation(
            double minLon,
            double maxLat,
            double maxLon,
            double minLat,
            Location location) {

        // These local names must match the columns and aliases in the query string below, because
        // each value is read by getColumnIndex.
        String column_pointID = "_id";
        String column_ident = "ident";
        String column_name_long = "name_long";
        String column_icao = "icao";
        String column_icao_coords = "icao_coords";
        String column_lat = "lat";
        String column_lon = "lon";
        // The waypoint's name is filled from the computed DISPLAY_NAME alias, not from the stored
        // name column.
        String column_ur = "DISPLAY_NAME";
        // The bounds are joined into the SQL as Java double text, so the query holds literal
        // numbers and has no bound parameters.
        String sector = "SELECT ident AS URN, " +
                "CASE " +
                " WHEN name_long > 0 THEN name_long " +
                " ELSE ident END AS DISPLAY_NAME, " +
                "32 AS ICON_TYPE, " +
                "lat , lon, _id, ident, name_long, icao, icao_coords " +
                "FROM vrp_points WHERE lat>=" + minLat + " AND lat<" + maxLat + " AND lon>=" + minLon + " AND lon<" + maxLon;


        Cursor c = null;
        VrpWaypoint nearestWaypoint = null;
        try {
            c = mDb.getReadableDatabase().rawQuery(sector, null);
            if (c != null && c.moveToFirst()) {
                // Starting from Double.MAX_VALUE means the first row read always becomes the
                // current nearest.
                double minDistance = Double.MAX_VALUE;
                do {
                    double lat = c.getDouble(c.getColumnIndex(column_lat));
                    double lon = c.getDouble(c.getColumnIndex(column_lon));

                    // The empty provider string is enough, because this Location is used only for
                    // its coordinates in the distance calculation.
                    Location pointLocation = new Location("");
                    pointLocation.setLatitude(lat);
                    pointLocation.setLongitude(lon);
                    float bearing = pointLocation.bearingTo(location);
                    pointLocation.setBearing(bearing);

                    double distance = pointLocation.distanceTo(location);

                    // Because the test is <=, a tie is won by the later row. With rows at 500 m,
                    // 300 m and 300 m, the third row is the one returned.
                    if (distance <= minDistance) {
                        int id = c.getInt(c.getColumnIndex(column_pointID));
                        String ident = c.getString(c.getColumnIndex(column_ident));
                        String name = c.getString(c.getColumnIndex(column_ur));
                        String nameLong = c.getString(c.getColumnIndex(column_name_long));
                        String icao = c.getString(c.getColumnIndex(column_icao));
                        String icaoCoords = c.getString(c.getColumnIndex(column_icao_coords));

                        nearestWaypoint = new VrpWaypoint(id, ident, name, nameLong, icao, icaoCoords, lat, lon);
                        minDistance = distance;
                    }


                } while (c.moveToNext());

            }
        } catch (Exception ex) {
            // If an exception happens partway through the loop, the nearest waypoint found up to
            // that point is still returned.
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return nearestWaypoint;
    }

    /**
     * This uses the same half-open box as the nearest-point query, with LIMIT countDetails capping
     * the row count. The query has no ORDER BY, so it does not define which rows are kept when the
     * cap applies. The result is an empty list when no row matches or an error occurs.
     */
    @NonNull
    public ArrayList<SearchDistancePoint> getVRPWaypointsInSectorByType(double minLon, double maxLat, double maxLon, double minLat, int countDetails) {
        ArrayList<SearchDistancePoint> mapWaypoints = new ArrayList<>();

        String sector = "SELECT ident AS URN, " +
                "CASE " +
                " WHEN name_long > 0 THEN name_long " +
                " ELSE ident END AS DISPLAY_NAME, " +
                "32 AS ICON_TYPE, " +
                "lat , lon " +
                "FROM vrp_points " +
                "WHERE lat>=" + minLat +
                " AND lat<" + maxLat +
                " AND lon>=" + minLon +
                " AND lon<" + maxLon +
                " LIMIT " + countDetails;

        Cursor c = null;
        try {
            c = mDb.getReadableDatabase().rawQuery(sector, null);

            readMapWaypointPoints(mapWaypoints, c);

        } catch (Exception ex) {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return mapWaypoints;
    }

    /**
     * Returns true only when a row's ident equals the argument exactly. A failed query also gives
     * false.
     */
    public boolean isVrpPoint(String ident){
        Cursor c = null;
        boolean result = false;

        try{
            c = mDb.getReadableDatabase().rawQuery(SQL_IS_VRP_POINT, new String[]{ident});
            if (c != null && c.moveToFirst()) {
                result = true;
            }
        } catch (Exception ex) {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally {
            if (c != null)
                c.close();
        }

        return result;
    }

    @Nullable
    public VrpWaypoint getVrpWaypointByIdent(String ident){
        Cursor c = null;
        VrpWaypoint vrpWaypoint = null;

        try{
            c = mDb.getReadableDatabase().rawQuery(SQL_GET_VRP_WAYPOINT_BY_IDENT, new String[]{ident});
            if (c != null && c.moveToFirst()) {
                int vrpId = c.getInt(c.getColumnIndex(Table.COL_ID));
                String name = c.getString(c.getColumnIndex(Table.COL_NAME));
                String nameLong = c.getString(c.getColumnIndex(Table.COL_NAME_LONG));
                String icao = c.getString(c.getColumnIndex(Table.COL_ICAO));
                String icaoCoords = c.getString(c.getColumnIndex(Table.COL_ICAO_COORDS));
                double lat = c.getDouble(c.getColumnIndex(Table.COL_LAT));
                double lon = c.getDouble(c.getColumnIndex(Table.COL_LON));

                vrpWaypoint = new VrpWaypoint(vrpId, ident, name, nameLong, icao, icaoCoords, lat, lon);}

        }catch (Exception e){

            LogUtils.LOGD("SQL_TAG", e.getMessage());

        } finally {
            if (c != null)
                c.close();
        }

        return vrpWaypoint;
    }


    @Nullable
    public VrpWaypoint getVrpWaypointByPK(int pk){
        Cursor c = null;
        VrpWaypoint vrpWaypoint = null;

        try{
            // For example, pk 42 produces "... WHERE _id=42". Because pk is an int, only digits
            // and an optional minus sign can enter the SQL.
            String query = SQL_GET_VRP_WAYPOINT_BY_PK.replace("[PK]", Integer.toString(pk));
            c = mDb.getReadableDatabase().rawQuery(query, null);

            if (c != null && c.moveToFirst()) {
                int vrpId = c.getInt(c.getColumnIndex(Table.COL_ID));
                String ident = c.getString(c.getColumnIndex(Table.COL_IDENT));
                String name = c.getString(c.getColumnIndex(Table.COL_NAME));
                String nameLong = c.getString(c.getColumnIndex(Table.COL_NAME_LONG));
                String icao = c.getString(c.getColumnIndex(Table.COL_ICAO));
                String icaoCoords = c.getString(c.getColumnIndex(Table.COL_ICAO_COORDS));
                double lat = c.getDouble(c.getColumnIndex(Table.COL_LAT));
                double lon = c.getDouble(c.getColumnIndex(Table.COL_LON));
                vrpWaypoint = new VrpWaypoint(vrpId, ident, name, nameLong, icao, icaoCoords, lat, lon);}

        }catch (Exception e){

            LogUtils.LOGD("SQL_TAG", e.getMessage());

        } finally {
            if (c != null)
                c.close();
        }

        return vrpWaypoint;
    }

    @NonNull
    public ArrayList<SearchDistancePoint> searchVrpPoints(@NonNull String search, @IntRange(from = 0) int count) {
        ArrayList<SearchDistancePoint> points = new ArrayList<>();
        Cursor c = null;

        try {
            String query = SQL_GET_VRP_WAYPOINTS_BY_SECTOR +
                    Alias.COL_URN + " LIKE ? " +
                    "LIMIT " + count;
            c = mDb.getReadableDatabase().rawQuery(query, new String[]{"%" + search + "%"});
            readMapWaypointPoints(points, c);
        } catch (Exception ex) {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return points;
    }

    // Utility methods --------------------------------------------------------------------------------------------------------

    private void readMapWaypointPoints(ArrayList<SearchDistancePoint> points, Cursor c) {
        // The column indexes are looked up once before the loop instead of once per row. Rows are
        // appended to the given list, which is not cleared first.
        if (c != null && c.moveToFirst()) {
            int columnUrnIndex = c.getColumnIndex(VrpPointsSQL.Alias.COL_URN);
            int columnUrIndex = c.getColumnIndex(VrpPointsSQL.Alias.COL_URN);
            int columnUr = c.getColumnIndex(VrpPointsSQL.Alias.COL_DISPLAY_NAME);
            int columnTypeIndex = c.getColumnIndex(VrpPointsSQL.Alias.COL_ICON_TYPE);
            int columnPointLatIndex = c.getColumnIndex(VrpPointsSQL.Table.COL_LAT);
            int columnPointLonIndex = c.getColumnIndex(VrpPointsSQL.Table.COL_LON);

            do {
                String urn = c.getString(columnUrnIndex);
                c.getString(columnUrIndex);
                String nameToDisplay = c.getString(columnUr);
                int iconType = c.getInt(columnTypeIndex);
                double lat = c.getDouble(columnPointLatIndex);
                double lon = c.getDouble(columnPointLonIndex);
                // The coordinates are wrapped in a Location because SearchDistancePoint takes a
                // position as a Location.
                Location location = new Location("");
                location.setLatitude(lat);
                location.setLongitude(lon);

                // The urn is passed as both of the first two string arguments, and the subtype is
                // the name of MapObjectSubType.VRP.
                points.add(new SearchDistancePoint(
                        MapObjectType.VRP_WAYPOINT,
                        urn,
                        urn,
                        nameToDisplay,
                        location,
                        iconType,
                        MapObjectSubType.VRP.name(),
                        null,
                        false
                ));

            } while (c.moveToNext());
        }
    }

    // Embedded types ---------------------------------------------------------------------------------------------------------
    public static class Table {
        /**
         * The table and column names are shared by the schema, index statements and query strings
         * above. Changing one here changes the SQL everywhere it is used.
         */
        public static final String NAME = "vrp_points";

        public static final String COL_ID = "_id";
        public static final String COL_NAME = "name";
        public static final String COL_NAME_LONG = "name_long";
        public static final String COL_IDENT = "ident";
        public static final String COL_LAT = "lat";
        public static final String COL_LON = "lon";
        public static final String COL_ICAO = "icao";
        public static final String COL_ICAO_COORDS = "icao_coords";
    }

    /**
     * These are the column aliases produced by the sector queries, which readMapWaypointPoints
     * reads back by name.
     */
    public static class Alias {
        public static final String COL_URN = "URN";
        public static final String COL_DISPLAY_NAME = "DISPLAY_NAME";
        public static final String COL_ICON_TYPE = "ICON_TYPE";
    }
}
