/*
 * Keeps the app's shared client-side state in one static class, on top of the key/value store it
 * inherits. It has three layers. In-memory sets track favorite and read post ids for the life of
 * the process. SharedPreferences files ("general", "userinfo", "adsInfo", "coupon_new_selected",
 * "xiaoqu" and others) hold flags, counters and small records. Private app directories hold
 * serialized category and city data. Category lookups follow one order: the inherited in-memory
 * cache first, then the file under the "acategories" directory, and that file is seeded from the
 * bundled asset when absent; a network fetch overwrites both cache and file. Several methods run
 * file deletion or network requests, either on a background thread or through a listener callback.
 */
package com.oblalor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.constant.IActionLib;
import com.oblalor.android.data.datamode.GJAdsInfo;
import com.oblalor.android.data.datamode.GJCity;
import com.oblalor.android.data.datamode.GJUpdateInfo;
import com.oblalor.android.data.datamodel.GJCategroyVersion;
import com.oblalor.android.data.datamodel.GJStartAdver;
import com.oblalor.android.data.datamodel.XiaoquResponse;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.post.PostCache;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.OnSaveListener;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.serviceclient.GJParser4Json;
import com.oblalor.android.serviceclient.ServiceClientLife;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.json.JSONObject;

public class DataCore extends GJDataHelper {
	private static final String TAG = "DataCore";

	/**
	 * Shared, mutable and starting out null; nothing in this class assigns it.
	 */
	public static Toast toast = null;
	/**
	 * 豆子新版提示
	 */
	public static final String PREF_GENERAL_ATTR_ALERT_STATE = "alertCreditState";

	public static final String PREF_GENERAL_ATTR_RSS_STATE = "alertRssState";

	public static final String PREF_GENERAL_ATTR_RSS_TRAIN_STATE = "alertRssTrainState";

	public static final String PREF_GENERAL_ATTR_ONLINE_STATE = "alertOnlineState";

	/**
	 * Kept only in memory, so favorites recorded here are lost when the process ends; the set is
	 * created lazily by the first add or remove.
	 */
	private static Vector<String> sFavoriteIds;

	/**
	 * Same lazy, memory-only lifetime as the favorites set; clearReadPostIds sets it back to null
	 * rather than keeping an empty set.
	 */
	private static Vector<String> sReadPostIds;

	/**
	 * Skips ids already present, so each id is stored at most once and a repeated add is harmless.
	 */
	public static void addFavoriteId(String postId) {
		if (sFavoriteIds == null) {
			sFavoriteIds = new Vector<String>();
		}

		if (!sFavoriteIds.contains(postId)) {
			sFavoriteIds.add(postId);
		}
	}

	/**
	 * Returns false before any favorite has been added, because the set is still null then.
	 */
	public static boolean isFavorite(String postId) {
		return sFavoriteIds != null ? sFavoriteIds.contains(postId) : false;
	}

	/**
	 * Creates the set even when only removing, so later isFavorite calls see an empty set instead
	 * of null.
	 */
	public static void removeFavoriteId(String postId) {
		if (sFavoriteIds == null) {
			sFavoriteIds = new Vector<String>();
		}

		if (sFavoriteIds.contains(postId)) {
			sFavoriteIds.remove(postId);
		}
	}

	public static void addReadPostId(String postId) {
		if (sReadPostIds == null) {
			sReadPostIds = new Vector<String>();
		}

		if (!sReadPostIds.contains(postId)) {
			sReadPostIds.add(postId);
		}
	}

	public static boolean isPostRead(String postId) {
		return sReadPostIds != null ? sReadPostIds.contains(postId) : false;
	}

	/**
	 * After this call isPostRead returns false for every id until addReadPostId creates a new set.
	 */
	public static void clearReadPostIds() {
		if (sReadPostIds != null) {
			sReadPostIds.clear();
			sReadPostIds = null;
		}
	}

	/**
	 * Drops the read-post marks and the post cache, then deletes six image directories; each path
	 * comes from FileUtil.getPathSDCardFirst with the directory name given.
	 */
	public static void cleanCache(Context context) {
		clearReadPostIds();
		PostCache.getInstance().deleteAllCachePost();

		File postFile = new File(FileUtil.getPathSDCardFirst(context,
				"postImage"));
		FileUtil.deleteOldFile(postFile);
		FileUtil.deleteOldFile(new File(FileUtil.getPathSDCardFirst(context,
				"postImage_details")));
		FileUtil.deleteOldFile(new File(FileUtil.getPathSDCardFirst(context,
				"firends_photo_image")));
		FileUtil.deleteOldFile(new File(FileUtil.getPathSDCardFirst(context,
				"actionImage")));
		FileUtil.deleteOldFile(new File(FileUtil.getPathSDCardFirst(context,
				"friendsAvatar")));
		FileUtil.deleteOldFile(new File(FileUtil.getPathSDCardFirst(context,
				"friendsPhotoWall")));

	}

