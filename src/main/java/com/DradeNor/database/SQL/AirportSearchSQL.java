/*
 * Searches the local airport tables by typed text, and finds map features inside a box around a
 * point. Each text search measures the input's length and picks one of four SQL templates: one
 * each for lengths 2, 3 and 4, and one for every other length. It doubles single quotes, writes
 * the text into every [SEARCH] marker and runs the query through the helper given to the
 * constructor. Matching rows become Airport objects through AirportsSQL and are wrapped as route
 * parts or as list items with a favourite flag and a match group. The user's e-mail from UserInfo
 * ties favourites, installed airports and user waypoints to the current user. The count and list
 * methods close their own cursors, but the location search hands its open cursor to the caller.
 */
package com.DradeNor.database.SQL;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.DradeNor.LocationUtilsKt;
import com.DradeNor.activity.airport.list.page.ListItemWrapper;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.AirportRoutePart;
import com.DradeNor.database.model.AirportSearch;
import com.DradeNor.database.model.airports.AirportListItem;
import com.DradeNor.database.model.airports.UUID;
import com.DradeNor.location.LocationUtils;

import java.util.ArrayList;
import java.util.Calendar;

import utils.LogUtils;
import utils.UserInfo;

/**
 * Instances keep no state besides the helper, so each call asks it for the readable database
 * again.
 */
public class AirportSearchSQL {

	/**
	 * Counts for two-letter input come from three SELECTs joined by UNION ALL. They yield exactly
	 * three rows in order: airports with a country greater than the empty string, then the user's
	 * favourites, then the user's installed airports. The two '?' markers both take the same
	 * e-mail. A hit is an ICAO or IATA prefix match or the text anywhere in the name. None of the
	 * count templates look at city.
	 */
	public static final String SQL_GET_AIRPORTS_COUNT_2_SYMBOLS =
			"SELECT count(*) counts "
					+ "FROM airports "
					+ " WHERE country>'' AND (icao like '[SEARCH]%' OR iata like '[SEARCH]%' OR name like '%[SEARCH]%') "

					+ "UNION ALL "

					+ " SELECT count(*) favourites_count "
					+ "FROM airports_favourite af INNER JOIN airports a ON a.urn = af.airport_urn "
					+ "WHERE user_email=? AND (icao like '[SEARCH]%' OR iata like '[SEARCH]%' OR name like '%[SEARCH]%') "

					+ "UNION ALL "

					+ " SELECT count(*) installed_count "
					+ "FROM airports_installed ad INNER JOIN airports a ON a.urn = ad.airport_urn "
					+ "WHERE user_email=? AND (icao like '[SEARCH]%' OR iata like '[SEARCH]%' OR name like '%[SEARCH]%') ";

	/**
	 * With three letters, IATA must equal the input, while ICAO stays a prefix match and name a
	 * substring match. Row order and parameters are as in the two-letter counts.
	 */
	public static final String SQL_GET_AIRPORTS_COUNT_3_SYMBOLS =
			"SELECT count(*) counts "
					+ "FROM airports "
					+ " WHERE country>'' AND (icao LIKE '[SEARCH]%' OR iata = '[SEARCH]' OR name like '%[SEARCH]%') "

					+ "UNION ALL "

					+ " SELECT count(*) favourites_count "
					+ "FROM airports_favourite af INNER JOIN airports a ON a.urn = af.airport_urn "
					+ "WHERE user_email=? AND (icao LIKE '[SEARCH]%' OR iata = '[SEARCH]' OR name like '%[SEARCH]%') "

					+ "UNION ALL "

					+ " SELECT count(*) installed_count "
					+ "FROM airports_installed ad INNER JOIN airports a ON a.urn = ad.airport_urn "
					+ "WHERE user_email=? AND (icao LIKE '[SEARCH]%' OR iata = '[SEARCH]' OR name like '%[SEARCH]%') ";

	/**
	 * With four letters, only an exact ICAO match or a name substring counts, and IATA is not
	 * checked at all.
	 */
	public static final String SQL_GET_AIRPORTS_COUNT_4_SYMBOLS =
			"SELECT count(*) counts "
					+ "FROM airports "
					+ " WHERE country>'' AND ( icao = '[SEARCH]' OR name like '%[SEARCH]%' ) "

					+ "UNION ALL "

					+ " SELECT count(*) favourites_count "
					+ "FROM airports_favourite af INNER JOIN airports a ON a.urn = af.airport_urn "
					+ "WHERE user_email=? AND ( icao = '[SEARCH]' OR name like '%[SEARCH]%' ) "

					+ "UNION ALL "

					+ " SELECT count(*) installed_count "
					+ "FROM airports_installed ad INNER JOIN airports a ON a.urn = ad.airport_urn "
					+ "WHERE user_email=? AND ( icao = '[SEARCH]' OR name like '%[SEARCH]%' ) ";

