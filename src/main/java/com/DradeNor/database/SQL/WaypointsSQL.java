/*
 * Stores and queries navigation points in the waypoints SQLite table through the SQLiteOpenHelper
 * held in mDb, with the SQL text kept as string constants. Instance methods run those statements
 * and turn rows into Waypoint, SearchDistancePoint or MapObjectInfo objects, or into single values
 * such as urn, ident, type or a Location. Most methods open a cursor, read the first row or loop
 * over all rows, log any exception and close the cursor in finally, returning a default ("", null,
 * false, "VOR" or an empty list) when nothing is found. onCreate builds the table and its indexes
 * and must run before any query. refreshTable replaces the whole contents with rows copied from
 * another database file.
 */
package com.DradeNor.database.SQL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.LocationUtilsKt;
import com.DradeNor.activity.quickfile.root.insert.after.page.SearchDistancePoint;
import com.DradeNor.database.DbHelper;
import com.DradeNor.database.model.Waypoint;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static utils.LogUtils.LOGD;
import static utils.LogUtils.LOGE;

/**
 * Контрактный класс к таблице точек навигации (waypoints) в базе sqlite.
 */
public class WaypointsSQL {
    /**
     * _id is an INTEGER PRIMARY KEY, so SQLite assigns it whenever an insert leaves it out, as
     * SQL_TRANSFER_TABLE does. freq is declared TEXT even though the readers fetch it with
     * getFloat.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Table.NAME + "(" +
                    Table.COL_ID    + " INTEGER PRIMARY KEY, " +
                    Table.COL_IDENT + " VARCHAR(85) DEFAULT NULL, " +
                    Table.COL_STATE + " VARCHAR(2) DEFAULT NULL, " +
                    Table.COL_URN   + " TEXT, " +
                    Table.COL_NAME  + " TEXT, " +
                    Table.COL_FREQ  + " TEXT, " +
                    Table.COL_TYPE  + " TEXT, " +
                    Table.COL_LAT   + " DOUBLE DEFAULT NULL, " +
                    Table.COL_LON   + " DOUBLE DEFAULT NULL )";

    /**
     * Each WHEN_* fragment is one branch of a CASE expression. It compares the type column exactly
     * (== is case-sensitive) with one MapObjectSubType label, and the label is inlined into the
     * SQL text as a quoted literal rather than bound.
     */
    public static final String WHEN_DPN = " WHEN " + Table.COL_TYPE + "=='" + MapObjectSubType.DPN.getLabel() + "'";
    public static final String WHEN_VOR = " WHEN " + Table.COL_TYPE + "=='" + MapObjectSubType.VOR.getLabel() + "'";
    public static final String WHEN_VORTAC = " WHEN " + Table.COL_TYPE + "=='" + MapObjectSubType.VORTAC.getLabel() + "'";
    public static final String WHEN_TACAN = " WHEN " + Table.COL_TYPE + "=='" + MapObjectSubType.TACAN.getLabel() + "'";
    public static final String WHEN_DME = " WHEN " + Table.COL_TYPE + "=='" + MapObjectSubType.DME.getLabel() + "'";
    public static final String WHEN_VORDME = " WHEN " + Table.COL_TYPE + "=='" + MapObjectSubType.VOR_DME.getLabel() + "'";
    public static final String WHEN_NDB = " WHEN " + Table.COL_TYPE + "=='" + MapObjectSubType.NDB.getLabel() + "'";

    /**
     * Maps each row's type to an icon code 1-7, returned as ICON_TYPE, and leaves out TERMINAL
     * rows. Callers append " AND ..." conditions and a LIMIT. For example, a row whose type equals
     * the VORTAC label gets ICON_TYPE 4, and both DPN and any unmatched type get 1.
     */
    public static final String SQL_GET_WAYPOINTS_BY_SECTOR =
            "SELECT " + Table.COL_IDENT + ", " +
                    "CASE " +
                        WHEN_DPN +          " THEN 1" +
                        WHEN_VOR +          " THEN 2" +
                        WHEN_TACAN +        " THEN 3" +
                        WHEN_VORTAC +       " THEN 4" +
                        WHEN_DME +          " THEN 5" +
                        WHEN_VORDME +       " THEN 6" +
                        WHEN_NDB +          " THEN 7" +
                    " ELSE 1" + // нераспознанный тип получает иконку 1
            " END AS ICON_TYPE, " +
            Table.COL_URN + " , " +
            Table.COL_LAT + " , " +
            Table.COL_LON + " , " +
            Table.COL_TYPE + " , " +
            Table.COL_NAME + " " +
            "FROM " + Table.NAME + " " +
            "WHERE " + Table.COL_TYPE + " != 'TERMINAL' ";

    /**
     * The CASE covers only five subtypes and has no ELSE, so a row matching none of these branches
     * gets a NULL ICON_TYPE. The WHERE clause ends open, so the caller must append a complete
     * condition that starts with a column name, not with AND.
     */
    public static final String SQL_GET_WAYPOINTS_BY_SECTOR_VOR_DME_TACAN = "SELECT " + Table.COL_IDENT + ", " +
            "CASE " +
            WHEN_VOR +          " THEN 2" +
            WHEN_TACAN +        " THEN 3" +
            WHEN_VORTAC +       " THEN 4" +
            WHEN_DME +          " THEN 5" +
            WHEN_VORDME +       " THEN 6" +
            " END AS ICON_TYPE, " +
            Table.COL_URN + " , " +
            Table.COL_LAT + " , " +
            Table.COL_LON + " , " +
            Table.COL_TYPE + " " +
            "FROM " + Table.NAME + " " +
            "WHERE ";



