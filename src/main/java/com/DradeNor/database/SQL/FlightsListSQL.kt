/*
 * Builds and runs read-only SQLite queries that list one user's flight plans for four plan types,
 * joining each plan with its departure and destination airports and its aircraft. getFlightsByType
 * and getFlightsByTypeAndSearch fill placeholder tokens in a query template with a status
 * condition, a sort order, the quote-escaped email and, for search, a match condition. They then
 * walk the cursor, look up column positions once into ColumnsIndexes, and turn each row into a
 * PlanDataWithHeader, parsing field_18 and field_19 from JSON with the shared Gson and
 * F18Deserializer. For dated types the query also yields one header row per year and month, and
 * that row shares a headerId with the month's flights. getFlightPlansForMapSpinner instead binds
 * the email as a parameter and maps rows to PlanData through FlightPlanSQL.
 */
package com.DradeNor.database.SQL

import android.annotation.TargetApi
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import apinew.jobs.plans.AbstractPlansJob
import apinew.jobs.plans.AbstractPlansJob.Type
import apinew.model.Field18
import apinew.model.Field19
import apinew.rest.converter.F18Deserializer
import com.DradeNor.activity.plans.model.PlanDataWithHeader
import com.DradeNor.database.model.plan.PlanData
import com.google.gson.Gson
import com.google.gson.JsonElement
import utils.LogUtils

/**
 * Holds no state besides the helper; every query method opens readableDatabase itself and closes
 * its cursor before returning.
 */
class FlightsListSQL(val db: SQLiteOpenHelper) {

  /**
   * Column positions for one query's cursor, resolved once so rows are not looked up by name each
   * time. Values come from Cursor.getColumnIndex, which gives -1 for a name the result lacks. The
   * constructor is positional, so initColumnsIndexes must pass its lookups in exactly this order,
   * or fields silently read the wrong column.
   */
  class ColumnsIndexes(
      val colIndexIsHeader: Int,
      val colIndexHeaderId: Int,
      val colIndexFormattedDate: Int,
      val colIndexAircraftICAOType: Int,
      val colIndexAircraftTailNumber: Int,
      val colIndexFlightPk: Int,
      val colIndexFlightId: Int,
      val colIndexFlightInternalId: Int,
      val colIndexFlightStatus: Int,
      val colIndexFlightStage: Int,
      val colIndexFlightDOF: Int,
      val colIndexFlightEET: Int,
      val colIndexFlightEOBT: Int,
      val colIndexFlightDistance: Int,
      val colIndexFlightCTOT: Int,
      val colIndexFlightDelay: Int,
      val colIndexFlightLevel: Int,
      val colIndexFlightNumber: Int,
      val colIndexFlightRules: Int,
      val colIndexFlightField18: Int,
      val colIndexFlightField19: Int,
      val colIndexFlightLabel: Int,
      val colIndexADEP: Int,
      val colIndexADES: Int,
      val colIndexADEPName: Int,
      val colIndexADESName: Int,
      val colIndexADEP_IATA: Int,
      val colIndexADES_IATA: Int,
      val colIndexADEPTimeZone: Int,
      val colIndexADESTimeZone: Int,
      val colIndexAlternate1: Int,
      val colIndexAlternate2: Int)

