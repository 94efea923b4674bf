/*
 * Keeps download task progress in SQLite so that tasks and paused sub-tasks can be restored per
 * user. There are two tables: downloads holds one state row per task, and paused_downloads holds
 * per-sub-task progress, with rows separated by user email. Writes go through updateState, which
 * either removes a task's rows when it reaches an end state or replaces them with a fresh row, and
 * through savePausedSubTaskDB for sub-tasks. The read methods turn cursor rows back into TaskState
 * objects, taking the email from the UserInfo singleton unless the caller passes one. The owning
 * helper must call onCreate or onUpgrade before any read or write, so that the user_email column
 * and the paused table exist.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.DradeNor.downloadmanager.state.StateHolder;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.state.TaskStateConstants;
import com.DradeNor.downloadmanager.tasks.TaskTypes;

import java.util.HashMap;
import java.util.Map;

import utils.LogUtils;
import utils.UserInfo;

/**
 * Holds no data beyond the open helper; every method fetches a database from it on demand and
 * keeps no cursor or connection between calls.
 */
public class DownloadTasksSQL {
    /**
     * SQLiteOpenHelper caches the database once it is opened, so the repeated getWritableDatabase
     * calls inside one method reach the same connection, and the begin, success and end calls act
     * on one transaction.
     */
    public final SQLiteOpenHelper mDb;

    /**
     * Column names of the downloads table, where each row is a saved state of one task for one
     * user; the reads map these names to cursor indexes by name, not by position.
     */
    public static class TableDownloads {
        public static final String NAME = "downloads";
        public static final String COL_ID = "_id";
        public static final String COL_TASK_ID = "task_id";
        public static final String COL_TASK_TYPE = "task_type";
        public static final String COL_FILE_PATH = "file_path";
        public static final String COL_TOTAL_SIZE_BYTES = "total_size";
        public static final String COL_DOWNLOADED_BYTES = "downloaded_size";
        public static final String COL_TASK_STATE = "state";
        public static final String COL_MESSAGE = "info";
        public static final String COL_EXTRA = "extra";
        public static final String COL_USER_EMAIL = "user_email"; // this column made for filtering requests between users.
    }

    /**
     * Column names of the paused_downloads table, which stores progress per sub-task and points
     * back to its parent through task_id.
     */
    public static class TablePausedDownloads {
        public static final String NAME = "paused_downloads";
        public static final String COL_ID = "_id";
        public static final String COL_SUB_TASK_ID = "subtask_id";
        public static final String COL_TASK_ID = "task_id";
        public static final String COL_FILE_PATH = "file_path";
        public static final String COL_TOTAL_SIZE_BYTES = "total_size";
        public static final String COL_DOWNLOADED_BYTES = "downloaded_size";
        public static final String COL_EXTRA = "extra";
        public static final String COL_USER_EMAIL = "user_email"; // this column made for filtering requests between users.
    }

    public DownloadTasksSQL(SQLiteOpenHelper db) {
        this.mDb = db;
    }

    /**
     * This statement has no user_email column; onUpgrade adds it with ALTER TABLE in a later step,
     * so a fresh install and an upgraded install end with the same columns.
     */
    public static final String SQL_CREATE_DOWNLOADS_TABLE =
            "CREATE TABLE IF NOT EXISTS downloads(" + TableDownloads.COL_ID
                    + " INTEGER PRIMARY KEY, " + TableDownloads.COL_TASK_ID
                    + " INTEGER DEFAULT 0, " + TableDownloads.COL_TASK_TYPE
                    + " INTEGER DEFAULT 0, " + TableDownloads.COL_FILE_PATH
                    + " TEXT DEFAULT '', " + TableDownloads.COL_TOTAL_SIZE_BYTES
                    + " INTEGER DEFAULT 0, " + TableDownloads.COL_DOWNLOADED_BYTES
                    + " INTEGER DEFAULT 0, " + TableDownloads.COL_TASK_STATE
                    + " INTEGER DEFAULT 0, " + TableDownloads.COL_MESSAGE
                    + " TEXT DEFAULT '', " + TableDownloads.COL_EXTRA
                    + " TEXT DEFAULT '' )";

