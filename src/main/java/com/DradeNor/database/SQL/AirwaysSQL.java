/*
 * Stores airway segments in an SQLite table and answers route queries over them. Each row is one
 * segment from a source to a destination waypoint, keyed by ident and state and ordered by
 * sequence, and point lookups join these rows to the waypoints table by urn. Schema setup runs the
 * create statement and then the upgrade chain, and refreshTable replaces the rows from an attached
 * database file. Every query method opens the helper's readable database, walks its cursor, logs
 * and swallows errors, and closes the cursor in finally.
 */
package com.DradeNor.database.SQL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.DradeNor.database.DbHelper;
import com.DradeNor.database.model.Airway;
import com.DradeNor.database.model.Waypoint;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

public class AirwaysSQL {

    /**
     * Helper shared by all queries; each method asks it for a database on every call instead of
     * keeping one.
     */
    public final SQLiteOpenHelper mDb;

    /**
     * Column names are used both inside the SQL strings and when reading cursors by name, so a
     * rename here changes both.
     */
    public static class Table {

        public static final String NAME = "airways";

        public static final String COL_ID = "_id";
        public static final String COL_SEQUENCE = "sequence";
        public static final String COL_IDENT = "ident";
        public static final String COL_STATE = "state";
        public static final String COL_FSTATE = "fstate";
        public static final String COL_SOURCE = "source";
        public static final String COL_DEST = "dest";
        public static final String COL_SRC_URN = "src_urn";
        public static final String COL_DEST_URN = "dest_urn";
        public static final String COL_DIRECTION = "direction";
    }

    /**
     * The direction column is absent here; onCreate adds it through the upgrade chain. _id is an
     * INTEGER PRIMARY KEY, so SQLite fills it when an insert leaves it out.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Table.NAME + "("
            + Table.COL_ID + " INTEGER PRIMARY KEY, "
            + Table.COL_SEQUENCE + " INTEGER DEFAULT NULL, "
            + Table.COL_IDENT + " VARCHAR(6) DEFAULT NULL, "
            + Table.COL_STATE + " VARCHAR(2) DEFAULT NULL, "
            + Table.COL_FSTATE + " TEXT, "
            + Table.COL_SOURCE + " VARCHAR(50) DEFAULT NULL, "
            + Table.COL_DEST + " VARCHAR(50) DEFAULT NULL, "
            + Table.COL_SRC_URN + " TEXT, "
            + Table.COL_DEST_URN + " TEXT "
            + ")";

    /**
     * The ? takes the file path, and the schema name newAirways must match the one used by the
     * transfer and detach statements.
     */
    public static final String SQL_ATTACH_DATABASE = "ATTACH DATABASE ? AS newAirways";
    public static final String SQL_DETACH_DATABASE = "DETACH DATABASE newAirways";
    public static final String SQL_DELETE_TABLE = "DELETE FROM " + Table.NAME;
    /**
     * Copies every row of the attached Airways table into main.airways, mapping the source columns
     * srcurn and desturn onto src_urn and dest_urn; _id is not copied, so rows get new ids.
     */
    public static final String SQL_TRANSFER_TABLE = "INSERT INTO " + "main." + Table.NAME
            + "(" + Table.COL_SEQUENCE + ","
            + Table.COL_IDENT + ","
            + Table.COL_STATE + ","
            + Table.COL_FSTATE + ","
            + Table.COL_SOURCE + ","
            + Table.COL_DEST + ","
            + Table.COL_SRC_URN + ","
            + Table.COL_DEST_URN + ","
            + Table.COL_DIRECTION + ")"
            + "SELECT "
            + "sequence, "
            + "ident, "
            + "state, "
            + "fState, "
            + "source, "
            + "dest, "
            + "srcurn, "
            + "desturn, "
            + "direction "
            + "FROM " + "newAirways." + "Airways" + " ";

    /**
     * Matches on ident alone, in any state; LIMIT 1 because only existence matters.
     */
    public final static String SQL_IS_AIRWAY = "SELECT " + AirwaysSQL.Table.COL_IDENT
            + " FROM " + AirwaysSQL.Table.NAME + " WHERE " + AirwaysSQL.Table.COL_IDENT
            + "=? LIMIT 1";

