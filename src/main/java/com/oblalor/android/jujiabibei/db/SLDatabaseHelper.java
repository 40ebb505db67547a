/*
 * Holds one process-wide SQLiteDatabase for the region database file in the app's private sql
 * directory. The file is opened directly by path, so the helper's onCreate and onUpgrade, which do
 * nothing, play no part when it is opened.
 */
package com.oblalor.android.jujiabibei.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalor.android.GJApplication;

import java.io.File;

public class SLDatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_DIR_NAME = "sql";
	public static final String DB_NAME = "sl_ganji_city2.db";

	private static SQLiteDatabase database;

	public SLDatabaseHelper() {
		super(GJApplication.getContext(), DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void openOrCreateDatabase() {
		// Locks the same class monitor as the static synchronized getDatabase, so no caller gets
		// the handle while it is being closed and replaced. Callers still holding the old handle
		// have a closed database.
		synchronized (SLDatabaseHelper.class) {
			if (database != null) {
				database.close();
			}

			String dbPath = GJApplication.getContext()
					.getDir(DB_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
			File dbFile = new File(dbPath, DB_NAME);
			database = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(),
					null);
		}
	}

	public static synchronized SQLiteDatabase getDatabase() {
		// Opens the database on first use. If saveDB has not copied the file yet, this creates an
		// empty database at that path.
		if (database == null) {
			String dbPath = GJApplication.getContext()
					.getDir(DB_DIR_NAME, Context.MODE_PRIVATE)
					.getAbsolutePath();
			File dbFile = new File(dbPath, DB_NAME);
			database = SQLiteDatabase.openOrCreateDatabase(
					dbFile.getAbsolutePath(), null);
		}
		return database;
	}

}
