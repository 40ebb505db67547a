/*
 * Reads and updates the bundled region database of cities, districts and streets. saveDB copies
 * the asset database into the app's private sql directory when the recorded copy version differs
 * from DB_VERSION, then reopens the shared connection that every query here gets from
 * SLDatabaseHelper.getDatabase. Queries map cursor columns by position into SLDistrict, SLStreet
 * and Cityinfor objects. Each query catches every exception and returns whatever it built before
 * the failure.
 */
package com.oblalor.android.jujiabibei.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.datamodel.SLDistrict;
import com.oblalor.android.jujiabibei.datamodel.SLStreet;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SLDBManagerBasic {
	public static final String TABLE_PROVINCE = "province";
	public static final String TABLE_CITY = "city";
	public static final String TABLE_DISTRICT = "district";
	public static final String TABLE_STREET = "street";
	public static final String TABLE_HOT_CITY = "hot_city";

	/**
	 * Raising this value makes the next saveDB call copy the asset database again, because it then
	 * differs from the value stored in SharedPreferences.
	 */
	private static final int DB_VERSION = 11;

	public static void saveDB(Context context) {
		SharedPreferences pref = context.getSharedPreferences("sl_dbInfor",
				Context.MODE_PRIVATE);
		int sl_db_version = pref.getInt("SLDBVersion", -1);
		// The default of -1 never matches, so the first run always copies the file.
		if (sl_db_version != DB_VERSION) {
			try {
				InputStream is;
				is = context.getAssets().open("sl_ganji_city2.db");
				String dbPath = context.getDir(SLDatabaseHelper.DB_DIR_NAME,
						Context.MODE_PRIVATE).getAbsolutePath();

				File dbFile = new File(dbPath, SLDatabaseHelper.DB_NAME);
				SLStreamUtil.saveStreamToFile(is, dbFile.getAbsolutePath());

				// The version is stored only after the copy returns without throwing, so a failed
				// copy is retried on the next call.
				pref.edit().putInt("SLDBVersion", DB_VERSION).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs whether or not a copy happened. openOrCreateDatabase closes any open handle and
		// reopens the file, so later queries see the new copy.
		SLDatabaseHelper helper = new SLDatabaseHelper();
		helper.openOrCreateDatabase();
	}

	/**
	 * 根据城市Id获取当前的区县
	 */
	public static List<SLDistrict> getDistrictsByCityId(int cityId) {
		List<SLDistrict> district_list = new ArrayList<SLDistrict>();

		String selection = null;
		// 计算查找条件
		if (cityId != -1) {
			selection = "city_id" + "=" + "'" + cityId + "'";
		}
		Cursor cursor = null;
		String[] columns = new String[] { "district_id", "district_name",
				"short_name", "location", "city_id", "script_index",
				"display_order" };
		String orderBy = " display_order ASC";
		// 查询操作
		try {
			cursor = SLDatabaseHelper.getDatabase().query("district", columns,
					selection, null, null, null, orderBy);

			// A fresh cursor sits before the first row, so the first pass only moves to row 0. An
			// empty result already counts as after last, so the loop is skipped.
			while (!cursor.isAfterLast()) {
				if (cursor.isBeforeFirst()) {
					cursor.moveToNext();
					continue;
				}
				SLDistrict district = new SLDistrict();
				// Column indexes follow the columns array: 0 is district_id, 1 is district_name
				// and 5 is script_index. cityinfo and displayOrder are left unset.
				district.districtId = String.valueOf(cursor.getInt(0));
				district.districtName = cursor.getString(1);
					district.scriptIndex = cursor.getInt(5);
				district_list.add(district);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return district_list;
	}

	/**
	 * 根据区县获取到对应的区域
	 */
	public static List<SLStreet> getStreetsByDistricttId(int districtId) {
		List<SLStreet> stree_list = new ArrayList<SLStreet>();

		String selection = null;
		// 计算查找条件
		if (districtId != -1) {
				selection = "district_id" + "=" + "'" + districtId + "'";
		}
		Cursor cursor = null;
		String[] columns = new String[] { "street_id", "street_name",
				"location", "district_id", "script_index", "display_order" };
		String orderBy = " display_order ASC";
		// 查询操作
		try {
			cursor = SLDatabaseHelper.getDatabase()
					.query("street", columns, selection, null, null, null,
							orderBy);
			SLLog.d("", "selection:" + selection + " count:" + cursor.getCount());
			while (!cursor.isAfterLast()) {
				if (cursor.isBeforeFirst()) {
					cursor.moveToNext();
					continue;
				}
				SLStreet street = new SLStreet();
				street.streetId = String.valueOf(cursor.getInt(0));
				street.streetName = cursor.getString(1);
				// Index 4 is script_index in this columns array. districtInfo is not set here.
				street.scriptIndex = cursor.getInt(4);
				stree_list.add(street);
				
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stree_list;
	}

	/**
	 * 根据城市ID号获取到当前城市信息
	 */
	public static Cityinfor getCityInfoByCityId(ContentResolver resolver,
			String cityId) {
		Cityinfor resultCity = null;
		try {
			String selection = null;
			String[] selectionArgs = null;
			// A null or empty id leaves the query unfiltered, so the first city by display_order
			// is returned.
			if (cityId != null) {
				if (cityId.length() > 0) {
					selection = "city_id" + " = ?";
					selectionArgs = new String[] { cityId };
				}
			}
			// Null columns selects every column, so the indexes below depend on the column order
			// of the city table.
			Cursor cursor = SLDatabaseHelper.getDatabase().query("city", null,
					selection, selectionArgs, null, null, "display_order ASC");
			// Only the first row is read. If there is no row, resultCity stays null.
			if (cursor.moveToNext()) {
				resultCity = new Cityinfor();
				resultCity.cityId = cursor.getString(0);
				resultCity.id = cursor.getString(1);
				resultCity.cityName = cursor.getString(2);
				resultCity.scriptIndex = cursor.getInt(3);
				// id 形如 "省份索引-...", 取 "-" 前的部分作为省份索引
				resultCity.provinceScriptIndex = Integer.parseInt(resultCity.id
						.substring(0, resultCity.id.indexOf("-")));
				resultCity.verison = cursor.getString(4);
				resultCity.displayOrder = cursor.getInt(5);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCity;
	}

	/**
	 * 更新当前城市信息
	 */
	public static void updateCityInfor(ContentResolver resolver, Cityinfor city) {
		try {
			String selection = null;
			String[] selectionArgs = null;
			// Rows are matched on the id column (Cityinfor.id), not on city_id. A null city or an
			// empty id returns without writing anything.
			if (city != null && city.id != null && city.id.length() > 0) {
				selection = "id" + " = ?";
				selectionArgs = new String[] { city.id };
			} else {
				return;
			}
			// cityId and provinceScriptIndex are not written.
			ContentValues value = new ContentValues();
			value.put("id", city.id);
			value.put("name", city.cityName);
			value.put("script_index", city.scriptIndex);
			value.put("display_order", city.displayOrder);
			value.put("version", city.verison);
			SLDatabaseHelper.getDatabase().update("city", value, selection,
					selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
