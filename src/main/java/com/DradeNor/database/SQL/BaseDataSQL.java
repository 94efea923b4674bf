/*
 * Persists metadata for downloadable data files in a SQLite table named data, and joins it with a
 * downloads table to report each file's download progress. SQLiteOpenHelper callbacks are expected
 * to route into onCreate and onUpgrade, and the fall-through switch in onUpgrade carries schema
 * changes and data conversions forward from any older version. Writers such as saveToDB,
 * refreshTable, resetLastUpdate and deleteMap change rows by file name. The
 * getDataWithDownloadState overloads read those rows back as DataModelState objects carrying a
 * TaskState, and isBaseDataEmpty checks whether any row has a file id.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.DradeNor.activity.data.model.DataModelState;
import com.DradeNor.downloadmanager.state.TaskState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.UserInfo;
import utils.Utils;

import static utils.LogUtils.LOGD;

public class BaseDataSQL {

    public final static String TAG = BaseDataSQL.class.getSimpleName();

    /**
     * Column names shared by the SQL strings and the ContentValues keys, so a rename here must
     * also be made in the raw SQL strings below.
     */
    public static class Table {
        public static final String NAME         = "data";
        public static final String COL_ID       = "_id";
        public static final String COL_URL      = "url";
        public static final String COL_FILE_NAME = "file_name";
        public static final String COL_FILE_SIZE = "file_size";
        public static final String COL_EXPIRES = "expires";
        public static final String COL_LAST_UPDATE = "last_update";
        public static final String COL_FILE_ID = "file_id";

    }


    /**
     * Same epoch timestamp that onUpgrade writes as a literal to force a file's last update back
     * to the start.
     */
    public static final String INITIAL_TIME = "1970-01-01 00:00:00";


    /**
     * Helper all public methods open the database through; the two-argument read overload and the
     * upgrade paths use the SQLiteDatabase passed in instead.
     */
    public final SQLiteOpenHelper      mDb;
    /**
     * Lacks the file_id column, which onUpgrade adds with ALTER TABLE, so creating a table through
     * this statement alone gives rows without a file id.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS data("
            + Table.COL_ID + " INTEGER PRIMARY KEY, "
            + Table.COL_URL + " TEXT DEFAULT '', "
            + Table.COL_FILE_NAME + " TEXT DEFAULT '', "
            + Table.COL_FILE_SIZE + " INTEGER DEFAULT 0, "
            + Table.COL_EXPIRES + " TEXT DEFAULT '', "
            + Table.COL_LAST_UPDATE + " TEXT DEFAULT '' "
            + ")";

    /**
     * [FILENAMES] is replaced by a comma-separated list of quoted names; the left join keeps data
     * rows that have no matching download task, leaving the d.* columns null.
     */
    public static final String SQL_GET_DATA_BY_NAMES_WITH_STATE = "SELECT url,file_name,file_size,expires,last_update, file_id, d.task_id,d.task_type,d.state,d.file_path,d.total_size,d.downloaded_size,d.info,d.user_email,d.extra FROM data LEFT JOIN downloads d ON file_id=d.task_id WHERE file_name IN ([FILENAMES])";
    public static final String SQL_DELETE_DATA_BY_NAME = "DELETE FROM data WHERE file_name=? ";
    /**
     * [CONDITION] is replaced by either an empty string, which resets every row, or a WHERE clause
     * on file_name.
     */
    public static final String SQL_CLEAN_DATA_UPDATES = "UPDATE data SET last_update='0' [CONDITION]";
    /**
     * A NULL file_id gives a NULL length, which fails the comparison, so only rows with a
     * non-empty file id are returned.
     */
    public static final String SQL_IS_DATA_EMPTY = "SELECT file_name from data where length(file_id) != 0";

    public BaseDataSQL(SQLiteOpenHelper db) {
        mDb = db;
    }



    /**
     * Deletes any row with the same file name and then inserts a new one inside one transaction,
     * so calls through this method leave one row per name; url is always stored empty.
     */
    public void saveToDB(DataModelState data){
        mDb.getWritableDatabase().beginTransaction();
        try {
            mDb.getWritableDatabase().execSQL(SQL_DELETE_DATA_BY_NAME, new String[]{data.getFileName()});
            ContentValues cv = new ContentValues();
            cv.put(BaseDataSQL.Table.COL_URL, "");
            cv.put(BaseDataSQL.Table.COL_FILE_NAME, data.getFileName());
            cv.put(BaseDataSQL.Table.COL_FILE_SIZE, data.getSize());
            cv.put(BaseDataSQL.Table.COL_EXPIRES, data.getExpires());
            cv.put(BaseDataSQL.Table.COL_LAST_UPDATE, data.getLastUpdate());
            cv.put(BaseDataSQL.Table.COL_FILE_ID, data.getFileId());


            mDb.getWritableDatabase().insert(BaseDataSQL.Table.NAME, null, cv);

            // Without this flag, endTransaction rolls back both the delete and the insert.
            mDb.getWritableDatabase().setTransactionSuccessful();
        } finally {
            mDb.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Runs the whole upgrade chain from version 1 after creating the table, so a fresh database
     * also gets the file_id column and the migrated values.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        onUpgrade(db, 1);
    }

    /**
     * Reads the first row for the name, rewrites its last_update through Utils.convertToUnix, and
     * skips rows whose value is null or empty.
     */
    private void updateLastUpdate(SQLiteDatabase db, String fileName) {
        Pair<String,String> pair = null;
        String sql = "SELECT url,file_name,file_size,expires,last_update, file_id FROM data WHERE file_name =?";

        Cursor cursor = db.rawQuery(sql, new String[]{fileName});
        try{
            if (cursor != null && cursor.moveToFirst()){
                String file_name = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_NAME));
                String lastUpdate = cursor.getString(cursor.getColumnIndex(Table.COL_LAST_UPDATE));
                pair = new Pair<>(file_name, lastUpdate);
            }
        } catch (Exception e){
            LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        if (pair != null){
            LOGD(TAG,"converting last update for: "+pair.first);
            if (!TextUtils.isEmpty(pair.second)){
                String updatetSql = "UPDATE data SET last_update='"
                        +Utils.convertToUnix(pair.second)+"' WHERE file_name='" + fileName + "'";
                db.execSQL(updatetSql);
            } else {
                LOGD(TAG,"cannot convert last update for: "+pair.first+" lastUpdate field is empty.");
            }
        }
    }

    /**
     * Normalizes the data file names and converts their last update to unix time.
     */
    public void migration(SQLiteDatabase db){
        db.execSQL("UPDATE data SET file_name='airports.sqlite.zip' WHERE file_name='airports.sqlite.zip'");
        updateLastUpdate(db, "airports.sqlite.zip");
        db.execSQL("UPDATE data SET file_name='waypoints.sqlite.zip' WHERE file_name='waypoints.sqlite.zip'");
        updateLastUpdate(db, "waypoints.sqlite.zip");
        db.execSQL("UPDATE data SET file_name='airways_nat.sqlite.zip' WHERE file_name='Airways_nat.sqlite.zip'");
        updateLastUpdate(db, "airways_nat.sqlite.zip");
        db.execSQL("UPDATE data SET file_name='airways.sqlite.zip' WHERE file_name='Airways.sqlite.zip'");
        updateLastUpdate(db, "airways.sqlite.zip");
        db.execSQL("UPDATE data SET file_name='vrp_points.sqlite.zip' WHERE file_name='vrp_points.sqlite.zip'");
        updateLastUpdate(db, "vrp_points.sqlite.zip");
    }

    /**
     * When updating between versions both versions should be in switch
     * eg: For 1->2 upgrade,  use case 1,2: or For 1->3 upgrade,  use case 1,2,3:
     */

    public void onUpgrade(SQLiteDatabase db, int oldVersion) {
        // Cases deliberately have no break, so execution falls through every later step; for
        // example oldVersion 20 resets the airways.mbtiles.zip date, then the airports.sqlite.zip
        // date, then runs migration. Versions outside 1 to 51 do nothing.
        switch (oldVersion){
            case 1: case 2: case 3: case 4:
                // IF NOT EXISTS keeps this harmless when onCreate has already created the table.
                db.execSQL(SQL_CREATE_TABLE);
            case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12: case 13:
                // Not guarded by an existence check, so reaching this step twice on one table
                // would fail on the duplicate column.
                db.execSQL("ALTER TABLE "+Table.NAME+" ADD "+Table.COL_FILE_ID+" INTEGER");
            case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 21: case 22: case 23: case 24:
                String sql = "UPDATE data SET last_update='1970-01-01 00:00:00' WHERE file_name='airways.mbtiles.zip'";
                db.execSQL(sql);
            case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32:
                sql = "UPDATE data SET last_update='1970-01-01 00:00:00' WHERE file_name='airports.sqlite.zip'";
                db.execSQL(sql);
            case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41: case 42: case 43: case 44: case 45: case 46: case 47: case 48: case 49: case 50: case 51:
                migration(db);
            //add you case here for next version migration
        }
    }

    /*
        Copy the data updates table from the old maps database
    */
    public void refreshTable(String path) {

        // Attaches the file at path under a fixed alias so the old table can be read in the same
        // statement; the detach in finally runs even if the copy throws.
        mDb.getWritableDatabase().execSQL("ATTACH DATABASE '"+path+"' AS oldMapsDatabase");
        try {
            mDb.getWritableDatabase().execSQL("DELETE FROM data");
            // file_id is not copied, so imported rows keep it NULL and isBaseDataEmpty keeps
            // treating them as absent.
            mDb.getWritableDatabase().execSQL("INSERT INTO main.data"
                    + "("
                    + "url"+","
                    + "file_name"+","
                    + "file_size"+","
                    + "expires"+","
                    + "last_update"
                    + ")"
                    + "SELECT '', mapfilename, filesize, expires, lastupdated FROM oldMapsDatabase.maps_metadata ");
        } finally {
            mDb.getWritableDatabase().execSQL("DETACH DATABASE oldMapsDatabase");
        }
    }

    /**
     * Passing null leaves the condition empty, so last_update is reset on every row.
     */
    public void resetLastUpdate(){
        resetLastUpdate(null);
    }

    public void resetLastUpdate(String file){
        String condition = "";
        if (!TextUtils.isEmpty(file)){
            // Doubles single quotes so the name stays inside the literal, for example a'b becomes
            // 'a''b'.
            condition = " WHERE " + Table.COL_FILE_NAME + "='" + file.replace("'", "''") + "'";
        }
        mDb.getWritableDatabase().execSQL(SQL_CLEAN_DATA_UPDATES.replace("[CONDITION]",condition));

    }

    public void deleteMap(String filename){
        mDb.getWritableDatabase().execSQL(SQL_DELETE_DATA_BY_NAME, new String[]{filename});
    }

    /**
     * Indexes the input by file name, so a later item with a duplicate name replaces the earlier
     * one. It then loads the matching rows with download state and attaches each to its input item
     * as the second data model. An empty input gives the clause IN ('').
     */
    public Map<String, DataModelState> getDataWithDownloadState(List<DataModelState> data){
        Map<String,DataModelState> map = new HashMap<>();
        for (int i = 0; i < data.size(); i++){
            map.put(data.get(i).getFileName(),data.get(i));
        }
        // quote-escape the names so they stay inside the SQL literals
        List<String> escapedKeys = new ArrayList<>();
        for (String key : map.keySet()) escapedKeys.add(String.valueOf(key).replace("'", "''"));
        String keys = "'"+TextUtils.join("','", escapedKeys)+"'";
        Cursor cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_DATA_BY_NAMES_WITH_STATE.replace("[FILENAMES]", keys), null);
        try{
            if (cursor != null && cursor.moveToFirst()){
                do {
                    String file_id = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_ID));
                    String file_name = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_NAME));
                    String size = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_SIZE));
                    String expire = cursor.getString(cursor.getColumnIndex(Table.COL_EXPIRES));
                    String lastUpdate = cursor.getString(cursor.getColumnIndex(Table.COL_LAST_UPDATE));
                    int task_id = cursor.getInt(cursor.getColumnIndex("task_id"));
                    int task_type = cursor.getInt(cursor.getColumnIndex("task_type"));
                    int state = cursor.getInt(cursor.getColumnIndex("state"));
                    String file_path = cursor.getString(cursor.getColumnIndex("file_path"));
                    long total_size = cursor.getLong(cursor.getColumnIndex("total_size"));
                    long downloaded_size = cursor.getLong(cursor.getColumnIndex("downloaded_size"));
                    String info = cursor.getString(cursor.getColumnIndex("info"));
                    String extra = cursor.getString(cursor.getColumnIndex("extra"));


                    TaskState taskState = new TaskState(task_id, task_type, state, file_path, total_size, downloaded_size, info, extra, UserInfo.getInstance().getEmail());
                    DataModelState dbData = new DataModelState(file_id, file_name, file_name, size, expire, lastUpdate);
                    dbData.setStateHolder(taskState);
                    // The row's file_name comes from the IN list, so the lookup is expected to hit
                    // an input item; any exception in the loop is logged and ends reading early.
                    map.get(file_name).setSecondDataModel(dbData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            LOGD(TAG, e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        // Items with no matching row, or left unfilled after an early exit, get a placeholder
        // model with null fields and a TaskState built from 0L, so callers always see a second
        // model.
        for (String key : map.keySet()) {
            if (map.get(key).getSecondDataModel() == null) {
                DataModelState dbData = new DataModelState(null, null, null, null, null, null);
                dbData.setStateHolder(new TaskState(0L));
                map.get(key).setSecondDataModel(dbData);
            }
        }


        return map;
    }


    @Nullable
    public DataModelState getDataWithDownloadState(String fileName) {
        return getDataWithDownloadState(mDb.getReadableDatabase(),fileName);
    }

    @Nullable
    public DataModelState getDataWithDownloadState(SQLiteDatabase db, String fileName) {
        DataModelState dbData = null;
        // String.valueOf turns a null name into the text null, so the query then looks for a file
        // literally called null rather than failing.
        Cursor cursor = db.rawQuery(SQL_GET_DATA_BY_NAMES_WITH_STATE.replace("[FILENAMES]", "'"+String.valueOf(fileName).replace("'", "''")+"'"), null);
        try{
            // Only the first matching row is used if several share the name.
            if (cursor != null && cursor.moveToFirst()){
                String file_id = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_ID));
                String file_name = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_NAME));
                String size = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_SIZE));
                String expire = cursor.getString(cursor.getColumnIndex(Table.COL_EXPIRES));
                String lastUpdate = cursor.getString(cursor.getColumnIndex(Table.COL_LAST_UPDATE));
                int task_id = cursor.getInt(cursor.getColumnIndex("task_id"));
                int task_type = cursor.getInt(cursor.getColumnIndex("task_type"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                String file_path = cursor.getString(cursor.getColumnIndex("file_path"));
                long total_size = cursor.getLong(cursor.getColumnIndex("total_size"));
                long downloaded_size = cursor.getLong(cursor.getColumnIndex("downloaded_size"));
                String info = cursor.getString(cursor.getColumnIndex("info"));
                String extra = cursor.getString(cursor.getColumnIndex("extra"));


                // The email comes from the current UserInfo, not from the d.user_email column that
                // the query selects.
                TaskState taskState = new TaskState(task_id,task_type,state,file_path,total_size,downloaded_size,info, extra, UserInfo.getInstance().getEmail());
                dbData = new DataModelState(file_id, file_name, file_name,size, expire, lastUpdate);
                dbData.setStateHolder(taskState) ;
            }
        } catch (Exception e){
            LOGD(TAG, e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }


        return dbData;
    }

    @VisibleForTesting
    public void clean() {
        mDb.getWritableDatabase().delete(Table.NAME, null, null);
    }

    /**
     * Returns true only when the query succeeds and no row has a non-empty file_id; a failed query
     * is logged and reported as not empty.
     */
    public boolean isBaseDataEmpty() {
        Cursor cursor = null;
        boolean isEmpty = false;
        try{
            cursor = mDb.getReadableDatabase().rawQuery(SQL_IS_DATA_EMPTY, null);
            if (null != cursor && !cursor.moveToFirst()){
                isEmpty = true;
            }
        } catch (Exception e){
            LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (null != cursor){
                cursor.close();
            }
        }
        return isEmpty;
    }

}
