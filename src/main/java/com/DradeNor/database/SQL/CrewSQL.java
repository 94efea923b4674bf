/*
 * Stores crew members per signed-in user in a SQLite table named crew, in which user_email marks
 * which account a row belongs to. Reads return Crew objects built from the six crew columns.
 * Writes use ContentValues from getContentValues, and updateCrew falls back to an insert when no
 * row with that id exists. Every method opens the database from the helper given to the
 * constructor, and query methods log errors instead of throwing them.
 */
package com.DradeNor.database.SQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.DradeNor.database.model.Crew;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

public class CrewSQL {
	public static final String SQL_GET_CREW_BY_ID = "SELECT " + Table.COL_ID + "," +
			Table.COL_ROLE + "," +
			Table.COL_CREW_EMAIL + "," +
			Table.COL_LAST_NAME + "," +
			Table.COL_FIRST_NAME + "," +
			Table.COL_MOBILE +

			" FROM " + Table.NAME +
			" WHERE " + Table.COL_ID + "=[CREW_ID]";

	public static final String SQL_GET_CREW_BY_LAST_NAME = "SELECT " + Table.COL_ID + "," +
			Table.COL_ROLE + "," +
			Table.COL_CREW_EMAIL + "," +
			Table.COL_LAST_NAME + "," +
			Table.COL_FIRST_NAME + "," +
			Table.COL_MOBILE +

			" FROM " + Table.NAME +
			" WHERE " + Table.COL_USER_EMAIL + "=? AND "
			+ Table.COL_LAST_NAME + "=? ";

	/**
	 * Binds three values. getCrewsByRole passes the user email for both user_email and crew_email,
	 * so it matches only the user's own crew row with the given role.
	 */
	public static final String SQL_GET_CREW_BY_ROLE =
			"SELECT " + Table.COL_ID + "," +
					Table.COL_ROLE + "," +
					Table.COL_CREW_EMAIL + "," +
					Table.COL_LAST_NAME + "," +
					Table.COL_FIRST_NAME + "," +
					Table.COL_MOBILE +

					" FROM " + Table.NAME +
					" WHERE " + Table.COL_USER_EMAIL + "=? AND "
					+ Table.COL_CREW_EMAIL + "=? AND "
					+ Table.COL_ROLE + "=? ";

	/**
	 * Leaves out dispatcher rows and sorts the row whose crew_email equals its user_email first,
	 * so the user's own entry heads the list. The remaining rows have no defined order.
	 */
	public static final String SQL_GET_CREW_LIST =
			"SELECT " + Table.COL_ID + "," +
					Table.COL_ROLE + "," +
					Table.COL_CREW_EMAIL + "," +
					Table.COL_LAST_NAME + "," +
					Table.COL_FIRST_NAME + "," +
					Table.COL_MOBILE +

					" FROM " + Table.NAME +
					" WHERE " + Table.COL_USER_EMAIL + "=? AND "
					+ Table.COL_ROLE + "!='dispatcher' ORDER BY CASE WHEN " + Table.COL_CREW_EMAIL + "=" + Table.COL_USER_EMAIL
					+ " THEN 1 ELSE 2 END";

	public static class Table {

		public static final String NAME = "crew";

		public static final String COL_USER_EMAIL = "user_email";
		public static final String COL_ID = "_id";
		public static final String COL_ROLE = "role";
		public static final String COL_CREW_EMAIL = "crew_email";
		public static final String COL_LAST_NAME = "last_name";
		public static final String COL_FIRST_NAME = "first_name";
		public static final String COL_MOBILE = "mobile";
	}

	/**
	 * _id is the primary key across the whole table, not per user, so one crew id can belong to
	 * only one user_email at a time.
	 */
	public static final String SQL_CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + Table.NAME +
					"(" + Table.COL_USER_EMAIL + " TEXT DEFAULT ''," +
					Table.COL_ID + " TEXT PRIMARY KEY," +
					Table.COL_ROLE + " TEXT DEFAULT ''," +
					Table.COL_CREW_EMAIL + " TEXT DEFAULT ''," +
					Table.COL_LAST_NAME + " TEXT DEFAULT ''," +
					Table.COL_FIRST_NAME + " TEXT DEFAULT ''," +
					Table.COL_MOBILE + " TEXT DEFAULT ''" +
					")";

	public final SQLiteOpenHelper mDb;

	public CrewSQL(SQLiteOpenHelper db) {
		this.mDb = db;
	}

	/**
	 * Removes only the rows owned by the given user email. The overload with no argument empties
	 * the whole table.
	 */
	public void clearCrew(String aEmail) {
		mDb.getWritableDatabase().delete(Table.NAME, Table.COL_USER_EMAIL + "=?", new String[]{aEmail});
	}

