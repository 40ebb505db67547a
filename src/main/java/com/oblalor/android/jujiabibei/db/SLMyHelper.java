/*
 * Creates and upgrades the local calllog database, sl_dialer.db at schema version 5, through one
 * shared instance created on first request. A fresh install builds the base table and then applies
 * every upgrade step, so new and upgraded databases end up with the same columns. onUpgrade runs,
 * in order, only the steps above the old version. To add a column, write a new updateDBToVerN,
 * call it from both onCreate and onUpgrade, and raise the version passed to super.
 */
package com.oblalor.android.jujiabibei.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalor.android.jujiabibei.utils.SLLog;

/**
 * 通话记录(calllog)数据库的创建与升级
 */
public class SLMyHelper extends SQLiteOpenHelper {

	private static final String TAG = "SLMyHelper";

	public static SLMyHelper myHelper = null;

	/**
	 * Keeps the Context from the first call. Later calls return the same instance whatever context
	 * they pass.
	 */
	public static SLMyHelper getMyHelper(Context context) {
		if (myHelper == null) {
			myHelper = new SLMyHelper(context);
		}

		return myHelper;
	}

	SLMyHelper(Context context) {
		super(context, "sl_dialer.db", null,
				5);

		SLLog.d(TAG, "SLMyHelper.databaseName:");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SLLog.d(TAG, "SLMyHelper.onCreate:");

		createTables(db);
		createIndex(db);
		createTrigger(db);

		// Order matters here, because each ALTER step needs the calllog table that createTables
		// made.
		updateDBToVer2(db);
		updateDBToVer3(db);
		updateDBToVer4(db);
		updateDBToVer5(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		SLLog.d(TAG, "SLMyHelper onUpgrade.oldVersion:" + oldVersion
				+ " newVersion:" + newVersion);
		// Each step raises oldVersion, so the checks fall through. Starting from version 2, steps
		// 3, 4 and 5 run and oldVersion ends at 5.
		if (oldVersion < 2) {
			updateDBToVer2(db);
			oldVersion = 2;
		}

		if (oldVersion < 3) {
			updateDBToVer3(db);
			oldVersion = 3;
		}

		if (oldVersion < 4) {
			updateDBToVer4(db);
			oldVersion = 4;
		}

		if (oldVersion < 5) {
			updateDBToVer5(db);
			oldVersion = 5;
		}
		// Throws when the version was raised without a matching step. For example, a newVersion of
		// 6 leaves oldVersion at 5 and throws.
		if (oldVersion != newVersion) {
			throw new IllegalStateException("error upgrading the database to version " + newVersion);
		}

	}
	
	private void createTables(SQLiteDatabase db) {
		SLLog.d(TAG, "createTables");
		db.execSQL("create table calllog ("//
				+ "_id integer primary key autoincrement, "//
				+ "username text  ," //
				+ "userid text  ,"//
				+ "caller text  ,"//
				+ "receiver text not null ,"//
				+ "label text  ,"//
				+ "price_label text,"//
				+ "evaluation integer, "//
				+ "mobile text ,"//
				+ "create_at integer ,"//
				+ "required_at integer ,"//
				+ "dial_count integer ,"//
				+ "has_eval integer ,"//
				+ "category_name text ,"//
				+ "category_id text ,"//
				+ "sub_category_name text ,"//
				+ "sub_category_id text ,"//
				+ "puid text ,"//
				+ "employee_id text ,"//
				+ "data text "//
				+ ");");

	}

	/**
	 * Only logs; no index is created here, and createTrigger likewise creates no trigger.
	 */
	private void createIndex(SQLiteDatabase db) {
		SLLog.d(TAG, "createIndex");
	}

	private void createTrigger(SQLiteDatabase db) {
		SLLog.d(TAG, "createTrigger");
	}

	/**
	 * Drops calllog without recreating it.
	 */
	public void clearTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "calllog");
	}

	private void deleteDataBase(SQLiteDatabase db) throws SQLException {
		db.execSQL("DROP TABLE IF EXISTS calllog");
	}

	void updateDBToVer2(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + "calllog"
				+ " ADD comment_type integer;");
	}
	
	

	void updateDBToVer3(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + "calllog"
				+ " ADD employee_user_id text;");
	}
	void updateDBToVer4(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + "calllog"
				+ " ADD list_type text;");
	}
	
	/**
	 * Version 5 adds two columns in one step.
	 */
	void updateDBToVer5(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + "calllog"
				+ " ADD vertical integer;");
		
		db.execSQL("ALTER TABLE " + "calllog"
				+ " ADD city_id text;");
	}

	

}
