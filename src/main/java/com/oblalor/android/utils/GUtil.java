/*
 * Static helpers shared by the app's screens: toasts on the application context, recording a
 * dialed contact locally and on the server, auto-login and parsing its response into the cached
 * user, category lookups, regex text highlighting, phone masking, a launcher shortcut, a ten-item
 * notice cache, and relative-time labels. A dial goes from dial to SqliteWrapper.addDialLog on a
 * background task, then to saveDialLogToServer. Auto-login runs startAutoLogin, then
 * sendAutoLoginRequest, then parseLoginResponse, which saves the user through SLDataCore. Notice
 * saving runs saveNoticeMessage, then setNewNoticeMessages, then setCacheBean.
 */
package com.oblalor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.andrew.apollo.utils.ApolloUtils;
import com.oblalor.android.App;
import com.oblalor.android.GJApplication;
import com.oblalor.android.activities.ShortcutActivity;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.TimeUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.model.SLCategory;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLDialLog;
import com.oblalor.android.model.SLNoticeCacheBean;
import com.oblalor.android.model.SLNoticeMessage;
import com.oblalor.android.model.SLUser;
import com.oblalor.android.service.SLServiceClient;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

@SuppressWarnings( { "unchecked", "unused" })
public class GUtil {
    private static final String TAG = "";

    // Compiled on first use by getColonPattern and reused after that.
    private static Pattern colonPattern;

    // Compiled on first use by getDigitPattern and reused after that.
    private static Pattern digitPattern;

    // Drawable ids keyed by the same six string keys as SL_HOME_ICON_SELECTEDS and
    // SL_HOME_BACKGROUNDS, filled once in the static block; get with any other key returns null.
    public static final Map<String, Integer> SL_HOME_ICON_NORMALS = new HashMap();

    public static final Map<String, Integer> SL_HOME_ICON_SELECTEDS = new HashMap();

    public static final Map<String, Integer> SL_HOME_BACKGROUNDS = new HashMap();

    static {
        // Each of the six keys is put into all three maps, so a key found in one map is found in
        // the others; a new key has to be added to all three.
        SL_HOME_BACKGROUNDS.put("1",
                R.drawable.bg_content_first_selected);
        SL_HOME_BACKGROUNDS.put("8",
                R.drawable.bg_content_two_selected);
        SL_HOME_BACKGROUNDS.put("17",
                R.drawable.bg_content_three_selected);
        SL_HOME_BACKGROUNDS.put("22",
                R.drawable.bg_content_four_selected);
        SL_HOME_BACKGROUNDS.put("27",
                R.drawable.bg_content_five_selected);
        SL_HOME_BACKGROUNDS.put("36",
                R.drawable.bg_content_six_selected);

        SL_HOME_ICON_NORMALS.put("1", R.drawable.ic_first_hair_normal);
        SL_HOME_ICON_NORMALS.put("8",
                R.drawable.ic_two_clean_normal);
        SL_HOME_ICON_NORMALS.put("17",
                R.drawable.ic_three_cat_normal);
        SL_HOME_ICON_NORMALS.put("22",
                R.drawable.ic_four_run_normal);
        SL_HOME_ICON_NORMALS.put("27",
                R.drawable.ic_five_ball_normal);
        SL_HOME_ICON_NORMALS.put("36",
                R.drawable.ic_six_foot_normal);

        SL_HOME_ICON_SELECTEDS.put("1",
                R.drawable.ic_first_hair_selected);
        SL_HOME_ICON_SELECTEDS.put("8",
                R.drawable.ic_two_clean_seceleted);
        SL_HOME_ICON_SELECTEDS.put("17",
                R.drawable.ic_three_cat_selected);
        SL_HOME_ICON_SELECTEDS.put("22",
                R.drawable.ic_four_run_selected);
        SL_HOME_ICON_SELECTEDS.put("27",
                R.drawable.ic_five_ball_selected);
        SL_HOME_ICON_SELECTEDS.put("36",
                R.drawable.ic_six_foot_selected);
    }

