/*
 * Stores and reads flight plans in one SQLite table, where each row is identified by an integer
 * _pk and also by a server plan id paired with a user email. Writes build ContentValues through
 * generateContentValues and upsert by trying an UPDATE first, inserting only when no row changed.
 * Reads run the SQL strings of the companion object and map each row through
 * initPlanDataFromCursor, so every SELECT that feeds it must return SQL_ALL_COLUMNS. Deletion is
 * either immediate or a soft mark in mark_for_delete that several reads filter out. A server list
 * is applied by insertOrUpdateFlightPlans inside one transaction, and clearFlightPlans then
 * removes local rows whose pid is absent from that list; onCreate builds the schema and onUpgrade
 * grows it version by version.
 */
package com.DradeNor.database.SQL

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import android.util.Pair

import apinew.jobs.plans.AbstractPlansJob
import apinew.model.Field18
import apinew.rest.converter.F18Serializer

import com.DradeNor.database.Db
import com.DradeNor.database.model.Template
import com.DradeNor.database.model.plan.PlanData

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import com.google.gson.Gson
import utils.LogUtils.LOGD
import utils.LogUtils.LOGE
import utils.UserInfo

/**
 * Database access for [PlanData] rows of the flight_plan table.
 */
class FlightPlanSQL(@JvmField val db: SQLiteOpenHelper) {

    /**
     * Marks the plan as cancelled by changing its stage while leaving the row in place. A null or
     * empty id or email only logs and returns. Rows match only when both pid and user_email agree,
     * so the same pid stored under another user stays unchanged.
     */
    fun cancelPlan(flightId: String?, userEmail: String?) {
        if (flightId.isNullOrEmpty() || userEmail.isNullOrEmpty()) {
            LOGD(TAG, "Can not cancel flight. Wrong input parameters.")
            return
        }
        LOGD(TAG, "cancelPlan flightId: $flightId userEmail: $userEmail")
        val values = ContentValues()
        values.put(Table.COL_STAGE, STAGE_CANCELED)
        db.writableDatabase
            .update(Table.NAME, values, Table.COL_ID + "=? AND " + Table.COL_USER_EMAIL + "=?", arrayOf(flightId, userEmail))
    }

    /**
     * Passes an empty type condition, so the [STATUS] placeholder disappears. Plans of every
     * status and stage for the email can then be removed if their pid is missing from the list.
     */
    fun clearFlightPlans(plans: List<PlanData>, email: String) {
        clearFlightPlans(plans, email, "")
    }

    /**
     * Removes the rows for this pid and email at once, without any soft-delete mark. Only an empty
     * or null id stops it; the email is not checked. insertOrUpdateFlightPlans calls this for
     * incoming plans whose stage is cancelled.
     */
    fun deleteFlight(flightId: String?, userEmail: String?) {
        if (flightId.isNullOrEmpty()) {
            LOGD(TAG, "Can't deleteFlight, id is empty")
            return
        }
        LOGD(TAG, "deleteFlight")
        db.writableDatabase
            .execSQL(
                SQL_DELETE_PLAN_BY_ID,
                arrayOf(flightId, userEmail))
    }

