/*
 * Keeps process-wide static state: an in-memory table of objects under string keys, a device id
 * read once from preferences, and a current and a nearby city. saveCurrentCityInfo writes the
 * current city to memory and to the "cityInfor" preferences. getCurrentCityInfo restores it lazily
 * from those preferences, then loads district data from a per-city file through
 * readCityInfoFromFile and GJCity.parseGJCity. Update-check details round-trip through the
 * "GJUpdateInfo" preferences.
 */
package com.oblalor.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.oblalor.android.data.constant.DevConfigLib;
import com.oblalor.android.data.datamode.GJCity;
import com.oblalor.android.data.datamode.GJUpdateInfo;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;

public class GJDataHelper {
	public static Toast toast;
	public static boolean isGanjiClientRun = false;
	/**
	 * Backs get, put and isContainsKey; Hashtable throws NullPointerException on null keys or
	 * values, so those methods screen nulls first.
	 */
	public static Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
	private static long key = 0l;
	private static String uuid;

	/**
	 * Reads preferences only while the cache is empty; after that the context argument is ignored
	 * for the rest of the process.
	 */
	public static String getUUID(Context context) {
		if (uuid == null) {
			SharedPreferences sp = context.getSharedPreferences("uuid",
					Context.MODE_PRIVATE);
			String tempUUID = sp.getString("uuid", "");

			// The read defaults to "", so a missing and an empty stored value both fall back to
			// DevConfigLib.DEFAULT_UUID.
			if (tempUUID.length() > 0) {
				uuid = tempUUID;
			} else {
				uuid = DevConfigLib.DEFAULT_UUID;
			}
		}

		return uuid;
	}

	public static String creatKey() {
		// Each call adds the current time to the running total: at times 1000 and then 1005 the
		// results are "1000" and "2005".
		key = System.currentTimeMillis() + key;
		return String.valueOf(key);
	}

	/**
	 * Returns null for a null or absent key; with del true the entry is removed after reading, so
	 * a second call returns null.
	 */
	public static Object get(String key, boolean del) {
		Object obj = null;
		if (key != null) {
			obj = hashtable.get(key);
			if (del) {
				hashtable.remove(key);
			}
		}
		return obj;
	}

	public static boolean isContainsKey(String key) {
		if (key == null) {
			if (DLog.debuggable) {
				throw new RuntimeException("key can't be null!");
			}
			return false;
		}
		return hashtable.containsKey(key);
	}

	public static void put(String key, Object obj) {
		// A null key or value throws in debug builds and is otherwise dropped, leaving any earlier
		// entry for that key in place.
		if (key == null) {
			if (DLog.debuggable) {
				throw new RuntimeException("key can't be null!");
			}

		} else if (obj == null) {
			if (DLog.debuggable) {
				throw new RuntimeException("value can't be null!");
			}
		} else {
			hashtable.put(key, obj);
		}
	}

	/************ 城市信息的操作 *************/

	private static Cityinfor currentCityInfo;
	protected static Cityinfor nearCityInfor;

	public static Cityinfor getNearCityInfor() {
		return nearCityInfor;
	}

	public static void setNearCityInfor(Cityinfor cityinfor) {
		nearCityInfor = cityinfor;
	}

	/**
	 * 保存城市基本信息
	 * 
	 * @param cityInInfor
	 */
	public static void saveCurrentCityInfo(Context context,
			Cityinfor cityInInfor) {
		if (cityInInfor != null) {
			currentCityInfo = cityInInfor;

			SharedPreferences sp = context.getSharedPreferences(
					DevConfigLib.DIR_CITY_INFOR, Context.MODE_PRIVATE);
			// Keys must match those read in getCurrentCityInfo; the field id is stored as "cityId"
			// and the field cityId as "city_id".
			sp.edit()
					.putInt("provinceId", cityInInfor.provinceId)
					.putInt("provinceId", cityInInfor.provinceId)
					.putString("cityId", cityInInfor.id)
					.putString("city_id", cityInInfor.cityId)
					.putInt("script_index", cityInInfor.scriptIndex)
					.putInt("province_script_index",
							cityInInfor.provinceScriptIndex)
					.putInt("currentDistrictIndex",
							cityInInfor.currentDistrictIndex)
					.putInt("currentStreetIndex",
							cityInInfor.currentStreetIndex)
					.putString("cityName", cityInInfor.cityName).commit();
		}
	}