	/**
	 * Every other length, including 0, 1 and 5 or more, falls back to a name substring match
	 * alone, as chosen in getAirportsSearchCount.
	 */
	public static final String SQL_GET_AIRPORTS_COUNT_5_SYMBOLS =
			"SELECT count(*) counts "
					+ "FROM airports "
					+ " WHERE country>'' AND name like '%[SEARCH]%' "

					+ "UNION ALL "

					+ " SELECT count(*) favourites_count "
					+ "FROM airports_favourite af INNER JOIN airports a ON a.urn = af.airport_urn "
					+ "WHERE user_email=? AND name like '%[SEARCH]%' "

					+ "UNION ALL "

					+ " SELECT count(*) installed_count "
					+ "FROM airports_installed ad INNER JOIN airports a ON a.urn = ad.airport_urn "
					+ "WHERE user_email=? AND name like '%[SEARCH]%'";

	/* --------------------------- SQL_SEARCH_AIRPORTS ---------------------------- */
	public static final String SQL_SEARCH_AIRPORTS_BY_2_SYMBOLS =
			"SELECT "
					+ "_id, icao, iata, name, lat, lon, filez, country, type, civmil, ifr, urn, city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN icao > 0 THEN icao ELSE name END AS DISPLAY_NAME, "
					// ICON_TYPE
					+ "CASE "
					+ AirportsSQL.WHEN_HP_IFR_CIV + " THEN 5" // IFR Civil helipad
					+ AirportsSQL.WHEN_HP_VFR_CIV + " THEN 6" // VFR Civil helipad
					+ AirportsSQL.WHEN_HP_IFR_MIL + " THEN 7" // IFR Military helipad
					+ AirportsSQL.WHEN_HP_VFR_MIL + " THEN 8" // VFR Military helipad
					+ AirportsSQL.WHEN_ARP_IFR_CIV + " THEN 1" // IFR Civilian airports
					+ AirportsSQL.WHEN_ARP_VFR_CIV + " THEN 3" // VFR Civilian airports
					+ AirportsSQL.WHEN_ARP_IFR_MIL + " THEN 2" // IFR Military airports
					+ AirportsSQL.WHEN_ARP_VFR_MIL + " THEN 4" // VFR Military airports
					+ " ELSE 1 "
					+ "END AS ICON_TYPE "

					+ "FROM ("

					+ "		SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, ifr, urn, city, time_zone, 1 group_order, 1 || iata item_order "
					+ "		FROM airports "
					+ "		WHERE iata like '[SEARCH]%' "

					+ "		UNION ALL"

					+ "		SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, ifr, urn, city, time_zone, 2 group_order, 2 || icao item_order "
					+ "		FROM airports "
					+ "		WHERE icao like '[SEARCH]%' "

					+ "		UNION ALL"

					+ "		SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, ifr, urn, city, time_zone, 3 group_order, 3 || name item_order "
					+ "		FROM airports "
					+ "		WHERE name like '%[SEARCH]%' "

					+ ")"

					+ "GROUP BY urn "
					+ "ORDER BY item_order ";

