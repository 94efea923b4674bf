/*
 * Stores user profiles in a local SQLite users table and tracks which one is logged in through the
 * logged_in flag. loginUser clears that flag on every row, then upserts the given user by email
 * with the flag set, and getLoginnedUser reads back the first flagged row as a UserData.
 * updateUserData rewrites a stored profile matched by email without touching its id, and getUserId
 * looks an id up by email. The schema is the base table plus the columns onUpgrade adds, so
 * onCreate runs the upgrade path before the other methods can read or write every column.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import apinew.model.UserData;

import utils.LogUtils;

/**
 * Handles SQL queries for Users.
 */
public class UserSQL {

    public static final String TAG = "UserSQL";

    /**
     * Holds only the base columns; mobile_phone, title, billing_details, mobile_phone_confirmed,
     * origin_pic and origin_phone come from the ALTER steps in onUpgrade, which onCreate also
     * runs.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Table.NAME +
            "(" +
            Table.COL_ID + " TEXT PRIMARY KEY," +
            Table.COL_USER_EMAIL + " TEXT DEFAULT ''," +
            Table.COL_FIRST_NAME + " TEXT DEFAULT ''," +
            Table.COL_LAST_NAME + " TEXT DEFAULT ''," +
            Table.COL_PACKAGE_ID + " TEXT DEFAULT ''," +
            Table.COL_SERVICE_END + " TEXT DEFAULT ''," +
            Table.COL_LOGGED_IN + " INTEGER DEFAULT 0" +
            " )";


    /**
     * Selects every column, including those added by onUpgrade, so it fails until those steps have
     * run; getLoginnedUser then logs the error and returns null.
     */
    public static final String SQL_GET_LOGGINEED_USER = "SELECT " + Table.COL_ID + "," + Table.COL_USER_EMAIL + "," +
            Table.COL_FIRST_NAME + "," + Table.COL_LAST_NAME + "," +
            Table.COL_ORIGIN_PIC + "," + Table.COL_ORIGIN_PHONE + "," +
            Table.COL_PACKAGE_ID + "," + Table.COL_SERVICE_END + "," + Table.COL_LOGGED_IN + ", "
            + Table.COL_MOBILE_PHONE + ", " + Table.COL_MOBILE_PHONE_CONFIRMED + ", " + Table.COL_TITLE + ", " + Table.COL_BILLING_DETAILS +
            " FROM " + Table.NAME +
            " WHERE " + Table.COL_LOGGED_IN + "=1";

    public static final String SQL_GET_USER_ID_BY_EMAIL = "SELECT " + Table.COL_ID + " FROM " + Table.NAME + " WHERE " + Table.COL_USER_EMAIL + "=?";


    /**
     * Shared by all methods; each read and write opens its database through this helper.
     */
    public final SQLiteOpenHelper mDb;

    public UserSQL(SQLiteOpenHelper mDb) {
        this.mDb = mDb;
    }

    /**
     * Gets info about logged in user.
     *
     * @return Instance of UserData, or null if there is no logged in users.
     */
    @Nullable
    public UserData getLoginnedUser() {
        Cursor c = null;
        UserData data = null;
        try {
            // If several rows carry logged_in=1, only the first row returned is used.
            c = mDb.getReadableDatabase().rawQuery(SQL_GET_LOGGINEED_USER, null);

            if (c != null && c.moveToFirst()) {
                String userId = c.getString(c.getColumnIndex(Table.COL_ID));
                String email = c.getString(c.getColumnIndex(Table.COL_USER_EMAIL));
                String firstName = c.getString(c.getColumnIndex(Table.COL_FIRST_NAME));
                String lastName = c.getString(c.getColumnIndex(Table.COL_LAST_NAME));
                String packageId = c.getString(c.getColumnIndex(Table.COL_PACKAGE_ID));
                String serviceEnd = c.getString(c.getColumnIndex(Table.COL_SERVICE_END));

                String mobilePhone = c.getString(c.getColumnIndex(Table.COL_MOBILE_PHONE));
                String phoneConfirmed = c.getString(c.getColumnIndex(Table.COL_MOBILE_PHONE_CONFIRMED));
                String title = c.getString(c.getColumnIndex(Table.COL_TITLE));
                String billingDetails = c.getString(c.getColumnIndex(Table.COL_BILLING_DETAILS));

                // Origin pic and phone are not constructor arguments, so they are set on the
                // object after it is built.
                data = new UserData(userId, firstName, lastName, email, serviceEnd, packageId, mobilePhone,
                        phoneConfirmed, title, billingDetails);

                String pic = c.getString(c.getColumnIndex(Table.COL_ORIGIN_PIC));
                data.setOriginPic(pic);
                String phone  = c.getString(c.getColumnIndex(Table.COL_ORIGIN_PHONE));
                data.setOriginPhone(phone);
            }

        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }

        return data;
    }

