/*
 * Stores and reads aircraft records in an SQLite table through the supplied SQLiteOpenHelper, with
 * reads and bulk deletes scoped to a user email. Writes go through insertOrUpdateAircraft, which
 * flattens an Aircraft into ContentValues and stores several nested values as Gson JSON text.
 * Reads use the companion's SELECT strings, and initFromCursor turns each returned row back into
 * an Aircraft. onCreate and onUpgrade take the database as an argument instead of opening one from
 * the helper, and the columns added in the upgrade steps must exist before any read, because every
 * SELECT names them. The last-used lookup pairs an id from shared preferences with a query that
 * sorts that aircraft to the top.
 */
package com.DradeNor.database.SQL

import lorrevio.App
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.DradeNor.database.model.aircraft.Aircraft
import com.DradeNor.library.preferences.SharedPreferenceConstants
import com.DradeNor.library.preferences.SharedPreferencesManager
import com.google.gson.Gson
import utils.LogUtils

/**
 * db is the helper from which each method opens a readable or writable database per call; the
 * class holds no other state.
 */
class AircraftSQL(@JvmField val db: SQLiteOpenHelper) {

    /**
     * Maps the current cursor row to an Aircraft by looking up each column by name, so column
     * order in the SELECT strings does not matter and extra columns such as sortOrder are ignored;
     * user_email is never read. The caller must have moved the cursor onto a row, and that row
     * must carry every column named here, which all three SELECT constants provide.
     */
    private fun initFromCursor(cursor: Cursor): Aircraft {

        val manufacturer = cursor.getString(cursor.getColumnIndex(Table.COL_MANUFACTURER))
        val model = cursor.getString(cursor.getColumnIndex(Table.COL_MODEL))
        val aircraftId = cursor.getString(cursor.getColumnIndex(Table.COL_AIRCRAFT_ID))
        val icao = cursor.getString(cursor.getColumnIndex(Table.COL_ICAO_TYPE))
        val tail = cursor.getString(cursor.getColumnIndex(Table.COL_TAIL_NUMBER))
        val reference = cursor.getString(cursor.getColumnIndex(Table.COL_REFERENCE))
        val owner = cursor.getString(cursor.getColumnIndex(Table.COL_OWNER_ID))
        val aircraftClass = cursor.getString(cursor.getColumnIndex(Table.COL_CLASS))
        val speed = cursor.getString(cursor.getColumnIndex(Table.COL_SPEED))
        val equipment = cursor.getString(cursor.getColumnIndex(Table.COL_EQUIPMENT))
        val wtc = cursor.getString(cursor.getColumnIndex(Table.COL_WTC))
        val flightLevel = cursor.getString(cursor.getColumnIndex(Table.COL_FLIGHT_LEVEL))
        val fuel = cursor.getString(cursor.getColumnIndex(Table.COL_FUEL))
        // archived is read as an integer, matching the INTEGER column with default 0 that the
        // not-archived queries filter on.
        val archived = cursor.getInt(cursor.getColumnIndex(Table.COL_ARCHIVED))
        val field18 = cursor.getString(cursor.getColumnIndex(Table.COL_FIELD_18))
        val field19 = cursor.getString(cursor.getColumnIndex(Table.COL_FIELD_19))
        val basicPerformance = cursor.getString(cursor.getColumnIndex(Table.COL_BASIC_PERFORMANCE))
        val massBalance = cursor.getString(cursor.getColumnIndex(Table.COL_MASS_BALANCE))

        // Arguments are positional, so this order, with aircraftId first, must follow the Aircraft
        // constructor's parameter order rather than the order the values were read in.
        return Aircraft(
                aircraftId,
                manufacturer,
                model,
                icao,
                tail,
                reference,
                owner,
                aircraftClass,
                speed,
                equipment,
                wtc,
                flightLevel,
                fuel,
                archived,
                field18,
                field19,
                basicPerformance,
                massBalance
        )
    }

