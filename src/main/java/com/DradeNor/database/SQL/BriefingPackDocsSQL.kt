/*
 * Stores and reads the documents attached to a flight plan in the briefing_pack_docs table and
 * keeps the table's schema current. Writers key rows either by flight and title or by document id.
 * Readers build PlanDoc objects from cursors and keep only rows whose file is found on disk.
 * onCreate builds the base table and then replays every onUpgrade step from version 2, so a fresh
 * install and an upgraded one end with the same columns. Every read catches and logs exceptions
 * and returns its default value (null, 0 or a partial list) instead of throwing.
 */
package com.DradeNor.database.SQL

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.DradeNor.database.DbHelper
import com.DradeNor.database.model.PlanDoc

import java.io.File

import utils.LogUtils
import utils.Utils

/**
 * Takes its database from the shared SQLiteOpenHelper and opens a readable or writable handle on
 * each call, so it keeps no connection or cursor between calls.
 */
class BriefingPackDocsSQL(@JvmField val db: SQLiteOpenHelper) {

    /**
     * Column names shared by the queries below and by the ContentValues built in the upsert
     * methods.
     */
    object Table {
        const val NAME = "briefing_pack_docs"
        const val COL_ID = "_id"
        /**
         * Holds the plan id of the row, filled from doc.planId on insert and rewritten by
         * updateBriefingPackDocsPlanId.
         */
        const val COL_FLIGHT  = "flight"
        const val COL_MIME  = "mime"
        const val COL_SECTION  = "section"
        const val COL_TITLE  = "title"
        const val COL_URL  = "url"
        const val COL_DOCUMENT_ID = "document_id"
        const val COL_FILE_NAME = "file_name"
        /**
         * Rows with 0 here are the ones getDocumentsToSync returns; version 63 of the schema sets
         * every row that existed then to 1.
         */
        const val COL_IS_SYNC = "is_sync"
        /**
         * A 0/1 flag read by getLastEFlightLogDocId and set to 1 by setLastEFlightLogDocId; new
         * rows start at 0.
         */
        const val COL_LAST_FLIGHT_LOG = "last_flight_log"
    }

    /**
     * Moves every document of one plan to another plan id in a single statement; no rows change
     * when no row has oldPlanId. The bind order is new then old, to match SET before WHERE in the
     * SQL.
     */
    fun updateBriefingPackDocsPlanId(oldPlanId : String, newPlanId : String) {
        db.writableDatabase
            .execSQL(SQL_UPDATE_BRIEFING_PACKS_DOCS_PLAN_ID, arrayOf(newPlanId, oldPlanId))
    }

    fun deleteDocByPlanAndTitle(planId:String, title:String) {
        // An empty plan id or title makes the call a no-op, so a blank argument can never match
        // and delete rows with empty columns.
        if (planId.isNotEmpty() && title.isNotEmpty())
            db.writableDatabase
                    .execSQL(SQL_DELETE_DOC_BY_PLAN_AND_TITLE, arrayOf(planId, title))
    }

    fun deleteDocById(docId:String) {
        // Deletes every row that carries this document id; an empty id deletes nothing.
        if (docId.isNotEmpty())
            db.writableDatabase
                    .execSQL(SQL_DELETE_DOC_BY_ID, arrayOf(docId))

    }

    /**
     * Upserts by the (flight, title) pair. For example, a second call for plan "P1" with title
     * "Weather" rewrites the existing row rather than adding a new one.
     */
    fun insertOrUpdateByTitle(doc: PlanDoc) {
        val values = ContentValues().apply {
            put(Table.COL_FLIGHT, doc.planId)
            put(Table.COL_MIME, doc.mime)
            put(Table.COL_SECTION, doc.section)
            put(Table.COL_TITLE, doc.title)
            put(Table.COL_URL, doc.url)
            put(Table.COL_DOCUMENT_ID, doc.docId)
            put(Table.COL_FILE_NAME, doc.fileName)
            put(Table.COL_IS_SYNC, doc.isSync)
        }

        // The update leaves last_flight_log out, so an existing row keeps its flag when it is
        // rewritten.
        val res = db.writableDatabase.update(
                Table.NAME, values, "${Table.COL_FLIGHT}=? AND ${Table.COL_TITLE}=?",
                arrayOf(doc.planId, doc.title))
        // When no row matched, the insert adds the flag as 0 so a new row never appears as the
        // last flight log.
        if (res == 0) {
            values.put(Table.COL_LAST_FLIGHT_LOG, 0)
            db.writableDatabase.insert(Table.NAME, null, values)
        }
    }