    /**
     * Rows come back in sequence order, so the resulting list follows the route from its first
     * segment to its last.
     */
    public static final String SQL_GET_AIRWAYS_BY_IDENT = "SELECT " + Table.COL_SOURCE + ", "
            + Table.COL_DEST + ", " + Table.COL_SRC_URN
            + ", " + Table.COL_DEST_URN + " FROM " + Table.NAME
            + " WHERE " + Table.COL_IDENT + "=? AND "
            + Table.COL_STATE + "=? "
            + "ORDER BY " + Table.COL_SEQUENCE;

    /**
     * Builds an ordered list of urns: each segment's source urn sorted by its sequence, plus one
     * row with the destination urn of the highest-sequence segment (SQLite takes a bare column
     * from the max row) sorted one past it. Example: segments 1 A->B and 2 B->C give (1,A), (2,B),
     * (3,C). It takes four parameters: ident, state, ident, state. With no matching segment the
     * aggregate row has a NULL urn, which joins to nothing.
     */
    public static final String SQL_GET_AIRWAY_POINTS = "SELECT w.* "
            + "FROM waypoints w "
            + "INNER JOIN (    SELECT " + Table.COL_SEQUENCE + " sort,"
            + " " + Table.COL_SRC_URN + " urn"
            + " FROM " + Table.NAME + " WHERE " + Table.COL_IDENT + "=? AND " + Table.COL_STATE + "=? "
            + "    UNION  ALL "
            + "   SELECT max(" + Table.COL_SEQUENCE + ") + 1, "
            + Table.COL_DEST_URN + " FROM " + Table.NAME + " WHERE " + Table.COL_IDENT + "=?"
            + " AND " + Table.COL_STATE + "=?) aw ON aw.urn = w.urn"
            + " ORDER BY aw.sort";

    /**
     * Aliases written into the polar query and read back through getPoint; both sides must use the
     * same names.
     */
    public static final String TMP_COL_DEST_LAT = "dest_lat";
    public static final String TMP_COL_DEST_LON = "dest_lon";
    public static final String TMP_COL_SRC_LAT = "src_lat";
    public static final String TMP_COL_SRC_LON = "src_lon";

    /**
     * Joins each segment to its destination waypoint (w85) and its source waypoint (w) by urn, and
     * keeps the segment when the destination latitude is 85 or more north or south; the source
     * latitude is not tested. Example: a segment from latitude 80 to 86 is kept, and one from 86
     * to 80 is not.
     */
    public static final String SQL_GET_AIRWAY_POINTS_IN_POLAR_REGION = "SELECT "
            + "aw." + Table.COL_IDENT + " AS aw_ident,"
            + "       aw." + Table.COL_SEQUENCE
            + ",       aw." + Table.COL_SRC_URN + " aw_" + Table.COL_SRC_URN
            + ",       w85.ident src_ident,"
            + "       w85.urn dest_urn,"
            + "       w85.lat " + TMP_COL_DEST_LAT
            + ",       w85.lon " + TMP_COL_DEST_LON
            + ",       aw." + Table.COL_DEST_URN + " aw_" + Table.COL_DEST_URN
            + ",       w.urn src_urn"
            + ",       w.lat " + TMP_COL_SRC_LAT
            + ",       w.lon " + TMP_COL_SRC_LON
            + "  FROM waypoints w85"
            + "       INNER JOIN       " + AirwaysSQL.Table.NAME
            + " aw ON aw." + AirwaysSQL.Table.COL_DEST_URN + " = w85.urn"
            + "       INNER JOIN       waypoints"
            + " w ON aw." + AirwaysSQL.Table.COL_SRC_URN + " = w.urn"
            + " WHERE w85.lat >= 85 OR w85.lat <= -85;";

    public AirwaysSQL(SQLiteOpenHelper db) {
        mDb = db;
    }

