/*
 * Looks up route elements in a SQLite database through the supplied SQLiteOpenHelper: airports,
 * waypoints, VRP points, user waypoints, and airways from both the airways and airways_nat tables.
 * Each lookup gets a readable database, runs one query, maps the rows to model objects, and closes
 * the cursor in a finally block. Any exception is logged and swallowed, so a failure shows up as
 * null, false or an empty list. Airway parsing chains several of these queries: it finds the
 * segments at the start and end identifiers, takes their URNs, uses a single direct segment if one
 * exists, and otherwise walks the segment list by URN in the allowed direction. Each collected URN
 * is then resolved to a Waypoint. The only shared state is the helper.
 */
package com.DradeNor.database.SQL;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.LocationUtilsKt;
import com.DradeNor.database.Db;
import com.DradeNor.database.model.Airport;
import com.DradeNor.database.model.Airway;
import com.DradeNor.database.model.AirwayNAT;
import com.DradeNor.database.model.UserWaypoint;
import com.DradeNor.database.model.VrpWaypoint;
import com.DradeNor.database.model.Waypoint;

import java.util.ArrayList;

import utils.LogUtils;
import utils.UserInfo;

public class RouteParserSQL
{
    /**
     * Matches only on icao; parseAirport reads only the first row.
     */
    public static final String      SQL_GET_AIRPORT                                          = "SELECT _id,icao,iata,name,lat,lon,filez,country,type,civmil,ifr,urn,city,time_zone FROM airports WHERE icao=? ";
    /**
     * Matches a row by ident or by name, so the caller binds the same value to both placeholders.
     */
    public static final String      SQL_GET_VRP_WAYPOINT                                     = "SELECT _id,ident,name,name_long,icao,icao_coords,lat,lon FROM vrp_points WHERE ident=? OR name=?";
    /**
     * More than one row can share an ident, so parseWaypoint returns every match.
     */
    public static final String      SQL_GET_WAYPOINT                                         = "SELECT _id,ident,urn,state,name,type,freq,lat,lon FROM waypoints WHERE ident=? ";
    /**
     * [EMAIL] is replaced with String.replace, so both occurrences are filled; only the name is
     * bound as a parameter. The two LEFT JOINed subqueries supply the crew master's id and the
     * current user's id. A row is kept when its owner is either one. If a subquery finds nothing,
     * its id is NULL and only the other comparison can match.
     */
    public static final String      SQL_GET_USER_WAYPOINTS                                   = "SELECT _id,owner_id,name,lat,lon,updated_at FROM user_waypoints LEFT JOIN (   SELECT _id master_user_id    FROM crew    WHERE role='master' AND user_email='[EMAIL]') LEFT JOIN (   SELECT user_id current_user_id    FROM users    WHERE user_email='[EMAIL]') WHERE name=?    AND (owner_id=current_user_id OR owner_id=master_user_id)";

    /**
     * Takes five bound values in the order ident, from, to, to, from. The first branch matches a
     * stored from->to segment whose direction contains '>'. The second matches a stored to->from
     * segment whose direction contains '<', which is walked backwards.
     */
    public static final String SQL_GET_AIRWAY_ONE_SEGMENT                     =
            "SELECT _id,sequence,ident,state,fstate,source,dest,src_urn,dest_urn,direction FROM airways WHERE ident=? AND    (       (source=? AND dest=? AND direction LIKE '%>%')        OR        (source=? AND dest=? AND direction LIKE '%<%')   )";
    /**
     * Takes four bound values in the order ident, point, point, point. The ORDER BY ranks a
     * segment that starts at the point ahead of one that ends there, and LIMIT 1 keeps only that
     * row.
     */
    public static final String SQL_GET_AIRWAY_SEGMENT                         =
            "SELECT _id,sequence,ident,state,fstate,source,dest,src_urn,dest_urn,direction FROM airways WHERE ident=? AND ( source=? OR dest=?) ORDER BY CASE WHEN source=? THEN 0 ELSE 1 END LIMIT 1";
    /**
     * Returns every segment of the airway in no set order; the URN scans do not depend on row
     * order.
     */
    public static final String SQL_GET_AIRWAYS_SEGMENT_BY_IDENT               =
            "SELECT _id,sequence,ident,state,fstate,source,dest,src_urn,dest_urn,direction FROM airways WHERE ident=?";