    public static final String SQL_CREATE_PAUSED_DOWNLOADS_TABLE =
            "CREATE TABLE IF NOT EXISTS paused_downloads(" +
                    TablePausedDownloads.COL_ID + " INTEGER PRIMARY KEY, " +
                    TablePausedDownloads.COL_SUB_TASK_ID + " TEXT DEFAULT '', " +
                    TablePausedDownloads.COL_TASK_ID + " INTEGER DEFAULT 0, " +
                    TablePausedDownloads.COL_FILE_PATH + " TEXT DEFAULT '', " +
                    TablePausedDownloads.COL_TOTAL_SIZE_BYTES + " INTEGER DEFAULT 0, " +
                    TablePausedDownloads.COL_DOWNLOADED_BYTES + " INTEGER DEFAULT 0, " +
                    TablePausedDownloads.COL_EXTRA + " TEXT DEFAULT '', " +
                    TablePausedDownloads.COL_USER_EMAIL + " TEXT DEFAULT '' )";

    /**
     * The bound email is compared without COLLATE NOCASE, so this query needs the exact stored
     * casing, unlike the templated queries below.
     */
    public static final String SQL_SELECT_STATES_ALL =
            "SELECT " + TableDownloads.COL_TASK_ID + ","
                    + TableDownloads.COL_TASK_TYPE + "," + TableDownloads.COL_TASK_STATE + ","
                    + TableDownloads.COL_FILE_PATH + "," + TableDownloads.COL_TOTAL_SIZE_BYTES
                    + "," + TableDownloads.COL_DOWNLOADED_BYTES + "," + TableDownloads.COL_MESSAGE
                    + "," + TableDownloads.COL_EXTRA + ", " + TableDownloads.COL_USER_EMAIL + " FROM "
                    + TableDownloads.NAME + " WHERE " + TableDownloads.COL_USER_EMAIL + "=? ";

    /**
     * Both values are bound: the task id as its decimal string, then the email.
     */
    public static final String SQL_SELECT_STATE_BY_TASK_ID =
            "SELECT " + TableDownloads.COL_TASK_ID + "," + TableDownloads.COL_TASK_TYPE + ","
                    + TableDownloads.COL_TASK_STATE + "," + TableDownloads.COL_FILE_PATH + ","
                    + TableDownloads.COL_TOTAL_SIZE_BYTES + "," + TableDownloads.COL_DOWNLOADED_BYTES
                    + "," + TableDownloads.COL_MESSAGE + ", " + TableDownloads.COL_EXTRA + ", " + TableDownloads.COL_USER_EMAIL + " FROM " + TableDownloads.NAME
                    + " WHERE " + TableDownloads.COL_TASK_ID + "=? AND " + TableDownloads.COL_USER_EMAIL + "=? ";


    /**
     * [CONDITION] is swapped in with String.replace before the query runs; the text put in its
     * place decides how many '?' values the caller must bind.
     */
    public static final String SQL_SELECT_STATE_BY_TASK_TYPE_AND_STATE =
            "SELECT " + TableDownloads.COL_TASK_ID + "," + TableDownloads.COL_TASK_TYPE + ","
                    + TableDownloads.COL_TASK_STATE + "," + TableDownloads.COL_FILE_PATH + ","
                    + TableDownloads.COL_TOTAL_SIZE_BYTES + "," + TableDownloads.COL_DOWNLOADED_BYTES
                    + "," + TableDownloads.COL_MESSAGE + ", " + TableDownloads.COL_EXTRA + ", " + TableDownloads.COL_USER_EMAIL + " FROM " + TableDownloads.NAME
                    + " WHERE [CONDITION] ";

    public static final String SQL_SELECT_SUBTASK_STATE_BY_TASK_TYPE_AND_STATE =
            "SELECT " + TablePausedDownloads.COL_TASK_ID + "," + TablePausedDownloads.COL_SUB_TASK_ID + ","
                    + TablePausedDownloads.COL_FILE_PATH + "," + TablePausedDownloads.COL_TOTAL_SIZE_BYTES + "," + TablePausedDownloads.COL_DOWNLOADED_BYTES
                    + "," + TablePausedDownloads.COL_EXTRA + ", " + TablePausedDownloads.COL_USER_EMAIL + " FROM " + TablePausedDownloads.NAME
                    + " WHERE [CONDITION] ";


    /**
     * Callers replace [CONDITION] with either a task id alone or a task id plus a bound email.
     */
    public static final String SQL_DELETE_STATE_BY_TASK_ID =
            "DELETE FROM " + TableDownloads.NAME + " WHERE [CONDITION] ";

    public static final String SQL_DELETE_PAUSED_TASK_STATE_BY_TASK_ID =
            "DELETE FROM " + TablePausedDownloads.NAME + " WHERE [CONDITION] ";