    /**
     * Column names shared by the schema, the queries and the ContentValues keys; renaming one
     * changes the SQL identifier used against existing databases, so a rename needs a matching
     * step in onUpgrade.
     */
    object Table {
        const val NAME = "aircraft"
        const val COL_AIRCRAFT_ID = "aircraft_id"
        const val COL_USER_EMAIL = "user_email"
        const val COL_ICAO_TYPE = "icao_type"
        const val COL_MANUFACTURER = "manufacturer"
        const val COL_MODEL = "model"
        const val COL_TAIL_NUMBER = "tail_number"
        const val COL_REFERENCE = "reference"
        const val COL_OWNER_ID = "owner_id"
        const val COL_CLASS = "class"
        const val COL_SPEED = "speed"
        const val COL_EQUIPMENT = "equipment"
        const val COL_WTC = "wtc"
        const val COL_FLIGHT_LEVEL = "flightLevel"
        const val COL_FUEL = "fuel"
        const val COL_ARCHIVED = "archived"
        const val COL_FIELD_18 = "field_18"
        const val COL_FIELD_19 = "field_19"
        const val COL_BASIC_PERFORMANCE = "basic_performance"
        /**
         * The mb column is not in SQL_CREATE_TABLE; it, manufacturer and model exist only after
         * the version-31 step of onUpgrade has run.
         */
        const val COL_MASS_BALANCE = "mb"
    }

    /**
     * Removes every aircraft row stored under userEmail, archived or not; the email is bound as a
     * parameter, so its characters are treated as data, not SQL.
     */
    fun clearAircraft(userEmail: String) {

        val sqlDeleteAircraft = "DELETE\n" +
                "FROM ${Table.NAME} \n" +
                "WHERE ${Table.COL_USER_EMAIL}=?"

        val db = db.writableDatabase
        db.execSQL(sqlDeleteAircraft, arrayOf(userEmail))

    }

