/*
 * Reads and writes the dial-log table through the application's ContentResolver at
 * SimpleLifeTable.DialLogTbl.CONTENT_URI. addDialLog keeps one row per mobile number, inserting it
 * on the first call and counting later calls in dial_count; the updateDialLog overloads change an
 * existing row, and deleteDialLog removes one. Each public method catches and prints its own
 * exceptions, so a caller sees a failure at most as a null or zero result.
 */
package com.oblalor.android.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.oblalor.android.App;
import com.oblalor.android.db.SimpleLifeTable;
import com.oblalor.android.model.SLDialLog;

public final class SqliteWrapper {
    private static final String TAG = "SqliteWrapper";

    private SqliteWrapper() {
    }

    /**
     * Passes selectSql as the selection with no arguments and a null projection, so all columns
     * come back. Returns null if the query throws; otherwise the caller owns the cursor and must
     * close it.
     */
    public static Cursor queryByRawSql(Uri uri, String selectSql) {
        Cursor c = null;
        try {
            c = (App.getApp_2()).getContentResolver().query(uri,
                    null, selectSql, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Looks up rows by mobile. With none, inserts a full row with dial_count 1 and has_eval 0 and
     * returns the new row's Uri. With a match, increments the first row's dial_count, for example
     * from 3 to 4, overwrites every other column with the new values, resets has_eval to 0, and
     * returns null. Null is also returned after an exception.
     */
    public static Uri addDialLog(SLDialLog dialogLog, String usename, String userId,
            String categoryName, String categoryId, String employeeId, String subCategoryName,
            String subCategoryId, String employeeUserId) {
        try {
            ContentResolver contentResolver = (App.getApp_2())
                    .getContentResolver();
            Cursor cursor = contentResolver.query(
                    SimpleLifeTable.DialLogTbl.CONTENT_URI, null, "mobile=?",
                    new String[] { String.valueOf(dialogLog.mobile) },
                    null);
            int dialCount;
            int id;
            // The cursor is closed here because the insert path returns without reaching the later
            // close.
            if (cursor == null || cursor.getCount() < 1) {
                if (cursor != null) {
                    cursor.close();
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("username", usename);
                contentValues.put("caller", dialogLog.caller);
                contentValues.put("userid", userId);
                contentValues.put("has_eval", 0);
                contentValues.put("dial_count", 1);
                contentValues.put("receiver", dialogLog.receiver);
                contentValues.put("label", dialogLog.label);
                contentValues.put("price_label", dialogLog.price_label);
                contentValues.put("evaluation", dialogLog.evaluation);
                contentValues.put("mobile", dialogLog.mobile);
                contentValues.put("create_at", dialogLog.createAt);
                contentValues.put("required_at", dialogLog.requiredAt);
                contentValues.put("category_name", categoryName);
                contentValues.put("category_id", categoryId);
                contentValues.put("sub_category_name", subCategoryName);
                contentValues.put("sub_category_id", subCategoryId);
                contentValues.put("employee_id", employeeId);
                contentValues.put("employee_user_id", employeeUserId);
                return contentResolver.insert(SimpleLifeTable.DialLogTbl.CONTENT_URI,
                        contentValues);
            }
            // Only the first matching row is read and updated when several rows share the number.
            cursor.moveToFirst();
            // getColumnIndexOrThrow throws if a column is absent, and the catch then returns null
            // with nothing written.
            dialCount = cursor.getInt(cursor.getColumnIndexOrThrow("dial_count"));
            id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            cursor.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put("username", usename);
            contentValues.put("caller", dialogLog.caller);
            contentValues.put("userid", userId);
            contentValues.put("has_eval", 0);
            contentValues.put("dial_count", dialCount + 1);
            contentValues.put("receiver", dialogLog.receiver);
            contentValues.put("label", dialogLog.label);
            contentValues.put("price_label", dialogLog.price_label);
            contentValues.put("evaluation", dialogLog.evaluation);
            contentValues.put("mobile", dialogLog.mobile);
            contentValues.put("create_at", dialogLog.createAt);
            contentValues.put("required_at", dialogLog.requiredAt);
            contentValues.put("category_name", categoryName);
            contentValues.put("category_id", categoryId);
            contentValues.put("sub_category_name", subCategoryName);
            contentValues.put("sub_category_id", subCategoryId);
            contentValues.put("employee_id", employeeId);
            contentValues.put("employee_user_id", employeeUserId);
            contentResolver.update(SimpleLifeTable.DialLogTbl.CONTENT_URI, contentValues, "_id="
                    + id, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds one to dial_count and clears has_eval. The count is read from the first row whose
     * mobile equals phoneNumbber, while the write goes to the row with the given id; if no row has
     * that number, nothing is written. Always returns null.
     */
    public static Uri updateDialLog(int id, String phoneNumbber) {
        try {
            ContentResolver contentResolver = (App.getApp_2())
                    .getContentResolver();
            Cursor cursor = contentResolver.query(SimpleLifeTable.DialLogTbl.CONTENT_URI, null,
                    "mobile=?",
                    new String[] { String.valueOf(phoneNumbber) },
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int dialCount = cursor.getInt(cursor.getColumnIndexOrThrow("dial_count"));
                ContentValues contentValues = new ContentValues();
                contentValues.put("dial_count", dialCount + 1);
                contentValues.put("has_eval", 0);
                contentResolver.update(SimpleLifeTable.DialLogTbl.CONTENT_URI, contentValues, "_id="
                        + id, null);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets has_eval and comment_type on row id after a query shows that the row exists. Always
     * returns null.
     */
    public static Uri updateDialLog(int id, int hasEval, int commentType) {
        try {
            ContentResolver contentResolver = (App.getApp_2())
                    .getContentResolver();
            Cursor cursor = contentResolver.query(SimpleLifeTable.DialLogTbl.CONTENT_URI, null,
                    "_id='" + id + "'",
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues contentValues = new ContentValues();
                contentValues.put("has_eval", hasEval);
                contentValues.put("comment_type", commentType);
                contentResolver.update(SimpleLifeTable.DialLogTbl.CONTENT_URI, contentValues, "_id="
                        + id, null);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes the row whose _id is contactId and returns the number of rows removed: 0 when none
     * matched or the delete threw.
     */
    public static int deleteDialLog(int contactId) {
        int itemsAffected = 0;
        try {
            itemsAffected = (App.getApp_2())
                    .getContentResolver()
                    .delete(SimpleLifeTable.DialLogTbl.CONTENT_URI, " _id=" + contactId + "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemsAffected;
    }
}