    /**
     * Has no LIMIT, so every row sharing the ident is returned; getNextWaypoint chooses among
     * them. ident is not selected because the caller already holds it.
     */
    public static final String SQL_GET_WAYPOINTS_BY_IDENT =
            "SELECT " +
                    Table.COL_ID + "," +
                    Table.COL_URN + "," +
                    Table.COL_STATE  + "," +
                    Table.COL_NAME + "," +
                    Table.COL_TYPE + "," +
                    Table.COL_FREQ + "," +
                    Table.COL_LAT + "," +
                    Table.COL_LON + " " +
                    "FROM " + Table.NAME + " " +
                    "WHERE " +  Table.COL_IDENT + "=?" + " ";

    /**
     * Copies rows from the table of the same name in the database attached as newWaypoints into
     * main. _id is left out, so main assigns fresh keys. The SELECT columns are matched to the
     * INSERT columns by position, so both lists must keep the same order. The statement only works
     * between SQL_ATTACH_DATABASE and SQL_DETACH_DATABASE.
     */
    public static final String SQL_TRANSFER_TABLE = "INSERT INTO main."+Table.NAME+"("+Table.COL_IDENT+
            ","+Table.COL_STATE+
            ","+Table.COL_URN+
            ","+Table.COL_NAME+
            ","+Table.COL_FREQ+
            ","+Table.COL_TYPE+
            ","+Table.COL_LAT+
            ","+Table.COL_LON  +")"+ "SELECT " + Table.COL_IDENT+
            ", "+Table.COL_STATE+
            ", "+Table.COL_URN+
            ", "+Table.COL_NAME+
            ", "+Table.COL_FREQ+
            ", "+Table.COL_TYPE+
            ", "+"latitude"+
            ", "+Table.COL_LON +" FROM newWaypoints."+Table.NAME +" ";

    /**
     * LIMIT 1 stops at the first row, which is all that is needed to tell an empty table from a
     * non-empty one.
     */
    public static final String SQL_IS_WAYPOINTS_EMPTY = "SELECT " + Table.COL_ID + " FROM " + Table.NAME + " LIMIT 1";
    public static final String SQL_IS_WAYPOINT = "SELECT " + Table.COL_ID + " FROM " + Table.NAME + " WHERE " + Table.COL_IDENT + "=? LIMIT 1";
    public static final String SQL_GET_URN_BY_IDENT = "SELECT " + Table.COL_URN + " FROM " + Table.NAME + " WHERE " + Table.COL_IDENT + "=? LIMIT 1";
    /**
     * Bound arguments arrive as strings, so CAST turns them into REAL before the comparison. Only
     * the stored values are rounded to 5 decimals, not the arguments. For example, a stored
     * 55.9725999 rounds to 55.9726 and matches the argument "55.9726", but not "55.97259".
     */
    public static final String SQL_GET_URN_BY_IDENT_AND_LOCATION =
            "SELECT " + Table.COL_URN + " FROM " + Table.NAME + " " +
                    "WHERE " + Table.COL_IDENT + "=? AND " +
                            "round(" + Table.COL_LAT + ", 5)=CAST( ? AS DOUBLE ) AND " +
                            "round(" + Table.COL_LON + ", 5)=CAST( ? AS DOUBLE ) " +
                            "LIMIT 1";

    public static final String SQL_GET_TYPE_URN = "SELECT " + Table.COL_TYPE + " FROM " + Table.NAME + " WHERE " + Table.COL_URN + "=? LIMIT 1";
    /**
     * ORDER BY name before LIMIT 1 makes the chosen row independent of storage order when more
     * than one row matches.
     */
    public static final String SQL_GET_IDENT_BY_URN = "SELECT " + Table.COL_IDENT + " FROM " + Table.NAME + " WHERE " + Table.COL_URN + "=? ORDER BY name LIMIT 1";
    /**
     * Selects every column that initWaypointFromCursor looks up by name. Dropping one makes
     * getColumnIndex return -1 for it.
     */
    public static final String SQL_GET_WAYPOINT_BY_URN = "SELECT _id,ident,state,urn,name,freq,type,lat,lon FROM " + Table.NAME + " WHERE " + Table.COL_URN + "=? ORDER BY name LIMIT 1";
    /**
     * The [PK] marker is replaced as text by getWaypointByPK; it is not a bound parameter.
     */
    public static final String SQL_GET_WAYPOINT_BY_PK = "SELECT _id,ident,state,urn,name,freq,type,lat,lon FROM " + Table.NAME + " WHERE _id=[PK]";
    /**
     * The bounds are strict, so a point lying exactly on an edge of the box is excluded. The four
     * ? are bound in the order min lat, max lat, min lon, max lon. upper() makes the TERMINAL
     * exclusion case-insensitive. When the box holds more than 1000 rows, ORDER BY lat DESC with
     * LIMIT keeps the northernmost 1000, and the nearest one is then picked in Java.
     */
    public static final String SQL_GET_NEAREST_WAYPOINT_BY_LOCATION =
            "SELECT _id,ident,state,urn,name,freq,type,lat,lon FROM " + Table.NAME + " " +
                    "WHERE " + Table.COL_LAT + " > CAST(? AS DOUBLE) " +
                        "AND " + Table.COL_LAT + " < CAST(? AS DOUBLE) " +
                        "AND " + Table.COL_LON + " > CAST(? AS DOUBLE) " +
                        "AND " + Table.COL_LON + " < CAST(? AS DOUBLE) " +
                        "AND " + "upper(" + Table.COL_TYPE + ")" + " NOT LIKE '%TERMINAL%' " +
                    "ORDER BY " + Table.COL_LAT + " DESC " + "LIMIT 1000";

