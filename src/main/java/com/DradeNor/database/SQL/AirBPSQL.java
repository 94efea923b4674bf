/*
 * Keeps a local SQLite table of map markers of kind AIRBP, each stored as an id, an
 * underscore-separated metadata string, a position and a weight. Callers create or upgrade the
 * table through onCreate and onUpgrade, then fill it with refreshTable, which copies rows from a
 * separate database file. Reads go through getAirBpByPK for one row and getAirBpInSector for a
 * bounding box. Both turn each row into an AirBP with MetadataParser, and the sector read also
 * wraps each one in a MapObjectInfo for the map.
 */
package com.DradeNor.database.SQL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import androidx.annotation.NonNull;

import com.DradeNor.database.DbHelper;
import com.DradeNor.database.model.AirBP;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;

import java.util.ArrayList;

import utils.LogUtils;

public class AirBPSQL {

    public static final String TAG = "AirBPSQL";

    /**
     * Column names shared by every SQL string below and by the cursor lookups, so renaming one
     * here changes both the schema and the reads.
     */
    public static class Table{
        public static final String NAME       = "airbp";
        public static final String COL_ID       = "id";
        public static final String COL_METADATA = "metadata";
        public static final String COL_LAT      = "latitude";
        public static final String COL_LON      = "longitude";
        public static final String COL_WEIGHT   = "weight";


    }

    /**
     * Caps the sector query at 100 rows, taken after sorting by weight so the heaviest markers are
     * kept.
     */
    public static final String LIMIT = "100";


    /**
     * The alias newAirbp must match the one used in SQL_TRANSFER_TABLE and SQL_DETACH_DATABASE,
     * because the copy reads from it and the detach releases it.
     */
    public static final String SQL_ATTACH_DATABASE = "ATTACH DATABASE ? AS newAirbp";

    public static final String SQL_DETACH_DATABASE = "DETACH DATABASE newAirbp";

    /**
     * Copies all five columns, id included, from a table named markers in the attached file, so
     * ids keep their source values. A source id that already exists in main.airbp makes the INSERT
     * fail under the INTEGER PRIMARY KEY.
     */
    public static final String SQL_TRANSFER_TABLE = "INSERT INTO main." + Table.NAME + "(" + Table.COL_ID + "," + Table.COL_METADATA + "," + Table.COL_LAT + "," + Table.COL_LON+ "," + Table.COL_WEIGHT +")" + "SELECT " + Table.COL_ID + "," + Table.COL_METADATA + "," + Table.COL_LAT + "," + Table.COL_LON+ "," + Table.COL_WEIGHT +" FROM newAirbp.markers ";

    public static final String SQL_DELETE_TABLE = "DELETE FROM " + Table.NAME;

    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Table.NAME + "(" +
            Table.COL_ID         + " INTEGER PRIMARY KEY, "     +
            Table.COL_METADATA   + " VARCHAR(255) DEFAULT NULL, " +
            Table.COL_LAT        + " DOUBLE DEFAULT NULL, "     +
            Table.COL_LON        + " DOUBLE DEFAULT NULL, "     +
            Table.COL_WEIGHT     + " INTEGER DEFAULT '0' "      +
            ")";

    /**
     * The [PK] token is replaced with the integer text in getAirBpByPK before the query runs.
     */
    public static final String SQL_GET_AIRBP_BY_PK = "SELECT " + Table.COL_ID + "," + Table.COL_METADATA + "," + Table.COL_LAT + "," + Table.COL_LON + "," + Table.COL_WEIGHT + " FROM " + Table.NAME + " WHERE id=[PK]";

    /**
     * Ends with WHERE so getAirBpInSector can append the box conditions, ordering and limit.
     */
    public static final String SQL_GET_AIRBP_BY_SECTOR_ALL =
            "SELECT " +
            Table.COL_ID + "," +
            Table.COL_METADATA + "," +
            Table.COL_LAT + "," +
            Table.COL_LON + "," +
            Table.COL_WEIGHT +
            " FROM " + Table.NAME +
            " WHERE ";

