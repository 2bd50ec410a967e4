/*
 * Owns two DBHelper instances over the application context: a shared database and one per account
 * named user_<account>.db. Callers must run the matching init before using a getter, which
 * otherwise returns null. The clear methods do nothing for a helper that was never initialised.
 * closeDBHelper closes and resets both, so init can open them again.
 */
package cn.com.talletia.android.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.talletia.android.orm.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's databases: one shared by every user of the device and one for the signed-in user
 * account.
 */
public class DBManager {

	private static final String SHARED_DB_NAME = "shared.db";

	private static final String USER_DB_PREFIX = "user_";

	private final Context context;

	private DBHelper sharedDBHelper;

	private DBHelper userScopeDBHelper;

	public DBManager(Context context) {
		// Keeps the application context so the manager doesn't hold the caller's Activity.
		this.context = context.getApplicationContext();
	}

	public void initSharedDBHelper() {
		// A repeated call keeps the helper that is already open.
		if (sharedDBHelper == null) {
			sharedDBHelper = new DBHelper(context, SHARED_DB_NAME);
		}
	}

	/**
	 * Opens the database of the account, closing that of the account before.
	 */
	public void initUserScopeDBHelper(String account) {
		if (userScopeDBHelper != null) {
			userScopeDBHelper.close();
		}
		// Account "42" opens user_42.db. There is no check for the same account, so a repeat call
		// closes the database and reopens it.
		userScopeDBHelper = new DBHelper(context, USER_DB_PREFIX + account + ".db");
	}

	public void closeDBHelper() {
		if (sharedDBHelper != null) {
			sharedDBHelper.close();
			sharedDBHelper = null;
		}
		if (userScopeDBHelper != null) {
			userScopeDBHelper.close();
			userScopeDBHelper = null;
		}
	}

	public void clearAllUserDBData() {
		clearAllData(userScopeDBHelper);
	}

	public void clearAllSharedDBData() {
		clearAllData(sharedDBHelper);
	}

	/**
	 * Deletes the rows of every table of the database; the tables stay.
	 */
	private static void clearAllData(DBHelper dbHelper) {
		if (dbHelper == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> tables = new ArrayList<String>();
		// Lists user tables while skipping Android's locale table and sqlite_sequence.
		// Autoincrement counters therefore survive, and new ids continue from the old maximum.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT IN (?, ?)",
				new String[] { "table", "android_metadata", "sqlite_sequence" });
		// Table names are collected and the cursor closed before any delete runs.
		try {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		for (String table : tables) {
			// Quoting lets names with spaces or keywords work, and a null where clause deletes
			// every row.
			db.delete("\"" + table + "\"", null, null);
		}
	}

	public DBHelper getSharedDBHelper() {
		return sharedDBHelper;
	}

	public DBHelper getUserScopeDBHelper() {
		return userScopeDBHelper;
	}
}