  companion object {
    /**
     * Log tag for every LogUtils call in this class.
     */
    @JvmField
    val TAG: String = FlightsListSQL::class.java.simpleName

    /**
     * One Gson instance shared by all instances, used to turn the field_18 and field_19 JSON text
     * into objects for each row.
     */
    @JvmField
    val gson = Gson()
    /**
     * Shared deserializer that builds Field18 from the JsonElement that Gson parses out of
     * field_18.
     */
    @JvmField
    val f18Deserializer = F18Deserializer()

    /**
     * Set to 1 on month header rows and 0 on flight rows; the reader treats only the value 1 as a
     * header.
     */
    const val CURSOR_COL_IS_HEADER = "header"
    /**
     * Two-character month taken from characters 3–4 of dof, for example '03' from '240315'.
     */
    const val CURSOR_COL_MONTH = "month"
    /**
     * Built as ' 20' plus the first two characters of dof, so it keeps a leading space: '240315'
     * gives ' 2024'.
     */
    const val CURSOR_COL_YEAR = "year"
    /**
     * Display label for header rows, such as 'March 2024' for dof '240315', and an empty string on
     * flight rows and templates.
     */
    const val CURSOR_COL_FORMATTED_DATE = "format_date"
    /**
     * Computed as year * 1000 + month. SQLite turns the text operands into numbers, so ' 2024' and
     * '03' give 2024003. Header and flight rows of the same month get the same value; templates
     * get -1.
     */
    const val CURSOR_COL_HEADER_ID = "headerId"

    /**
     * Airport names from the airports join. In the API_21 queries, when the joined name is missing
     * or empty, the name is taken from field_18 instead.
     */
    const val CURSOR_COL_ADEP_NAME = "adepName"
    const val CURSOR_COL_ADES_NAME = "adesName"
    const val CURSOR_COL_ADEP_IATA = "adepIata"
    const val CURSOR_COL_ADES_IATA = "adesIata"
    /**
     * Time zones from the airports join; the template queries set both to empty strings.
     */
    const val CURSOR_COL_ADEP_TZ = "adepTimeZone"
    const val CURSOR_COL_ADES_TZ = "adesTimeZone"

    /**
     * Coordinates cut out of the field_18 text. Only the API_21 queries produce these, and
     * SQL_SEARCH_CONDITION matches against them.
     */
    const val CURSOR_COL_ADEP_LAT = "adepLat"
    const val CURSOR_COL_ADEP_LON = "adepLon"
    const val CURSOR_COL_ADES_LAT = "adesLat"
    const val CURSOR_COL_ADES_LON = "adesLon"

    /**
     * Tokens in the query templates that String.replace swaps for real SQL, replacing every
     * occurrence, so a token used in both union branches is filled in both.
     */
    const val REPLACEMENT_USER_EMAIL = "[USER_EMAIL]"
    const val REPLACEMENT_SORT_ORDER = "[SORT_ORDER]"
    const val REPLACEMENT_FLIGHT_TYPE_CONDITION = "[FLIGHT_TYPE]"

    /**
     * Each branch of the union reads the same filtered and joined flight rows. The first emits one
     * row per flight with header 0. The second carries GROUP BY, which binds to that branch only,
     * so it collapses the rows to one header row per year and month, with header 1 and a month
     * name. The non-aggregated columns of that header row come from one of the month's flights.
     * ORDER BY applies to the whole union, so the sort order must put headers next to their month,
     * as each dated order does with year, month, header DESC.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_GET_ALL_FLIGHTS =
        "SELECT \n" +
            "    *, \n" +
            "    $CURSOR_COL_YEAR * 1000 + $CURSOR_COL_MONTH $CURSOR_COL_HEADER_ID \n" +
            "FROM ( \n" +
            "    SELECT \n" +
            "        0 $CURSOR_COL_IS_HEADER, \n" +
            "        SUBSTR(dof, 3, 2) $CURSOR_COL_MONTH, \n" +
            "        ' 20' || SUBSTR(dof, 1, 2) $CURSOR_COL_YEAR, \n" +
            "        '' $CURSOR_COL_FORMATTED_DATE, \n" +
            "        arpAdep.name $CURSOR_COL_ADEP_NAME, \n" +
            "        arpAdes.name $CURSOR_COL_ADES_NAME, \n" +
            "        arpAdep.iata $CURSOR_COL_ADEP_IATA, \n" +
            "        arpAdes.iata $CURSOR_COL_ADES_IATA, \n" +
            "        arpAdep.time_zone $CURSOR_COL_ADEP_TZ, \n" +
            "        arpAdes.time_zone $CURSOR_COL_ADES_TZ, \n" +
            "        aircraft.tail_number, \n" +
            "        aircraft.icao_type, \n" +
            "        flight_plan.* \n" +
            "    FROM flight_plan \n" +
            "    LEFT JOIN airports arpAdep ON arpAdep.icao = flight_plan.adep \n" +
            "    LEFT JOIN airports arpAdes ON arpAdes.icao = flight_plan.ades \n" +
            "    LEFT JOIN aircraft ON aircraft.aircraft_id = flight_plan.aircraft_id \n" +
            "    WHERE flight_plan.user_email = '[USER_EMAIL]' AND mark_for_delete !=1 \n" +
            "        AND [FLIGHT_TYPE] \n" +
            ") \n" +
            "UNION ALL \n" +
            "SELECT \n" +
            "    *, \n" +
            "    $CURSOR_COL_YEAR * 1000 + $CURSOR_COL_MONTH $CURSOR_COL_HEADER_ID \n" +
            "FROM ( \n" +
            "    SELECT \n" +
            "        1 $CURSOR_COL_IS_HEADER, \n" +
            "        SUBSTR(dof, 3, 2) $CURSOR_COL_MONTH, \n" +
            "        ' 20' || SUBSTR(dof, 1, 2) $CURSOR_COL_YEAR, \n" +
            "        CASE SUBSTR(dof, 3, 2) \n" +
            "            WHEN '01' THEN 'January' \n" +
            "            WHEN '02' THEN 'February' \n" +
            "            WHEN '03' THEN 'March' \n" +
            "            WHEN '04' THEN 'April' \n" +
            "            WHEN '05' THEN 'May' \n" +
            "            WHEN '06' THEN 'June' \n" +
            "            WHEN '07' THEN 'July' \n" +
            "            WHEN '08' THEN 'August' \n" +
            "            WHEN '09' THEN 'September' \n" +
            "            WHEN '10' THEN 'October' \n" +
            "            WHEN '11' THEN 'November' \n" +
            "            WHEN '12' THEN 'December' \n" +
            "            ELSE '' END || ' 20' || SUBSTR(DOF, 1, 2) $CURSOR_COL_FORMATTED_DATE, \n" +
            "        arpAdep.name $CURSOR_COL_ADEP_NAME, \n" +
            "        arpAdes.name $CURSOR_COL_ADES_NAME, \n" +
            "        arpAdep.iata $CURSOR_COL_ADEP_IATA, \n" +
            "        arpAdes.iata $CURSOR_COL_ADES_IATA, \n" +
            "        arpAdep.time_zone $CURSOR_COL_ADEP_TZ, \n" +
            "        arpAdes.time_zone $CURSOR_COL_ADES_TZ, \n" +
            "        aircraft.tail_number, \n" +
            "        aircraft.icao_type, \n" +
            "        flight_plan.* \n" +
            "    FROM flight_plan \n" +
            "    LEFT JOIN airports arpAdep ON arpAdep.icao = flight_plan.adep \n" +
            "    LEFT JOIN airports arpAdes ON arpAdes.icao = flight_plan.ades \n" +
            "    LEFT JOIN aircraft ON aircraft.aircraft_id = flight_plan.aircraft_id\n" +
            "    WHERE flight_plan.user_email = '[USER_EMAIL]' AND mark_for_delete !=1 \n" +
            "        AND [FLIGHT_TYPE] \n" +
            ") \n" +
            "GROUP BY year, month \n" +
            "ORDER BY [SORT_ORDER]"

    /**
     * Templates get no header rows. The outer SELECT adds constant header, headerId, date and
     * time-zone columns, so the cursor offers every name initColumnsIndexes looks up, the same as
     * in the dated query.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_GET_ALL_TEMPLATE_FLIGHTS =
        "SELECT \n" +
            "    *, \n" +
            "    0 $CURSOR_COL_IS_HEADER,\n" +
            "    -1 $CURSOR_COL_HEADER_ID,\n" +
            "    '' $CURSOR_COL_MONTH,\n" +
            "    '' $CURSOR_COL_YEAR,\n" +
            "    '' $CURSOR_COL_FORMATTED_DATE,\n" +
            "    '' $CURSOR_COL_ADEP_TZ,\n" +
            "    '' $CURSOR_COL_ADES_TZ \n" +
            "FROM ( \n" +
            "    SELECT \n" +
            "        arpAdep.name $CURSOR_COL_ADEP_NAME, \n" +
            "        arpAdes.name $CURSOR_COL_ADES_NAME, \n" +
            "        arpAdep.iata $CURSOR_COL_ADEP_IATA, \n" +
            "        arpAdes.iata $CURSOR_COL_ADES_IATA, \n" +
            "        aircraft.tail_number, \n" +
            "        aircraft.icao_type, \n" +
            "        flight_plan.* \n" +
            "    FROM flight_plan \n" +
            "    LEFT JOIN airports arpAdep ON arpAdep.icao = flight_plan.adep \n" +
            "    LEFT JOIN airports arpAdes ON arpAdes.icao = flight_plan.ades \n" +
            "    LEFT JOIN aircraft ON aircraft.aircraft_id = flight_plan.aircraft_id \n" +
            "    WHERE flight_plan.user_email = '[USER_EMAIL]' AND mark_for_delete !=1 \n" +
            "        AND [FLIGHT_TYPE] \n" +
            ") \n" +
            "ORDER BY [SORT_ORDER] "

    // sql for plans for Map's Toolbar spinner
    @JvmField
    val SQL_GET_ALL_FLIGHTS_FOR_MAP_SPINNER =
            ("\n            SELECT ${FlightPlanSQL.SQL_ALL_COLUMNS}, 1 sort \n" +
            "            FROM( \n" +
            "                SELECT ${FlightPlanSQL.SQL_ALL_COLUMNS} \n" +
            "                FROM  flight_plan \n" +
            "                WHERE user_email =? AND mark_for_delete !=1 AND status = 'active' \n" +
            "                ORDER BY dof DESC, eobt DESC \n" +
            "            ) ALIAS_ACTIVE \n" +
            "            UNION ALL \n" +
            "            SELECT ${FlightPlanSQL.SQL_ALL_COLUMNS}, 2 sort \n" +
            "            FROM( \n" +
            "                SELECT ${FlightPlanSQL.SQL_ALL_COLUMNS} \n" +
            "                FROM flight_plan \n" +
            "                WHERE user_email =? AND mark_for_delete !=1 AND (status = 'draft' OR (status = 'favourite' AND stage = 'draft'))\n" +
            "                ORDER BY dof DESC, eobt DESC \n" +
            "            ) ALIAS_DRAFT \n" +
            "            UNION ALL \n" +
            "            SELECT ${FlightPlanSQL.SQL_ALL_COLUMNS}, 3 sort \n" +
            "            FROM( \n" +
            "                SELECT ${FlightPlanSQL.SQL_ALL_COLUMNS} \n" +
            "                FROM flight_plan \n" +
            "                WHERE user_email =? AND mark_for_delete !=1 AND status = 'favourite' AND stage NOT LIKE 'draft'\n" +
            "                ORDER BY dof DESC, eobt DESC \n" +
            "            ) ALIAS_HISTORIC \n" +
            "            UNION ALL \n" +
            "            SELECT ${FlightPlanSQL.SQL_ALL_COLUMNS}, 4 sort \n" +
            "            FROM( \n" +
            "                SELECT ${FlightPlanSQL.SQL_ALL_COLUMNS} \n" +
            "                FROM flight_plan \n" +
            "                WHERE user_email =? AND mark_for_delete !=1 AND status = 'template'\n" +
            "                ORDER BY dof DESC, eobt DESC \n" +
            "            ) ALIAS_HISTORIC \n" +
            "            ORDER BY sort\n        ")
            .trimIndent()


    /**
     * Token inside SQL_SEARCH_CONDITION that is replaced by the escaped search text.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val REPLACEMENT_SEARCH_QUERY = "[REPLACEMENT_SEARCH_QUERY]"

    /**
     * Token in the API_21 queries that is replaced by the filled-in SQL_SEARCH_CONDITION.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val REPLACEMENT_SEARCH_CONDITION = "[REPLACEMENT_SEARCH_CONDITION]"

    /**
     * Codes, IATA codes and coordinates match by prefix, while airport names and the label match
     * anywhere. For example, the search 'EG' finds adep 'EGLL'. The lat/lon pairs are also matched
     * joined by a space, so '5130N 00012W' can match. The condition names the aliases computed
     * inside the API_21 'main' query, so it is only substituted into those templates.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_SEARCH_CONDITION = "(\n" +
        "    adep LIKE '$REPLACEMENT_SEARCH_QUERY%' OR ades LIKE '$REPLACEMENT_SEARCH_QUERY%' OR \n" +
        "    adepIata LIKE '$REPLACEMENT_SEARCH_QUERY%' OR adesIata LIKE '$REPLACEMENT_SEARCH_QUERY%' OR \n" +
        "    adepName LIKE '%$REPLACEMENT_SEARCH_QUERY%' OR adesName LIKE '%$REPLACEMENT_SEARCH_QUERY%' OR \n" +
        "    adesLat LIKE '$REPLACEMENT_SEARCH_QUERY%' OR adesLon LIKE '$REPLACEMENT_SEARCH_QUERY%' OR \n" +
        "    adepLat LIKE '$REPLACEMENT_SEARCH_QUERY%' OR adepLon LIKE '$REPLACEMENT_SEARCH_QUERY%' OR \n" +
        "    (adesLat || ' ' || adesLon) LIKE '$REPLACEMENT_SEARCH_QUERY%' OR \n" +
        "    (adepLat || ' ' || adepLon) LIKE '$REPLACEMENT_SEARCH_QUERY%' OR \n" +
        "    plan_label LIKE '%$REPLACEMENT_SEARCH_QUERY%' \n" +
        ")"

    /**
     * Drafts include favourites whose stage is 'draft'; the historic condition below takes the
     * remaining favourites, so the two split favourites by stage.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_CONDITION_FLIGHT_TYPE_DRAFT = "(status = 'draft' OR (status = 'favourite' AND stage = 'draft'))"

    /**
     * Favourite plans whose stage is not 'draft'.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_CONDITION_FLIGHT_TYPE_HISTORIC = "status = 'favourite' AND stage NOT LIKE 'draft'"

    /**
     * Plans with status 'active'.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_CONDITION_FLIGHT_TYPE_ACTIVE = "status = 'active'"

    /**
     * Plans with status 'template'; used only with the template queries, which have no header
     * rows.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_CONDITION_FLIGHT_TYPE_TEMPLATE = "status = 'template'"

    /**
     * Newest month first. header DESC puts the month's header row (1) ahead of its flights (0),
     * then flights run newest dof and eobt first.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_ORDER_FLIGHT_TYPE_DRAFT = "year DESC, month DESC, header DESC, dof DESC, eobt DESC"

    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_ORDER_FLIGHT_TYPE_HISTORIC = "year DESC, month DESC, header DESC, dof DESC, eobt DESC"

    /**
     * Active plans run oldest month first, header still leading each month, then earliest dof and
     * eobt first.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_ORDER_FLIGHT_TYPE_ACTIVE = "year ASC, month ASC, header DESC, dof ASC, eobt ASC"

    /**
     * Templates have no year or month, so they are sorted only by their update_at column, most
     * recent first.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val SQL_ORDER_FLIGHT_TYPE_TEMPLATE = "update_at DESC"

    /**
     * The WITH main block filters, joins and computes coordinates and fallback names once, and
     * both union branches then select from it. Coordinates are cut from fixed offsets after the
     * key's opening quote. For a value '513045N0001230W', lat takes 4 characters plus the
     * character at +6, giving '5130N', and lon takes 5 characters from +7 plus the character at
     * +14, giving '00012W'. DEPNAME and DESTNAME are read up to the next double quote. Rows
     * without the key get ''. headerId here is written inline; || binds tighter than * and +, so
     * it gives the same value as the older query.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val API_21_SQL_GET_ALL_FLIGHTS =
            "WITH main AS ( \n" +
            "    SELECT \n" +
            "        CASE WHEN instr(flight_plan.field_18, '\"DESTCOORDS\":\"') > 0 \n" +
            "            THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTCOORDS\":\"') + length('\"DESTCOORDS\":\"'), 4) \n" +
            "                || substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTCOORDS\":\"') + length('\"DESTCOORDS\":\"') + 6, 1) \n" +
            "            ELSE '' END $CURSOR_COL_ADES_LAT, \n" +
            "        CASE WHEN instr(flight_plan.field_18, '\"DESTCOORDS\":\"') > 0 \n" +
            "            THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTCOORDS\":\"') + length('\"DESTCOORDS\":\"') + 7, 5) \n" +
            "                || substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTCOORDS\":\"') + length('\"DESTCOORDS\":\"') + 14, 1) \n" +
            "            ELSE '' END $CURSOR_COL_ADES_LON, \n" +
            "        CASE WHEN instr(flight_plan.field_18, '\"DEPCOORDS\":\"') > 0 \n" +
            "            THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPCOORDS\":\"') + length('\"DEPCOORDS\":\"'), 4) \n" +
            "                || substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPCOORDS\":\"') + length('\"DEPCOORDS\":\"') + 6, 1) \n" +
            "            ELSE '' END $CURSOR_COL_ADEP_LAT, \n" +
            "        CASE WHEN instr(flight_plan.field_18, '\"DEPCOORDS\":\"') > 0 \n" +
            "            THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPCOORDS\":\"') + length('\"DEPCOORDS\":\"') + 7, 5) \n" +
            "                || substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPCOORDS\":\"') + length('\"DEPCOORDS\":\"') + 14, 1) \n" +
            "            ELSE '' END $CURSOR_COL_ADEP_LON, \n" +
            "        CASE WHEN length(arpAdep.name) > 0 \n" +
            "            THEN arpAdep.name \n" +
            "            ELSE CASE WHEN instr(flight_plan.field_18, '\"DEPNAME\":\"') > 0 \n" +
            "                THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPNAME\":\"') + length('\"DEPNAME\":\"'), instr(substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPNAME\":\"') + length('\"DEPNAME\":\"') ), '\"') - 1) \n" +
            "                ELSE '' END END $CURSOR_COL_ADEP_NAME, \n" +
            "        CASE WHEN length(arpAdes.name) > 0 \n" +
            "            THEN arpAdes.name \n" +
            "            ELSE CASE WHEN instr(flight_plan.field_18, '\"DESTNAME\":\"') > 0 \n" +
            "                THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTNAME\":\"') + length('\"DESTNAME\":\"'), instr(substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTNAME\":\"') + length('\"DESTNAME\":\"') ), '\"') - 1) \n" +
            "                ELSE '' END END $CURSOR_COL_ADES_NAME, \n" +
            "        arpAdep.iata $CURSOR_COL_ADEP_IATA, \n" +
            "        arpAdes.iata $CURSOR_COL_ADES_IATA, \n" +
            "        arpAdep.time_zone $CURSOR_COL_ADEP_TZ, \n" +
            "        arpAdes.time_zone $CURSOR_COL_ADES_TZ, \n" +
            "        aircraft.tail_number, \n" +
            "        aircraft.icao_type, \n" +
            "        flight_plan.* \n" +
            "    FROM flight_plan \n" +
            "    LEFT JOIN airports arpAdep ON arpAdep.icao = flight_plan.adep \n" +
            "    LEFT JOIN airports arpAdes ON arpAdes.icao = flight_plan.ades \n" +
            "    LEFT JOIN aircraft ON aircraft.aircraft_id = flight_plan.aircraft_id \n" +
            "    WHERE flight_plan.user_email = '$REPLACEMENT_USER_EMAIL' AND mark_for_delete !=1 \n" +
            "        AND $REPLACEMENT_FLIGHT_TYPE_CONDITION AND $REPLACEMENT_SEARCH_CONDITION \n" +
            "    ) \n" +
            "    SELECT \n" +
            "        0 $CURSOR_COL_IS_HEADER, \n" +
            "        SUBSTR(dof, 3, 2) $CURSOR_COL_MONTH, \n" +
            "        ' 20' || SUBSTR(dof, 1, 2) $CURSOR_COL_YEAR, \n" +
            "        '' $CURSOR_COL_FORMATTED_DATE, \n" +
            "        ' 20' || SUBSTR(dof, 1, 2)  * 1000 + SUBSTR(dof, 3, 2) $CURSOR_COL_HEADER_ID, \n" +
            "        * \n" +
            "    FROM main \n" +
            "    UNION ALL \n" +
            "    SELECT \n" +
            "        1 $CURSOR_COL_IS_HEADER, \n" +
            "        SUBSTR(dof, 3, 2) $CURSOR_COL_MONTH, \n" +
            "        ' 20' || SUBSTR(dof, 1, 2) $CURSOR_COL_YEAR, \n" +
            "        CASE SUBSTR(dof, 3, 2) \n" +
            "            WHEN '01' THEN 'January' \n" +
            "            WHEN '02' THEN 'February' \n" +
            "            WHEN '03' THEN 'March' \n" +
            "            WHEN '04' THEN 'April' \n" +
            "            WHEN '05' THEN 'May' \n" +
            "            WHEN '06' THEN 'June' \n" +
            "            WHEN '07' THEN 'July' \n" +
            "            WHEN '08' THEN 'August' \n" +
            "            WHEN '09' THEN 'September' \n" +
            "            WHEN '10' THEN 'October' \n" +
            "            WHEN '11' THEN 'November' \n" +
            "            WHEN '12' THEN 'December' \n" +
            "            ELSE '' END || ' 20' || SUBSTR(dof, 1, 2) $CURSOR_COL_FORMATTED_DATE, \n" +
            "        ' 20' || SUBSTR(dof, 1, 2)  * 1000 + SUBSTR(dof, 3, 2) $CURSOR_COL_HEADER_ID, \n" +
            "        * \n" +
            "    FROM main \n" +
            "    GROUP BY year, month \n" +
            "    ORDER BY [SORT_ORDER] "

    /**
     * Same main block as API_21_SQL_GET_ALL_TEMPLATE_FLIGHTS' dated counterpart, minus time zones.
     * The outer SELECT adds the constant non-header columns so the cursor layout matches the dated
     * query.
     */
    @Suppress("MemberVisibilityCanPrivate")
    const val API_21_SQL_GET_ALL_TEMPLATE_FLIGHTS =
            "WITH main AS ( \n" +
            "    SELECT \n" +
            "        CASE WHEN instr(flight_plan.field_18, '\"DESTCOORDS\":\"') > 0 \n" +
            "            THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTCOORDS\":\"') + length('\"DESTCOORDS\":\"'), 4) \n" +
            "                || substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTCOORDS\":\"') + length('\"DESTCOORDS\":\"') + 6, 1) \n" +
            "            ELSE '' END $CURSOR_COL_ADES_LAT,           \n" +
            "        CASE WHEN instr(flight_plan.field_18, '\"DESTCOORDS\":\"') > 0 \n" +
            "            THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTCOORDS\":\"') + length('\"DESTCOORDS\":\"') + 7, 5) \n" +
            "                || substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTCOORDS\":\"') + length('\"DESTCOORDS\":\"') + 14, 1) \n" +
            "            ELSE '' END $CURSOR_COL_ADES_LON, \n" +
            "        CASE WHEN instr(flight_plan.field_18, '\"DEPCOORDS\":\"') > 0 \n" +
            "            THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPCOORDS\":\"') + length('\"DEPCOORDS\":\"'), 4) \n" +
            "                || substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPCOORDS\":\"') + length('\"DEPCOORDS\":\"') + 6, 1) \n" +
            "            ELSE '' END $CURSOR_COL_ADEP_LAT, \n" +
            "        CASE WHEN instr(flight_plan.field_18, '\"DEPCOORDS\":\"') > 0 \n" +
            "            THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPCOORDS\":\"') + length('\"DEPCOORDS\":\"') + 7, 5) \n" +
            "                || substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPCOORDS\":\"') + length('\"DEPCOORDS\":\"') + 14, 1) \n" +
            "            ELSE '' END $CURSOR_COL_ADEP_LON,           \n" +
            "        CASE WHEN length(arpAdep.name) > 0 \n" +
            "            THEN arpAdep.name \n" +
            "            ELSE CASE WHEN instr(flight_plan.field_18, '\"DEPNAME\":\"') > 0 \n" +
            "                THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPNAME\":\"') + length('\"DEPNAME\":\"'), instr(substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DEPNAME\":\"') + length('\"DEPNAME\":\"') ), '\"') - 1) \n" +
            "                ELSE '' END \n" +
            "            END $CURSOR_COL_ADEP_NAME, \n" +
            "        CASE WHEN length(arpAdes.name) > 0 \n" +
            "            THEN arpAdes.name \n" +
            "            ELSE CASE WHEN instr(flight_plan.field_18, '\"DESTNAME\":\"') > 0 \n" +
            "                THEN substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTNAME\":\"') + length('\"DESTNAME\":\"'), instr(substr(flight_plan.field_18, instr(flight_plan.field_18, '\"DESTNAME\":\"') + length('\"DESTNAME\":\"') ), '\"') - 1) \n" +
            "                ELSE '' END \n" +
            "            END $CURSOR_COL_ADES_NAME, \n" +
            "        arpAdep.iata $CURSOR_COL_ADEP_IATA, \n" +
            "        arpAdes.iata $CURSOR_COL_ADES_IATA, \n" +
            "        aircraft.tail_number, \n" +
            "        aircraft.icao_type, \n" +
            "        flight_plan.* \n" +
            "    FROM flight_plan \n" +
            "    LEFT JOIN airports arpAdep ON arpAdep.icao = flight_plan.adep \n" +
            "    LEFT JOIN airports arpAdes ON arpAdes.icao = flight_plan.ades \n" +
            "    LEFT JOIN aircraft ON aircraft.aircraft_id = flight_plan.aircraft_id \n" +
            "    WHERE flight_plan.user_email = '$REPLACEMENT_USER_EMAIL' AND mark_for_delete !=1 \n" +
            "        AND $REPLACEMENT_FLIGHT_TYPE_CONDITION AND $REPLACEMENT_SEARCH_CONDITION \n" +
            ")\n" +
            "SELECT \n" +
            "    *, \n" +
            "    0 $CURSOR_COL_IS_HEADER,\n" +
            "    -1 $CURSOR_COL_HEADER_ID,\n" +
            "    '' $CURSOR_COL_MONTH,\n" +
            "    '' $CURSOR_COL_YEAR,\n" +
            "    '' $CURSOR_COL_FORMATTED_DATE,\n" +
            "    '' $CURSOR_COL_ADEP_TZ,\n" +
            "    '' $CURSOR_COL_ADES_TZ \n" +
            "FROM main \n" +
            "ORDER BY [SORT_ORDER] "
  }

