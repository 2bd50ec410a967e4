/*
 * Version 1 with empty onCreate and onUpgrade, so a new file starts with no tables. Raising
 * DB_VERSION alone would create and drop nothing.
 */
package cn.com.talletia.android.orm.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite database of the app. The app creates its tables through getWritableDatabase().
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;

	public DBHelper(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