    /**
     * Adds two conditions: the ident must be exactly 3 characters long, and NOT GLOB '*[^a-zA-Z]*'
     * rejects any ident containing a character outside A-Z and a-z. For example, "ABC" passes
     * while "AB1" and "A-B" are excluded.
     */
    public static final String SQL_GET_NEAREST_NAVAID_BY_LOCATION =
            "SELECT _id,ident,state,urn,name,freq,type,lat,lon FROM " + Table.NAME + " " +
                    "WHERE " + Table.COL_LAT + " > CAST(? AS DOUBLE) " +
                    "AND " + Table.COL_LAT + " < CAST(? AS DOUBLE) " +
                    "AND " + Table.COL_LON + " > CAST(? AS DOUBLE) " +
                    "AND " + Table.COL_LON + " < CAST(? AS DOUBLE) " +
                    "AND " + "upper(" + Table.COL_TYPE + ")" + " NOT LIKE '%TERMINAL%' " +
                    "AND " + "length(" + Table.COL_IDENT + ")" + " = 3" + " " +
                    "and " + "(" + Table.COL_IDENT + " NOT GLOB " + "'*[^a-zA-Z]*'" +") " +
                    "ORDER BY " + Table.COL_LAT + " DESC " + "LIMIT 1000";

    /**
     * [URNS] is replaced with one ? per urn. IN does not guarantee any row order, so
     * getLocationsForWaypoints places each row by its urn.
     */
    public static final String SQL_GET_LOCATIONS_FOR_WAYPOINTS = "SELECT lat, lon, urn FROM " + Table.NAME + " WHERE urn IN ([URNS]) ";
    public static final String SQL_GET_LOCATION_BY_URN = "SELECT lat, lon FROM " + Table.NAME + " WHERE " + Table.COL_URN + "=? ORDER BY name LIMIT 1";

    public static final int LIMIT_WAYPOINTS_IN_SECTOR = 2;

    /**
     * The file path is bound as the argument. The alias newWaypoints must match the one used by
     * SQL_TRANSFER_TABLE and SQL_DETACH_DATABASE.
     */
    public static final String SQL_ATTACH_DATABASE = "ATTACH DATABASE ? AS newWaypoints";
    public static final String SQL_DETACH_DATABASE = "DETACH DATABASE newWaypoints";

    /**
     * Removes every row but keeps the table and its indexes.
     */
    public static final String SQL_DELETE_TABLE = "DELETE FROM waypoints";

    /**
     * Псевдонимы колонок, вычисляемых в запросах (например ICON_TYPE в SQL_GET_WAYPOINTS_BY_SECTOR).
     * Используются как при построении запроса, так и при чтении результата из курсора.
     */
    public static class Alias
    {
        public static final String COL_DISPLAY_NAME = "DISPLAY_NAME";
        /**
         * Must equal the "AS ICON_TYPE" alias written literally in the sector queries, because
         * cursors find that column by this name.
         */
        public static final String COL_ICON_TYPE = "ICON_TYPE";
    }

    /**
     * Column names shared by the SQL constants and the cursor reads. Some queries spell names
     * literally ("_id,ident,state,..." and "ORDER BY name"), so renaming a constant also requires
     * editing those strings.
     */
    public static class Table
    {
        public static final String NAME = "waypoints";
        public static final String COL_ID = "_id";
        public static final String COL_IDENT = "ident";
        public static final String COL_STATE = "state";
        public static final String COL_URN = "urn";
        public static final String COL_NAME = "name";
        public static final String COL_FREQ = "freq";
        public static final String COL_TYPE = "type";
        public static final String COL_LAT = "lat";
        public static final String COL_LON = "lon";
    }

    /**
     * Used for timing and error logs. Caught exceptions are logged under "SQL_TAG" instead.
     */
    public static final String TAG = WaypointsSQL.class.getSimpleName();

    /**
     * The database is obtained from this helper on each call through getReadableDatabase or
     * getWritableDatabase and is never closed in this class.
     */
    public final SQLiteOpenHelper mDb;

    /**
     * Only stores the helper; no database is opened here.
     */
    public WaypointsSQL(SQLiteOpenHelper db){
        mDb = db;
    }