	/**
	 * With three letters, the inner UNION ALL tags each hit with its rule: 1 for an exact IATA
	 * match, 2 for an ICAO prefix, 3 for a name substring, 4 for a city prefix. Each hit gets an
	 * item_order made of that digit glued to the matched text. GROUP BY urn keeps one row per
	 * airport, and SQLite takes bare columns from the row holding min(group_order). For example,
	 * an airport whose IATA equals the input and whose name also contains it appears once, with
	 * group_order 1 and item_order '1' plus its IATA. ORDER BY item_order therefore lists group 1
	 * first.
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_3_SYMBOLS =
			"SELECT "
					+ "_id, icao, iata, name, lat, lon, filez, country, type, civmil, ifr, urn, city, time_zone, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN icao > 0 THEN icao ELSE name END AS DISPLAY_NAME, "
					// ICON_TYPE
					+ "CASE "
					+ AirportsSQL.WHEN_HP_IFR_CIV + " THEN 5" // IFR Civil helipad
					+ AirportsSQL.WHEN_HP_VFR_CIV + " THEN 6" // VFR Civil helipad
					+ AirportsSQL.WHEN_HP_IFR_MIL + " THEN 7" // IFR Military helipad
					+ AirportsSQL.WHEN_HP_VFR_MIL + " THEN 8" // VFR Military helipad
					+ AirportsSQL.WHEN_ARP_IFR_CIV + " THEN 1" // IFR Civilian airports
					+ AirportsSQL.WHEN_ARP_VFR_CIV + " THEN 3" // VFR Civilian airports
					+ AirportsSQL.WHEN_ARP_IFR_MIL + " THEN 2" // IFR Military airports
					+ AirportsSQL.WHEN_ARP_VFR_MIL + " THEN 4" // VFR Military airports
					+ " ELSE 1 "
					+ "END AS ICON_TYPE "

					+ "FROM ("

					+ "    SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, " +
					"ifr, urn, city, time_zone, 1 group_order, 1 || iata item_order "
					+ "    FROM airports "
					+ "    WHERE iata = '[SEARCH]' "
					+ "    UNION ALL "
					+ "    SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, " +
					"ifr, urn, city, time_zone, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, " +
					"ifr, urn, city, time_zone, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, " +
					"ifr, urn, city, time_zone, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city LIKE '[SEARCH]%'"
					+ ")"

					+ "GROUP BY urn "
					+ "ORDER BY item_order ";

	/**
	 * With four letters, ICAO must equal the input, so group 1 never occurs and IATA is ignored.
	 * Name and city follow the same rules as with three letters. DISPLAY_NAME uses icao when the
	 * comparison icao > 0 is true and name otherwise, so a NULL icao falls back to the name.
	 * ICON_TYPE takes the first matching AirportsSQL condition: helipad checks come before airport
	 * checks, giving 5 to 8 or 1 to 4, and ELSE gives 1.
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_4_SYMBOLS =
			"SELECT "
					+ "_id, icao, iata, name, lat, lon, filez, country, type, civmil, ifr, urn, city, time_zone, "
					+ "min(group_order) group_order, item_order, "

					+ "CASE WHEN icao > 0 THEN icao ELSE name END AS DISPLAY_NAME, "
					// ICON_TYPE
					+ "CASE "
					+ AirportsSQL.WHEN_HP_IFR_CIV + " THEN 5" // IFR Civil helipad
					+ AirportsSQL.WHEN_HP_VFR_CIV + " THEN 6" // VFR Civil helipad
					+ AirportsSQL.WHEN_HP_IFR_MIL + " THEN 7" // IFR Military helipad
					+ AirportsSQL.WHEN_HP_VFR_MIL + " THEN 8" // VFR Military helipad
					+ AirportsSQL.WHEN_ARP_IFR_CIV + " THEN 1" // IFR Civilian airports
					+ AirportsSQL.WHEN_ARP_VFR_CIV + " THEN 3" // VFR Civilian airports
					+ AirportsSQL.WHEN_ARP_IFR_MIL + " THEN 2" // IFR Military airports
					+ AirportsSQL.WHEN_ARP_VFR_MIL + " THEN 4" // VFR Military airports
					+ " ELSE 1 "
					+ "END AS ICON_TYPE "

					+ "FROM ("

					+ "    SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, " +
					"ifr, urn, city, time_zone, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao = '[SEARCH]' "
					+ "    UNION ALL "
					+ "    SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, " +
					"ifr, urn, city, time_zone, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name LIKE '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, " +
					"ifr, urn, city, time_zone, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city LIKE '[SEARCH]%'"
					+ ")"

					+ "GROUP BY urn "
					+ "ORDER BY item_order ";

	/**
	 * For five or more letters, and also for 0 or 1, only name hits (group 3) and city hits (group
	 * 4) remain. When an airport matches both, group 3 wins. Unlike the other route templates,
	 * city is matched anywhere in the text, not as a prefix.
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_5_SYMBOLS =
			"SELECT "
					+ "_id, icao, iata, name, lat, lon, filez, country, type, civmil, ifr, urn, city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN icao > 0 THEN icao ELSE name END AS DISPLAY_NAME, "
					// ICON_TYPE
					+ "CASE "
					+ AirportsSQL.WHEN_HP_IFR_CIV + " THEN 5" // IFR Civil helipad
					+ AirportsSQL.WHEN_HP_VFR_CIV + " THEN 6" // VFR Civil helipad
					+ AirportsSQL.WHEN_HP_IFR_MIL + " THEN 7" // IFR Military helipad
					+ AirportsSQL.WHEN_HP_VFR_MIL + " THEN 8" // VFR Military helipad
					+ AirportsSQL.WHEN_ARP_IFR_CIV + " THEN 1" // IFR Civilian airports
					+ AirportsSQL.WHEN_ARP_VFR_CIV + " THEN 3" // VFR Civilian airports
					+ AirportsSQL.WHEN_ARP_IFR_MIL + " THEN 2" // IFR Military airports
					+ AirportsSQL.WHEN_ARP_VFR_MIL + " THEN 4" // VFR Military airports
					+ " ELSE 1 "
					+ "END AS ICON_TYPE "

					+ "FROM ("
					+ "    SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, " +
					"ifr, urn, city, time_zone, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name LIKE '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT _id, icao, iata, name, lat, lon, filez, country, type, civmil, " +
					"ifr, urn, city, time_zone, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '%[SEARCH]%' "
					+ ")"

					+ "GROUP BY urn "
					+ "ORDER BY item_order ";


	/**
	 * All
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_ALL_2_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ("

					+ "    SELECT *, 1 group_order, 1 || iata item_order "
					+ "    FROM airports "
					+ "    WHERE iata like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ ") a "
					+ "LEFT JOIN airports_favourite af ON af.airport_urn=a.urn AND af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * All
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_ALL_3_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ("

					+ "    SELECT *, 1 group_order, 1 || iata item_order "
					+ "    FROM airports "
					+ "    WHERE iata = '[SEARCH]' "
					+ "    UNION ALL "
					+ "    SELECT *, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '[SEARCH]%' "
					+ ") a "
					+ "LEFT JOIN airports_favourite af ON af.airport_urn=a.urn AND af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * All
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_ALL_4_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ("
					+ "    SELECT *, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao = '[SEARCH]' "
					+ "    UNION ALL "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '[SEARCH]%' "
					+ ") a "
					+ "LEFT JOIN airports_favourite af ON af.airport_urn=a.urn AND af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * All
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_ALL_5_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city,time_zone," +
					"min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ("
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '[SEARCH]%' "
					+ ") a "
					+ "LEFT JOIN airports_favourite af ON af.airport_urn=a.urn AND af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * Favourites
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_FAVOURITES_2_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ("
					+ "    SELECT *, 1 group_order, 1 || iata item_order "
					+ "    FROM airports "
					+ "    WHERE iata like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ ") a "
					+ "INNER JOIN airports_favourite af ON af.airport_urn=a.urn AND " +
					"af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * Favourites
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_FAVOURITES_3_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ("
					+ "    SELECT *, 1 group_order, 1 || iata item_order "
					+ "    FROM airports "
					+ "    WHERE iata = '[SEARCH]' "
					+ "    UNION ALL "
					+ "    SELECT *, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '[SEARCH]%' "
					+ ") a "
					+ "INNER JOIN airports_favourite af ON af.airport_urn=a.urn AND " +
					"af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * Favourites
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_FAVOURITES_4_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ( "
					+ "    SELECT *, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao = '[SEARCH]' "
					+ "    UNION ALL "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '[SEARCH]%' "
					+ ") a "
					+ "INNER JOIN airports_favourite af ON af.airport_urn=a.urn AND " +
					"af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * Favourites
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_FAVOURITES_5_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "1 is_airport_favourite "

					+ "FROM (   "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '[SEARCH]%' "
					+ ") a "
					+ "INNER JOIN airports_favourite af ON af.airport_urn=a.urn AND " +
					"af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * Installed
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_INSTALLED_2_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ( "
					+ "    SELECT *, 1 group_order, 1 || iata item_order "
					+ "    FROM airports "
					+ "    WHERE iata like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ ") a "
					+ "INNER JOIN airports_installed ai ON ai.airport_urn=a.urn AND " +
					"ai.user_email=? "
					+ "LEFT JOIN airports_favourite af ON af.airport_urn=ai.airport_urn AND " +
					"af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * Installed
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_INSTALLED_3_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ( "
					+ "    SELECT *, 1 group_order, 1 || iata item_order "
					+ "    FROM airports "
					+ "    WHERE iata = '[SEARCH]' "
					+ "    UNION ALL "
					+ "    SELECT *, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao like '[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '[SEARCH]%' "
					+ ") a "
					+ "INNER JOIN airports_installed ai ON ai.airport_urn=a.urn AND " +
					"ai.user_email=? "
					+ "LEFT JOIN airports_favourite af ON af.airport_urn=ai.airport_urn AND " +
					"af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * Installed
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_INSTALLED_4_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ( "
					+ "    SELECT *, 2 group_order, 2 || icao item_order "
					+ "    FROM airports "
					+ "    WHERE icao = '[SEARCH]' "
					+ "    UNION ALL "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '[SEARCH]%' "
					+ ") a "
					+ "INNER JOIN airports_installed ai ON ai.airport_urn=a.urn AND " +
					"ai.user_email=? "
					+ "LEFT JOIN airports_favourite af ON af.airport_urn=ai.airport_urn AND " +
					"af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * Installed
	 */
	public static final String SQL_SEARCH_AIRPORTS_BY_COUNTRIES_INSTALLED_5_SYMBOLS =
			"SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city, time_zone, "
					+ "min(group_order) group_order, item_order, "
					+ "CASE WHEN af.airport_urn IS NULL THEN 0 ELSE 1 END is_airport_favourite "

