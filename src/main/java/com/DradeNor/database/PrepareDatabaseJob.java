/*
 * A background job for the birbit job queue that seeds and migrates the app's local SQLite data in
 * one sequential pass. For each of four reference tables that is empty, it unzips a bundled asset
 * into DbHelper.DB_PATH, loads the extracted file into the table, records a DataModelState row,
 * and deletes the file. It then creates a user from UserInfo if none is logged in, and loads any
 * waypoints, airways or maps files found in DB_PATH into their tables. Next it checks a legacy
 * Aeroplates.db for known tables and calls the matching init methods. Last, it may rewrite the
 * stored AIRAC string.
 */
package com.DradeNor.database;

import lorrevio.App;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apinew.model.UserData;

import com.DradeNor.activity.data.AiracUtils;
import com.DradeNor.activity.data.model.DataModelState;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import utils.LogUtils;
import utils.UserInfo;

public class PrepareDatabaseJob extends Job {

    public final static String TAG = PrepareDatabaseJob.class.getSimpleName();
    /**
     * A fixed seconds value kept as a string, stored as both timestamp fields of every
     * bundled-import record.
     */
    public static final String LAST_UPDATE = String.valueOf(1547118388);

    public PrepareDatabaseJob() {
        // Priority 5 and the class-name tag, so the queue can find or cancel this job by TAG.
        super(new Params(5).addTags(TAG));
    }

    @Override
    public void onAdded() {
        LogUtils.LOGD(TAG, "Added");
    }

    @Override
    public void onRun() throws Throwable {
        Calendar calendar = Calendar.getInstance();
        long beforeTime = calendar.getTimeInMillis();
        LogUtils.LOGD(TAG, "Run");

        // Runs synchronously, so executionTime covers the whole import and migration.
        doWork();

        calendar = Calendar.getInstance();
        long afterTime = calendar.getTimeInMillis();
        long executionTime = (afterTime - beforeTime);
        LogUtils.LOGD(TAG,"Finished in " + executionTime + "ms");
    }