    public String getUserId(String email) {
        Cursor c = null;
        // Returns the empty string when no row has this email or the query fails; when several
        // rows match, the first one wins.
        String userId = "";
        try {
            c = mDb.getReadableDatabase().rawQuery(SQL_GET_USER_ID_BY_EMAIL, new String[]{email});

            if (c != null && c.moveToFirst()) {
                userId = c.getString(c.getColumnIndex(Table.COL_ID));
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }

        return userId;
    }



    /**
     * Maps every profile column except logged_in, which callers set themselves; user_id is
     * included here and removed again by updateUserData.
     */
    private ContentValues prepareContentValue(UserData data) {
        ContentValues cv = new ContentValues();

        cv.put(Table.COL_ID, data.getUserId());
        cv.put(Table.COL_USER_EMAIL, data.getEmail());
        cv.put(Table.COL_FIRST_NAME, data.getFirstName());

        cv.put(Table.COL_LAST_NAME, data.getLastName());
        cv.put(Table.COL_PACKAGE_ID, data.getPackageId());
        cv.put(Table.COL_SERVICE_END, data.getServiceEnd());

        cv.put(Table.COL_MOBILE_PHONE, data.getPhone());
        cv.put(Table.COL_MOBILE_PHONE_CONFIRMED, data.getPhoneConfirmed());
        cv.put(Table.COL_TITLE, data.getTitle());
        cv.put(Table.COL_BILLING_DETAILS, data.getBillingDetailsRaw());

        cv.put(Table.COL_ORIGIN_PIC, data.getOriginPic());
        cv.put(Table.COL_ORIGIN_PHONE, data.getOriginPhone());

        return cv;
    }


    /**
     * Saves data about logged in user to local DB.
     *
     * @param userData Instance of UserData, that should be saved to DB.
     */
    public void loginUser(UserData userData) {
        //set all users to not logged in:
        ContentValues cv = new ContentValues();
        // Clearing every row first leaves the user saved below as the only one flagged, so
        // getLoginnedUser finds that user.
        cv.put(Table.COL_LOGGED_IN, 0);
        mDb.getWritableDatabase().update(Table.NAME, cv, null, null);

        cv = prepareContentValue(userData);
        cv.put(Table.COL_LOGGED_IN, 1);

        // Upsert keyed by email: matching rows get the full profile and the flag, and a new row is
        // inserted only when none match.
        int count = mDb.getWritableDatabase().
                update(Table.NAME, cv, Table.COL_USER_EMAIL + "=?", new String[]{String.valueOf(userData.getEmail())});

        //if no rows were updated, then insert it:
        if (count == 0) {
            mDb.getWritableDatabase().
                    insert(Table.NAME, null, cv);
        }
    }

    /**
     * Creates Users table in database or upgrades it if necessary.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        // Starting at version 1 runs every fall-through step, adding the later columns and the
        // email index to the fresh table.
        onUpgrade(db, 1);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion) {

        // No case breaks, so an old version runs its own step and all later ones in order; for
        // example, 25 adds three columns, then three more, then the index.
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
                // IF NOT EXISTS makes this a no-op when onCreate has already built the table.
                db.execSQL(SQL_CREATE_TABLE);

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
                db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_MOBILE_PHONE + " TEXT");
                db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_TITLE + " TEXT");
                db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_BILLING_DETAILS + " TEXT");

            case 30:
                db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_MOBILE_PHONE_CONFIRMED + " TEXT");
                db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_ORIGIN_PIC + " TEXT");
                db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_ORIGIN_PHONE + " TEXT");

            case 31:
            case 32:
            case 33:
            case 34:
                // Indexes user_email, the column that the update and lookup queries filter on.
                db.execSQL("CREATE INDEX IF NOT EXISTS " + Table.NAME + "_" + Table.COL_USER_EMAIL + " ON " + Table.NAME + "(" + Table.COL_USER_EMAIL + ")");


            default:
                break;
        }

    }

    public void updateUserData(UserData userData) {
        ContentValues cv = prepareContentValue(userData);
        //we don't want to modify user's id:
        cv.remove(Table.COL_ID);

        int count = mDb.getWritableDatabase().
                update(Table.NAME, cv, Table.COL_USER_EMAIL + "=?", new String[]{String.valueOf(userData.getEmail())});

        //no stored user has this email:
        if (count == 0) {
            // Unlike loginUser, nothing is inserted here; an unknown email is only logged.
            LogUtils.LOGD(TAG, "Unknown user: " + userData.getEmail());
        }
    }

    /**
     * Names of the users table and its columns, shared by the schema, the queries and the
     * migration steps.
     */
    public static class Table {
        public static final String NAME = "users";
        public static final String COL_ID = "user_id";
        public static final String COL_USER_EMAIL = "user_email";
        public static final String COL_FIRST_NAME = "first_name";
        public static final String COL_LAST_NAME = "last_name";
        public static final String COL_PACKAGE_ID = "package_id";
        public static final String COL_SERVICE_END = "service_end";
        public static final String COL_LOGGED_IN = "logged_in";

        public static final String COL_MOBILE_PHONE = "mobile_phone";
        public static final String COL_TITLE = "title";
        public static final String COL_BILLING_DETAILS = "billing_details";
        public static final String COL_MOBILE_PHONE_CONFIRMED = "mobile_phone_confirmed";

        public static final String COL_ORIGIN_PIC = "origin_pic";
        public static final String COL_ORIGIN_PHONE = "origin_phone";
    }
}