    public static final String SQL_IS_TABLE_EMPTY =
            "SELECT " + Table.COL_ID + " FROM " + Table.NAME +" " +
            "LIMIT 1";



    /**
     * Helper from which each method opens a readable or writable database at call time.
     */
    public final SQLiteOpenHelper mDb;

    public AirBPSQL(SQLiteOpenHelper db) {
        mDb = db;
    }


    public void onCreate(SQLiteDatabase db) {
        // Runs the whole upgrade chain from version 1, so a fresh install gets the same steps as
        // the oldest upgrade.
        onUpgrade(db, 1);
    }

    /**
     * Cases have no break and fall through. From version 1 to 54 the table and a cities index are
     * created, then case 55 runs, and then case 59 runs. For example, oldVersion 56 runs only the
     * DELETE, and oldVersion 55 drops the cities index, indexes latitude and longitude, then
     * deletes. A version with no case label runs nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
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
                db.execSQL(SQL_CREATE_TABLE);
                db.execSQL("CREATE INDEX IF NOT EXISTS cities_lat_lon ON cities(lat, lon) ");

            case 55:
                db.execSQL("DROP INDEX IF EXISTS cities_lat_lon ");

                // Indexes the two columns that the sector query filters on.
                db.execSQL("CREATE INDEX IF NOT EXISTS " + Table.NAME + "_lat_lon ON " + Table.NAME + "(" + Table.COL_LAT + ", " + Table.COL_LON + ") ");


            case 56:
            case 57:
            case 58:

            case 59:
                // Removes every row, so isTableEmpty reports true until data is copied in again.
                db.execSQL(SQL_DELETE_TABLE);
        }
    }


    /**
     * Hands the writable database, the file path and the attach, delete, transfer and detach
     * statements to DbHelper.copyFromAttached.
     */
    public void refreshTable(String aLoadedDatabasePathString) {
        DbHelper.copyFromAttached(mDb.getWritableDatabase(), SQL_ATTACH_DATABASE, aLoadedDatabasePathString, SQL_DELETE_TABLE, SQL_TRANSFER_TABLE, SQL_DETACH_DATABASE);
    }


    /**
     * Returns null when no row has this id or when anything throws, for example null metadata
     * reaching MetadataParser.parse. The exception is only logged.
     */
    public AirBP getAirBpByPK(int pk){

        Cursor c         = null;
        AirBP ap = null;
        try{

            // pk is an int, so the text put into the SQL is only an optional minus sign and
            // digits.
            String sql = SQL_GET_AIRBP_BY_PK.replace("[PK]", Integer.toString(pk));

            c = mDb.getReadableDatabase().rawQuery(sql, null);

            if(c != null && c.moveToFirst()){


                int     id              = c.getInt(c.getColumnIndex(Table.COL_ID));
                String  metadata        = c.getString(c.getColumnIndex(Table.COL_METADATA));
                double  lat             = c.getDouble(c.getColumnIndex(Table.COL_LAT));
                double  lon             = c.getDouble(c.getColumnIndex(Table.COL_LON));
                int weight              = c.getInt(c.getColumnIndex(Table.COL_WEIGHT));

                ap = MetadataParser.parse(id,lat,lon,weight,metadata);

            }

        }catch (Exception e){
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        }finally {
            if(c != null){
                c.close();
            }
        }

        return ap;
    }


