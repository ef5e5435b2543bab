/*
 * Stores the result of each dug square for a week in a local SQLite table, "mygrids", and answers
 * count and lookup queries over it. init must run before any other static method, because it opens
 * the database and the preferences file. It creates the table only while the "db_created"
 * preference flag is unset, so saved rows survive restarts. save adds one row per dug square. The
 * count methods subtract matching row counts from fixed totals, and getGridResults and
 * getSquareContent read rows back by week and position.
 */
package com.talvevia.seven.tba.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvevia.seven.tba.game.GameConstants;
import com.talvevia.seven.tba.model.Prize;

public class DatabaseHelper {
	private static SQLiteDatabase database;
	private static DatabaseHelper instance;
	private static SharedPreferences profile;

	private static String TAG = DatabaseHelper.class.getSimpleName();

	private DatabaseHelper() {

	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper();
		}
		// This is guarded on database rather than instance, so repeated calls open nothing again;
		// profile is assigned only inside this branch.
		if (database == null) {
			database = context.openOrCreateDatabase("tba_db",
					Context.MODE_PRIVATE, null);
			profile = context.getSharedPreferences("tba_prefs",
					Context.MODE_PRIVATE);
			if (!profile.getBoolean("db_created", false)) {
				instance.createDatabaseTable();
			}
		}
	}

	private void createDatabaseTable() {
		// Dropping the table first discards any existing rows, so clearing the preference flag
		// wipes all saved results on the next init.
		database.execSQL("DROP TABLE IF EXISTS mygrids");
		database.execSQL("CREATE TABLE mygrids (id INTEGER PRIMARY KEY AUTOINCREMENT, difficulty INTEGER, week INTEGER, position INTEGER, prize_name VARCHAR, prize_redeem_code VARCHAR, result VARCHAR, key_present BOOLEAN)");
		// commit writes the flag synchronously, so it is stored before init returns.
		profile.edit().putBoolean("db_created", true).commit();

	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	/**
	 * Each call adds a new row, so saving the same week and position twice leaves two rows, and
	 * the count methods below count both.
	 */
	public static void save(int week, int position, String result,
			boolean keypresent, int difficulty, String prize_name,
			String prize_redeem_code) {
		ContentValues row = new ContentValues();
		row.put("week", week);
		row.put("position", position);
		row.put("result", result);
		row.put("key_present", keypresent);
		row.put("difficulty", difficulty);
		row.put("prize_redeem_code", prize_redeem_code);
		row.put("prize_name", prize_name);
		database.insert("mygrids", null, row);
	}

	/**
	 * This returns null until init has opened the database. The columns are position then result,
	 * ordered by position, and the caller must close the cursor.
	 */
	public synchronized static Cursor getGridResults(int week) {
		Cursor rs = null;
		if (database != null) {
			String[] cols = new String[] { "position", "result" };
			String orderby = "position";
			rs = database.query("mygrids", cols, "week = " + week, null, null,
					null, orderby);
		}
		return rs;
	}

	/**
	 * The result is 24 minus the rows saved for the week; for example, 5 rows gives 19. It goes
	 * below zero past 24 rows.
	 */
	public static int getFreeSquaresCount(int week) {
		Cursor rs;
		int squaresleft;
		int sq = 24;
		String[] cols = new String[] { "position" };
		String orderby = "position";
		rs = database.query("mygrids", cols, "week = " + week, null, null,
				null, orderby);
		int squaresused = rs.getCount();
		rs.close();
		squaresleft = sq - squaresused;
		return squaresleft;
	}

	/**
	 * Only rows whose key_present is stored as 1 are counted; for example, 3 such rows in the week
	 * gives 12 - 3 = 9.
	 */
	public static int getKeysLeft(int week) {
		
		Cursor rs;
		int keysleft;
		int startval = 12;
		String[] cols = new String[] { "position" };
		String orderby = "position";
		rs = database.query("mygrids", cols, ("week = " + week)
				+ " and key_present = 1", null, null, null, orderby);
		int keysused = rs.getCount();
		rs.close();
		keysleft = startval - keysused;
		return keysleft;
	}

	/**
	 * There is no week filter, so rows of this difficulty from every week count against the 8. The
	 * enum's ordinal is matched, so MEDIUM matches stored value 1.
	 */
	public static int getDifficultySquareLeft(
			GameConstants.Difficulty difficulty) {
		Cursor rs;
		int squareleft;
		int max = 8;
		String[] cols = new String[] { "position" };
		String orderby = "position";
		rs = database.query("mygrids", cols,
				"difficulty = " + (difficulty.ordinal()), null, null, null,
				orderby);
		int squaresuses = rs.getCount();
		rs.close();
		squareleft = max - squaresuses;
		return squareleft;
	}

	/**
	 * This returns null when no row matches. A matching row whose result is not "PRIZE" yields an
	 * empty Prize, and if several rows match, the last one read wins.
	 */
	public static Prize getSquareContent(int week, int position) {
		Cursor rs;
		Prize prize = null;
		String[] cols = new String[] { "result, prize_name, prize_redeem_code" };
		String orderby = "position";
		rs = database.query("mygrids", cols, "week = " + week + " and position = "
				+ position, null, null, null, orderby);
		rs.moveToFirst();
		while (!rs.isAfterLast()) {
			prize = new Prize();
			String result = rs.getString(0);
			String prize_name = rs.getString(1);
			String prize_code = rs.getString(2);
			
			if (result.equals("PRIZE")) {
				prize = new Prize();
				prize.setCode(prize_code);
				prize.setName(prize_name);
			}

			rs.moveToNext();
		}
		rs.close();
		return prize;
	}
	
	
	

}