    /**
     * Lists every soft-deleted plan of the user, meaning rows whose mark_for_delete is 1, mapped
     * through initPlanDataFromCursor. A query failure is logged and returns whatever rows were
     * read before it, possibly none.
     */
    fun getDeletedFlights(userEmail: String): List<PlanData> {
        val planDataList = ArrayList<PlanData>()
        try {
            db.readableDatabase
                .rawQuery(
                    SQL_GET_DELETED_FLIGHTS,
                    arrayOf(userEmail))
                .use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            val planData = initPlanDataFromCursor(cursor)
                            planDataList.add(planData)
                        } while (cursor.moveToNext())
                    }
                }
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }

        LOGD(TAG, "getDeletedFlights " + planDataList.size)
        return planDataList
    }

    /**
     * Uses the same selection as getDeletedFlights but returns only the _pk values, for callers
     * that need keys rather than whole plans.
     */
    fun getDeletedFlightsIds(userEmail: String): List<Int> {
        val planPks = ArrayList<Int>()
        try {
            db.readableDatabase.rawQuery(
                    SQL_GET_DELETED_FLIGHTS_PKS,
                    arrayOf(userEmail))
                .use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            planPks.add(cursor.getInt(cursor.getColumnIndex(Table.COL_PK)))
                        } while (cursor.moveToNext())
                    }
                }
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }

        LOGD(TAG, "getDeletedFlights " + planPks)
        return planPks
    }

    /**
     * Looks up a plan by server pid and email and skips soft-deleted rows. The non-local return
     * inside use still closes the cursor before leaving. Returns null when nothing matches or when
     * the query throws.
     */
    fun getFlightPlan(planId: String, userEmail: String): PlanData? {
        LOGD(TAG, "getFlightPlan planId:$planId userEmail:$userEmail")

        try {
            db.readableDatabase
                .rawQuery(
                    SQL_GET_PLAN_DATA_BY_ID,
                    arrayOf(planId, userEmail))
                .use { cursor -> if (cursor.moveToFirst()) return initPlanDataFromCursor(cursor) }
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }

        return null
    }

    /**
     * Maps local keys to their server pids. The keys are joined into a quoted literal list, so pks
     * 3 and 7 make the clause IN ('3','7'). Rows are not filtered by user or by the soft-delete
     * mark here.
     */
    fun getFlightsByPks(pks: List<Int>): List<String> {
        val planIds = ArrayList<String>()
        try {
            var sql = SQL_GET_PLANS_IDS_BY_PKS
            sql = sql.replace("[IDS]", pks.joinToString("','"))
            db.readableDatabase.rawQuery(sql, null).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val planId = cursor.getString(cursor.getColumnIndex(Table.COL_ID))
                        planIds.add(planId)
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }

        return planIds
    }

    /**
     * Returns plans that exist only locally, meaning pid is null or empty, and that are not
     * soft-deleted. isTemplate chooses between the query that keeps only status template and the
     * one that excludes it.
     */
    fun getLocalSavedFlightPlans(userEmail: String, isTemplate: Boolean): List<PlanData> {
        LOGD(TAG, "getLocalSavedFlightPlans userEmail:$userEmail isTemplate:$isTemplate")

        val planDataList = ArrayList<PlanData>()

        val sql = if (isTemplate) SQL_GET_ALL_LOCAL_SAVED_TEMPLATE_FLIGHTS else SQL_GET_ALL_LOCAL_SAVED_FLIGHTS

        try {
            db.readableDatabase.rawQuery(sql, arrayOf(userEmail)).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val planData = initPlanDataFromCursor(cursor)
                        // Only rows from the template query can carry this exact status. As a
                        // result every plan in that list gets the template flag and no plan in the
                        // other list does.
                        if (STATUS_TEMPLATE == planData.status) {
                            planData.setIsTemplate(true)
                        }
                        planDataList.add(planData)
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }

        LOGD(TAG, "getLocalSavedFlightPlans" + planDataList.size)

        return planDataList
    }

    /**
     * Returns the user's draft plan for today's date of flight (UTC) with the latest EOBT.
     */
    fun getMorningBriefing(userEmail: String): PlanData? {
        LOGD(TAG, "getMorningBriefing userEmail:$userEmail")

        // The calendar is switched to GMT before its fields are read, so the date is the UTC date
        // rather than the device's local one.
        val now = GregorianCalendar.getInstance()
        now.timeZone = TimeZone.getTimeZone("GMT")
        // The year is formatted whole and then cut to its last two digits. The month is zero-based
        // and needs the +1, and each part is padded to two digits. The third day of the fifth
        // month therefore ends in 0503, and the six-character YYMMDD string is compared with the
        // dof column.
        val year = String.format(Locale.US, "%02d", now.get(Calendar.YEAR))
        val month = String.format(Locale.US, "%02d", now.get(Calendar.MONTH) + 1)
        val day = String.format(Locale.US, "%02d", now.get(Calendar.DATE))
        val nowUtc = year.substring(2, 4) + month + day
        try {
            // The query keeps drafts, plus favourites still in draft stage, that have exactly this
            // dof. Only the row with the greatest eobt, compared as text, is returned;
            // soft-deleted rows are not excluded.
            db.readableDatabase.rawQuery(SQL_GET_MORNING_BRIEFING_PACK, arrayOf(userEmail, nowUtc)).use { cursor ->
                if (cursor.moveToFirst()) {
                    return initPlanDataFromCursor(cursor)
                }
            }
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }

        return null
    }

    /**
     * Builds lightweight Template items for the current user taken from UserInfo, newest update_at
     * first, and leaves out soft-deleted rows. Aircraft details come through a LEFT JOIN, so
     * tail_number and icao_type are null when no aircraft row shares the aircraft_id. A null label
     * becomes an empty string.
     */
    fun getTemplates(): List<Template> {
        val planDataList = java.util.ArrayList<Template>()
        try {
            val cursor = db.readableDatabase.rawQuery(SQL_GET_TEMPLATES,
                arrayOf(UserInfo.getInstance().email))
            cursor.use { csr ->
                if (csr.moveToFirst()) {
                    do {
                        val planPk = csr.getInt(csr.getColumnIndex(Table.COL_PK))
                        val planLabel = csr.getString(csr.getColumnIndex(Table.COL_PLAN_LABEL)) ?: ""
                        val planAdep = csr.getString(csr.getColumnIndex(Table.COL_ADEP))
                        val planAdes = csr.getString(csr.getColumnIndex(Table.COL_ADES))
                        val tailNumber = csr.getString(csr.getColumnIndex("tail_number"))
                        val icaoType = csr.getString(csr.getColumnIndex("icao_type"))
                        planDataList.add(Template(planPk, planLabel, planAdep, planAdes, tailNumber, icaoType))
                    } while (csr.moveToNext())
                }
            }
        } catch (e: java.lang.Exception) {
            LOGD(TAG, e.message)
        }
        return planDataList
    }

    /**
     * Upserts by pid and email and keeps the plan's own status. Unlike
     * insertOrUpdateFlightPlanWithPK, this matches on the server id, not on the local key.
     */
    fun insertOrUpdateFlightPlan(plan: PlanData, userEmail: String) {
        insertOrUpdateFlightPlan(plan, plan.status, userEmail)
    }

    /**
     * Upserts by local _pk and reports which action was taken: the first value is TYPE_INSERT or
     * TYPE_UPDATE. After an update the second value is the number of rows changed. After an insert
     * it is the new rowid, which equals _pk because _pk is an INTEGER PRIMARY KEY, or -1 when the
     * insert fails.
     */
    fun insertOrUpdateFlightPlanWithPK(plan: PlanData, userEmail: String): Pair<Int, Long> {
        LOGD(TAG, "insertOrUpdateFlightPlanWithPK plan.pk:" + plan.pk)
        var rowId: Long = 0
        var action = -1

        val values = generateContentValues(plan, plan.status, userEmail)

        //UPDATE or INSERT plan to table
        rowId = db.writableDatabase.update(Table.NAME, values, Table.COL_PK + " =?", arrayOf(plan.pk.toString()))
                .toLong()

        // Zero changed rows means no row has this pk, for example for a plan never stored. The
        // insert then receives a fresh _pk, because generateContentValues never sets that column.
        if (rowId == 0L) {
            rowId = db.writableDatabase.insert(Table.NAME, null, values)
            action = TYPE_INSERT
        } else {
            action = TYPE_UPDATE
        }

        return Pair<Int, Long>(action, rowId)
    }

    /**
     * Applies a server list to the table. For the templates type an empty list means the user has
     * none, so all templates of that email are deleted and nothing else runs. Otherwise each plan
     * is deleted when its stage is cancelled in any letter case, or upserted otherwise. Plans of
     * the templates type are stored with status template whatever status they carry.
     */
    fun insertOrUpdateFlightPlans(plans: List<PlanData>, userEmail: String, type: AbstractPlansJob.Type) {
        if (TextUtils.isEmpty(userEmail)) {
            LOGD(TAG, "insertOrUpdateFlightPlans: user email can not be empty")
            return
        }

        if (plans.isEmpty() && type == AbstractPlansJob.Type.TEMPLATES) {
            deleteAllTemplate(userEmail)
            return
        }

        try {
            // deleteFlight and insertOrUpdateFlightPlan fetch writableDatabase again. The helper
            // hands back the same open database, so their statements join this transaction.
            db.writableDatabase.beginTransaction()

            for (plan in plans) {
                LOGD(TAG, "planData: " + plan)
                if ("cancelled".equals(plan.stage, ignoreCase = true)) {
                    deleteFlight(plan.planId, userEmail)
                } else {
                    if (AbstractPlansJob.Type.TEMPLATES == type) {
                        insertOrUpdateFlightPlan(plan, STATUS_TEMPLATE, userEmail)
                    } else {
                        insertOrUpdateFlightPlan(plan, userEmail)
                    }
                }
            }

            // This line is reached only when the loop ends without throwing. A SQLiteException
            // inside an upsert is already caught and logged, so that row does not stop the commit.
            // Any other exception skips this line, and endTransaction then rolls everything back.
            db.writableDatabase.setTransactionSuccessful()
        } finally {
            db.writableDatabase.endTransaction()
        }
    }

    /**
     * Reports whether any row with this pid has status template, regardless of user or soft-delete
     * mark. An empty id returns false without running a query.
     */
    fun isTemplate(planId: String): Boolean {
        if(planId.isEmpty() == true){
            return false
        }

        var isTemplate = false
        try {
            db.readableDatabase.rawQuery(SQL_IS_TEMPLATE, arrayOf(planId)).use {
                if (it.moveToFirst()) {
                    isTemplate = true
                }
            }
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }
        return isTemplate
    }

    /**
     * Sets status STATUS_ACTIVE and stage STAGE_FILED_NONE_CANCELED on the row matching pid and
     * email. Nothing is inserted when no row matches.
     */
    fun makePlanActive(flightId: String, userEmail: String) {
        LOGD(TAG, "makePlanActive flightId: " + flightId + " userEmail: " + userEmail)
        val values = ContentValues()
        values.put(Table.COL_STATUS, STATUS_ACTIVE)
        values.put(Table.COL_STAGE, STAGE_FILED_NONE_CANCELED)
        db.writableDatabase
            .update(Table.NAME, values, Table.COL_ID + "=? AND " + Table.COL_USER_EMAIL + "=?", arrayOf(flightId, userEmail))
    }

    /**
     * Soft-deletes one row of this user by _pk by setting mark_for_delete to 1. By-id, by-pk,
     * local-saved and template reads then skip the row, while getDeletedFlights returns it.
     */
    fun markFlightForDelete(userEmail: String, flightPk: Int) {
        LOGD(TAG, "markFlightForDelete flightPk: " + flightPk + " userEmail: " + userEmail)
        val values = ContentValues()
        values.put(Table.COL_MARK_FOR_DELETE, MARK_FLIGHT_PLAN_AS_DELETED)
        db.writableDatabase
            .update(Table.NAME, values, "${Table.COL_USER_EMAIL}=? AND ${Table.COL_PK}=?", arrayOf(userEmail, flightPk.toString()))
    }

    /**
     * Creates the base table and then runs every upgrade step from version 2 onward, so a fresh
     * install ends with the same columns and indexes as an upgraded one. The base schema lacks
     * plan_label, ctot, delay, update_at and the two alternate routes; only those steps add them.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_TABLE)
        onUpgrade(db, 1)
    }

    /**
     * Applies the schema changes of every version after [oldVersion] up to 70.
     */
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
        // Only versions named in the when do anything. For oldVersion 55 the range is 56..70, and
        // the steps for 56, 57, 64, 68 and 70 run in that order; for 70 or higher the range is
        // empty. Each ALTER TABLE can succeed only once, so oldVersion must match the schema the
        // table really has.
        val upgrades = (oldVersion + 1)..70
        for (version in upgrades) {
            when (version) {
                // CREATE TABLE IF NOT EXISTS does nothing when the table already exists, as it
                // does when this step is reached from onCreate.
                18 -> db.execSQL(SQL_CREATE_TABLE)
                25 -> {
                    db.execSQL("CREATE INDEX IF NOT EXISTS " + Table.NAME + "_adep" + " ON " + Table.NAME + "(" + Table.COL_ADEP + ")")
                    db.execSQL("CREATE INDEX IF NOT EXISTS " + Table.NAME + "_ades" + " ON " + Table.NAME + "(" + Table.COL_ADES + ")")
                }
                26 -> db.execSQL("CREATE INDEX IF NOT EXISTS " + Table.NAME + "_f18 ON " + Table.NAME + "(" + Table.COL_FIELD_18 + ")")
                33 -> db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_PLAN_LABEL + " TEXT")
                56 -> db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_CTOT + " TEXT DEFAULT ''")
                57 -> db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_DELAY + " TEXT DEFAULT ''")
                64 -> db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_UPDATE_AT + " TEXT DEFAULT '0'")
                68 -> db.execSQL("CREATE INDEX IF NOT EXISTS " + Table.NAME + "_id_user_email" + " ON " + Table.NAME + "(" + Table.COL_ID + ", " + Table.COL_USER_EMAIL + ")")
                70 -> {
                    db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_ALT1ROUTE + " TEXT DEFAULT ''")
                    db.execSQL("ALTER TABLE " + Table.NAME + " ADD " + Table.COL_ALT2ROUTE + " TEXT DEFAULT ''")
                }
            }
        }
    }

    /**
     * Clears the soft-delete mark by _pk alone, for any user, which makes the row visible to
     * normal reads again.
     */
    fun unMarkFlightFromDelete(flightPk: Int) {
        LOGD(TAG, "markFlightForDelete flightPk: $flightPk")
        val values = ContentValues()
        values.put(Table.COL_MARK_FOR_DELETE, MARK_FLIGHT_PLAN_AS_NOT_DELETED)
        db.writableDatabase
                .update(Table.NAME, values, Table.COL_PK + "=?", arrayOf(flightPk.toString()))
    }

    /**
     * Hard-deletes every template row of the user whatever its delete mark. Errors are logged and
     * swallowed, so callers see no failure.
     */
    private fun deleteAllTemplate(userEmail: String) {
        try {
            db.readableDatabase.execSQL(SQL_DELETE_ALL_TEMPLATES, arrayOf(userEmail))
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }
    }

    /**
     * Builds the full row for an upsert; planStatus replaces plan.status, which is how templates
     * are forced to status template. _pk and mark_for_delete are never put, so an update keeps the
     * row's key and delete mark, while an insert takes the rowid and the default 0. Crew, field 19
     * and options are stored as Gson JSON.
     */
    private fun generateContentValues(plan: PlanData, planStatus: String, userEmail: String): ContentValues {
        val serializer = Gson()
        val values = ContentValues()
        values.put(Table.COL_USER_EMAIL, userEmail)
        values.put(Table.COL_ID, plan.planId)
        values.put(Table.COL_IFPLID, plan.internalPlId)
        values.put(Table.COL_AIRCRAFT_ID, plan.aircraftId)
        values.put(Table.COL_IS_VALID, plan.isValid)
        values.put(Table.COL_STATUS, planStatus)
        values.put(Table.COL_STAGE, plan.stage)
        // Trimming with it <= ' ' removes spaces and control characters from both ends.
        // initPlanDataFromCursor trims the label the same way when reading it back.
        values.put(Table.COL_ADEP, plan.adep.trim { it <= ' ' })
        values.put(Table.COL_ADES, plan.ades.trim { it <= ' ' })
        values.put(Table.COL_ALT1, plan.alt1)
        values.put(Table.COL_ALT2, plan.alt2)
        values.put(Table.COL_ALT1ROUTE, plan.alt1Route)
        values.put(Table.COL_ALT2ROUTE, plan.alt2Route)
        values.put(Table.COL_ROUTE, plan.route)
        values.put(Table.COL_DOF, plan.getDOF())
        values.put(Table.COL_EET, plan.getEET())
        values.put(Table.COL_EET_MANUAL, plan.getEET_manual())
        values.put(Table.COL_EOBT, plan.getEOBT())
        values.put(Table.COL_ATOT, plan.getATOT())
        values.put(Table.COL_ATOA, plan.getATOA())
        values.put(Table.COL_SPEED, plan.speed)
        values.put(Table.COL_DISTANCE, plan.distance)
        values.put(Table.COL_CTOT, plan.ctot)
        values.put(Table.COL_DELAY, plan.delay)
        values.put(Table.COL_FL, plan.getFL())
        values.put(Table.COL_FLIGHT_NO, plan.flightNo)
        values.put(Table.COL_RULES, plan.rules)
        values.put(Table.COL_FLIGHT_TYPE, plan.flightType)
        values.put(Table.COL_CREW, serializer.toJson(plan.crew))
        values.put(Table.COL_UPDATE_AT, plan.updatedAt)

        // Field 18 goes through F18Serializer. When it is absent, a default Field18 is written as
        // Gson JSON instead, so the column still gets a value.
        if (plan.field18 != null) {
            val serializerF18 = F18Serializer()
            values.put(Table.COL_FIELD_18, serializerF18.serialize(plan.field18, Field18::class.java,
                    null).toString())
        } else {
            val blankField18 = Field18()
            values.put(Table.COL_FIELD_18, serializer.toJson(blankField18))
        }

        values.put(Table.COL_FIELD_19, serializer.toJson(plan.field19))
        values.put(Table.COL_OWNER_ID, plan.ownerId)
        values.put(Table.COL_OPTIONS, serializer.toJson(plan.options))
        values.put(Table.COL_PLAN_LABEL, plan.planLabel.trim { it <= ' ' })

        return values
    }

    /**
     * Returns the extra WHERE text that replaces [STATUS] in SQL_GET_USELESS_PLANS_IDS_BY_TYPE;
     * each variant starts with AND. LIKE without wildcards acts as a case-insensitive equality for
     * ASCII text in SQLite. Drafts cover status draft plus favourites still in draft stage,
     * historic covers favourites past draft, and templates require status template in draft stage;
     * any other type throws IllegalArgumentException.
     */
    private fun getTypeCondition(type: AbstractPlansJob.Type) : String {
        return when (type) {
            AbstractPlansJob.Type.ACTIVE -> """AND ${Table.COL_STAGE} LIKE 'active'"""
            AbstractPlansJob.Type.DRAFTS -> """AND (${Table.COL_STATUS} LIKE '$STATUS_DRAFT' OR (${Table.COL_STATUS} LIKE '$STATUS_FAVOURITE' AND ${Table.COL_STAGE} LIKE 'draft'))"""
            AbstractPlansJob.Type.HISTORIC -> """AND ${Table.COL_STATUS} LIKE '$STATUS_FAVOURITE' AND ${Table.COL_STAGE} NOT LIKE 'draft'"""
            AbstractPlansJob.Type.TEMPLATES -> """AND ${Table.COL_STATUS} = '$STATUS_TEMPLATE' AND ${Table.COL_STAGE} LIKE 'draft'"""
            else -> throw IllegalArgumentException("unknown type: $type")
        }
    }

    /**
     * Upserts by pid and email: the update runs first, and an insert follows only when it changed
     * zero rows, so a plan already stored for that user is overwritten in place. A SQLiteException
     * is logged, not rethrown.
     */
    private fun insertOrUpdateFlightPlan(plan: PlanData, planStatus: String, userEmail: String) {
        LOGD(TAG, "insertOrUpdateFlightPlan plan.planId:" + plan.planId + " planStatus:" + planStatus + " userEmail:" + userEmail)
        try {
            val values = generateContentValues(plan, planStatus, userEmail)
            if (db.writableDatabase.update(Table.NAME, values, Table.COL_ID + " =? AND " + Table.COL_USER_EMAIL + " =?",
                    arrayOf(plan.planId, userEmail)) == 0) {
                db.writableDatabase.insert(Table.NAME, null, values)
            }
        } catch (e: SQLiteException) {
            LOGE(TAG, "insertOrUpdateFlightPlan $e")
        }
    }

    /**
     * Restricts the cleanup to one list type, so only rows that satisfy that type's condition can
     * be removed.
     */
    fun clearFlightPlans(plans: List<PlanData>, email: String, type: AbstractPlansJob.Type) {
        clearFlightPlans(plans, email, getTypeCondition(type))
    }

    /**
     * Deletes local plans of the email that have a non-null pid missing from plans and that
     * satisfy typeCondition, then clears their briefing pack documents. An empty list, or one
     * where every planId is empty, returns without deleting anything. A failing query is logged
     * and leaves nothing to delete.
     */
    private fun clearFlightPlans(plans: List<PlanData>, email: String, typeCondition: String) {
        LOGD(TAG, "clearFlightPlans")

        if (plans.isEmpty()) {
            LOGD(TAG, "clearFlightPlans plans list is empty")
            return
        }

        var ids = ArrayList<String>()

        for (planData in plans) {
            if (!TextUtils.isEmpty(planData.planId)) {
                ids.add(planData.planId)
            }
        }

        if (ids.size == 0) {
            return
        }

        // quotes are doubled so that ids can be placed inside the SQL literal list
        val sIds = ids.joinToString("','") { it.replace("'", "''") }

        // The same variable is reused to collect the stale pids that the query returns.
        ids = ArrayList()

        try {
            var sql = SQL_GET_USELESS_PLANS_IDS_BY_TYPE
            // With ids A and B'C, sIds becomes A','B''C, and the clause reads pid NOT IN
            // ('A','B''C'), followed by the type condition or by nothing. Only the email is bound
            // as a parameter.
            sql = sql.replace("[IDS]", sIds).replace("[STATUS]", typeCondition)
            db.readableDatabase.rawQuery(sql, arrayOf(email)).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        ids.add(cursor.getString(cursor.getColumnIndex(Table.COL_ID)))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }

        // Each stale row is removed by pid and email. Its briefing pack documents are then cleared
        // by the same id through the shared Db accessor.
        for (id in ids) {
            db.writableDatabase.execSQL(SQL_DELETE_PLAN_BY_ID, arrayOf(id, email))
            val briefingPackDocsSQL = Db.getBriefingPackDocsSQL()
            briefingPackDocsSQL.clearBriefingPackDocs(id)
        }
    }


    /**
     * Hard-deletes one row by _pk with no user check.
     */
    fun deleteFlight(flightPk: Int) {
        LOGD(TAG, "deleteFlight flightPk: $flightPk")
        db.writableDatabase.execSQL(
            SQL_DELETE_PLAN_BY_PK,
            arrayOf(flightPk.toString()))
    }

    /**
     * Soft-deletes by _pk alone, unlike the overload that also requires the user email.
     */
    fun markFlightForDelete(flightPk: Int) {
        LOGD(TAG, "markFlightForDelete flightPk: $flightPk")
        val values = ContentValues()
        values.put(Table.COL_MARK_FOR_DELETE, MARK_FLIGHT_PLAN_AS_DELETED)
        db.writableDatabase.update(Table.NAME, values, "${Table.COL_PK}=?", arrayOf(flightPk.toString()))
    }

    /**
     * Reads one plan by its local key. Returns null when the row is missing, marked for delete, or
     * when the query fails.
     */
    fun getFlightPlan(planPk: Int): PlanData? {
        LOGD(TAG, "getFlightPlan planPk:$planPk")

        try {
            db.readableDatabase
                .rawQuery(
                    SQL_GET_PLAN_DATA_BY_PK,
                    arrayOf(planPk.toString()))
                .use { cursor -> if (cursor.moveToFirst()) return initPlanDataFromCursor(cursor) }
        } catch (e: Exception) {
            LOGD(TAG, e.message)
        }

        return null
    }

    /**
     * Table and column names used by every query and ContentValues key in this class, so renaming
     * one changes the stored schema name.
     */
    object Table {
        const val NAME = "flight_plan"

        // columns
        const val COL_PK = "_pk"
        /**
         * Ownership column that many reads and upserts filter on together with pid.
         */
        const val COL_USER_EMAIL = "user_email"
        /**
         * Server plan id. It is null or empty for plans saved only on the device, which is how
         * getLocalSavedFlightPlans tells those plans apart.
         */
        const val COL_ID = "pid"
        const val COL_IFPLID = "ifplid"
        const val COL_AIRCRAFT_ID = "aircraft_id"
        const val COL_IS_VALID = "is_valid"
        const val COL_STATUS = "status"
        const val COL_STAGE = "stage"
        const val COL_ADEP = "adep"
        const val COL_ADES = "ades"
        const val COL_ALT1 = "alt1"
        const val COL_ALT2 = "alt2"
        const val COL_ALT1ROUTE = "alt1route"
        const val COL_ALT2ROUTE = "alt2route"
        const val COL_ROUTE = "route"
        const val COL_DOF = "dof"
        const val COL_EET = "eet"
        const val COL_EET_MANUAL = "eet_manual"
        const val COL_EOBT = "eobt"
        const val COL_ATOT = "atot"
        const val COL_ATOA = "atoa"
        const val COL_SPEED = "speed"
        const val COL_DISTANCE = "distance"
        const val COL_CTOT = "ctot"
        const val COL_DELAY = "delay"
        const val COL_FL = "fl"
        const val COL_FLIGHT_NO = "flight_no"
        const val COL_RULES = "rules"
        const val COL_FLIGHT_TYPE = "flight_type"
        const val COL_CREW = "crew"
        const val COL_FIELD_18 = "field_18"
        const val COL_FIELD_19 = "field_19"
        const val COL_OWNER_ID = "owner_id"
        const val COL_OPTIONS = "options"
        const val COL_PLAN_LABEL = "plan_label"
        const val COL_UPDATE_AT = "update_at"
        /**
         * Soft-delete flag holding MARK_FLIGHT_PLAN_AS_DELETED or MARK_FLIGHT_PLAN_AS_NOT_DELETED.
         */
        const val COL_MARK_FOR_DELETE = "mark_for_delete"
    }

    companion object {

        /**
         * Database schema
         */
        const val SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + Table.NAME + " \n" +
                "( \n" +
                "    " + Table.COL_PK + " INTEGER PRIMARY KEY,\n" +
                "    " + Table.COL_USER_EMAIL + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_ID + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_IFPLID + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_AIRCRAFT_ID + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_IS_VALID + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_STATUS + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_STAGE + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_ADEP + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_ADES + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_ALT1 + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_ALT2 + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_ROUTE + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_DOF + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_EET + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_EET_MANUAL + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_EOBT + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_ATOT + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_ATOA + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_SPEED + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_DISTANCE + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_FL + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_FLIGHT_NO + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_RULES + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_FLIGHT_TYPE + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_CREW + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_FIELD_18 + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_FIELD_19 + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_OWNER_ID + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_OPTIONS + " TEXT DEFAULT '',\n" +
                "    " + Table.COL_MARK_FOR_DELETE + " INTEGER DEFAULT 0\n" +
                ")"
        /**
         * Column list shared by every query whose rows go through initPlanDataFromCursor.
         * update_at is not part of it, so that column is written but never read back into
         * PlanData. Any column read there must appear here, or getColumnIndex returns -1 and the
         * read fails.
         */
        val SQL_ALL_COLUMNS = Table.COL_PK + ", \n" + Table.COL_USER_EMAIL + ",\n" + Table.COL_ID + ",\n" + Table.COL_IFPLID + ", \n" + Table.COL_AIRCRAFT_ID + ",\n" + Table.COL_IS_VALID + ",\n" + Table.COL_STATUS + ",\n" + Table.COL_STAGE + ",\n" + Table.COL_ADEP + ",\n" + Table.COL_ADES + ",\n" + Table.COL_ALT1 + ",\n" + Table.COL_ALT2 + ",\n" + Table.COL_ALT1ROUTE + ",\n" + Table.COL_ALT2ROUTE + ",\n" + Table.COL_ROUTE + ",\n" + Table.COL_DOF + ",\n" + Table.COL_EET + ",\n" + Table.COL_EET_MANUAL + ",\n" + Table.COL_EOBT + ",\n" + Table.COL_ATOT + ",\n" + Table.COL_ATOA + ",\n" + Table.COL_SPEED + ",\n" + Table.COL_DISTANCE + ",\n" + Table.COL_CTOT + ",\n" + Table.COL_DELAY + ",\n" + Table.COL_FL + ",\n" + Table.COL_FLIGHT_NO + ",\n" + Table.COL_RULES + ",\n" + Table.COL_FLIGHT_TYPE + ",\n" + Table.COL_CREW + ",\n" + Table.COL_FIELD_18 + ",\n" + Table.COL_FIELD_19 + ",\n" + Table.COL_OWNER_ID + ",\n" +
                Table.COL_OPTIONS + ",\n" + Table.COL_PLAN_LABEL + ",\n" + Table.COL_MARK_FOR_DELETE + " "
        @JvmField
        val SQL_GET_PLAN_DATA_BY_ID = ("\n" +
                "            SELECT " + SQL_ALL_COLUMNS + " \n" +
                "            FROM " + Table.NAME + " \n" +
                "            WHERE " + Table.COL_ID + " =? AND " + Table.COL_USER_EMAIL + " =? AND " + Table.COL_MARK_FOR_DELETE + " != 1\n" +
                "        ").trimIndent()
        @JvmField
        val SQL_GET_PLAN_DATA_BY_PK = ("\n" +
                "            SELECT " + SQL_ALL_COLUMNS + " \n" +
                "            FROM " + Table.NAME + " \n" +
                "            WHERE " + Table.COL_PK + " =? AND " + Table.COL_MARK_FOR_DELETE + " != 1\n" +
                "        ").trimIndent()
        /**
         * Matches drafts and favourites in draft stage for one user and one date of flight, orders
         * them by latest eobt first and returns at most one row.
         */
        @JvmField
        val SQL_GET_MORNING_BRIEFING_PACK = ("\n" +
                "            SELECT " + SQL_ALL_COLUMNS + " \n" +
                "            FROM " + Table.NAME + " \n" +
                "            WHERE (" + Table.COL_STATUS + " = '" + STATUS_DRAFT + "' OR (" + Table.COL_STATUS + " = '" + STATUS_FAVOURITE + "' AND " + Table.COL_STAGE + " = 'draft')) AND\n" +
                "                " + Table.COL_USER_EMAIL + " =? AND " + Table.COL_DOF + " =? \n" +
                "            ORDER BY " + Table.COL_EOBT + " DESC \n" +
                "            LIMIT 1\n" +
                "        ").trimIndent()
        /**
         * Matches plans without a server id that are not templates and not soft-deleted.
         */
        @JvmField
        val SQL_GET_ALL_LOCAL_SAVED_FLIGHTS = ("\n" +
                "            SELECT " + SQL_ALL_COLUMNS + "\n" +
                "            FROM " + Table.NAME + " \n" +
                "            WHERE " + Table.COL_MARK_FOR_DELETE + " != 1 AND " + Table.COL_USER_EMAIL + " =? \n" +
                "                AND (" + Table.COL_ID + " IS NULL OR " + Table.COL_ID + " = '') AND " + Table.COL_STATUS + " != 'template'\n" +
                "        ").trimIndent()
        const val STATUS_TEMPLATE = "template"
        const val SQL_DELETE_ALL_TEMPLATES = "DELETE \n" +
                "FROM " + Table.NAME + "\n" +
                "WHERE " + Table.COL_STATUS + " = '" + STATUS_TEMPLATE + "' AND " + Table.COL_USER_EMAIL + " = ?"
        /**
         * [IDS] and [STATUS] are replaced with text before execution, see clearFlightPlans. The IS
         * NOT NULL test keeps rows whose pid is NULL out of the cleanup.
         */
        const val SQL_GET_USELESS_PLANS_IDS_BY_TYPE = "SELECT " + Table.COL_ID +
                " \nFROM " + Table.NAME +
                " \nWHERE " + Table.COL_ID + " NOT IN ('[IDS]') AND " + Table.COL_USER_EMAIL + " =? AND " + Table.COL_ID + " IS NOT NULL [STATUS]"
        const val SQL_DELETE_PLAN_BY_ID = "DELETE \n" +
                "FROM " + Table.NAME + " \n" +
                "WHERE " + Table.COL_ID + " =? AND " + Table.COL_USER_EMAIL + " =? "
        const val SQL_DELETE_PLAN_BY_PK = "DELETE \n" +
                "FROM " + Table.NAME + " \n" +
                "WHERE " + Table.COL_PK + " =?"
        @JvmField
        val SQL_GET_ALL_LOCAL_SAVED_TEMPLATE_FLIGHTS = ("\n" +
                "            SELECT " + SQL_ALL_COLUMNS + "\n" +
                "            FROM " + Table.NAME + " \n" +
                "            WHERE " + Table.COL_MARK_FOR_DELETE + " != 1 AND " + Table.COL_USER_EMAIL + " =? \n" +
                "                AND (" + Table.COL_ID + " IS NULL OR " + Table.COL_ID + " = '') AND " + Table.COL_STATUS + " = 'template'\n" +
                "        ").trimIndent()
        @JvmField
        val SQL_GET_DELETED_FLIGHTS = ("\n" +
                "            SELECT " + SQL_ALL_COLUMNS + "\n" +
                "            FROM " + Table.NAME + " \n" +
                "            WHERE " + Table.COL_MARK_FOR_DELETE + " = 1 AND " + Table.COL_USER_EMAIL + " =? \n" +
                "        ").trimIndent()
        const val SQL_GET_DELETED_FLIGHTS_PKS = "SELECT " + Table.COL_PK + " " +
                "\nFROM " + Table.NAME +
                "\nWHERE " + Table.COL_MARK_FOR_DELETE + "=1 AND " + Table.COL_USER_EMAIL + "=?"
        /**
         * getFlightsByPks fills [IDS] with the quoted key list.
         */
        const val SQL_GET_PLANS_IDS_BY_PKS = "SELECT " + Table.COL_ID + " " +
                "\nFROM " + Table.NAME +
                "\nWHERE " + Table.COL_PK + " IN ('[IDS]')"
        @JvmField
        val TAG: String = FlightPlanSQL::class.java.simpleName

        /**
         * Returns only the columns a Template needs; the joined aircraft table supplies
         * tail_number and icao_type.
         */
        const val SQL_GET_TEMPLATES : String = "SELECT \n" +
                "    ${Table.COL_PK}, \n" +
                "    ${Table.COL_PLAN_LABEL}, \n" +
                "    ${Table.COL_ADEP},\n" +
                "    ${Table.COL_ADES},\n" +
                "    tail_number,\n" +
                "    icao_type\n" +
                "FROM ${Table.NAME}\n" +
                "LEFT JOIN aircraft ON aircraft.${Table.COL_AIRCRAFT_ID} = ${Table.NAME}.${Table.COL_AIRCRAFT_ID} \n" +
                "WHERE ${Table.NAME}.${Table.COL_USER_EMAIL} = ? AND ${Table.COL_STATUS} = '$STATUS_TEMPLATE' AND ${Table.COL_MARK_FOR_DELETE} !=1\n" +
                "ORDER BY ${Table.COL_UPDATE_AT} DESC"

        /**
         * Checks existence only, hence SELECT 1 and LIMIT 1.
         */
        const val SQL_IS_TEMPLATE = "SELECT 1 \n" +
                "FROM ${Table.NAME}\n" +
                "WHERE ${Table.COL_ID} = ? AND ${Table.COL_STATUS} = '" + STATUS_TEMPLATE + "'\n" +
                "LIMIT 1"

        const val MARK_FLIGHT_PLAN_AS_DELETED = 1
        const val MARK_FLIGHT_PLAN_AS_NOT_DELETED = 0

        /**
         * Action codes returned as the first value of the pair from
         * insertOrUpdateFlightPlanWithPK.
         */
        const val TYPE_INSERT = 1

        const val TYPE_UPDATE = 2

        const val STATUS_ACTIVE = "active"

        const val STATUS_ARCHIVE = "archive"

        /**
         * Stage written by cancelPlan. insertOrUpdateFlightPlans compares incoming stages with the
         * same literal, ignoring case.
         */
        const val STAGE_CANCELED = "cancelled"

        const val STATUS_DRAFT = "draft"

        const val STATUS_FAVOURITE = "favourite"
        const val STATUS_SUSPENDED = "suspended"

        const val STATUS_HISTORIC = "historic"

        const val STAGE_FILED_NONE_CANCELED = "filed_nonecnl"


        /**
         * Maps the cursor's current row to PlanData by column name, so the cursor must sit on a
         * row and include every column of SQL_ALL_COLUMNS. All values are read as strings except
         * _pk. Only the label is null-guarded, so other nulls pass through unchanged. The
         * constructor arguments must stay in this order to match PlanData.
         */
        fun initPlanDataFromCursor(cursor: Cursor): PlanData {
            val pk = cursor.getInt(cursor.getColumnIndex(Table.COL_PK))
            val planId = cursor.getString(cursor.getColumnIndex(Table.COL_ID))
            val internalPlId = cursor.getString(cursor.getColumnIndex(Table.COL_IFPLID))
            val aircraftId = cursor.getString(cursor.getColumnIndex(Table.COL_AIRCRAFT_ID))
            val isValid = cursor.getString(cursor.getColumnIndex(Table.COL_IS_VALID))
            val status = cursor.getString(cursor.getColumnIndex(Table.COL_STATUS))
            val stage = cursor.getString(cursor.getColumnIndex(Table.COL_STAGE))
            val adep = cursor.getString(cursor.getColumnIndex(Table.COL_ADEP))
            val ades = cursor.getString(cursor.getColumnIndex(Table.COL_ADES))
            val alt1 = cursor.getString(cursor.getColumnIndex(Table.COL_ALT1))
            val alt2 = cursor.getString(cursor.getColumnIndex(Table.COL_ALT2))
            val alt1route = cursor.getString(cursor.getColumnIndex(Table.COL_ALT1ROUTE))
            val alt2route = cursor.getString(cursor.getColumnIndex(Table.COL_ALT2ROUTE))
            val route = cursor.getString(cursor.getColumnIndex(Table.COL_ROUTE))
            val dof = cursor.getString(cursor.getColumnIndex(Table.COL_DOF))
            val eet = cursor.getString(cursor.getColumnIndex(Table.COL_EET))
            val eetManual = cursor.getString(cursor.getColumnIndex(Table.COL_EET_MANUAL))
            val eobt = cursor.getString(cursor.getColumnIndex(Table.COL_EOBT))
            val atot = cursor.getString(cursor.getColumnIndex(Table.COL_ATOT))
            val atoa = cursor.getString(cursor.getColumnIndex(Table.COL_ATOA))
            val speed = cursor.getString(cursor.getColumnIndex(Table.COL_SPEED))
            val distance = cursor.getString(cursor.getColumnIndex(Table.COL_DISTANCE))
            val ctot = cursor.getString(cursor.getColumnIndex(Table.COL_CTOT))
            val delay = cursor.getString(cursor.getColumnIndex(Table.COL_DELAY))
            val fl = cursor.getString(cursor.getColumnIndex(Table.COL_FL))
            val flightNo = cursor.getString(cursor.getColumnIndex(Table.COL_FLIGHT_NO))
            val rules = cursor.getString(cursor.getColumnIndex(Table.COL_RULES))
            val flightType = cursor.getString(cursor.getColumnIndex(Table.COL_FLIGHT_TYPE))
            val crew = cursor.getString(cursor.getColumnIndex(Table.COL_CREW))
            val field18 = cursor.getString(cursor.getColumnIndex(Table.COL_FIELD_18))
            val field19 = cursor.getString(cursor.getColumnIndex(Table.COL_FIELD_19))
            val ownerId = cursor.getString(cursor.getColumnIndex(Table.COL_OWNER_ID))
            val options = cursor.getString(cursor.getColumnIndex(Table.COL_OPTIONS))
            val planLabel = (cursor.getString(cursor.getColumnIndex(Table.COL_PLAN_LABEL)) ?: "").trim { it <= ' ' }

            return PlanData(
                pk,
                planId,
                internalPlId,
                aircraftId,
                isValid,
                status,
                stage,
                adep,
                ades,
                alt1,
                alt2,
                alt1route,
                alt2route,
                route,
                dof,
                eet,
                eetManual,
                eobt,
                atot,
                atoa,
                speed,
                distance,
                ctot,
                delay,
                fl,
                flightNo,
                rules,
                flightType,
                crew,
                field18,
                field19,
                ownerId,
                options,
                planLabel
            )
        }
    }
}