    /**
     * The match is on the extra column, not on subtask_id.
     */
    public static final String SQL_DELETE_PAUSED_TASK_STATE_BY_SUB_TASK_ID =
            "DELETE FROM " + TablePausedDownloads.NAME + " WHERE "+ TablePausedDownloads.COL_EXTRA + " = ?";

    /**
     * Starting from version 1 makes the switch in onUpgrade fall through every case, which builds
     * the whole schema in order.
     */
    public void onCreate(SQLiteDatabase db) {
        // call upgrade to execute all migrations from scratch
        onUpgrade(db, 1);
    }

    /**
     * The cases have no break, so execution starts at the old version and runs every later step.
     * For example, oldVersion 9 adds user_email and then creates paused_downloads, oldVersion 13
     * only creates paused_downloads, and 22 or higher runs nothing.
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
                // Reached for old versions 1 through 7.
                db.execSQL(SQL_CREATE_DOWNLOADS_TABLE);
            case 8:
                // IF NOT EXISTS lets this step run again without failing when the index is already
                // there.
                db.execSQL("CREATE INDEX IF NOT EXISTS " + TableDownloads.NAME + "_taskId" + " ON "
                        + TableDownloads.NAME + "(" + TableDownloads.COL_TASK_ID + ") ");
            case 9:
            case 10:
            case 11:
            case 12:
                // ALTER TABLE ADD has no IF NOT EXISTS form, so this step assumes user_email is
                // not yet present; it runs for old versions 1 through 12.
                db.execSQL("ALTER TABLE " +
                        TableDownloads.NAME +
                        " ADD " +
                        TableDownloads.COL_USER_EMAIL +
                        " TEXT");
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                // Last step of the chain; any old version from 1 to 21 reaches it.
                db.execSQL(SQL_CREATE_PAUSED_DOWNLOADS_TABLE);
        }
    }

    /**
     * Empties downloads for all users; rows in paused_downloads are left alone.
     */
    public void deleteAll()
    {
        this.mDb.getWritableDatabase().delete(TableDownloads.NAME, null, null);
    }

    /**
     * Despite the parameter name, this removes paused rows whose extra column equals the argument,
     * for any user.
     */
    public void deletePausedState(String subtaskId)
    {
        this.mDb.getWritableDatabase().execSQL(SQL_DELETE_PAUSED_TASK_STATE_BY_SUB_TASK_ID, new String[]{subtaskId});
    }


    /**
     * First removes any row with the same sub-task id and email, so repeated saves replace that
     * sub-task's progress instead of adding to it. The delete runs before the transaction and
     * outside it.
     */
    public void savePausedSubTaskDB(long taskId, String subTaskId, String filePath, long totalSize, long downloadedSize, String extra ,String userEmail)
    {
        deleteSubTaskState(subTaskId, userEmail);

        // The transaction covers only the insert below.
        mDb.getWritableDatabase().beginTransaction();
        ContentValues values = new ContentValues();
        values.put(TablePausedDownloads.COL_TASK_ID, taskId);
        values.put(TablePausedDownloads.COL_SUB_TASK_ID, subTaskId);
        values.put(TablePausedDownloads.COL_FILE_PATH, filePath);
        values.put(TablePausedDownloads.COL_TOTAL_SIZE_BYTES, totalSize);
        values.put(TablePausedDownloads.COL_DOWNLOADED_BYTES, downloadedSize);
        values.put(TablePausedDownloads.COL_EXTRA, extra);
        values.put(TablePausedDownloads.COL_USER_EMAIL, userEmail);
        mDb.getWritableDatabase().insert(TablePausedDownloads.NAME, null, values);

        mDb.getWritableDatabase().setTransactionSuccessful();
        mDb.getWritableDatabase().endTransaction();
    }

    /**
     * Affects only the given user's rows; rows of other users with the same sub-task id remain.
     */
    public void deleteSubTaskState(String subTaskId, String userEmail) {
        // The placeholder is replaced as text while subTaskId and the email are bound. COLLATE
        // NOCASE makes the email match case-insensitive for ASCII letters.
        final String sql = SQL_DELETE_PAUSED_TASK_STATE_BY_TASK_ID.replace("[CONDITION]",
                TablePausedDownloads.COL_SUB_TASK_ID + "=?" +
                        " AND " + TablePausedDownloads.COL_USER_EMAIL + " = ? COLLATE NOCASE");

        mDb.getWritableDatabase().execSQL(sql, new Object[]{subTaskId, userEmail});
    }