					+ "FROM ( "
					+ "    SELECT *, 3 group_order, 3 || name item_order "
					+ "    FROM airports "
					+ "    WHERE name like '%[SEARCH]%' "
					+ "    UNION ALL "
					+ "    SELECT *, 4 group_order, 4 || city item_order "
					+ "    FROM airports "
					+ "    WHERE city like '[SEARCH]%' "
					+ ") a "
					+ "INNER JOIN airports_installed ai ON ai.airport_urn=a.urn AND " +
					"ai.user_email=? "
					+ "LEFT JOIN airports_favourite af ON af.airport_urn=ai.airport_urn AND " +
					"af.user_email=? "
					+ "GROUP BY urn "
					+ "ORDER BY item_order";

	/**
	 * Caps each section of the location search at 20 rows. For airways and NAT tracks, the cap
	 * applies to the waypoints looked up before the join. The NAT section then caps its output
	 * again.
	 */
	public static final int GROUP_LIMIT = 20;

	/**
	 * Multiplied by the pair from LocationUtils.getCoefficient for the point's latitude, this
	 * gives the half-height and half-width of the box searched around the point.
	 */
	public static final int LONG_PRESS_SEARCH_RADIUS = 75;

	/**
	 * Returns a flat list of sections. Each section starts with a header row holding _id 0, the
	 * section name and typeId 0, followed by up to GROUP_LIMIT rows: cities 3, airways 4, airports
	 * 1, waypoints 2, user waypoints 5, NAT airways 6, VRP points 7. Column names come from the
	 * first SELECT, so every row reads as _id, name, typeId. Cities come by descending weight, and
	 * airports of type 'L' come first, then 'M', then the rest. The statement has no '?'; the
	 * bracketed markers are filled as text.
	 */
	public static final String SQL_SEARCH_AP_WP_AW_CT_UWP_VRPWP_BY_LOCATION =
			"SELECT 0 _id, 'CITIES' name, 0 typeId "
					+ "UNION ALL "
					+ "SELECT * FROM ( "
					+ "   SELECT _id, metadata, 3 "
					+ "   FROM cities "
					+ "   WHERE lat between [LAT_FROM] AND [LAT_TO] AND lon between [LON_FROM] AND [LON_TO] "
					+ "   ORDER BY weight DESC "
					+ "   LIMIT " + GROUP_LIMIT + ") "

