/*
 * Keeps app-wide cached data in a static string-keyed map backed by serialized files and shared
 * preferences, so lookups try memory first and fall back to disk. Readers such as
 * getGJCategoriesFromCacheOrFile, getSLUser and the comment and notice getters check mObjectMap,
 * then deserialize a file in the app's private storage, put a usable result back into the map, and
 * delete a file that fails to load. Savers set the map entry first, then serialize to the same
 * path, and several also record a version number in preferences. initData seeds categories and ad
 * images from bundled assets while the stored category version is below CATEGORY_VERSION. A lazily
 * created singleton holds session state: a location with its GPS timestamp, a notice bean and a
 * request header.
 */
package com.oblalor.android.jujiabibei.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.datamodel.SLRequestHeader;
import com.oblalor.android.jujiabibei.db.SLDBManagerBasic;
import com.oblalor.android.jujiabibei.location.SLLocationInfo;
import com.oblalor.android.jujiabibei.model.SLBookingComment;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLNoticeCacheBean;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.utils.SLFileUtil;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SLDataCore {
    private static final String TAG = "SLDataCore";

    /**
     * Values are stored as Object, so each getter casts back to the type its saver put under the
     * same key. A key mapped to null reads the same as a missing key, and clearSLUser relies on
     * that.
     */
    public static Map<String, Object> mObjectMap = new HashMap<String, Object>();
    public static Object get(final String key) {
        return mObjectMap.get(key);
    }

    public static void put(final String key, final Object obj) {
        mObjectMap.put(key, obj);
    }

    /**
     * KEY_SL_CATEGORIES serves as the map key, the name of the private directory and the prefix of
     * each per-city file. The category *_JSON names are asset files chosen by build flag in
     * initData.
     */
    public static final String KEY_HOME_DIALLOG = "key_home_diallog";
    public static final String KEY_SL_VER_CATEGORY = "key_sl_ver_category";
    public static final String KEY_SL_CATEGORIES = "sl_categories";
    public static final String KEY_SL_APP_VERSION = "sl_app_version";
    public static final String KEY_SL_CATEGORIES_JSON = "sl_categories.json";
    public static final String KEY_SL_CATEGORIES_TEST_JSON = "sl_categories_test.json";
    public static final String KEY_SL_CATEGORIES_WEB6_JSON = "sl_categories_web6.json";
    public static final String KEY_SL_COMMENT_JSON = "sl_comment.json";
    public static final String KEY_SL_COMMENT_TEST_JSON = "sl_comment_test.json";
    public static final String KEY_SL_COMMENT_WEB6_JSON = "sl_comment_web6.json";
    public static final String KEY_SL_COMMENT = "sl_comment";
    public static final String KEY_SL_COMMENT_COMPANY_JSON = "sl_comment_company.json";
    public static final String KEY_SL_COMMENT_COMPANY_TEST_JSON = "sl_comment_company_test.json";
    public static final String KEY_SL_COMMENT_COMPANY_WEB6_JSON = "sl_comment_company_web6.json";
    public static final String KEY_SL_COMMENT_COMPANY = "sl_comment_company";
    public static final String KEY_SL_NOTICE_MESSAGE = "sl_notice_message";
    public static final String KEY_SL_VER_COMMENT = "key_sl_ver_comment";
    public static final String KEY_SL_VER_COMMENT_COMPANY = "key_sl_ver_comment_company";
    public static final String KEY_SLUSER_INFO = "sl_user_info";
    public static final String LIST_CACHE_HEADER = "sl_list_cache_header_";

    public static final String PREF_SL_FILE = "sl_pref_file";

    public static final String SL_HOME_DIALLOG = "sl_home_diallog";
    public static final String SL_VER_CATEGORY = "sl_ver";

    /**
     * Versions committed to the sl_ver preferences when a cache is saved. Raising CATEGORY_VERSION
     * makes initData reseed on the next run: a stored 4 against a new value of 5 passes the
     * version < CATEGORY_VERSION test.
     */
    public static final int HOME_DIALLOG_VERSION = 1;
    public static final int CATEGORY_VERSION = 4;
    public static final int COMMENT_VERSION = 3;
    public static final int EMPLOYEE_LIST_GUIDE = 1;
    public static final int COMMENT_COMPANY_VERSION = 3;

    public static final String SL_AD_IMAGE = "sl_ad_image.jpg";
    public static final String SL_AD_IMAGE2 = "sl_ad_image2.jpg";
    public static final String SL_AD_IMAGE3 = "sl_ad_image3.jpg";
    /**
     * These URLs are not fetched here. The MD5 of the chosen URL is used only as the name of the
     * file that the bundled asset is copied to under sl_image.
     */
    private static final String SL_AD_IMAGE_URL_TEST = "http://img-test.example/ad/ad_image_test.jpg";
    private static final String SL_AD_IMAGE_URL = "http://img.example/ad/ad_image.png";
    private static final String SL_AD_IMAGE_URL_WEB6 = "http://img.example/ad/ad_image_web6.jpg";
    private static final String SL_AD_IMAGE_URL2 = "http://img.example/ad/ad_image2.png";
    private static final String SL_AD_IMAGE_URL2_WEB6 = "http://img.example/ad/ad_image2_web6.jpg";
    private static final String SL_AD_IMAGE_URL3 = "http://img.example/ad/ad_image3.jpg";
    private static final String SL_AD_IMAGE_URL3_WEB6 = "http://img.example/ad/ad_image3.jpg";
    /**
     * First calls SLDBManagerBasic.saveDB. Then, only when the stored category version is below
     * CATEGORY_VERSION, it parses the bundled category JSON and copies three bundled ad images.
     * The two stages have separate try blocks, so a category failure does not stop the images.
     * Within the image block, a failure on one image skips the ones after it.
     */
    public static void initData(final Activity activity) {
        SLDBManagerBasic.saveDB(activity);

        final SharedPreferences pref = activity.getSharedPreferences(SL_VER_CATEGORY, Context.MODE_PRIVATE);

        // This is -1 when the key was never written, which is below CATEGORY_VERSION, so a fresh
        // install always seeds.
        int version = pref.getInt(KEY_SL_VER_CATEGORY, -1);
        // 一份初始加载的数据
        if (version < CATEGORY_VERSION) {
            SLLog.d(TAG, "no category file.");

            try {
                final AssetManager am = activity.getAssets();
                // category data
                String category_name = KEY_SL_CATEGORIES_JSON;
                // IS_WEB6 is checked before IS_TEST, so when both are set the web6 asset is used.
                if (GJApplication.IS_WEB6) {
                    category_name = KEY_SL_CATEGORIES_WEB6_JSON;
                } else if (GJApplication.IS_TEST) {
                    category_name = KEY_SL_CATEGORIES_TEST_JSON;
                }

                InputStream is = am.open(category_name);
                SLData data = SLJsonParser.parserGJCategories(is);
                SLLog.d(TAG, "category_name:" + category_name + " data:" + data);
                // Seeded categories are stored under city id "12". The version is written only
                // inside saveGJCategories, so if parsing throws or yields an empty list, nothing
                // is recorded and the next initData tries again.
                saveGJCategories(data, "12");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                final AssetManager am = activity.getAssets();
                // ad image
                InputStream is = am.open(SL_AD_IMAGE);

                String image_url = SL_AD_IMAGE_URL;
                if (GJApplication.IS_WEB6) {
                    image_url = SL_AD_IMAGE_URL_WEB6;
                } else if (GJApplication.IS_TEST) {
                    image_url = SL_AD_IMAGE_URL;
                }

                String filename = SLUtil.MD5(image_url);
                // The sl_image directory is created before the stream is written to a full path
                // inside it.
                String cachePath = SLFileUtil.getPathSDCardFirst(GJApplication.getContext(), "sl_image");
                SLFileUtil.createDir(cachePath);
                final String cacheFullPath = new StringBuilder(cachePath).append(File.separator).append(filename).toString();
                SLLog.d(TAG, "image_url:" + image_url + " save ad file:" + cacheFullPath);
                SLStreamUtil.saveStreamToFile(is, cacheFullPath);

                is = am.open(SL_AD_IMAGE2);
                image_url = SL_AD_IMAGE_URL2;
                if (GJApplication.IS_WEB6) {
                    image_url = SL_AD_IMAGE_URL2_WEB6;
                } else if (GJApplication.IS_TEST) {
                    image_url = SL_AD_IMAGE_URL2;
                }
                filename = SLUtil.MD5(image_url);
                cachePath = SLFileUtil.getPathSDCardFirst(GJApplication.getContext(), "sl_image");
                SLFileUtil.createDir(cachePath);
                final String cacheFullPath2 = new StringBuilder(cachePath).append(File.separator).append(filename).toString();
                SLLog.d(TAG, "image_url2:" + image_url + " save ad file:" + cacheFullPath2);
                SLStreamUtil.saveStreamToFile(is, cacheFullPath2);

                is = am.open(SL_AD_IMAGE3);
                image_url = SL_AD_IMAGE_URL3;
                if (GJApplication.IS_WEB6) {
                    image_url = SL_AD_IMAGE_URL3_WEB6;
                } else if (GJApplication.IS_TEST) {
                    image_url = SL_AD_IMAGE_URL3;
                }
                filename = SLUtil.MD5(image_url);
                cachePath = SLFileUtil.getPathSDCardFirst(GJApplication.getContext(), "sl_image");
                SLFileUtil.createDir(cachePath);
                final String cacheFullPath3 = new StringBuilder(cachePath).append(File.separator).append(filename).toString();
                SLLog.d(TAG, "image_url3:" + image_url + " save ad file:" + cacheFullPath3);
                SLStreamUtil.saveStreamToFile(is, cacheFullPath3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Cityinfor currentCityInfo;

    /**
     * Set on the first getInstance call. The instance fields below last as long as this static
     * reference holds the object.
     */
    public static SLDataCore sInstance;

    SLLocationInfo mLocationInfo;

    /**
     * Epoch milliseconds of the last setLocationInfo, or 0 to mean no fresh fix. getGpsTimestamp
     * resets it to 0 once it is older than GPS_EXPIRED_TIME.
     */
    long gpsTimestamp = 0;

    public SLLocationInfo getLocationInfo() {
        return mLocationInfo;
    }

    /**
     * Storing a location also stamps the current time, so the timestamp reflects this set unless
     * setGpsTimestamp later overrides it.
     */
    public void setLocationInfo(SLLocationInfo mLocationInfo) {
        this.mLocationInfo = mLocationInfo;
        setGpsTimestamp(System.currentTimeMillis());
    }

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms.
     */
    public static final long GPS_EXPIRED_TIME = 2 * 60 * 60 * 1000; // 单位：毫秒，2小时

    /**
     * Expiry is checked on read. With a stamp set at 10:00, a call at 11:59 returns the stamp,
     * while a call after 12:00 clears it to 0 until the next set. mLocationInfo itself is kept, so
     * only the 0 signals that it has expired. An unset stamp of 0 also returns 0.
     */
    public long getGpsTimestamp() {
        long now = System.currentTimeMillis();
        if (now - gpsTimestamp > GPS_EXPIRED_TIME) {
            gpsTimestamp = 0;
        }
        return gpsTimestamp;
    }

    public void setGpsTimestamp(long gpsTimestamp) {
        this.gpsTimestamp = gpsTimestamp;
    }

    SLNoticeCacheBean mSlNoticeBean;

    public SLNoticeCacheBean getNoticeBean() {
        return mSlNoticeBean;
    }

    public void setNoticeBean(SLNoticeCacheBean mSlNoticeBean) {
        this.mSlNoticeBean = mSlNoticeBean;
    }

    private SLDataCore() {
    }

    SLRequestHeader mRequestHeader;

    /**
     * The header is built once from the first context passed in. Later calls ignore their context
     * argument and return the same object.
     */
    public SLRequestHeader getRequestHeader(Context context) {
        if (null == mRequestHeader) {
            mRequestHeader = new SLRequestHeader(context);
        }
        return mRequestHeader;
    }

    public static SLDataCore getInstance() {
        if (sInstance == null) {
            sInstance = new SLDataCore();
        }
        return sInstance;
    }

    /**
     * Reads the current city through GJDataHelper at call time and delegates, so switching city
     * changes which per-city entry is loaded.
     */
    public static SLData getCategoriesFromCacheOrFile() {
        String cityId = GJDataHelper.getCurrentCityInfo(GJApplication.getContext()).cityId;
        return getGJCategoriesFromCacheOrFile(cityId);
    }

    /**
     * The city that the KEY_SL_CATEGORIES map entry belongs to. The loader and saveGJCategories
     * always set it together with that entry.
     */
    private static String sCategoriesCityId;

    /**
     * The in-memory categories are returned only when they were stored for this cityId;
     * TextUtils.equals also treats two nulls as equal. Otherwise the per-city file is read. A file
     * whose content is null or has an empty list is deleted, and whatever was read is returned
     * without being cached. A missing file returns null and leaves the other city's map entry in
     * place.
     */
    public static SLData getGJCategoriesFromCacheOrFile(final String cityId) {
        SLData ret = null;

        final Context context = GJApplication.getContext();

        // The in-memory entry is returned only for the city it was loaded or saved for.
        if (get(KEY_SL_CATEGORIES) != null && TextUtils.equals(cityId, sCategoriesCityId)) {
            ret = (SLData) get(KEY_SL_CATEGORIES);
        } else {
            // getDir returns the private directory, creating it if needed. The file name adds the
            // city id, for example sl_categories_12.
            File cacheFile = new File(new StringBuilder(context.getDir(KEY_SL_CATEGORIES, 0).getAbsolutePath()).append(File.separator)
                    .append(KEY_SL_CATEGORIES).append("_").append(cityId).toString());

            SLLog.d(TAG, "getCategory:" + cacheFile.getAbsolutePath());

            if (cacheFile.exists()) {
                ret = (SLData) SLUtil.deserializeObject(cacheFile.getAbsolutePath());
                if (null != ret && null != ret.mDataList && ret.mDataList.size() > 0) {
                    put(KEY_SL_CATEGORIES, ret);
                    sCategoriesCityId = cityId;
                } else {
                    SLLog.e(TAG, "deserialize failed." + cacheFile.getAbsolutePath());
                    cacheFile.delete();
                }
            }
        }

        return ret;
    }

    /**
     * Null or empty data only logs, leaving memory, preferences and the file unchanged. Otherwise
     * the steps run in this order: the map entry and its city, a save timestamp in sl_pref_file,
     * the category version in sl_ver, and finally the serialized per-city file. The version is
     * committed before the file is written.
     */
    public static void saveGJCategories(final SLData data, final String cityId) {
        if (null == data || null == data.mDataList || data.mDataList.size() < 1) {
            SLLog.w(TAG, "saveGJCategories error, data is null.");
        } else {
            put(KEY_SL_CATEGORIES, data);
            sCategoriesCityId = cityId;

            final Context context = GJApplication.getContext();
            SharedPreferences pref = context.getSharedPreferences(PREF_SL_FILE, 0);
            // commit() writes synchronously, so each preference is on disk before the next step
            // runs.
            pref.edit().putLong("timestamp", System.currentTimeMillis()).commit();

            pref = context.getSharedPreferences(SL_VER_CATEGORY, Context.MODE_PRIVATE);
            pref.edit().putInt(KEY_SL_VER_CATEGORY, CATEGORY_VERSION).commit();

            File cacheFile = new File(new StringBuilder(context.getDir(KEY_SL_CATEGORIES, 0).getAbsolutePath()).append(File.separator)
                    .append(KEY_SL_CATEGORIES).append("_").append(cityId).toString());

            SLLog.d(TAG, "saveGJCategories:" + cacheFile.getAbsolutePath()
                    + " data:" + data);

            SLUtil.serializeObject(data, cacheFile.getAbsolutePath());
        }
    }

    /**
     * Caches the user, serializes it to sl_user_info in the files directory, then copies loginId,
     * loginName, sessionId, token and wapSessionId through saveLoginValue2. A null user only logs
     * and clears nothing.
     */
    public static void saveSLUser(final SLUser user) {
        if (null == user) {
            SLLog.w(TAG, "saveSLUser error, data is null.");
        } else {
            put(KEY_SLUSER_INFO, user);

            final Context context = GJApplication.getContext();
            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(KEY_SLUSER_INFO).toString());

            Log.d(TAG, "saveSLUser:" + context.getFilesDir().getPath()
                    + " user:" + user);

            SLUtil.serializeObject(user, cacheFile.getAbsolutePath());

            // 同时存入loginId和loginName
            SLUtil.saveLoginValue2(GJApplication.getContext(), user.loginId, user.loginName, user.sessionId
                    , user.token, user.wapSessionId);
        }
    }

    /**
     * Puts null rather than removing the key. getSLUser treats that as missing and goes to the
     * file, but the file is deleted here, so it returns null. The sl_userinfo preferences are left
     * untouched.
     */
    public static void clearSLUser() {
        put(KEY_SLUSER_INFO, null);

        final Context context = GJApplication.getContext();
        File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                .append(KEY_SLUSER_INFO).toString());
        cacheFile.delete();

        Log.d(TAG, "clearSLUser:" + context.getFilesDir().getPath());
    }

    /**
     * Removes sessionId, Token and loginId from sl_userinfo. The in-memory user and its file keep
     * their own token and sessionId fields.
     */
    public static void clearToken() {
        final Context context = GJApplication.getContext();
        SharedPreferences pref = context.getSharedPreferences("sl_userinfo", 0);
        pref.edit().remove("sessionId").remove("Token").remove("loginId").commit();

    }

    /**
     * Tries memory first, then the serialized file. If a user loaded from file lacks a token or a
     * session id, both fields are replaced from the sl_userinfo preferences before caching, with
     * "" as the default. For example, a non-empty token with an empty sessionId still has its
     * token overwritten. The file itself is not rewritten. A file that deserializes to null is
     * deleted and null is returned.
     */
    public static SLUser getSLUser() {
        SLUser ret = null;

        if (get(KEY_SLUSER_INFO) != null) {
            ret = (SLUser) get(KEY_SLUSER_INFO);
        } else {
            final Context context = GJApplication.getContext();
            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(KEY_SLUSER_INFO).toString());

            if (cacheFile.exists()) {
                ret = (SLUser) SLUtil.deserializeObject(cacheFile.getAbsolutePath());
                if (null == ret) {
                    cacheFile.delete();
                } else {
                    if (TextUtils.isEmpty(ret.token) || TextUtils.isEmpty(ret.sessionId)) {
                        SLLog.d(TAG, "user has no token");
                        final SharedPreferences pref = context.getSharedPreferences("sl_userinfo", Context.MODE_PRIVATE);
                        final String sessionId = pref.getString("sessionId", "");
                        final String token = pref.getString("Token", "");
                        ret.token = token;
                        ret.sessionId = sessionId;
                    }
                    put(KEY_SLUSER_INFO, ret);
                }
            }
        }

        return ret;
    }

    /**
     * Rejects null or empty data. Otherwise it caches under sl_comment and serializes to the files
     * directory. COMMENT_VERSION is recorded after the file write, which is the reverse of the
     * category order.
     */
    public static void saveSLBookingComment(final SLData<SLBookingComment> data) {
        if (null == data || null == data.mDataList || data.mDataList.size() < 1) {
            SLLog.w(TAG, "saveSLBookingComment error, data is null.");
        } else {
            put(KEY_SL_COMMENT, data);

            final Context context = GJApplication.getContext();
            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(KEY_SL_COMMENT).toString());

            Log.d(TAG, "saveSLBookingComment:" + context.getFilesDir().getPath());

            SLUtil.serializeObject(data, cacheFile.getAbsolutePath());

            final SharedPreferences pref = context.getSharedPreferences(SL_VER_CATEGORY, Context.MODE_PRIVATE);
            pref.edit().putInt(KEY_SL_VER_COMMENT, COMMENT_VERSION).commit();
        }
    }

    /**
     * Same steps as saveSLBookingComment, using the company key, file and COMMENT_COMPANY_VERSION.
     * The two comment caches never share a map entry or a file.
     */
    public static void saveSLBookingCompanyComment(final SLData<SLBookingComment> data) {
        if (null == data || null == data.mDataList || data.mDataList.size() < 1) {
            SLLog.w(TAG, "saveSLBookingCompanyComment error, data is null.");
        } else {
            put(KEY_SL_COMMENT_COMPANY, data);

            final Context context = GJApplication.getContext();
            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(KEY_SL_COMMENT_COMPANY).toString());

            Log.d(TAG, "saveSLBookingCompanyComment:" + context.getFilesDir().getPath());

            SLUtil.serializeObject(data, cacheFile.getAbsolutePath());

            final SharedPreferences pref = context.getSharedPreferences(SL_VER_CATEGORY, Context.MODE_PRIVATE);
            pref.edit().putInt(KEY_SL_VER_COMMENT_COMPANY, COMMENT_COMPANY_VERSION).commit();
        }
    }

    /**
     * Unlike the category and notice loaders, this caches a deserialized object even when its list
     * is empty. Only a null result deletes the file. The generic type in the cast is not checked
     * at runtime.
     */
    public static SLData<SLBookingComment> getSLBookingComment() {
        SLData<SLBookingComment> ret = null;
        if (get(KEY_SL_COMMENT) != null) {
            ret = (SLData<SLBookingComment>) get(KEY_SL_COMMENT);
        } else {
            final Context context = GJApplication.getContext();
            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(KEY_SL_COMMENT).toString());

            if (cacheFile.exists()) {
                ret = (SLData<SLBookingComment>) SLUtil.deserializeObject(cacheFile.getAbsolutePath());
                if (null == ret) {
                    cacheFile.delete();
                } else {
                    put(KEY_SL_COMMENT, ret);
                }
            }
        }

        return ret;
    }

    /**
     * Same lookup as getSLBookingComment, for the company comment key and file.
     */
    public static SLData<SLBookingComment> getSLBookingCompanyComment() {
        SLData<SLBookingComment> ret = null;
        if (get(KEY_SL_COMMENT_COMPANY) != null) {
            ret = (SLData<SLBookingComment>) get(KEY_SL_COMMENT_COMPANY);
        } else {
            final Context context = GJApplication.getContext();
            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(KEY_SL_COMMENT_COMPANY).toString());

            if (cacheFile.exists()) {
                ret = (SLData<SLBookingComment>) SLUtil.deserializeObject(cacheFile.getAbsolutePath());
                if (null == ret) {
                    cacheFile.delete();
                } else {
                    put(KEY_SL_COMMENT_COMPANY, ret);
                }
            }
        }

        return ret;
    }

    public static boolean isUpdated = false;

    /**
     * Compares the installed versionCode with the one last recorded in sl_app_version and stores
     * the new one when it is higher. So it returns true once per install or upgrade: with a stored
     * 0 and versionCode 15, the first call returns true and the second returns false. A downgrade
     * returns false and leaves the stored value as it was. NameNotFoundException also yields
     * false.
     */
    public static boolean hasNewVersion() {
        boolean ret = false;
        try {
            int newVersion = GJApplication.getContext().getPackageManager()
                    .getPackageInfo(GJApplication.getContext().getPackageName(), 0).versionCode;
            final SharedPreferences pref = GJApplication.getContext().getSharedPreferences(KEY_SL_APP_VERSION, 0);
            int oldVersion = pref.getInt(KEY_SL_APP_VERSION, 0);
            SLLog.d(TAG, "oldVer:" + oldVersion + " newVer:" + newVersion);
            if (newVersion > oldVersion) {
                ret = true;
                pref.edit().putInt(KEY_SL_APP_VERSION, newVersion).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ret;
    }

    /**
     * Removes the user's map key, sessionId and Token in sl_userinfo, and the sl_user_info file.
     * Unlike clearToken, loginId stays. Unlike clearSLUser, the key is removed rather than set to
     * null. Any exception is printed and swallowed.
     */
    public static void logout() {
        try {
            Context context = GJApplication.getContext();
            mObjectMap.remove(KEY_SLUSER_INFO);
            SharedPreferences share = context.getSharedPreferences("sl_userinfo", 0);
            share.edit().remove("sessionId").remove("Token").commit();

            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(KEY_SLUSER_INFO).toString());
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries memory first, then the sl_notice_message file. As with categories, a file whose
     * content is null or has an empty list is deleted, and the object read is returned without
     * caching.
     */
    public static SLData getNoticeMessages() {
        SLData ret = null;

        if (get(KEY_SL_NOTICE_MESSAGE) != null) {
            ret = (SLData) get(KEY_SL_NOTICE_MESSAGE);
            SLLog.d(TAG, "getNoticeMessages cache:" + ret);
        } else {
            final Context context = GJApplication.getContext();
            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(KEY_SL_NOTICE_MESSAGE).toString());

            SLLog.d(TAG, "getNoticeMessages:" + cacheFile.getAbsolutePath());

            if (cacheFile.exists()) {
                ret = (SLData) SLUtil.deserializeObject(cacheFile.getAbsolutePath());
                if (null != ret && null != ret.mDataList && ret.mDataList.size() > 0) {
                    put(KEY_SL_NOTICE_MESSAGE, ret);
                } else {
                    cacheFile.delete();
                    SLLog.d(TAG, "getNoticeMessages deserializeObject failed");
                }
            }
        }

        return ret;
    }

    /**
     * Null or empty lists are rejected. Otherwise the data is cached and then serialized. Notices
     * have no version stamp.
     */
    public static void saveNoticeMessages(final SLData data) {
        if (null == data || null == data.mDataList || data.mDataList.size() < 1) {
            SLLog.w(TAG, "saveNoticeMessages error, data is null.");
        } else {
            put(KEY_SL_NOTICE_MESSAGE, data);

            final Context context = GJApplication.getContext();
            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(KEY_SL_NOTICE_MESSAGE).toString());

            SLLog.d(TAG, "saveNoticeMessages:" + cacheFile.getAbsolutePath()
                    + " data:" + data);

            SLUtil.serializeObject(data, cacheFile.getAbsolutePath());
        }
    }
    /**
     * Writes only to disk, never to mObjectMap. The file is LIST_CACHE_HEADER plus type, so type
     * "order" gives sl_list_cache_header_order. An empty list is not saved, so an older file for
     * that type stays in place.
     */
    public static void saveListCacheData(final SLData data, final String type) {
        if (null == data || null == data.mDataList || data.mDataList.size() < 1) {
            SLLog.w(TAG, "saveListCacheData error, data is null.");
        } else {

            final Context context = GJApplication.getContext();
            File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                    .append(LIST_CACHE_HEADER).append(type).toString());

            Log.d(TAG, "saveListCacheData:" + cacheFile.getAbsolutePath());

            SLUtil.serializeObject(data, cacheFile.getAbsolutePath());
        }
    }

    /**
     * Reads the file on every call with no memory layer. A null result deletes the file, while an
     * empty list is returned unchanged.
     */
    public static SLData getListCacheData(final String type) {
        SLData ret = null;
        final Context context = GJApplication.getContext();
        File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(File.separator)
                .append(LIST_CACHE_HEADER).append(type).toString());

        if (cacheFile.exists()) {
            ret = (SLData) SLUtil.deserializeObject(cacheFile.getAbsolutePath());
            if (null == ret) {
                cacheFile.delete();
            }
        }
        return ret;
    }


    /**
     * Process-wide copy of the id. saveUUID also mirrors it in mObjectMap under "userId" and in
     * the sl_uuid preferences.
     */
    private static String uuid = null;
    /**
     * Synchronized on the class. A null or empty id is ignored, so the id already stored is kept.
     */
    public static synchronized void saveUUID(String newUuid, Context activity) {
        if (!TextUtils.isEmpty(newUuid)){
            uuid = newUuid;
            //存入内存；
            put("userId", uuid);

            SharedPreferences prefs = activity.getSharedPreferences("sl_uuid",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("uuid", uuid);
            editor.commit();
        }
    }

    /**
     * Fallback returned by getUUID when neither memory nor preferences hold an id.
     */
    public static String DEFAULT_UUID = "EE062C6D19484800111FE238F088D794" ;
    /**
     * Resolves in this order: the static field, the "userId" map entry, the sl_uuid preference,
     * then DEFAULT_UUID. Every result is kept in the static field. Once the default has been
     * returned, it keeps being returned until saveUUID stores a non-empty id.
     */
    public static String getUUID(Context context){
        if (uuid == null){
            uuid = (String)get("userId");
        }
        if(uuid == null){
            SharedPreferences pref = context.getSharedPreferences("sl_uuid", 0);
            String temp = pref.getString("uuid", "");
            if(temp.length() > 0){
                uuid = temp;
            }else{
                uuid = DEFAULT_UUID;
            }
        }
        return uuid;
    }

    /**
     * Computed once during class initialization, so GJApplication's context must already be
     * available the first time any SLDataCore member is used. Each dimension is read in pixels and
     * reduced by 2.
     */
    public static int thumbWidth = GJApplication.getContext().getResources().getDimensionPixelSize(R.dimen.sl_thumb_width) - 2;
    public static int thumbHeight = GJApplication.getContext().getResources().getDimensionPixelSize(R.dimen.sl_thumb_height) - 2;
}