	/**
	 * Walks the tree recursively and deletes only files, so directories stay behind, emptied. With
	 * a null id every file goes. Otherwise files whose names begin with id are kept. For example,
	 * id "12" keeps "12_cityInfor_data" and deletes "45_cityInfor_data".
	 */
	public static void deletE(File entry, String id)
	{
		if(entry.isFile())
		{
			if(id == null || !entry.getName().startsWith(id))
			entry.delete();
		}
		else if(entry.isDirectory())
		{
			File[] files = entry.listFiles();
			int i = 0;
			// Counts index down from the array length while i counts up from 0, so each child is
			// visited once, in listing order.
			for(int index = files.length; index!=0;index--,i++)
			{
				deletE(files[i], id);
			}
		}
	}


	/**
	 * The stored version defaults to -1 and the current version is fixed at 0. On the first launch
	 * they differ, so the whole "acategories" directory is emptied and 0 is saved. Later launches
	 * find 0 == 0 and leave the files alone. Raising categiesVersionNew would wipe the category
	 * cache once more on the next launch.
	 */
	public static void checkCachedDataWhenLaunch(Context context) {
		try {
			SharedPreferences versions = context.getSharedPreferences(
					"categiesCacheVersion", Context.MODE_PRIVATE);
			int categiesVersionOld = versions.getInt("categiesCacheVersion", -1);
			int categiesVersionNew = 0;
			if (categiesVersionOld != categiesVersionNew) {
				remmoveFileFromLocal(context.getDir("acategories",
						Context.MODE_PRIVATE).getAbsolutePath(), null);
				SharedPreferences.Editor editor = versions.edit();
				editor.putInt("categiesCacheVersion", categiesVersionNew);
				editor.commit();
			}
			// This log line runs whether or not anything was removed.
			DLog.i(TAG, "CategoriesAndCityInforInfor is all removed");
		} catch (FileNotFoundException e) {
			DLog.e(TAG,e);
		} catch (IOException e) {
			DLog.e(TAG,e);
		}
	}

	/**
	 * Counts the entries in the private "collect" directory and returns 0 when the listing comes
	 * back null.
	 */
	public static int getCollectCount(Context context) {
		String[] names = context.getDir("collect", Context.MODE_PRIVATE)
				.list();
		if (names != null) {
			return names.length;
		}
		return 0;
	}

	/**
	 * Any field never saved reads back as "-1", which is the same sentinel isAdsActive checks to
	 * mean that no activity is stored.
	 */
	public static GJAdsInfo getAdsInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("adsInfo",
				Context.MODE_PRIVATE);
		GJAdsInfo info = new GJAdsInfo();

		info.setmHasActivity(sp.getString("HasActivity", "-1"));
		info.setmActivityTitle(sp.getString("ActivityTitle", "-1"));
		info.setmActivityUrl(sp.getString("ActivityUrl", "-1"));
		info.setmImageUrl(sp.getString("ImageUrl", "-1"));
		info.setmActivityRegionUrl(sp.getString("ActivityRegionUrl", "-1"));