    /**
     * Same upsert as insertOrUpdateByTitle, but the match is on document_id alone. A document
     * whose title changed is updated in place, and rows of other plans with the same id are
     * overwritten too.
     */
    fun insertOrUpdateByDocId(doc: PlanDoc) {
        val values = ContentValues().apply {
            put(Table.COL_FLIGHT, doc.planId)
            put(Table.COL_MIME, doc.mime)
            put(Table.COL_SECTION, doc.section)
            put(Table.COL_TITLE, doc.title)
            put(Table.COL_URL, doc.url)
            put(Table.COL_DOCUMENT_ID, doc.docId)
            put(Table.COL_FILE_NAME, doc.fileName)
            put(Table.COL_IS_SYNC, doc.isSync)
        }

        val res = db.writableDatabase.update(
                Table.NAME, values, "${Table.COL_DOCUMENT_ID}=?",
                arrayOf(doc.docId))

        if (res == 0) {
            values.put(Table.COL_LAST_FLIGHT_LOG, 0)
            db.writableDatabase.insert(Table.NAME, null, values)
        }
    }

    /**
     * Returns the document_id of one row of the plan whose last_flight_log is 1. It returns null
     * when planId is empty, when no row is flagged, or when the query throws, which is only
     * logged.
     */
    fun getLastEFlightLogDocId(planId: String): String? {
        var doc: String? = null
        if (planId.isNotEmpty()) {
            var cursor: Cursor? = null
            try {
                cursor = db.readableDatabase.rawQuery(SQL_GET_LAST_E_FLIGHT_LOG_DOC_ID,
                        arrayOf(planId))
                // LIMIT 1 in the query means that if several rows of the plan are flagged, only
                // the first one SQLite returns is read.
                if (cursor != null && cursor.moveToFirst())
                    doc = cursor.getString(0)
            } catch (e: Exception) {
                LogUtils.LOGD("SQL_TAG", e.message)
            } finally {
                cursor?.close()
            }
        }
        return doc
    }

    /**
     * Sets the flag on every row with this document id and changes no other row, so rows flagged
     * earlier stay flagged.
     */
    fun setLastEFlightLogDocId(docId: String) {
        if (docId.isNotEmpty())
            db.writableDatabase.execSQL(SQL_UPDATE_LAST_E_FLIGHT_LOG_DOC, arrayOf(docId))
    }

    /**
     * Removes all documents of the flight. Unlike the other delete methods there is no
     * empty-argument check, so an empty id deletes the rows whose flight is the empty string.
     */
    fun clearBriefingPackDocs(flightId : String) {
        db.writableDatabase.delete(Table.NAME, "${Table.COL_FLIGHT}=?", arrayOf(flightId))
    }

    // check if such doc with certain name exists for this plan
    fun hasDocByName(fileName: String, fileExtension: String, planId: String): Int {
        // Returns the matching row count, or 0 when any argument is empty or the query fails.
        var res = 0
        if (fileName.isNotEmpty() && fileExtension.isNotEmpty() && planId.isNotEmpty()) {

            var cursor: Cursor? = null
            try {
                // The title must start with fileName and end with fileExtension. For example,
                // "Brief" and "pdf" give the patterns "Brief%" and "%pdf", which match
                // "Brief_2.pdf". Any % or _ inside the arguments also acts as a LIKE wildcard, and
                // SQLite's LIKE ignores ASCII case by default.
                cursor = db.readableDatabase.rawQuery(SQL_HAS_DOCUMENT_BY_NAME,
                        arrayOf(planId, fileName + "%", "%" + fileExtension))
                if (cursor != null && cursor.moveToFirst()) {
                    // count() always yields exactly one row, so moveToFirst succeeds whenever the
                    // query runs, and the value is 0 when nothing matched.
                    res = cursor.getInt(0)
                }
            } catch (e: Exception) {
                LogUtils.LOGD("SQL_TAG", e.message)
            } finally {
                cursor?.close()
            }
        }
        return res
    }

