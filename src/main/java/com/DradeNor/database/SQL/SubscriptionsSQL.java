/*
 * Keeps a local SQLite copy of the signed-in account's product subscriptions, keyed by product id
 * and the email from UserInfo, along with each product's file size and an update flag. The
 * holder's onCreate and onUpgrade build the table. resaveSubscriptionsToDB then mirrors a server
 * list inside one transaction: it deletes stored rows missing from the list and upserts the rest.
 * The read methods query rows for the current email and turn them into AccountSubscriptionInfo,
 * logging and swallowing any exception, so callers get an empty list, null or zero instead. Every
 * method works through the one SQLiteOpenHelper given to the constructor.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import apinew.model.AccountSubscriptionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.LogUtils;
import utils.UserInfo;

/**
 * Handles SQL queries for Subscriptions.
 */
public class SubscriptionsSQL {

    /**
     * Rows are told apart by product_id and user_email together, so one device can hold several
     * accounts' subscriptions; expires, file_size and has_update stay 0 until written.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + Table.NAME +
                    "(" + Table.COL_ID + " INTEGER PRIMARY KEY, " +
                    Table.COL_PRODUCT_ID + " INTEGER NOT NULL, " +
                    Table.COL_EXPIRES + " INTEGER DEFAULT '0', " +
                    Table.COL_USER_EMAIL + " TEXT DEFAULT '', " +
                    Table.COL_FILE_SIZE + " INTEGER DEFAULT '0', " +
                    Table.COL_HAS_UPDATE + " INTEGER DEFAULT '0' )";


    /**
     * Joins shop_items so only products that table lists under the charts category come back; a
     * subscription with no matching shop item is left out even when stored for this email.
     */
    public static final String SQL_GET_SUBSCRIPTIONS = "SELECT m." + Table.COL_PRODUCT_ID + ", m." + Table.COL_EXPIRES + " FROM " + Table.NAME + " m " +
            "INNER JOIN shop_items si ON si.product_id=m.product_id AND si.category=\'charts\' " +
            "WHERE m." + Table.COL_USER_EMAIL + " =? ";

    /**
     * [PRODUCT_IDS] is a marker replaced by one ? per id before running, since a single bound
     * parameter cannot hold a list of values.
     */
    public static final String SQL_DELETE_EXPIRED_SUBSCRIPTIONS = "DELETE FROM " + Table.NAME +
            " WHERE " + Table.COL_USER_EMAIL + "=?" +
            " AND " + Table.COL_PRODUCT_ID + " NOT IN ([PRODUCT_IDS])";

    public static final String SQL_GET_SUBSCRIPTION_BY_PRODUCT_ID = "SELECT " + Table.COL_PRODUCT_ID + "," + Table.COL_EXPIRES +
            " FROM " + Table.NAME + " WHERE " + Table.COL_USER_EMAIL + "=?" +
            " AND " + Table.COL_PRODUCT_ID + "=? LIMIT 1";

    public static final String SQL_GET_PRODUCT_SIZE_BY_PRODUCT_ID = "SELECT " + Table.COL_FILE_SIZE +
            " FROM " + Table.NAME + " WHERE " + Table.COL_USER_EMAIL + "=?" +
            " AND " + Table.COL_PRODUCT_ID + "=? LIMIT 1";

    /**
     * Both update statements filter by product_id only, so they change that product's row under
     * every stored email.
     */
    public static final String SQL_UPDATE_PRODUCT_FILE_SIZE = "UPDATE " + Table.NAME + " SET " +
            Table.COL_FILE_SIZE + "=? WHERE " + Table.COL_PRODUCT_ID + "=?";

    public static final String SQL_UPDATE_PRODUCT_HAS_UPDATE = "UPDATE " + Table.NAME + " SET " +
            Table.COL_HAS_UPDATE + "=? WHERE " + Table.COL_PRODUCT_ID + "=?";


    /**
     * Shared by all methods; each read and write opens its database through this helper.
     */
    public final SQLiteOpenHelper mDb;

    public SubscriptionsSQL(SQLiteOpenHelper mDb) {
        this.mDb = mDb;
    }

