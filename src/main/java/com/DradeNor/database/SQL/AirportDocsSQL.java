/*
 * Stores and reads, per user email, which airports are installed and favourite and which airport
 * documents are known and downloaded, in four SQLite tables reached through the shared
 * SQLiteOpenHelper. The logged-in user is found inside the SQL by selecting the user_email of the
 * users row with logged_in=1, while write methods take the email as a parameter. Document metadata
 * is kept twice: airport_docs holds the latest list from the API and airport_docs_installed holds
 * the copy saved at download time. Reads compare the two copies through DocumentStateUtil to give
 * each document a state. The airport-list queries are text templates whose placeholders are
 * replaced with joins, filters, quoted URN lists or a quoted country name before running.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.model.ApiAirportDocument;

import com.DradeNor.activity.airport.list.AirportsPage;
import com.DradeNor.activity.airport.list.page.ListItemWrapper;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.Country;
import com.DradeNor.database.model.airports.Document;
import com.DradeNor.database.model.airports.DocumentListItem;
import com.DradeNor.database.model.airports.DocumentStateUtil;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.downloadmanager.state.TaskState;
import com.DradeNor.downloadmanager.tasks.TaskTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import utils.LogUtils;
import utils.UserInfo;

public class AirportDocsSQL {

    /**
     * Log tag; the query methods log their failures and timings under the literal "SQL_TAG"
     * instead.
     */
    public static final String TAG = AirportDocsSQL.class.getSimpleName();

    /**
     * Value returned by setDocumentDownloaded and insertOrUpdateDocument when a required argument
     * is missing or invalid; clearDocumentDownloaded returns the same -1 as a literal.
     */
    public static final int OPERATION_REJECTED = -1;
    /**
     * Compared in lower case against the original file name, so "chart.PDF" is accepted and
     * "chart.png" is rejected by insertOrUpdateDocument.
     */
    public static final String PDF_FILE_SUFFIX = ".pdf";

    /**
     * State values that getDocuments(long, ...) accepts when a caller passes this list as its
     * filter; a state outside the list drops the document from the result.
     */
    public static final List<Integer> ALL_OUTDATED_STATES = new ArrayList<>();
    /**
     * The outdated states plus 0, giving the list 1, 2, 0; filled in the static block below.
     */
    public static final List<Integer> ALL_VALID_STATES;
    static {
        // The outdated list must be filled first because the valid list copies it.
        ALL_OUTDATED_STATES.add(1);
        ALL_OUTDATED_STATES.add(2);

        ALL_VALID_STATES = new ArrayList<>();
        ALL_VALID_STATES.addAll(ALL_OUTDATED_STATES);
        ALL_VALID_STATES.add(0);
    }

    /**
     * Per-user set of installed airports; one row per (airport_urn, user_email) pair.
     */
    public static class TableInstalled {
        public static final String NAME = "airports_installed";

        public static final String COL_AIRPORT_URN = "airport_urn";
        public static final String COL_USER_EMAIL = "user_email";
    }

    /**
     * Per-user set of favourite airports; same layout and key as the installed table.
     */
    public static class TableFavourites {
        public static final String NAME = "airports_favourite";

        public static final String COL_AIRPORT_URN = "airport_urn";
        public static final String COL_USER_EMAIL = "user_email";
    }

    /**
     * Column names shared by both document tables; file_size is declared TEXT, but Long values are
     * written into it and read back with getLong.
     */
    public static class TableDocs {
        public static final String NAME = "airport_docs";

        public static final String COL_DOC_ID = "doc_id";
        public static final String COL_DOC_TYPE = "doc_type";
        public static final String COL_DISPLAY_NAME = "display_name";
        public static final String COL_ORIG_FILE_NAME = "file_name";
        public static final String COL_SECTION = "section";
        public static final String COL_AIRPORT_URN = "airport_urn";
        public static final String COL_USER_EMAIL = "user_email";
        public static final String COL_FILE_SIZE = "file_size";
        public static final String COL_HEADING = "heading";
        public static final String COL_EFFECTIVE_DATE = "effective_date";
        public static final String COL_EFFECTIVE_END_DATE = "effective_end_date";
    }

    /**
     * Table of document rows saved when a download finishes; it reuses the TableDocs column names.
     */
    public static class TableDocsInstalled {
        public static final String NAME = "airport_docs_installed";
    }

    /**
     * Restricts the countries query to airports that the logged-in user has installed; when no row
     * in users has logged_in=1, the subquery gives NULL and the equality never matches, so no rows
     * are joined.
     */
    public static final String SQL_JOIN_INSTALLED =
        "  INNER JOIN airports_installed airpinst ON airpinst.airport_urn=a.urn AND airpinst.user_email=(SELECT user_email FROM users WHERE logged_in=1) ";

    /**
     * Keeps only airports whose LEFT JOIN to airports_installed (alias ai) found a row; it relies
     * on the ai alias in the URN and airport templates.
     */
    public static final String SQL_WHERE_INSTALLED =
            "AND ai.airport_urn IS NOT NULL ";

    /**
     * Same as the installed join, but against airports_favourite.
     */
    public static final String SQL_JOIN_FAVOURITE =
            " INNER JOIN airports_favourite airpfav ON airpfav.airport_urn=a.urn AND airpfav.user_email=(SELECT user_email FROM users WHERE logged_in=1) ";

    /**
     * Keeps only airports whose LEFT JOIN to airports_favourite (alias af) found a row.
     */
    public static final String SQL_WHERE_FAVOURITE = "AND af.airport_urn IS NOT NULL ";

    /**
     * A single space, so that on the all-airports page the [FILTER] and [WHERE_FILTER]
     * placeholders vanish and add no condition.
     */
    public static final String SQL_JOIN_ALL = " ";

    public static final String SQL_WHERE_ALL = " ";

    /**
     * The composite primary key makes a second insert of the same airport and user fail instead of
     * adding a duplicate row.
     */
    public static final String SQL_CREATE_TABLE_INSTALLED =
            "CREATE TABLE IF NOT EXISTS " + TableInstalled.NAME + "(" +
                    TableInstalled.COL_AIRPORT_URN + " TEXT DEFAULT '', " +
                    TableInstalled.COL_USER_EMAIL + " TEXT DEFAULT '',PRIMARY KEY (" +
                    TableInstalled.COL_AIRPORT_URN + ", " +
                    TableInstalled.COL_USER_EMAIL + ") " +
                    ")";

    public static final String SQL_CREATE_TABLE_FAVOURITE =
            "CREATE TABLE IF NOT EXISTS " + TableFavourites.NAME + "(" +
                    TableFavourites.COL_AIRPORT_URN + " TEXT DEFAULT '', " +
                    TableFavourites.COL_USER_EMAIL + " TEXT DEFAULT '',PRIMARY KEY (" +
                    TableFavourites.COL_AIRPORT_URN + ", " +
                    TableFavourites.COL_USER_EMAIL + ") " +
                    ")";

    /**
     * The key (airport_urn, doc_id, user_email) lets the same document id exist once per airport
     * per user.
     */
    public static final String SQL_CREATE_TABLE_DOCS =
            "CREATE TABLE IF NOT EXISTS " + TableDocs.NAME + "(" +
                    TableDocs.COL_AIRPORT_URN + " TEXT DEFAULT '', " +
                    TableDocs.COL_DOC_ID + " TEXT DEFAULT '',"+
                    TableDocs.COL_USER_EMAIL + " TEXT DEFAULT '', " +
                    TableDocs.COL_DOC_TYPE + " TEXT DEFAULT '', " +
                    TableDocs.COL_DISPLAY_NAME + " TEXT DEFAULT '', " +
                    TableDocs.COL_ORIG_FILE_NAME + " TEXT DEFAULT '', " +
                    TableDocs.COL_SECTION + " TEXT DEFAULT '', " +
                    TableDocs.COL_FILE_SIZE + " TEXT DEFAULT '', " +
                    TableDocs.COL_HEADING + " TEXT DEFAULT '', " +
                    TableDocs.COL_EFFECTIVE_DATE + " TEXT DEFAULT '', " +
                    TableDocs.COL_EFFECTIVE_END_DATE + " TEXT DEFAULT '', " +
                    "PRIMARY KEY ("+ TableDocs.COL_AIRPORT_URN +"," + TableDocs.COL_DOC_ID + ","+TableDocs.COL_USER_EMAIL  +") " +
                    ")";

    /**
     * Same columns and key as airport_docs, so rows can be compared column for column in the
     * downloaded-state query.
     */
    public static final String SQL_CREATE_TABLE_DOCS_INSTALLED =
            "CREATE TABLE IF NOT EXISTS " + TableDocsInstalled.NAME + "(" +
                    TableDocs.COL_AIRPORT_URN + " TEXT DEFAULT '', " +
                    TableDocs.COL_DOC_ID + " TEXT DEFAULT '',"+
                    TableDocs.COL_USER_EMAIL + " TEXT DEFAULT '', " +
                    TableDocs.COL_DOC_TYPE + " TEXT DEFAULT '', " +
                    TableDocs.COL_DISPLAY_NAME + " TEXT DEFAULT '', " +
                    TableDocs.COL_ORIG_FILE_NAME + " TEXT DEFAULT '', " +
                    TableDocs.COL_SECTION + " TEXT DEFAULT '', " +
                    TableDocs.COL_FILE_SIZE + " TEXT DEFAULT '', " +
                    TableDocs.COL_HEADING + " TEXT DEFAULT '', " +
                    TableDocs.COL_EFFECTIVE_DATE + " TEXT DEFAULT '', " +
                    TableDocs.COL_EFFECTIVE_END_DATE + " TEXT DEFAULT '', " +
                    "PRIMARY KEY ("+ TableDocs.COL_AIRPORT_URN +"," + TableDocs.COL_DOC_ID + ","+TableDocs.COL_USER_EMAIL  +") " +
                    ")";


    /**
     * Builds a quoted, comma separated list of URNs for an SQL "IN (...)" clause.
     */
    @NonNull
    private String mergeAirportsUrns(String[] airportUrns) {
        // Example: {"A'B", "C"} gives 'A''B','C'; an empty array gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < airportUrns.length; i++) {
            stringBuilder.append("'");
            // Doubling single quotes keeps a URN inside its SQL literal, and String.valueOf turns
            // a null entry into the text null.
            stringBuilder.append(String.valueOf(airportUrns[i]).replace("'", "''"));
            stringBuilder.append("'");
            // A comma goes only between entries, never after the last one.
            if ((i + 1 < airportUrns.length)) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Shared helper from which every method fetches a readable or writable database on each call.
     */
    public final SQLiteOpenHelper mDb;

    /**
     * The helper is supplied by the caller; this class does not open or close it.
     */
    public AirportDocsSQL(SQLiteOpenHelper db) {
        mDb = db;
    }

    /**
     * A new database runs the full table and index creation path of onUpgrade.
     */
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 1);
    }

    /**
     * Every version from 1 to 34 falls through to the same CREATE ... IF NOT EXISTS statements, so
     * the tables and indexes exist afterwards whatever the starting version and repeated runs
     * change nothing. Any other version does nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int currentVersion) {
        switch (currentVersion) {


            // Cases 1 to 34 have no statements of their own; control falls through to the creation
            // block.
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

                // Tables are created before the indexes that refer to them.
                db.execSQL(SQL_CREATE_TABLE_INSTALLED);
                db.execSQL(SQL_CREATE_TABLE_FAVOURITE);

                db.execSQL(SQL_CREATE_TABLE_DOCS);
                db.execSQL(SQL_CREATE_TABLE_DOCS_INSTALLED);

                // Separate indexes on URN and on email for the favourites table, in addition to
                // its composite primary key.
                db.execSQL("CREATE INDEX IF NOT EXISTS "+TableFavourites.NAME+"_urn ON "+TableFavourites.NAME+"("+ TableFavourites.COL_AIRPORT_URN+")");
                db.execSQL("CREATE INDEX IF NOT EXISTS "+TableFavourites.NAME+"_email ON "+TableFavourites.NAME+"("+ TableFavourites.COL_USER_EMAIL+")");

                db.execSQL("CREATE INDEX IF NOT EXISTS "+TableInstalled.NAME+"_urn ON "+TableInstalled.NAME+"("+ TableInstalled.COL_AIRPORT_URN+")");
                db.execSQL("CREATE INDEX IF NOT EXISTS "+TableInstalled.NAME+"_email ON "+TableInstalled.NAME+"("+ TableInstalled.COL_USER_EMAIL+")");

                // Returning here skips the empty default branch; versions outside 1 to 34 create
                // nothing.
                return;

            default:
        }
    }

    /**
     * Builds one document row for the document tables. user_email is added only when non-empty: on
     * update the stored email is then left unchanged, and on insert the column takes its default
     * ''.
     */
    @NonNull
    private ContentValues getContentValues(@NonNull String airportUrn, @NonNull String userEmail, @NonNull String docid, String docType, String displayName, String heading, String selectionSection, String effectiveDate, String effectiveEndDate, Long fileSize, String origFileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TableDocs.COL_DOC_ID, docid);
        contentValues.put(TableDocs.COL_DOC_TYPE, docType);
        contentValues.put(TableDocs.COL_AIRPORT_URN, airportUrn);

        // A null or empty email leaves the column out of the values entirely, instead of writing
        // null.
        if (!TextUtils.isEmpty(userEmail)) {
            contentValues.put(TableDocs.COL_USER_EMAIL, userEmail);
        }
        contentValues.put(TableDocs.COL_DISPLAY_NAME, displayName);
        contentValues.put(TableDocs.COL_HEADING, heading);
        contentValues.put(TableDocs.COL_SECTION, selectionSection);
        contentValues.put(TableDocs.COL_EFFECTIVE_DATE, effectiveDate);
        contentValues.put(TableDocs.COL_EFFECTIVE_END_DATE, effectiveEndDate);
        contentValues.put(TableDocs.COL_FILE_SIZE, fileSize);
        contentValues.put(TableDocs.COL_ORIG_FILE_NAME, origFileName);
        return contentValues;
    }


    /**
     * Removes the installed marks for the given airports for one user; null or empty URN lists
     * return before touching the database.
     */
    public void deleteInstall(String userEmail, String ... airportUrns) {
        if(airportUrns==null || airportUrns.length==0)
            return;

        // The URNs are inlined as quoted literals through mergeAirportsUrns, while the email goes
        // through a bound argument.
        mDb.getWritableDatabase().delete(
                TableInstalled.NAME,
                TableInstalled.COL_AIRPORT_URN +" IN ("+mergeAirportsUrns(airportUrns)+") AND " +
                        TableInstalled.COL_USER_EMAIL +
                        "=?",
                new String[]{userEmail});
    }

    /**
     * Deletes the API document list rows of the given airports for one user, then their downloaded
     * copies.
     */
    public void deleteDocs(String userEmail,String ... airportUrns) {
        if(airportUrns==null || airportUrns.length==0)
            return;

        mDb.getWritableDatabase().delete(
                TableDocs.NAME,
                TableDocs.COL_AIRPORT_URN +" IN ("+mergeAirportsUrns(airportUrns)+") AND " +
                        TableDocs.COL_USER_EMAIL +
                        "=?",
                new String[]{userEmail});

        // The downloaded rows are removed too, so no saved copy is left for an airport whose list
        // has been cleared.
        deleteInstalledDocs(userEmail, airportUrns);
    }

    /**
     * Deletes only the downloaded-document rows for the given airports and user; the API list in
     * airport_docs is kept.
     */
    public void deleteInstalledDocs(String userEmail,String ... airportUrns) {
        if(airportUrns==null || airportUrns.length==0)
            return;

        mDb.getWritableDatabase().delete(
                TableDocsInstalled.NAME,
                TableDocs.COL_AIRPORT_URN +" IN ("+mergeAirportsUrns(airportUrns)+") AND " +
                        TableDocs.COL_USER_EMAIL +
                        "=?",
                new String[]{userEmail});
    }

    /**
     * Toggles the favourite mark using the flag held by the item, not the database: an item not
     * marked favourite is inserted and true is returned, otherwise its row is deleted and false is
     * returned. A null item or empty URN returns false with no change.
     */
    public boolean setAirportFavourite(AirportListItem airportListItem) {
        if(airportListItem==null || TextUtils.isEmpty(airportListItem.getUrn()))
            return false;

        // The item's flag decides the direction, so a stale item toggles the opposite way from the
        // stored state.
        boolean isFav = airportListItem.isFavourite();
        if (!isFav) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(TableFavourites.COL_AIRPORT_URN, airportListItem.getUrn());
            contentValues.put(TableFavourites.COL_USER_EMAIL, Db.getUserSQL().getLoginnedUser().getEmail());
            // SQLiteDatabase.insert reports a constraint failure by returning -1, so inserting an
            // existing (urn, email) pair leaves one row and still returns true.
            mDb.getWritableDatabase().insert(TableFavourites.NAME, null, contentValues);
            return true;

        } else {
            // Deletes the pair for the logged-in user; the return value is false whether or not a
            // row was removed.
            mDb.getWritableDatabase().delete(TableFavourites.NAME, TableFavourites.COL_AIRPORT_URN+"==? AND "+TableFavourites.COL_USER_EMAIL+"==?", new String[]{airportListItem.getUrn(), Db.getUserSQL().getLoginnedUser().getEmail()});
        }
        return false;
    }

    /**
     * Lists doc ids installed by this user for the given airports that no other user has installed
     * for the same airport. The subquery collects installs by other emails, the LEFT JOIN pairs
     * them by doc id and airport URN, and x.doc_id IS NULL keeps only unmatched rows. Example:
     * user A and user B both installed doc D at airport X, so D is not returned for A.
     */
    public static final String SQL_DOCUMENTS_FOR_DELETE = "" +
            "SELECT " +
                "   m.doc_id " +
            "FROM "+TableDocsInstalled.NAME+" m " +
            "LEFT JOIN (" +
            "    SELECT " +
            "   "+TableDocs.COL_AIRPORT_URN+", " +
            "   "+TableDocs.COL_DOC_ID+" " +
            "   FROM "+TableDocsInstalled.NAME+" " +
            "   WHERE "+TableDocs.COL_USER_EMAIL+"<>? " +
            ") x ON x.doc_id=m.doc_id AND x.airport_urn=m.airport_urn WHERE m.airport_urn IN ([URNS_ARRAY]) AND m.user_email==? AND x.doc_id IS NULL";

    /**
     * Returns the doc ids whose downloaded copy belongs only to this user among the given
     * airports; an empty list on empty input or on a query failure.
     */
    @NonNull
    public ArrayList<String> getDocumentsForDelete(String userEmail, String ... airportUrns) {
        ArrayList<String> docsIds = new ArrayList<>();
        // An empty or null URN list returns before the [URNS_ARRAY] placeholder is built, so no
        // query with an empty IN list runs.
        if(airportUrns==null || airportUrns.length==0)
            return docsIds;

        Cursor c = null;

        try {
            // URNs are inlined into the IN clause; the email is bound twice, once for the
            // other-users subquery and once for the outer filter.
            String sql = SQL_DOCUMENTS_FOR_DELETE.replace("[URNS_ARRAY]", mergeAirportsUrns(airportUrns));

                c = mDb.getReadableDatabase().rawQuery(sql, new String[]{userEmail, userEmail});

                // moveToFirst is false for an empty result, so the list stays empty.
                if (c != null && c.moveToFirst()) {
                    do {
                        final String docId = c.getString(0);
                        docsIds.add(docId);
                    } while (c.moveToNext());
                }
        } catch (Exception e) {
            // A failing query is logged and ends the loop; the ids collected so far are still
            // returned.
            LogUtils.LOGD("SQL_TAG", e.getMessage());

        } finally {
            if(c!=null)
                c.close();
        }

        return docsIds;
    }

    /**
     * Looks up one installed row; at most one exists because (urn, email) is the primary key.
     */
    public static final String SQL_IS_AIRPORT_INSTALLED =
            "SELECT " +
                    TableInstalled.COL_AIRPORT_URN +
                    " FROM " +
                    TableInstalled.NAME +
                    " WHERE " +
                    TableInstalled.COL_AIRPORT_URN +
                    "=? AND " +
                    TableInstalled.COL_USER_EMAIL +
                    "=?";

    /**
     * True when the user has an installed row for the airport; false when no row exists or the
     * query fails.
     */
    public boolean isAirportInstalled(@NonNull String userEmail, @NonNull String airportUrn) {
        Cursor c = null;
        boolean isAirportInstalled = false;
        try {
            // The bound arguments go in the order of the placeholders: URN first, then email.
            c = mDb.getReadableDatabase().rawQuery(SQL_IS_AIRPORT_INSTALLED, new String[]{airportUrn, userEmail});

            if (c != null && c.moveToFirst()) {
                isAirportInstalled = true;
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }
        return isAirportInstalled;
    }


    /**
     * Adds the installed mark for one airport; an empty URN is logged and skipped.
     */
    public void setAirportInstalled(@NonNull String userEmail, @NonNull String airportUrn) {
        if(TextUtils.isEmpty(airportUrn)) {
            LogUtils.LOGD(TAG, "Can't mark airport as installed. Empty URN");
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(TableInstalled.COL_AIRPORT_URN, airportUrn);
        contentValues.put(TableInstalled.COL_USER_EMAIL, userEmail);

        // A repeat call for an already installed airport fails on the primary key; insert returns
        // -1 and the table keeps a single row.
        mDb.getWritableDatabase().insert(TableInstalled.NAME, null, contentValues);
    }

    /**
     * Removes the installed mark for one airport and user; an empty URN is logged and skipped.
     */
    public void removeAirportInstalled(@NonNull String userEmail, @NonNull String airportUrn) {
        if(TextUtils.isEmpty(airportUrn)) {
            LogUtils.LOGD(TAG, "Can't un-mark airport as installed. Empty URN");
            return;
        }

        mDb.getWritableDatabase().delete(TableInstalled.NAME,
                TableInstalled.COL_AIRPORT_URN + "=? AND " + TableInstalled.COL_USER_EMAIL + "=?", new String[]{airportUrn, userEmail});
    }

    /**
     * Writes the document into airport_docs_installed. An update runs first, then an insert. When
     * the update has already matched a row, the insert hits the primary key (airport_urn, doc_id,
     * user_email). The return value is the update count, or OPERATION_REJECTED for a missing airport
     * urn or doc id.
     */
    public int setDocumentDownloaded(@NonNull String airportUrn, @NonNull Document document) {
        if(TextUtils.isEmpty(airportUrn) || document==null || TextUtils.isEmpty(document.getDocid())) {
            LogUtils.LOGD(TAG, "Can't mark document as downloaded.");
            return OPERATION_REJECTED;
        }

        // All values come from the Document itself; the airportUrn parameter is used only in the
        // update's WHERE clause.
        String docid = document.getDocid();
        String docAirportUrn = document.getAirportUrn();
        String docUserEmail = document.getUserEmail();
        String docType = document.getDocType();
        String displayName = document.getDisplayName();
        String heading = document.getHeading();
        String selectionSection = document.getSections();
        String effectiveDate = document.getEffectiveDate();
        String effectiveEndDate = document.getEffectiveEndDate();
        Long fileSize = document.getFileSize();
        String origFileName = document.getOrigFileName();

        // Passing null as email leaves the user_email column out of the update values, so the
        // stored email of the matched rows is not rewritten.
        ContentValues contentValues = getContentValues(docAirportUrn, null, docid, docType, displayName, heading, selectionSection, effectiveDate, effectiveEndDate, fileSize, origFileName);
        // The WHERE clause matches airport and doc id only, so the update rewrites the metadata of
        // every user's downloaded copy of this document at this airport.
        int updated = mDb.getWritableDatabase().update(TableDocsInstalled.NAME, contentValues, TableDocs.COL_AIRPORT_URN + "=? AND " + TableDocs.COL_DOC_ID + "=?", new String[]{airportUrn, docid});
        LogUtils.LOGD(TAG, "setDocumentDownloaded: updated: "+updated);

        // The insert values include the document's own email, so a user who has no row yet gets
        // one.
        ContentValues insertValues = getContentValues(docAirportUrn, docUserEmail, docid, docType, displayName, heading, selectionSection, effectiveDate, effectiveEndDate, fileSize, origFileName);
        try {
            mDb.getWritableDatabase().insert(TableDocsInstalled.NAME, null, insertValues);
        } catch (SQLiteConstraintException e) {
            LogUtils.LOGE(TAG, "An error occurred during saving document: "+e.getMessage());
        }
        // The count is the number of rows changed by the update; 0 means this document had no
        // downloaded row before.
        return updated;
    }

    /**
     * Deletes the user's API document list, downloaded documents and favourites; the
     * installed-airport marks are kept.
     */
    public void clearAllDocuments(@NonNull String userEmail) {
        LogUtils.LOGD(TAG, "clearAllDocuments: "+userEmail);

        mDb.getWritableDatabase().delete(TableDocs.NAME, TableDocs.COL_USER_EMAIL+"=?", new String[]{userEmail});
        mDb.getWritableDatabase().delete(TableDocsInstalled.NAME, TableDocs.COL_USER_EMAIL+"=?", new String[]{userEmail});
        mDb.getWritableDatabase().delete(TableFavourites.NAME, TableFavourites.COL_USER_EMAIL+"=?", new String[]{userEmail});
    }


    /**
     * Upserts one API document into airport_docs for one user and airport: an update first, and an
     * insert only when no row matched. Returns the update count, so 0 means a new row was
     * inserted, or OPERATION_REJECTED.
     */
    public int insertOrUpdateDocument(@NonNull String userEmail, @NonNull String airportUrn, @NonNull ApiAirportDocument document) {
        // Documents with an empty id, an empty file name or a file name not ending in .pdf in any
        // letter case are rejected before any write.
        if(TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(airportUrn) || document==null || TextUtils.isEmpty(document.getDocid())  ||  TextUtils.isEmpty(document.getOrigFileName())  || !(document.getOrigFileName().toLowerCase().endsWith(PDF_FILE_SUFFIX))) {
            LogUtils.LOGD(TAG, "insertOrUpdateDocument: failed! All the parameters are required!");
            return OPERATION_REJECTED;
        }
        LogUtils.LOGD(TAG, "insertOrUpdateDocument: "+document.getDocid());

        String docid = document.getDocid();
        String docType = document.getAipType();
        String displayName = document.getDisplayName();
        String heading = document.getHeading();
        // The section array is stored as its Arrays.toString text; for example {"GEN", "AD"} is
        // stored as "[GEN, AD]" and a null array as "null".
        String selectionSection = Arrays.toString(document.getSection());
        String effectiveDate = document.getEffectiveDate();
        String effectiveEndDate = document.getEffectiveEndDate();
        Long fileSize = document.getFileSize();
        String origFileName = document.getOrigFileName();

        ContentValues contentValues = getContentValues(airportUrn, userEmail, docid, docType, displayName, heading, selectionSection, effectiveDate, effectiveEndDate, fileSize, origFileName);
        // The update is keyed by all three primary key columns, so it changes at most one row.
        int updated = mDb.getWritableDatabase().update(TableDocs.NAME, contentValues, TableDocs.COL_AIRPORT_URN + "=? AND " + TableDocs.COL_DOC_ID + "=? AND "+TableDocs.COL_USER_EMAIL+"=?", new String[]{airportUrn, docid, userEmail});

        // Insert runs only after a miss, so a document already in the table is never inserted
        // twice.
        if (updated==0) {
            mDb.getWritableDatabase().insert(TableDocs.NAME, null, contentValues);
        }
        // The caller gets 1 for an update and 0 for an insert.
        return updated;
    }

    /**
     * Removes one downloaded-document row; returns the number of deleted rows, 0 when none
     * matched, or -1 when any argument is empty.
     */
    public int clearDocumentDownloaded(@NonNull String userEmail, @NonNull String airportUrn, @NonNull String docId) {
        if(TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(airportUrn) || TextUtils.isEmpty(docId)) {
            LogUtils.LOGD(TAG, "Can't clear downloaded mark from document.");
            return -1;
        }
        int updated = mDb.getWritableDatabase().delete(TableDocsInstalled.NAME,
                TableDocs.COL_AIRPORT_URN + "=? AND " +
                        TableDocs.COL_USER_EMAIL +"=? AND " +
                        TableDocs.COL_DOC_ID +"=?",
                new String[]{airportUrn, userEmail, docId});
        return updated;
    }

    /**
     * Upserts a whole API document list inside one transaction, so the rows are committed
     * together; documents rejected by insertOrUpdateDocument are skipped without stopping the
     * loop. Empty arguments or an empty list return before the transaction starts.
     */
    public void insertOrUpdateDocuments(@NonNull String userEmail, @NonNull String airportUrn, @NonNull List<ApiAirportDocument> documents) {
        if(TextUtils.isEmpty(userEmail) || TextUtils.isEmpty(airportUrn) || documents==null || documents.size() == 0) {
            LogUtils.LOGD(TAG, "insertOrUpdateDocuments: failed! All the parameters are required!");
            return ;
        }

        // Each getWritableDatabase call here must return the same database object so that begin,
        // the writes and end share one transaction.
        mDb.getWritableDatabase().beginTransaction();

        // Each document is written by insertOrUpdateDocument with the same email and airport.
        for (int i = 0; i < documents.size(); i++) {
            insertOrUpdateDocument(userEmail, airportUrn, documents.get(i));
        }

        // Marking success before endTransaction makes endTransaction commit instead of rolling
        // back.
        mDb.getWritableDatabase().setTransactionSuccessful();
        mDb.getWritableDatabase().endTransaction();
    }

    /**
     * Returns three one-column rows in a fixed order: airports with a non-empty country,
     * favourites of the logged-in user, and installed airports of the logged-in user. UNION ALL
     * keeps all three rows even when two counts are equal.
     */
    public static final String SQL_GET_AIRPORTS_COUNTS =
            "SELECT count(*) counts FROM airports WHERE length(country)>0 " +
                    "UNION ALL " +
                    "SELECT count(*) favourites_count FROM airports_favourite WHERE user_email=(SELECT user_email FROM users WHERE logged_in==1) " +
                    "UNION ALL " +
                    "SELECT count(*) installed_count FROM airports_installed WHERE user_email=(SELECT user_email FROM users WHERE logged_in==1) " +
                    "";

    /**
     * Returns the counts in an array of three, indexed as in the query order: 0 airports, 1
     * favourites, 2 installed.
     */
    public int[] getAirportsCounts() {
        Cursor c = null;
        int arr[] = new int[3];
        try {
            c = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRPORTS_COUNTS, null);
            // The array starts as zeros, so a failed query returns {0, 0, 0}.
            if (c != null && c.moveToFirst()) {
                int i=0;
                do {
                    // The row index doubles as the array index, which fits because the query
                    // always yields exactly three rows.
                    arr[i] = c.getInt(0);
                    i++;
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }
        return arr;
    }

    /**
     * Returns the URNs of the favourite or installed airports of the logged-in user, in database
     * order.
     */
    @NonNull
    public List<String> getAirportUrns(@NonNull AirportsPage page) {
        Cursor c = null;
        long beginMillis = Calendar.getInstance().getTimeInMillis();
        List<String> airportsUrns = new ArrayList<>();
        String sqlQuery = SQL_GET_AIRPORT_URNS;
        // Each page fills the [WHERE_FILTER] placeholder with the filter of its LEFT JOIN alias.
        switch (page) {
            // The all-airports page returns an empty list without running a query.
            case PAGE_ALL:
                return airportsUrns;

            case PAGE_FAVOURITES:
                // With af.airport_urn IS NOT NULL, only airports whose favourite join found a row
                // are kept.
                sqlQuery = sqlQuery.replace("[WHERE_FILTER]", SQL_WHERE_FAVOURITE);
                break;

            case PAGE_INSTALLED:
                sqlQuery = sqlQuery.replace("[WHERE_FILTER]", SQL_WHERE_INSTALLED);
                break;
        }

        // The timing is measured from method start, so it includes building the SQL.
        try {
            c = mDb.getReadableDatabase().rawQuery(sqlQuery, null);
            if (c != null && c.moveToFirst()) {
                do {
                    // The column index is looked up by name on each row.
                    airportsUrns.add(c.getString(c.getColumnIndex("urn")));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }

        LogUtils.LOGD("SQL_TAG", "getAirportUrns -> time: "+(Calendar.getInstance().getTimeInMillis()-beginMillis));

        return airportsUrns;
    }

    /**
     * Same filtering as the single-argument version, narrowed to one country and sorted by
     * country, icao and name; here the all-airports page does run the query.
     */
    @NonNull
    public List<String> getAirportUrns(@NonNull AirportsPage page, @Nullable String countryName) {
        Cursor c = null;
        List<String> airportUrns = new ArrayList<>();
        // A null page or an empty country name returns an empty list without a query.
        if(page==null || TextUtils.isEmpty(countryName))
            return airportUrns;

        long beginMillis = Calendar.getInstance().getTimeInMillis();

        String sqlQuery = SQL_GET_AIRPORT_URNS;
        switch (page) {
            case PAGE_ALL:
                // An empty replacement leaves only the urn IS NOT NULL condition, so every airport
                // of the country matches.
                sqlQuery = sqlQuery.replace("[WHERE_FILTER]", "");
                break;

            case PAGE_FAVOURITES:
                sqlQuery = sqlQuery.replace("[WHERE_FILTER]", SQL_WHERE_FAVOURITE);
                break;

            case PAGE_INSTALLED:
                sqlQuery = sqlQuery.replace("[WHERE_FILTER]", SQL_WHERE_INSTALLED);
                break;
        }

        // The country is appended after the template and bound as a parameter, so no quoting is
        // needed.
        sqlQuery += " AND country=? order by country, icao, name";

        try {
            c = mDb.getReadableDatabase().rawQuery(sqlQuery, new String[]{countryName});
            if (c != null && c.moveToFirst()) {
                do {
                    airportUrns.add(c.getString(c.getColumnIndex("urn")));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }

        LogUtils.LOGD("SQL_TAG", "getAirportUrns -> time: "+(Calendar.getInstance().getTimeInMillis()-beginMillis));

        return airportUrns;
    }

    /**
     * Reads one airport with two 0/1 flags: is_favourite and is_downloaded are 1 when the
     * logged-in user's LEFT JOIN row exists. GROUP BY urn collapses rows when several airports
     * share a URN.
     */
    public static final String SQL_GET_AIRPORT_BY_URN =
            "SELECT " +
                    "_id," +
                    "icao," +
                    "iata," +
                    "name," +
                    "lat," +
                    "lon," +
                    "filez," +
                    "country," +
                    "type," +
                    "civmil," +
                    "ifr," +
                    "urn," +
                    "city, "+
                    "time_zone, " +
                "   CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_favourite, " +
            "   CASE WHEN ai.airport_urn IS NULL THEN 0 ELSE 1 END is_downloaded " +
            "FROM airports a " +
            "LEFT JOIN airports_installed ai ON ai.airport_urn=a.urn AND ai.user_email=(SELECT user_email FROM users WHERE logged_in=1) " +
            "LEFT JOIN airports_favourite af ON af.airport_urn=a.urn AND af.user_email=(SELECT user_email FROM users WHERE logged_in=1) " +
            "WHERE urn==? " +
            "GROUP BY urn ORDER BY filez, icao";

    /**
     * Returns the airport and its flags for the logged-in user, or null when the URN is unknown or
     * the query fails.
     */
    @Nullable
    public AirportListItem getAirportByUrn(@NonNull String urn) {
        Cursor c = null;
        AirportListItem airportListItem = null;
        try {
            c = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRPORT_BY_URN, new String[]{urn});

            // With several rows, the loop keeps the item built from the last row.
            if (c != null && c.moveToFirst()) {
                do {
                    int isDownloadedInt = c.getInt(c.getColumnIndex("is_downloaded"));
                    boolean isDownloaded = (isDownloadedInt==1);

                    int isFavouriteInt = c.getInt(c.getColumnIndex("is_favourite"));
                    boolean isFavourite = (isFavouriteInt==1);

                    // Reads the airport columns from the same cursor; the query selects the
                    // columns this factory needs.
                    Airport airport = com.DradeNor.database.SQL.AirportsSQL.Companion.createAirportFromCursor(c);

                    // The list id comes from UUID.generateId on the URN, which differs from the
                    // urn.hashCode() used for the task state in getAirportsList.
                    airportListItem = new AirportListItem(airport, UUID.generateId(airport.getUrn()), isFavourite, isDownloaded);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }

        return airportListItem;
    }

    /**
     * URN lookup with both LEFT JOINs present so that a page filter on af or ai can refer to them;
     * [WHERE_FILTER] is replaced by the caller.
     */
    public static final String SQL_GET_AIRPORT_URNS =
            "SELECT urn FROM airports a " +
                    "LEFT JOIN airports_installed ai ON ai.airport_urn=a.urn AND ai.user_email=(SELECT user_email FROM users WHERE logged_in=1) " +
                    "LEFT JOIN airports_favourite af ON af.airport_urn=a.urn AND af.user_email=(SELECT user_email FROM users WHERE logged_in=1) " +
                    "WHERE urn IS NOT NULL [WHERE_FILTER] ";

    /**
     * Appended after the countries query through its [AIRPORTS] placeholder, so it begins with
     * UNION ALL and returns the same twelve columns in the same order. Airport rows carry zero
     * counts and a real URN, while country rows carry an empty URN. [COUNTRY] is replaced with a
     * quoted country name and [WHERE_FILTER] with the page filter. The final ORDER BY sorts the
     * combined result by country name, icaoOrder and name.
     */
    public static final String SQL_GET_AIRPORTS =
            "UNION ALL " +
            "SELECT " +
            "   country_name, " +
            "   0 is_country_installed, " +
            "   0 airports_installed_count, " +
            "  0 airports_favourite_count, " +
            "  0 airports_count, " +
            "  CASE WHEN icao>0 THEN 0 ELSE 1 END icaoOrder, " +
            "  urn, " +
            "   icao, " +
            "   iata, "+
            "   name, " +
            "   is_airport_favourite, " +
            "   is_airport_installed " +

            "FROM (" +
            "    SELECT " +
            "       a.country country_name, " +
            "       a.urn, " +
            "       a.icao, " +
            "       a.iata, "+
            "       a.name,  " +
            "       CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite, " +
            "       CASE WHEN ai.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_installed " +
            "   FROM airports a " +
            "   LEFT JOIN airports_installed ai ON ai.airport_urn=a.urn AND ai.user_email=(SELECT user_email FROM users WHERE logged_in=1) " +
            "   LEFT JOIN airports_favourite af ON af.airport_urn=a.urn AND af.user_email=(SELECT user_email FROM users WHERE logged_in=1) " +
            "   WHERE country=='[COUNTRY]' [WHERE_FILTER] " +
            ") ORDER BY country_name ASC, icaoOrder, name";

    /**
     * Builds the flat list shown on an airports page: one Country header row per country, followed
     * by the airports of the expanded country when one is given. It returns the list and a map
     * from each item's unique id to its position in that list.
     */
    public Pair<BiMap<Long, Integer>, List<ListItemWrapper>> getAirportsList(String country, AirportsPage currentAirportsPage) {
        Cursor c = null;
        final List<ListItemWrapper> dataList = new ArrayList<>();
        BiMap<Long, Integer> uniqueMap = HashBiMap.create();
        // The email for the task states comes from UserInfo, while the SQL itself reads the
        // logged-in user from the users table.
        String currentUserEmail = UserInfo.getInstance().getEmail();

        long beginMillis = Calendar.getInstance().getTimeInMillis();

        String sqlQuery;
        // With no country, [AIRPORTS] becomes empty and only country header rows are returned.
        if(TextUtils.isEmpty(country)) {
            sqlQuery = SQL_GET_COUNTRIES.replace("[AIRPORTS]", "");
        } else {
            // Single quotes in the country name are doubled because the name is inlined as the
            // '[COUNTRY]' literal.
            sqlQuery = SQL_GET_COUNTRIES.replace("[AIRPORTS]", SQL_GET_AIRPORTS.replace("[COUNTRY]", country.replace("'", "''")));
        }

        // [FILTER] sits in the countries query and narrows the headers to countries having at
        // least one favourite or installed airport; [WHERE_FILTER] sits in the airports part and
        // narrows the airport rows. The same page therefore filters both headers and airports.
        switch (currentAirportsPage) {
            case PAGE_ALL:
                sqlQuery = sqlQuery.replace("[FILTER]", SQL_JOIN_ALL).replace("[WHERE_FILTER]", SQL_WHERE_ALL);
                break;

            case PAGE_FAVOURITES:
                sqlQuery = sqlQuery.replace("[FILTER]", SQL_JOIN_FAVOURITE).replace("[WHERE_FILTER]", SQL_WHERE_FAVOURITE);
                break;

            case PAGE_INSTALLED:
                sqlQuery = sqlQuery.replace("[FILTER]", SQL_JOIN_INSTALLED).replace("[WHERE_FILTER]", SQL_WHERE_INSTALLED);
                break;
        }

        // Position of the next item in dataList; it becomes the value stored in uniqueMap.
        int currentArrayCounter = 0;
        ListItemWrapper listItemWrapper;

        try {
            c = mDb.getReadableDatabase().rawQuery(sqlQuery, null);
            if (c != null && c.moveToFirst()) {
                // Column indexes are resolved once by name, because both parts of the union share
                // the column names of the first part.
                int col_country_name = c.getColumnIndex("country_name");

                int col_is_country_installed = c.getColumnIndex("is_country_installed");
                int col_airports_installed_count = c.getColumnIndex("airports_installed_count");
                int col_airports_favourite_count = c.getColumnIndex("airports_favourite_count");
                int col_airports_count = c.getColumnIndex("airports_count");
                int col_urn = c.getColumnIndex("urn");

                do {
                    String countryName = c.getString(col_country_name);
                    String urn = c.getString(col_urn);
                    int id;

                    // Country header rows are recognised by their empty URN, which the countries
                    // query selects as ''.
                    if (TextUtils.isEmpty(urn)) {
                        int is_country_installedInt = c.getInt(col_is_country_installed);
                        boolean isCountryInstalled = (is_country_installedInt == 1);

                        int countOfFavourites = c.getInt(col_airports_favourite_count);
                        int countOfInstalled = c.getInt(col_airports_installed_count);
                        int countOfAirports = c.getInt(col_airports_count);

                        // The header id is derived from the country name, so the same country gets
                        // the same id across calls.
                        id = UUID.generateId(countryName);

                        // State 0 is used by default and 4 when the country has at least one
                        // installed airport.
                        int downloadCountryState = 0;
                        if (isCountryInstalled)
                            downloadCountryState = 4;

                        Country countryItem = new Country(id, countryName, isCountryInstalled, countOfAirports, countOfFavourites, countOfInstalled);
                        countryItem.setStateHolder(new TaskState(id, TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS, downloadCountryState, null, 0, 0, null, null, currentUserEmail));
                        dataList.add(countryItem);

                    } else {
                        // Each airport row runs a separate query to load the full airport and its
                        // flags.
                        AirportListItem airportListItem = getAirportByUrn(urn);

                        // The task state id for an airport is the URN's hash code.
                        id = urn.hashCode();

                        int downloadCountryState = 0;
                        if (airportListItem.isDownloaded())
                            downloadCountryState = 4;

                        airportListItem.setStateHolder(new TaskState(id, TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS, downloadCountryState, null, 0, 0, null, null, currentUserEmail));
                        dataList.add(airportListItem);
                    }

                    // The item just added is always the last one, at position currentArrayCounter.
                    listItemWrapper = dataList.get(dataList.size()-1);
                    // Positions grow by one per item, so values stay unique in the BiMap; a
                    // repeated unique id replaces the earlier key's mapping.
                    uniqueMap.put((long) listItemWrapper.getUniqueId(), currentArrayCounter);
                    currentArrayCounter++;

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }

        LogUtils.LOGD("SQL_TAG", "getAirportsList -> time: "+(Calendar.getInstance().getTimeInMillis()-beginMillis));

        // On a query failure the items built before the failure are still returned along with
        // their map.
        return new Pair<>(uniqueMap, dataList);
    }

    /**
     * One header row per country with a non-empty name: the installed and favourite counts of the
     * logged-in user, the country's total airport count, and is_country_installed set to 1 when
     * the installed count is above 0. IFNULL turns a missing join into 0. GROUP BY a.country
     * collapses the repeated rows that an inner join in [FILTER] can produce. The outer select
     * pads the rows with the airport columns so they can be unioned with SQL_GET_AIRPORTS.
     */
    public static final String SQL_GET_COUNTRIES =  "" +
            "SELECT country_name,       is_country_installed,       airports_installed_count,       airports_favourite_count,       airports_count,       0 icaoOrder,       '' urn,       '' icao,       '' iata,       '' name,       0 is_airport_favourite,       0 is_airport_installed " +
            " FROM (           SELECT a.country country_name,                  CASE WHEN IFNULL(aic.count, 0) > 0 THEN 1 ELSE 0 END is_country_installed,                  IFNULL(aic.count, 0) airports_installed_count,                  IFNULL(afc.count, 0) airports_favourite_count,                  aa.count airports_count             FROM airports a [FILTER]                   LEFT JOIN                  (                      SELECT country,                             count( * ) count                        FROM (                                 SELECT airport_urn                                   FROM airports_installed                                  WHERE user_email = (                                                         SELECT user_email                                                           FROM users                                                          WHERE logged_in == 1                                                     )                             )                             ai                             INNER JOIN                             airports a ON a.urn = ai.airport_urn                       GROUP BY country                  )                  aic ON aic.country = a.country                  LEFT JOIN                  (                      SELECT count( * ) count,                             country                        FROM airports                       GROUP BY country                  )                  aa ON aa.country == a.country                  LEFT JOIN                  (                      SELECT country,                             count( * ) count                        FROM (                                 SELECT airport_urn                                   FROM airports_favourite af                                  WHERE user_email = (                                                         SELECT user_email                                                           FROM users                                                          WHERE logged_in == 1                                                     )                             )                             af                             INNER JOIN                             airports a ON a.urn = af.airport_urn                       GROUP BY country                  )                  afc ON afc.country = a.country            WHERE length(a.country) > 0            GROUP BY a.country            ORDER BY country_name       ) [AIRPORTS]" +
            "";



    /**
     * Returns the header item for one country with its counts for the logged-in user, or null for
     * an empty name, an unknown country or a failed query.
     */
    @Nullable
    public Country getCountryByName(String countryName) {
        Cursor c = null;
        if(TextUtils.isEmpty(countryName)) {
            LogUtils.LOGD(TAG, "getCountryByName: country name is empty");
            return null;
        }
        Country country = null;

        long beginMillis = Calendar.getInstance().getTimeInMillis();

        // The query takes the name as a bound parameter, so no quoting is needed.
        String sqlQuery = SQL_GET_COUNTRY_BY_NAME;

        try {
            c = mDb.getReadableDatabase().rawQuery(sqlQuery, new String[]{countryName});
            if (c != null && c.moveToFirst()) {
                int col_country_name = c.getColumnIndex("country_name");

                int col_is_country_installed = c.getColumnIndex("is_country_installed");
                int col_airports_installed_count = c.getColumnIndex("airports_installed_count");
                int col_airports_favourite_count = c.getColumnIndex("airports_favourite_count");
                int col_airports_count = c.getColumnIndex("airports_count");

                do {
                    String foundCountryName = c.getString(col_country_name);
                    int id;

                    int is_country_installedInt = c.getInt(col_is_country_installed);
                    boolean isCountryInstalled = (is_country_installedInt == 1);

                    int countOfFavourites = c.getInt(col_airports_favourite_count);
                    int countOfInstalled = c.getInt(col_airports_installed_count);
                    int countOfAirports = c.getInt(col_airports_count);

                    // Uses the same id derivation and the same 0/4 state rule as the headers in
                    // getAirportsList, so both produce matching items for one country.
                    id = UUID.generateId(foundCountryName);

                    int downloadCountryState = 0;
                    if (isCountryInstalled)
                        downloadCountryState = 4;

                    country = new Country(id, foundCountryName, isCountryInstalled, countOfAirports, countOfFavourites, countOfInstalled);
                    country.setStateHolder(new TaskState(id, TaskTypes.DOWNLOAD_AIRPORT_DOCUMENTS, downloadCountryState, null, 0, 0, null, null, UserInfo.getInstance().getEmail()));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());

        } finally {
            if(c!=null)
                c.close();
        }

        LogUtils.LOGD("SQL_TAG", "getCountryByName -> time: "+(Calendar.getInstance().getTimeInMillis()-beginMillis));

        return country;
    }

    /**
     * Same counts as SQL_GET_COUNTRIES for the single country bound to a.country=?, without page
     * filters or padding columns; GROUP BY gives at most one row.
     */
    public static final String SQL_GET_COUNTRY_BY_NAME =  "" +
            "SELECT country_name,       is_country_installed,       airports_installed_count,       airports_favourite_count,       airports_count " +
            "  FROM (           SELECT a.country country_name,                  CASE WHEN IFNULL(aic.count, 0) > 0 THEN 1 ELSE 0 END is_country_installed,                  IFNULL(aic.count, 0) airports_installed_count,                  IFNULL(afc.count, 0) airports_favourite_count,                  aa.count airports_count             FROM airports a                  LEFT JOIN                  (                      SELECT country,                             count( * ) count                        FROM (                                 SELECT airport_urn                                   FROM airports_installed                                  WHERE user_email = (                                                         SELECT user_email                                                           FROM users                                                          WHERE logged_in == 1                                                     )                             )                             ai                             INNER JOIN                             airports a ON a.urn = ai.airport_urn                       GROUP BY country                  )                  aic ON aic.country = a.country                   LEFT JOIN                  (                      SELECT country,                             count( * ) count                        FROM (                                 SELECT airport_urn                                   FROM airports_favourite                                  WHERE user_email = (                                                         SELECT user_email                                                           FROM users                                                          WHERE logged_in == 1                                                     )                             )                             af                             INNER JOIN                             airports a ON a.urn = af.airport_urn                       GROUP BY country                  ) afc ON afc.country = a.country                   LEFT JOIN                  (                      SELECT count( * ) count,                             country                        FROM airports                       GROUP BY country                  )                  aa ON aa.country == a.country            WHERE length(a.country) > 0 AND a.country=?             GROUP BY a.country            ORDER BY country_name       );" +
            "";


    /**
     * LIMIT 1 stops at the first match; only existence is needed.
     */
    public static final String SQL_HAS_DOWNLOADED_DOCUMENTS = "" +
            "SELECT 1 FROM airport_docs_installed WHERE user_email=? AND airport_urn=? LIMIT 1";

    /**
     * True when the user has at least one downloaded document for the airport; false otherwise or
     * on a query failure.
     */
    public boolean hasDownloadedDocuments(@NonNull String userEmail, @NonNull String airportUrn) {
        Cursor c = null;
        boolean hasDocuments = false;
        try {
            c = mDb.getReadableDatabase().rawQuery(SQL_HAS_DOWNLOADED_DOCUMENTS, new String[]{userEmail, airportUrn});
            if (c != null && c.moveToFirst()) {
                hasDocuments = true;
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }
        return hasDocuments;
    }

    /**
     * [DOCUMENT_TABLE] selects either the API list or the downloaded copies; both tables share
     * these columns.
     */
    public static final String SQL_DOCUMENT_LIST_FOR_AIRPORT = "" +
            "SELECT " +
            "   airport_urn," +
            "   display_name," +
            "   doc_id," +
            "   doc_type," +
            "   file_name," +
            "   section," +
            "   file_size," +
            "   effective_date," +
            "   effective_end_date," +
            "   heading, " +
            "   user_email " +
            "FROM [DOCUMENT_TABLE] " +
            "WHERE user_email=? AND airport_urn=? " +
            "ORDER BY display_name";

    /**
     * Returns the API document list of one airport for one user, sorted by display name.
     */
    @NonNull
    public List<Document> getDocuments(@NonNull String userEmail, @NonNull String airportUrn) {
        Cursor c = null;
        List<Document> documents = new ArrayList<>();
        try {
            // The email and URN are bound in the order of user_email=? AND airport_urn=?.
            c = mDb.getReadableDatabase().rawQuery(SQL_DOCUMENT_LIST_FOR_AIRPORT.replace("[DOCUMENT_TABLE]", TableDocs.NAME), new String[]{userEmail, airportUrn});
            if (c != null && c.moveToFirst()) {
                do {
                    Document document = getDocument(airportUrn, c);
                    documents.add(document);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }
        return documents;
    }

    /**
     * Returns the downloaded copies for one airport and user, sorted by display name.
     */
    @NonNull
    public List<Document> getInstalledDocuments(@NonNull String userEmail, @NonNull String airportUrn) {
        Cursor c = null;
        List<Document> documents = new ArrayList<>();
        try {
            c = mDb.getReadableDatabase().rawQuery(SQL_DOCUMENT_LIST_FOR_AIRPORT.replace("[DOCUMENT_TABLE]", TableDocsInstalled.NAME), new String[]{userEmail, airportUrn});
            if (c != null && c.moveToFirst()) {
                do {
                    Document document = getDocument(airportUrn, c);
                    documents.add(document);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }
        return documents;
    }

    /**
     * Maps the current cursor row to a Document, taking the airport URN from the argument instead
     * of the row.
     */
    @NonNull
    private Document getDocument(@NonNull String airportUrn, Cursor c) {
        String docid = c.getString(c.getColumnIndex(TableDocs.COL_DOC_ID));
        String docType = c.getString(c.getColumnIndex(TableDocs.COL_DOC_TYPE));
        String displayName = c.getString(c.getColumnIndex(TableDocs.COL_DISPLAY_NAME));
        String origFileName = c.getString(c.getColumnIndex(TableDocs.COL_ORIG_FILE_NAME));
        String section = c.getString(c.getColumnIndex(TableDocs.COL_SECTION));
        long fileSize = c.getLong(c.getColumnIndex(TableDocs.COL_FILE_SIZE));
        String heading = c.getString(c.getColumnIndex(TableDocs.COL_HEADING));
        String userEmailDoc = c.getString(c.getColumnIndex(TableDocs.COL_USER_EMAIL));
        String effectiveDate = c.getString(c.getColumnIndex(TableDocs.COL_EFFECTIVE_DATE));
        String effectiveEndDate = c.getString(c.getColumnIndex(TableDocs.COL_EFFECTIVE_END_DATE));

        // file_size is read with getLong, which turns a stored null into 0.
        return new Document(docid, docType, displayName, origFileName, airportUrn, section, fileSize, heading, userEmailDoc, effectiveDate, effectiveEndDate);
    }

    /**
     * Pairs each API document of the logged-in user with that user's downloaded copy, matched by
     * document id and user email. A document without a copy gets NULL in every i_ column. The
     * email appears twice as a parameter: once in the join and once in the WHERE, which also
     * requires it to be the logged-in user. [AIRPORT_URNS] is replaced with the quoted URN list.
     */
    public static final String SQL_DOCUMENT_LIST_FOR_AIRPORT_WITH_DOWNLOADED_STATE = "" +

            "SELECT " +
            "   ad.airport_urn," +
            "   ad.display_name," +
            "   ad.doc_id," +
            "   ad.doc_type," +
            "   ad.file_name," +
            "   ad.section," +
            "   ad.file_size," +
            "   ad.effective_date," +
            "   ad.effective_end_date," +
            "   ad.heading, " +
            "   ad.user_email, " +

            "   adi.airport_urn i_airport_urn," +
            "   adi.display_name i_display_name," +
            "   adi.doc_id i_doc_id," +
            "   adi.doc_type i_doc_type," +
            "   adi.file_name i_file_name," +
            "   adi.section i_section," +
            "   adi.file_size i_file_size," +
            "   adi.effective_date i_effective_date," +
            "   adi.effective_end_date i_effective_end_date," +
            "   adi.heading i_heading," +
            "   adi.user_email i_user_email " +


            "FROM airport_docs ad " +
            "LEFT JOIN airport_docs_installed adi ON i_doc_id = ad.doc_id  AND adi.user_email=? " +
            "WHERE ad.user_email=(SELECT user_email FROM users WHERE logged_in=1) AND ad.user_email=? AND ad.airport_urn IN ([AIRPORT_URNS])" +
            "ORDER BY ad.display_name";

    /**
     * Builds document list items for the given airports and attaches the downloaded copy where one
     * exists. It asks DocumentStateUtil for each document's state and keeps only the documents
     * whose state is in the outdatedDocuments filter, for example ALL_OUTDATED_STATES or
     * ALL_VALID_STATES.
     */
    public List<DocumentListItem> getDocuments(long currentTime, @NonNull String userEmail, List<Integer> outdatedDocuments, @NonNull String ... airportUrns) {
        Cursor c = null;
        long beginMillis = Calendar.getInstance().getTimeInMillis();
        List<DocumentListItem> documents = new ArrayList<>();
        try {
            // The URNs are inlined through mergeAirportsUrns; only the email is bound.
            String sql = SQL_DOCUMENT_LIST_FOR_AIRPORT_WITH_DOWNLOADED_STATE.replace("[AIRPORT_URNS]", mergeAirportsUrns(airportUrns));
            // Both bound parameters are the same email: the join condition and the WHERE clause.
            c = mDb.getReadableDatabase().rawQuery(sql, new String[]{userEmail, userEmail});
            if (c != null && c.moveToFirst()) {
                do {
                    String docid = c.getString(c.getColumnIndex(TableDocs.COL_DOC_ID));
                    String docType = c.getString(c.getColumnIndex(TableDocs.COL_DOC_TYPE));
                    String displayName = c.getString(c.getColumnIndex(TableDocs.COL_DISPLAY_NAME));
                    String origFileName = c.getString(c.getColumnIndex(TableDocs.COL_ORIG_FILE_NAME));
                    String section = c.getString(c.getColumnIndex(TableDocs.COL_SECTION));
                    long fileSize = c.getLong(c.getColumnIndex(TableDocs.COL_FILE_SIZE));
                    String heading = c.getString(c.getColumnIndex(TableDocs.COL_HEADING));
                    String effectiveDate = c.getString(c.getColumnIndex(TableDocs.COL_EFFECTIVE_DATE));
                    String effectiveEndDate = c.getString(c.getColumnIndex(TableDocs.COL_EFFECTIVE_END_DATE));
                    String userEmailDoc = c.getString(c.getColumnIndex(TableDocs.COL_USER_EMAIL));
                    String airportUrn = c.getString(c.getColumnIndex(TableDocs.COL_AIRPORT_URN));

                    DocumentListItem documentListItem = new DocumentListItem(UUID.generateId(docid), docid, docType, displayName, origFileName, airportUrn, section, fileSize, heading, userEmailDoc, effectiveDate, effectiveEndDate);

                    Document installedDocument = null;

                    // A missing or empty i_doc_id means no downloaded copy, so installedDocument
                    // stays null for the state check.
                    String i_docid = c.getString(c.getColumnIndex("i_doc_id"));
                    if (!TextUtils.isEmpty(i_docid)) {
                        String i_docType = c.getString(c.getColumnIndex("i_doc_type"));
                        String i_displayName = c.getString(c.getColumnIndex("i_display_name"));
                        String i_origFileName = c.getString(c.getColumnIndex("i_file_name"));
                        String i_section = c.getString(c.getColumnIndex("i_section"));
                        long i_fileSize = c.getLong(c.getColumnIndex("i_file_size"));
                        String i_heading = c.getString(c.getColumnIndex("i_heading"));
                        String i_effectiveDate = c.getString(c.getColumnIndex("i_effective_date"));
                        String i_effectiveEndDate = c.getString(c.getColumnIndex("i_effective_end_date"));
                        String i_userEmailDoc = c.getString(c.getColumnIndex("i_user_email"));

                        installedDocument = new Document(i_docid, i_docType, i_displayName, i_origFileName, airportUrn, i_section, i_fileSize, i_heading, i_userEmailDoc, i_effectiveDate, i_effectiveEndDate);
                    }

                    // The state depends on the current time passed in, the API item and the
                    // optional downloaded copy, and is stored on the item with that copy.
                    int documentState = DocumentStateUtil.getDocumentState(currentTime, documentListItem, installedDocument);
                    documentListItem.includeInstalledDocument(documentState, installedDocument);

                    // Example: with ALL_OUTDATED_STATES (1, 2) a document in state 0 is logged and
                    // skipped, while with ALL_VALID_STATES (1, 2, 0) it is kept.
                    if (outdatedDocuments.contains(documentState)) {
                        documents.add(documentListItem);

                    } else {
                        LogUtils.LOGD("getDocuments:", "skipping: "+docid);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.LOGD("SQL_TAG", e.getMessage());
        } finally {
            if(c!=null)
                c.close();
        }
        LogUtils.LOGD("SQL_TAG", "getDocuments -> time: "+(Calendar.getInstance().getTimeInMillis()-beginMillis));

        // On a query failure the items collected before it are returned.
        return documents;
    }

}