	/**
	 * 获取当前城市信息
	 * 
	 * @param context
	 * @return
	 */
	public static Cityinfor getCurrentCityInfo(Context context) {
		// Loads from preferences only once; later calls return the same object until
		// saveCurrentCityInfo replaces it.
		if (currentCityInfo == null) {
			currentCityInfo = new Cityinfor();
			SharedPreferences sp = context.getSharedPreferences(
					DevConfigLib.DIR_CITY_INFOR, Context.MODE_PRIVATE);
			currentCityInfo.provinceId = sp.getInt("provinceId", -1);
			// -1 means no city was saved: the object is returned with just provinceId set, no file
			// is read, and it stays cached.
			if (currentCityInfo.provinceId == -1) {
				return currentCityInfo;
			}

			currentCityInfo.id = sp.getString("cityId", "");
			currentCityInfo.cityId = sp.getString("city_id", "");
			currentCityInfo.scriptIndex = sp.getInt("script_index", -1);
			currentCityInfo.provinceScriptIndex = sp.getInt(
					"province_script_index", -1);
			currentCityInfo.cityName = sp.getString("cityName", "");

			currentCityInfo.currentDistrictIndex = sp.getInt(
					"currentDistrictIndex", -1);
			// A street index is only read under a saved district; without one it is forced to -1.
			if (currentCityInfo.currentDistrictIndex != -1) {
				currentCityInfo.currentStreetIndex = sp.getInt(
						"currentStreetIndex", -1);
			} else {
				currentCityInfo.currentStreetIndex = -1;
			}

			// The result is ignored: if the file is missing or unreadable, the preference fields
			// alone are kept.
			readCityInfoFromFile(context, currentCityInfo);
		}
		return currentCityInfo;
	}

	/**
	 * 从本地文件读取城市信息
	 * 
	 * @param context
	 * @param currentCityInfo
	 * @return
	 */
	public static boolean readCityInfoFromFile(Context context,
			Cityinfor currentCityInfo) {
		boolean result = false;
		try {
			// Path is the private cityInfor directory plus the city's id and suffix, so id "12"
			// reads "12_cityInfor_data" there.
			String source = StreamUtil
					.loadStreamFromFile(context
							.getDir(DevConfigLib.DIR_CITY_INFOR,
									Context.MODE_PRIVATE)
							.getAbsolutePath()
							+ File.separator
							+ currentCityInfo.id
							+ "_" + DevConfigLib.FILE_CITY_INFOR);
			GJCity cityDocument = null;
			// Succeeds only when the text parses and holds a "g" district list; the parsed data is
			// then handed to cloneCityVersion. Any exception, including a missing file, leaves the
			// result false.
			if ((cityDocument = GJCity.parseGJCity(source)) != null
					&& cityDocument.getDistrictVector() != null) {
				currentCityInfo.cloneCityVersion(cityDocument);
				result = true;
			}

		} catch (FileNotFoundException fe) {
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 保存最新获得升级信息到本地
	 * 
	 * @param context
	 * @param newInfo
	 */
	public static void saveGJUpdateInfoToLocal(Context context,
			GJUpdateInfo newInfo) {
		// Only version, check interval and last notify time are stored; the other fields of
		// newInfo are not kept.
		SharedPreferences sp = context.getSharedPreferences("GJUpdateInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("NewVersion", newInfo.getNewVersion());
		edit.putLong("UpdateTimeSection", newInfo.getUpdateTimeSection());
		edit.putLong("LastNotifyTime", newInfo.getmLastNotifyTime());
		edit.commit();
	}

	/**
	 * 获取上次保存的升级信息
	 * 
	 * @param context
	 * @return
	 */
	public static GJUpdateInfo getLastGJUpdateInfoFromLocal(Context context) {
		SharedPreferences sp = context.getSharedPreferences("GJUpdateInfo",
				Context.MODE_PRIVATE);
		// With nothing saved the version is "" and both times are 0; fields not stored keep their
		// class defaults.
		String newVersion = sp.getString("NewVersion", "");
		long updateTimeSection = sp.getLong("UpdateTimeSection", 0);
		long lastNotifyTime = sp.getLong("LastNotifyTime", 0);
		GJUpdateInfo updateInfo = new GJUpdateInfo();
		updateInfo.setNewVersion(newVersion);
		updateInfo.setUpdateTimeSection(updateTimeSection);
		updateInfo.setmLastNotifyTime(lastNotifyTime);
		return updateInfo;
	}
}
