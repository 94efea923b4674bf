/*
 * Holds the NAT airway table, one row per segment, linking a source and a destination waypoint by
 * urn in sequence order. Rows are filled by refreshTable from an attached database file. Queries
 * join this table with the waypoints table. isAirwayNAT tests whether an ident exists,
 * getAirwayNATPoints and getAirwayNATNearestPoint rebuild an airway's ordered waypoint list, and
 * getAirwaysNatInSector returns every waypoint of each airway touching a bounding box, tagged with
 * the airway's ident and direction, for drawing on the map.
 */
package com.DradeNor.database.SQL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.DradeNor.database.DbHelper;
import com.DradeNor.database.model.Waypoint;
import com.DradeNor.globe.rr.objects.features.markers.MapAirwayInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;

import java.util.ArrayList;

import utils.LogUtils;

public class AirwaysNatSQL {

    private static final String TAG = "SQL_TAG";

    public static class Table {
        public static final String NAME =  "airways_nat";

        public static final String COL_ID =  "_id";
        public static final String COL_SEQUENCE =  "sequence";
        public static final String COL_IDENT =  "ident";
        public static final String COL_SOURCE =  "source";
        public static final String COL_DEST =  "dest";
        public static final String COL_SRC_URN =  "src_urn";
        public static final String COL_DEST_URN =  "dest_urn";
        public static final String COL_DIRECTION =  "direction";
    }

    /**
     * Column aliases that SQL_GET_AIRWAYS_NAT_BY_SECTOR gives to the airway ident and direction.
     * getAirwaysNatInSector looks them up by these names, so the two must stay equal.
     */
    public static class Alias {
        public static final String COL_AWN_IDENT =  "COL_AWN_IDENT";
        public static final String COL_AWN_DIRECTION =  "COL_AWN_DIRECTION";
    }

    public final SQLiteOpenHelper mDb;

    public AirwaysNatSQL(SQLiteOpenHelper db) {
        mDb = db;
    }

    /**
     * Each row is one segment: sequence orders the segments within an airway, and src_urn and
     * dest_urn are matched against waypoints.urn.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Table.NAME + "(" +
                    Table.COL_ID   + " INTEGER PRIMARY KEY, " +
                    Table.COL_SEQUENCE   + " INTEGER DEFAULT NULL, " +
                    Table.COL_IDENT   + " VARCHAR(6) DEFAULT NULL, " +
                    Table.COL_SOURCE   + " VARCHAR(50) DEFAULT NULL, " +
                    Table.COL_DEST   + " VARCHAR(50) DEFAULT NULL, " +
                    Table.COL_SRC_URN   + " TEXT, " +
                    Table.COL_DEST_URN   + " TEXT, " +
                    Table.COL_DIRECTION   + " TEXT " +
                    ")";


    /**
     * The alias newAirwaysNAT must match the one used in the transfer and detach statements.
     */
    public static final String SQL_ATTACH_DATABASE = "ATTACH DATABASE ? AS newAirwaysNAT";

    public static final String SQL_DETACH_DATABASE = "DETACH DATABASE newAirwaysNAT";

    public static final String SQL_DELETE_TABLE = "DELETE FROM " + Table.NAME;

    /**
     * Leaves _id out, so SQLite assigns fresh ids to the copied rows. It also maps the source
     * columns srcurn and desturn onto src_urn and dest_urn, and reads from a table named
     * Airways_nat in the attached file.
     */
    public static final String SQL_TRANSFER_TABLE = "INSERT INTO main." + Table.NAME + "(" + Table.COL_SEQUENCE + "," + Table.COL_IDENT + "," + Table.COL_SOURCE + "," + Table.COL_DEST+ "," + Table.COL_SRC_URN+ "," + Table.COL_DEST_URN + "," + Table.COL_DIRECTION +")" + "SELECT " + Table.COL_SEQUENCE + ", " + Table.COL_IDENT + ", " + Table.COL_SOURCE + ", " + Table.COL_DEST + ", srcurn, desturn, " + Table.COL_DIRECTION +" FROM newAirwaysNAT.Airways_nat ";

    public static final String SQL_IS_AIRWAY_NAT = "SELECT 1 FROM " + Table.NAME +" WHERE " + Table.COL_IDENT + "='[IDENT]' LIMIT 1";