					+ "UNION ALL "
					+ "SELECT 0 , 'AIRWAYS', 0 "
					+ "UNION ALL "
					+ "SELECT * FROM ( "

					+ "   SELECT a._id, (a.ident || ' ' || a.state) title , 4 "
					+ "   FROM airways a "
					+ "   INNER JOIN ( "
					+ "       SELECT ident, state "
					+ "       FROM waypoints "
					+ "       WHERE lat between [LAT_FROM] AND [LAT_TO] AND lon between [LON_FROM] AND [LON_TO] "
					+ "       LIMIT " + GROUP_LIMIT + " "
					+ "   ) w ON w.ident=a.source AND w.state=a.fstate "
					+ "   GROUP BY title "
					+ "   ORDER BY title) "

					+ "UNION ALL "
					+ "SELECT 0, 'AIRPORTS', 0 "
					+ "UNION ALL "
					+ "SELECT _id, trim(icao  || ' ' || iata || ' ' || name), 1 "
					+ "FROM ( "
					+ "   SELECT _id, icao, iata, name "
					+ "   FROM airports "
					+ "   WHERE lat between [LAT_FROM] AND [LAT_TO] AND lon between [LON_FROM] AND [LON_TO] "
					+ "   ORDER BY CASE WHEN type='L' THEN 1 WHEN type='M' THEN 2 ELSE 3 END "
					+ "   LIMIT " + GROUP_LIMIT + ") "

					+ "UNION ALL "
					+ "SELECT 0, 'WAYPOINTS', 0 "
					+ "UNION ALL "
					+ "SELECT * FROM ( "
					+ "   SELECT _id, "
					+ "   CASE WHEN trim(ident)=trim(name) "
					+ "      THEN ident || ' (' || type || ')' "
					+ "       ELSE ident || ' ' || name || ' (' || type || ')' "
					+ "   END, 2 "
					+ "   FROM waypoints "
					+ "   WHERE lat between [LAT_FROM] AND [LAT_TO] AND lon between [LON_FROM] AND [LON_TO] "
					+ "   LIMIT " + GROUP_LIMIT + ") "

					+ "UNION ALL "
					+ "SELECT 0, 'USER_WAYPOINTS', 0 "
					+ "UNION ALL "
					+ "SELECT * FROM ( "
					+ "   SELECT _id, name, 5 "
					+ "   FROM user_waypoints "

					+ "   LEFT JOIN ( "
					+ "      SELECT _id master_user_id "
					+ "       FROM crew "
					+ "       WHERE role='master' AND user_email='[EMAIL]') "

					+ "   LEFT JOIN ( "
					+ "      SELECT user_id current_user_id "
					+ "       FROM users "
					+ "       WHERE user_email='[EMAIL]') "

					+ "   WHERE lat between [LAT_FROM] AND [LAT_TO] AND lon between [LON_FROM] AND [LON_TO] "
					+ "       AND (owner_id=current_user_id OR owner_id=master_user_id) "
					+ "   LIMIT " + GROUP_LIMIT + ") "

					+ "UNION ALL "
					+ "SELECT 0 , 'AIRWAYS NAT', 0 "
					+ "UNION ALL "
					+ "SELECT * FROM ( "

