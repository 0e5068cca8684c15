package com.ralrinor.antkiller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Named integer values in SQLite: every game score under "scores", and single values such as
 * "sound", "wasps", "levels" and the stars of each level.
 */
public class ScoreboardAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_SCORE = "score";
	private static final String SCORES = "scores";
	private static final String STARS = "stars";  //followed by the level
	private static final String TABLE = "scoreboard";
	private static final String DATABASE_NAME = "antkiller";
	private static final int DATABASE_VERSION = 1;

	/* One database for the scoreboard and the badges (see BadgesAdapter) */
	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE scoreboard (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "name TEXT NOT NULL, score INTEGER NOT NULL)");
			db.execSQL("CREATE TABLE badges (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "name TEXT NOT NULL, date TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only one so far: a newer version starts with empty tables.
			db.execSQL("DROP TABLE IF EXISTS scoreboard");
			db.execSQL("DROP TABLE IF EXISTS badges");
			onCreate(db);
		}
	}

	private final Context context;
	private SQLiteDatabase db;

	public ScoreboardAdapter(Context contextArg) {
		context = contextArg;
	}

	public ScoreboardAdapter open() {
		db = new DatabaseHelper(context).getWritableDatabase();
		return this;
	}

	/* Adds a game score */
	public long addScore(int score) {
		return addScore(SCORES, score);
	}

	private long addScore(String name, int score) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_SCORE, score);
		return db.insert(TABLE, null, values);
	}

	/* The highest value kept under the name, 0 when there is none */
	public int fetchBestScore(String name) {
		return fetchInt("SELECT MAX(score) FROM scoreboard WHERE name = ?", name);
	}

	/* Leaves exactly one value under the name */
	public void updateUniqueScore(String name, int score) {
		db.delete(TABLE, KEY_NAME + " = ?", new String[] { name });
		addScore(name, score);
	}

	/* The values under the name, oldest first, in the column "score" */
	public Cursor fetchAllScores(String name) {
		return db.query(TABLE, new String[] { KEY_ROWID, KEY_SCORE }, KEY_NAME + " = ?",
				new String[] { name }, null, null, KEY_ROWID);
	}

	/* The sum of the game scores of at least minScore */
	public int fetchSumOfAllScores(int minScore) {
		return fetchInt("SELECT SUM(score) FROM scoreboard WHERE name = ? AND score >= ?",
				SCORES, Integer.toString(minScore));
	}

	/* The stars kept for the level, 0 when none */
	public int fetchStarsNumber(int level) {
		return fetchBestScore(STARS + level);
	}

	public void updateStarsNumber(int level, int stars) {
		updateUniqueScore(STARS + level, stars);
	}

	private int fetchInt(String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