    /**
     * The subquery finds airway idents with at least one endpoint waypoint strictly inside the
     * box, bound as minLat, maxLat, minLon, maxLon in that order. The outer query returns every
     * waypoint of those airways. Grouping on waypoint ident joined to airway ident yields one row
     * per waypoint per airway, and sort is 1 when that waypoint is a source of any segment and 2
     * when it is only a destination. ICON_TYPE maps the WaypointsSQL WHEN clauses to 1 through 7,
     * with 1 as the default.
     */
    public static final String SQL_GET_AIRWAYS_NAT_BY_SECTOR =
            "SELECT    "+
                    "an." + Table.COL_IDENT + " COL_AWN_IDENT,   "+
                    "an." + Table.COL_DIRECTION + " COL_AWN_DIRECTION,   "+
                    "w.ident,   " +
                    "CASE " + WaypointsSQL.WHEN_DPN       + " THEN 1" +
                    "       " + WaypointsSQL.WHEN_VOR     + " THEN 2" +
                    "       " + WaypointsSQL.WHEN_TACAN   + " THEN 3" +
                    "       " + WaypointsSQL.WHEN_VORTAC  + " THEN 4" +
                    "       " + WaypointsSQL.WHEN_DME     + " THEN 5" +
                    "       " + WaypointsSQL.WHEN_VORDME  + " THEN 6" +
                    "       " + WaypointsSQL.WHEN_NDB     + " THEN 7" +
                    "       ELSE 1  " +
                    "      END AS ICON_TYPE,   " +
                    "w.urn,   " +
                    "w.lat,   " +
                    "w.lon,   " +
                    "w.type,   " +
                    "MIN(CASE WHEN w.ident=an." + Table.COL_SOURCE + " THEN 1 ELSE 2 END) sort " +
                    "FROM " + Table.NAME + " an " +
                    "INNER JOIN waypoints w ON an." + Table.COL_SRC_URN + "=w.urn OR an." + Table.COL_DEST_URN + " =w.urn WHERE an." + Table.COL_IDENT + " IN (" +

                        "   SELECT an." + Table.COL_IDENT + "    " +
                        "FROM " + Table.NAME + " an    " +
                        "INNER JOIN waypoints w ON an." + Table.COL_SRC_URN + "=w.urn OR an." + Table.COL_DEST_URN + " =w.urn    " +
                        "WHERE lat>? " +
                        "AND lat<? " +
                        "AND lon>? " +
                        "AND lon<? " +
                    ")" +

                    "GROUP BY w.ident || an." + Table.COL_IDENT + " " +

                    "ORDER BY an." + Table.COL_IDENT + ", sort ,an." + Table.COL_SEQUENCE;


    /**
     * Lists the source urn of each segment in sequence order, then adds the destination of the
     * highest-sequence segment as one more row. SQLite takes a bare column in a max() query from
     * the row holding the max. Segments 1 A to B and 2 B to C give A at 1, B at 2 and C at 3. Both
     * placeholders take the same ident.
     */
    public static final String SQL_GET_AIRWAY_NAT_POINTS =
            "SELECT w.* " +
            "FROM waypoints w " +
            "INNER JOIN (" +
                    "    SELECT " + Table.COL_SEQUENCE + " sort, " + Table.COL_SRC_URN + " urn    " +
                    "FROM " + Table.NAME + "    " +
                    "WHERE " + Table.COL_IDENT + "=?    " +

                    "UNION  ALL    " +

                    "SELECT max(" + Table.COL_SEQUENCE + ") + 1, " + Table.COL_DEST_URN + "    " +
                    "FROM " + Table.NAME + "    " +
                    "WHERE " + Table.COL_IDENT + "=? " +

            ") aw ON aw.urn = w.urn " +
            "ORDER BY aw.sort";