    /**
     * Takes its bounds in the order minLon, maxLat, maxLon, minLat. Latitude and longitude are
     * half-open ranges, inclusive of the minimum and exclusive of the maximum. The result is never
     * null and is empty when nothing matches or the query fails.
     */
    @NonNull
    public ArrayList<MapObjectInfo> getAirBpInSector(double minLon, double maxLat,
                                                         double maxLon, double minLat){


        ArrayList<MapObjectInfo> list = new ArrayList<MapObjectInfo>();
        Cursor c         = null;

        try{

            // With minLat 10 and maxLat 20 this appends "latitude>=10.0 AND latitude<20.0",
            // because StringBuilder writes doubles with a decimal point.
            StringBuilder query = new StringBuilder()
                    .append(SQL_GET_AIRBP_BY_SECTOR_ALL).append(Table.COL_LAT).append(">=").append(minLat).append(" AND ").append(Table.COL_LAT).append("<").append(maxLat).append(" AND ")
                    .append(Table.COL_LON).append(">=").append(minLon).append(" AND ").append(Table.COL_LON).append("<").append(maxLon)
                    .append(" ORDER BY ").append(Table.COL_WEIGHT).append(" DESC LIMIT ").append(LIMIT);

            c = mDb.getReadableDatabase().rawQuery(query.toString(), null);


            // An exception inside the loop, such as null metadata, ends the read early, and the
            // rows added before it are still returned.
            if(c != null && c.moveToFirst()){

                do {
                    int     id              = c.getInt(c.getColumnIndex(Table.COL_ID));
                    String  metadata        = c.getString(c.getColumnIndex(Table.COL_METADATA));
                    double  lat             = c.getDouble(c.getColumnIndex(Table.COL_LAT));
                    double  lon             = c.getDouble(c.getColumnIndex(Table.COL_LON));
                    int weight              = c.getInt(c.getColumnIndex(Table.COL_WEIGHT));



                    Location location = new Location("");
                    location.setLatitude(lat);
                    location.setLongitude(lon);

                    AirBP ap = MetadataParser.parse(id,lat,lon,weight,metadata);

                    MapObjectType type = MapObjectType.AIRBP;

                    // Every row becomes an AIRBP marker carrying the parsed AirBP, and the raw
                    // metadata fills both string arguments.
                    list.add(new MapObjectInfo(type, metadata, metadata, location, 0, "" , ap, false));

                }while (c.moveToNext());

            }

        }catch (Exception e){
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        }finally {
            if(c != null){
                c.close();
            }
        }

        return list;
    }

    /**
     * result starts as true and becomes false when the query yields a row or the cursor is null.
     * An exception leaves it true.
     */
    public boolean isTableEmpty() {

        Cursor c         = null;
        boolean result = true;

        try{



            c = mDb.getReadableDatabase().rawQuery( SQL_IS_TABLE_EMPTY, null);

            if(c == null || c.moveToFirst()){
                    result = false;
            }

        }catch (Exception e){
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        }finally {
            if(c != null){
                c.close();
            }
        }

        return result;
    }


    /**
     * Reads fields from metadata split on underscores. Only indexes 2, 3, 4, 5, 7 and 8 are read,
     * and the other parts are ignored.
     */
    public static final class MetadataParser {
        public static final int ICAO_POSITION  = 2;
        public static final int TITLE_POSITION = 3;
        public static final int FUEL_POSITION  = 4;
        public static final int AVGAS_POSITION  = 5;
        public static final int HOURS_POSITION  = 7;
        public static final int CALL_POSITION  = 8;

        /**
         * For metadata "a_b_EGLL_Name_Jet", parts has length 5, so icao is EGLL, title is Name and
         * fuel is Jet, while avgas, hours and cal come back null. Null metadata throws
         * NullPointerException from split.
         */
        public static AirBP parse(int id, double lat, double lon, int weight, String metadata){

            String [] parts = metadata.split("_");

            String icao         = getValue(parts,ICAO_POSITION);
            String title        = getValue(parts,TITLE_POSITION);
            String hours        = getValue(parts,HOURS_POSITION);
            String fuel         = getValue(parts,FUEL_POSITION);
            String avgas        = getValue(parts,AVGAS_POSITION);
            String cal          = getValue(parts,CALL_POSITION);

            return new AirBP(id, title, icao, hours, cal, fuel, avgas, lat, lon, weight);
        }

        public static String getValue(String[] parts, int position){
            String result = null;
            // Returns null when the array is null or too short for the position, so short metadata
            // gives null fields rather than an exception.
            if(parts != null && parts.length > position){
                result = parts[position];
            }
            return result;
        }
    }

}