    /**
     * Same three lookups against airways_nat, which has no state or fstate columns.
     */
    public static final String SQL_GET_AIRWAY_NAT_ONE_SEGMENT                  =
            "SELECT _id,sequence,ident,source,dest,src_urn,dest_urn,direction FROM airways_nat WHERE ident=? AND    (       (source=? AND dest=? AND direction LIKE '%>%')        OR        (source=? AND dest=? AND direction LIKE '%<%')   )";
    public static final String SQL_GET_AIRWAY_NAT_SEGMENT                      =
            "SELECT _id,sequence,ident,source,dest,src_urn,dest_urn,direction FROM airways_nat WHERE ident=? AND ( source=? OR dest=?) ORDER BY CASE WHEN source=? THEN 0 ELSE 1 END LIMIT 1";
    public static final String SQL_GET_AIRWAYS_NAT_SEGMENT_BY_IDENT            =
            "SELECT _id,sequence,ident,source,dest,src_urn,dest_urn,direction FROM airways_nat WHERE ident=?";

    /**
     * [IDENT] is filled by text replacement; any returned row means the ident exists.
     */
    public static final String SQL_IS_AIRWAY_NAT                                 = "SELECT 1 FROM airways_nat WHERE ident='[IDENT]' LIMIT 1";
    public static final String SQL_IS_AIRWAY                                    = "SELECT 1 FROM airways WHERE ident='[IDENT]' LIMIT 1";
    /**
     * Both subselects are aggregates without GROUP BY, so each yields exactly one row. Its count
     * is 1 when the point appears in one or two segments of the airway, and 0 when it appears in
     * none or in more than two. The sum therefore ranges from 0 to 2, and only the urn column is
     * left out of it. Example: start is a middle point found in 2 segments, end is a terminal
     * point found in 1, so the sum is 1+1=2. If start appeared in 3 segments, its count is 0 and
     * the sum is 1.
     */
    public static final String SQL_CHECK_IF_START_END_WAYPOINTS_URN_ARE_UNIQUE =
            "SELECT sum(count) count FROM(" +
                    "    SELECT count(*) IN (1, 2) count, CASE WHEN source = '[START]' THEN src_urn WHEN dest = '[START]' THEN dest_urn END urn" +
                    "    FROM (" +
                    "        SELECT *" +
                    "        FROM airways" +
                    "        WHERE ident = '[AIRWAY_IDENT]' AND (source = '[START]' OR dest = '[START]')" +
                    "    )" +
                    "    UNION ALL" +
                    "    SELECT count(*) IN (1, 2) count, CASE WHEN source = '[END]' THEN src_urn WHEN dest = '[END]' THEN dest_urn END urn" +
                    "    FROM (" +
                    "        SELECT *" +
                    "        FROM airways" +
                    "        WHERE ident = '[AIRWAY_IDENT]' AND (source = '[END]' OR dest = '[END]')" +
                    "    ))"
            ;

    /**
     * LIMIT 1 applies to the whole UNION ALL, so at most one row comes back. It comes from
     * whichever of the four tables matches.
     */
    public static final String SQL_IS_POINT =
            "SELECT 1 FROM waypoints WHERE ident='[IDENT]' UNION ALL SELECT 1 FROM vrp_points WHERE ident='[IDENT]' OR name='[IDENT]' UNION ALL SELECT 1 FROM airports WHERE icao='[IDENT]' UNION ALL SELECT 1 FROM user_waypoints WHERE name='[IDENT]' LIMIT 1";

    /**
     * Every query calls getReadableDatabase on this helper; no database handle is kept between
     * calls.
     */
    public final SQLiteOpenHelper mDb;

    public RouteParserSQL(SQLiteOpenHelper db)
    {
        mDb = db;
    }

