/*
 * Exposes the calllog table through a content provider under the authority defined in
 * SimpleLifeTable. Each CRUD call gets a database from the helper built in onCreate and matches
 * the URI against the two patterns registered in the static block. A whole-table URI uses the
 * caller's selection as given, while a single-row URI puts an _id test, taken from the second path
 * segment, in front of it. Every write calls notifyChange, so observers of the cursors that query
 * registers for their URI can reload.
 */
package com.oblalor.android.jujiabibei.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.oblalor.android.jujiabibei.db.SimpleLifeTable.DialLogTbl;

public class SimpleLifeProvider extends ContentProvider {

	private static final String TAG = "SimpleLifeProvider";

	/**
	 * The table path maps to ITEM and the table path plus "/#" maps to ITEM_ID. Because "#" only
	 * matches digits, any other URI gets NO_MATCH, and every method below then throws
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Assigned in onCreate and read by every CRUD method below.
	 */
	SLMyHelper dbHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(SimpleLifeTable.AUTHORITY, DialLogTbl.TBNAME,
				DialLogTbl.ITEM);
		uriMatcher.addURI(SimpleLifeTable.AUTHORITY, DialLogTbl.TBNAME + "/#",
				DialLogTbl.ITEM_ID);
	}

	@Override
	public boolean onCreate() {
		dbHelper = SLMyHelper.getMyHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case DialLogTbl.ITEM:
			type = DialLogTbl.DIR_TYPE;
			break;
		case DialLogTbl.ITEM_ID:
			type = DialLogTbl.ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknow uri:" + uri);
		}
		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		switch (uriMatcher.match(uri)) {
		case DialLogTbl.ITEM:
			cursor = db.query(DialLogTbl.TBNAME, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case DialLogTbl.ITEM_ID:
			String id = uri.getPathSegments().get(1);
			cursor = db.query(DialLogTbl.TBNAME, projection, DialLogTbl._ID
					+ "=" + id
					+ (!TextUtils.isEmpty(selection) ? " and (" + selection
							+ ")" : ""), selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Registers the cursor on this URI so a later notifyChange on it, or on a URI below it,
		// reaches the cursor's observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case DialLogTbl.ITEM:
			// Passing _ID as the null-column hack lets an empty ContentValues still form a valid
			// insert. SQLiteDatabase.insert returns -1 on failure, and the check below turns that
			// into an SQLException, for example when the not-null receiver column is absent.
			long rowId = db.insert(DialLogTbl.TBNAME, DialLogTbl._ID, values);
			if (rowId > 0) {
				Uri ret = ContentUris.withAppendedId(
						SimpleLifeTable.DialLogTbl.CONTENT_URI, rowId);
				// Notifies the new row's URI; cursors registered on the table URI still hear it
				// because the registration in query also watches descendant URIs.
				getContext().getContentResolver().notifyChange(ret, null);
				return ret;
			}
			throw new SQLException("Failed to insert row into " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rows = 0;
		switch (uriMatcher.match(uri)) {
		case DialLogTbl.ITEM:
			rows = db.delete(DialLogTbl.TBNAME, selection, selectionArgs);
			break;
		case DialLogTbl.ITEM_ID:
			String id = uri.getPathSegments().get(1);
			rows = db
					.delete(DialLogTbl.TBNAME, DialLogTbl._ID
							+ "="
							+ id
							+ (!TextUtils.isEmpty(selection) ? " and ("
									+ selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown uri" + uri);
		}
		// Notifies even when no row matched, so observers may reload after a zero-row delete;
		// update below does the same.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rows = 0;
		switch (uriMatcher.match(uri)) {
		case DialLogTbl.ITEM:
			rows = db.update(DialLogTbl.TBNAME, values, selection,
					selectionArgs);
			break;
		case DialLogTbl.ITEM_ID:
			String id = uri.getPathSegments().get(1);
			rows = db
					.update(DialLogTbl.TBNAME, values, DialLogTbl._ID
							+ "="
							+ id
							+ (!TextUtils.isEmpty(selection) ? " and ("
									+ selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	public void closeDB() {

		dbHelper.close();
	}

}