    public void onCreate(SQLiteDatabase db) {
        // Creates the table directly and again through onUpgrade; IF NOT EXISTS makes the second
        // run a no-op.
        db.execSQL(SQL_CREATE_TABLE);
        onUpgrade(db, 1);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        // Cases fall through to the CREATE, so any oldVersion from 1 to 27 ends up with the table,
        // and later versions run nothing here.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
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
                db.execSQL(SQL_CREATE_TABLE);
        }
    }

    /**
     * Returns false for a null or empty ident without querying, and also when no row matches or
     * the query throws. It returns true only when at least one row has this ident.
     */
    public boolean isAirwayNAT(String ident) {

        if(TextUtils.isEmpty(ident)){
            return false;
        }

        Cursor c         = null;
        boolean result = false;
        try{

            // the ident is bound as a parameter instead of being pasted into the SQL text
            String sql = SQL_IS_AIRWAY_NAT.replace("'[IDENT]'", "?");

            LogUtils.LOGD(TAG, sql);

            c = mDb.getReadableDatabase().rawQuery(sql, new String[]{ident});

            if(c != null && c.moveToFirst()) {
                result = true;
            }

        }catch (Exception e){
            LogUtils.LOGD(TAG, e.getMessage());
        }finally {
            if(c != null){
                c.close();
            }
        }

        return result;
    }

    /**
     * Loads the airway's waypoints in order, then scans them for the one closest to location. It
     * returns null for an unknown ident or on an exception before the first comparison.
     */
    public Waypoint getAirwayNATNearestPoint(String ident, Location location) {

        Waypoint result = null;
        Cursor c         = null;
        ArrayList<Waypoint> list = new ArrayList<Waypoint>();

        try{

            c = mDb.getReadableDatabase().rawQuery( SQL_GET_AIRWAY_NAT_POINTS, new String[] {ident, ident});

            if(c != null && c.moveToFirst()){

                do {
                    list.add(WaypointsSQL.initWaypointFromCursor(c));
                }while (c.moveToNext());

            }

            // Starting at Float.MAX_VALUE makes the first waypoint always win the first
            // comparison. Because of the strict less-than, the earlier waypoint in airway order
            // wins a tie.
            float min = Float.MAX_VALUE;
            if(list.size() > 0) {

                for (Waypoint wp : list) {

                    float distanceToPoint = location.distanceTo(wp.getGoogleLocation());

                    if (distanceToPoint < min) {
                        min = distanceToPoint;
                        result = wp;
                    }
                }
            }

        }catch (Exception e){
            LogUtils.LOGD(TAG, e.getMessage());
        }finally {
            if(c != null){
                c.close();
            }
        }

        return result;
    }


    /**
     * Returns the airway's waypoint positions in airway order. The list is empty for an unknown
     * ident or when the query fails.
     */
    public ArrayList<Location> getAirwayNATPoints(String ident) {

        ArrayList<Location> list = new ArrayList<Location>();
        Cursor c         = null;

        try{

            c = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAY_NAT_POINTS, new String[]{ident, ident});

            if(c != null && c.moveToFirst()){
                    do {

                        double lat = c.getDouble(c.getColumnIndex("lat"));
                        double lon = c.getDouble(c.getColumnIndex("lon"));
                        Location location = new Location("");
                        location.setLatitude(lat);
                        location.setLongitude(lon);
                        list.add(location);

                    }while (c.moveToNext());

            }

        }catch (Exception e){
            LogUtils.LOGD(TAG, e.getMessage());
        }finally {
            if(c != null){
                c.close();
            }
        }

        return list;
    }


    /**
     * Parameters arrive as minLon, maxLat, maxLon, minLat, but they are bound in the order minLat,
     * maxLat, minLon, maxLon to match the placeholders. The bounds are strict, so a waypoint
     * exactly on an edge does not qualify an airway.
     */
    @NonNull
    public ArrayList<MapAirwayInfo> getAirwaysNatInSector(double minLon, double maxLat,
                                               double maxLon, double minLat){

        ArrayList<MapAirwayInfo> list = new ArrayList<MapAirwayInfo>();
        Cursor c         = null;

        try{

            c = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAYS_NAT_BY_SECTOR, new String[]{String.valueOf(minLat), String.valueOf(maxLat),String.valueOf(minLon),String.valueOf(maxLon)});

            if(c != null && c.moveToFirst()){

                // Column indexes are resolved once before the loop because every row has the same
                // columns.
                int columnIndexColAwnIdent      = c.getColumnIndex(Alias.COL_AWN_IDENT);
                int columnIndexColAwnDirection  = c.getColumnIndex(Alias.COL_AWN_DIRECTION);
                int columnIndexIdent            = c.getColumnIndex("ident");
                int columnIndexIconType         = c.getColumnIndex("ICON_TYPE");
                int columnIndexUrn              = c.getColumnIndex("urn");
                int columnIndexLat              = c.getColumnIndex("lat");
                int columnIndexLon              = c.getColumnIndex("lon");
                int columnIndexType             = c.getColumnIndex("type");

                do {
                    String  colAwnIdent         = c.getString(columnIndexColAwnIdent);
                    String  colAwnDirection     = c.getString(columnIndexColAwnDirection);
                    String   ident              = c.getString(columnIndexIdent);
                    int     iconType            = c.getInt(columnIndexIconType);
                    String     urn              = c.getString(columnIndexUrn);
                    double     lat              = c.getDouble(columnIndexLat);
                    double     lon              = c.getDouble(columnIndexLon);
                    String     type             = c.getString(columnIndexType);

                    Location location = new Location("");
                    location.setLatitude(lat);
                    location.setLongitude(lon);

                    // Each row becomes a WAYPOINT marker that also carries its airway's ident and
                    // direction, so a caller can group the markers back into airways.
                    list.add(new MapAirwayInfo(colAwnIdent, colAwnDirection, MapObjectType.WAYPOINT, urn, ident, location, iconType, type,null , false));

                }while (c.moveToNext());

            }

        }catch (Exception e){
            LogUtils.LOGD(TAG, e.getMessage());
        }finally {
            if(c != null){
                c.close();
            }
        }

        return list;
    }



    /**
     * Passes the writable database, the file path and the attach, delete, transfer and detach
     * statements to DbHelper.copyFromAttached.
     */
    public void refreshTable(String aLoadedDatabasePathString) {
        DbHelper.copyFromAttached(mDb.getWritableDatabase(), SQL_ATTACH_DATABASE, aLoadedDatabasePathString, SQL_DELETE_TABLE, SQL_TRANSFER_TABLE, SQL_DETACH_DATABASE);
    }



}