    /**
     * Create database table
     * @param db SQLiteDatabase
     */
    public void onCreate(SQLiteDatabase db)
    {
        // Running onUpgrade from 1 right after creation gives a fresh table the same indexes that
        // an upgraded install ends up with.
        db.execSQL(SQL_CREATE_TABLE);
        onUpgrade(db, 1);
    }

    /**
     * Обновление индексов таблицы, начиная с версии oldVersion (ветки выполняются каскадно).
     *
     * @param db to upgrade
     * @param oldVersion версия, с которой начинается обновление
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        // The cases deliberately fall through until the break, so starting at version N runs every
        // later step. For example, oldVersion 2 creates index_ident, then case 3 drops both old
        // indexes and creates waypoints_urn and waypoints_ident, and then waypoints_lat_lon is
        // created. Versions below 1 or above 55 do nothing.
        switch (oldVersion) {
            case 1: // creating INDEX on urn column
                // Creating a unique index fails if the table already holds two rows with the same
                // urn.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_urn ON " + Table.NAME +
                        "(" + Table.COL_URN + ") ");

            case 2: // creating INDEX on ident column
                db.execSQL("CREATE INDEX IF NOT EXISTS index_ident ON " + Table.NAME +
                        "(" + Table.COL_IDENT + ") ");

            case 3: // пересоздание индексов под новыми именами
                // The old index names are dropped and the indexes are rebuilt under table_column
                // names. The IF EXISTS and IF NOT EXISTS clauses let this step run again without
                // error.
                db.execSQL("DROP INDEX IF EXISTS index_urn ");
                db.execSQL("DROP INDEX IF EXISTS index_ident ");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS "
                        + Table.NAME + "_" + Table.COL_URN + " ON "
                        + Table.NAME + "(" + Table.COL_URN + ") ");
                db.execSQL("CREATE INDEX IF NOT EXISTS "
                        + Table.NAME  + "_" + Table.COL_IDENT
                        + " ON " + Table.NAME + "(" + Table.COL_IDENT + ") ");

            case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13:
            case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 21: case 22: case 23:
            case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
            case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41: case 42: case 43:
            case 44: case 45: case 46: case 47: case 48: case 49: case 50: case 51: case 52: case 53:
            case 54: case 55: // creating INDEX on lat, lon columns
                // The composite (lat, lon) index lets bounding-box queries narrow rows by the lat
                // range first.
                db.execSQL("CREATE INDEX IF NOT EXISTS "
                        + Table.NAME + "_" + Table.COL_LAT + "_" + Table.COL_LON
                        + " ON " + Table.NAME + "(" + Table.COL_LAT + ", " + Table.COL_LON + ") ");
                break;
            default:
                break;
        }
    }

    /**
     * Очищает таблицу и заполняет ее данными из подключаемой базы.
     * @param path путь к базе
     */
    public void refreshTable(String path){
        // The unique index on urn makes the copy fail if the attached table holds two rows with the
        // same urn.
        DbHelper.copyFromAttached(mDb.getWritableDatabase(), SQL_ATTACH_DATABASE, path, SQL_DELETE_TABLE, SQL_TRANSFER_TABLE, SQL_DETACH_DATABASE);
    }