	public Crew getCrewById(String aCrewId) {
		Crew crew = null;

		Cursor cursor = null;

		try {
			// The id is bound as an argument instead of being pasted into the query
			String sql = SQL_GET_CREW_BY_ID.replace("[CREW_ID]", "?");

			cursor = mDb.getReadableDatabase().rawQuery(sql, new String[]{aCrewId});

			if (cursor != null && cursor.moveToFirst()) {
				crew = initCrewFromCursor(cursor);
			}

		} catch (Exception e) {
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return crew;
	}

	/**
	 * Returns the first row matching both the owner email and the exact last name, or null when
	 * there is none.
	 */
	public Crew getCrewByLastName(String aUserEmail, String aLastName) {
		Crew crew = null;

		Cursor cursor = null;

		try {
			cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_CREW_BY_LAST_NAME, new String[]{aUserEmail, aLastName});

			if (cursor != null && cursor.moveToFirst()) {
				crew = initCrewFromCursor(cursor);
			}

		} catch (Exception e) {
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return crew;
	}


	/**
	 * Builds each Crew inline with the same column mapping as initCrewFromCursor. An error partway
	 * through returns the rows read so far.
	 */
	public ArrayList<Crew> getCrewList(String aUserEmail) {
		ArrayList<Crew> crews = new ArrayList<>();

		Cursor cursor = null;

		try {

			cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_CREW_LIST, new String[]{aUserEmail});

			if (cursor == null || !cursor.moveToFirst())
				return crews;

			do {
				String id = cursor.getString(cursor.getColumnIndex(Table.COL_ID));
				String role = cursor.getString(cursor.getColumnIndex(Table.COL_ROLE));
				String crewEmail = cursor.getString(cursor.getColumnIndex(Table.COL_CREW_EMAIL));
				String lastName = cursor.getString(cursor.getColumnIndex(Table.COL_LAST_NAME));
				String firstName = cursor.getString(cursor.getColumnIndex(Table.COL_FIRST_NAME));
				String mobile = cursor.getString(cursor.getColumnIndex(Table.COL_MOBILE));

				Crew crew = new Crew(id, role, crewEmail, lastName, firstName, mobile);
				crews.add(crew);
			}
			while (cursor.moveToNext());

		} catch (Exception e) {
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return crews;
	}

	@NonNull
	public List<Crew> getCrewsByRole(String aUserEmail, String aRole) {
		List<Crew> crews = new ArrayList<>();

		Cursor cursor = null;

		try {

			cursor = mDb.getReadableDatabase().rawQuery(SQL_GET_CREW_BY_ROLE, new String[]{aUserEmail, aUserEmail, aRole});

			if (cursor != null && cursor.moveToFirst()) {
				do {
					Crew crew = initCrewFromCursor(cursor);
					crews.add(crew);
				}
				while (cursor.moveToNext());
			}

		} catch (Exception e) {
			LogUtils.LOGD("SQL_TAG", e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return crews;
	}

	/**
	 * SQLiteDatabase.insert reports a failure such as a duplicate _id by returning -1 rather than
	 * throwing, and that result is ignored here.
	 */
	public void insertCrew(Crew aCrew, String aEmail) {
		ContentValues cv = getContentValues(aCrew, aEmail);

		mDb.getWritableDatabase().insert(Table.NAME, null, cv);
	}

	public void insertCrewList(List<Crew> aCrewList, String aEmail) {
		for (Crew crew : aCrewList) {
			insertCrew(crew, aEmail);
		}
	}

	/**
	 * The call to onUpgrade with 1 repeats CREATE TABLE IF NOT EXISTS, which does nothing once the
	 * table exists.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CrewSQL.SQL_CREATE_TABLE);
		onUpgrade(db, 1);
	}

	/**
	 * Any version from 1 to 18 creates the table if it is missing. Later versions leave it as it
	 * is.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion) {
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

				db.execSQL(SQL_CREATE_TABLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Overwrites every column of the row with this id, including user_email, so the row moves to
	 * aEmail.
	 */
	public void updateCrew(Crew aCrew, String aEmail) {
		ContentValues cv = getContentValues(aCrew, aEmail);

		int updatedRows = mDb.getWritableDatabase().update(Table.NAME, cv, Table.COL_ID + " = ?",
				new String[]{aCrew.getId()});

		// No row had this id, so the crew member is inserted instead, which turns the call into an
		// insert-or-update.
		if (updatedRows == 0)
			insertCrew(aCrew, aEmail);
	}

	public void clearCrew() {
		mDb.getWritableDatabase().delete(Table.NAME, null, null);
	}

	/**
	 * Shared by insert and update so both write the same seven columns, with the owner email
	 * alongside the crew fields.
	 */
	@NonNull
	private ContentValues getContentValues(Crew aCrew, String aEmail) {
		ContentValues cv = new ContentValues();

		cv.put(Table.COL_USER_EMAIL, aEmail);
		cv.put(Table.COL_ID, aCrew.getId());
		cv.put(Table.COL_ROLE, aCrew.getRole());
		cv.put(Table.COL_CREW_EMAIL, aCrew.getEmail());
		cv.put(Table.COL_LAST_NAME, aCrew.getLastName());
		cv.put(Table.COL_FIRST_NAME, aCrew.getFirstName());
		cv.put(Table.COL_MOBILE, aCrew.getMobile());

		return cv;
	}

	/**
	 * Reads the columns by name, so it works with any of this class's SELECT statements, each of
	 * which returns the same six columns.
	 */
	@NonNull
	private Crew initCrewFromCursor(Cursor aCursor) {
		String id = aCursor.getString(aCursor.getColumnIndex(Table.COL_ID));
		String role = aCursor.getString(aCursor.getColumnIndex(Table.COL_ROLE));
		String crewEmail = aCursor.getString(aCursor.getColumnIndex(Table.COL_CREW_EMAIL));
		String lastName = aCursor.getString(aCursor.getColumnIndex(Table.COL_LAST_NAME));
		String firstName = aCursor.getString(aCursor.getColumnIndex(Table.COL_FIRST_NAME));
		String mobile = aCursor.getString(aCursor.getColumnIndex(Table.COL_MOBILE));

		return new Crew(id, role, crewEmail, lastName, firstName, mobile);
	}
}
