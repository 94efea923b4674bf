/*
 * Stores recorded tracks and their timestamped location points in two SQLite tables, and reads and
 * updates them through an SQLiteOpenHelper supplied by the caller. Queries are built from string
 * templates by replacing bracketed placeholders such as [TRACK_ID] with values. The two private
 * helpers then turn each cursor row into Track or TrackPointLocation objects. onCreate and
 * onUpgrade build and migrate the schema, and initTableTracks and initTableTrackPoints copy rows
 * from an attached older database file. Read methods log any exception and return null or an empty
 * list; write methods let exceptions propagate to the caller.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.DradeNor.database.DbHelper;
import com.DradeNor.database.model.Track;
import com.DradeNor.database.model.TrackPointLocation;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectInfo;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectSubType;
import com.DradeNor.globe.rr.objects.features.markers.MapObjectType;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

public class TrackingSQL
{
	/**
	 * Holds no overlapped_on_server column; onUpgrade adds it through ALTER TABLE, and every track
	 * SELECT below needs it to exist. track_id is an INTEGER PRIMARY KEY, so SQLite fills it with
	 * the row id when an insert omits it.
	 */
	public static final String SQL_CREATE_TABLE_TRACKS = "CREATE TABLE IF NOT EXISTS " + TableTracks.NAME + "("
			+ TableTracks.COL_TRACK_ID + " INTEGER PRIMARY KEY,"
			+ TableTracks.COL_FLIGHT_ID + " INTEGER NOT NULL DEFAULT 0,"
			+ TableTracks.COL_AUTO_CREATED + " INTEGER DEFAULT 0,"
			+ TableTracks.COL_STATUS + " INTEGER NOT NULL DEFAULT 1,"
			+ TableTracks.COL_DATETIME + " INTEGER DEFAULT 0,"
			+ TableTracks.COL_DATETIME_SYNCED + " INTEGER DEFAULT 0,"
			+ TableTracks.COL_USER_EMAIL + " TEXT DEFAULT '',"
			+ TableTracks.COL_AIRCRAFT_ID + " TEXT DEFAULT ''"
			+ ")";

	/**
	 * point_id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert and it grows with
	 * insertion order. The ORDER BY point_id queries below rely on this to find the first or
	 * latest point.
	 */
	public static final String SQL_CREATE_TABLE_TRACK_POINT = "CREATE TABLE IF NOT EXISTS " + TableTrackPoints.NAME + "("
			+ TableTrackPoints.COL_POINT_ID + " INTEGER PRIMARY KEY,"
			+ TableTrackPoints.COL_TRACK_ID + " REAL NOT NULL,"
			+ TableTrackPoints.COL_LAT + " REAL,"
			+ TableTrackPoints.COL_LON + " REAL,"
			+ TableTrackPoints.COL_ALTITUDE + " REAL,"
			+ TableTrackPoints.COL_DATETIME + " INTEGER DEFAULT 0,"
			+ TableTrackPoints.COL_SENT + " INTEGER DEFAULT 0,"
			+ TableTrackPoints.COL_TAKEOFF + " INTEGER DEFAULT 0,"
			+ TableTrackPoints.COL_LANDED + " INTEGER DEFAULT 0"
			+ ")";

	/**
	 * Clears all rows but keeps the table; it runs just before the copy from the attached
	 * database.
	 */
	public static final String SQL_DELETE_TABLE_TRACKS = "DELETE FROM " + TableTracks.NAME;
	public static final String SQL_DELETE_TABLE_TRACK_POINTS = "DELETE FROM " + TableTrackPoints.NAME;

	/**
	 * Selects only the four columns that getTrackFlightPoints reads. [SENT_CONDITION] is replaced
	 * either by an extra AND clause or by an empty string.
	 */
	public static final String SQL_GET_TRACK_FLIGHT_POINTS = "SELECT " + TableTrackPoints.COL_POINT_ID + ","
			+ TableTrackPoints.COL_LAT + ","
			+ TableTrackPoints.COL_LON + ","
			+ TableTrackPoints.COL_DATETIME
			+ " FROM " + TableTrackPoints.NAME
			+ " WHERE " + TableTrackPoints.COL_TRACK_ID + "=[TRACK_ID] [SENT_CONDITION]";

	/**
	 * Gives the most recent landed point of a track, meaning the one with the highest point_id
	 * among rows with landed=1. It yields no row if the track has never landed.
	 */
	public static final String SQL_GET_TRACK_POINT_LANDED = "SELECT " + TableTrackPoints.COL_POINT_ID + ","
			+ TableTrackPoints.COL_TRACK_ID + ","
			+ TableTrackPoints.COL_LAT + ","
			+ TableTrackPoints.COL_LON + ","
			+ TableTrackPoints.COL_ALTITUDE + ","
			+ TableTrackPoints.COL_DATETIME + ","
			+ TableTrackPoints.COL_SENT + ","
			+ TableTrackPoints.COL_TAKEOFF + ","
			+ TableTrackPoints.COL_LANDED
			+ " FROM " + TableTrackPoints.NAME
			+ " WHERE " + TableTrackPoints.COL_TRACK_ID + "=[TRACK_ID] AND " + TableTrackPoints.COL_LANDED + "=1"
			+ " ORDER BY " + TableTrackPoints.COL_POINT_ID + " DESC"
			+ " LIMIT 1";

	/**
	 * No ORDER BY is given, so when several tracks share a flight id, the query alone does not fix
	 * which row comes first. The caller takes the first row.
	 */
	public static final String SQL_GET_TRACK_BY_FLIGHT_ID = "SELECT " + TableTracks.COL_TRACK_ID + ","
			+ TableTracks.COL_FLIGHT_ID + ","
			+ TableTracks.COL_AUTO_CREATED + ","
			+ TableTracks.COL_STATUS + ","
			+ TableTracks.COL_DATETIME + ","
			+ TableTracks.COL_DATETIME_SYNCED + ","
			+ TableTracks.COL_USER_EMAIL + ","
			+ TableTracks.COL_AIRCRAFT_ID + ","
			+ TableTracks.COL_OVERLAPPED_ON_SERVER
			+ " FROM " + TableTracks.NAME
			+ " WHERE " + TableTracks.COL_FLIGHT_ID + "=[FLIGHT_ID]";

	public static final String SQL_GET_TRACK_BY_TRACK_ID = "SELECT " + TableTracks.COL_TRACK_ID + ","
			+ TableTracks.COL_FLIGHT_ID + ","
			+ TableTracks.COL_AUTO_CREATED + ","
			+ TableTracks.COL_STATUS + ","
			+ TableTracks.COL_DATETIME + ","
			+ TableTracks.COL_DATETIME_SYNCED + ","
			+ TableTracks.COL_USER_EMAIL + ","
			+ TableTracks.COL_AIRCRAFT_ID + ","
			+ TableTracks.COL_OVERLAPPED_ON_SERVER
			+ " FROM " + TableTracks.NAME
			+ " WHERE " + TableTracks.COL_TRACK_ID + "=[TRACK_ID]";

	/**
	 * The trailing [SENT_CONDITION] is either removed or becomes an AND filter on the sent column.
	 */
	public static final String SQL_GET_TRACK_POINTS = "SELECT " + TableTrackPoints.COL_POINT_ID + ","
			+ TableTrackPoints.COL_TRACK_ID + ","
			+ TableTrackPoints.COL_LAT + ","
			+ TableTrackPoints.COL_LON + ","
			+ TableTrackPoints.COL_ALTITUDE + ","
			+ TableTrackPoints.COL_DATETIME + ","
			+ TableTrackPoints.COL_SENT + ","
			+ TableTrackPoints.COL_TAKEOFF + ","
			+ TableTrackPoints.COL_LANDED
			+ " FROM " + TableTrackPoints.NAME
			+ " WHERE " + TableTrackPoints.COL_TRACK_ID + "=[TRACK_ID] [SENT_CONDITION] ";

	/**
	 * [ORDER] becomes ASC or DESC and LIMIT 1 keeps one row. For points 5, 6 and 7, ASC yields 5
	 * and DESC yields 7.
	 */
	public static final String SQL_GET_TRACK_POINTS_WITH_MIN_ID = "SELECT " + TableTrackPoints.COL_POINT_ID + ","
			+ TableTrackPoints.COL_TRACK_ID + ","
			+ TableTrackPoints.COL_LAT + ","
			+ TableTrackPoints.COL_LON + ","
			+ TableTrackPoints.COL_ALTITUDE + ","
			+ TableTrackPoints.COL_DATETIME + ","
			+ TableTrackPoints.COL_SENT + ","
			+ TableTrackPoints.COL_TAKEOFF + ","
			+ TableTrackPoints.COL_LANDED
			+ " FROM " + TableTrackPoints.NAME
			+ " WHERE " + TableTrackPoints.COL_TRACK_ID + "=[TRACK_ID] [SENT_CONDITION] ORDER BY "
			+ TableTrackPoints.COL_POINT_ID + " [ORDER] LIMIT 1";

	/**
	 * Matches a track whose status is ACTIVE, or any track whose flight_id is still 0. Of the
	 * matches it takes the one with the highest track_id, which is the most recently inserted.
	 */
	public static final String SQL_GET_LAST_ACTIVE_TRACK = "SELECT " + TableTracks.COL_TRACK_ID + ","
			+ TableTracks.COL_FLIGHT_ID + ","
			+ TableTracks.COL_AUTO_CREATED + ","
			+ TableTracks.COL_STATUS + ","
			+ TableTracks.COL_DATETIME + ","
			+ TableTracks.COL_DATETIME_SYNCED + ","
			+ TableTracks.COL_USER_EMAIL + ","
			+ TableTracks.COL_AIRCRAFT_ID + ","
			+ TableTracks.COL_OVERLAPPED_ON_SERVER
			+ " FROM " + TableTracks.NAME
			+ " WHERE " + TableTracks.COL_STATUS + "=" + Track.STATUS.ACTIVE.getIndex()
			+ " OR " + TableTracks.COL_FLIGHT_ID + "=0"
			+ " ORDER BY " + TableTracks.COL_TRACK_ID + " DESC LIMIT 1";

	/**
	 * [WEEK_DELTA] is an epoch-millisecond cutoff. track_id is the primary key, so GROUP BY
	 * track_id still returns one row per track.
	 */
	public static final String SQL_GET_LAST_NOT_SYNCED_TRACKS = "SELECT " + TableTracks.COL_TRACK_ID + ","
			+ TableTracks.COL_FLIGHT_ID + ","
			+ TableTracks.COL_AUTO_CREATED + ","
			+ TableTracks.COL_STATUS + ","
			+ TableTracks.COL_DATETIME + ","
			+ TableTracks.COL_DATETIME_SYNCED + ","
			+ TableTracks.COL_USER_EMAIL + ","
			+ TableTracks.COL_AIRCRAFT_ID + ","
			+ TableTracks.COL_OVERLAPPED_ON_SERVER
			+ " FROM " + TableTracks.NAME
			+ " WHERE " + TableTracks.COL_DATETIME_SYNCED + "=0"
			+ " AND " + TableTracks.COL_DATETIME + ">[WEEK_DELTA] GROUP BY " + TableTracks.COL_TRACK_ID
			+ " ORDER BY " + TableTracks.COL_TRACK_ID + " ASC";

	/**
	 * Differs from the not-synced query by needing datetime_synced>0 and a status index above NEW.
	 */
	public static final String SQL_GET_LAST_SYNCED_TRACKS_FOR_LAST_WEEK = "SELECT " + TableTracks.COL_TRACK_ID + ","
			+ TableTracks.COL_FLIGHT_ID + ","
			+ TableTracks.COL_AUTO_CREATED + ","
			+ TableTracks.COL_STATUS + ","
			+ TableTracks.COL_DATETIME + ","
			+ TableTracks.COL_DATETIME_SYNCED + ","
			+ TableTracks.COL_USER_EMAIL + ","
			+ TableTracks.COL_AIRCRAFT_ID + ","
			+ TableTracks.COL_OVERLAPPED_ON_SERVER
			+ " FROM " + TableTracks.NAME
			+ " WHERE " + TableTracks.COL_DATETIME_SYNCED + ">0"
			+ " AND " + TableTracks.COL_DATETIME + ">[WEEK_DELTA] "
			+ "   AND " + TableTracks.COL_STATUS + ">" + Track.STATUS.NEW.getIndex()
			+ " GROUP BY " + TableTracks.COL_TRACK_ID
			+ " ORDER BY " + TableTracks.COL_TRACK_ID + " ASC";

	/**
	 * The attached file is reachable as the schema oldTracks until SQL_DETACH_DATABASE runs. The ?
	 * is bound to the file path.
	 */
	public static final String SQL_ATTACH_DATABASE = "ATTACH DATABASE ? AS oldTracks";
	public static final String SQL_DETACH_DATABASE = "DETACH DATABASE oldTracks";

	/**
	 * Maps the old tracks_v2 column names onto the current ones and writes 0 into
	 * overlapped_on_server for every copied track.
	 */
	public static final String SQL_TRANSFER_TABLE_TRACKS = "INSERT INTO main." + TableTracks.NAME + "("
			+ TableTracks.COL_TRACK_ID + ","
			+ TableTracks.COL_FLIGHT_ID + ","
			+ TableTracks.COL_AUTO_CREATED + ","
			+ TableTracks.COL_STATUS + ","
			+ TableTracks.COL_DATETIME + ","
			+ TableTracks.COL_DATETIME_SYNCED + ","

			+ TableTracks.COL_USER_EMAIL + ","
			+ TableTracks.COL_AIRCRAFT_ID + ","
			+ TableTracks.COL_OVERLAPPED_ON_SERVER + ")"
			+ " SELECT flight_id_local_generated, flight_id, autocreated, status_of_track, datetime_ms, "
			+ "datetime_synced_ms, email, "
			+ "AIRCRAFT_ID, 0 "
			+ "FROM oldTracks.tracks_v2 ";


	/**
	 * The old datetime text is turned into epoch seconds by strftime('%s') and then multiplied by
	 * 1000 to give milliseconds. For example, '1970-01-01 00:01:00' becomes 60 and then 60000.
	 */
	public static final String SQL_TRANSFER_TABLE_TRACK_POINTS = "INSERT INTO main." + TableTrackPoints.NAME + "("
			+ TableTrackPoints.COL_POINT_ID + ","
			+ TableTrackPoints.COL_TRACK_ID + ","
			+ TableTrackPoints.COL_LAT + ","
			+ TableTrackPoints.COL_LON + ","
			+ TableTrackPoints.COL_ALTITUDE + ","
			+ TableTrackPoints.COL_DATETIME + ","

			+ TableTrackPoints.COL_SENT + ","
			+ TableTrackPoints.COL_TAKEOFF + ","
			+ TableTrackPoints.COL_LANDED + ")"
			+ " SELECT id, flight_id, latitude, longitude, altitude, CAST(strftime('%s', DATETIME(datetime)) AS INT) * 1000, "
			+ "sent, takeoff, landed"
			+ " FROM oldTracks.track_points_v2 ";

	/**
	 * Shared by all methods; each call asks it for a readable or writable database instead of
	 * holding a database open.
	 */
	public final SQLiteOpenHelper mDb;


	public TrackingSQL(SQLiteOpenHelper db)
	{
		mDb = db;
	}


	/**
	 * Table and column names used both in the DDL strings and in the ContentValues keys and cursor
	 * lookups, so a rename here changes all of them together.
	 */
	public static class TableTracks
	{
		public static final String NAME = "tracks";

		public static final String COL_TRACK_ID = "track_id";
		public static final String COL_FLIGHT_ID = "flight_id";
		public static final String COL_AUTO_CREATED = "auto_created";
		public static final String COL_STATUS = "status";
		public static final String COL_DATETIME = "datetime";
		public static final String COL_DATETIME_SYNCED = "datetime_synced";
		public static final String COL_USER_EMAIL = "user_email";

		public static final String COL_AIRCRAFT_ID = "aircraft_id";
		public static final String COL_OVERLAPPED_ON_SERVER = "overlapped_on_server";
	}

	/**
	 * Column names for the point table; COL_TRACK_ID links each point to a row in tracks.
	 */
	public static class TableTrackPoints
	{
		public static final String NAME = "track_points";

		public static final String COL_POINT_ID = "point_id";
		public static final String COL_TRACK_ID = "track_id";
		public static final String COL_LAT = "lat";
		public static final String COL_LON = "lon";
		public static final String COL_ALTITUDE = "altitude";
		public static final String COL_DATETIME = "datetime";

		public static final String COL_SENT = "sent";
		public static final String COL_TAKEOFF = "takeoff";
		public static final String COL_LANDED = "landed";
	}

	/**
	 * The tables are created without overlapped_on_server. Running onUpgrade from version 1 falls
	 * through to the ALTER TABLE that adds it. The CREATE IF NOT EXISTS statements repeated there
	 * do nothing on a fresh database.
	 */
	public void onCreate(@NonNull SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_TRACKS);
		sqLiteDatabase.execSQL(SQL_CREATE_TABLE_TRACK_POINT);
		onUpgrade(sqLiteDatabase, 1);
	}

	/**
	 * version is the old schema version. Any value outside 1 to 17 matches no case and changes
	 * nothing.
	 */
	public void onUpgrade(@NonNull SQLiteDatabase sqLiteDatabase, int version)
	{
		switch (version)
		{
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
			// Cases 1 to 15 have no break, so after creating any missing tables they fall through
			// to case 16 and also add the column.
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_TRACKS);
			sqLiteDatabase.execSQL(SQL_CREATE_TABLE_TRACK_POINT);
		case 16:
		case 17:
			// SQLite has no ADD COLUMN IF NOT EXISTS, so this statement fails if the column
			// already exists. It must run exactly once per database.
			sqLiteDatabase.execSQL(
					"ALTER TABLE " + TableTracks.NAME + " ADD " + TableTracks.COL_OVERLAPPED_ON_SERVER + " INTEGER DEFAULT 0 ");
			break;
		}
	}

	/**
	 * Returns the newest track matched by SQL_GET_LAST_ACTIVE_TRACK, or null when none matches or
	 * the query throws. The cursor is closed in finally on every path, including the early return.
	 */
	@Nullable
	public Track getActiveTrack()
	{
		Cursor cursor = null;

		try
		{
			cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_LAST_ACTIVE_TRACK, null);

			if (cursor != null && cursor.moveToFirst())
			{
				return initTrackFromCursor(cursor);
			}
		} catch (Exception e)
		{
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Looks up one track by its primary key. Returns null for an unknown id or on any exception,
	 * which is only logged.
	 */
	@Nullable
	public Track getTrackByTrackId(long id)
	{
		Cursor cursor = null;

		String sql = SQL_GET_TRACK_BY_TRACK_ID.replace("[TRACK_ID]", String.valueOf(id));

		try
		{
			cursor = mDb.getReadableDatabase().rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				return initTrackFromCursor(cursor);
			}
		} catch (Exception e)
		{
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Returns the first track row whose flight_id equals id, or null. Passing 0 can match tracks
	 * that have not been given a flight id yet.
	 */
	@Nullable
	public Track getTrackByFlightId(long id)
	{
		Cursor cursor = null;

		String sql = SQL_GET_TRACK_BY_FLIGHT_ID.replace("[FLIGHT_ID]", String.valueOf(id));

		try
		{
			cursor = mDb.getReadableDatabase().rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				return initTrackFromCursor(cursor);
			}
		} catch (Exception e)
		{
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return null;
	}


	/**
	 * Always returns a list, possibly empty, in spite of the Nullable mark. Rows are added in the
	 * order the cursor returns them. A failure partway through returns the points read so far.
	 */
	@Nullable
	public List < TrackPointLocation > getTrackPoints(long trackId, boolean isSent)
	{
		List < TrackPointLocation > resultList = new ArrayList<>();

		// When isSent is true, the filter keeps only points whose sent column equals
		// TrackPointLocation.STATUS_SAVED_LOCALLY. When it is false, every point of the track is
		// returned.
		String sql = SQL_GET_TRACK_POINTS.replace("[TRACK_ID]", String.valueOf(trackId))
				.replace("[SENT_CONDITION]",
						(isSent) ? " AND " + TableTrackPoints.COL_SENT + "=" + TrackPointLocation.STATUS_SAVED_LOCALLY : "");

		Cursor cursor = null;

		try
		{
			cursor = mDb.getReadableDatabase().rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					resultList.add(initTrackPointFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e)
		{
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return resultList;
	}


	/**
	 * Returns the first or last point of a track by point_id, depending on isAscOrder. The isSent
	 * flag applies the same sent filter as getTrackPoints. It returns null when no point matches.
	 */
	@Nullable
	public TrackPointLocation getTrackPointWithMinId(long trackId, boolean isSent, boolean isAscOrder)
	{
		Cursor cursor = null;
		String sql = SQL_GET_TRACK_POINTS_WITH_MIN_ID
				.replace("[TRACK_ID]", String.valueOf(trackId))
				.replace("[SENT_CONDITION]",
						(isSent) ? " AND " + TableTrackPoints.COL_SENT + "=" + TrackPointLocation.STATUS_SAVED_LOCALLY : "")
				.replace("[ORDER]", (isAscOrder) ? "ASC" : "DESC");

		try
		{
			cursor = mDb.getReadableDatabase().rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				return initTrackPointFromCursor(cursor);
			}
		} catch (Exception e)
		{
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Returns the latest point flagged landed for the track, or null.
	 */
	@Nullable
	public TrackPointLocation getTrackPointLanded(long trackId)
	{
		Cursor cursor = null;
		String sql = SQL_GET_TRACK_POINT_LANDED.replace("[TRACK_ID]", String.valueOf(trackId));

		try
		{
			cursor = mDb.getReadableDatabase().rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				return initTrackPointFromCursor(cursor);
			}
		} catch (Exception e)
		{
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Collects unsynced tracks whose datetime falls within the last seven days, in ascending
	 * track_id order. It returns an empty list on no match or on error.
	 */
	@NonNull
	public List < Track > getLastNotSyncedTracks()
	{
		List < Track > resultList = new ArrayList<>();

		Cursor cursor = null;
		// DateUtils.WEEK_IN_MILLIS is 604,800,000. If now is 1,000,000,000,000, the cutoff is
		// 999,395,200,000, and only tracks with a larger datetime qualify.
		long minTime = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;

		String sql = SQL_GET_LAST_NOT_SYNCED_TRACKS.replace("[WEEK_DELTA]", String.valueOf(minTime));

		try
		{
			cursor = mDb.getReadableDatabase().rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					resultList.add(initTrackFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e)
		{
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return resultList;
	}

	/**
	 * Uses the same seven-day cutoff as getLastNotSyncedTracks, but keeps only synced tracks whose
	 * status index is above NEW.
	 */
	@NonNull
	public List < Track > getLastSyncedTracksForLastWeek()
	{
		List < Track > resultList = new ArrayList<>();

		Cursor cursor = null;
		long minTime = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS;

		String sql = SQL_GET_LAST_SYNCED_TRACKS_FOR_LAST_WEEK.replace("[WEEK_DELTA]", String.valueOf(minTime));

		try
		{
			cursor = mDb.getReadableDatabase().rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					resultList.add(initTrackFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e)
		{
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return resultList;
	}

	/**
	 * Builds one map marker per point. The point id is the marker's id string and the
	 * epoch-millisecond datetime, as a string, is its second string. The flag onlyPointsNotSent
	 * applies the sent filter on STATUS_SAVED_LOCALLY.
	 */
	@NonNull
	public ArrayList < MapObjectInfo > getTrackFlightPoints(long trackId, boolean onlyPointsNotSent)
	{
		ArrayList < MapObjectInfo > resultList = new ArrayList<>();
		String sql = SQL_GET_TRACK_FLIGHT_POINTS.replace("[TRACK_ID]", String.valueOf(trackId));

		sql = sql.replace("[SENT_CONDITION]",
				(onlyPointsNotSent) ?
						" AND " + TableTrackPoints.COL_SENT + "=" + TrackPointLocation.STATUS_SAVED_LOCALLY :
						"");

		Cursor cursor = null;

		try
		{
			cursor = mDb.getReadableDatabase().rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					// Columns are read by hand because this query selects only four of them;
					// initTrackPointFromCursor would fail on the missing ones.
					int pointId = cursor.getInt(cursor.getColumnIndex(TableTrackPoints.COL_POINT_ID));
					double lat = cursor.getDouble(cursor.getColumnIndex(TableTrackPoints.COL_LAT));
					double lon = cursor.getDouble(cursor.getColumnIndex(TableTrackPoints.COL_LON));
					long dateTime = cursor.getLong(cursor.getColumnIndex(TableTrackPoints.COL_DATETIME));

					// The Location only carries the coordinates. Its provider name is empty and
					// altitude and time are left unset.
					Location location = new Location("");
					location.setLatitude(lat);
					location.setLongitude(lon);

					MapObjectInfo info = new MapObjectInfo(MapObjectType.TRACK_POINT,
							String.valueOf(pointId),
							String.valueOf(dateTime),
							location,
							1,
							MapObjectSubType.DPN.name(),
							null,
							false);

					resultList.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Exception e)
		{
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return resultList;
	}

	// region UPDATE
	public void updateTrackFlightId(long id, String flightId)
	{
		// COL_FLIGHT_ID has INTEGER affinity, so SQLite stores numeric text such as "42" as the
		// integer 42. Only the row with the matching track_id is changed.
		ContentValues values = new ContentValues();
		values.put(TableTracks.COL_FLIGHT_ID, flightId);

		mDb.getWritableDatabase().update(TableTracks.NAME, values, TableTracks.COL_TRACK_ID + "=" + id, null);
	}

	/**
	 * The status index is passed as text and stored as an integer through the column's INTEGER
	 * affinity.
	 */
	public void updateTrackStatus(long trackId, @NonNull Track.STATUS status)
	{
		ContentValues values = new ContentValues();
		values.put(TableTracks.COL_STATUS, String.valueOf(status.getIndex()));

		mDb.getWritableDatabase().update(TableTracks.NAME, values, TableTracks.COL_TRACK_ID + "=" + trackId, null);
	}

	/**
	 * Marks each given point as STATUS_SENT_TO_SERVER, issuing one UPDATE per point with no
	 * surrounding transaction. If one call throws, the earlier points stay updated. A null or
	 * empty list does nothing.
	 */
	public void updateTrackPointsSentStatus(List < TrackPointLocation > pointsToUpdate)
	{
		if (pointsToUpdate != null && pointsToUpdate.size() > 0)
		{
			ContentValues values = new ContentValues();

			for (TrackPointLocation point : pointsToUpdate)
			{
				// The same ContentValues object is reused, so it is cleared before each point.
				values.clear();
				values.put(TableTrackPoints.COL_SENT, TrackPointLocation.STATUS_SENT_TO_SERVER);

				mDb.getWritableDatabase().update(TableTrackPoints.NAME,
						values,
						TableTrackPoints.COL_POINT_ID + "=" + point.getPointId(),
						null);
			}
		}
	}

	/**
	 * Returns the number of rows changed: 1 for an existing point and 0 when no point has that id.
	 */
	public int updateTrackPointLanded(long pointId, int isLanded)
	{
		ContentValues values = new ContentValues();
		values.put(TableTrackPoints.COL_LANDED, isLanded);

		return mDb.getWritableDatabase().update(TableTrackPoints.NAME,
				values,
				TableTrackPoints.COL_POINT_ID + "=" + pointId,
				null);
	}

	/**
	 * A nonzero value moves the track from the not-synced query into the synced one.
	 */
	public void updateTrackDateTimeSynced(long trackId, long dateTime)
	{
		ContentValues values = new ContentValues();
		values.put(TableTracks.COL_DATETIME_SYNCED, dateTime);

		mDb.getWritableDatabase().update(TableTracks.NAME, values, TableTracks.COL_TRACK_ID + "=" + trackId, null);
	}

	/**
	 * Sets overlapped_on_server on one track; this column exists only after onUpgrade has added
	 * it.
	 */
	public void updateTrackFlightOverlapped(long trackId, int isOverlapped)
	{
		ContentValues values = new ContentValues();
		values.put(TableTracks.COL_OVERLAPPED_ON_SERVER, isOverlapped);

		mDb.getWritableDatabase().update(TableTracks.NAME, values, TableTracks.COL_TRACK_ID + "=" + trackId, null);
	}

	// endregion

	@NonNull
	private Track initTrackFromCursor(@NonNull Cursor cursor)
	{
		// Looks up every column by name, so the cursor must carry all nine track columns. A
		// missing column makes getColumnIndex return -1 and the read throw, which the calling
		// method logs.
		return new Track(cursor.getLong(cursor.getColumnIndex(TableTracks.COL_TRACK_ID)),
				cursor.getInt(cursor.getColumnIndex(TableTracks.COL_FLIGHT_ID)),
				cursor.getInt(cursor.getColumnIndex(TableTracks.COL_AUTO_CREATED)),
				cursor.getInt(cursor.getColumnIndex(TableTracks.COL_STATUS)),
				cursor.getLong(cursor.getColumnIndex(TableTracks.COL_DATETIME)),
				cursor.getLong(cursor.getColumnIndex(TableTracks.COL_DATETIME_SYNCED)),
				cursor.getString(cursor.getColumnIndex(TableTracks.COL_USER_EMAIL)),
				cursor.getString(cursor.getColumnIndex(TableTracks.COL_AIRCRAFT_ID)),
				cursor.getInt(cursor.getColumnIndex(TableTracks.COL_OVERLAPPED_ON_SERVER)));
	}

	/**
	 * Expects all nine point columns. The sent, takeoff and landed integers become true for any
	 * value above 0.
	 */
	@NonNull
	private TrackPointLocation initTrackPointFromCursor(@NonNull Cursor cursor)
	{
		return new TrackPointLocation(cursor.getInt(cursor.getColumnIndex(TableTrackPoints.COL_POINT_ID)),
				cursor.getLong(cursor.getColumnIndex(TableTrackPoints.COL_TRACK_ID)),
				cursor.getDouble(cursor.getColumnIndex(TableTrackPoints.COL_LAT)),
				cursor.getDouble(cursor.getColumnIndex(TableTrackPoints.COL_LON)),
				cursor.getDouble(cursor.getColumnIndex(TableTrackPoints.COL_ALTITUDE)),
				cursor.getLong(cursor.getColumnIndex(TableTrackPoints.COL_DATETIME)),
				cursor.getInt(cursor.getColumnIndex(TableTrackPoints.COL_SENT)) > 0,
				cursor.getInt(cursor.getColumnIndex(TableTrackPoints.COL_TAKEOFF)) > 0,
				cursor.getInt(cursor.getColumnIndex(TableTrackPoints.COL_LANDED)) > 0);
	}

	/**
	 * Hands DbHelper the attach, clear, copy and detach statements for tracks, together with the
	 * old database path under DbHelper.DB_PATH.
	 */
	public void initTableTracks()
	{
		DbHelper.copyFromAttached(mDb.getWritableDatabase(), SQL_ATTACH_DATABASE, DbHelper.DB_PATH + "Aeroplates.db", SQL_DELETE_TABLE_TRACKS, SQL_TRANSFER_TABLE_TRACKS, SQL_DETACH_DATABASE);
	}

	/**
	 * Same copy for track points; it clears track_points first, so existing points are replaced by
	 * the old file's rows.
	 */
	public void initTableTrackPoints()
	{
		DbHelper.copyFromAttached(mDb.getWritableDatabase(), SQL_ATTACH_DATABASE, DbHelper.DB_PATH + "Aeroplates.db", SQL_DELETE_TABLE_TRACK_POINTS, SQL_TRANSFER_TABLE_TRACK_POINTS, SQL_DETACH_DATABASE);
	}

	/**
	 * track_id is not set, so SQLite assigns it. The returned id is that new row id, or -1 if the
	 * insert failed.
	 */
	public long insertTrack(@NonNull Track track)
	{

		ContentValues values = new ContentValues();
		values.put(TableTracks.COL_FLIGHT_ID, track.getFlightId());
		values.put(TableTracks.COL_AUTO_CREATED, track.getAutoCreated());
		values.put(TableTracks.COL_STATUS, track.getStatus());
		values.put(TableTracks.COL_DATETIME, track.getDateTime());
		values.put(TableTracks.COL_DATETIME_SYNCED, track.getDateTimeSynced());
		values.put(TableTracks.COL_USER_EMAIL, track.getUserEmail());
		values.put(TableTracks.COL_AIRCRAFT_ID, track.getAircraftId());
		values.put(TableTracks.COL_OVERLAPPED_ON_SERVER, track.getOverlapped());

		long id = mDb.getWritableDatabase().insert(TableTracks.NAME, null, values);
		LogUtils.LOGD("serviceTrack", "insert track id: " + id);

		return id;
	}

	/**
	 * point_id is left for SQLite to assign. The return value is the new point's row id, or -1 on
	 * failure.
	 */
	public long insertTrackPoint(@NonNull TrackPointLocation trackPoint)
	{
		ContentValues values = new ContentValues();
		values.put(TableTrackPoints.COL_TRACK_ID, trackPoint.getTrackId());
		values.put(TableTrackPoints.COL_LAT, trackPoint.getLat());
		values.put(TableTrackPoints.COL_LON, trackPoint.getLon());
		values.put(TableTrackPoints.COL_ALTITUDE, trackPoint.getAltitude());
		values.put(TableTrackPoints.COL_DATETIME, trackPoint.getDateTime());

		// Booleans are stored as 1 or 0, matching the >0 test in initTrackPointFromCursor.
		values.put(TableTrackPoints.COL_SENT, (trackPoint.isSent()) ? 1 : 0);
		values.put(TableTrackPoints.COL_TAKEOFF, (trackPoint.isTakeOff()) ? 1 : 0);
		values.put(TableTrackPoints.COL_LANDED, (trackPoint.isLanded()) ? 1 : 0);

		return mDb.getWritableDatabase().insert(TableTrackPoints.NAME, null, values);
	}

	/**
	 * Removes only the tracks row; rows in track_points with this track_id are left in place.
	 */
	public void deleteTrack(long trackId)
	{
		mDb.getWritableDatabase().delete(TableTracks.NAME, TableTracks.COL_TRACK_ID + "=" + trackId, null);
	}

	/**
	 * Deletes a single point by its primary key. An unknown id deletes nothing.
	 */
	public void deleteTrackPoint(long pointId)
	{
		mDb.getWritableDatabase().delete(TableTrackPoints.NAME, TableTrackPoints.COL_POINT_ID + "=" + pointId, null);
	}

}
