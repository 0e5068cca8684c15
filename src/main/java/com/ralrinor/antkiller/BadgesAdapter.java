/*
 * Records awarded badges in the badges table, which lives in the same SQLite database as the
 * scoreboard because it is opened through ScoreboardAdapter.DatabaseHelper. Call open first:
 * isScore and addScore both use the db field it sets.
 */
package com.ralrinor.antkiller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The awarded badges with their dates, in the scoreboard's database.
 */
public class BadgesAdapter {
	private static final String TABLE = "badges";

	private final Context context;
	private SQLiteDatabase db;

	public BadgesAdapter(Context contextArg) {
		context = contextArg;
	}

	public BadgesAdapter open() {
		db = new ScoreboardAdapter.DatabaseHelper(context).getWritableDatabase();
		return this;
	}

	/* Whether the badge is stored */
	public boolean isScore(String name) {
		// Only the ids of rows with this name are fetched, so one or more matching rows both count
		// as stored.
		Cursor c = db.query(TABLE, new String[] { "_id" }, "name = ?", new String[] { name },
				null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Nothing here checks for the name, so adding it twice stores two rows; the result is the new
	 * row id, or -1 if the insert fails.
	 */
	public long addScore(String name, String date) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("date", date);
		return db.insert(TABLE, null, values);
	}
}
