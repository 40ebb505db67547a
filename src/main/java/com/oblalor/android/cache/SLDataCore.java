/*
 * Keeps the app's categories, logged-in user, booking comments and notice messages in one static
 * in-memory map, with a serialized copy of each on disk. Each getter checks the map first, falls
 * back to deserializing its file, and caches what it reads; each saver writes the map first and
 * then the file. initData seeds categories, comments and three banner images from bundled assets
 * on first run, and again whenever the stored version is below the constant. logout clears only
 * the user entry and its files.
 */
package com.oblalor.android.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.oblalor.android.App;
import com.oblalor.android.DataCore;
import com.oblalor.android.GJApplication;
import com.oblalor.android.db.SLDBManagerBasic;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.SLBookingComment;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SLDataCore {
    private static final String TAG = "SLDataCore";
    private static final String SL_AD_IMAGE_URL_TEST = "http://img3.cdn.example/fstmp2/M00/00/00/wKgCzFLY5yOIFWhCAAMwIXa9KcwAAAATQDvpRQAAzA5251_640-398_9-0.jpg";
    private static final String SL_AD_IMAGE_URL_WEB6 = "http://img1.cdn.example/fs07/M04/39/5B/wKhzVlLgvorIel6oAAMfGZu32hc497_640-398_9-0.jpg";
    private static final String SL_AD_IMAGE_URL = SL_AD_IMAGE_URL_WEB6;
    public static final String SL_AD_IMAGE = "sl_ad_image.jpg";

    private static final String SL_AD_IMAGE_URL2_WEB6 = "http://img1.cdn.example/fs07/M04/39/B5/wKhzV1LgvorQByZmAALhVIL-Mdk379_640-398_9-0.jpg";
    private static final String SL_AD_IMAGE_URL2 = SL_AD_IMAGE_URL2_WEB6;
    public static final String SL_AD_IMAGE2 = "sl_ad_image2.jpg";
    private static final String SL_AD_IMAGE_URL3_WEB6 = "http://img1.cdn.example/fs07/M04/39/89/wKhzWFLgvoqBTGLjAAI,IeYTImw132_640-398_9-0.jpg";
    private static final String SL_AD_IMAGE_URL3 = SL_AD_IMAGE_URL3_WEB6;
    public static final String SL_AD_IMAGE3 = "sl_ad_image3.jpg";

    // data in cache, object:
    public static final String KEY_SL_CATEGORIES = "sl_categories";
    public static final String KEY_SLUSER_INFO = "sluser_info";
    public static final String KEY_SL_COMMENT = "sl_comment";
    public static final String KEY_SL_NOTICE_MESSAGE = "sl_notice_message";
    public static final String KEY_SL_APP_VERSION = "sl_app_version";
    /**
     * Shared by every static method of this class; an entry stays here for the life of the process
     * unless logout or a later put replaces it.
     */
    public static Map<String, Object> mObjectMap = new HashMap<String, Object>();

    public static Object get(String key) {
        return mObjectMap.get(key);
    }

    public static void put(String key, Object object) {
        mObjectMap.put(key, object);
    }

    public static final String SL_VER_CATEGORY = "sl_ver";
    public static final String KEY_SL_VER_CATEGORY = "key_sl_ver_category";
    public static final String KEY_HOME_DIALLOG = "key_home_diallog";
    public static final String SL_HOME_DIALLOG = "sl_home_diallog";
    public static final int HOME_DIALLOG_VERSION = 1;
    public static final int CATEGORY_VERSION = 1;
    public static final String KEY_SL_CATEGORIES_TEST_JSON = "sl_categories_test.json";
    public static final String KEY_SL_CATEGORIES_JSON = "sl_categories.json";
    public static final String KEY_SL_CATEGORIES_WEB6_JSON = "sl_categories_web6.json";

    public static final String KEY_SL_VER_COMMENT = "key_sl_ver_comment";
    public static final int COMMENT_VERSION = 1;
    public static final String KEY_SL_COMMENT_TEST_JSON = "sl_comment_test.json";
    public static final String KEY_SL_COMMENT_JSON = "sl_comment.json";
    public static final String KEY_SL_COMMENT_WEB6_JSON = "sl_comment_web6.json";

    public static final String PREF_SL_FILE = "pref_sl_file";

    public static void initData(Activity activity) {
        DataCore.initData(activity);

        // 保存数据库
        SLDBManagerBasic.saveDB(activity);

        // 加载分类信息
        SharedPreferences sp = activity.getSharedPreferences(SL_VER_CATEGORY, Context.MODE_PRIVATE);
        // The -1 default makes a fresh install load the assets: with CATEGORY_VERSION 1, -1 < 1
        // loads them and stores 1, and then 1 < 1 skips this block on later launches.
        int v = sp.getInt(KEY_SL_VER_CATEGORY, -1);
        if (v < CATEGORY_VERSION) {
            DLog.d(TAG, "no category file.");
            try {
                // sl_categories.json
                AssetManager asset = activity.getAssets();
                // IS_WEB6 is checked first, so when both flags are set the web6 file wins over the
                // test file.
                String category_name = KEY_SL_CATEGORIES_JSON;
                if (GJApplication.IS_WEB6) {
                    category_name = KEY_SL_CATEGORIES_WEB6_JSON;
                } else if (GJApplication.IS_TEST) {
                    category_name = KEY_SL_CATEGORIES_TEST_JSON;
                }
                SLData data = GJJsonParser.parserGJCategories(asset.open(category_name));
                DLog.d(TAG, "category_name:" + category_name + " data:" + data);
                // This also sets the category timestamp to the current time, so the reset to 0
                // below must come after this call or it would be overwritten.
                SLDataCore.saveGJCategories(data, 0);

                // Stored only if parsing and saving did not throw; otherwise the version stays
                // below CATEGORY_VERSION and the assets are tried again on the next call.
                sp.edit().putInt(KEY_SL_VER_CATEGORY, CATEGORY_VERSION).commit();

                // 同时要把文件的时间戳置为0
                SharedPreferences sp_file = GJApplication.getContext().getSharedPreferences(PREF_SL_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_file.edit();
                // This leaves the stored timestamp at 0 instead of the time saveGJCategories wrote
                // a moment earlier.
                editor.putLong("timestamp", 0);
                editor.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 加载app自带广告
            try {
                // The banner images are copied only inside the category version check, so they are
                // written in the same runs as the bundled categories; one try covers all three, so
                // a failure on the first skips the second and third.
                AssetManager asset = activity.getAssets();

                // SL_AD_IMAGE
                InputStream input = asset.open(SL_AD_IMAGE);
                // Every branch here and for the other two images ends on the WEB6 constant, since
                // each default URL constant is itself set to the WEB6 value.
                String image_url = SL_AD_IMAGE_URL;
                if (GJApplication.IS_WEB6) {
                    image_url = SL_AD_IMAGE_URL_WEB6;
                } else if (GJApplication.IS_TEST) {
                }
                String file_md5 = StringUtil.MD5(image_url);
                String root_dir = FileUtil.getPathSDCardFirst(GJApplication.getContext(), "postImage");
                FileUtil.createDir(root_dir); // create dir if it not exist
                // The file is named by the MD5 of the image URL, so the copy's path depends only
                // on the URL, not on the asset name.
                String name = root_dir + File.separator + file_md5;
                DLog.d(TAG, "image_url:" + image_url + " save ad file:" + name);
                StreamUtil.saveStreamToFile(input, name);

                // SL_AD_IMAGE2
                InputStream input2 = asset.open(SL_AD_IMAGE2);
                String image_url2 = SL_AD_IMAGE_URL2;
                if (GJApplication.IS_WEB6) {
                    image_url2 = SL_AD_IMAGE_URL2_WEB6;
                } else if (GJApplication.IS_TEST) {
                    image_url2 = SL_AD_IMAGE_URL2_WEB6;
                }

                String file_md5_2 = StringUtil.MD5(image_url2);
                String root_dir_2 = FileUtil.getPathSDCardFirst(GJApplication.getContext(), "postImage");
                FileUtil.createDir(root_dir_2); // create dir if it not exist
                String name2 = root_dir_2 + File.separator + file_md5_2;
                DLog.d(TAG, "image_url2:" + image_url2 + " save ad file:" + name2);
                StreamUtil.saveStreamToFile(input2, name2);

                // SL_AD_IMAGE3
                InputStream input3 = asset.open(SL_AD_IMAGE3);
                String image_url3 = SL_AD_IMAGE_URL3;
                if (GJApplication.IS_WEB6) {
                    image_url3 = SL_AD_IMAGE_URL3_WEB6;
                } else if (GJApplication.IS_TEST) {
                    image_url3 = SL_AD_IMAGE_URL3_WEB6;
                }
                String file_md5_3 = StringUtil.MD5(image_url3);
                String root_dir_3 = FileUtil.getPathSDCardFirst(GJApplication.getContext(), "postImage");
                FileUtil.createDir(root_dir_3); // create dir if it not exist
                String name3 = root_dir_3 + File.separator + file_md5_3;
                DLog.d(TAG, "image_url3:" + image_url3 + " save ad file:" + name3);
                StreamUtil.saveStreamToFile(input3, name3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }// end load banner image

        // 加载点评信息
        SharedPreferences sp_comment = activity.getSharedPreferences(SL_VER_CATEGORY, Context.MODE_PRIVATE);
        v = sp_comment.getInt(KEY_SL_VER_COMMENT, -1);
        if (v < COMMENT_VERSION) {
            DLog.d(TAG, "no comment file.");
            try {
                // sl_comment.json
                AssetManager asset = activity.getAssets();
                String comment_name = KEY_SL_COMMENT_JSON;
                if (GJApplication.IS_WEB6) {
                    comment_name = KEY_SL_COMMENT_WEB6_JSON;
                } else if (GJApplication.IS_TEST) {
                    comment_name = KEY_SL_COMMENT_TEST_JSON;
                }
                SLData<SLBookingComment> data = GJJsonParser.parseBookingComments(asset.open(comment_name));
                DLog.d(TAG, "comment_name:" + comment_name + " comment:" + data);
                SLDataCore.saveSLBookingComment(data);
                // Committed even when saveSLBookingComment returned early on an empty list, so an
                // asset with no comments is not retried.
                sp_comment.edit().putInt(KEY_SL_VER_COMMENT, COMMENT_VERSION).commit();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 获得分类信息
    public static SLData getGJCategoriesFromCacheOrFile(int flag) {
        SLData slData = null;
        // A cached entry is returned as is, without the emptiness check applied to the file below.
        if (get(KEY_SL_CATEGORIES) != null) {
            slData = (SLData) get(KEY_SL_CATEGORIES);
            return slData;
        }
        Context context = GJApplication.getContext();
        // getDir creates (if needed) a private directory named with an "app_" prefix, and the file
        // inside it has the same name as that directory; saveGJCategories builds the identical
        // path.
        String path = context.getDir(SLDevConfig.DIR_SL_CATEGORIES_NAME, Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator + SLDevConfig.DIR_SL_CATEGORIES_NAME;
        File file = new File(path);
        DLog.d(TAG, "getCategory:" + file.getAbsolutePath());

        // 若文件存在
        if (file.exists()) {
            // 然后要反序列化
            slData = (SLData) Utils.deserializeObject(file.getAbsolutePath());
            // A failed or empty read deletes the file so the next call finds nothing; an object
            // with an empty list is still returned but not cached, while a missing file returns
            // null.
            if (slData == null || slData.mDataList == null || slData.mDataList.size() <= 0) {
                DLog.e(TAG, "deserialize failed." + file.getAbsolutePath());
                file.delete();
            } else {
                put(KEY_SL_CATEGORIES, slData);
            }

        }
        return slData;
    }

    public static void saveGJCategories(SLData slData, int flag) {
        if (slData == null) {
            DLog.w(TAG, "saveGJCategories error, data is null.");
            return;
        }
        // 保存在内存当中
        SLDataCore.put(KEY_SL_CATEGORIES, slData);

        // 记录保存分类信息的时间戳
        SharedPreferences sp = GJApplication.getContext().getSharedPreferences(PREF_SL_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Later callers such as initData may overwrite this value.
        editor.putLong("timestamp", System.currentTimeMillis());
        editor.commit();

        // 把分类信息存储在文件中
        Context context = GJApplication.getContext();
        String path = context.getDir(SLDevConfig.DIR_SL_CATEGORIES_NAME, Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator + SLDevConfig.DIR_SL_CATEGORIES_NAME;
        File file = new File(path);
        DLog.d(TAG, "saveGJCategories:" + file.getAbsolutePath() + " data:" + slData);
        Utils.serializeObject(slData, file.getAbsolutePath());
    }

    public static void saveSLUser(SLUser slUser) {
        if (slUser == null) {
            DLog.w(TAG, "saveSLUser error, data is null.");
            return;
        }
        // 保存在内存当中
        SLDataCore.put(KEY_SLUSER_INFO, slUser);

        // 保存在文件当中
        Context context = GJApplication.getContext();
        // Stored in the app's files directory under the same name as the map key; getSLUser and
        // logout build the same path.
        String path = context.getFilesDir().getPath() + File.separator + KEY_SLUSER_INFO;
        File file = new File(path);
        Log.d(TAG, "saveSLUser:" + context.getFilesDir().getPath() + " user:" + slUser);
        Utils.serializeObject(slUser, file.getAbsolutePath());

        // 将登录信息写到userinfo.xml里面，兼容老版本
        GUtil.saveLoginValue2(App.getApp_2(), slUser.loginId, slUser.loginName, slUser.sessionId, slUser.token, slUser.wapSessionId);

    }

    public static SLUser getSLUser() {
        SLUser slUser = null;
        if (get(KEY_SLUSER_INFO) != null) {
            slUser = (SLUser) get(KEY_SLUSER_INFO);
            return slUser;
        }
        Context context = GJApplication.getContext();
        String path = context.getFilesDir().getPath() + File.separator + KEY_SLUSER_INFO;
        File file = new File(path);

        // 反序列化登录信息
        if (file.exists()) {
            slUser = (SLUser) Utils.deserializeObject(file.getAbsolutePath());
            // Only a null result deletes the file; unlike categories, a user object is not checked
            // for empty fields here.
            if (slUser == null) {
                file.delete();
            } else {

                // token或sessionId为空时，从userinfo中读取
                if (TextUtils.isEmpty(slUser.token) || TextUtils.isEmpty(slUser.sessionId)) {
                    DLog.d(TAG, "user has no token");
                    // 读取登录信息，兼容老版本
                    SharedPreferences pre = context.getSharedPreferences("userinfo", 0);
                    String sessionid = pre.getString("sessionId", "");
                    String token = pre.getString("Token", "");
                    slUser.token = token;
                    slUser.sessionId = sessionid;
                }
                // The patched user is cached but not written back, so the file keeps its empty
                // fields and the patch is repeated on each process start.
                put(KEY_SLUSER_INFO, slUser);
            }

        }
        return slUser;
    }

    // 点评信息的相关操作
    public static void saveSLBookingComment(SLData<SLBookingComment> slData) {
        // Rejects null data and an empty list; saveGJCategories and saveNoticeMessages reject only
        // null.
        if (slData == null || slData.mDataList == null || slData.mDataList.size() < 1) {
            DLog.w(TAG, "saveSLBookingComment error, data is null.");
            return;
        }
        SLDataCore.put(KEY_SL_COMMENT, slData);

        // 保存在文件当中
        Context context = GJApplication.getContext();
        String path = context.getFilesDir().getPath() + File.separator + KEY_SL_COMMENT;
        File file = new File(path);
        Log.d(TAG, "saveSLBookingComment:" + context.getFilesDir().getPath());
        Utils.serializeObject(slData, file.getAbsolutePath());
    }

    public static SLData<SLBookingComment> getSLBookingComment() {
        SLData<SLBookingComment> slData = null;
        if (get(KEY_SL_COMMENT) != null) {
            slData = (SLData) get(KEY_SL_COMMENT);
            return slData;
        }
        Context context = GJApplication.getContext();
        String path = context.getFilesDir().getPath() + File.separator + KEY_SL_COMMENT;
        File file = new File(path);

        // 反序列化点评信息
        if (file.exists()) {
            slData = (SLData<SLBookingComment>) Utils.deserializeObject(file.getAbsolutePath());
            // Only a null read is discarded; a deserialized object with an empty list is cached
            // and returned.
            if (slData == null) {
                file.delete();
            } else {
                put(KEY_SL_COMMENT, slData);
            }

        }
        return slData;
    }

    // 安装一个新的版本，可以查询。
    public static boolean hasNewVersion() {
        boolean flag = false;
        try {
            // versionCode of the installed package, compared with the last value stored by this
            // method.
            int newver = App.getApp_2().getPackageManager().getPackageInfo(App.getApp_2().getPackageName(), 0).versionCode;
            SharedPreferences sp = App.getApp_2()
                    .getSharedPreferences(KEY_SL_APP_VERSION, Context.MODE_PRIVATE);
            // Default 0 makes the first call after install return true, since a real versionCode
            // is above 0.
            int oldver = sp.getInt(KEY_SL_APP_VERSION, 0);
            DLog.d(TAG, "oldVer:" + oldver + " newVer:" + newver);
            // Stores the new code when it is higher, so true is returned once per upgrade: stored
            // 5, installed 6 gives true and stores 6, and the next call sees 6 > 6 false.
            if (newver > oldver) {
                flag = true;
                sp.edit().putInt(KEY_SL_APP_VERSION, newver).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return flag;
    }

    public static void logout() {
        try {
            Context context = App.getApp_2();
            // Only the user entry is dropped; categories, comments and notice messages stay in the
            // map and on disk.
            mObjectMap.remove(KEY_SLUSER_INFO);
            SharedPreferences pre = context.getSharedPreferences("userinfo", 0);
            // Clears the same two keys getSLUser falls back on, so a later read cannot refill the
            // token from them.
            pre.edit().remove("sessionId").remove("Token").commit();
            String path = context.getFilesDir().getPath() + File.separator + KEY_SLUSER_INFO;
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static SLData getNoticeMessages() {
        SLData object = null;
        if (get(KEY_SL_NOTICE_MESSAGE) != null) {
            object = (SLData) get(KEY_SL_NOTICE_MESSAGE);
            DLog.v(TAG, "getNoticeMessages cache:" + object);
            return object;
        }
        // 检查文件是否正确
        Context context = App.getApp_2();
        String path = context.getFilesDir().getPath() + File.separator + KEY_SL_NOTICE_MESSAGE;
        File file = new File(path);
        DLog.d(TAG, "getNoticeMessages:" + file.getAbsolutePath());

        // 若文件存在
        if (file.exists()) {
            // 然后要反序列化
            object = (SLData) Utils.deserializeObject(file.getAbsolutePath());
            // Same rule as categories: a null or empty result deletes the file and is not cached,
            // though an empty object is still returned.
            if (object == null || object.mDataList == null || object.mDataList.size() <= 0) {
                file.delete();
                DLog.d(TAG, "getNoticeMessages deserializeObject failed");
            } else {
                put(KEY_SL_NOTICE_MESSAGE, object);
            }

        }
        return object;
    }

    public static void saveNoticeMessages(SLData slData) {
        if (slData == null) {
            DLog.w(TAG, "saveNoticeMessages error, data is null.");
            return;
        }
        // 保存在内存当中
        SLDataCore.put(KEY_SL_NOTICE_MESSAGE, slData);

        // The application object from App supplies the context here rather than GJApplication,
        // with the path built the same way as in getNoticeMessages.
        Context context = App.getApp_2();
        String path = context.getFilesDir().getPath() + File.separator + KEY_SL_NOTICE_MESSAGE;
        File file = new File(path);
        DLog.d(TAG, "saveNoticeMessages:" + file.getAbsolutePath() + " data:" + slData);
        Utils.serializeObject(slData, file.getAbsolutePath());
    }

}
