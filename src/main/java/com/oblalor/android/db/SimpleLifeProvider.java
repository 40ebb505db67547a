/*
 * Exposes the call-log table to other components as a content provider under
 * SimpleLifeTable.AUTHORITY. Each call matches its URI to the whole table or to one numbered row,
 * builds the WHERE clause from that, and runs it on the database of the shared MyHelper instance.
 * query registers the returned cursor for change notices on its URI. insert, update and delete
 * send those notices, so observing cursors learn of writes made through this provider.
 */
package com.oblalor.android.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class SimpleLifeProvider extends ContentProvider {
    private static final String TAG = "SimpleLifeProvider";

    MyHelper dbHelper;// 数据库句柄

    /**
     * "calllog" maps to ITEM and "calllog/#" maps to ITEM_ID. The # accepts only digits, so any
     * other URI gets NO_MATCH, and every operation then throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(SimpleLifeTable.AUTHORITY, SimpleLifeTable.DialLogTbl.TBNAME,
                SimpleLifeTable.DialLogTbl.ITEM);
        uriMatcher.addURI(SimpleLifeTable.AUTHORITY, SimpleLifeTable.DialLogTbl.TBNAME + "/#",
                SimpleLifeTable.DialLogTbl.ITEM_ID);
    }

    @Override
    public boolean onCreate() {
        // Returns true at once. The database itself is opened only on the first
        // getReadableDatabase or getWritableDatabase call in a query or write.
        dbHelper = MyHelper.getMyHelper(getContext());
        return true;
    }

    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case SimpleLifeTable.DialLogTbl.ITEM:
                type = SimpleLifeTable.DialLogTbl.DIR_TYPE;
                break;
            case SimpleLifeTable.DialLogTbl.ITEM_ID:
                type = SimpleLifeTable.DialLogTbl.ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknow uri:" + uri);
        }
        return type;
    }

    /**
     * 根据URI给出指定数据,提供其它程序进行查询,供外部使用
     * 
     * @param uri : 用户查询数据库的关键字,相当于表名
     * @param projection : 要返回的字段信息
     * @param selection : where字句的条件值(可选)
     * @param selectionArgs : where字包中的占位符值(可选)
     * @param sortOrder : 排序方式(可选)
     */
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case SimpleLifeTable.DialLogTbl.ITEM:
                cursor = sqLiteDatabase.query(SimpleLifeTable.DialLogTbl.TBNAME, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case SimpleLifeTable.DialLogTbl.ITEM_ID:
                String id = uri.getPathSegments().get(1);
                cursor = sqLiteDatabase.query(SimpleLifeTable.DialLogTbl.TBNAME, projection, SimpleLifeTable.DialLogTbl._ID
                        + "=" + id + (!TextUtils.isEmpty(selection) ? " and (" + selection + ")" : ""), selectionArgs,
                        null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * 添加到指定URI地址对应的表中
     */
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = 0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Uri insertUri;
        switch (uriMatcher.match(uri)) {
            case SimpleLifeTable.DialLogTbl.ITEM:
                // Only the whole-table URI accepts inserts; a row URI falls to the default and
                // throws. Passing _ID as the null-column hack lets an empty ContentValues still
                // insert a row.
                rowId = sqLiteDatabase.insert(SimpleLifeTable.DialLogTbl.TBNAME, SimpleLifeTable.DialLogTbl._ID, values);
                // insert returns -1 when SQLite rejects the row, for example when receiver, which
                // is declared not null, is missing. That case throws SQLException instead of
                // returning a URI.
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(SimpleLifeTable.DialLogTbl.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    return insertUri;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = 0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case SimpleLifeTable.DialLogTbl.ITEM:
                rows = sqLiteDatabase.delete(SimpleLifeTable.DialLogTbl.TBNAME, selection, selectionArgs);
                break;
            case SimpleLifeTable.DialLogTbl.ITEM_ID:
                String id = uri.getPathSegments().get(1);
                rows = sqLiteDatabase.delete(SimpleLifeTable.DialLogTbl.TBNAME, SimpleLifeTable.DialLogTbl._ID + "=" + id
                        + (!TextUtils.isEmpty(selection) ? " and (" + selection + ")" : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri" + uri);
        }
        // Notifies on the URI that was passed, even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    /**
     * 根据uri更新指定表数据
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = 0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case SimpleLifeTable.DialLogTbl.ITEM:
                rows = sqLiteDatabase.update(SimpleLifeTable.DialLogTbl.TBNAME, values, selection, selectionArgs);
                break;
            case SimpleLifeTable.DialLogTbl.ITEM_ID:
                String id = uri.getPathSegments().get(1);
                rows = sqLiteDatabase.update(SimpleLifeTable.DialLogTbl.TBNAME, values, SimpleLifeTable.DialLogTbl._ID + "=" + id
                        + (!TextUtils.isEmpty(selection) ? " and (" + selection + ")" : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        // As in delete, the notice goes out even when rows is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    /**
     * Closes the MyHelper singleton, so this acts on every user of getMyHelper, not only this
     * provider.
     */
    public void closeDB() {
        dbHelper.close();
    }
}
