/*
 * Keeps a first-run flag in a SQLite database with a single flags table of name/value rows.
 * GetFirstRun reads the value stored under "first_run". SetFirstRun stores 1 under that name and
 * replaces any earlier row.
 */
package com.rentarex.uba.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 首次运行标记 (SQLite): 1 表示已经运行过
 */
public class DBHandler extends SQLiteOpenHelper {

	private static final String FIRST_RUN = "first_run";

	public DBHandler(Context context) {
		super(context, "uba.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE flags (name TEXT PRIMARY KEY, value INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int GetFirstRun() {
		Cursor c = getReadableDatabase().rawQuery("SELECT value FROM flags WHERE name = ?", new String[] { FIRST_RUN });
		try {
			// Before the first SetFirstRun there is no row, so the result is 0.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public void SetFirstRun() {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO flags (name, value) VALUES (?, ?)", new Object[] { FIRST_RUN, 1 });
	}
}