  /**
   * @param type - type of flight list
   * @return list of flight plans
   */
  fun getFlightsByType(type: AbstractPlansJob.Type, userEmail: String): List<PlanDataWithHeader> {
    // Logs the inputs at debug level before the query is built.
    LogUtils.LOGD(TAG, "getFlightsByType(type:$type, userEmail:$userEmail)")

    // Chooses the template by type and fills the condition and sort order. The email's single
    // quotes are doubled so it stays inside its quoted SQL literal. The else branch throws before
    // the try below, so an unsupported type reaches the caller instead of producing an empty list.
    val sql = when (type) {
      Type.ACTIVE -> SQL_GET_ALL_FLIGHTS
          .replace(REPLACEMENT_FLIGHT_TYPE_CONDITION, SQL_CONDITION_FLIGHT_TYPE_ACTIVE)
          .replace(REPLACEMENT_SORT_ORDER, SQL_ORDER_FLIGHT_TYPE_ACTIVE)

      Type.DRAFTS -> SQL_GET_ALL_FLIGHTS
          .replace(REPLACEMENT_FLIGHT_TYPE_CONDITION, SQL_CONDITION_FLIGHT_TYPE_DRAFT)
          .replace(REPLACEMENT_SORT_ORDER, SQL_ORDER_FLIGHT_TYPE_DRAFT)

      Type.HISTORIC -> SQL_GET_ALL_FLIGHTS
          .replace(REPLACEMENT_FLIGHT_TYPE_CONDITION, SQL_CONDITION_FLIGHT_TYPE_HISTORIC)
          .replace(REPLACEMENT_SORT_ORDER, SQL_ORDER_FLIGHT_TYPE_HISTORIC)

      // Templates use the header-free query, so the returned list has no header entries.
      Type.TEMPLATES -> SQL_GET_ALL_TEMPLATE_FLIGHTS
          .replace(REPLACEMENT_FLIGHT_TYPE_CONDITION, SQL_CONDITION_FLIGHT_TYPE_TEMPLATE)
          .replace(REPLACEMENT_SORT_ORDER, SQL_ORDER_FLIGHT_TYPE_TEMPLATE)

      else -> throw IllegalArgumentException("Unknown AbstractPlansJob.Type: $type")
    }.replace(REPLACEMENT_USER_EMAIL, userEmail.replace("'", "''"))

    val plans: ArrayList<PlanDataWithHeader> = ArrayList()
    // Any failure while querying or reading is logged and swallowed. A row that cannot be read is
    // skipped, so the result may be partial, and an empty list can also mean nothing matched.
    try {
      // The SQL already holds every value, so rawQuery gets no bind arguments. use closes the
      // cursor even when reading throws.
      db.readableDatabase
          .rawQuery(sql, arrayOf())
          .use { cursor ->
            if (cursor.moveToFirst()) {
              // Indexes are resolved on the first row and reused for every later row; an empty
              // result never reaches this line.
              val columnsIndexes = initColumnsIndexes(cursor)
              // init data
              do {
                try {
                  // Header rows and flight rows go through the same reader, so a header row also
                  // needs readable flight columns from the row it was grouped from.
                  plans.add(cursor.initPlanDataWithHeaderFromCursor(columnsIndexes))
                } catch (e: Exception) {
                  LogUtils.LOGD(TAG, e.message)
                }
              } while (cursor.moveToNext())
            }
          }
    } catch (e: Exception) {
      LogUtils.LOGD(TAG, e.message)
    }
    // The count includes header rows as well as flights.
    LogUtils.LOGD(TAG, "getFlightsByType() count:${plans.size}")
    // Returns the collected list, which may be empty or partial.
    return plans
  }