    /**
     * The only public way to write a task row; all the logic is in saveToDB.
     */
    public void updateState(StateHolder task) {
        saveToDB(task);
    }

    /**
     * Matches on task id alone, so rows of every user are removed; the id is written as a numeric
     * literal rather than bound.
     */
    private void deleteState(long taskId) {
        final String sql = SQL_DELETE_STATE_BY_TASK_ID.replace("[CONDITION]",
                TableDownloads.COL_TASK_ID + "=" + taskId);

        mDb.getWritableDatabase().execSQL(sql);
    }

    /**
     * Removes only this user's rows for the task; the id is part of the SQL text and the email is
     * bound.
     */
    public void deleteState(long taskId, String userEmail) {
        final String sql = SQL_DELETE_STATE_BY_TASK_ID.replace("[CONDITION]",
                TableDownloads.COL_TASK_ID + "=" + taskId + " AND " + TableDownloads.COL_USER_EMAIL + " = ? COLLATE NOCASE");

        mDb.getWritableDatabase().execSQL(sql, new Object[]{userEmail});
    }

    /**
     * Unpacks the holder into the column values; the state code decides whether saveToDB deletes
     * or writes.
     */
    private void saveToDB(StateHolder task) {
        int state;

        state = task.getStateCode();
        saveToDB(task.getTaskId(), task.getTaskType(),
                state, task.getFilePath(), task.getTotalSize(),
                task.getDownloadedSize(), task.getInfo(), task.getExtra() ,task.getUserEmail());
    }

    /**
     * In end states (not running, canceled, error, finished) the task's row and its paused
     * sub-tasks are removed and nothing is inserted. In every other state a new row is inserted.
     */
    private void saveToDB(long taskId, int taskType, int state, String filePath, long totalSize,
                          long downloadedSize, String info, String extra, String userEmail) {

        // these states drop the stored task and its paused sub tasks instead of saving them
        if (state == TaskStateConstants.STATE_NOT_RUNNING || state == TaskStateConstants.STATE_CANCELED || state == TaskStateConstants.STATE_ERROR || state == TaskStateConstants.STATE_FINISHED) {

            if (taskType == TaskTypes.UPDATE_DATA) {
                // this task type is removed by id for every user
                deleteState(taskId);
            } else {
                deleteState(taskId, userEmail);
            }

            // The sub-task cleanup always filters by email, even for UPDATE_DATA tasks whose main
            // rows are removed for every user.
            final String sql = SQL_DELETE_PAUSED_TASK_STATE_BY_TASK_ID
                    .replace("[CONDITION]",
                            TablePausedDownloads.COL_TASK_ID + "=" + taskId +
                            " AND " + TablePausedDownloads.COL_USER_EMAIL + " = ? COLLATE NOCASE");
            mDb.getWritableDatabase().execSQL(sql, new Object[]{userEmail});
            return;
        }
        // In STATE_ERROR_DURING_DOWNLOADING the earlier rows are kept, so saving task 5 twice in
        // that state leaves two rows for it. getState then takes the last row from its cursor, and
        // the sparse-array reads keep whichever row comes later.
        if(state != TaskStateConstants.STATE_ERROR_DURING_DOWNLOADING) {
            deleteState(taskId, userEmail);
        }
        // As in savePausedSubTaskDB, the delete above runs before the transaction and only the
        // insert is inside it.
        mDb.getWritableDatabase().beginTransaction();
        ContentValues values = new ContentValues();
        values.put(TableDownloads.COL_TASK_ID, taskId);
        values.put(TableDownloads.COL_TASK_TYPE, taskType);
        values.put(TableDownloads.COL_TASK_STATE, state);
        values.put(TableDownloads.COL_FILE_PATH, filePath);
        values.put(TableDownloads.COL_TOTAL_SIZE_BYTES, totalSize);
        values.put(TableDownloads.COL_DOWNLOADED_BYTES, downloadedSize);
        values.put(TableDownloads.COL_MESSAGE, info);
        values.put(TableDownloads.COL_EXTRA, extra);
        values.put(TableDownloads.COL_USER_EMAIL, userEmail);
        mDb.getWritableDatabase().insert(TableDownloads.NAME, null, values);

        mDb.getWritableDatabase().setTransactionSuccessful();
        mDb.getWritableDatabase().endTransaction();
    }