    public void doWork() {
        File file = null;
        // Imports only into an empty table, so later runs leave existing rows alone; a null file
        // means the asset could not be read.
        if (Db.getAirports().checkIsAirportsTableEmpty()) {
            file = copyAndUnzipFileFromAssets("airports.sqlite.zip");
            // The length check skips an empty extraction rather than loading it over the empty
            // table.
            if (file != null && file.exists() && file.length() > 0) {
                importAirports(file);
                file.delete();
            }
        }

        if (Db.getAirBPSQL().isTableEmpty()) {
            file = copyAndUnzipFileFromAssets("airbp.sqlite.zip");
            if (file != null && file.exists() && file.length() > 0) {
                importAirBP(file);
                file.delete();
            }
        }

        if (Db.getCities().isTableEmpty()) {
            file = copyAndUnzipFileFromAssets("cities.sqlite.zip");
            if (file != null && file.exists() && file.length() > 0) {
                importCities(file);
                file.delete();
            }
        }

        if (Db.getCountriesLabels().isTableEmpty()) {
            file = copyAndUnzipFileFromAssets("countries.sqlite.zip");
            if (file != null && file.exists() && file.length() > 0) {
                importCountries(file);
                file.delete();
            }
        }

        initUsersTable();

        copyWaypoints();

        copyAirways();

        copyMaps();

        // A leftover database under the old name is read once and then removed, so later runs skip
        // this block.
        String path = DbHelper.DB_PATH + "Aeroplates.db";
        File database = new File(path);
        if (database.exists()) {
            // The exists check above keeps openOrCreateDatabase from creating a new empty file
            // here; mode 0 is Context.MODE_PRIVATE.
            SQLiteDatabase oldDB = App.getAppContext().openOrCreateDatabase(DbHelper.DB_PATH + "Aeroplates.db", 0, null);
            copyDataFromOldDatabase(oldDB);
            oldDB.close();
            database.delete();
        }
        try {
            // Replace the stored AIRAC date with the last user waypoints sync time
            String airacLocal = AiracUtils.getAiracLocal(App.getAppContext());
            // The stored value is two lines, a date then a base; without a newline there is
            // nothing to rewrite.
            if (!TextUtils.isEmpty(airacLocal) && airacLocal.contains("\n")) {
                // The limit of -1 keeps a trailing empty part, so "A\n" gives ["A", ""] and
                // split[1] always exists once a newline is present.
                String[] split = airacLocal.split("\n", -1);
                final String airacDateString = AiracUtils.getFormattedDate(split[0]);
                // The rewrite applies only when the formatted first line equals this exact date
                // string.
                if (TextUtils.equals("2019-12-29", airacDateString)) {
                    String baseDate = split[1];
                    String email = UserInfo.getInstance().getEmail();
                    if (!TextUtils.isEmpty(email)) {
                        long lastUpdatedAt = Db.getDataSynchronizationSQL().getLastUpdateUserWaypoints(email);
                        // The stored sync time is in seconds; 1000 becomes 1,000,000 ms for Date.
                        if (lastUpdatedAt > 0) {
                            Date date = new Date();
                            date.setTime(lastUpdatedAt * 1000);
                            String dateStr = AiracUtils.AIRAC_SIMPLE_DATE_FORMAT.format(Long.valueOf(date.getTime()));
                            // Only the date line is replaced; the base line is written back
                            // unchanged.
                            AiracUtils.saveAirac(App.getAppContext(), dateStr + "\n" + baseDate);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any failure drops the AIRAC rewrite without logging, and the job still finishes
            // normally.
            return;
        }
    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {
        LogUtils.LOGD("Job", TAG + " Cancel");
    }


    /**
     * For each known legacy table that exists in oldDB, calls the matching init method on the
     * current database.
     */
    private void copyDataFromOldDatabase(SQLiteDatabase oldDB) {
        Cursor cursor = null;
        try {
            cursor = oldDB.rawQuery("PRAGMA table_info('briefing_pack_docs')", null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    Db.getBriefingPackDocsSQL().initTable();
                }
                // Each cursor is closed before the variable is reused; the finally block covers
                // one left open when an exception stops the sequence.
                cursor.close();
            }
            cursor = oldDB.rawQuery("PRAGMA table_info('plate')", null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    Db.getChartsSQL().initTable();
                }
                cursor.close();
            }

            cursor = oldDB.rawQuery("PRAGMA table_info('tracks_v2')", null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    Db.getTrackingSQL().initTableTracks();
                }
                cursor.close();
            }

            cursor = oldDB.rawQuery("PRAGMA table_info('track_points_v2')", null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    Db.getTrackingSQL().initTableTrackPoints();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Extracts only the first entry of the asset archive into DB_PATH and returns that file, or
     * null on an IOException.
     */
    private File copyAndUnzipFileFromAssets(String fileName) {
        InputStream is = null;
        ZipInputStream zis = null;
        OutputStream os = null;
        try {
            is = App.getAppContext().getAssets().open(fileName);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            ze = zis.getNextEntry();
            // The output name comes from the zip entry, not the asset name, so
            // "airports.sqlite.zip" yields whatever name its entry holds.
            File outputFile = new File(DbHelper.DB_PATH + ze.getName());
            os = new FileOutputStream(outputFile);
            int bufferSize = 8192;
            byte[] bytes = new byte[bufferSize];
            for (; ; ) {
                int count = zis.read(bytes);
                // read returns -1 at the end of the current entry, which ends the copy.
                if (count <= 0) break;
                os.write(bytes, 0, count);
            }
            os.flush();
            zis.closeEntry();
            return outputFile;
        } catch (IOException e) {
            LogUtils.LOGE(TAG, e.getMessage());
            return null;
        } finally {
            // Each stream is closed in its own try so that one failing close does not skip the
            // others.
            try {
                if (null != os) os.close();
            } catch (IOException | NullPointerException ignored) {
            }
            try {
                if (null != is) is.close();
            } catch (IOException | NullPointerException ignored) {
            }
            try {
                if (null != zis) zis.close();
            } catch (IOException | NullPointerException ignored) {
            }
        }
    }

    /**
     * Loads a waypoints file left in DB_PATH into its table, then deletes it so the next run does
     * not reload it.
     */
    private void copyWaypoints() {
        File file = new File(DbHelper.DB_PATH + "waypoints.sqlite");
        if (file.exists()) {
            Db.refreshWaypointsTable(DbHelper.DB_PATH + "waypoints.sqlite");
            file.delete();
        }
        // A leftover SQLite journal for the removed file is also deleted, even when the main file
        // was absent.
        File fileJournal = new File(DbHelper.DB_PATH + "waypoints.sqlite-journal");
        if (fileJournal.exists()) {
            fileJournal.delete();
        }

    }

    /**
     * Same pattern as copyWaypoints for the airways file and its journal.
     */
    private void copyAirways() {
        File file = new File(DbHelper.DB_PATH + "Airways.sqlite");
        if (file.exists()) {
            Db.refreshAirwaysTable(DbHelper.DB_PATH + "Airways.sqlite");
            file.delete();
        }
        File fileJournal = new File(DbHelper.DB_PATH + "Airways.sqlite-journal");
        if (fileJournal.exists()) {
            fileJournal.delete();
        }
    }

    /**
     * Same pattern for maps.db, loaded through refreshDataTable.
     */
    private void copyMaps() {
        File file = new File(DbHelper.DB_PATH + "maps.db");
        if (file.exists()) {
            Db.refreshDataTable(DbHelper.DB_PATH + "maps.db");
            file.delete();
        }
        File fileJournal = new File(DbHelper.DB_PATH + "maps.db-journal");
        if (fileJournal.exists()) {
            fileJournal.delete();
        }
    }

    /**
     * Runs before doWork deletes the file, so file.length() still gives the extracted size, for
     * example "1048576" for a 1 MiB file.
     */
    private void importAirports(File file) {
        Db.getAirports().refreshTable(file.getPath());
        // The asset name fills both name fields, and LAST_UPDATE fills both time fields.
        DataModelState dataModelState = new DataModelState(
                null, "airports.sqlite.zip", "airports.sqlite.zip",
                String.valueOf(file.length()), LAST_UPDATE, LAST_UPDATE
        );
        Db.getBaseDataSQL().saveToDB(dataModelState);
    }

    /**
     * Same as importAirports for the airbp table.
     */
    private void importAirBP(File file) {
        Db.getAirBPSQL().refreshTable(file.getPath());
        DataModelState dataModelState = new DataModelState(
                null, "airbp.sqlite.zip", "airbp.sqlite.zip",
                String.valueOf(file.length()), LAST_UPDATE, LAST_UPDATE
        );
        Db.getBaseDataSQL().saveToDB(dataModelState);
    }

    /**
     * Same as importAirports for the cities table.
     */
    private void importCities(File file) {
        Db.getCities().refreshTable(file.getPath());
        DataModelState dataModelState = new DataModelState(
                null, "cities.sqlite.zip", "cities.sqlite.zip",
                String.valueOf(file.length()), LAST_UPDATE, LAST_UPDATE
        );
        Db.getBaseDataSQL().saveToDB(dataModelState);
    }


    /**
     * Same as importAirports for the countries labels table.
     */
    private void importCountries(File file) {
        Db.getCountriesLabels().refreshTable(file.getPath());
        DataModelState dataModelState = new DataModelState(
                null, "countries.sqlite.zip", "countries.sqlite.zip",
                String.valueOf(file.length()), LAST_UPDATE, LAST_UPDATE
        );
        Db.getBaseDataSQL().saveToDB(dataModelState);
    }

    /**
     * Only when no user is logged in, builds one from the UserInfo singleton, with an empty first
     * field, and logs it in.
     */
    private void initUsersTable() {
        UserData user = Db.getUserSQL().getLoginnedUser();
        if (null == user) {
            UserInfo userInfo = UserInfo.getInstance();
            user = new UserData("", userInfo.getFirstName(), userInfo.getLastName(), userInfo.getEmail(), userInfo.getExpDate(), userInfo.getPackageId());
            Db.getUserSQL().loginUser(user);
        }
    }
}