  /**
   * @param type - type of flight list
   * @return list of flight plans
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  fun getFlightsByTypeAndSearch(type: AbstractPlansJob.Type, userEmail: String, searchString: String): List<PlanDataWithHeader> {
    // Logs the inputs, including the raw search text, before the query is built.
    LogUtils.LOGD(TAG, "getFlightsByTypeAndSearch(type:$type, userEmail:$userEmail, search: $searchString)")

    // Same type mapping as getFlightsByType but with the API_21 templates. After the email, the
    // search condition is filled in with its single quotes doubled, and the result replaces the
    // search token. The method itself makes no runtime check of the platform version.
    val sql = when (type) {
      Type.ACTIVE -> API_21_SQL_GET_ALL_FLIGHTS
          .replace(REPLACEMENT_FLIGHT_TYPE_CONDITION, SQL_CONDITION_FLIGHT_TYPE_ACTIVE)
          .replace(REPLACEMENT_SORT_ORDER, SQL_ORDER_FLIGHT_TYPE_ACTIVE)

      Type.DRAFTS -> API_21_SQL_GET_ALL_FLIGHTS
          .replace(REPLACEMENT_FLIGHT_TYPE_CONDITION, SQL_CONDITION_FLIGHT_TYPE_DRAFT)
          .replace(REPLACEMENT_SORT_ORDER, SQL_ORDER_FLIGHT_TYPE_DRAFT)

      Type.HISTORIC -> API_21_SQL_GET_ALL_FLIGHTS
          .replace(REPLACEMENT_FLIGHT_TYPE_CONDITION, SQL_CONDITION_FLIGHT_TYPE_HISTORIC)
          .replace(REPLACEMENT_SORT_ORDER, SQL_ORDER_FLIGHT_TYPE_HISTORIC)

      Type.TEMPLATES -> API_21_SQL_GET_ALL_TEMPLATE_FLIGHTS
          .replace(REPLACEMENT_FLIGHT_TYPE_CONDITION, SQL_CONDITION_FLIGHT_TYPE_TEMPLATE)
          .replace(REPLACEMENT_SORT_ORDER, SQL_ORDER_FLIGHT_TYPE_TEMPLATE)

      else -> throw IllegalArgumentException("Unknown AbstractPlansJob.Type: $type")
    }.replace(REPLACEMENT_USER_EMAIL, userEmail.replace("'", "''"))
        .replace(REPLACEMENT_SEARCH_CONDITION,
            SQL_SEARCH_CONDITION.replace(REPLACEMENT_SEARCH_QUERY, searchString.replace("'", "''")))

    val plans: ArrayList<PlanDataWithHeader> = ArrayList()
    // As in getFlightsByType, failures are logged, and rows that cannot be read are skipped.
    try {
      // No bind arguments, since the email and search text are already inlined; the cursor is
      // closed by use.
      db.readableDatabase
          .rawQuery(sql, arrayOf())
          .use { cursor ->
            if (cursor.moveToFirst()) {
              // Column positions are taken once from the first row; no rows means an empty list.
              val columnsIndexes = initColumnsIndexes(cursor)
              // init data
              do {
                try {
                  // Reads one row into a PlanDataWithHeader; rows that throw while being read are
                  // skipped.
                  plans.add(cursor.initPlanDataWithHeaderFromCursor(columnsIndexes))
                } catch (e: Exception) {
                  LogUtils.LOGD(TAG, e.message)
                }
              } while (cursor.moveToNext())
            }
          }
    } catch (e: Exception) {
      LogUtils.LOGD(TAG, e.message)
    }

    // Logged count covers both header and flight rows.
    LogUtils.LOGD(TAG, "getFlightsByTypeAndSearch() count:${plans.size}")
    // Returns the collected list, which may be empty or partial.
    return plans
  }

  /**
   * The lookups are passed positionally, so their order here must follow the ColumnsIndexes
   * constructor one to one. The names are result-column names or aliases, not table-qualified
   * names.
   */
  private fun initColumnsIndexes(cursor: Cursor): ColumnsIndexes = ColumnsIndexes(
      // other
      cursor.getColumnIndex(CURSOR_COL_IS_HEADER),
      cursor.getColumnIndex(CURSOR_COL_HEADER_ID),
      cursor.getColumnIndex(CURSOR_COL_FORMATTED_DATE),
      // aircraft
      cursor.getColumnIndex("icao_type"),
      cursor.getColumnIndex("tail_number"),
      // flight plan
      cursor.getColumnIndex("_pk"),
      cursor.getColumnIndex("pid"),
      cursor.getColumnIndex("ifplid"),
      cursor.getColumnIndex("status"),
      cursor.getColumnIndex("stage"),
      cursor.getColumnIndex("dof"),
      cursor.getColumnIndex("eet"),
      cursor.getColumnIndex("eobt"),
      cursor.getColumnIndex("distance"),
      cursor.getColumnIndex("ctot"),
      cursor.getColumnIndex("delay"),
      cursor.getColumnIndex("fl"),
      cursor.getColumnIndex("flight_no"),
      cursor.getColumnIndex("rules"),
      cursor.getColumnIndex("field_18"),
      cursor.getColumnIndex("field_19"),
      cursor.getColumnIndex("plan_label"),
      cursor.getColumnIndex("adep"),
      cursor.getColumnIndex("ades"),
      // airports
      cursor.getColumnIndex(CURSOR_COL_ADEP_NAME),
      cursor.getColumnIndex(CURSOR_COL_ADES_NAME),
      cursor.getColumnIndex(CURSOR_COL_ADEP_IATA),
      cursor.getColumnIndex(CURSOR_COL_ADES_IATA),
      cursor.getColumnIndex(CURSOR_COL_ADEP_TZ),
      cursor.getColumnIndex(CURSOR_COL_ADES_TZ),
      // alternates
      cursor.getColumnIndex("alt1"),
      cursor.getColumnIndex("alt2"))