    /**
     * Lists the unsynced documents (is_sync = 0) of plans whose flight_plan row has this
     * user_email. The join is on flight_plan.pid equal to the stored flight value.
     */
    fun getDocumentsToSync(email: String): List<PlanDoc> {
        var cursor: Cursor? = null
        val plates = ArrayList<PlanDoc>()
        try {
            cursor = db.readableDatabase.rawQuery(SQL_GET_BRIEFING_PACKS_DOCS_TO_SYNC, arrayOf(email))
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name, so the order of the SELECT list does not
                    // matter here.
                    val flight = cursor.getString(cursor.getColumnIndex(Table.COL_FLIGHT))
                    val mime = cursor.getString(cursor.getColumnIndex(Table.COL_MIME))
                    val section = cursor.getString(cursor.getColumnIndex(Table.COL_SECTION))
                    val title = cursor.getString(cursor.getColumnIndex(Table.COL_TITLE))
                    val url = cursor.getString(cursor.getColumnIndex(Table.COL_URL))
                    val docId = cursor.getString(cursor.getColumnIndex(Table.COL_DOCUMENT_ID))
                    val fileName = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_NAME))
                    val isSync = cursor.getInt(cursor.getColumnIndex(Table.COL_IS_SYNC))
                    val doc = PlanDoc(flight, mime, section, title, url, docId, fileName, isSync)
                    // A row is returned only when Utils.checkFlightUserDocExists accepts its
                    // flight and file name; rows that fail are dropped without logging.
                    if (Utils.checkFlightUserDocExists(flight, fileName)) {
                        plates.add(doc)
                    }
                }
                while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }
        return plates
    }

    /**
     * Returns one (flight, pid) pair per distinct flight value whose flight_plan row, joined on
     * _pk, has a non-empty pid. The pair is in the same order as the (oldPlanId, newPlanId)
     * arguments of updateBriefingPackDocsPlanId.
     */
    fun getAllOfflineCreatedBriefingPacks(): List<Pair<String, String>> {
        var cursor: Cursor? = null
        val plates = ArrayList<Pair<String, String>>()

        try {
            cursor = db.readableDatabase.rawQuery(SQL_GET_ALL_OFFLINE_CREATED_BRIEFING_PACKS, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Columns are read by position: 0 is bpd.flight and 1 is fp.pid, in the order
                    // of the SELECT.
                    val flight = cursor.getString(0)
                    val plan = cursor.getString(1)

                    plates.add(Pair(flight, plan))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }
        return plates
    }

    /**
     * Reads every row of the table and keeps a document only when Utils.checkFlightDocExists
     * accepts its flight and file name. A failure partway through returns the documents collected
     * so far.
     */
    fun getAllBriefingPacksDocs(): List<PlanDoc> {
        var cursor: Cursor? = null
        val plates = ArrayList<PlanDoc>()
        try {
            cursor = db.readableDatabase.rawQuery(SQL_GET_ALL_BRIEFING_PACKS_DOCS, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val flight = cursor.getString(cursor.getColumnIndex(Table.COL_FLIGHT))
                    val mime = cursor.getString(cursor.getColumnIndex(Table.COL_MIME))
                    val section = cursor.getString(cursor.getColumnIndex(Table.COL_SECTION))
                    val title = cursor.getString(cursor.getColumnIndex(Table.COL_TITLE))
                    val url = cursor.getString(cursor.getColumnIndex(Table.COL_URL))
                    val docId = cursor.getString(cursor.getColumnIndex(Table.COL_DOCUMENT_ID))
                    val fileName = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_NAME))
                    val isSync = cursor.getInt(cursor.getColumnIndex(Table.COL_IS_SYNC))
                    val doc = PlanDoc(flight, mime, section, title, url, docId, fileName, isSync)
                    if (Utils.checkFlightDocExists(flight, fileName)) {
                        plates.add(doc)
                    }
                }
                while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }
        return plates
    }

    /**
     * Lists the documents of one flight whose file exists at doc.filePath; the others are logged
     * and skipped.
     */
    fun getBriefingPackDocs(flightId : String):List<PlanDoc> {

        var cursor : Cursor? = null
        val plates = ArrayList<PlanDoc>()
        try {
            cursor = db.readableDatabase.rawQuery(SQL_GET_BRIEFING_PACK_DOCS_BY_FLIGHT, arrayOf(flightId))
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val mime = cursor.getString(cursor.getColumnIndex(Table.COL_MIME))
                    val section = cursor.getString(cursor.getColumnIndex(Table.COL_SECTION))
                    val title = cursor.getString(cursor.getColumnIndex(Table.COL_TITLE))
                    val url = cursor.getString(cursor.getColumnIndex(Table.COL_URL))
                    // A null document_id, as left by rows copied in through initTable, becomes ""
                    // so that PlanDoc always receives a string.
                    val docId = cursor.getString(cursor.getColumnIndex(Table.COL_DOCUMENT_ID)) ?: ""
                    val fileName = cursor.getString(cursor.getColumnIndex(Table.COL_FILE_NAME))
                    val isSync = cursor.getInt(cursor.getColumnIndex(Table.COL_IS_SYNC))
                    // The flightId argument is passed instead of the flight column; the query's
                    // WHERE clause makes them equal.
                    val doc = PlanDoc(flightId, mime, section, title, url, docId, fileName, isSync)
                    val path = doc.filePath
                    val file = File(path)
                    if(file.exists())
                        plates.add(doc)
                    else
                        LogUtils.LOGD("getBriefingPackDocs: can't find file: ", doc.filePath)
                }
                while (cursor.moveToNext())
            }
        }
        catch (e : Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        }
        finally {
            cursor?.close()
        }

        return plates
    }

    /**
     * Creates only the base columns, then runs onUpgrade from version 1. Every migration from 2
     * through 70 therefore applies in order and adds document_id, file_name, is_sync and
     * last_flight_log.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_TABLE)
        onUpgrade(db, 1)
    }

    /**
     * Runs each version step from oldVersion + 1 through 70 inclusive, and only versions 9, 10, 63
     * and 64 do anything. For example, oldVersion 63 runs 64 to 70, so only step 64 executes. The
     * steps must stay in ascending order because 63 reads document_id, which step 10 adds.
     */
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
        for (ver in oldVersion + 1..70) {
            // each update to own version section
            when (ver) {
                // CREATE TABLE IF NOT EXISTS does nothing when the table already exists, such as
                // after onCreate. The index on (flight, title) covers the lookups used by the
                // title upsert and delete.
                9 -> {
                    db.execSQL(SQL_CREATE_TABLE)
                    db.execSQL("""CREATE INDEX IF NOT EXISTS ${Table.NAME}_flight_title ON ${Table.NAME}(${Table.COL_FLIGHT},${Table.COL_TITLE})""")

                }
                10 -> {
                    db.execSQL("""ALTER TABLE ${Table.NAME} ADD ${Table.COL_DOCUMENT_ID} TEXT""")
                }
                63 -> {
                    db.execSQL("""ALTER TABLE ${Table.NAME} ADD ${Table.COL_FILE_NAME} TEXT""")
                    db.execSQL("""ALTER TABLE ${Table.NAME} ADD ${Table.COL_IS_SYNC} INTEGER""")
                    // Marks all existing rows as synced and derives their file name. A row with an
                    // empty or null document_id and title "Weather" gets "Weather.pdf", and a row
                    // with document_id "abc" gets "abc.pdf". trimMargin removes the "|" margins
                    // before the SQL runs.
                    db.execSQL("""UPDATE ${Table.NAME} 
                        |SET 
                        |    ${Table.COL_IS_SYNC} = 1,
                        |    ${Table.COL_FILE_NAME} = 
                        |        CASE WHEN ${Table.COL_DOCUMENT_ID} IS NULL OR ${Table.COL_DOCUMENT_ID}='' 
                        |            THEN ${Table.COL_TITLE} || '.pdf'
                        |            ELSE ${Table.COL_DOCUMENT_ID} || '.pdf'
                        |        END""".trimMargin())
                }
                64 -> {
                    // The added column starts as NULL, which does not match the getter's "== 1"
                    // test, and the UPDATE sets every existing row to 0 to match what inserts
                    // write.
                    db.execSQL("""ALTER TABLE ${Table.NAME} ADD ${Table.COL_LAST_FLIGHT_LOG} INTEGER""")
                    db.execSQL("""UPDATE ${Table.NAME} SET ${Table.COL_LAST_FLIGHT_LOG} = 0""")
                }
            }
        }
    }

    /**
     * Passes DbHelper.copyFromAttached an ATTACH statement bound to the Aeroplates.db path, a
     * delete of this table's rows, the transfer insert and a DETACH statement.
     */
    fun initTable() {
        DbHelper.copyFromAttached(db.writableDatabase, "ATTACH DATABASE ? AS newBriefingPackDocs", DbHelper.DB_PATH + "Aeroplates.db",
                "DELETE FROM ${Table.NAME}", SQL_TRANSFER_TABLE, "DETACH DATABASE newBriefingPackDocs")
    }

    companion object {
        /**
         * _id is INTEGER PRIMARY KEY, so SQLite assigns it as the rowid when an insert leaves it
         * out, as every insert in this class does.
         */
        const val SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ${Table.NAME}\n" +
                "(\n" +
                "    ${Table.COL_ID} INTEGER PRIMARY KEY,\n" +
                "    ${Table.COL_FLIGHT} TEXT,\n" +
                "    ${Table.COL_MIME} TEXT,\n" +
                "    ${Table.COL_SECTION} TEXT,\n" +
                "    ${Table.COL_TITLE} TEXT,\n" +
                "    ${Table.COL_URL} TEXT\n" +
                ")"

        /**
         * Copies five columns from the attached database, mapping its flight_id into flight.
         * document_id, file_name, is_sync and last_flight_log are left NULL, and _id is assigned
         * anew.
         */
        const val SQL_TRANSFER_TABLE = "INSERT INTO main.${Table.NAME}\n" +
                "(\n" +
                "    ${Table.COL_FLIGHT},\n" +
                "    ${Table.COL_MIME},\n" +
                "    ${Table.COL_SECTION},\n" +
                "    ${Table.COL_TITLE},\n" +
                "    ${Table.COL_URL}\n" +
                ")\n" +
                "SELECT flight_id, mime, section, title, url \n" +
                "FROM newBriefingPackDocs.${Table.NAME}"

        /**
         * The two title patterns are bound in the order prefix then suffix, matching the array
         * built in hasDocByName.
         */
        const val SQL_HAS_DOCUMENT_BY_NAME = "SELECT count(${Table.COL_TITLE})\n" +
                                             "FROM ${Table.NAME}\n" +
                                             "WHERE ${Table.COL_FLIGHT}=? AND ${Table.COL_TITLE} LIKE ? AND ${Table.COL_TITLE} LIKE ?\n" +
                                             "LIMIT 1"

        const val SQL_DELETE_DOC_BY_PLAN_AND_TITLE = "DELETE \n" +
                                                     "FROM ${Table.NAME}\n" +
                                                     "WHERE ${Table.COL_FLIGHT} == ? AND ${Table.COL_TITLE} == ?"

        const val SQL_DELETE_DOC_BY_ID = "DELETE \n" +
                                         "FROM ${Table.NAME}\n" +
                                         "WHERE ${Table.COL_DOCUMENT_ID} == ?"

        const val SQL_UPDATE_LAST_E_FLIGHT_LOG_DOC = "UPDATE ${Table.NAME}\n" +
                                                     "SET ${Table.COL_LAST_FLIGHT_LOG} = 1\n" +
                                                     "WHERE ${Table.COL_DOCUMENT_ID} == ?"

        /**
         * Bound with the plan id only; the flag value 1 is fixed in the SQL.
         */
        const val SQL_GET_LAST_E_FLIGHT_LOG_DOC_ID = "SELECT ${Table.COL_DOCUMENT_ID}\n" +
                                                      "FROM ${Table.NAME}\n" +
                                                      "WHERE ${Table.COL_FLIGHT}=? AND ${Table.COL_LAST_FLIGHT_LOG} == 1\n" +
                                                      "LIMIT 1"

        const val SQL_UPDATE_BRIEFING_PACKS_DOCS_PLAN_ID =  "UPDATE ${Table.NAME}\n" +
                                                            "SET ${Table.COL_FLIGHT} = ?\n" +
                                                            "WHERE ${Table.COL_FLIGHT} == ?"

        const val SQL_GET_BRIEFING_PACK_DOCS_BY_FLIGHT = ("SELECT\n" +
                                                           "    ${Table.COL_FLIGHT},\n" +
                                                           "    ${Table.COL_MIME},\n" +
                                                           "    ${Table.COL_SECTION},\n" +
                                                           "    ${Table.COL_TITLE},\n" +
                                                           "    ${Table.COL_URL},\n" +
                                                           "    ${Table.COL_DOCUMENT_ID},\n" +
                                                           "    ${Table.COL_FILE_NAME},\n" +
                                                           "    ${Table.COL_IS_SYNC}\n" +
                                                           "FROM ${Table.NAME}\n" +
                                                           "WHERE ${Table.COL_FLIGHT}=?")

        const val SQL_GET_ALL_BRIEFING_PACKS_DOCS = ("SELECT\n" +
                                                     "    ${Table.COL_FLIGHT},\n" +
                                                     "    ${Table.COL_MIME},\n" +
                                                     "    ${Table.COL_SECTION},\n" +
                                                     "    ${Table.COL_TITLE},\n" +
                                                     "    ${Table.COL_URL},\n" +
                                                     "    ${Table.COL_DOCUMENT_ID},\n" +
                                                     "    ${Table.COL_FILE_NAME},\n" +
                                                     "    ${Table.COL_IS_SYNC}\n" +
                                                     "FROM ${Table.NAME}")

        /**
         * The join and user filter use flight_plan's pid and user_email columns, while the table's
         * own columns are named without a prefix.
         */
        const val SQL_GET_BRIEFING_PACKS_DOCS_TO_SYNC = ("SELECT\n" +
                                                         "    ${Table.COL_FLIGHT},\n" +
                                                         "    ${Table.COL_MIME},\n" +
                                                         "    ${Table.COL_SECTION},\n" +
                                                         "    ${Table.COL_TITLE},\n" +
                                                         "    ${Table.COL_URL},\n" +
                                                         "    ${Table.COL_DOCUMENT_ID},\n" +
                                                         "    ${Table.COL_FILE_NAME},\n" +
                                                         "    ${Table.COL_IS_SYNC}\n" +
                                                         "FROM ${Table.NAME}\n" +
                                                         "INNER JOIN flight_plan ON pid = ${Table.COL_FLIGHT}\n" +
                                                         "WHERE user_email == ?\n" +
                                                         "AND  ${Table.COL_IS_SYNC} = 0")

        /**
         * Joins on flight_plan._pk, unlike the sync query, which joins on pid. GROUP BY returns
         * one row per stored flight value however many documents it has.
         */
        const val SQL_GET_ALL_OFFLINE_CREATED_BRIEFING_PACKS =  "SELECT\n" +
                                                                "    bpd.${Table.COL_FLIGHT}, \n" +
                                                                "    fp.pid\n" +
                                                                "FROM ${Table.NAME} bpd\n" +
                                                                "INNER JOIN flight_plan fp ON fp._pk=bpd.${Table.COL_FLIGHT}\n" +
                                                                "WHERE fp.pid IS NOT NULL AND fp.pid IS NOT ''\n" +
                                                                "GROUP BY bpd.${Table.COL_FLIGHT}"
    }
}