					+ "    SELECT a._id, a.ident title , 6 "
					+ "    FROM airways_nat a "
					+ "    INNER JOIN ( "
					+ "       SELECT ident "
					+ "        FROM waypoints "
					+ "        WHERE lat between [LAT_FROM] AND [LAT_TO] AND lon between [LON_FROM] AND [LON_TO] "
					+ "        LIMIT " + GROUP_LIMIT + " "
					+ "    ) w ON w.ident=a.source OR w.ident=a.dest"
					+ "    GROUP BY title "
					+ "    ORDER BY title "
					+ "    LIMIT " + GROUP_LIMIT + ") "

					+ "UNION ALL "
					+ "SELECT 0, 'VRP_WAYPOINTS', 0 "
					+ "UNION ALL "
					+ "SELECT * FROM ( "
					+ "   SELECT _id, ident, 7 "
					+ "   FROM vrp_points "
					+ "   WHERE lat between [LAT_FROM] AND [LAT_TO] AND lon between [LON_FROM] AND [LON_TO] "
					+ "   LIMIT " + GROUP_LIMIT + ")";

	/**
	 * The helper supplied by the caller. Only its readable database is used, and it is requested
	 * again for each query.
	 */
	public final SQLiteOpenHelper mDb;

	/**
	 * Only stores the helper; nothing is opened until a search runs.
	 */
	public AirportSearchSQL(SQLiteOpenHelper db) {
		mDb = db;
	}

	/**
	 * Appends one AirportListItem to list for each row from the cursor's current position to its
	 * end. The cursor must already sit on a row, because the do-while reads before it moves. Each
	 * caller in this class ensures this with moveToFirst.
	 */
	private void initListFromCursor(ArrayList<ListItemWrapper> list, Cursor c) {
		// The column indices are looked up once before the loop. An airport counts as favourite
		// only when is_airport_favourite equals 1.
		int iIsFav = c.getColumnIndex("is_airport_favourite");
		int iGroupOrder = c.getColumnIndex("group_order");
		do {
			boolean isFavourite = c.getInt(iIsFav) == 1;
			// group_order is kept as text, for example "2" for a row whose best hit was the ICAO
			// rule.
			String searchOrder = c.getString(iGroupOrder);
			Airport airport = AirportsSQL.Companion.createAirportFromCursor(c);
			// The item id comes from UUID.generateId applied to the airport urn.
			AirportListItem airportListItem = new AirportListItem(airport, UUID.generateId(airport.getUrn()), isFavourite, false);
			airportListItem.setSearchOrder(searchOrder);
			list.add(airportListItem);
		} while (c.moveToNext());
	}

