/*
 * Keeps one static handle to the address database file in the app's private "sql" directory. That
 * file is opened by path rather than through this helper's own open logic, so neither open path
 * here calls the empty onCreate or onUpgrade.
 */
package com.oblalor.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalor.android.GJApplication;

import java.io.File;

public class SLDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "ganji_city2.db";// 数据库名称

    public static final String DB_DIR_NAME = "sql";

    private static SQLiteDatabase database;

    public SLDatabaseHelper() {
        super(GJApplication.getContext(), DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
    }

    public void openOrCreateDatabase() {
        // Locks the same class monitor as the static synchronized getDatabase, so a reopen and a
        // lazy open cannot assign the handle at once. Closing first releases the old file before
        // it is replaced.
        synchronized (SLDatabaseHelper.class) {
            if (database != null) {
                database.close();
            }
            database = SQLiteDatabase.openOrCreateDatabase(GJApplication.getContext()
                    .getDir(DB_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath()
                    + File.separator + DB_NAME, null);
        }
    }

    public synchronized static SQLiteDatabase getDatabase() {
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(GJApplication.getContext()
                    .getDir(DB_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath()
                    + File.separator + DB_NAME, null);
        }
        return database;
    }
}