    /**
     * Returns null when the task has no paused sub-tasks for this user or when the query fails
     * before the first row.
     */
    @Nullable
    public Map<String, StateHolder> getPausedSubTasks(int taskId, String userEmail) {
        Map<String, StateHolder> subTaskStates = null;
        Cursor c = null;
        try {
            // The task id is embedded as a quoted text literal. The INTEGER affinity of task_id
            // makes SQLite compare it as a number, so '5' matches a stored 5.
            final String sql = SQL_SELECT_SUBTASK_STATE_BY_TASK_TYPE_AND_STATE
                    .replace("[CONDITION]", TablePausedDownloads.COL_TASK_ID + " = '" + taskId + "'" +
                            " AND " + TablePausedDownloads.COL_USER_EMAIL + " = ? COLLATE NOCASE ");

            c = mDb.getReadableDatabase()
                    .rawQuery(sql, new String[]{userEmail});
            if (c != null && c.moveToFirst()) {
                subTaskStates = new HashMap<>();
                do {
                    String key = c.getString(c.getColumnIndex(TablePausedDownloads.COL_SUB_TASK_ID));
                    String filePath = c.getString(c.getColumnIndex(TablePausedDownloads.COL_FILE_PATH));
                    long totalSize = c.getLong(c.getColumnIndex(TablePausedDownloads.COL_TOTAL_SIZE_BYTES));
                    long downloadedSize = c.getLong(c.getColumnIndex(TablePausedDownloads.COL_DOWNLOADED_BYTES));
                    String extra = c.getString(c.getColumnIndex(TablePausedDownloads.COL_EXTRA));
                    String email = c.getString(c.getColumnIndex(TablePausedDownloads.COL_USER_EMAIL));
                    // Each sub-task is rebuilt with type SUBTASK and the paused state fixed. The
                    // sub-task id fills the info slot and is also the map key, so when two rows
                    // share an id, the later one replaces the earlier.
                    subTaskStates.put(key, new TaskState(taskId, TaskTypes.SUBTASK, TaskStateConstants.STATE_ERROR_DURING_DOWNLOADING,
                            filePath, totalSize, downloadedSize, key, extra ,email));
                } while (c.moveToNext());
            }
        } catch (Exception exception) {
            // The exception is only logged; if it happens after some rows have been read, the map
            // built so far is returned.
            LogUtils.LOGD("SQL_TAG", exception.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return subTaskStates;
    }


    /**
     * Returns the tasks of one type that were saved in STATE_ERROR_DURING_DOWNLOADING for the
     * current user, keyed by int task id; it returns null when there are none or on an early
     * error.
     */
    @Nullable
    public SparseArray<StateHolder> getPausedTasks(int taskType) {
        SparseArray<StateHolder> taskStates = null;
        Cursor c = null;
        // The email is read from the singleton at call time, so the result follows whichever user
        // is current then.
        UserInfo userInfo = UserInfo.getInstance();
        String userIdentifier = userInfo.getEmail();
        try {
            final String sql = SQL_SELECT_STATE_BY_TASK_TYPE_AND_STATE
                    .replace("[CONDITION]", TableDownloads.COL_TASK_TYPE + "=" + taskType +
                            " AND " + TableDownloads.COL_TASK_STATE + "=" + TaskStateConstants.STATE_ERROR_DURING_DOWNLOADING +
                            " AND " + TableDownloads.COL_USER_EMAIL + " = ? COLLATE NOCASE ");

            c = mDb.getReadableDatabase()
                    .rawQuery(sql, new String[]{userIdentifier});
            if (c != null && c.moveToFirst()) {
                taskStates = new SparseArray<>();
                do {
                    int taskId = c.getInt(c.getColumnIndex(TableDownloads.COL_TASK_ID));
                    int type = c.getInt(c.getColumnIndex(TableDownloads.COL_TASK_TYPE));
                    int state = c.getInt(c.getColumnIndex(TableDownloads.COL_TASK_STATE));
                    String filePath = c.getString(c.getColumnIndex(TableDownloads.COL_FILE_PATH));
                    long totalSize = c.getLong(c.getColumnIndex(TableDownloads.COL_TOTAL_SIZE_BYTES));
                    long downloadedSize = c.getLong(c.getColumnIndex(TableDownloads.COL_DOWNLOADED_BYTES));
                    String info = c.getString(c.getColumnIndex(TableDownloads.COL_MESSAGE));
                    String extra = c.getString(c.getColumnIndex(TableDownloads.COL_EXTRA));
                    String email = c.getString(c.getColumnIndex(TableDownloads.COL_USER_EMAIL));
                    // SparseArray.put replaces an existing key, so when rows repeat a task id,
                    // only the last one read is kept.
                    taskStates.put(taskId, new TaskState(taskId, type, state, filePath,
                            totalSize, downloadedSize, info, extra, email));
                } while (c.moveToNext());
            }
        } catch (Exception exception) {
            LogUtils.LOGD("SQL_TAG", exception.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return taskStates;
    }


    /**
     * This is scoped to the current user's email. If several rows share the task id, only the
     * last one returned is used. It returns null when no row exists or on error.
     */
    @Nullable
    public StateHolder getState(long taskId) {
        TaskState taskState = null;
        Cursor c = null;
        UserInfo userInfo = UserInfo.getInstance();
        String userIdentifier = userInfo.getEmail();
        try {
            c = mDb.getReadableDatabase()
                    .rawQuery(SQL_SELECT_STATE_BY_TASK_ID, new String[] {
                            String.valueOf(taskId), userIdentifier
                    });
            if (c != null && c.moveToLast()) {
                // The id is read with getInt and then widened to long.
                long rowTaskId = c.getInt(c.getColumnIndex(TableDownloads.COL_TASK_ID));
                int type = c.getInt(c.getColumnIndex(TableDownloads.COL_TASK_TYPE));
                int state = c.getInt(c.getColumnIndex(TableDownloads.COL_TASK_STATE));
                String filePath = c.getString(c.getColumnIndex(TableDownloads.COL_FILE_PATH));
                long totalSize = c.getLong(c.getColumnIndex(TableDownloads.COL_TOTAL_SIZE_BYTES));
                long downloadedSize = c.getLong(c.getColumnIndex(TableDownloads.COL_DOWNLOADED_BYTES));
                String info = c.getString(c.getColumnIndex(TableDownloads.COL_MESSAGE));
                String extra = c.getString(c.getColumnIndex(TableDownloads.COL_EXTRA));
                String email = c.getString(c.getColumnIndex(TableDownloads.COL_USER_EMAIL));
                taskState = new TaskState(rowTaskId, type, state, filePath, totalSize,
                        downloadedSize, info, extra, email);
            }
        } catch (Exception exception) {
            LogUtils.LOGD("SQL_TAG", exception.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return taskState;
    }

    /**
     * Unlike the other reads, this never returns null; it returns an empty array when the user has
     * no rows or when the query fails.
     */
    @NonNull
    public LongSparseArray<StateHolder> getTaskStates() {
        LongSparseArray<StateHolder> taskStates = new LongSparseArray<>();
        Cursor c = null;
        UserInfo userInfo = UserInfo.getInstance();
        String userIdentifier = userInfo.getEmail();
        try {
            c = mDb.getReadableDatabase().rawQuery(SQL_SELECT_STATES_ALL, new String[]{userIdentifier});
            if (c != null && c.moveToFirst()) {
                do {
                    long taskId = c.getInt(c.getColumnIndex(TableDownloads.COL_TASK_ID));
                    int state = c.getInt(c.getColumnIndex(TableDownloads.COL_TASK_STATE));
                    int type = c.getInt(c.getColumnIndex(TableDownloads.COL_TASK_TYPE));
                    String filePath = c.getString(c.getColumnIndex(TableDownloads.COL_FILE_PATH));
                    long totalSize = c.getLong(c.getColumnIndex(TableDownloads.COL_TOTAL_SIZE_BYTES));
                    long downloadedSize = c.getLong(c.getColumnIndex(TableDownloads.COL_DOWNLOADED_BYTES));
                    String info = c.getString(c.getColumnIndex(TableDownloads.COL_MESSAGE));
                    String extra = c.getString(c.getColumnIndex(TableDownloads.COL_EXTRA));
                    String email = c.getString(c.getColumnIndex(TableDownloads.COL_USER_EMAIL));
                    TaskState st = new TaskState(taskId, type, state, filePath, totalSize,
                            downloadedSize, info, extra, email);
                    // When the same task id appears more than once, a later row replaces the
                    // earlier entry, so the array holds one state per task.
                    taskStates.put(taskId, st);
                } while (c.moveToNext());
            }
        } catch (Exception exception) {
            // As in the other reads, the error is logged and the rows collected so far are still
            // returned.
            LogUtils.LOGD("SQL_TAG", exception.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return taskStates;
    }
}