    /**
     * Runs the whole upgrade chain from version 1, so a new table also gets the ident index and
     * the direction column.
     */
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(SQL_CREATE_TABLE);
        onUpgrade(database, 1);
    }

    /**
     * The cases fall through with no break until the end, so every later step runs too. From 1 or
     * 2, index_ident is created, then case 3 drops it and creates airways_ident, and cases up to
     * 24 end by adding direction. A from value below 1 or above 24 does nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int from) {
        switch (from) {
            case 1:
            case 2:
                db.execSQL("CREATE INDEX IF NOT EXISTS " +
                        "index_ident ON " +
                        AirwaysSQL.Table.NAME + "(" +
                        AirwaysSQL.Table.COL_IDENT + ") ");

            // IF EXISTS and IF NOT EXISTS let these steps succeed whether this case is entered
            // directly or by falling through.
            case 3:
                db.execSQL("DROP INDEX IF EXISTS " +
                        "index_ident ");

                db.execSQL("CREATE INDEX IF NOT EXISTS " +
                        "airways_ident ON " +
                        AirwaysSQL.Table.NAME + "(" +
                        AirwaysSQL.Table.COL_IDENT + ") ");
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
                // Runs for every from value from 1 to 24, and expects direction to be absent,
                // since ADD has no IF NOT EXISTS form.
                db.execSQL("ALTER TABLE " + Table.NAME
                        + " ADD " + Table.COL_DIRECTION + " TEXT");
                break;
            default:
                break;
        }
    }

    /**
     * Passes the attach, delete, transfer and detach statements, with the new file path, to
     * DbHelper.copyFromAttached on the writable database.
     */
    public void refreshTable(String newDatabasePath) {
        DbHelper.copyFromAttached(mDb.getWritableDatabase(), SQL_ATTACH_DATABASE, newDatabasePath, SQL_DELETE_TABLE, SQL_TRANSFER_TABLE, SQL_DETACH_DATABASE);
    }

    /**
     * Returns true when any row has this ident; a failed query is logged and reported as false.
     */
    public boolean isAirway(String ident) {
        boolean isAirway = false;
        Cursor aCursor = null;
        try {
            aCursor = mDb.getReadableDatabase().rawQuery(SQL_IS_AIRWAY, new String[]{ident});

            if (aCursor != null && aCursor.moveToFirst()) {
                isAirway = true;
            }
        } catch (Exception ignored) {
            LogUtils.LOGD("SQL_TAG", ignored.getMessage());
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
        }

        return isAirway;
    }

    /**
     * Builds one Airway per segment in sequence order, reading only source, dest and both urns;
     * the other constructor arguments get zeros and empty strings. It returns an empty list when
     * nothing matches, and on an error the rows read before it.
     */
    public ArrayList<Airway> getAirwaysByIdent(String ident, String state) {
        ArrayList<Airway> airways = new ArrayList<>();

        Cursor aCursor = null;
        try {
            aCursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAYS_BY_IDENT, new String[]{ident, state});

            if (aCursor != null && aCursor.moveToFirst()) {
                do {
                    String source = aCursor.getString(aCursor.getColumnIndex(Table.COL_SOURCE));
                    String dest = aCursor.getString(aCursor.getColumnIndex(Table.COL_DEST));
                    String srcUrn = aCursor.getString(aCursor.getColumnIndex(Table.COL_SRC_URN));
                    String destUrn = aCursor.getString(aCursor.getColumnIndex(Table.COL_DEST_URN));

                    airways.add(new Airway(0, 0, "", "", "", source, dest, srcUrn, destUrn, ""));

                } while (aCursor.moveToNext());
            }
        } catch (Exception ignored) {
            LogUtils.LOGD("SQL_TAG", ignored.getMessage());
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
        }

        return airways;
    }

    /**
     * Returns the route's positions in route order: each segment's source, then the final
     * destination.
     */
    public ArrayList<Location> getAirwayPoints(String identAndState) {
        // "IDENT STATE": without a space the whole string is the ident and the state is empty
        String ident = identAndState, state = "";
        // Splits at the first space only, so the state keeps any later spaces. An empty state
        // matches only rows whose state is the empty string, not NULL.
        int splitIndex = identAndState.indexOf(' ');

        if (splitIndex != -1) {
            ident = identAndState.substring(0, splitIndex);
            state = identAndState.substring(splitIndex + 1);
        }

        ArrayList<Location> airwayPoints = new ArrayList<>();

        Cursor aCursor = null;
        try {
            // The ident and state pair is bound twice, once for each half of the union.
            aCursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAY_POINTS, new String[]{ident, state, ident, state});

            if (aCursor != null && aCursor.moveToFirst()) {
                do {
                    double latitude = aCursor.getDouble(aCursor.getColumnIndex("lat"));
                    double longitude = aCursor.getDouble(aCursor.getColumnIndex("lon"));

                    // The provider name is empty; only latitude and longitude are set.
                    Location location = new Location("");
                    location.setLongitude(longitude);
                    location.setLatitude(latitude);

                    airwayPoints.add(location);

                } while (aCursor.moveToNext());
            }
        } catch (Exception ignored) {
            // After an error the list still holds the points read before it.
            LogUtils.LOGD("SQL_TAG", ignored.getMessage());
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
        }

        return airwayPoints;
    }

    /**
     * Each segment comes back as ((src lat, src lon), (dest lat, dest lon)), with latitude first
     * in each inner pair.
     */
    public List<Pair<Pair<Double, Double>, Pair<Double, Double>>> getAirwaySegmentsInPolarRegion() {
        List<Pair<Pair<Double, Double>, Pair<Double, Double>>> airwaySegments = new ArrayList<>();

        Cursor aCursor = null;
        try {
            aCursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAY_POINTS_IN_POLAR_REGION, null);

            if (aCursor != null && aCursor.moveToFirst()) {
                do {
                    Pair<Double, Double> src = getPoint(aCursor, TMP_COL_SRC_LAT, TMP_COL_SRC_LON);
                    Pair<Double, Double> dest = getPoint(aCursor, TMP_COL_DEST_LAT, TMP_COL_DEST_LON);
                    airwaySegments.add(new Pair<>(src, dest));

                } while (aCursor.moveToNext());
            }
        } catch (Exception ignored) {
            LogUtils.LOGD("SQL_TAG", ignored.getMessage());
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
        }

        return airwaySegments;
    }

    /**
     * Loads the route's waypoints with the same union query as getAirwayPoints and returns the one
     * closest to gpsLoc, or null when the route has no points or the query fails before any is
     * chosen.
     */
    @Nullable
    public Waypoint getAirwayNearestPoint(String identAndState, Location gpsLoc) {
        // "IDENT STATE": without a space the whole string is the ident and the state is empty
        String ident = identAndState, state = "";
        int splitIndex = identAndState.indexOf(' ');

        if (splitIndex != -1) {
            ident = identAndState.substring(0, splitIndex);
            state = identAndState.substring(splitIndex + 1);
        }

        ArrayList<Waypoint> waypoints = new ArrayList<>();
        Waypoint nearestWaypoint = null;

        Cursor aCursor = null;
        try {
            aCursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAY_POINTS, new String[]{ident, state, ident, state});

            if (aCursor != null && aCursor.moveToFirst()) {
                do {
                    // The row carries every waypoints column from w.*, and
                    // WaypointsSQL.initWaypointFromCursor builds the Waypoint from it.
                    Waypoint wp = WaypointsSQL.initWaypointFromCursor(aCursor);

                    waypoints.add(wp);

                } while (aCursor.moveToNext());
            }

            // Linear scan in which the strict < keeps the earlier point in route order on a tie.
            // Example: distances 500, 300, 300 select the second point.
            float nearestDistance = Float.MAX_VALUE;

            if(waypoints.size() > 0) {
                for (Waypoint waypoint : waypoints) {
                    float distance = gpsLoc.distanceTo(waypoint.getGoogleLocation());

                    if(distance < nearestDistance){
                        nearestDistance = distance;
                        nearestWaypoint = waypoint;
                    }
                }

                // Returning inside try still runs finally, so the cursor is closed.
                return nearestWaypoint;
            }


        } catch (Exception ignored) {
            LogUtils.LOGD("SQL_TAG", ignored.getMessage());
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
        }

        return nearestWaypoint;
    }

    /**
     * Reads two named columns of the current row and returns them as (latitude, longitude).
     */
    private Pair<Double, Double> getPoint(Cursor aCursor, String colLat, String colLon) {
        double latitude = aCursor.getDouble(aCursor.getColumnIndex(colLat));
        double longitude = aCursor.getDouble(aCursor.getColumnIndex(colLon));

        return new Pair<>(latitude, longitude);
    }
}
