/*
 * Checks that the application keeps one shared database and one per user account, switching
 * databases by account name. Rows added under one account survive a switch to another account and
 * back. clearAllUserDBData empties the user table while the shared table keeps its row until
 * clearAllSharedDBData runs. withItem creates the item table if needed and adds one row, and items
 * counts rows through a readable handle.
 */
package cn.com.talletia.android.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.com.talletia.android.appplugin.application.BaseMockApplication;
import cn.com.talletia.android.orm.helper.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private static SQLiteDatabase withItem(DBHelper helper) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// IF NOT EXISTS lets the same database receive rows more than once without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS item (name TEXT)");
		ContentValues values = new ContentValues();
		values.put("name", "x");
		db.insert("item", null, values);
		return db;
	}

	private static long items(DBHelper helper) {
		// queryNumEntries returns the row count of the whole table, so each withItem call adds
		// exactly one to it.
		return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "item");
	}

	@Test
	public void userDatabaseIsMadeForTheAccountAndCleared() {
		Context context = RuntimeEnvironment.getApplication();
		BaseMockApplication app = new BaseMockApplication();
		DBManager dbManager = new DBManager(context);
		app.setDBManager(dbManager);
		// The shared helper must be initialised before it is read through the application.
		dbManager.initSharedDBHelper();
		withItem(app.getSharedDBHelper());

		app.initUserScopeDBHelper("alice");
		withItem(app.getUserScopeDBHelper());
		withItem(app.getUserScopeDBHelper());
		// The user database file is named user_ plus the account name, under the app's database
		// folder.
		assertTrue(context.getDatabasePath("user_alice.db").exists());
		app.initUserScopeDBHelper("bob");
		withItem(app.getUserScopeDBHelper());
		app.initUserScopeDBHelper("alice");
		// Back on the first account both of its rows remain and the second account's row is
		// absent, so each account has a file of its own.
		assertEquals(2, items(app.getUserScopeDBHelper()));

		app.clearAllUserDBData();
		assertEquals(0, items(app.getUserScopeDBHelper()));
		// Clearing user data leaves the shared table's single row untouched.
		assertEquals(1, items(app.getSharedDBHelper()));
		app.clearAllSharedDBData();
		assertEquals(0, items(app.getSharedDBHelper()));
	}
}
