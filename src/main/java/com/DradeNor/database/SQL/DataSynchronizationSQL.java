/*
 * Keeps last-synchronization timestamps in the data_synchronization table: one shared row under
 * key SID_STAR_KEY with an empty user id, and one row per user under USER_WAYPOINTS_KEY, linked to
 * the users table by e-mail. The getters read updated_at and return 0 when no row matches or the
 * query throws. The setters upsert by running an update first and inserting only when no row was
 * changed.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.DradeNor.database.Db;

import utils.LogUtils;

/**
 * Manages table data_synchronization
 */
public class DataSynchronizationSQL {

    public static final String TAG = "DataSynchronizationSQL";

    /**
     * Values stored in _id that tell which kind of data a row's timestamp belongs to.
     */
    public static final int USER_WAYPOINTS_KEY = 100;
    public static final int SID_STAR_KEY = 200;

    /**
     * The composite primary key lets one _id repeat for different users, while the SID/STAR row,
     * always written with an empty user_id, can exist only once.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Table.NAME +
            "(" +
            Table.COL_ID + " INTEGER DEFAULT 0, " +
            Table.COL_USER_ID + " TEXT DEFAULT '', " +
            Table.COL_DESCRIPTION + " TEXT DEFAULT '', " +
            Table.COL_UPDATED_AT + " REAL DEFAULT 0 ," +
            " PRIMARY KEY (" + Table.COL_ID + ", " + Table.COL_USER_ID + ")" +
            ")";

    /**
     * [KEY] and '[EMAIL]' are text placeholders that the getter swaps out before running the
     * query.
     */
    public static final String SQL_GET_LAST_UPDATE = "SELECT ds." + Table.COL_UPDATED_AT
            + " FROM " + Table.NAME + " ds" +
            " INNER JOIN users u ON u.user_id=ds." + Table.COL_USER_ID +
            " WHERE " +
            "ds." + Table.COL_ID + "=[KEY] AND " +
            "u.user_email='[EMAIL]'";

    /**
     * The subquery turns the e-mail bound to ? into a user_id, so an update touches only that
     * user's waypoint row.
     */
    public static final String SQL_UPDATE_CLAUSE = Table.COL_ID + "=" + USER_WAYPOINTS_KEY +
            " AND " + Table.COL_USER_ID + " = (" +
            "SELECT user_id FROM users" +
            " WHERE user_email=?)";


    public static final String SQL_GET_LAST_UPDATE_SIDS_STARTS = "SELECT ds." + Table.COL_UPDATED_AT
            + " FROM " + Table.NAME + " ds" +
            " WHERE " +
            "ds." + Table.COL_ID + "=[KEY]";

    public static final String SQL_UPDATE_CLAUSE_SID_STAR = Table.COL_ID + "=" + SID_STAR_KEY;

    public final SQLiteOpenHelper mDb;

    public DataSynchronizationSQL(SQLiteOpenHelper database) {
        mDb = database;
    }

    /**
     * Returns 0 when no SID/STAR row exists yet; exceptions are logged and also give 0.
     */
    public long getLastUpdateSidsStars() {
        Cursor cursor = null;
        long updateAt = 0L;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_LAST_UPDATE_SIDS_STARTS
                    .replace("[KEY]", String.valueOf(SID_STAR_KEY)), null);
            if (cursor != null && cursor.moveToFirst()) {
                updateAt = cursor.getLong(cursor.getColumnIndex(Table.COL_UPDATED_AT));
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return updateAt;
    }

    public long getLastUpdateUserWaypoints(String userEmail) {
        userEmail = removePipeFromEmail(userEmail);
        Cursor cursor = null;
        long updateAt = 0;
        try {
            // the e-mail is bound as a query argument instead of being pasted into the SQL
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_LAST_UPDATE
                    .replace("[KEY]", String.valueOf(USER_WAYPOINTS_KEY))
                    .replace("'[EMAIL]'", "?"), new String[]{userEmail});
            if (cursor != null && cursor.moveToFirst()) {
                updateAt = cursor.getLong(cursor.getColumnIndex(Table.COL_UPDATED_AT));
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return updateAt;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        // Passing 22 runs the same CREATE TABLE IF NOT EXISTS again, which is harmless because the
        // table already exists.
        onUpgrade(db, 22);
    }

    /**
     * Every old version from 1 to 22 falls through to an idempotent table creation; any other
     * value leaves the schema untouched.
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
                db.execSQL(SQL_CREATE_TABLE);
                break;
            default:
                break;
        }
    }

    public void setLastUpdateSidsStarts(long lastUpdate) {
        ContentValues cv = new ContentValues();
        cv.put(Table.COL_ID, SID_STAR_KEY);
        cv.put(Table.COL_DESCRIPTION, "SIDS STARTS");
        cv.put(Table.COL_USER_ID, "");
        cv.put(Table.COL_UPDATED_AT, lastUpdate);
        // update returns the number of changed rows, so 0 means no SID/STAR row exists yet and one
        // is inserted with the same values.
        if (mDb.getWritableDatabase().update(Table.NAME, cv, SQL_UPDATE_CLAUSE_SID_STAR, null) == 0) {
            mDb.getWritableDatabase().insert(Table.NAME, null, cv);
        }
    }

    public void setLastUpdateUserWaypoints(long lastUpdate, String userEmail) {
        userEmail = removePipeFromEmail(userEmail);
        String userId = Db.getUserSQL().getUserId(userEmail);
        // Without a matching user no row is written, so the timestamp is silently dropped.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(Table.COL_ID, USER_WAYPOINTS_KEY);
        cv.put(Table.COL_USER_ID, userId);
        cv.put(Table.COL_DESCRIPTION, "USER_WAYPOINTS");
        cv.put(Table.COL_UPDATED_AT, lastUpdate);
        // The WHERE clause finds the row through the e-mail subquery, while the inserted row
        // carries the userId looked up above.
        if (mDb.getWritableDatabase().update(Table.NAME, cv, SQL_UPDATE_CLAUSE, new String[]{userEmail}) == 0) {
            mDb.getWritableDatabase().insert(Table.NAME, null, cv);
        }
    }

    /**
     * Drops everything up to and including the first '|'; when the pipe is the last character the
     * string is returned unchanged, e.g. "abc|" stays "abc|". The argument must not be null, since
     * contains is called on it.
     */
    @NonNull
    private String removePipeFromEmail(String userEmail) {
        if (userEmail.contains("|")) {
            int position = userEmail.indexOf("|") + 1;
            if (position < userEmail.length())
                userEmail = userEmail.substring(position);
        }
        return userEmail;
    }

    public static class Table {
        public static final String NAME = "data_synchronization";
        public static final String COL_ID = "_id";
        public static final String COL_USER_ID = "user_id";
        public static final String COL_DESCRIPTION = "description";
        public static final String COL_UPDATED_AT = "updated_at";
    }
}
