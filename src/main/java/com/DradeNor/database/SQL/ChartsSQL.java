/*
 * Stores and reads chart records in a SQLite "charts" table reached through an SQLiteOpenHelper.
 * Schema creation and upgrades run through onCreate and onUpgrade, whose switch falls through so
 * an older version gets every later step. initTable refills the table from a bundled database file
 * attached under the alias newCharts. Query methods swap an extra WHERE clause into a template's
 * [CONDITION] placeholder, run it on the readable database and map each row through
 * initChartFromCursor. Writes go through the writable database; saving a chart deletes and
 * reinserts it by content id while keeping an activation time already stored.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.database.DbHelper;
import com.DradeNor.database.model.Chart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import utils.LogUtils;
import utils.UserInfo;

@SuppressWarnings({"MagicNumber", "ConstantConditions"})
public class ChartsSQL {
    public static final String TAG = ChartsSQL.class.getSimpleName();

    // The created table has no activated_at column; onUpgrade adds it. Because onCreate also runs
    // that upgrade path, a fresh install ends up with the same columns as an upgraded one.
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Table.NAME + "(" +
                    Table.COL_ID + " INTEGER PRIMARY KEY, " +
                    Table.COL_USER_EMAIL + " TEXT DEFAULT ''" + ", " +
                    Table.COL_CONTENT_ID + " TEXT DEFAULT ''" + "," +
                    Table.COL_PRODUCT_ID + " INTEGER DEFAULT '0'" + ", " +
                    Table.COL_ACTIVE + " INTEGER default 0" + ", " +
                    Table.COL_VERSION + " INTEGER DEFAULT '0'" + ", " +
                    Table.COL_HEADING + " TEXT DEFAULT ''" + " )";

    // The file path is bound to the ? placeholder; the alias newCharts is what SQL_TRANSFER_TABLE
    // reads from and SQL_DETACH_DATABASE releases.
    public final static String SQL_ATTACH_DATABASE = "ATTACH DATABASE ? AS newCharts";
    public final static String SQL_DETACH_DATABASE = "DETACH DATABASE newCharts";

    // Every field is zero-padded and ordered from most to least significant, so ascending string
    // order of stored values matches time order; ORDER BY activated_at relies on this.
    public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss:SSS";

    // WHERE 1=1 lets [CONDITION] be either blank or a clause starting with AND. The only bound
    // argument is the user email for the LEFT JOIN; it selects only chart columns, so a chart row
    // appears once per matching subscription row, or once when none match.
    public static final String SQL_GET_CHARTS_BY_PRODUCT_ID =
            "SELECT c." + Table.COL_CONTENT_ID + ",c." + Table.COL_PRODUCT_ID + ",c." + Table.COL_ACTIVE + ",c." + Table.COL_ACTIVATED_AT + ",c." + Table.COL_VERSION + ",c." + Table.COL_HEADING +
                    " FROM " + Table.NAME + " c" +
                    " LEFT JOIN subscriptions s" +
                    "    ON s.user_email=? AND c." + Table.COL_PRODUCT_ID + "=s.product_id" +
                    " WHERE 1=1 [CONDITION]" +
                    " ORDER BY c." + Table.COL_PRODUCT_ID + ", c." + Table.COL_CONTENT_ID;

    // [PRODUCTS_IDS] is replaced by a comma-joined list, so this query takes no bound arguments.
    public static final String SQL_GET_DOCUMENTS_IDS_BY_PRODUCTS_IDS =
            "SELECT " + Table.COL_CONTENT_ID + " FROM " + Table.NAME +
                    " WHERE " + Table.COL_PRODUCT_ID + " IN ([PRODUCTS_IDS]) ";

    // Arguments bind in order: active flag, activation time, product id. Every chart row of that
    // product is updated.
    public static final String SQL_UPDATE_PRODUCT_ACTIVE_STATE =
            "UPDATE " + Table.NAME +
                    " SET " + Table.COL_ACTIVE + "=? "
                    + ", " + Table.COL_ACTIVATED_AT + "=? "
                    + "WHERE " + Table.COL_PRODUCT_ID + "=? ";

    // Locale.US keeps the formatted digits ASCII whatever the device locale.
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATETIME_PATTERN, Locale.US);

    // Copies rows from an older plates table, keeping their _id values, but only those whose
    // aip_type is 'GTIFF'; activated_at is not listed, so copied rows get its default.
    public final static String SQL_TRANSFER_DATA_FROM_OLD_PLATES = "INSERT INTO " + Table.NAME + "(" + Table.COL_ID + "," + Table.COL_USER_EMAIL + "," + Table.COL_CONTENT_ID + "," + Table.COL_PRODUCT_ID + "," + Table.COL_ACTIVE + "," + Table.COL_VERSION + "," + Table.COL_HEADING + ")" +
            "SELECT " + "_id" + ", " + Table.COL_USER_EMAIL + ", " + Table.COL_CONTENT_ID + ", " + Table.COL_PRODUCT_ID + ", " + Table.COL_ACTIVE + ", " + Table.COL_VERSION + ", " + Table.COL_HEADING +
            " FROM plates WHERE aip_type='GTIFF'";

    // Same selection and join as SQL_GET_CHARTS_BY_PRODUCT_ID, but sorted by activation time
    // instead of product and content id.
    public static final String SQL_GET_CHARTS_BY_PRODUCT_ID_ORDER_BY_ACTIVATED_AT =
            "SELECT c." + Table.COL_CONTENT_ID + ",c." + Table.COL_PRODUCT_ID + ",c." + Table.COL_ACTIVE + ",c." + Table.COL_ACTIVATED_AT + ",c." + Table.COL_VERSION + ",c." + Table.COL_HEADING +
                    " FROM " + Table.NAME + " c" +
                    " LEFT JOIN subscriptions s" +
                    "    ON s.user_email=? AND c." + Table.COL_PRODUCT_ID + "=s.product_id" +
                    " WHERE 1=1 [CONDITION]" +
                    " ORDER BY c." + Table.COL_ACTIVATED_AT + " ASC";

    public static final String SQL_DELETE_TABLE = "DELETE FROM " + Table.NAME;
    // Removes every row with the bound content id, not just one.
    public static final String SQL_DELETE_PLATE = "DELETE FROM " + Table.NAME + " WHERE " + Table.COL_CONTENT_ID + "=?";
    // No join here, so unlike the list queries it takes no email argument; only the [CONDITION]
    // placeholder adds bound values.
    public static final String SQL_GET_CHART_BY_CONTENT_ID =
            "SELECT c." + Table.COL_CONTENT_ID + ",c." + Table.COL_PRODUCT_ID + ",c." + Table.COL_ACTIVE + ",c." + Table.COL_ACTIVATED_AT + ",c." + Table.COL_VERSION + ",c." + Table.COL_HEADING +
                    " FROM " + Table.NAME + " c" +
                    " WHERE 1=1 [CONDITION] ";

    // Maps columns of newCharts.plate (user_id, docid, PRODUCTID, active, Heading) onto this
    // table, fixes version at 1 and omits _id so SQLite assigns new ids; only 'GTIFF' rows are
    // copied.
    public final static String SQL_TRANSFER_TABLE = "INSERT INTO main." + Table.NAME + "(" + Table.COL_USER_EMAIL + "," + Table.COL_CONTENT_ID + "," + Table.COL_PRODUCT_ID + "," + Table.COL_ACTIVE + "," + Table.COL_VERSION + "," + Table.COL_HEADING + ")" +
            "SELECT " + "user_id" + ", " + "docid" + ", " + "PRODUCTID" + ", " + "active" + ", " + "1" + ", " + "Heading" +
            " FROM newCharts.plate WHERE AipType='GTIFF'";


    // Table and column names shared by every SQL string above and by the cursor lookups in
    // initChartFromCursor.
    public static class Table {
        public static final String NAME = "charts";

        public static final String COL_ID = "_id";
        public static final String COL_USER_EMAIL = "user_email";
        public static final String COL_CONTENT_ID = "content_id";
        public static final String COL_PRODUCT_ID = "product_id";
        public static final String COL_ACTIVE = "active";
        public static final String COL_VERSION = "version";
        public static final String COL_HEADING = "heading";
        public static final String COL_ACTIVATED_AT = "activated_at";

    }

    // Each method fetches the readable or writable database from this helper at call time rather
    // than holding a database object.
    public final SQLiteOpenHelper mDb;

    public ChartsSQL(@NonNull SQLiteOpenHelper database) {
        mDb = database;
    }

    // CREATE TABLE IF NOT EXISTS makes the second create inside onUpgrade harmless; starting at
    // version 1 then copies old plates data and adds activated_at.
    public void onCreate(@NonNull SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        onUpgrade(db, 1);
    }

    // Cases have no break, so execution falls through to every later step. Example: oldVersion 20
    // creates the table, copies from plates and adds activated_at; oldVersion 35 only adds
    // activated_at; any value above 50 or below 1 does nothing.
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 1:        // first install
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
                db.execSQL(SQL_CREATE_TABLE);
                copyDataFromOldTable(db);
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
                // DEFAULT '' gives rows that already exist an empty activation time instead of
                // NULL.
                String alterTableStatement = "ALTER TABLE " + Table.NAME + " ADD " + Table.COL_ACTIVATED_AT + " DATETIME DEFAULT ''";
                db.execSQL(alterTableStatement);
            default:
                // nothing to do
                break;
        }
    }

    private void copyDataFromOldTable(@NonNull SQLiteDatabase db) {
        String selectQuery = "PRAGMA table_info('plates')";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                db.execSQL(SQL_TRANSFER_DATA_FROM_OLD_PLATES);
            }
            cursor.close();
        }
    }

    // Acts as an upsert keyed by content id. An empty userEmail falls back to the signed-in user's
    // email from UserInfo.
    public void saveChartToDB(@NonNull Chart chart, @NonNull String userEmail) {
        if (chart == null) {
            LogUtils.LOGE(TAG, "saveChartToDB can not take null as a parameter");
            return;
        }

        if (TextUtils.isEmpty(userEmail)) {
            String currentEmail = UserInfo.getInstance().getEmail();
            userEmail = currentEmail;
        }

        String preservedActivatedAt;
        // The stored row must be read before deleteChart removes it. Example: stored activated_at
        // "T" and incoming null keeps "T"; stored '' takes the incoming value instead.
        Chart chartDb = getChartByContentId(chart.getContentId());

        if (chartDb != null && !TextUtils.isEmpty(chartDb.getActivatedAt())) {
            preservedActivatedAt = chartDb.getActivatedAt();
        } else {
            preservedActivatedAt = chart.getActivatedAt();
        }

        // Deleting first means repeated saves leave one row per content id instead of adding
        // duplicates.
        deleteChart(chart.getContentId());

        ContentValues cv = new ContentValues();
        cv.put(Table.COL_USER_EMAIL, userEmail);
        cv.put(Table.COL_CONTENT_ID, chart.getContentId());
        cv.put(Table.COL_PRODUCT_ID, chart.getProductId());
        // Written as the strings "1" or "0"; the INTEGER column affinity stores them as numbers,
        // which the active=1 and active=0 filters compare against.
        cv.put(Table.COL_ACTIVE, chart.isActive() ? "1" : "0");
        // When no time is known the column is omitted so the table default applies.
        if (preservedActivatedAt != null) {
            cv.put(Table.COL_ACTIVATED_AT, preservedActivatedAt);
        }
        cv.put(Table.COL_VERSION, chart.getVersion());
        cv.put(Table.COL_HEADING, chart.getHeading());

        mDb.getWritableDatabase().insert(Table.NAME, null, cv);


    }

    // An empty or null id is logged and ignored rather than sent to SQL.
    public void deleteChart(@Nullable String docid) {
        if (TextUtils.isEmpty(docid)) {
            LogUtils.LOGE(TAG, "deleteChart can not take null as a parameter");
            return;
        }

        String[] strArgs = {docid};
        mDb.getWritableDatabase().execSQL(SQL_DELETE_PLATE, strArgs);
    }

    /**
     * Get all charts matching the given state
     *
     * @return -- ArrayList of Charts
     */
    public ArrayList<Chart> getChartsList(STATE state) {
        ArrayList<Chart> charts = new ArrayList<>();

        // ALL inserts just a space, leaving the query unfiltered; ACTIVE and INACTIVE filter on
        // the stored 0 or 1.
        String additionalCondition = "";
        switch (state) {
            case ALL:
                additionalCondition += " ";
                break;

            case ACTIVE:
                additionalCondition += " AND c." + Table.COL_ACTIVE + "=1";
                break;

            case INACTIVE:
                additionalCondition += " AND c." + Table.COL_ACTIVE + "=0";
                break;
        }

        String sql = SQL_GET_CHARTS_BY_PRODUCT_ID.replace("[CONDITION]", additionalCondition);

        Cursor cursor = null;
        try {
            // The current user's email binds to the join's placeholder. Any exception is logged
            // and the charts gathered so far are returned, possibly none; the cursor is closed in
            // finally either way.
            cursor = mDb.getReadableDatabase().rawQuery(sql, new String[]{UserInfo.getInstance().getEmail()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Chart chart = initChartFromCursor(cursor);

                        charts.add(chart);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return charts;
    }

    public ArrayList<Chart> getChartsByProductId(int productId) {
        ArrayList<Chart> charts = new ArrayList<>();

        // The int is concatenated straight into the SQL; only the email for the join is bound.
        String additionalCondition = " AND c." + Table.COL_PRODUCT_ID + "=" + productId;

        String sql = SQL_GET_CHARTS_BY_PRODUCT_ID.replace("[CONDITION]", additionalCondition);

        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(sql, new String[]{UserInfo.getInstance().getEmail()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Chart chart = initChartFromCursor(cursor);

                        charts.add(chart);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return charts;
    }

    /**
     * Get Chart from db by parameter CONTENT_ID
     *
     * @param contentId content id of the chart
     * @return Chart from cursor or null
     */
    @Nullable
    public Chart getChartByContentId(@NonNull String contentId) {
        // An empty id returns null at once without touching the database.
        if (TextUtils.isEmpty(contentId)) {
            LogUtils.LOGE(TAG, "getChartByContentId method can not take empty parameter");
            return null;
        }
        String additionalCondition = " AND c." + Table.COL_CONTENT_ID + "=?";

        String sql = SQL_GET_CHART_BY_CONTENT_ID.replace("[CONDITION]", additionalCondition);

        Cursor cursor = null;
        Chart chart = null;

        try {
            cursor = mDb.getReadableDatabase().rawQuery(sql, new String[]{contentId});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // If several rows share the content id, the last one read wins; no rows or an
                    // exception leaves null.
                    do {
                        chart = initChartFromCursor(cursor);

                        LogUtils.LOGD(TAG, "getChartByContentId chart: " + chart);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chart;
    }


    // Hands DbHelper.copyFromAttached the writable database, the Aeroplates.db path under
    // DbHelper.DB_PATH and four statements whose text attaches that file as newCharts, clears this
    // table, copies its GTIFF rows and detaches it.
    public void initTable() {
        DbHelper.copyFromAttached(mDb.getWritableDatabase(), SQL_ATTACH_DATABASE, DbHelper.DB_PATH + "Aeroplates.db", SQL_DELETE_TABLE, SQL_TRANSFER_TABLE, SQL_DETACH_DATABASE);
    }

    // Columns are found by name, so the cursor must contain all six selected chart columns; active
    // counts as true only when it equals 1. The activation time is not a constructor argument and
    // is set afterwards.
    private
    @NonNull
    Chart initChartFromCursor(@NonNull Cursor cursor) {
        Chart chart = new Chart(cursor.getString(cursor.getColumnIndex(Table.COL_CONTENT_ID))
                , cursor.getInt(cursor.getColumnIndex(Table.COL_PRODUCT_ID))
                , cursor.getInt(cursor.getColumnIndex(Table.COL_ACTIVE)) == 1
                , cursor.getLong(cursor.getColumnIndex(Table.COL_VERSION))
                , cursor.getString(cursor.getColumnIndex(Table.COL_HEADING)));

        chart.setActivatedAt(cursor.getString(cursor.getColumnIndex(Table.COL_ACTIVATED_AT)));

        return chart;
    }


    // Chooses the active-flag filter used by getChartsList and getChartsListOrderedByActivatedAt.
    public static enum STATE {
        ALL, ACTIVE, INACTIVE
    }

    // Sets the flag on every chart of the product and stamps activated_at with the current time
    // whether activating or deactivating; saveChartToDB later keeps this stamp.
    public void changeActiveState(int productId, boolean state) {
        String strActive = state ? "1" : "0";
        String strProductId = String.valueOf(productId);
        String dateTime = getDateTime();
        mDb.getWritableDatabase().execSQL(SQL_UPDATE_PRODUCT_ACTIVE_STATE, new String[]{strActive, dateTime, strProductId});

        LogUtils.LOGD(TAG, "trying to changeActiveState productId: " + productId + ", state: " + state);
    }

    // Formats the current time with DATE_FORMAT so stored values sort in time order.
    private String getDateTime() {
        return DATE_FORMAT.format(new Date());
    }

    public ArrayList<String> getDocumentsIdsByProductId(Integer... productIds) {
        ArrayList<String> charts = new ArrayList<>();

        // Example: ids 3 and 7 become "IN (3,7)".
        String sql = SQL_GET_DOCUMENTS_IDS_BY_PRODUCTS_IDS.replace("[PRODUCTS_IDS]", TextUtils.join(",", productIds));

        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Only content_id is selected, so the column is read directly instead of
                        // through initChartFromCursor.
                        charts.add(cursor.getString(cursor.getColumnIndex(Table.COL_CONTENT_ID)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return charts;
    }

    // Returns a list in every path, empty when nothing matches or the query fails. Rows holding
    // the empty default activation time sort before any timestamped row.
    @Nullable
    public ArrayList<Chart> getChartsListOrderedByActivatedAt(@NonNull STATE state) {

        ArrayList<Chart> charts = new ArrayList<>();

        String additionalCondition = "";
        switch (state) {
            case ALL:
                additionalCondition += " ";
                break;

            case ACTIVE:
                additionalCondition += " AND c." + Table.COL_ACTIVE + "=1";
                break;

            case INACTIVE:
                additionalCondition += " AND c." + Table.COL_ACTIVE + "=0";
                break;
        }

        String sql = SQL_GET_CHARTS_BY_PRODUCT_ID_ORDER_BY_ACTIVATED_AT.replace("[CONDITION]", additionalCondition);

        Cursor cursor = null;
        try {
            cursor = mDb.getReadableDatabase().rawQuery(sql, new String[]{UserInfo.getInstance().getEmail()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Chart chart = initChartFromCursor(cursor);
                        charts.add(chart);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return charts;
    }

}
