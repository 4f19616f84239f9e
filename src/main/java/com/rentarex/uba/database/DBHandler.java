package com.rentarex.uba.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首次运行标记: 1 表示已经运行过
 */
public class DBHandler {

	private final SharedPreferences sp;

	public DBHandler(Context context) {
		sp = context.getSharedPreferences("uba_db", Context.MODE_PRIVATE);
	}

	public int GetFirstRun() {
		return sp.getInt("first_run", 0);
	}

	public void SetFirstRun() {
		sp.edit().putInt("first_run", 1).apply();
	}
}