    /**
     * Returns the aircraft with this id stored for this user, or null when no row matches or the
     * query throws, in which case the message is only logged. aircraft_id is the primary key, so
     * at most one row can match, and moveToFirst reads it.
     */
    fun getAircraft(aircraftId: String, userEmail: String) : Aircraft? {
        val sql = SQL_GET_AIRCRAFT_BY_ID
        var cursor: Cursor? = null
        var aircraft: Aircraft? = null

        try {

            val db = db.readableDatabase
            cursor = db.rawQuery(sql, arrayOf(aircraftId, userEmail))
            if (cursor != null && cursor.moveToFirst()) {
                aircraft = initFromCursor(cursor)
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            // The finally block closes the cursor on success, on an empty result and on an
            // exception alike.
            cursor?.close()
        }
        return aircraft
    }

    /**
     * Lists the user's unarchived aircraft ordered by tail number; an empty result gives an empty
     * list. On an exception the error is logged and the rows added before it are returned, so
     * callers get a possibly short list rather than an exception.
     */
    fun getAircraftList(userEmail: String): ArrayList<Aircraft> {
        val sql = SQL_GET_ALL_NOT_ARCHIVED_AIRCRAFT

        var cursor: Cursor? = null
        val aircraftList = ArrayList<Aircraft>()

        try {
            val db = db.readableDatabase
            cursor = db.rawQuery(sql, arrayOf(userEmail))
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    aircraftList.add(initFromCursor(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }

        return aircraftList
    }

    /**
     * Works like the one-argument overload, but the row whose id equals aircraftId comes first.
     * The bind array puts aircraftId before userEmail because the sortOrder placeholder comes
     * before the WHERE placeholder in the SQL text.
     */
    fun getAircraftList(userEmail: String, aircraftId: String): ArrayList<Aircraft> {
        val sql = SQL_GET_ALL_NOT_ARCHIVED_AIRCRAFT_LAST_USED

        var cursor: Cursor? = null
        val aircraftList = ArrayList<Aircraft>()

        try {
            val db = db.readableDatabase
            cursor = db.rawQuery(sql, arrayOf(aircraftId, userEmail))
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    aircraftList.add(initFromCursor(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.LOGD("SQL_TAG", e.message)
        } finally {
            cursor?.close()
        }

        return aircraftList
    }

    /**
     * Reads the id stored under "lastAircraftID" in the form preferences, using an empty string
     * when getPreference returns null or the key is missing, and returns the first row of the
     * last-used ordering. When no id matches, that row is the unarchived aircraft with the lowest
     * tail number; when the user has no unarchived aircraft, the list is empty and indexing it
     * throws IndexOutOfBoundsException.
     */
    fun getLastUsedAircraft(userEmail: String) : Aircraft {
        val preferences = SharedPreferencesManager.getInstance(App.getAppContext()).getPreference(SharedPreferenceConstants.FILE_FORM_PREFERENCE_ID)
        val lastAircraftID = preferences?.getString("lastAircraftID", "")?:""
        return getAircraftList(userEmail, lastAircraftID )[0]
    }

    /**
     * Saves the aircraft under userEmail, updating the row with the same aircraft_id if one exists
     * and inserting one otherwise. An empty id is rejected with a log message, and nothing is
     * written.
     */
    fun insertOrUpdateAircraft(aircraft: Aircraft, userEmail: String?) {

        if (aircraft.aircraftId.isEmpty()) {
            LogUtils.LOGD("SQL_TAG", "Aircraft id can not be empty")
            return
        }

        val contentValues = ContentValues()
        // Gson turns flight level, fuel, field 18, field 19, basic performance and mass balance
        // into JSON text; the other fields are stored as given.
        val jsonSerializer = Gson()

        contentValues.put(Table.COL_MANUFACTURER, aircraft.manufacturer)
        contentValues.put(Table.COL_MODEL, aircraft.model)
        contentValues.put(Table.COL_AIRCRAFT_ID, aircraft.aircraftId)
        contentValues.put(Table.COL_USER_EMAIL, userEmail)
        contentValues.put(Table.COL_ICAO_TYPE, aircraft.icaoType)
        contentValues.put(Table.COL_TAIL_NUMBER, aircraft.tailNumber)
        contentValues.put(Table.COL_REFERENCE, aircraft.reference)
        contentValues.put(Table.COL_OWNER_ID, aircraft.ownerId)
        contentValues.put(Table.COL_CLASS, aircraft.aircraftClass)
        contentValues.put(Table.COL_SPEED, aircraft.cruiseSpeed)
        contentValues.put(Table.COL_EQUIPMENT, aircraft.equipment)
        contentValues.put(Table.COL_WTC, aircraft.wtc)
        contentValues.put(Table.COL_FLIGHT_LEVEL, jsonSerializer.toJson(aircraft.flightLevel))
        contentValues.put(Table.COL_FUEL, jsonSerializer.toJson(aircraft.fuel))
        contentValues.put(Table.COL_ARCHIVED, aircraft.archived)
        contentValues.put(Table.COL_FIELD_18, jsonSerializer.toJson(aircraft.field18))
        contentValues.put(Table.COL_FIELD_19, jsonSerializer.toJson(aircraft.field19))
        contentValues.put(Table.COL_BASIC_PERFORMANCE, jsonSerializer.toJson(aircraft.basicPerformance))
        contentValues.put(Table.COL_MASS_BALANCE, jsonSerializer.toJson(aircraft.massBalance))

        val db = db.writableDatabase
        // The update matches on aircraft_id alone, not on user email, so an existing row with this
        // id is overwritten, including its user_email, whichever email it was stored under.
        val rowsUpdated = db.update(Table.NAME, contentValues, "${Table.COL_AIRCRAFT_ID}=?", arrayOf(aircraft.aircraftId))
        // Zero rows updated means no row has this id yet, so a new one is inserted; with
        // aircraft_id as the primary key, this update-then-insert order keeps one row per id.
        if (rowsUpdated == 0) {
            db.insert(Table.NAME, null, contentValues)
        }
    }

    /**
     * Creates the base table and then replays every upgrade step from version 2 onward, so a fresh
     * database ends up with the same columns as an upgraded one. Here the version-18 step does
     * nothing because of IF NOT EXISTS, and the version-31 step adds manufacturer, model and mb.
     */
    fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_TABLE)
        onUpgrade(db, 1)
    }

    /**
     * Applies each schema step whose version is above oldVersion and no higher than 70, in
     * ascending order. For example, oldVersion 20 runs only the version-31 step, and oldVersion 31
     * or higher runs nothing. No step may run twice on one database, since SQLite rejects ALTER
     * TABLE ADD for a column that already exists. A step for a new version needs its own case here
     * and an upper bound at least that high.
     */
    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int) {
        for (version in (oldVersion + 1)..70) {
            when (version) {
                // IF NOT EXISTS makes this step harmless when the table was already created.
                18 -> {
                    db.execSQL(SQL_CREATE_TABLE)
                }
                // These three columns are absent from SQL_CREATE_TABLE and are added here as
                // nullable TEXT with no default.
                31 -> {
                    db.execSQL("ALTER TABLE ${Table.NAME} ADD ${Table.COL_MANUFACTURER} TEXT")
                    db.execSQL("ALTER TABLE ${Table.NAME} ADD ${Table.COL_MODEL} TEXT")
                    db.execSQL("ALTER TABLE ${Table.NAME} ADD ${Table.COL_MASS_BALANCE} TEXT")
                }

            }
        }
    }

    companion object {

        //language=SQL
        @JvmField
        val SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS ${Table.NAME}\n" +
                    "(\n" +
                    "    ${Table.COL_AIRCRAFT_ID} TEXT PRIMARY KEY,\n" +
                    "    ${Table.COL_USER_EMAIL} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_ICAO_TYPE} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_TAIL_NUMBER} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_REFERENCE} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_OWNER_ID} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_CLASS} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_SPEED} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_EQUIPMENT} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_WTC} TEXT DEFAULT 0,\n" +
                    "    ${Table.COL_FLIGHT_LEVEL} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_FUEL} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_ARCHIVED} INTEGER DEFAULT 0,\n" +
                    "    ${Table.COL_FIELD_18} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_FIELD_19} TEXT DEFAULT '',\n" +
                    "    ${Table.COL_BASIC_PERFORMANCE} TEXT DEFAULT ''\n" +
                    ")"

        /**
         * Unarchived aircraft for one user, whose email binds to the only placeholder, sorted by
         * tail number.
         */
        @JvmField
        val SQL_GET_ALL_NOT_ARCHIVED_AIRCRAFT =
            "SELECT\n" +
                    "    ${Table.COL_AIRCRAFT_ID},\n" +
                    "    ${Table.COL_MANUFACTURER},\n" +
                    "    ${Table.COL_MODEL},\n" +
                    "    ${Table.COL_ICAO_TYPE},\n" +
                    "    ${Table.COL_TAIL_NUMBER},\n" +
                    "    ${Table.COL_REFERENCE},\n" +
                    "    ${Table.COL_OWNER_ID},\n" +
                    "    ${Table.COL_CLASS},\n" +
                    "    ${Table.COL_SPEED},\n" +
                    "    ${Table.COL_EQUIPMENT},\n" +
                    "    ${Table.COL_WTC},\n" +
                    "    ${Table.COL_FLIGHT_LEVEL},\n" +
                    "    ${Table.COL_FUEL},\n" +
                    "    ${Table.COL_ARCHIVED}, \n" +
                    "    ${Table.COL_FIELD_18},\n" +
                    "    ${Table.COL_FIELD_19},\n" +
                    "    ${Table.COL_BASIC_PERFORMANCE},\n" +
                    "    ${Table.COL_MASS_BALANCE}\n" +
                    "FROM ${Table.NAME}\n" +
                    "WHERE ${Table.COL_USER_EMAIL}=? AND ${Table.COL_ARCHIVED}=0\n" +
                    "ORDER BY ${Table.COL_TAIL_NUMBER}"

        /**
         * The first column compares aircraft_id with the first placeholder, giving 1 for the
         * matching row and 0 for the rest, so sorting it DESC puts the match first and tail number
         * orders the rest. For example, with ids a1, a2 and a3 having tails N2, N1 and N3, and a3
         * bound, the rows come back as a3, a2, a1.
         */
        @JvmField
        val SQL_GET_ALL_NOT_ARCHIVED_AIRCRAFT_LAST_USED =
            "SELECT\n" +
                    "    ${Table.COL_AIRCRAFT_ID}=? AS sortOrder,\n" +
                    "    ${Table.COL_AIRCRAFT_ID},\n" +
                    "    ${Table.COL_MANUFACTURER},\n" +
                    "    ${Table.COL_MODEL},\n" +
                    "    ${Table.COL_ICAO_TYPE},\n" +
                    "    ${Table.COL_TAIL_NUMBER},\n" +
                    "    ${Table.COL_REFERENCE},\n" +
                    "    ${Table.COL_OWNER_ID},\n" +
                    "    ${Table.COL_CLASS},\n" +
                    "    ${Table.COL_SPEED},\n" +
                    "    ${Table.COL_EQUIPMENT},\n" +
                    "    ${Table.COL_WTC},\n" +
                    "    ${Table.COL_FLIGHT_LEVEL},\n" +
                    "    ${Table.COL_FUEL},\n" +
                    "    ${Table.COL_ARCHIVED}, \n" +
                    "    ${Table.COL_FIELD_18},\n" +
                    "    ${Table.COL_FIELD_19},\n" +
                    "    ${Table.COL_BASIC_PERFORMANCE},\n" +
                    "    ${Table.COL_MASS_BALANCE}\n" +
                    "FROM ${Table.NAME}\n" +
                    "WHERE ${Table.COL_USER_EMAIL}=? AND ${Table.COL_ARCHIVED}=0\n" +
                    "ORDER BY sortOrder DESC, ${Table.COL_TAIL_NUMBER}"

        /**
         * Placeholders bind aircraft id first, then user email.
         */
        @JvmField
        val SQL_GET_AIRCRAFT_BY_ID =
            "SELECT\n" +
                    "    ${Table.COL_AIRCRAFT_ID},\n" +
                    "    ${Table.COL_MANUFACTURER},\n" +
                    "    ${Table.COL_MODEL},\n" +
                    "    ${Table.COL_ICAO_TYPE},\n" +
                    "    ${Table.COL_TAIL_NUMBER},\n" +
                    "    ${Table.COL_REFERENCE},\n" +
                    "    ${Table.COL_OWNER_ID},\n" +
                    "    ${Table.COL_CLASS},\n" +
                    "    ${Table.COL_SPEED},\n" +
                    "    ${Table.COL_EQUIPMENT},\n" +
                    "    ${Table.COL_WTC},\n" +
                    "    ${Table.COL_FLIGHT_LEVEL},\n" +
                    "    ${Table.COL_FUEL},\n" +
                    "    ${Table.COL_ARCHIVED}, \n" +
                    "    ${Table.COL_FIELD_18},\n" +
                    "    ${Table.COL_FIELD_19},\n" +
                    "    ${Table.COL_BASIC_PERFORMANCE},\n" +
                    "    ${Table.COL_MASS_BALANCE}\n" +
                    "FROM ${Table.NAME}\n" +
                    "WHERE ${Table.COL_AIRCRAFT_ID}=? AND ${Table.COL_USER_EMAIL}=?"

        /**
         * Same statement that clearAircraft builds inline.
         */
        @JvmField
        val SQL_DELETE_AIRCRAFT =
            "DELETE\n" +
                    "FROM ${Table.NAME} \n" +
                    "WHERE ${Table.COL_USER_EMAIL}=?"
    }

}