    /**
     * Инициализация обьекта маяка из курсора
     * @param cursor Курсор таблицы маяков
     * @return Waypoint
     */
    @NonNull
    public static Waypoint initWaypointFromCursor(Cursor cursor){
        // Columns are looked up by name, so the cursor must already sit on a row and must include
        // all nine columns, as SQL_GET_WAYPOINT_BY_URN and SQL_GET_WAYPOINT_BY_PK provide.
        int id = cursor.getInt(cursor.getColumnIndex(Table.COL_ID));
        String ident = cursor.getString(cursor.getColumnIndex(Table.COL_IDENT));
        String state = cursor.getString(cursor.getColumnIndex(Table.COL_STATE));
        String urn = cursor.getString(cursor.getColumnIndex(Table.COL_URN));
        String name = cursor.getString(cursor.getColumnIndex(Table.COL_NAME));
        float freq = cursor.getFloat(cursor.getColumnIndex(Table.COL_FREQ));
        String type = cursor.getString(cursor.getColumnIndex(Table.COL_TYPE));
        double lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT));
        double lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON));
        Waypoint waypoint = new Waypoint(id,ident,state,urn,name,freq,type,lat,lon);
        // initPartExtras receives the row's ident and a location built from the same lat and lon,
        // so the extras match the stored coordinates.
        waypoint.initPartExtras(true, waypoint.getIdent(), LocationUtilsKt.createGoogleLocation(waypoint.getLat(), waypoint.getLon()));
        return waypoint;
    }

    /**
     * Чтение ближайших точек и выставление их в список.
     * Отдельный метод, т.к. в двух методах используется.
     * Курсор не закрывается!
     * @param points заполняемый список для выдачи точек.
     * @param cursor набор БД с маяками search результата запроса.
     *
     */
    private void readMapWaypointPoints(ArrayList<SearchDistancePoint> points, Cursor cursor){

        // A null or empty cursor leaves the list unchanged, and new points are appended after any
        // existing entries. The cursor must expose ICON_TYPE and name, which
        // SQL_GET_WAYPOINTS_BY_SECTOR selects. Column indexes are resolved once, before the loop.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nIdentColData = cursor.getColumnIndex(Table.COL_IDENT);
                int nSubTypeCodeColData = cursor.getColumnIndex(Alias.COL_ICON_TYPE);
                int nUrnColData = cursor.getColumnIndex(Table.COL_URN);
                int nNameColData = cursor.getColumnIndex(Table.COL_NAME);
                int nLatColData = cursor.getColumnIndex(Table.COL_LAT);
                int nLonColData = cursor.getColumnIndex(Table.COL_LON);
                int nTypeColData = cursor.getColumnIndex(Table.COL_TYPE);

                do {
                    final String ident = cursor.getString(nIdentColData);
                    final int subType = cursor.getInt(nSubTypeCodeColData);
                    final String urn = cursor.getString(nUrnColData);
                    final String name = cursor.getString(nNameColData);
                    final double lat = cursor.getDouble(nLatColData);
                    final double lon = cursor.getDouble(nLonColData);
                    final String type = cursor.getString(nTypeColData);
                    // A Location with an empty provider string only carries coordinates here.
                    final Location location = new Location("");
                    location.setLatitude(lat);
                    location.setLongitude(lon);
                    // The numeric ICON_TYPE code goes into the type slot, and the raw type text,
                    // such as VORTAC, goes into the subtype code slot.
                    SearchDistancePoint point = new SearchDistancePoint(MapObjectType.WAYPOINT,
                            urn,  //urn
                            ident, //title
                            name, //secTitle,
                            location, //location,
                            subType, //type,
                            type, //String subtypeCode, ex: VORTAC
                            null, //runway
                            false); //showNumeration);
                    points.add(point);
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Пуста ли таблица точек?
     *
     * @return true, если в таблице нет записей
     */
    public boolean checkIsWaypointsTableEmpty(){
        // Starts as true, meaning empty. A first row, or a null cursor, switches it to false. If
        // the query throws, the initial true is returned.
        boolean result = true;
        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_IS_WAYPOINTS_EMPTY,null);
            if(cursor == null || cursor.moveToFirst()) {
                result = false;
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     *  Получаем идент по URN
     * @param urn строка
     * @return строку - идент или ""
     */
    public String getIdentByURN(String urn){
        // Returns "" when no row matches or the query fails.
        String result = "";
        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_IDENT_BY_URN,new String[]{urn});
            if(cursor != null) {
                if(cursor.moveToFirst()){
                    int identColumn = cursor.getColumnIndex(Table.COL_IDENT);
                    result = cursor.getString(identColumn);
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    //WPT - гео точки
    @Nullable
    public Waypoint getWaypointByURN(String urn){
        // Returns null when no row has this urn or the query fails; otherwise the row is built by
        // initWaypointFromCursor.
        Waypoint result = null;
        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_WAYPOINT_BY_URN,new String[]{urn});
            if(cursor != null) {
                if(cursor.moveToFirst()){
                    result = initWaypointFromCursor(cursor);
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Loads one row by primary key, substituting the int for [PK] in the SQL text, and returns
     * null when no row matches or the query fails.
     */
    public Waypoint getWaypointByPK(int pk){
        Waypoint result = null;
        Cursor cursor = null;
        try {
            String sql = SQL_GET_WAYPOINT_BY_PK.replace("[PK]", Integer.toString(pk));
            cursor = mDb.getReadableDatabase().rawQuery(sql,null);
            if(cursor != null) {
                if(cursor.moveToFirst()){
                    result = initWaypointFromCursor(cursor);
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Получает Location точки по ее уникальному коду.
     * @param urn код точки
     * @return координаты точки или null
     */
    public Location getLocationByURN(String urn){
        // Builds the Location with LocationUtilsKt.createGoogleLocation, and returns null when no
        // row matches or the query fails.
        Location result = null;
        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_LOCATION_BY_URN,new String[]{urn});
            if(cursor != null) {
                if(cursor.moveToFirst()){
                    double lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT));
                    double lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON));
                    result = LocationUtilsKt.createGoogleLocation(lat, lon);
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Получает Location точек по их уникальным кодам.
     * @param urns список уникальных кодов точек
     * @return List<Location> в порядке urns; пустой список, если найдены не все точки.
     */
    public List<Location> getLocationsForWaypoints(List<String> urns){
        // Arrays.asList over a new array gives a fixed-size list of nulls, one slot per urn. Slots
        // can be set by index, but nothing can be added.
        List<Location> result = Arrays.asList(new Location[urns.size()]);

        // For example, three urns give "urn IN (?, ?, ?)", with the urns bound in list order.
        String sql = SQL_GET_LOCATIONS_FOR_WAYPOINTS.replace("[URNS]", TextUtils.join(", ", Collections.nCopies(urns.size(), "?")));
        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(sql, urns.toArray(new String[0]));
            if(cursor != null) {

                // Each returned row must correspond to exactly one requested urn. For example,
                // urns [A, B, A] bind three values, but with a unique urn index at most two rows
                // come back, so 2 != 3 and an empty list is returned. A urn missing from the table
                // gives the same result.
                if(cursor.getCount() != urns.size()){
                    cursor.close();
                    LOGE(TAG,"method getLocationsForWaypoints: " +
                            "SQL_GET_LOCATIONS_FOR_WAYPOINTS returns a result size that does not equal to urn's list size. Must be equal. " +
                            "Check your waypoints installed data.");
                    return new ArrayList<>();
                }

                if(cursor.moveToFirst()){
                    do {
                        double lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT));
                        double lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON));
                        Location location = LocationUtilsKt.createGoogleLocation(lat,lon);
                        String urn = cursor.getString(cursor.getColumnIndex(Table.COL_URN));
                        // indexOf puts each row's location at the position its urn has in the
                        // request, which restores the caller's order regardless of the order the
                        // rows arrive in.
                        result.set(urns.indexOf(urn), location);
                    }while(cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * With a null location, the first row with the ident wins. Otherwise the location's
     * full-precision coordinates are compared with the stored values rounded to 5 decimals, so
     * they match only if the caller's coordinates already have at most 5 decimals. Returns "" when
     * nothing matches.
     */
    public String getURNByIdent(String ident, Location location){
        String result = "";
        Cursor cursor = null;
        try {

            if (location == null){
                cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_URN_BY_IDENT,new String[]{ident});
            } else {
                cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_URN_BY_IDENT_AND_LOCATION,
                        new String[]{ident, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())});
            }

            if(cursor != null) {
                if(cursor.moveToFirst()){
                    int identColumn = cursor.getColumnIndex(Table.COL_URN);
                    result = cursor.getString(identColumn);
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    public String getTypeByURN(String urn){
        // "VOR" is returned when no row matches or the query fails. A stored NULL type is returned
        // as null.
        String result = "VOR";
        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_TYPE_URN,new String[]{urn});
            if(cursor != null) {
                if(cursor.moveToFirst()){
                    int typeColumn = cursor.getColumnIndex(Table.COL_TYPE);
                    result = cursor.getString(typeColumn);
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The parameters come in the order min lon, max lat, max lon, min lat. The box is half-open:
     * lower bounds are inclusive and upper bounds exclusive, so a point on an edge shared by two
     * adjacent sectors falls into only one of them. Elapsed time is logged.
     */
    @NonNull
    public ArrayList<SearchDistancePoint> getWaypointsInSectorByType(double minLongitude, double maxLatitude, double maxLongitude,
                                                                     double minLatitude, int zoom, int limit){

        long begin, end;
        begin = System.currentTimeMillis();
        LOGD(TAG, "START");

        ArrayList<SearchDistancePoint> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The doubles are appended as decimal text. For example, min lat 50, max lat 51, min
            // lon 30, max lon 31 and limit 2 produce "... AND lat >=50.0 AND lat <51.0 AND lon
            // >=30.0 AND lon <31.0 LIMIT 2".
            StringBuilder builderSQL = new StringBuilder(SQL_GET_WAYPOINTS_BY_SECTOR).
                    append(" AND ").
                    append(Table.COL_LAT).append(" >=").append(minLatitude).append(" AND ").
                    append(Table.COL_LAT).append(" <").append(maxLatitude).append(" AND ").
                    append(Table.COL_LON).append(" >=").append(minLongitude).append(" AND ").
                    append(Table.COL_LON).append(" <").append(maxLongitude).
                    append(" LIMIT ").append(limit);

            cursor = mDb.getReadableDatabase().rawQuery(builderSQL.toString(), null);
            readMapWaypointPoints(result, cursor);
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        end = System.currentTimeMillis();
        LOGD(TAG, "finished: " + (end - begin));
        return result;
    }

    /**
     * Same half-open box as getWaypointsInSectorByType, but limited to three type strings and
     * built into MapObjectInfo, which has no secondary title.
     */
    @NonNull
    public ArrayList<MapObjectInfo> getWaypointsInSectorByType_VOR_DME_TACAN(double minLongitude, double maxLatitude, double maxLongitude, double minLatitude, int limit) {

        ArrayList<MapObjectInfo> result = new ArrayList<>(20);

        Cursor cursor = null;
        try {

            // Starts directly with a column name because the base query ends with an open WHERE.
            // The literal LIMIT 10 caps the number of rows returned.
            StringBuilder builderSQL = new StringBuilder(SQL_GET_WAYPOINTS_BY_SECTOR_VOR_DME_TACAN).
                    append(Table.COL_LAT).append(" >=").append(minLatitude).append(" AND ").
                    append(Table.COL_LAT).append(" <").append(maxLatitude).append(" AND ").
                    append(Table.COL_LON).append(" >=").append(minLongitude).append(" AND ").
                    append(Table.COL_LON).append(" <").append(maxLongitude).
                    append(" AND (TYPE == 'VORTAC' OR TYPE == 'VOR/DME' OR TYPE = 'TACAN') AND ").
                    append(Table.COL_TYPE).append(" != 'TERMINAL' LIMIT 10");

            cursor = mDb.getReadableDatabase().rawQuery(builderSQL.toString(), null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int mNameColData = cursor.getColumnIndex(Table.COL_IDENT);
                    int mTypeColData = cursor.getColumnIndex(Alias.COL_ICON_TYPE);
                    int mUrnColData = cursor.getColumnIndex(Table.COL_URN);
                    int mLatColData = cursor.getColumnIndex(Table.COL_LAT);
                    int mLonColData = cursor.getColumnIndex(Table.COL_LON);
                    int mSubtypeCodeColData = cursor.getColumnIndex(Table.COL_TYPE);

                    do {
                        final String name = cursor.getString(mNameColData);
                        final int subType = cursor.getInt(mTypeColData);
                        final String urn = cursor.getString(mUrnColData);
                        final double lat = cursor.getDouble(mLatColData);
                        final double lon = cursor.getDouble(mLonColData);
                        final String type = cursor.getString(mSubtypeCodeColData);
                        final Location location = new Location("");
                        location.setLatitude(lat);
                        location.setLongitude(lon);
                        // The ident is used as the title. No name column is selected by this
                        // query.
                        result.add(new MapObjectInfo(
                                MapObjectType.WAYPOINT,
                                urn,  //urn
                                name, //title
                                location, //location,
                                subType, //type,
                                type, //String subtypeCode, ex: VORTAC
                                null, //runway
                                false)); //showNumeration
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Loads every row with this ident. Zero rows give null, and one row is returned without
     * looking at either location. With several rows, the one with the smallest sum of distances to
     * the user position and to the destination wins. For example, A at 10 km from the user plus 40
     * km to the destination totals 50, B at 30 plus 30 totals 60, so A is returned.
     */
    @Nullable
    public Waypoint getNextWaypoint(String ident, Location locationUser, Location locationDe){
        ArrayList<Waypoint> waypoints = new ArrayList<>();
        Cursor cursor = null;
        try {

            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_WAYPOINTS_BY_IDENT,new String[]{ident});
            if(cursor != null) {
                if(cursor.moveToFirst()){
                    do {
                        int pk = cursor.getInt(cursor.getColumnIndex(Table.COL_ID));
                        String urn = cursor.getString(cursor.getColumnIndex(Table.COL_URN));
                        String state = cursor.getString(cursor.getColumnIndex(Table.COL_STATE));
                        String name = cursor.getString(cursor.getColumnIndex(Table.COL_NAME));
                        String type = cursor.getString(cursor.getColumnIndex(Table.COL_TYPE));
                        float freq = cursor.getFloat(cursor.getColumnIndex(Table.COL_FREQ));
                        double lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT));
                        double lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON));
                        Waypoint waypoint = new Waypoint(pk,ident,state,urn,name,freq,type,lat,lon);
                        waypoints.add(waypoint);
                    }while(cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        if (waypoints.size() == 0){
            return null;
        }else if (waypoints.size() == 1){
            return waypoints.get(0);
        }else{
            // Copies only the coordinates into fresh Location objects, which the comparator then
            // reuses for every comparison.
            final Location cur = new Location("");
            cur.setLatitude(locationUser.getLatitude());
            cur.setLongitude(locationUser.getLongitude());
            final Location des = new Location("");
            des.setLatitude(locationDe.getLatitude());
            des.setLongitude(locationDe.getLongitude());

            // выбираем точку с минимальной суммой расстояний до текущей позиции и до пункта назначения
            Collections.sort(waypoints, new Comparator<Waypoint>() {
                @Override
                public int compare(final Waypoint waypoint1, final Waypoint waypoint2) {
                    float distance1 = cur.distanceTo(waypoint1.getLocation()) + des.distanceTo(waypoint1.getLocation());
                    float distance2 = cur.distanceTo(waypoint2.getLocation()) + des.distanceTo(waypoint2.getLocation());
                    return Float.compare(distance1, distance2);
                }
            });

            return waypoints.get(0);
        }
    }

    // Проверяет существование точки с указанным идентом
    public boolean isWayPoint(String ident){
        // true as soon as one row has the ident; false when there is none or the query fails.
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_IS_WAYPOINT,new String[]{ident});
            if(cursor != null){
                if(cursor.moveToFirst()){
                    result = true;
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Поиск точки по названию.
     * @param search искомое собщение
     * @param limit ограниечение кол-ва элеметнов в списке
     * @return List<SearchDistancePoint> список точек или пустой массив
     */
    @NonNull
    public ArrayList<SearchDistancePoint> searchWaypoint(@NonNull String search, @IntRange(from = 0) int limit) {
        // An empty search returns at once without touching the database.
        if(TextUtils.isEmpty(search)){
            return new ArrayList<>();
        }

        long begin, end;
        begin = System.currentTimeMillis();
        LOGD(TAG, "START");

        ArrayList<SearchDistancePoint> result = new ArrayList<>();
        Cursor cursor = null;
        try {

            // The ident is matched as a substring with the bound pattern %search%. SQLite LIKE
            // ignores ASCII case, and any % or _ inside search also acts as a wildcard. For
            // example, "VOR" matches "XVORY". A limit of 0 returns no rows.
            StringBuilder builderSQL = new StringBuilder(SQL_GET_WAYPOINTS_BY_SECTOR).
                    append(" AND ").append(Table.COL_IDENT).append(" LIKE ?").
                    append(" LIMIT ").append(limit);
            cursor = mDb.getReadableDatabase().rawQuery(builderSQL.toString(), new String[]{"%" + search + "%"});
            readMapWaypointPoints(result, cursor);
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        end = System.currentTimeMillis();
        LOGD(TAG, "finished: " + (end - begin));
        return result;
    }

    /**
     * The box is applied in SQL and the exact nearest point is chosen in Java with
     * Location.distanceTo. selectionArgs follows the placeholder order: min lat, max lat, min lon,
     * max lon. Returns null when the box is empty or the query fails.
     */
    @Nullable
    public Waypoint getNearestWaypointByLocation(double minLongitude, double maxLatitude, double maxLongitude, double minLatitude, Location userLocation){
        Waypoint result = null;
        Cursor cursor = null;
        try {
            final String[] selectionArgs = new String[]{
                    String.valueOf(minLatitude),
                    String.valueOf(maxLatitude),
                    String.valueOf(minLongitude),
                    String.valueOf(maxLongitude)
            };
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_NEAREST_WAYPOINT_BY_LOCATION,selectionArgs);
            if(cursor != null){

                double minDistance = Double.MAX_VALUE;
                if(cursor.moveToFirst()){
                    do {
                        final double lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT));
                        final double lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON));

                        Location loc = new Location("");
                        loc.setLatitude(lat);
                        loc.setLongitude(lon);
                        double distance = loc.distanceTo(userLocation);

                        // Because of <=, a tie goes to the later row. Rows arrive in descending
                        // lat order, so of two equally distant points the more southern one is
                        // kept. Only rows that beat the current best are read in full.
                        if(distance <= minDistance){
                            // The bearing is measured from the waypoint to the user, not from the
                            // user to the waypoint.
                            float bearing = loc.bearingTo(userLocation);
                            int pk = cursor.getInt(cursor.getColumnIndex(Table.COL_ID));
                            String ident = cursor.getString(cursor.getColumnIndex(Table.COL_IDENT));
                            String state = cursor.getString(cursor.getColumnIndex(Table.COL_STATE));
                            String urn = cursor.getString(cursor.getColumnIndex(Table.COL_URN));
                            String name = cursor.getString(cursor.getColumnIndex(Table.COL_NAME));
                            float freq = cursor.getFloat(cursor.getColumnIndex(Table.COL_FREQ));
                            String type = cursor.getString(cursor.getColumnIndex(Table.COL_TYPE));
                            Waypoint waypoint = new Waypoint(pk,ident,state,urn,name,freq,type,lat,lon);
                            waypoint.setDistance(distance);
                            waypoint.setBearing(bearing);
                            result = waypoint;
                            minDistance = distance;
                        }
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Works like getNearestWaypointByLocation, but over SQL_GET_NEAREST_NAVAID_BY_LOCATION, so
     * only rows with 3-letter alphabetic idents are candidates. userLocation must be non-null
     * because every candidate is measured against it.
     */
    @Nullable
    public Waypoint getNearestNavaidByLocation(double minLongitude, double maxLatitude, double maxLongitude, double minLatitude, @NonNull Location userLocation){
        Waypoint result = null;
        Cursor cursor = null;
        try {
            final String[] selectionArgs = new String[]{
                    String.valueOf(minLatitude),
                    String.valueOf(maxLatitude),
                    String.valueOf(minLongitude),
                    String.valueOf(maxLongitude)
            };
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_NEAREST_NAVAID_BY_LOCATION,selectionArgs);
            if(cursor != null){

                double minDistance = Double.MAX_VALUE;
                if(cursor.moveToFirst()){
                    do {
                        final double lat = cursor.getDouble(cursor.getColumnIndex(Table.COL_LAT));
                        final double lon = cursor.getDouble(cursor.getColumnIndex(Table.COL_LON));

                        Location loc = new Location("");
                        loc.setLatitude(lat);
                        loc.setLongitude(lon);
                        double distance = loc.distanceTo(userLocation);

                        // As in getNearestWaypointByLocation, <= lets the later, more southern of
                        // equally distant rows win. The bearing points from the navaid to the
                        // user.
                        if(distance <= minDistance){
                            float bearing = loc.bearingTo(userLocation);
                            int pk = cursor.getInt(cursor.getColumnIndex(Table.COL_ID));
                            String ident = cursor.getString(cursor.getColumnIndex(Table.COL_IDENT));
                            String state = cursor.getString(cursor.getColumnIndex(Table.COL_STATE));
                            String urn = cursor.getString(cursor.getColumnIndex(Table.COL_URN));
                            String name = cursor.getString(cursor.getColumnIndex(Table.COL_NAME));
                            float freq = cursor.getFloat(cursor.getColumnIndex(Table.COL_FREQ));
                            String type = cursor.getString(cursor.getColumnIndex(Table.COL_TYPE));
                            Waypoint waypoint = new Waypoint(pk,ident,state,urn,name,freq,type,lat,lon);
                            waypoint.setDistance(distance);
                            waypoint.setBearing(bearing);
                            result = waypoint;
                            minDistance = distance;
                        }
                    } while(cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LOGD("SQL_TAG", ex.getMessage());
            return result;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return result;
    }
}