	/**
	 * Returns the counts as {all, favourites, installed} for the input, using the template for its
	 * length. For input "EG" with, say, 120 airport hits, 3 favourites and 1 installed, the result
	 * is {120, 3, 1}. If the query throws, the message is logged under SQL_TAG and the method
	 * still returns. Any entry not yet filled stays 0.
	 */
	public int[] getAirportsSearchCount(String search) {
		String query;
		int len = search.length();
		// quotes are doubled so the search stays inside the SQL string literals
		String escapedSearch = search.replace("'", "''");
		// Lengths 2, 3 and 4 each have their own template, and every other length shares the
		// name-only one. The replace call fills all three copies of the marker in one pass.
		if (len == 2) {
			query = SQL_GET_AIRPORTS_COUNT_2_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 3) {
			query = SQL_GET_AIRPORTS_COUNT_3_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 4) {
			query = SQL_GET_AIRPORTS_COUNT_4_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else { // any other length
			query = SQL_GET_AIRPORTS_COUNT_5_SYMBOLS.replace("[SEARCH]", escapedSearch);
		}

		// all, favourites, installed
		int[] counts = new int[3];

		String email = UserInfo.getInstance().getEmail();

		Cursor c = null;
		try {
			// Binds both '?' markers with the same e-mail: the first goes to the favourites part,
			// the second to the installed part. The first part has no marker.
			c = mDb.getReadableDatabase().rawQuery(query, new String[]{email, email});
			// A null or empty cursor leaves all three counts at 0.
			if (c != null && c.moveToFirst()) {
				int index = 0;
				do {
					// Reads column 0 of each row, because the compound SELECT yields a single
					// column. Its three one-row parts fill indices 0, 1 and 2 in turn.
					counts[index++] = c.getInt(0);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return counts;
	}

	/* -------------------------------------------------- APs / WPs / AWs / CTs / USWs / VRPWPs -------------------------------------------------- */

	public Cursor getSearchApWpAwCtUwpCursor(@NonNull Location loc) {
		// Builds a box around loc and returns an open cursor over the sections of
		// SQL_SEARCH_AP_WP_AW_CT_UWP_VRPWP_BY_LOCATION. The caller owns the cursor and must close
		// it. Exceptions from the query are not caught in this method.
		Pair<Float, Float> coefficient = LocationUtils.getCoefficient(loc.getLatitude());

		// The box reaches LONG_PRESS_SEARCH_RADIUS times coefficient.first each way in latitude,
		// and times coefficient.second in longitude. For instance, with coefficient.first of 0.001
		// and latitude 50.0, latDiff is about 0.075, so rows with lat between about 49.925 and
		// 50.075 qualify.
		double latDiff = LONG_PRESS_SEARCH_RADIUS * coefficient.first;
		double lonDiff = LONG_PRESS_SEARCH_RADIUS * coefficient.second;
		// Coordinates go into the SQL as String.valueOf text. Every occurrence of each marker is
		// replaced, so all sections search the same box.
		String query = SQL_SEARCH_AP_WP_AW_CT_UWP_VRPWP_BY_LOCATION
				.replace("[LAT_FROM]", String.valueOf(loc.getLatitude() - latDiff))
				.replace("[LAT_TO]", String.valueOf(loc.getLatitude() + latDiff))
				.replace("[LON_FROM]", String.valueOf(loc.getLongitude() - lonDiff))
				.replace("[LON_TO]", String.valueOf(loc.getLongitude() + lonDiff));

		// The e-mail selects the user's own waypoints, plus those owned by the crew entry whose
		// role is 'master' for that e-mail.
		String email = UserInfo.getInstance().getEmail();

		// quotes are doubled so the e-mail stays inside the SQL string literals
		query = query.replace("[EMAIL]", email.replace("'", "''"));

		// Passes no selection arguments, because every value is already written into the statement
		// text.
		return mDb.getReadableDatabase().rawQuery(query, null);
	}

	/**
	 * Returns route-part hits for the input, one per airport, ordered by match rule and then by
	 * matched text. No user table is joined, so no '?' is bound. On an exception the error is
	 * logged, and the hits read so far are returned.
	 */
	public ArrayList<AirportSearch> searchAirports(String search) {
		// Marks the start of the duration logged at the end, which covers building, running and
		// reading the query.
		long startTime = Calendar.getInstance().getTimeInMillis();

		int len = search.length();
		// quotes are doubled so the search stays inside the SQL string literals
		String escapedSearch = search.replace("'", "''");
		String query;
		// Two letters use groups 1 to 3: IATA prefix, ICAO prefix and name anywhere, with no city.
		// Longer inputs move to stricter code rules and add city, as described on each template.
		if (len == 2) {
			query = SQL_SEARCH_AIRPORTS_BY_2_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 3) {
			query = SQL_SEARCH_AIRPORTS_BY_3_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 4) {
			query = SQL_SEARCH_AIRPORTS_BY_4_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else { // any other length
			query = SQL_SEARCH_AIRPORTS_BY_5_SYMBOLS.replace("[SEARCH]", escapedSearch);
		}

		ArrayList<AirportSearch> list = new ArrayList<>();
		Cursor c = null;
		try {
			c = mDb.getReadableDatabase().rawQuery(query, null);
			if (c != null && c.moveToFirst()) {
				do {
					Airport airport = AirportsSQL.Companion.createAirportFromCursor(c);
					// Labels the route part with the ICAO code, or with the name when the ICAO is
					// null or empty. Its location is built from the airport's lat and lon.
					AirportRoutePart airportRoutePart = new AirportRoutePart(airport, true, TextUtils.isEmpty(airport.getIcao()) ? airport.getName() : airport.getIcao(), LocationUtilsKt.createGoogleLocation(airport.getLat(), airport.getLon()));
					// Reads group_order as text; it comes from the best-matching rule of the
					// merged row.
					list.add(new AirportSearch(airportRoutePart, c.getString(c.getColumnIndex("group_order"))));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		long allTime = Calendar.getInstance().getTimeInMillis() - startTime;
		LogUtils.LOGD("SQL_TAG", "searchAirports -> All time: " + allTime);

		return list;
	}

	/* --------------------------- SQL_SEARCH_AIRPORTS ---------------------------- */

	/**
	 * Get airports list by search
	 *
	 * @param search Search string
	 * @return List of type {@link AirportListItem}
	 */
	public ArrayList<ListItemWrapper> searchAirportsAll(String search) {
		// Uses the SQL_SEARCH_AIRPORTS_BY_COUNTRIES_ALL_* templates, which rank hits like the
		// route search but take every airports column through SELECT *. A LEFT JOIN on
		// airports_favourite with the single '?' sets is_airport_favourite to 1 only for airports
		// the current user marked. Unlike the counts, these lists do not filter on country.
		long startTime = Calendar.getInstance().getTimeInMillis();

		int len = search.length();
		// quotes are doubled so the search stays inside the SQL string literals
		String escapedSearch = search.replace("'", "''");
		String query;
		// Lengths 2, 3 and 4 use the same match rules as the route templates of those lengths. The
		// template for other lengths matches city only as a prefix, unlike the route search.
		if (len == 2) {
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_ALL_2_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 3) {
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_ALL_3_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 4) {
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_ALL_4_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else { // any other length
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_ALL_5_SYMBOLS.replace("[SEARCH]", escapedSearch);
		}

		ArrayList<ListItemWrapper> list = new ArrayList<>();
		String email = UserInfo.getInstance().getEmail();

		Cursor c = null;
		try {
			// One e-mail fills the single '?' in the favourites LEFT JOIN.
			c = mDb.getReadableDatabase().rawQuery(query, new String[]{email});
			if (c != null && c.moveToFirst()) {
				// initListFromCursor is called only after moveToFirst has placed the cursor on its
				// first row, as it requires.
				initListFromCursor(list, c);
			}
		} catch (Exception e) {
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		long allTime = Calendar.getInstance().getTimeInMillis() - startTime;
		LogUtils.LOGD("SQL_TAG", "searchAirports -> All time: " + allTime);

		return list;
	}

	/* --------------------------- END SQL_SEARCH_AIRPORTS ---------------------------- */

	/* --------------------------- SQL_SEARCH_AIRPORTS_FAVOURITE ---------------------------- */

	/**
	 * Get airports list by search (Favourite)
	 *
	 * @param search Search string
	 * @return List of type {@link AirportListItem}
	 */
	public ArrayList<ListItemWrapper> searchAirportsFavourite(String search) {
		// Uses an INNER JOIN on airports_favourite for the current user, so only that user's
		// favourites come back and each row carries is_airport_favourite 1. The template for other
		// lengths writes that 1 as a constant instead of the CASE.
		long startTime = Calendar.getInstance().getTimeInMillis();

		int len = search.length();
		// quotes are doubled so the search stays inside the SQL string literals
		String escapedSearch = search.replace("'", "''");
		String query;
		if (len == 2) {
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_FAVOURITES_2_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 3) {
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_FAVOURITES_3_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 4) {
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_FAVOURITES_4_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else { // any other length
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_FAVOURITES_5_SYMBOLS.replace("[SEARCH]", escapedSearch);
		}

		ArrayList<ListItemWrapper> list = new ArrayList<>();
		String email = UserInfo.getInstance().getEmail();

		Cursor c = null;
		try {
			// The single '?' restricts the favourites join to the current user's e-mail.
			c = mDb.getReadableDatabase().rawQuery(query, new String[]{email});
			if (c != null && c.moveToFirst()) {
				initListFromCursor(list, c);
			}
		} catch (Exception e) {
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		long allTime = Calendar.getInstance().getTimeInMillis() - startTime;
		LogUtils.LOGD("SQL_TAG", "searchAirports -> Favourites time: " + allTime);

		return list;
	}

	/* --------------------------- END SQL_SEARCH_AIRPORTS_FAVOURITE ---------------------------- */

	/* --------------------------- SQL_SEARCH_AIRPORTS_INSTALLED ---------------------------- */

	/**
	 * Get airports list by search (Installed)
	 *
	 * @param search Search string
	 * @return List of type {@link AirportListItem}
	 */
	public ArrayList<ListItemWrapper> searchAirportsInstalled(String search) {
		// An INNER JOIN on airports_installed keeps only the user's installed airports. A LEFT
		// JOIN on airports_favourite, keyed on the installed row's urn, then marks which of them
		// are also favourites.
		long startTime = Calendar.getInstance().getTimeInMillis();

		int len = search.length();
		// quotes are doubled so the search stays inside the SQL string literals
		String escapedSearch = search.replace("'", "''");
		String query;
		if (len == 2) {
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_INSTALLED_2_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 3) {
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_INSTALLED_3_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else if (len == 4) {
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_INSTALLED_4_SYMBOLS.replace("[SEARCH]", escapedSearch);
		} else { // any other length
			query = SQL_SEARCH_AIRPORTS_BY_COUNTRIES_INSTALLED_5_SYMBOLS.replace("[SEARCH]", escapedSearch);
		}

		ArrayList<ListItemWrapper> list = new ArrayList<>();
		String email = UserInfo.getInstance().getEmail();

		Cursor c = null;
		try {
			// The two '?' markers follow statement order: the first filters airports_installed and
			// the second airports_favourite. Both take the same e-mail.
			c = mDb.getReadableDatabase().rawQuery(query, new String[]{email, email});
			if (c != null && c.moveToFirst()) {
				initListFromCursor(list, c);
			}
		} catch (Exception e) {
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// The elapsed milliseconds come from two Calendar readings and are logged under SQL_TAG
		// with the Installed label.
		long allTime = Calendar.getInstance().getTimeInMillis() - startTime;
		LogUtils.LOGD("SQL_TAG", "searchAirports -> Installed time: " + allTime);

		return list;
	}

	/* --------------------------- END SQL_SEARCH_AIRPORTS_INSTALLED ---------------------------- */
}