		return info;
	}



	/**
	 * Linear scan that returns the first element whose id matches, or null. Each element is cast,
	 * so the raw vector must hold only GJCategroyVersion.
	 */
	public synchronized static GJCategroyVersion getCategoryById(Vector vector,int id) {
		for (int i = 0; i < vector.size(); i++) {
			if (id == (((GJCategroyVersion) vector.get(i)).getCatagroyId())) {
				return ((GJCategroyVersion) vector.get(i));
			}
		}
		return null;
	}

	@Deprecated
	public synchronized static GJCategroyVersion getMajorCategoryById(int id) {
		// Goes through getLastCategoriesVersion, so the list is loaded from the cache or the file
		// before the scan; a null list makes the size call throw.
		Vector<GJCategroyVersion> vector = getLastCategoriesVersion();
		for (int i = 0; i < vector.size(); i++) {
			if (id == (((GJCategroyVersion) vector.get(i)).getCatagroyId())) {
				return vector.get(i);
			}
		}
		return null;
	}


	/**
	 * 帖子发布后的豆子提示设置，新用户(false)老用户(true)
	 *
	 * @param context
	 * @param alertCreditState
	 */
	public static void setAlertCreditState(Context context,
			boolean alertCreditState) {
		// Written with commit, which saves synchronously; getAlertCreditState reads true until
		// this is called.
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_GENERAL_ATTR_ALERT_STATE, alertCreditState);
		editor.commit();
	}

	/**
	 * 帖子发布后的豆子提示设置，新用户(false)老用户(true)
	 *
	 * @param context
	 */
	public static boolean getAlertCreditState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		return sp.getBoolean(PREF_GENERAL_ATTR_ALERT_STATE, true);
	}

	/**
	 * 功能介绍页状态设置，新用户(true)老用户(false)
	 *
	 * @param context
	 */
	public static void setNewFState(Context context, boolean isCreat) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("newFunctionIntroActivity", isCreat);
		editor.commit();
	}

	/**
	 * 功能介绍页状态设置，新用户(true)老用户(false)
	 *
	 * @param context
	 */
	public static boolean getNewFState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install counts as a new user until setNewFState stores
		// false.
		boolean isCreat = sp.getBoolean("newFunctionIntroActivity", true);
		DLog.i(TAG,"getNewFState isCreat = " + isCreat);
		return isCreat;
	}

	/**
	 * 版本更新，功能介绍页状态设置，新用户(true)老用户(false)
	 * @param context
	 * @param isCreated
	 */
	public static void saveVersionNewState(Context context, boolean isCreated) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The key is a fixed prefix plus the versionId string resource, so each release gets its
		// own key and reads true again for a version not seen before.
		editor.putBoolean("ganji"+context.getString(R.string.versionId), isCreated);
		editor.commit();
	}

	/**
	 * 版本更新，功能介绍页状态设置，新版本(true)老版本(false)
	 * @param context
	 * @return
	 */
	public static boolean getVersionNewState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		// Must build exactly the same key as saveVersionNewState, or the flag will never be found.
		boolean isCreated = sp.getBoolean("ganji"+context.getString(R.string.versionId), true);
		DLog.i(TAG,"getNewFState isCreat = " + isCreated);
		return isCreated;
	}

	/**
	 * 发布招聘类帖子后提醒是否设置订阅的设置
	 * @param context
	 * @param alertRssState
	 */
	public static void setAlertRssState(Context context,
			boolean alertRssState) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_GENERAL_ATTR_RSS_STATE, alertRssState);
		editor.commit();
	}

	/**
	 * 发布招聘类帖子后提醒是否设置订阅的设置
	 * @param context
	 */
	public static boolean getAlertRssState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		return sp.getBoolean(PREF_GENERAL_ATTR_RSS_STATE, true);
	}

	/**
	 *  点击订阅后提醒是否开启的设置
	 * @param context
	 * @param alertRssTrainState
	 */
	public static void setAlertRssTrainState(Context context,
			boolean alertRssTrainState) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_GENERAL_ATTR_RSS_TRAIN_STATE, alertRssTrainState);
		editor.commit();
	}
	/**
	 *  点击订阅后提醒是否开启的设置
	 * @param context
	 */
	public static boolean getAlertRssTrainState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		return sp.getBoolean(PREF_GENERAL_ATTR_RSS_TRAIN_STATE, true);
	}

	public static Bitmap getFialedBitmap(Context context) {
		// Decodes the drawable only on the first call and keeps the Bitmap in the inherited store,
		// so later calls share one instance.
		if (!isContainsKey("FialedBitmap")) {
			put("FialedBitmap", ((BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.post_image_loading_failed))
					.getBitmap());
		}
		return (Bitmap) get("FialedBitmap", false);
	}

	public static GJLocationInfo getGJLocationInfo() {
		// Reads the inherited hashtable directly, without the put/get helpers; the value is
		// whatever setGJLocationInfo last stored, or null.
		return (GJLocationInfo) hashtable.get("GJLocationInfo");
	}

	/**
	 * Both the word-list writer and any readers use this single fixed file, "history" inside the
	 * private "history" directory.
	 */
	public static File getHistoryFile(Context context) {
		File file = new File(context.getDir("history", Context.MODE_PRIVATE)
				.getAbsolutePath()
				+ File.separator + "history");
		return file;
	}

	public static boolean getIsEnableMap() {
		// When no update info is stored the map counts as enabled; otherwise the stored Boolean is
		// unboxed.
		GJUpdateInfo gJUpdateInfo = (GJUpdateInfo) get("gJUpdateInfo", false);
		if (gJUpdateInfo == null) {
			return true;
		}
		return gJUpdateInfo.getIsEnableMap().booleanValue();
	}

	/**
	 * 获取大类小类
	 *
	 * @return
	 */
	public static Vector<GJCategroyVersion> getLastCategoriesVersion() {
		// The in-memory copy wins. The file is read only when the key is missing, and that read
		// then fills the cache.
		if (isContainsKey("last_category_versions")) {
			return (Vector<GJCategroyVersion>) get("last_category_versions",
					false);
		} else // 从配置文件中取
		{
			return getLastCategoriesFromFile();
		}
	}

	/**
	 * 从配置文件中取得 categories的version
	 *
	 * @return
	 */
	public static Vector<GJCategroyVersion> getLastCategoriesFromFile() {
		// Any exception is swallowed, so the caller gets null (or whatever was deserialized)
		// instead of an error.
		Vector<GJCategroyVersion> vector = null;
		try {
			String path = GJApplication
					.getContext()
					.getDir("acategories", Context.MODE_PRIVATE)
					.getAbsolutePath() + File.separator + "acategories_data";
			File file = new File(path);
			// A non-empty vector is cached under the same key that getLastCategoriesVersion
			// checks; a null or empty result is not cached, so the next call reads the file again.
			if (file.exists()) {
				vector = (Vector) Utils.deserializeObject(path);
				if(vector != null && vector.size() > 0)
				{
					put("last_category_versions", vector);
				}
			} else {
				// On first use the bundled asset is copied to the private path, and the copy is
				// then deserialized just like an existing file.
				copyAssetFile(GJApplication.getContext(), "acategories_data",
						file);
				vector = (Vector) Utils.deserializeObject(path);
				if(vector != null && vector.size() > 0)
				{
					put("last_category_versions", vector);
				}
			}
		} catch (Exception e) {
		}
		return vector;
	}

	/**
	 * 从网络获取categories的version
	 */
	public static void getLastCategoriesFromNetwork(final Context context,
													final OnSaveListener listener,
													final Cityinfor citysInfor,
													boolean isUpdataingAll) {
		// Copied into a final local so that the anonymous listener can read it.
		final boolean isUpdate = isUpdataingAll;
		RequestListener requestListener = new RequestListener() {
			@Override
			public void onHttpComplete(RequestEntry requestEntry) {
				Vector<GJCategroyVersion> vector = null;
				boolean isSuccess = false;
				if (requestEntry != null
						&& requestEntry.statusCode == 0
						&& requestEntry.userData != null) {
					// In full-update mode a successful response only marks success; the body is
					// not parsed and the cache is not touched.
					if (isUpdate) {
						isSuccess = true;
					} else {
						vector = GJParser4Json.parseCategory(StreamUtil
								.getStringFromInputStream((InputStream) requestEntry.userData));
						if (vector != null && vector.size() > 0) {
							// Updates the memory cache and then serializes to the same path that
							// getLastCategoriesFromFile reads, so the next cold start sees the
							// network data. An empty parse leaves both unchanged but still counts
							// as success.
							DataCore.put("last_category_versions", vector);
							String path = context.getDir("acategories",
									Context.MODE_PRIVATE).getAbsolutePath()
									+ File.separator + "acategories_data";
							Utils.serializeObject(vector, path);
						}
						isSuccess = true;
					}
				} else {
					DLog.i(TAG,"检查大小类版本失败");
				}
				// The listener is told the outcome on every path, failure included, together with
				// the raw entry.
				if (listener != null) {
					listener.onSaveCompleted(isSuccess, requestEntry);
				}
			}
		};
		ServiceClientLife.getInstance().issueGetLastCategoriesRequest(context,
				requestListener, citysInfor, isUpdataingAll);
	}

	/**
	 * Reads "<city id>_cityInfor_data" from the "cityInfor" directory. It returns true only when
	 * the file parses and has a district list, and in that case copies the data into the given
	 * city. A missing or bad file returns false.
	 */
	public static boolean readCityInfoFromFile(Context context, Cityinfor city) {
		boolean ffr = false;
		try {
			String path = context.getDir("cityInfor", Context.MODE_PRIVATE)
					.getAbsolutePath()
					+ File.separator
					+ city.id
					+ "_" + "cityInfor_data";
			GJCity gJCity = GJCity.parseGJCity(StreamUtil
					.loadStreamFromFile(path));
			if (gJCity != null && gJCity.getDistrictVector() != null) {
				city.cloneCityVersion(gJCity);
				ffr = true;
			}
		} catch (FileNotFoundException exception) {
		} catch (Exception e) {

		}
		return ffr;
	}

	/**
	 * 从配置文件中取得发帖分类的数据
	 *
	 * @return
	 */
	public static synchronized Vector getLastEnablePostCategoriesList(
			Context context, Cityinfor city) {
		Vector list = null;
		// A cached list, even one stored earlier, is returned without touching the file. Unlike
		// the top-level categories there is no asset fallback here: initResources is what copies
		// this file from assets.
		if (DataCore.isContainsKey("LastEnablePostCategoriesList")) {
			list = (Vector) DataCore.get("LastEnablePostCategoriesList", false);
		} else {
			try {
				String path = context.getDir("post_acategories",
						Context.MODE_PRIVATE).getAbsolutePath()
						+ File.separator + "post_acategories_data";
				File file = new File(path);
				if (file.exists()) {
					InputStream input = new FileInputStream(file);
					list = GJParser4Json.parseCategory(StreamUtil
							.getStringFromInputStream(input));
					// Caches whatever the parser returned, so the next call reads it from memory
					// instead of the file.
					DataCore.put("LastEnablePostCategoriesList", list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static Bitmap getLoadingBitmap(Context context) {
		if (!isContainsKey("LoadingBitmap")) {
			put("LoadingBitmap", ((BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.post_image_loding)).getBitmap());
		}

		return (Bitmap) get("LoadingBitmap", false);
	}

	/**
	 * 获取豆子数量
	 */
	public static int getBalance(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// -1 means no balance has ever been stored.
		int result = sp.getInt("balance", -1);
		return result;
	}

	/**
	 * 判断是否设置了手机号,默认设置了，然后获取都要调用 getIsPhone，删除isPhone数据
	 */
	public static String getIsPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Turns the old boolean "isPhone" key into the string "hasPhone": true becomes a fixed
		// non-"0" string and false becomes "0". The old key is then removed, so this runs at most
		// once per install.
		if (sp.contains("isPhone")) {
			SharedPreferences.Editor editor = sp.edit();
			if (sp.getBoolean("isPhone", false)) {
				editor.putString("hasPhone", "12345678900");
			}else{
				editor.putString("hasPhone", "0");
			}
			editor.remove("isPhone").commit();
		}
		// "0" is the default, used both when nothing was saved and for the migrated false case.
		String hasPhone = sp.getString("hasPhone", "0");
		return hasPhone;

	}

	/**
	 * Clears only "hasPhone"; getIsPhone reads "0" afterwards unless a legacy "isPhone" key is
	 * still present.
	 */
	public static void removeIsPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("hasPhone");
		editor.commit();
	}

	/**
	 * 设置是否设置了手机号
	 *
	 * @param isPhone
	 */
	public static void setIsPhone(Context context, final String isPhone) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("hasPhone", isPhone);
		editor.commit();
	}
	public static void setIsCompany(Context context, final boolean isCompany) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("hasCompany", isCompany);
		editor.commit();
	}

	public static boolean getIsCompany(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getBoolean("hasCompany", false);
	}

	/**
	 * Order matters: the cached-category version check, and any wipe it does, runs before the
	 * basic and vendor initialisation that follows it.
	 */
	public static void initData(Activity activity) {
		checkCachedDataWhenLaunch(activity.getBaseContext());
		initDataBasic(activity);
		initVendorInfo(activity);
	}

	/**
	 * Each copy is skipped when the target already exists, so data saved from the network is never
	 * replaced by the bundled asset.
	 */
	private static void initResources(Context context) {
		copyAssetFile(context, "post_acategories_data",
				new File(context.getDir("post_acategories",
						Context.MODE_PRIVATE).getAbsolutePath()
						+ File.separator + "post_acategories_data"));
		copyAssetFile(context, "post_resume_data",
				new File(context.getDir("post_acategories",
						Context.MODE_PRIVATE).getAbsolutePath()
						+ File.separator + "post_resume_data"));
		copyAssetFile(context, "acategories_data", new File(context.getDir(
				"acategories", Context.MODE_PRIVATE).getAbsolutePath()
				+ File.separator + "acategories_data"));
	}

	public static boolean isAdsActive(Context context) {
		SharedPreferences sp = context.getSharedPreferences("adsInfo",
				Context.MODE_PRIVATE);
		// Only "1" means active. The "-1" default (nothing stored) and any other value give false.
		if (null == sp || "-1".equals(sp.getString("HasActivity", "-1"))) {
			return false;
		} else {
			if ("1".equals(sp.getString("HasActivity", "-1"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes only the top-level entries whose names do not start with id. id must not be null
	 * because startsWith is called on it, and path must be a directory that lists, since the
	 * result is iterated directly.
	 */
	public static void remmoveDirFromLocal(String path,String id) throws FileNotFoundException,
			IOException {
		File dir = new File(path);
		File[] files = dir.listFiles();
		for (File file : files) {
			if (!file.getName().startsWith(id)) {
				FileUtil.remmoveFile(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Does nothing when path does not exist; otherwise deletE removes every file not prefixed by
	 * id, recursing into subdirectories.
	 */
	public static void remmoveFileFromLocal(String path,String id) throws FileNotFoundException,
			IOException {
		File file = new File(path);
		if(file.exists())
		deletE(file, id);
	}


	/**
	 * Empties the whole "adsInfo" file, so getAdsInfo returns "-1" fields and isAdsActive returns
	 * false afterwards.
	 */
	public static void removeAdsInfo(Context context) {
		SharedPreferences sharedata = context.getSharedPreferences("adsInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * A null argument leaves the stored values unchanged.
	 */
	public static void saveAdsInfo(Context context, GJAdsInfo adsInfo) {
		if (null != adsInfo) {
			SharedPreferences sharedata = context.getSharedPreferences(
					"adsInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedata.edit();
			editor.putString("HasActivity", adsInfo.getmHasActivity());
			editor.putString("ActivityTitle", adsInfo.getmActivityTitle());
			editor.putString("ActivityUrl", adsInfo.getmActivityUrl());
			editor.putString("ImageUrl", adsInfo.getmImageUrl());
			editor.putString("ActivityRegionUrl",
					adsInfo.getmActivityRegionUrl());
			editor.commit();
		}
	}

	/**
	 * 获得 用户信息是否完整
	 *
	 * @return
	 */
	public static String getInfo_complete(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Returns an empty string when the flag was never stored.
		String info_complete = sp.getString("info_complete", "");
		return info_complete;
	}


	private static synchronized void saveNewWordList(Vector wordList,
			Context context) {
		// Serializes the whole vector over the history file, replacing its previous contents.
		File histroyFile = getHistoryFile(context);
		try {
			if (!histroyFile.exists()) {
				histroyFile.createNewFile();
			}

			ObjectOutputStream outputStream = new ObjectOutputStream(
					new FileOutputStream(histroyFile));
			outputStream.writeObject(wordList);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setGJLocationInfo(GJLocationInfo locationInfo) {
		hashtable.put("GJLocationInfo", locationInfo);
	}



	/**
	 * Package-level guard that keeps requestUserRegist from starting a second request while one is
	 * in flight.
	 */
	static boolean loading = false;

	public static void requestUserRegist(final Context context) {
		// Set before the request is issued and cleared in the callback, so calls made in between
		// return without doing anything.
		if (!loading) {
			loading = true;
			issuegetUserRegisterRequest(context, new RequestListener() {

				@Override
				public void onHttpComplete(RequestEntry requestEntry) {
					if (requestEntry.statusCode == 0) {

						String json = StreamUtil
								.getStringFromInputStream((InputStream) requestEntry.userData);
						String userID = null;
						// A missing "userid" field or malformed JSON leaves userID null, and
						// nothing is saved.
						if (json.length() > 0) {
							try {
								JSONObject jsonobj = new JSONObject(json);
								userID = jsonobj.getString("userid");
							} catch (Exception e) {
							}
						}
						if (userID != null && userID.length() > 0) {
							GJDataHelper.saveUUID(userID, context);
						}
					}
					// Reset on every completion, failed status included, so a later call can try
					// again.
					loading = false;
				}
			});
		}
	}

	public static void postPvStat(Context context, int from, int pageView, int gatewayId, int channelId, RequestListener listener) {
		ServiceClientLife.getInstance().issuePostPvStat(context, from, pageView, gatewayId, channelId, listener);
	}

	/**
	 * Runs on a new thread so that file deletion stays off the caller's thread. Files prefixed
	 * with the current city id are kept in "acategories" and "cityInfor", and other top-level
	 * entries in "filterVersion" are removed; that prefix matches the "<id>_cityInfor_data" names
	 * read by readCityInfoFromFile.
	 */
	public static void startCleanLocalOldInfor(final Context context,final Cityinfor city) {
		new Thread() {
			public void run() {
				try {
					remmoveFileFromLocal(
							context.getDir("acategories", Context.MODE_PRIVATE)
									.getAbsolutePath(),city.id);
					remmoveFileFromLocal(
							context.getDir("cityInfor", Context.MODE_PRIVATE)
									.getAbsolutePath(),city.id);
					remmoveDirFromLocal(
							context.getDir("filterVersion",
									Context.MODE_PRIVATE).getAbsolutePath(),city.id);
					DLog.i(TAG,"CategoriesAndCityInforInfor is all removed");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	public static void getByscriptIndex(int major) {
	}

	public static void saveRssAnimCount(Context context, int animationCount) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("rssAnimCount", animationCount);
		editor.commit();
	}

	public static int getRssAnimCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		// Defaults to 0, so a caller that increments it starts from zero.
		return sp.getInt("rssAnimCount", 0);
	}

	public static int getRefreshPromptCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		return sp.getInt("refreshPromptCount", 0);
	}

	public static void saveRefreshPromptCount(Context context, int count) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("refreshPromptCount", count);
		editor.commit();
	}

	/**
	 * major 13 returns 6 at once, without looking at the list. Otherwise it returns the
	 * scriptIndex of the first category with a matching id, or -1 when nothing matches or no
	 * category list could be loaded.
	 */
	public static int getCategroyScriptIndex(Context context,int major) {
		Vector<GJCategroyVersion> lastCategories = DataCore
				.getLastCategoriesVersion();
		if(major == 13)
		{
			return 6;
		}
		if (lastCategories != null) {
			for (GJCategroyVersion gjCategroyVersion : lastCategories) {
				if (gjCategroyVersion.getCatagroyId() == major) {
					return gjCategroyVersion.getScriptIndex();
				}
			}
		}
		return -1;
	}

	public static boolean isNeed2ShowNewMark(Context context, String categoryName) {
		int showCount = getNewMarkShowCount(context, categoryName);
		// True while fewer than four showings have been recorded, so stored counts 0 to 3 give
		// true and 4 or more give false.
		return showCount < 4;
	}

	public static void saveNewMarkShowCount(Context context, int showCount,
			String categoryName) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// -1 means increment: a stored 2 becomes 3. Any other value is written as given. The
		// category name is itself the key inside "general", so it shares that file with the other
		// general keys.
		if (showCount == -1) {
			showCount = getNewMarkShowCount(context, categoryName) + 1;
			editor.putInt(categoryName,
					showCount);
		}
		editor.putInt(categoryName,
				showCount);
		editor.commit();
	}

	public static void saveNewCouponShowCount(Context context, int showCount,
			String discountType) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Same increment rule as the new-mark counter, keyed by the discount type string in the
		// same "general" file.
		if (showCount == -1) {
			showCount = getNewCouponShowCount(context, discountType) + 1;
			editor.putInt(discountType, showCount);
		}
		editor.putInt(discountType, showCount);
		editor.commit();
	}

	public static int getNewCouponShowCount(Context context, String discountType) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		return sp.getInt(discountType, 0);
	}

	public static int getNewMarkShowCount(Context context, String categoryName) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		return sp.getInt(categoryName, 0);
	}

	public static void setAlertOnlineState(Context context,
			boolean alertUpperLimitState) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_GENERAL_ATTR_ONLINE_STATE, alertUpperLimitState);
		editor.commit();
	}

	public static boolean getAlertOnlineState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("general",
				Context.MODE_PRIVATE);
		// Unlike the other alert flags, this one defaults to false.
		return sp.getBoolean(PREF_GENERAL_ATTR_ONLINE_STATE, false);
	}



	public static boolean hasShowCoupon(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"coupon_new_selected", Context.MODE_PRIVATE);
		return sp.getBoolean("coupon_is_click", false);
	}

	public static void saveCouponHasClick(Context context
			) {
		SharedPreferences sp = context.getSharedPreferences(
				"coupon_new_selected", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("coupon_is_click", true);
		editor.commit();
	}

	public static boolean hasCallBombClick(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"coupon_new_selected", Context.MODE_PRIVATE);
		return sp.getBoolean("callBom_is_click", false);
	}

		public static void saveStartAdver(Context context, String path,
				String expire, String start) {
			// With a null path nothing is written, so the earlier launch image, expiry and start
			// values stay in place.
			if (path != null) {
				SharedPreferences sp = context.getSharedPreferences(
						"ganji_client_launch_img_path", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("client_imgpath", path);
				editor.putString("expire", expire);
				editor.putString("start", start);
				editor.commit();
			}
	}

	public static GJStartAdver getStartAdver(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"ganji_client_launch_img_path", Context.MODE_PRIVATE);
		GJStartAdver startAdver = new GJStartAdver();
		// Missing values come back as empty strings, not null.
		startAdver.imgUrl = sp.getString("client_imgpath", "");
		startAdver.expire = sp.getString("expire", "");
		startAdver.start = sp.getString("start", "");
		return startAdver;
	}
	public static void saveFindJobHasClicked(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				"coupon_new_selected", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("findjob_is_click", true);
		editor.commit();
	}
	public static boolean findJobGuideHasClicked(Context context){
		SharedPreferences sp = context.getSharedPreferences(
				"coupon_new_selected", Context.MODE_PRIVATE);
		return sp.getBoolean("findjob_is_click", false);
	}

	public static void copyAssetFile(Context context, String assetname,
			File outputFile) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		// Copies only when the target file is missing. Files that already exist, including
		// category data written from the network, are never overwritten.
		if (!outputFile.exists()) {
			try {
				inputStream = context.getAssets().open(assetname, 0);
				outputStream = new FileOutputStream(outputFile);
				StreamUtil.copyStream(inputStream, outputStream);
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (FileNotFoundException e) {
				DLog.e(TAG,e);
			} catch (IOException e) {
				DLog.e(TAG,e);
			}
		}
	}

	/**
	 * Returns the first category in the vector whose id matches, or null when the vector is null
	 * or has no match.
	 */
	public static GJCategroyVersion findCategory(
			Vector<GJCategroyVersion> categoryVersions, int cagetory) {
		if (categoryVersions != null) {
			for (int i = 0; i < categoryVersions.size(); i++) {
				GJCategroyVersion version = categoryVersions.get(i);
				if (version.getCatagroyId() == cagetory) {
					return version;
				}
			}
		}
		return null;
	}

	// 查找可列表的
	public static GJCategroyVersion findCanListCategory(
			Vector<GJCategroyVersion> categoryVersions, int cagetory,
			boolean isList) {
		if (categoryVersions != null) {
			for (int i = 0; i < categoryVersions.size(); i++) {
				GJCategroyVersion version = categoryVersions.get(i);
				if (version.getCatagroyId() == cagetory) {
					// A match that is not list-enabled is skipped and the scan goes on, so a later
					// entry with the same id can still be returned.
					if (version.isEnableList()) {
						return version;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 检查列表分类是否存在
	 *
	 * @param mainCategory
	 * @param childCategory
	 * @return
	 */
	public static boolean categoryExist(int mainCategory, int childCategory,
			boolean forList) {
		boolean suc = true;
		// Uses getLastCategoriesFromFile, so every call deserializes the file again instead of
		// using the cache. The result is true only when the main category is list-enabled and its
		// sub-list also holds a list-enabled child with the given id.
		GJCategroyVersion mainCagetory = findCanListCategory(
				getLastCategoriesFromFile(), mainCategory, true);
		if (mainCagetory != null) {
			GJCategroyVersion childCategroyVersion = findCanListCategory(
					mainCagetory.getSubCatagroyVector(), childCategory, true);
			if (childCategroyVersion == null) {
				suc = false;
			}
		} else {
			suc = false;
		}
		return suc;
	}

	/**
	 * 得到可以搜索周边信息的大类--来自顶级分类
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Vector<GJCategroyVersion> getNearbyCategories() {
		// Built from the top-level categories that allow nearby search. An empty result is not
		// cached, so it is rebuilt on every call until at least one category qualifies.
		Vector<GJCategroyVersion> categories = (Vector<GJCategroyVersion>) get("LastCategoriesListForNearby", false);
		if (categories == null) {
			categories = new Vector<GJCategroyVersion>();
			Vector<GJCategroyVersion> tops = DataCore.getLastCategoriesVersion();
			if (tops != null) {
				for (GJCategroyVersion ct : tops) {
					if (ct != null) {
						if (ct.getEnableNearbySearch()) {
							categories.add(ct);
						}
					}
				}
			}
			if (!categories.isEmpty()) {
				DataCore.put("LastCategoriesListForNearby", categories);
			}
		}
		return categories;
	}

	/**
	 * 得到可以搜索周边信息的大类--来自顶级分类
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Vector<GJCategroyVersion> getNearbyCategoriesForTab() {
		// Same filtering as getNearbyCategories, but cached under a separate key, so the two lists
		// can be cleared and refreshed on their own.
		Vector<GJCategroyVersion> categories = (Vector<GJCategroyVersion>) get("LastCategoriesListForNearby_tab", false);
		if (categories == null) {
			categories = new Vector<GJCategroyVersion>();

			Vector<GJCategroyVersion> tops = DataCore.getLastCategoriesVersion();
			if (tops != null) {
				for (GJCategroyVersion ct : tops) {
					if (ct != null) {
						if (ct.getEnableNearbySearch()) {
							categories.add(ct);
						}
					}
				}
			}

			if (!categories.isEmpty()) {
				DataCore.put("LastCategoriesListForNearby_tab", categories);
			}
			return categories;
		}
		return categories;
	}

	// ================亲 亲小区===================
	public static final String KEY_SECONDHAND_TAGS = "secondhand_tags";
	/**
	 * Holds the same literal that getNearbyCategories uses as its cache key.
	 */
	public static final String KEY_NEARBY_CATEGORIES = "LastCategoriesListForNearby";
	public static final String KEY_NEARBY_CATEGORIES_TAB = "LastCategoriesListForNearby_tab";


	/**
	 * Holds the same literal used for the top-level category cache key throughout this class.
	 */
	public static final String KEY_LAST_ACATEGORY_VERSION = "last_category_versions";
	public static final String KEY_LAST_ACATEGORY_VERSION_NEW = "last_category_versions_new";



	public static final String TITLE_SEPARATOR = " > ";

	/**
	 * Saves the record to the "xiaoqu" file and to the in-memory store, so getMyXiaoqu returns it
	 * right away without reading the file.
	 */
	public static void saveMyXiaoqu(Context context, XiaoquResponse.Xiaoqu xiaoqu) {
		if(xiaoqu != null) {
			SharedPreferences prefs = context.getSharedPreferences("xiaoqu", Context.MODE_PRIVATE);
			prefs.edit()
				.putString("id", xiaoqu.id)
				.putString("name", xiaoqu.name)
				.putString("pinyin", xiaoqu.pinyin)
				.putString("latlng", xiaoqu.latlng)
				.putString("firstLetter", xiaoqu.firstLetter)
				.putInt("cityScriptIndex", xiaoqu.cityScriptIndex)
				.putBoolean("showDivider", xiaoqu.showDivider)
				.commit();

			DataCore.put("myXiaoqu", xiaoqu);
		}
	}

	public static XiaoquResponse.Xiaoqu getMyXiaoqu(Context context) {
		XiaoquResponse.Xiaoqu xiaoqu = (XiaoquResponse.Xiaoqu) DataCore.get("myXiaoqu", false);
		if(xiaoqu == null) {
			SharedPreferences prefs = context.getSharedPreferences("xiaoqu", Context.MODE_PRIVATE);
			String id = prefs.getString("id", null);
			// A missing or empty id means nothing was saved, so the method returns null and leaves
			// the cache empty.
			if(!TextUtils.isEmpty(id)) {
				xiaoqu = new XiaoquResponse.Xiaoqu();
				xiaoqu.id = id;
				xiaoqu.name = prefs.getString("name", null);
				xiaoqu.pinyin = prefs.getString("pinyin", null);
				xiaoqu.latlng = prefs.getString("latlng", null);
				xiaoqu.firstLetter = prefs.getString("firstLetter", null);
				xiaoqu.cityScriptIndex = prefs.getInt("cityScriptIndex", 0);
				xiaoqu.showDivider = prefs.getBoolean("showDivider", false);

				DataCore.put("myXiaoqu", xiaoqu);
			}
		}
		return xiaoqu;
	}

	public static void openPushConncetionForAnonymousUser() {
	    Context context = GJApplication.getContext();
	    // Only anonymous users are affected. The flag is saved with commit, which writes
	    // synchronously, so it is on disk before the broadcast is sent.
	    if(! LoginHelper.isLogin(context)) {
	        context.getSharedPreferences("ganjilib-generic",
	                                     Context.MODE_PRIVATE)
	                                     .edit()
	                                     .putBoolean("can_establish_push_connection",
	                                                       true)
	                                     .commit();

	        Intent openSocketBroadcastIntent = new Intent(IActionLib.ACTION_OPEN_SOCKET);
	        openSocketBroadcastIntent.putExtra("customer_id", GJApplication.CUSTOMER_ID);
	        openSocketBroadcastIntent.putExtra("login_id", LoginHelper.getLoginId(context));
	        context.sendBroadcast(openSocketBroadcastIntent);
	    }
	}

	/**
	 * Returns a pair of names: index 0 is the main category name and index 1 is the sub-category
	 * name under it. Each is "" when its lookup finds nothing, and a missing main category leaves
	 * both empty.
	 */
	public static String[] getCategoryNames(final int majorId,
			final int sortId) {
		final String[] result = new String[2];
		Vector<GJCategroyVersion> tops = DataCore.getLastCategoriesVersion();
		GJCategroyVersion ct = findCategory(tops, majorId);
		result[0] = ct == null ? "" : ct.getCatagroyName();
		if (ct == null) {
			result[1] = "";
		} else {
			GJCategroyVersion subCt = findCategory(
					ct.getSubCatagroyVector(), sortId);
			if (subCt == null) {
				result[1] = "";
			} else {
				result[1] = subCt.getCatagroyName();
			}
		}
		return result;
	}
}