    // Every overload shows the toast on the application context from App.getApp_2, so no Activity
    // is needed. The int overloads take a string resource id, and the two-argument forms take a
    // Toast duration. As with any Toast, call from a thread with a Looper, normally the main
    // thread.
    public static void showToast(String text) {
        Toast.makeText(App.getApp_2(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int text) {
        Toast.makeText(App.getApp_2(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(App.getApp_2(), text, duration).show();
    }

    public static void showToast(int text, int duration) {
        Toast.makeText(App.getApp_2(), text, duration).show();
    }

    // Records one call in three independent steps: the local dial-log write runs on a background
    // AsyncTask, while the analytics event and the server upload are started right away from the
    // calling thread. None of them waits for the others, so a failed local write does not stop the
    // upload. dialLog must not be null, because its mobile is read on the calling thread.
    public static void dial(final SLDialLog dialLog, final String dialer, final String userid,
            final String categoryName, final String categoryId, final String employeeId,
            final String subCategoryName, final String subCategoryId, final String employeeUserid) {

        ApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DLog.d("GUtil", "dialog:" + dialLog);
                SqliteWrapper.addDialLog(dialLog, dialer, userid, categoryName, categoryId,
                        employeeId, subCategoryName, subCategoryId, employeeUserid);
                return null;
            }
        }, null);

        Utils.addUmengEventForGanji(App.getContext(), "C_history");

        // Only the mobile number and the employee, sub-category and employee-user ids reach the
        // server; the names and the rest of the log are kept locally only.
        saveDialLogToServer(dialLog.mobile, employeeId, subCategoryId, employeeUserid);
    }

    // Uploads one contact-history record without blocking: the request is issued from a background
    // task, and the listener only logs the outcome, so a failed upload is neither retried nor
    // reported to the caller.
    public static void saveDialLogToServer(final String mobile, final String employeeId,
            final String subCategoryId, final String employeeUserid) {

        final RequestListener downloadListener = new RequestHandler() {
            @Override
            public void onComplete(RequestEntry requestEntry) {
                if (requestEntry != null) {
                    // userData carries the response body as an InputStream; status 0 together with
                    // a body is the success path.
                    InputStream stream = (InputStream) requestEntry.userData;
                    DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
                    if (stream != null && requestEntry.statusCode == 0) {
                        try {
                            DLog.d(TAG,
                                    "result:" + StreamUtil.getStringFromInputStream(stream));
                            // reset rewinds the body after it was read for logging; a stream
                            // without mark support throws here, and the catch prints it.
                            stream.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // -2 and -3 are logged apart from other failure codes; neither branch does
                        // anything beyond logging.
                        if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                            DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
                        } else {
                            DLog.d(TAG, "requestEntry.else");
                        }
                    }
                }
            }
        };

        ApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DLog.d("GUtil", "dialog:" + mobile);
                // With no cached user, loginId and isPhone stay null and the request is still sent
                // with them.
                SLUser user = SLDataCore.getSLUser();
                String loginId = null;
                String isPhone = null;
                if (user != null) {
                    loginId = user.loginId;
                    isPhone = user.isPhone;
                }
                SLServiceClient.getInstance().issueSaveContactHistory(GJApplication.getContext(),
                        downloadListener, loginId, isPhone, employeeId, employeeUserid, mobile,
                        subCategoryId);
                return null;
            }
        }, null);
    }

    // Does nothing, and never calls callback, when LoginHelper reports no login. Otherwise it logs
    // in again with the stored login id and hands the response to parseLoginResponse with a null
    // password.
    public static void startAutoLogin(Context context,
            final LoginHelper.LoginCompleteListener callback) {
        if (LoginHelper.isLogin(context)) {
            RequestListener autoLoginRequestListener = new RequestListener() {
                public void onHttpComplete(RequestEntry requestEntry) {
                    GUtil.parseLoginResponse(requestEntry, null, callback);
                }
            };
            sendAutoLoginRequest(context, autoLoginRequestListener, LoginHelper.getLoginId(context));
        }
    }

    // Builds the login request through ServiceProtocolBasic and adds fixed protocol headers plus
    // the URL-encoded loginid. The response reaches listener through ServiceClient and is not
    // returned here. The one-argument URLEncoder.encode uses the platform default charset.
    public static void sendAutoLoginRequest(Context context, RequestListener listener, String loginid) {
        HttpUriRequest autoLoginRequest = ServiceProtocolBasic.getHttpRequestWithHeader(context,
                ServiceProtocolBasic.LOGIN_URL, "", null, "autoLogin", false);
        autoLoginRequest.addHeader("GjData-Version", "1.0");
        autoLoginRequest.addHeader("ReferUIID", "22");
        autoLoginRequest.addHeader("UIID", "20");
        autoLoginRequest.addHeader("loginid", URLEncoder.encode(loginid));
        RequestEntry entry = new RequestEntry(0, autoLoginRequest);
        entry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(entry);
    }

    // Writes only the non-empty values to the private userinfo preferences; a null or empty
    // argument leaves any stored value for that key as it was instead of clearing it. commit
    // writes synchronously and returns when the write is done.
    public static void saveLoginValue2(Context context, String loginId, String loginName,
            String sessionId, String Token, String wapSessionId) {
        SharedPreferences prefs = context.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (loginId != null && loginId.length() > 0)
            editor.putString("loginId", loginId);
        if (loginName != null && loginName.length() > 0)
            editor.putString("loginName", loginName);
        if (sessionId != null && sessionId.length() > 0)
            editor.putString("sessionId", sessionId);
        if (Token != null && Token.length() > 0)
            editor.putString("Token", Token);
        if (wapSessionId != null && wapSessionId.length() > 0)
            editor.putString("wapSessionId", wapSessionId);

        editor.commit();
    }

    // The callback is called with true once a successful parse has saved the user, and with false
    // otherwise.
    public static void parseLoginResponse(RequestEntry entry, String password,
            LoginHelper.LoginCompleteListener callback) {
        // Stays true unless every required field is present, so any early exit, including an
        // exception, ends in exactly one false callback.
        boolean callFailure = true;
        if (entry != null && entry.userData != null) {
            try {
                String loginKey = StreamUtil.getStringFromInputStream((InputStream) entry.userData);
                JSONObject json = new JSONObject(loginKey);
                String loginId = json.optString("LoginId");
                String loginName = json.optString("LoginName");
                // SessionId and Token come from response headers, not from the JSON body. A
                // missing header makes getLastHeader return null, getValue then throws, and the
                // empty catch leads to the false callback.
                String sessionId = entry.response.getLastHeader("SessionId").getValue();
                String token = entry.response.getLastHeader("Token").getValue();
                String wapSessionId = json.optString("wapSessionId");
                DLog.d(TAG, "login response parsed");
                // optString gives an empty string for an absent key, and loginId is also rejected
                // when it is the text "null". wapSessionId may be empty and is saved as it is.
                if (!TextUtils.isEmpty(loginId) && !loginId.equals("null")
                        && !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(sessionId)
                        && !TextUtils.isEmpty(token)) {
                    // Cleared before saving, so the success callback is the only one made; an
                    // exception after this point, even one thrown by the callback, is swallowed
                    // without a false call.
                    callFailure = false;
                    // Updates the cached user in place when one exists, so fields not set here,
                    // such as isPhone, keep their earlier values.
                    SLUser user = SLDataCore.getSLUser();
                    if (user == null) {
                        user = new SLUser();
                    }
                    user.loginId = loginId;
                    user.loginName = loginName;
                    user.sessionId = sessionId;
                    user.token = token;
                    user.wapSessionId = wapSessionId;
                    SLDataCore.saveSLUser(user);
                    if (callback != null) {
                        callback.onLoginComplete(true);
                    }
                }
            } catch (Exception e) {
            }
        }
        if (callFailure && callback != null) {
            callback.onLoginComplete(false);
        }
    }

    // Linear search of the first-level list for the first entry whose id equals firstCategoryId,
    // returning null if none does. A null list falls back to the cached category tree from
    // SLDataCore. firstCategoryId must not be null, since equals is called on it.
    public static SLCategory findCategoryByFirstId(String firstCategoryId,
            ArrayList<SLCategory> categories) {
        if (categories == null) {
            SLData<SLCategory> categoryObj = SLDataCore.getGJCategoriesFromCacheOrFile(0);
            if (categoryObj != null && categoryObj.mDataList != null) {
                categories = categoryObj.mDataList;
            }
        }
        if (categories != null && categories.size() >= 1) {
            DLog.d(TAG, "firstCategoryId:" + firstCategoryId);
            for (SLCategory firstCategory : categories) {
                if (firstCategoryId.equals(firstCategory.id)) {
                    DLog.d(TAG, "findCategoryByFirstId:" + firstCategory);
                    return firstCategory;
                }
            }
        } else {
            DLog.w(TAG, "findCategoryBySecondId error, SLCategory is null.");
        }
        return null;
    }

    // Searches the items of every first-level category for a second-level id, skipping first-level
    // entries that are null or have no items. Uses the same null-list fallback and non-null id
    // rule as findCategoryByFirstId, and returns null when nothing matches.
    public static SLCategory findCategoryBySecondId(String secondCategoryId,
            ArrayList<SLCategory> categories) {
        SLCategory returnCategory = null;
        if (categories == null) {
            SLData<SLCategory> categoryObj = SLDataCore.getGJCategoriesFromCacheOrFile(0);
            if (categoryObj != null && categoryObj.mDataList != null) {
                categories = categoryObj.mDataList;
            }
        }
        if (categories != null && categories.size() >= 1) {
            // a later match in another first-level category replaces an earlier one
            for (SLCategory firstCategory : categories) {
                if (firstCategory != null && firstCategory.items != null
                        && firstCategory.items.size() > 0) {
                    List<SLCategory> secondCategoryList = firstCategory.items;
                    for (SLCategory secondCategory : secondCategoryList) {
                        if (secondCategoryId.equals(secondCategory.id)) {
                            returnCategory = secondCategory;
                            DLog.d(TAG, "findCategoryBySecondId:" + secondCategory);
                            // break leaves only the inner loop; the outer loop keeps scanning the
                            // remaining first-level categories.
                            break;
                        }
                    }
                }
            }
        } else {
            DLog.w(TAG, "findCategoryBySecondId error, SLCategory is null.");
        }
        return returnCategory;
    }

    // The class [[\s]0-9] is the union of whitespace and digits, so a match is a run of 1 to 20
    // such characters; in "tel 138 0000" the one match is " 138 0000", starting at the first
    // space.
    public static Pattern getDigitPattern() {
        if (digitPattern == null) {
            digitPattern = Pattern.compile("[[\\s]0-9]{1,20}", Pattern.MULTILINE);
        }
        return digitPattern;
    }

    // Matches one to three characters followed by a colon and captures them in group 1; in "Tom:
    // hi" the first match is "Tom:". The dot does not match line breaks, so all the characters
    // come from one line.
    public static Pattern getColonPattern() {
        if (colonPattern == null) {
            colonPattern = Pattern.compile("(.{1,3}):", Pattern.MULTILINE);
        }
        return colonPattern;
    }

    // Colors every match of the same expression getDigitPattern uses, compiled afresh on each
    // call. Whitespace alone matches too, so in "Call 123 456" the span covers " 123 456" (indices
    // 4 to 12), and a lone space between two words is colored as well. A run longer than 20
    // characters is split into consecutive matches, each colored. The spans are exclusive at both
    // ends, so text later typed at their edges is not colored.
    public static void highlightDigitContent(Context context, Spannable commentContent,
            int color) {
        Pattern patDigit = Pattern.compile("[[\\s]0-9]{1,20}", Pattern.MULTILINE);
        Matcher matcher = patDigit.matcher(commentContent);
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            int len = end - start;
            if (len == 1 || len > 1) {
                commentContent.setSpan(new ForegroundColorSpan(color), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        }
    }

    // Colors only the first match of the given pattern, for example "Tom:" (indices 0 to 4) in
    // "Tom: hi" with getColonPattern; with no match the text is left unchanged.
    public static void highlightContentRemark(Context context, Spannable commentContent,
            int color, Pattern pattern) {
        final Matcher matcher = pattern.matcher(commentContent);
        if (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            int len = end - start;
            if (len == 1 || len > 1) {
                commentContent.setSpan(new ForegroundColorSpan(color), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    // Replaces the last four characters with asterisks, so "13812345678" becomes "1381234****".
    // Null, empty, or four characters or fewer returns an empty string, not the input.
    public static String hidePhonenumber(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() > 4) {
            phone = phone.substring(0, phone.length() - 4) + "****";
            return phone;
        }
        return "";
    }

    // Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add a home-screen icon that
    // opens ShortcutActivity with current_item 2 in a new, cleared task. The broadcast gets no
    // reply, so the toast appears whether or not a launcher acts on it. Any exception is only
    // logged.
    public static void createShortcutIntent(String shortcutName, Activity context) {
        Bitmap shortcutIcon = null;
        try {
            if (shortcutIcon == null) {
                shortcutIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.dial_shortcut);
            }

            Intent shortcutIntent = new Intent(context, ShortcutActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.putExtra("current_item", 2);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutIcon);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(intent);
            GUtil.showToast("产生快捷方式了.");
        } catch (Exception e) {
            DLog.e(TAG, "createShortcutIntent", e);
        }
    }

    // Counts the messages whose unread field equals 0 and stores that count in the app-wide notice
    // bean, creating and registering a bean on App first if there is none. newList must not be
    // null.
    public static void setCacheBean(List<SLNoticeMessage> newList) {
        int msgCount = 0;
        for (SLNoticeMessage message : newList) {
            if (message.unread == 0) {
                msgCount = msgCount + 1;
            }
        }
        SLNoticeCacheBean cacheBean = App
                .getApp_2().getNoticeBean();
        if (cacheBean == null) {
            cacheBean = new SLNoticeCacheBean();
            (App.getApp_2()).setNoticeBean(cacheBean);
        }
        cacheBean.setCount(msgCount);
        DLog.d(TAG, "setCacheBean msg count:" + msgCount);
    }

    // Appends the server messages to the locally cached ones and keeps only the last ten by
    // position: with 7 cached and 6 new, the 13 items become subList(3, 13). The kept list is
    // passed to setCacheBean. On any exception, including a null serverData or
    // serverData.mDataList, an empty list is returned.
    public static List<SLNoticeMessage> setNewNoticeMessages(SLData<SLNoticeMessage> serverData) {
        List<SLNoticeMessage> newList;
        try {
            SLData<SLNoticeMessage> localData = SLDataCore.getNoticeMessages();
            newList = null;
            if (localData != null) {
                newList = localData.mDataList;
            }
            if (newList == null) {
                newList = new ArrayList<SLNoticeMessage>();
            }
            newList.addAll(serverData.mDataList);
            int messageSize = newList.size();
            if (messageSize > 10) {
                int tmpSize = messageSize - 10;
                // subList returns a view backed by the merged list, not a separate copy.
                newList = newList.subList(tmpSize, messageSize);
                if (newList != null) {
                    setCacheBean(newList);
                }
                TestData.printResult("newList:" + newList);
            } else {
                TestData.printResult("newList2:" + newList);
                setCacheBean(newList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            newList = new ArrayList<SLNoticeMessage>();
        }
        return newList;
    }

    // Returns null and saves nothing when data is null or has no messages. Otherwise the merged
    // list replaces data's contents and data is saved through SLDataCore, so the stored list holds
    // at most ten messages.
    public static List<SLNoticeMessage> saveNoticeMessage(SLData<SLNoticeMessage> data) {
        List<SLNoticeMessage> newList;
        if (data == null || data.mDataList == null || data.mDataList.size() < 1) {
            newList = null;
            DLog.d(TAG, "notice is null.");
        } else {
            try {
                // If merging fails, setNewNoticeMessages returns an empty list, and that empty
                // list is what data then holds and saves.
                newList = setNewNoticeMessages(data);
                data.mDataList.clear();
                data.mDataList.addAll(newList);
                SLDataCore.saveNoticeMessages(data);
            } catch (Exception e) {
                newList = null;
                e.printStackTrace();
            }
        }
        return newList;
    }

    // Labels the age of a millisecond timestamp by elapsed time, not by calendar day. Under one
    // minute, and any future time, gives the one-minute label; under an hour gives whole minutes,
    // so 150000 ms ago gives 2; under a day gives whole hours. From 24 to 48 hours the yesterday
    // prefix is joined to HH:mm, from 48 to 72 hours the day-before prefix is joined to HH:mm, and
    // older times use MM-dd.
    public static String getSLFriendlyTime(long time) {
        long newTime = System.currentTimeMillis() - time;
        return newTime < 60000L ? "1分钟前" : newTime < 3600000L ? new StringBuilder(String
                .valueOf(newTime / 1000L / 60L)).append("分钟前").toString()
                : newTime < 86400000L ? new StringBuilder(String.valueOf(newTime / 1000L / 3600L))
                        .append("小时前").toString() : newTime < 172800000L ? "昨天"
                        + TimeUtil.formatTime(time, "HH:mm") : newTime < 259200000L ? "前天"
                        + TimeUtil.formatTime(time, "HH:mm") : TimeUtil.formatTime(time, "MM-dd");
    }

    // Uses the same thresholds as the one-argument form; only times 72 hours old or more are
    // formatted with dateFormat instead of MM-dd.
    public static String getSLFriendlyTime(long time, String dateFormat) {
        long newTime = System.currentTimeMillis() - time;
        String dateTime = newTime < 60000L ? "1分钟前" : newTime < 3600000L ? new StringBuilder(
                String.valueOf(newTime / 1000L / 60L)).append("分钟前").toString()
                : newTime < 86400000L ? new StringBuilder(String
                        .valueOf(newTime / 1000L / 3600L)).append("小时前").toString()
                        : newTime < 172800000L ? "昨天" + TimeUtil.formatTime(time, "HH:mm")
                                : newTime < 259200000L ? "前天"
                                        + TimeUtil.formatTime(time, "HH:mm") : TimeUtil.formatTime(
                                        time, dateFormat);
        return dateTime;
    }

}
