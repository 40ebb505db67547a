/*
 * Opens the call-log database named by SimpleLifeTable through one shared helper, and builds or
 * migrates its schema. A fresh install runs the base CREATE TABLE and then both ALTER steps, so it
 * ends with the same columns as a device upgraded step by step from version 1. onUpgrade applies
 * each missing step in order and then checks that it reached the requested version.
 */
package com.oblalor.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalor.android.lib.util.DLog;

public class MyHelper extends SQLiteOpenHelper {

    private static final String TAG = "MyHelper";

    /**
     * Shared instance handed out by getMyHelper. It is created on the first request and reused
     * after that.
     */
    public static MyHelper myHelper;

    public static MyHelper getMyHelper(Context context) {
        if (null == myHelper) {
            myHelper = new MyHelper(context);
        }
        return myHelper;
    }

    MyHelper(Context context) {
        super(context, SimpleLifeTable.DB_NAME, null, SimpleLifeTable.VERSION);
        DLog.d(TAG, "MyHelper.databaseName:");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DLog.d(TAG, "MyHelper.onCreate:");
        createTables(db);
        createIndex(db);
        createTrigger(db);
        updateDBToVer2(db);
        updateDBToVer3(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DLog.d(TAG, "MyHelper onUpgrade.oldVersion:" + oldVersion + " newVersion:" + newVersion);
        if (oldVersion < 2) {
            updateDBToVer2(db);
            oldVersion = 2;
        }
        if (oldVersion < 3) {
            updateDBToVer3(db);
            oldVersion = 3;
        }
        // Example: moving from 1 to 3 runs both steps and leaves oldVersion at 3, so this check
        // passes. If VERSION were raised to 4 with no matching step, oldVersion would stop at 3
        // and this throws.
        if (oldVersion != newVersion) {
            throw new IllegalStateException("error upgrading the database to version " + newVersion);
        }
    }

    private void createTables(SQLiteDatabase db) {
        DLog.d(TAG, "createTables");
        db.execSQL(SimpleLifeTable.DialLogTbl.CREATE_TABLE);
    }

    private void createIndex(SQLiteDatabase db) {
        DLog.d(TAG, "createIndex");
    }

    private void createTrigger(SQLiteDatabase db) {
        DLog.d(TAG, "createTrigger");
    }

    /**
     * Drops the call-log table without recreating it, so later queries on it fail until the schema
     * is built again.
     */
    public void clearTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + SimpleLifeTable.DialLogTbl.TBNAME);
    }

    private void deleteDataBase(SQLiteDatabase db) throws SQLException {
        db.execSQL("DROP TABLE IF EXISTS " + SimpleLifeTable.DialLogTbl.TBNAME);
    }

    void updateDBToVer2(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder("ALTER TABLE ")
                            .append(SimpleLifeTable.DialLogTbl.TBNAME)
                            .append(" ADD ").append(SimpleLifeTable.DialLogTbl.COMMENT_TYPE)
                            .append(" integer;");
        db.execSQL(sb.toString());
    }
    
    void updateDBToVer3(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder("ALTER TABLE ")
                            .append(SimpleLifeTable.DialLogTbl.TBNAME)
                            .append(" ADD ").append(SimpleLifeTable.DialLogTbl.EMPLOYEE_USER_ID)
                            .append(" text;");
        db.execSQL(sb.toString());
    }
}