    /**
     * Saves account's subscriptions to local DB.
     *
     * @param subscriptions Array of {@link AccountSubscriptionInfo}, that should be saved.
     */
    public void resaveSubscriptionsToDB(List<AccountSubscriptionInfo> subscriptions) {
        // SQLiteOpenHelper hands back the same open database on each getWritableDatabase call, so
        // the delete and every upsert below run in this one transaction and are kept or dropped
        // together.
        mDb.getWritableDatabase().beginTransaction();
        try {

        ArrayList<String> productIds = new ArrayList<>();

        for (AccountSubscriptionInfo sub : subscriptions) {
            productIds.add(sub.getProductId());
        }

        // Example: three subscriptions give "?,?,?", and deleteArgs becomes the email followed by
        // the three ids, matching the order of the ? marks in the SQL.
        String placeholders = TextUtils.join(",", Collections.nCopies(productIds.size(), "?"));
        // Read once so the delete and the update filters below use the same email.
        String email = UserInfo.getInstance().getEmail();

        String sql = SQL_DELETE_EXPIRED_SUBSCRIPTIONS.replace("[PRODUCT_IDS]", placeholders);
        ArrayList<String> deleteArgs = new ArrayList<>();
        deleteArgs.add(email);
        deleteArgs.addAll(productIds);
        //it will delete subscriptions, which was deleted on server
        mDb.getWritableDatabase().execSQL(sql, deleteArgs.toArray());

        ContentValues cv = new ContentValues();
        for (AccountSubscriptionInfo sub : subscriptions) {
            // One ContentValues is reused across the loop, so it is cleared each time to drop the
            // previous subscription's values.
            cv.clear();

            String productId = sub.getProductId();
            cv.put(Table.COL_PRODUCT_ID, productId);
            cv.put(Table.COL_EXPIRES, sub.getExpires());
            cv.put(Table.COL_USER_EMAIL, UserInfo.getInstance().getEmail());

            // Upsert: update the row for this product and email, and insert only when no row
            // matched; file_size and has_update are not in cv, so an existing row keeps them.
            int count = mDb.getWritableDatabase().
                    update(Table.NAME, cv, Table.COL_PRODUCT_ID + "=? AND " + Table.COL_USER_EMAIL + "=?",
                            new String[]{String.valueOf(productId), email});

            //if no rows were updated, then insert it:
            if (count == 0) {
                mDb.getWritableDatabase().
                        insert(Table.NAME, null, cv);
            }
        }

        // Without this mark endTransaction rolls everything back, which is what happens when any
        // step above throws.
        mDb.getWritableDatabase().setTransactionSuccessful();
        } finally {
            mDb.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Returns a list of subscriptions for charts, that user have.
     */
    public List<AccountSubscriptionInfo> getChartsSubscriptions() {
        // Created before the try so a failed query still returns a list, possibly empty or holding
        // the rows read before the error.
        List<AccountSubscriptionInfo> subscriptions = new ArrayList<>();

        Cursor c = null;
        try {
            String email = UserInfo.getInstance().getEmail();
            c = mDb.getReadableDatabase().rawQuery(SQL_GET_SUBSCRIPTIONS, new String[]{email});

            if (c != null && c.moveToFirst()) {
                do {
                    String productID = c.getString(c.getColumnIndex(Table.COL_PRODUCT_ID));
                    String expires = c.getString(c.getColumnIndex(Table.COL_EXPIRES));
                    subscriptions.add(new AccountSubscriptionInfo(productID, expires));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }

        return subscriptions;
    }

    /**
     * Gets info about subscription with {@code productId}, that user have.
     */
    public AccountSubscriptionInfo getSubscriptionByProductId(String productId) {

        // Stays null when no row matches or the query fails.
        AccountSubscriptionInfo sub = null;

        Cursor c = null;
        try {
            String email = UserInfo.getInstance().getEmail();
            c = mDb.getReadableDatabase().rawQuery(SQL_GET_SUBSCRIPTION_BY_PRODUCT_ID, new String[]{email, productId});

            if (c != null && c.moveToFirst()) {
                String prodId = c.getString(c.getColumnIndex(Table.COL_PRODUCT_ID));
                String expires = c.getString(c.getColumnIndex(Table.COL_EXPIRES));
                sub = new AccountSubscriptionInfo(prodId, expires);
            }

        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }

        return sub;
    }


    /**
     * Returns the stored file_size for this product under the current email, or 0 when no row
     * matches or the query fails.
     */
    public long getProductSize(int productId) {

        Cursor c = null;
        long size = 0;
        try {
            String email = UserInfo.getInstance().getEmail();
            c = mDb.getReadableDatabase().rawQuery(SQL_GET_PRODUCT_SIZE_BY_PRODUCT_ID, new String[]{email, String.valueOf(productId)});

            if (c != null && c.moveToFirst()) {
                size = c.getLong(c.getColumnIndex(Table.COL_FILE_SIZE));
            }

        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }

        return size;
    }


    /**
     * Creates Subscriptions table in database or upgrades it if necessary.
     */
    public void onCreate(SQLiteDatabase db) {
        // Runs the upgrade path from version 1 so a new database gets every step a migrated one
        // gets.
        db.execSQL(SQL_CREATE_TABLE);
        onUpgrade(db, 1);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion) {

        // No case breaks, so each entry point runs its own step and every later one; from 6 onward
        // nothing is run.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // IF NOT EXISTS makes this do nothing when onCreate has already made the table.
                db.execSQL(SQL_CREATE_TABLE);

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

            default:
                break;
        }
    }

    /**
     * Updates size of product ids to local DB.
     *
     * @param productId Product ID, which file size should be updated.
     * @param size      Size of this product's file.
     */
    public void updateFileSize(int productId, long size) {
        String sizeString = String.valueOf(size);
        String productIdString = String.valueOf(productId);

        mDb.getWritableDatabase().execSQL(SQL_UPDATE_PRODUCT_FILE_SIZE, new String[]{sizeString, productIdString});
    }

    /**
     * Stores the flag as "1" or "0"; the INTEGER column turns these strings into numbers.
     */
    public void updateHasUpdate(int productId, boolean hasUpdate) {
        String productIdString = String.valueOf(productId);
        String booleanValue = hasUpdate ? "1" : "0";
        mDb.getWritableDatabase().execSQL(SQL_UPDATE_PRODUCT_HAS_UPDATE, new String[]{booleanValue, productIdString});
    }

    /**
     * Represents SQLite table and it's columns for Subscriptions
     */
    public static class Table {
        public static final String NAME = "subscriptions";
        public static final String COL_ID = "_id";
        public static final String COL_PRODUCT_ID = "product_id";
        public static final String COL_EXPIRES = "expires";
        public static final String COL_USER_EMAIL = "user_email";
        public static final String COL_FILE_SIZE = "file_size";
        public static final String COL_HAS_UPDATE = "has_update";
    }
}