    @Nullable
    private Airway getAirwayOneSegment(String ident, String from, String to)
    {
        Cursor cursor = null;
        Airway airway = null;
        try
        {
            // The argument order must match the five placeholders in SQL_GET_AIRWAY_ONE_SEGMENT.
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAY_ONE_SEGMENT, new String[]{ident, from, to, to, from});

            // Only the first matching row is used; any further matches are ignored.
            if (cursor != null && cursor.moveToFirst())
            {
                airway = createAirwayFromCursor(cursor);
            }
        } catch (Exception ex)
        {
            // Errors are only logged, and the method returns null exactly as it does when no row
            // matches.
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return airway;
    }
    @Nullable
    private AirwayNAT getAirwayNATOneSegment(String ident, String from, String to)
    {
        Cursor cursor = null;
        AirwayNAT airwayNat = null;
        try
        {
            // Same five-value order as the regular airway lookup, applied to airways_nat.
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAY_NAT_ONE_SEGMENT, new String[]{ident, from, to, to, from});

            if (cursor != null && cursor.moveToFirst())
            {
                airwayNat = createAirwayNATFromCursor(cursor);
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return airwayNat;
    }
    @Nullable
    private Airway getAirwaySegment(String ident, String point)
    {
        Cursor cursor = null;
        Airway airway = null;
        try
        {
            // point fills three placeholders: the source and dest filters, and the ORDER BY
            // preference for source.
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAY_SEGMENT, new String[]{ident, point, point, point});

            if (cursor != null && cursor.moveToFirst())
            {
                airway = createAirwayFromCursor(cursor);
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return airway;
    }
    @Nullable
    private AirwayNAT getAirwayNATSegment(String ident, String point)
    {
        Cursor cursor = null;
        AirwayNAT airwayNAT = null;
        try
        {
            // Same binding as getAirwaySegment, against airways_nat.
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAY_NAT_SEGMENT, new String[]{ident, point, point, point});

            if (cursor != null && cursor.moveToFirst())
            {
                airwayNAT = createAirwayNATFromCursor(cursor);
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return airwayNAT;
    }
    /**
     * Reads columns by name, so the cursor must come from one of the airway queries selecting all
     * ten columns, and it must already be positioned on a row. It does not move or close the
     * cursor.
     */
    @NonNull
    private Airway createAirwayFromCursor(Cursor cursor)
    {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        String ident = cursor.getString(cursor.getColumnIndex("ident"));

        String state = cursor.getString(cursor.getColumnIndex("state"));
        String fstate = cursor.getString(cursor.getColumnIndex("fstate"));

        String source = cursor.getString(cursor.getColumnIndex("source"));
        String dest = cursor.getString(cursor.getColumnIndex("dest"));
        String srcUrn = cursor.getString(cursor.getColumnIndex("src_urn"));
        String destUrn = cursor.getString(cursor.getColumnIndex("dest_urn"));
        String direction = cursor.getString(cursor.getColumnIndex("direction"));
        return new Airway(id, sequence, ident, state, fstate, source, dest, srcUrn, destUrn, direction);
    }

    /**
     * Same mapping without state and fstate, which the NAT queries do not select.
     */
    @NonNull
    private AirwayNAT createAirwayNATFromCursor(Cursor cursor)
    {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        String ident = cursor.getString(cursor.getColumnIndex("ident"));
        String source = cursor.getString(cursor.getColumnIndex("source"));
        String dest = cursor.getString(cursor.getColumnIndex("dest"));
        String srcUrn = cursor.getString(cursor.getColumnIndex("src_urn"));
        String destUrn = cursor.getString(cursor.getColumnIndex("dest_urn"));
        String direction = cursor.getString(cursor.getColumnIndex("direction"));
        return new AirwayNAT(id, sequence, ident, source, dest, srcUrn, destUrn, direction);
    }
    /**
     * Always returns a list, never null; it is empty when nothing matches or the query fails.
     */
    @NonNull
    private ArrayList<Airway> getAllAirwaySegments(String ident)
    {
        Cursor cursor = null;
        ArrayList<Airway> result = new ArrayList<>();
        try
        {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAYS_SEGMENT_BY_IDENT, new String[]{ident});

            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    result.add(createAirwayFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }
    /**
     * Same as getAllAirwaySegments for airways_nat rows.
     */
    @NonNull
    private ArrayList<AirwayNAT> getAllAirwayNATSegments(String ident)
    {
        Cursor cursor = null;
        ArrayList<AirwayNAT> result = new ArrayList<>();
        try
        {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRWAYS_NAT_SEGMENT_BY_IDENT, new String[]{ident});

            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    result.add(createAirwayNATFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }
    // Follows segments from currentUrn in the source -> dest direction, collecting URNs until destUrn is reached
    private void scanAirwayRight(Airway[] array, ArrayList<String> result, String currentUrn, String destUrn)
    {
        // Every segment whose source URN equals currentUrn is followed, so several matches all
        // append to the same list. URNs are added as they are visited, before it is known whether
        // destUrn is reached. Example: segments A->B, B->C, C->D, scanning from A to C: adds A,
        // recurses from B, adds B, then C equals destUrn and is added, giving [A, B, C].
        for (Airway s : array)
        {
            if (TextUtils.equals(s.getSrcUrn(), currentUrn))
            {
                result.add(s.getSrcUrn());
                if (TextUtils.equals(s.getDestUrn(), destUrn))
                {
                    result.add(s.getDestUrn());
                } else
                {
                    scanAirwayRight(array, result, s.getDestUrn(), destUrn);
                }
            }
        }
    }

    // Follows segments from currentUrn in the dest -> source direction, collecting URNs until destUrn is reached
    private void scanAirwayLeft(Airway[] array, ArrayList<String> result, String currentUrn, String destUrn)
    {
        // Mirror of the rightward scan, matching on dest URN and stepping to the source. Example:
        // segments A->B, B->C, C->D, scanning from D to B: C->D adds D and recurses from C; B->C
        // adds C, then its source B equals destUrn and is added, giving [D, C, B].
        for (Airway s : array)
        {
            if (TextUtils.equals(s.getDestUrn(), currentUrn))
            {
                result.add(s.getDestUrn());
                if (TextUtils.equals(s.getSrcUrn(), destUrn))
                {
                    result.add(s.getSrcUrn());
                } else
                {
                    scanAirwayLeft(array, result, s.getSrcUrn(), destUrn);
                }
            }
        }
    }
    /**
     * AirwayNAT overload with the same matching and recursion as the Airway version.
     */
    private void scanAirwayRight(AirwayNAT[] array, ArrayList<String> result, String currentUrn, String destUrn)
    {
        for (AirwayNAT s : array)
        {
            if (TextUtils.equals(s.getSrcUrn(), currentUrn))
            {
                result.add(s.getSrcUrn());
                if (TextUtils.equals(s.getDestUrn(), destUrn))
                {
                    result.add(s.getDestUrn());
                } else
                {
                    scanAirwayRight(array, result, s.getDestUrn(), destUrn);
                }
            }
        }
    }

    /**
     * AirwayNAT overload of the leftward scan.
     */
    private void scanAirwayLeft(AirwayNAT[] array, ArrayList<String> result, String currentUrn, String destUrn)
    {
        for (AirwayNAT s : array)
        {
            if (TextUtils.equals(s.getDestUrn(), currentUrn))
            {
                result.add(s.getDestUrn());
                if (TextUtils.equals(s.getSrcUrn(), destUrn))
                {
                    result.add(s.getSrcUrn());
                } else
                {
                    scanAirwayLeft(array, result, s.getSrcUrn(), destUrn);
                }
            }
        }
    }
    /**
     * Returns true only when the summed count from SQL_CHECK_IF_START_END_WAYPOINTS_URN_ARE_UNIQUE
     * is exactly 2. That means the start and end identifiers each appear in one or two segments of
     * the airway. It returns false for empty arguments, no row, a failed query, or any other sum.
     */
    public boolean isAirwayValid(String airwayIdent, String startNodeIdent, String endNodeIdent)
    {
        if (TextUtils.isEmpty(airwayIdent) || TextUtils.isEmpty(startNodeIdent) || TextUtils.isEmpty(endNodeIdent))
        {
            return false;
        }
        // Single quotes are doubled so that each value stays inside its quoted SQL literal.
        // String.replace fills every occurrence, which matters because [START] and [END] each
        // appear four times.
        String query = SQL_CHECK_IF_START_END_WAYPOINTS_URN_ARE_UNIQUE.replace("[AIRWAY_IDENT]", airwayIdent.replace("'", "''"))
                .replace("[START]", startNodeIdent.replace("'", "''"))
                .replace("[END]", endNodeIdent.replace("'", "''"));
        Cursor cursor = null;

        try
        {
            cursor = mDb.getReadableDatabase().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 2)
            {
                return true;
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }
    /**
     * Double quotes are removed and single quotes doubled before substitution. The query is logged
     * before it runs.
     */
    public boolean isPoint(String ident)
    {
        if (TextUtils.isEmpty(ident))
        {
            return false;
        }
        Cursor cursor = null;
        try
        {
            String query = SQL_IS_POINT.replace("[IDENT]", ident.replace("\"", "").replace("'", "''"));
            LogUtils.LOGD("SQL_TAG", query);
            cursor = mDb.getReadableDatabase().rawQuery(query, null);
            // Any row, from any of the four tables, counts as a point.
            if (cursor != null && cursor.moveToFirst())
            {
                return true;
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }
    /**
     * Checks only the airways table; isAirwayNat checks airways_nat.
     */
    public boolean isAirway(String ident)
    {
        if (TextUtils.isEmpty(ident))
        {
            return false;
        }
        Cursor cursor = null;
        try
        {
            String query = SQL_IS_AIRWAY.replace("[IDENT]", ident.replace("'", "''"));
            LogUtils.LOGD("SQL_TAG", query);
            cursor = mDb.getReadableDatabase().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst())
            {
                return true;
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }
    public boolean isAirwayNat(String ident)
    {
        if (TextUtils.isEmpty(ident))
        {
            return false;
        }
        Cursor cursor = null;
        try
        {
            // Same quote doubling as isAirway, against airways_nat.
            String query = SQL_IS_AIRWAY_NAT.replace("[IDENT]", ident.replace("'", "''"));
            LogUtils.LOGD("SQL_TAG", query);
            cursor = mDb.getReadableDatabase().rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst())
            {
                return true;
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return false;
    }
    /**
     * The email comes from the UserInfo singleton. If it is null, the replace call throws inside
     * the try, and the method returns an empty list. The ident is bound as the name parameter and
     * is not checked for emptiness here.
     */
    @NonNull
    public ArrayList<UserWaypoint> parseUserWaypoint(String ident)
    {
        Cursor cursor = null;
        ArrayList<UserWaypoint> result = new ArrayList<>();
        try
        {
            String email = UserInfo.getInstance().getEmail();
            String query = SQL_GET_USER_WAYPOINTS.replace("[EMAIL]", email.replace("'", "''"));
            cursor = mDb.getReadableDatabase().rawQuery(query, new String[]{ident});

            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int owner_id = cursor.getInt(cursor.getColumnIndex("owner_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));

                    UserWaypoint w = new UserWaypoint(_id, owner_id, name, lat, lon);
                    // Location is given an empty provider string and only latitude and longitude.
                    // It is passed to initPartExtras together with the searched ident, which
                    // equals the row name because the query matched on name.
                    Location l = new Location("");
                    l.setLatitude(lat);
                    l.setLongitude(lon);
                    w.initPartExtras(true, ident, l);

                    result.add(w);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Returns an empty list for an empty ident without querying. Rows match on ident or name, but
     * each waypoint is initialised with its row ident. So a search by name yields parts labelled
     * by ident.
     */
    @NonNull
    public ArrayList<VrpWaypoint> parseVrpWaypoint(String ident)
    {
        ArrayList<VrpWaypoint> result = new ArrayList<>();

        if (TextUtils.isEmpty(ident))
        {
            return result;
        }

        Cursor cursor = null;
        try
        {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_VRP_WAYPOINT, new String[]{ident, ident});

            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String name_ident = cursor.getString(cursor.getColumnIndex("ident"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String long_name = cursor.getString(cursor.getColumnIndex("name_long"));
                    String icao = cursor.getString(cursor.getColumnIndex("icao"));
                    String icao_coords = cursor.getString(cursor.getColumnIndex("icao_coords"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    VrpWaypoint w = new VrpWaypoint(_id, name_ident, name, long_name, icao, icao_coords, lat, lon);
                    Location l = new Location("");
                    l.setLatitude(lat);
                    l.setLongitude(lon);
                    // Uses the row's ident rather than the searched text, which can differ when
                    // the match was on name.
                    w.initPartExtras(true, name_ident, l);
                    result.add(w);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }
    /**
     * Returns an empty list for an empty ident without querying, and otherwise one Waypoint per
     * matching row.
     */
    @NonNull
    public ArrayList<Waypoint> parseWaypoint(String ident)
    {
        ArrayList<Waypoint> result = new ArrayList<>();

        if (TextUtils.isEmpty(ident))
        {
            return result;
        }

        Cursor cursor = null;
        try
        {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_WAYPOINT, new String[]{ident});

            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String name_ident = cursor.getString(cursor.getColumnIndex("ident"));
                    String urn = cursor.getString(cursor.getColumnIndex("urn"));
                    String state = cursor.getString(cursor.getColumnIndex("state"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    // freq is read as a float. The constructor below takes state before urn and
                    // freq before type, which differs from the SELECT column order.
                    float freq = cursor.getFloat(cursor.getColumnIndex("freq"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    Waypoint w = new Waypoint(_id, name_ident, state, urn, name, freq, type, lat, lon);
                    Location l = new Location("");
                    l.setLatitude(lat);
                    l.setLongitude(lon);
                    w.initPartExtras(true, name_ident, l);
                    result.add(w);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns null for an empty ident, for no match, or when the query fails; otherwise it maps
     * the first row.
     */
    @Nullable
    public Airport parseAirport(String ident)
    {
        Cursor cursor = null;
        Airport airport = null;
        if (TextUtils.isEmpty(ident))
        {
            return airport;
        }
        try
        {
            cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_AIRPORT, new String[]{ident});

            if (cursor != null && cursor.moveToFirst())
            {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                String icao = cursor.getString(cursor.getColumnIndex("icao"));
                String iata = cursor.getString(cursor.getColumnIndex("iata"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                String filez = cursor.getString(cursor.getColumnIndex("filez"));
                String country = cursor.getString(cursor.getColumnIndex("country"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String civmil = cursor.getString(cursor.getColumnIndex("civmil"));
                String ifr = cursor.getString(cursor.getColumnIndex("ifr"));
                String urn = cursor.getString(cursor.getColumnIndex("urn"));
                String city = cursor.getString(cursor.getColumnIndex("city"));
                String timeZone = cursor.getString(cursor.getColumnIndex("time_zone"));

                airport = new Airport(_id, icao, iata, name, lat, lon, filez, country, type, civmil, ifr, urn, city, timeZone);
            }
        } catch (Exception ex)
        {
            LogUtils.LOGD("SQL_TAG", ex.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return airport;
    }
    /**
     * Resolves the airway's waypoints between from and to and attaches them to the start segment.
     * Example with segments seq1 A->B, seq2 B->C, seq3 C->D, all with '>': for from=A, to=C, the
     * start segment is seq1 with URN A. The end segment is seq3, since C is its source, with URN
     * C. No direct A->C segment exists. Because 1<3 and seq1 allows '>', the rightward scan yields
     * the URNs of A, B and C.
     */
    @Nullable
    public Airway parseAirway(String ident, String from, String to)
    {
        if (TextUtils.isEmpty(ident) || TextUtils.isEmpty(from) || TextUtils.isEmpty(to))
        {
            return null;
        }
        Airway fromAirway = getAirwaySegment(ident, from);
        Airway toAirway = getAirwaySegment(ident, to);

        // Both endpoints must lie on the airway, or there is nothing to walk between.
        if (fromAirway == null || toAirway == null)
        {
            return null;
        }

        String fromUrn, toUrn;

        // The segment may touch from at either end, so its URN is taken from whichever end
        // matched.
        if (TextUtils.equals(fromAirway.getSource(), from))
        {
            fromUrn = fromAirway.getSrcUrn();
        } else
        {
            fromUrn = fromAirway.getDestUrn();
        }
        // dest is checked first here. getAirwaySegment prefers a segment where to is the source,
        // so that is usually the case that falls through to srcUrn.
        if (TextUtils.equals(toAirway.getDest(), to))
        {
            toUrn = toAirway.getDestUrn();
        } else
        {
            toUrn = toAirway.getSrcUrn();
        }

        ArrayList<String> result_urns = new ArrayList<>();
        // A single segment directly joining from and to, in a direction it allows, short-circuits
        // the scan. Its two URNs are added in travel order.
        Airway fullAirway = getAirwayOneSegment(ident, from, to);
        if (fullAirway != null)
        {
            if (TextUtils.equals(fullAirway.getSource(), from))
            {
                result_urns.add(fullAirway.getSrcUrn());
                result_urns.add(fullAirway.getDestUrn());
            } else
            {
                result_urns.add(fullAirway.getDestUrn());
                result_urns.add(fullAirway.getSrcUrn());
            }
        } else
        {
            ArrayList<Airway> airways = getAllAirwaySegments(ident);
            Airway[] array = airways.toArray(new Airway[airways.size()]);
            // Direction and order come from the start segment only. Equal sequence numbers, or a
            // direction that disallows the needed way, leave the list empty, and the method then
            // returns null.
            if (fromAirway.getSequence() < toAirway.getSequence() && fromAirway.getDirection().contains(">"))
            {
                scanAirwayRight(array, result_urns, fromUrn, toUrn);
            } else if (fromAirway.getSequence() > toAirway.getSequence() && fromAirway.getDirection().contains("<"))
            {
                scanAirwayLeft(array, result_urns, fromUrn, toUrn);
            }
        }
        // URNs are resolved through Db.getWaypoints(), and those with no Waypoint are skipped. The
        // result is the start segment object with its waypoint list replaced.
        if (result_urns.size() > 0)
        {
            fromAirway.setWaypoints(new ArrayList<Waypoint>());
            for (String s : result_urns)
            {
                Waypoint w = Db.getWaypoints().getWaypointByURN(s);
                if (w != null)
                {
                    // Each resolved waypoint is initialised with its own ident and a location
                    // built from its coordinates.
                    w.initPartExtras(true, w.getIdent(), LocationUtilsKt.createGoogleLocation(w.getLat(), w.getLon()));
                    fromAirway.getWaypoints().add(w);
                }
            }
            // The returned object is the segment found for from, now carrying the whole path, not
            // a new airway object.
            return fromAirway;
        }
        return null;
    }
    /**
     * Same algorithm as parseAirway, using the airways_nat queries and the AirwayNAT scan
     * overloads.
     */
    @Nullable
    public AirwayNAT parseAirwayNAT(String ident, String from, String to)
    {
        if (TextUtils.isEmpty(ident) || TextUtils.isEmpty(from) || TextUtils.isEmpty(to))
        {
            return null;
        }
        AirwayNAT fromAirway = getAirwayNATSegment(ident, from);
        AirwayNAT toAirway = getAirwayNATSegment(ident, to);

        if (fromAirway == null || toAirway == null)
        {
            return null;
        }

        String fromUrn, toUrn;

        if (TextUtils.equals(fromAirway.getSource(), from))
        {
            fromUrn = fromAirway.getSrcUrn();
        } else
        {
            fromUrn = fromAirway.getDestUrn();
        }
        if (TextUtils.equals(toAirway.getDest(), to))
        {
            toUrn = toAirway.getDestUrn();
        } else
        {
            toUrn = toAirway.getSrcUrn();
        }

        ArrayList<String> result_urns = new ArrayList<>();
        // Direct-segment shortcut, as in parseAirway.
        AirwayNAT natAirway = getAirwayNATOneSegment(ident, from, to);

        if (natAirway != null)
        {
            if (TextUtils.equals(natAirway.getSource(), from))
            {
                result_urns.add(natAirway.getSrcUrn());
                result_urns.add(natAirway.getDestUrn());
            } else
            {
                result_urns.add(natAirway.getDestUrn());
                result_urns.add(natAirway.getSrcUrn());
            }
        } else
        {
            ArrayList<AirwayNAT> airways = getAllAirwayNATSegments(ident);
            AirwayNAT[] array = airways.toArray(new AirwayNAT[airways.size()]);
            // Same sequence and direction rule as parseAirway, applied to the NAT start segment.
            if (fromAirway.getSequence() < toAirway.getSequence() && fromAirway.getDirection().contains(">"))
            {
                scanAirwayRight(array, result_urns, fromUrn, toUrn);
            } else if (fromAirway.getSequence() > toAirway.getSequence() && fromAirway.getDirection().contains("<"))
            {
                scanAirwayLeft(array, result_urns, fromUrn, toUrn);
            }
        }
        // As in parseAirway, unresolved URNs are skipped and the NAT start segment is returned
        // carrying the waypoint list.
        if (result_urns.size() > 0)
        {
            fromAirway.setWaypoints(new ArrayList<Waypoint>());
            for (String s : result_urns)
            {
                Waypoint w = Db.getWaypoints().getWaypointByURN(s);
                if (w != null)
                {
                    w.initPartExtras(true, w.getIdent(), LocationUtilsKt.createGoogleLocation(w.getLat(), w.getLon()));
                    fromAirway.getWaypoints().add(w);
                }
            }
            return fromAirway;
        }
        return null;
    }
}
