/*
 * Wraps ContentResolver calls on the dial-log content URI to record, count, flag and delete dialed
 * numbers, plus a generic raw-selection query. Each method fetches the resolver from the
 * application context per call, so no state is kept between calls. addDialLog and the first
 * updateDialLog look a row up by mobile number before writing, while updates and the delete
 * address rows through an "_id=" selection built from an int. Exceptions are caught and printed,
 * so failures surface as a null or zero result.
 */
package com.oblalor.android.jujiabibei.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.db.SimpleLifeTable;
import com.oblalor.android.jujiabibei.model.SLDialLog;

/**
 * Only static methods; the private constructor blocks instantiation.
 */
public final class SLSqliteWrapper {
    private static final String TAG = "SLSqliteWrapper";

    private SLSqliteWrapper() {
    }

	/**
	 * 根据sql语句，查询数据库
	 */
	public static Cursor queryByRawSql(Uri uri, String freeScript) {
		// Stays null when the resolver throws, so a failed query and a provider returning no
		// cursor look the same; a non-null cursor is left open for the caller to close.
		Cursor c = null;
		try {
			ContentResolver resolver = GJApplication.getContext().getContentResolver();
			// The script is the whole selection with no arguments, so values must already be
			// embedded in it.
			c = resolver.query(uri, null, freeScript, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

    /**
     * 添加最近拨打记录
     */
    public static Uri addDialLog(SLDialLog dialLog, String employName, String employId, String type, String category_id,
    		String employee_id, String sub_category_name, String sub_category_id, String employee_user_id, String puid, String list_type) {
    	// The lookup by mobile decides the write: no matching row inserts a new entry with
    	// dial_count 1, otherwise the first match keeps its _id and has all fields rewritten.
    	Cursor cursor = null;
    	try {
    		ContentResolver resolver = GJApplication.getContext().getContentResolver();
    		String freeScript = "mobile=?";
        	cursor = resolver.query(SimpleLifeTable.DialLogTbl.CONTENT_URI, null, freeScript,
        			new String[] { String.valueOf(dialLog.mobile) }, null);
            ContentValues values = new ContentValues();
            values.put("username", employName);
            values.put("caller", dialLog.caller);
            values.put("userid", employId);
            // Reset on every call, so a repeat dial clears an earlier evaluation flag.
            values.put("has_eval", 0);
            values.put("receiver", dialLog.receiver);
            values.put("label", dialLog.label);
            values.put("price_label", dialLog.price_label);
            values.put("evaluation", dialLog.evaluation);
            values.put("mobile", dialLog.mobile);
            values.put("create_at", dialLog.createAt);
            values.put("required_at", dialLog.requiredAt);

            values.put("category_name", type);
            values.put("category_id", category_id);
            values.put("sub_category_name", sub_category_name);
            values.put("sub_category_id", sub_category_id);
            values.put("employee_id", employee_id);
            values.put("employee_user_id", employee_user_id);
            values.put("puid", puid);
            values.put("list_type", list_type);
            values.put("vertical", dialLog.vertical);
            // A null cursor counts as no match, so a failed lookup leads to an insert.
            if (cursor == null || cursor.getCount() < 1) {
            	values.put("dial_count", 1);
            	return resolver.insert(SimpleLifeTable.DialLogTbl.CONTENT_URI, values);
            } else {
            	cursor.moveToFirst();
            	int oldCount = cursor.getInt(cursor.getColumnIndexOrThrow("dial_count"));
            	int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            	// Example: a stored dial_count of 3 is written back as 4 together with the
            	// refreshed fields.
            	values.put("dial_count", oldCount + 1);
           	 	resolver.update(SimpleLifeTable.DialLogTbl.CONTENT_URI, values, "_id=" + id, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached after an update or a caught exception; only the insert path returns a Uri.
        return null;
    }

	/**
	 * Reads dial_count from the first row whose mobile matches, adds one and writes it, with
	 * has_eval reset to 0, to the row whose _id is id; nothing is written when no row matches, and
	 * null is always returned.
	 */
	public static Uri updateDialLog(int id, String mobile) {
		Cursor cursor = null;
		try {
			ContentResolver resolver = GJApplication.getContext()
					.getContentResolver();
			String freeScript = "mobile=?";
			cursor = resolver.query(SimpleLifeTable.DialLogTbl.CONTENT_URI, null, freeScript,
					new String[] { String.valueOf(mobile) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int dialCount = cursor.getInt(cursor.getColumnIndexOrThrow("dial_count"));
				dialCount++;
				ContentValues values = new ContentValues();
				values.put("dial_count", dialCount);
				values.put("has_eval", 0);
				resolver.update(SimpleLifeTable.DialLogTbl.CONTENT_URI, values, "_id=" + id, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

    /**
     * The existence query only guards the update of has_eval and comment_type; null is always
     * returned.
     */
    public static Uri updateDialLog(int id, int hasEval, int evaluationType) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = GJApplication.getContext().getContentResolver();
            String freeScript = "_id='" + id + "'";
            cursor = resolver.query(SimpleLifeTable.DialLogTbl.CONTENT_URI, null, freeScript, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues values = new ContentValues();
                values.put("has_eval", hasEval);
                values.put("comment_type", evaluationType);
                resolver.update(SimpleLifeTable.DialLogTbl.CONTENT_URI, values, "_id=" + id, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 根据id删除拨打记录
     */
    public static int deleteDialLog(int id) {
        // Stays 0 when delete throws, which callers cannot tell apart from no row matching.
        int result = 0;
        try {
            ContentResolver resolver = GJApplication.getContext().getContentResolver();
            String where = " _id=" + id;
            result = resolver.delete(SimpleLifeTable.DialLogTbl.CONTENT_URI, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