  /**
   * Reads the current row only. It throws, rather than returning a partial object, when a required
   * column is NULL or the JSON cannot be read, and both callers catch that per row.
   */
  private fun Cursor.initPlanDataWithHeaderFromCursor(i: ColumnsIndexes): PlanDataWithHeader {

    // field_18 text is parsed to a generic JsonElement first, then handed to F18Deserializer to
    // build Field18.
    val field18: Field18 = f18Deserializer.deserialize(
        gson.fromJson(getString(i.colIndexFlightField18), JsonElement::class.java), Field18::class.java, null)
    // When field_19 is NULL, Gson returns null, and the later read of field19.c throws, so such a
    // row is skipped.
    val field19 = gson.fromJson(getString(i.colIndexFlightField19), Field19::class.java)
    // Only the value 1 marks a header; template rows carry 0.
    val isHeader = getInt(i.colIndexIsHeader) == 1
    val formattedDate: String? = getString(i.colIndexFormattedDate)
    // Header and flight rows of one month share this value, for example 2024003; templates give
    // -1.
    val headerId: Int = getInt(i.colIndexHeaderId)

    // Primary key from the flight_plan table's _pk column.
    val pk: Int = getInt(i.colIndexFlightPk)
    val pid: String? = getString(i.colIndexFlightId)
    val ifplId: String? = getString(i.colIndexFlightInternalId)
    // Declared non-null, so a NULL in status, stage, adep, ades, dof, eet, eobt, distance, fl or
    // rules throws here. The caller then logs it and skips this row.
    val status: String = getString(i.colIndexFlightStatus)
    val stage: String = getString(i.colIndexFlightStage)

    val adep: String = getString(i.colIndexADEP)
    val ades: String = getString(i.colIndexADES)
    // Alternates may be NULL and are passed through as nulls.
    val alternate1: String? = getString(i.colIndexAlternate1)
    val alternate2: String? = getString(i.colIndexAlternate2)

    val dof: String = getString(i.colIndexFlightDOF)
    val eet: String = getString(i.colIndexFlightEET)
    val eobt: String = getString(i.colIndexFlightEOBT)
    val distance: String = getString(i.colIndexFlightDistance)
    // CTOT, delay and flight number are nullable and passed as read.
    val ctot: String? = getString(i.colIndexFlightCTOT)
    val delay: String? = getString(i.colIndexFlightDelay)
    val fl: String = getString(i.colIndexFlightLevel)
    val flightNo: String? = getString(i.colIndexFlightNumber)
    val rules: String = getString(i.colIndexFlightRules)
    // strips leading and trailing characters up to and including the space
    val label: String = (getString(i.colIndexFlightLabel) ?: "").trim { it <= ' ' }

    // Names may be NULL when no airport matched the join; in the API_21 queries they are '' when
    // neither the join nor field_18 supplies one.
    val adepName: String? = getString(i.colIndexADEPName)
    val adesName: String? = getString(i.colIndexADESName)

    // IATA codes come only from the airports join and are NULL when no airport matched.
    val adepIata: String? = getString(i.colIndexADEP_IATA)
    val adesIata: String? = getString(i.colIndexADES_IATA)

    // Aircraft columns are NULL when the plan has no matching aircraft row.
    val icao_type: String? = getString(i.colIndexAircraftICAOType)
    val tail_number: String? = getString(i.colIndexAircraftTailNumber)

    // Template queries put empty strings here, not NULL.
    val adepTimeZone: String? = getString(i.colIndexADEPTimeZone)
    val addesTimeZone: String? = getString(i.colIndexADESTimeZone)


    // Coordinates and names taken from the parsed field_18 object, separate from the SQL-extracted
    // columns used for search.
    val depCoordinate: String? = field18.depCoordinate
    val depName: String? = field18.depName
    val destCoordinate: String? = field18.destCoordinate
    val destName: String? = field18.destName

    // The only value taken from Field19.
    val codeC: String? = field19.c

    // PlanDataWithHeader takes these positionally, so the argument order must follow its
    // constructor.
    return PlanDataWithHeader(
        isHeader, formattedDate, headerId,
        pk, pid, ifplId, status, stage,
        adep, ades, alternate1, alternate2,
        dof, eet, eobt, distance, ctot, delay,
        fl, flightNo, rules, label,
        adepName, adesName, adepIata, adesIata,
        tail_number, icao_type, adepTimeZone, addesTimeZone,
        depCoordinate, depName, destCoordinate, destName,
        codeC
    )
  }


  /**
   * Gets the user's flight plans of all types for the map spinner, ordered by type
   *
   * @param userEmail
   */
  fun getFlightPlansForMapSpinner(userEmail: String): List<PlanData> {
    // Logs the email before running the spinner query.
    LogUtils.LOGD(TAG, "getFlightPlans userEmail:$userEmail")
    // Stays empty if the query fails or matches nothing.
    val plansList: ArrayList<PlanData> = ArrayList()
    try {
      // The spinner query has four ? placeholders, one per status group, so the email is bound
      // four times. Its outer ORDER BY sort emits active plans first, then drafts, then favourites
      // not in draft stage, then templates.
      db.readableDatabase
          .rawQuery(SQL_GET_ALL_FLIGHTS_FOR_MAP_SPINNER, arrayOf(userEmail, userEmail, userEmail, userEmail))
          .use { cursor: Cursor ->
            if (cursor.moveToFirst()) {
              do {
                // Row mapping is delegated to FlightPlanSQL. Unlike the other two methods, a row
                // that fails here is not caught per row: the exception ends the loop, and the list
                // keeps only the rows read before it.
                val item = FlightPlanSQL.initPlanDataFromCursor(cursor)
                plansList.add(item)
              } while (cursor.moveToNext())
            }
          }
    } catch (e: Exception) {
      // Failures are logged and the list read so far is returned.
      LogUtils.LOGD(TAG, e.message)
    }
    // Returns the plans in the order the spinner query produced them.
    return plansList
  }

}
