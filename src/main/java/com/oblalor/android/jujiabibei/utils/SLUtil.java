/*
 * Static helpers for the home-services screens: toasts, dial logging, auto-login, category lookup,
 * text highlighting, notice caching, time and size conversion, bitmap decoding, Java serialization
 * and Umeng event reporting. Dialing writes a local record on a background task, reports the
 * event, and then posts the same call to the server through SLServiceClient. Auto-login sends a
 * raw HTTP request whose response goes to parseLoginResponse, which stores the user through
 * SLDataCore. Notice handling merges newly fetched messages into the cached ones, keeps the newest
 * ten, updates the badge count bean and persists the result. Several methods read or write state
 * owned by SLDataCore, so they depend on what it has cached or saved.
 */
package com.oblalor.android.jujiabibei.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.SLServiceProtocolBasic;
import com.oblalor.android.jujiabibei.activities.ShortcutActivity;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLDialLog;
import com.oblalor.android.jujiabibei.model.SLNoticeCacheBean;
import com.oblalor.android.jujiabibei.model.SLNoticeMessage;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.model.SLVerCity;
import com.oblalor.android.jujiabibei.service.SLLoginHelper;
import com.oblalor.android.jujiabibei.service.SLServiceClient;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class SLUtil {

	/**
	 * Uses the application context, so the toast outlives any activity; Toast.makeText must still
	 * be called on a thread with a Looper, normally the main thread.
	 */
	public static void showToast(final String text) {
		Toast.makeText(GJApplication.getContext(), text, Toast.LENGTH_SHORT)
				.show();
	}

	public static void showToast(final int id) {
		Toast.makeText(GJApplication.getContext(), id, Toast.LENGTH_SHORT)
				.show();
	}

	public static void showToast(final String text, final int dur) {
		Toast.makeText(GJApplication.getContext(), text, dur).show();
	}

	/**
	 * The dur argument is passed to Toast unchanged, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void showToast(final int id, final int dur) {
		Toast.makeText(GJApplication.getContext(), id, dur).show();
	}

	/**
	 * Any parse failure, including null, an empty string or an out-of-range value such as
	 * "99999999999", yields defValue instead of throwing.
	 */
	public static int parseInt(final String format, final int defValue) {
		try {
			return Integer.parseInt(format);
		} catch (Exception e) {
			// do nothing
		}
		return defValue;
	}

	/**
	 * 保存拨号记录，保存到数据库中
	 * 
	 * @param dialog
	 * @param dialer
	 * @param userid
	 * @param categoryName
	 * @param categoryId
	 * @param employeeId
	 * @param subCategoryName
	 * @param subCategoryId
	 * @param employeeUserid
	 * @param puid
	 * @param list_type
	 */
	public static void dial(final SLDialLog dialog, final String dialer,
			final String userid, final String categoryName, final String categoryId,
			final String employeeId, final String subCategoryName,
			final String subCategoryId, final String employeeUserid,
			final String puid, final String list_type) {

		// The database insert runs off the calling thread; the analytics event and the server
		// upload below are issued at once and do not wait for it.
		SLApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				SLLog.d("SLUtil",
						"dialog:" + subCategoryId+" employeeUserid:"+employeeUserid+" puid:"+puid+" list_type:"+list_type+ String.valueOf(dialog));
				SLSqliteWrapper.addDialLog(dialog, dialer, userid,
						categoryName, categoryId, employeeId, subCategoryName,
						subCategoryId, employeeUserid, puid, list_type);
				return null;
			}
		}, null);
		// 每次拨号统计通话页面数

		SLUtil.addUmengEventForGanji(GJApplication.getContext(), "C_history");
		// 保存拨号记录到服务器，
		saveDialLogToServer(dialog.mobile, employeeId, subCategoryId, employeeUserid, puid, list_type);
	}

	/**
	 * 保存通话记录到服务器
	 */
	public static void saveDialLogToServer(final String mobile, final String employeeId, 
			final String categoryId, final String employeeUserid, final String puid, 
			final String list_type) {
		// The response body is only read and logged; nothing is stored or returned, so a failed
		// upload is not retried. Status 0 with a stream counts as success, while -2 and -3 are
		// logged as their own case.
		final RequestListener downloadListener = new RequestHandler() {
			@Override
			public void onComplete(final RequestEntry requestEntry) {
				if (requestEntry == null) {
					SLLog.w("", "saveDialLogToServer error.null");
				} else {
					final InputStream stream = (InputStream) requestEntry.userData;
					SLLog.d("",
							"onComplete." + requestEntry.statusCode
									+ " stream:" + stream);
					if (stream != null && requestEntry.statusCode == 0) {
						try {
							final String str = SLStreamUtil
									.getStringFromInputStream(stream);
							SLLog.d("", "result:" + str);
							stream.reset();
						} catch (final Exception e) {
							e.printStackTrace();
						}
					} else if (requestEntry.statusCode == -2
							|| requestEntry.statusCode == -3) {
						SLLog.d("", "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					} else {
						SLLog.d("", "requestEntry.else");
					}
				}
			}
		};
		// The user's login id and phone flag are read on the background thread; with no cached
		// SLUser both are sent as null.
		SLApolloUtils.execute(false, new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				SLLog.d("SLUtil", "dialog:" + mobile);
				final SLUser slUser = SLDataCore.getSLUser();
				String loginid = null;
				String phone = null;
				if (slUser != null) {
					loginid = slUser.loginId;
					phone = slUser.isPhone;
				}
				SLServiceClient.getInstance()
						.issueSaveContactHistory(
								GJApplication.getContext(),
								downloadListener,
								loginid,
								phone,
								employeeId,
								employeeUserid,
								mobile,
								categoryId,
								puid, 
								list_type);
				return null;
			}
		}, null);
	}

	/**
	 * 已登录时，发送自动登录请求刷新登录信息
	 */
	public static void startAutoLogin(final Context context,
			final SLLoginHelper.LoginCompleteListener callback) {
		// Does nothing when no one is logged in, and the callback is then never invoked.
		final boolean islogin = SLLoginHelper.isLogin(context);
		if (islogin) {
			final String loginId = SLLoginHelper.getLoginId(context);
			sendAutoLoginRequest(context, new RequestListener() {
				@Override
				public void onHttpComplete(final RequestEntry requestEntry) {
					// No phone number is passed for auto-login; parseLoginResponse only calls back
					// on failure.
					parseLoginResponse(requestEntry, null, callback);
				}
			}, loginId);
		}
	}

	/**
	 * 发送自动登录请求 ，直接http请求
	 */
	public static void sendAutoLoginRequest(final Context context,
			final RequestListener listener, final String loginId) {
		// Builds a request with the standard protocol headers for the login URL, then adds the
		// auto-login headers; the loginid header is URL-encoded with the single-argument
		// URLEncoder.encode, which uses the platform default charset.
		final HttpUriRequest request = SLServiceProtocolBasic
				.getHttpRequestWithHeader(context,
						SLServiceProtocolBasic.LOGIN_URL, "", null,
						"autoLogin", false);
		request.addHeader("GjData-Version", "1.0");
		request.addHeader("ReferUIID", "22");
		request.addHeader("UIID", "20");
		request.addHeader("loginid", URLEncoder.encode(loginId));
		// Request id 0; the listener gets the RequestEntry when ServiceClient finishes it.
		final RequestEntry requestEntry = new RequestEntry(0, request);
		requestEntry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(requestEntry);
	}

	/**
	 * 保存登录信息，存入到SharePres文件中
	 */
	public static void saveLoginValue2(final Context context,
			final String loginid, final String loginName,
			final String sessionId, final String token, final String wapSessionId) {
		// Only non-empty values are written, so passing null or "" for a field keeps its earlier
		// stored value; commit writes synchronously.
		final SharedPreferences sp = context.getSharedPreferences(
				"sl_userinfo", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		if (loginid != null && loginid.length() > 0) {
			editor.putString("loginId", loginid);
		}
		if (loginName != null && loginName.length() > 0) {
			editor.putString("loginName", loginName);
		}
		if (sessionId != null && sessionId.length() > 0) {
			editor.putString("sessionId", sessionId);
		}
		if (token != null && token.length() > 0) {
			editor.putString("Token", token);
		}
		if (wapSessionId != null && wapSessionId.length() > 0) {
			editor.putString("wapSessionId", wapSessionId);
		}
		editor.commit();
	}

	/**
	 * 解析登录服务器返回的信息，解析成功就保存用户信息；失败时通知回调
	 */
	public static void parseLoginResponse(final RequestEntry requestEntry,
			final String phoneNum, final SLLoginHelper.LoginCompleteListener callback) {
		// Success needs a non-empty LoginId that is not the text "null", a non-empty LoginName,
		// and non-empty SessionId and Token response headers. A missing header makes getLastHeader
		// return null, and the call on it throws inside the try, so that case is handled as a
		// failed login.
		boolean loginsuccess = false;
		if (requestEntry != null && requestEntry.userData != null) {
			String result = "";
			try {
				final InputStream stream = (InputStream) requestEntry.userData;
				result = SLStreamUtil.getStringFromInputStream(stream);
				final JSONObject jsonObject = new JSONObject(result);
				final String loginId = jsonObject.optString("LoginId");
				final String loginname = jsonObject.optString("LoginName");
				final String sessionId = requestEntry.response.getLastHeader(
						"SessionId").getValue();
				final String token = requestEntry.response.getLastHeader(
						"Token").getValue();
				String wapSessionId = jsonObject.optString("wapSessionId");
				SLLog.d("", "login:" + loginId);
				if (!TextUtils.isEmpty(loginId)
						&& !loginId.equals("null")
						&& !TextUtils.isEmpty(loginname)
						&& !TextUtils.isEmpty(sessionId)
						&& !TextUtils.isEmpty(token)) {
					loginsuccess = true;
					// An already cached user is updated in place, so fields not set here stay as
					// they were.
					SLUser user = SLDataCore.getSLUser();
					if (user == null) {
						user = new SLUser();
					}
					user.loginId = loginId;
					user.loginName = loginname;
					user.sessionId = sessionId;
					user.token = token;
					user.wapSessionId = wapSessionId;
					SLDataCore.saveSLUser(user);
				}
			} catch (final Exception e) {
				// do nothing
			}
		}
		// On success no callback is made from here; only failure, including a null entry or an
		// unparseable body, calls onLoginComplete(false).
		if (!loginsuccess && callback != null) {
			callback.onLoginComplete(false);
		}
	}

	/**
	 * 根据一级分类id找到相应的服务分类信息
	 */
	public static SLCategory findCategoryByFirstId(final String firstCategoryId,
			ArrayList<SLCategory> categoryList) {
		// With no list given, the cached or file-stored category data is used; a null or empty
		// list from either source returns null.
		if (categoryList == null) {
			final SLData result = SLDataCore.getCategoriesFromCacheOrFile();
			if (result != null) {
				if (result.mDataList != null) {
					categoryList = result.mDataList;
				}
			}
		}
		if (categoryList == null || categoryList.size() < 1) {
			SLLog.w("", "findCategoryBySecondId error, SLCategory is null.");
			return null;
		}
		SLLog.d("", "firstCategoryId:" + firstCategoryId);
		SLCategory category = null;
		// Only top-level categories are searched, and the first one whose id matches wins;
		// firstCategoryId must not be null because equals is called on it.
		for (final SLCategory c : categoryList) {
			if (firstCategoryId.equals(c.id)) {
				SLLog.d("", "findCategoryByFirstId:" + c);
				category = c;
				break;
			}
		}
		return category;
	}

	/**
	 * 根据二级分类id找到相应的服务分类信息 
	 */
	public static SLCategory findCategoryBySecondId(final String secondCategoryId,
			ArrayList<SLCategory> categoryList) {
		// Like findCategoryByFirstId but it scans each top-level category's items list, skipping
		// entries that are null or have no items.
		if (categoryList == null) {
			final SLData result = SLDataCore.getCategoriesFromCacheOrFile();
			if (result != null) {
				if (result.mDataList != null) {
					categoryList = result.mDataList;
				}
			}
		}
		SLCategory category = null;
		if (categoryList == null || categoryList.size() < 1) {
			SLLog.w("", "findCategoryBySecondId error, SLCategory is null.");
		} else {
			for (final SLCategory c : categoryList) {
				if (c != null && c.items != null && c.items.size() > 0) {
					for (final SLCategory subC : c.items) {
						if (secondCategoryId.equals(subC.id)) {
							SLLog.d("", "findCategoryBySecondId:" + subC);
							category = subC;
							break;
						}
					}
				}
			}
		}
		return category;
	}

	/**
	 * 判断当前城市是否在认证城市列表中
	 *
	 * @param data
	 * @return
	 */
	public static boolean isNeedVerContent(final SLData data) {
		// True only when the current city's id equals the id of an entry in the verified-city list
		// held in data.mVerCityData; missing data, city info or list entries give false.
		final Cityinfor cityInfo = GJDataHelper
				.getCurrentCityInfo(GJApplication.getContext());
		SLLog.d("", "cityInfo:" + cityInfo);
		if (data != null && data.mVerCityData != null && cityInfo != null) {
			final List<SLVerCity> cityList = ((SLData) data.mVerCityData).mDataList;
			SLLog.d("", "cityList:" + cityList);
			final String cityId = cityInfo.cityId;
			for (SLVerCity city : cityList) {
				if (city.id.equals(cityId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获得指定id的服务内容
	 *
	 * @param name
	 * @param data
	 * @return
	 */
	public static SLCategory getSlVerContent(final String name, final SLData data) {
		// Matches the given name against category ids in data.mVerCategoryData and returns the
		// first match, or null.
		if (data != null && data.mVerCategoryData != null) {
			final List<SLCategory> slVerContents = ((SLData) data.mVerCategoryData).mDataList;
			SLLog.d("", "slVerContents:" + slVerContents);
			for (SLCategory content : slVerContents) {
				if (content.id.equals(name)) {
					return content;
				}
			}
		}
		return null;
	}

	/**
	 * 匹配1到20个连续的数字或空白字符
	 */
	private static Pattern digitPattern;

	/**
	 * Compiled once on first use and then reused; the expression is a character class joining
	 * whitespace and 0-9, so runs of spaces count as well as digits.
	 */
	public static Pattern getDigitPattern() {
		if (digitPattern == null) {
			digitPattern = Pattern.compile("[[\\s]0-9]{1,20}",
					Pattern.MULTILINE);
		}
		return digitPattern;
	}

	/**
	 * 匹配冒号及其前面的1到3个字符
	 */
	private static Pattern colonPattern;

	/**
	 * For "Tel: 123" the first match is "Tel:", because up to three characters just before a colon
	 * are taken.
	 */
	public static Pattern getColonPattern() {
		if (colonPattern == null) {
			colonPattern = Pattern.compile("(.{1,3}):",
					Pattern.MULTILINE);
		}
		return colonPattern;
	}

	/**
	 * 高亮显示数字正则表达式
	 *
	 * @param context
	 * @param support
	 * @param urlColor
	 */
	public static void highlightDigitContent(final Context context,
			final Spannable support, final int urlColor) {
		// Colors every run of digits and whitespace with the same expression as getDigitPattern.
		// For "call 010 123" one span covers " 010 123"; runs longer than 20 characters are split
		// into consecutive spans.
		final Pattern pattern = Pattern.compile("[[\\s]0-9]{1,20}",
				Pattern.MULTILINE);
		final Matcher matcher = pattern.matcher(support);
		while (matcher.find()) {
			final int start = matcher.start();
			final int end = matcher.end();
			if (end - start == 1 || end - start > 1) {
				final ForegroundColorSpan span = new ForegroundColorSpan(
						urlColor);
				support.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				break;
			}
		}
	}

	/**
	 * 高亮显示第一处匹配的内容
	 *
	 * @param context
	 * @param support
	 * @param urlColor
	 */
	public static void highlightContentRemark(final Context context, final Spannable support,
			final int urlColor, final Pattern pattern) {
		// Only the first match of the given pattern is colored, for example with getColonPattern
		// the label before the first colon.
		final Matcher matcher = pattern.matcher(support);
		if (matcher.find()) {
			final int start = matcher.start();
			final int end = matcher.end();
			if (end - start == 1 || end - start > 1) {
				final ForegroundColorSpan span = new ForegroundColorSpan(
						urlColor);
				support.setSpan(span, start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * 用****隐藏电话号码的后4位，长度不大于4时返回空串
	 */
	public static String hidePhonenumber(final String mobile) {
		// For "13812345678" the result is "1381234****"; null, empty or four-character-or-shorter
		// input gives an empty string.
		if (TextUtils.isEmpty(mobile))
			return "";
		if (mobile.length() > 4) {
			String prefixStr = mobile.substring(0, mobile.length() - 4);
			return new StringBuilder(prefixStr).append("****").toString();
		} else {
			return "";
		}
	}

	/**
	 * 创建拨号快捷方式
	 *
	 * @param name
	 * @param activity
	 */
	public static void createShortcutIntent(final String name, final Activity activity) {
		// Builds a launcher shortcut whose target opens ShortcutActivity with current_item 2, and
		// asks the launcher to install it through the INSTALL_SHORTCUT broadcast. Any exception is
		// logged, not thrown, and the toast is shown only when the broadcast is sent.
		try {
			Bitmap bitmap = null;
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.sl_dial_shortcut);
			}
			final Intent intent = new Intent(activity, ShortcutActivity.class);
			intent.setAction("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("current_item", 2);
			final Intent newIntent = new Intent();
			newIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
			newIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			newIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			newIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			activity.sendBroadcast(newIntent);
			SLUtil.showToast("产生快捷方式了.");
		} catch (final Exception e) {
			SLLog.e("", "createShortcutIntent", e);
		}
	}

	/**
	 * 统计unread为0的消息数，并存入缓存
	 *
	 * @param mlist
	 */
	public static void setCacheBean(final List<SLNoticeMessage> mlist) {
		// Counts messages whose unread field is 0 and stores that number as the cached notice
		// count; the list must not be null.
		int btn_count = 0;
		for (SLNoticeMessage message : mlist) {
			if (message.unread == 0) {
				btn_count++;
			}
		}

		// Creates the cache bean and registers it in SLDataCore first when none exists, so the
		// count is never set on a bean that nothing holds.
		SLNoticeCacheBean cache = SLDataCore.getInstance().getNoticeBean();
		if (cache == null) {
			cache = new SLNoticeCacheBean();
			SLDataCore.getInstance().setNoticeBean(cache);
		}
		cache.setCount(btn_count);

		SLLog.d("", "setCacheBean msg count:" + btn_count);
	}

	/***
	 * 合并新旧通知消息，最多保留最近的10条
	 *
	 * @param slData
	 * @return
	 */
	public static List<SLNoticeMessage> setNewNoticeMessages(
			final SLData<SLNoticeMessage> slData) {
		// Appends the new messages after the cached ones and keeps the last ten; for example 8
		// cached plus 5 new gives 13, so subList(3, 13) keeps the newest ten. The returned list is
		// a subList view backed by the merged list, not a separate list.
		List<SLNoticeMessage> newList = null;
		try {
			SLData oldSLData = SLDataCore.getNoticeMessages();
			List<SLNoticeMessage> oldList = oldSLData != null ? oldSLData.mDataList : null;
			if (oldList == null) {
				oldList = new ArrayList<SLNoticeMessage>();
			}
			oldList.addAll(slData.mDataList);
			final int total = oldList.size();
			if (total > 10) {
				newList = oldList.subList(total - 10, total);
				if (newList != null) {
					setCacheBean(newList);
				}
				SLTestData.printResult("newList:" + newList);
			} else {
				SLTestData.printResult("newList2:" + oldList);
				setCacheBean(oldList);
				newList = oldList;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			// On any failure an empty list is returned rather than null.
			newList = new ArrayList<SLNoticeMessage>();
		}
		return newList;
	}

	/**
	 * Merges the incoming notices with the cached ones, then replaces the contents of data's list
	 * with the merged result and saves data. Returns null when data has no messages or when
	 * merging or saving throws.
	 */
	public static List<SLNoticeMessage> saveNoticeMessage(
			final SLData<SLNoticeMessage> data) {
		List<SLNoticeMessage> finalList = null;
		if (data != null && data.mDataList != null && data.mDataList.size() >= 1) {
			try {
				finalList = SLUtil.setNewNoticeMessages(data);
				data.mDataList.clear();
				data.mDataList.addAll(finalList);
				SLDataCore.saveNoticeMessages(data);
			} catch (final Exception e) {
				e.printStackTrace();
				finalList = null;
			}
		} else {
			SLLog.d("", "notice is null.");
		}
		return finalList;
	}

	/**
	 * Divides by the screen density read from the default display; for 45 px at density 2.0 this
	 * gives 22.5, rounded to 23 dp.
	 */
	public static int convertPxToDp(final int pxVal) {
		// 获取屏幕密度
		final WindowManager wm = (WindowManager) GJApplication.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		final float density = displayMetrics.density;
		return Math.round(pxVal / density);
	}

	/**
	 * For 10 dp at density 1.5 applyDimension gives 15.0, so the result is 15 px.
	 */
	public static int convertDpToPx(final int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, GJApplication.getContext().getResources()
				.getDisplayMetrics()));
	}

	/**
	 * convert time format to timestamp
	 */
	public static long parseTime(final String time, final String format) {
		// Returns -1 for null or empty input or text that does not parse; parsing uses the default
		// locale and time zone.
		long codTime = -1;
		if (time != null && time.length() != 0) {
			SimpleDateFormat sdf = null;
			try {
				sdf = new SimpleDateFormat(format);
				codTime = sdf.parse(time).getTime();
			} catch (final ParseException e) {
				// do nothing
			}
		}
		return codTime;
	}

	/**
	 * Pattern strings for SimpleDateFormat, meant for parseTime and formatTime.
	 */
	public static final String TIME_FORMAT_ONE = "yyyy-MM-dd";
	public static final String TIME_FORMAT_TWO = "yyyy-MM-dd HH:mm";
	public static final String TIME_FORMAT_THREE = "yyyy-MM-dd HH:mmZ";
	public static final String TIME_FORMAT_FOUR = "yyyy-MM-dd HH:mm:ss";
	public static final String TIME_FORMAT_FIVE = "yyyy-MM-dd HH:mm:ss.SSSZ";
	public static final String TIME_FORMAT_SIX = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	public static final String TIME_FORMAT_SEVEN = "HH:mm:ss";
	public static final String TIME_FORMAT_EIGHT = "HH:mm:ss.SS";
	public static final String TIME_FORMAT_9 = "yyyy.MM.dd";
	public static final String TIME_FORMAT_10 = "MM月dd日";
	public static final String TIME_FORMAT_11 = "MM-dd HH:mm";
	public static final String TIME_FORMAT_12 = "yyMM";
	public static final String FORMAT13 = "HH:mm";
	public static final String TIME_FORMAT_14 = "M月d日";
	public static final String TIME_FORMAT_15 = "yyyy.MM.dd HH:mm:ss";

	public static final String TIME_FORMAT_16 = "yyyy-MM-dd HH:mm";


	/**
	 * A new SimpleDateFormat is made on each call, so calls from several threads do not share a
	 * formatter.
	 */
	public static String formatTime(final long time, final String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	public static String getSLFriendlyTime(final long time) {
		return getSLFriendlyTime(time, "MM-dd");
	}

	/**
	 * Elapsed times under a minute, including future times where the difference is negative, show
	 * as one minute ago; 150 seconds gives "2分钟前" because the division truncates; 5 hours 40
	 * minutes gives "5小时前"; a day or more falls back to formatTime with the given format.
	 */
	public static String getSLFriendlyTime(final long time, final String format) {
		final long cha = System.currentTimeMillis() - time;
		if (cha < 60 * 1000) {
			return "1分钟前";
		}
		if (cha < 60 * 60 * 1000) {
			return new StringBuilder().append(cha / 1000 / 60).append("分钟前")
					.toString();
		}
		if (cha < 24 * 60 * 60 * 1000) {
			return new StringBuilder().append(cha / 1000 / 60 / 60).append(
					"小时前").toString();
		}
		return formatTime(time, format);
	}

	/**
	 * 根据 options计算得到当前图片的 缩放倍数
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options,
			final int reqWidth, final int reqHeight) {
		// Returns 1 when the image already fits. Otherwise it takes the ratio of the shorter side:
		// a 4000x3000 image with a 800x600 target has width greater than height, so
		// round(3000/600) = 5.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) { // 使用高度进行比例计算
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else { // 使用宽度进行比例计算
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Two passes: the first reads only the bounds into options, the second decodes with the
	 * computed sample size. RGB_565 uses 2 bytes per pixel and drops alpha. Out-of-memory and
	 * other failures return null.
	 */
	public static Bitmap decodeSampledBitmapFromResource(final String filepath,
			final int reqWidth, final int reqHeight) {

		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, options);

			// Calculate inSampleSize
			options.inSampleSize = SLUtil.calculateInSampleSize(options,
					reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeFile(filepath, options);
		} catch (final OutOfMemoryError e) {
			System.gc();
			return null;
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Creates missing parent directories first. If writing fails after the file was opened, the
	 * partial file is deleted; all exceptions are swallowed and printed only when debug logging is
	 * on.
	 */
	public static void serializeObject(final Object obj, final String path) {
		try {
			// 如果储存路径不存在，先创建储存路径
			final File cacheFile = new File(path);
			if (!cacheFile.getParentFile().exists()) {
				cacheFile.getParentFile().mkdirs();
			}

			final FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
			boolean written = false;
			try {
				final ObjectOutputStream objectOutputStream = new ObjectOutputStream(
						fileOutputStream);
				objectOutputStream.writeObject(obj);
				objectOutputStream.flush();
				objectOutputStream.close();
				written = true;
			} finally {
				fileOutputStream.close();
				if (!written) {
					cacheFile.delete();
				}
			}
		} catch (final Exception e) {
			if (SLLog.debuggable) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the file is missing, unreadable or holds a class that cannot be loaded.
	 */
	public static Object deserializeObject(final String path) {
		try {
			final FileInputStream fileInputStream = new FileInputStream(path);
			try {
				final ObjectInputStream objectInputStream = new ObjectInputStream(
						fileInputStream);
				final Object object = objectInputStream.readObject();
				objectInputStream.close();
				return object;
			} finally {
				fileInputStream.close();
			}
		} catch (final Exception e) {
			if (SLLog.isLog) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Null or empty input returns null without trying to read.
	 */
	public static Object deserializeObject(final byte[] bytes) {
		Object object = null;
		if (bytes != null && bytes.length > 0) {
			try {
				final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						bytes);
				final ObjectInputStream objectInputStream = new ObjectInputStream(
						byteArrayInputStream);
				object = objectInputStream.readObject();
				objectInputStream.close();
			} catch (final Exception e) {
				if (SLLog.isLog) {
					e.printStackTrace();
				}
			}
		}
		return object;
	}

	/**
	 * Never returns null; on failure the result is an empty array. The stream is flushed before
	 * toByteArray so buffered data is included.
	 */
	public static byte[] getSerializedBytes(final Object obj) {
		byte[] bytes = new byte[0];
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(obj);
			objectOutputStream.flush();
			bytes = byteArrayOutputStream.toByteArray();
			objectOutputStream.close();
			byteArrayOutputStream.close();
		} catch (final Exception e) {
			if (SLLog.isLog) {
				e.printStackTrace();
			}
			bytes = new byte[0];
		}
		return bytes;
	}

	/**
	 * 深度拷贝
	 */
	public static Object deepClone(final Serializable t) {
		// Copies by serializing to memory and reading back, so the whole object graph must be
		// Serializable; any failure returns null.
		Object copy = null;
		try {
			// Write the object out to a byte array
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(t);
			// Retrieve an input stream from the byte array and read
			// a copy of the object back in.
			final ByteArrayInputStream bis = new ByteArrayInputStream(
					bos.toByteArray());
			final ObjectInputStream in = new ObjectInputStream(bis);
			copy = in.readObject();
		} catch (final IOException e) {
			// do nothing
		} catch (final ClassNotFoundException ce) {
			// do nothing
		} catch (final Exception e) {
			// do nothing
		}
		return copy;
	}

	/**
	 * 友盟 统计
	 */
	public static void addUmengEventForGanji(final Context context, final String key) {
		// Reports a plain event id to Umeng analytics.
		MobclickAgent.onEvent(context, key);
	}

	/**
	 * Wraps a single key/value pair into a map and sends it as event attributes.
	 */
	public static void addUmengEventForGanji(final Context context, final String key,
			final String keyParam, final String keyValue) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put(keyParam, keyValue);
		addUmengEventForGanji(context, key, map);
	}

	public static void addUmengEventForGanji(final Context context, final String key,
			final HashMap<String, String> map) {
		MobclickAgent.onEvent(context, key, map);
	}

	/**
	 * Produces a 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset; if MD5 is unavailable the input is returned unchanged.
	 */
	public static String MD5(final String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			return bytesToHexString(md5.digest(str.getBytes()));
		} catch (final NoSuchAlgorithmException e) {
		}
		return str;
	}

	/**
	 * Each byte is masked to 0..255 and padded to two digits, so 0x0A becomes "0a" and -1 becomes
	 * "ff"; null or empty input gives null.
	 */
	private static String bytesToHexString(final byte[] bytes) {
		final StringBuilder sb = new StringBuilder("");
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			final int v = bytes[i] & 0xFF;
			final String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	/**
	 * 服务ID
	 */
	public static final String ID_BAOJIE = "2";// 保洁
	/**
	 * Service category ids as strings, compared against category id fields elsewhere.
	 */
	public static final String ID_DAIJIA = "23";// 代驾
	public static final String ID_BANJIA = "61";// 搬家
	public static final String ID_WEIXIU = "51";// 维修

	/**
	 * Icon and background lookups keyed by category id string, filled once in the static block
	 * below.
	 */
	public static final Map<String, Integer> SL_HOME_ICON_NORMALS = new HashMap<String, Integer>();
	public static final Map<String, Integer> SL_HOME_ICON_SELECTEDS = new HashMap<String, Integer>();
	public static final Map<String, Integer> SL_HOME_BACKGROUNDS = new HashMap<String, Integer>();
	public static final int[] SL_HOME_BACKGROUNDS_RES = new int[9];
	static {

		// 正常状态
		SL_HOME_ICON_NORMALS.put("1", R.drawable.sl_ic_first_hair_normal);
		// The normal-state and selected-state maps use the same eight keys, so a key found in one
		// also resolves in the other.
		SL_HOME_ICON_NORMALS.put("8", R.drawable.sl_ic_two_clean_normal);
		SL_HOME_ICON_NORMALS.put("17", R.drawable.sl_ic_three_cat_normal);
		SL_HOME_ICON_NORMALS.put("22", R.drawable.sl_ic_four_run_normal);
		SL_HOME_ICON_NORMALS.put("27", R.drawable.sl_ic_five_ball_normal);
		SL_HOME_ICON_NORMALS.put("36", R.drawable.sl_ic_six_foot_normal);
		SL_HOME_ICON_NORMALS.put("57", R.drawable.sl_ic_seven_normal);
		SL_HOME_ICON_NORMALS.put("49", R.drawable.sl_ic_eight_normal);

		// 已经被点击
		SL_HOME_ICON_SELECTEDS.put("1", R.drawable.sl_ic_first_hair_selected);
		SL_HOME_ICON_SELECTEDS.put("8", R.drawable.sl_ic_two_clean_seceleted);
		SL_HOME_ICON_SELECTEDS.put("17", R.drawable.sl_ic_three_cat_selected);
		SL_HOME_ICON_SELECTEDS.put("22", R.drawable.sl_ic_four_run_selected);
		SL_HOME_ICON_SELECTEDS.put("27", R.drawable.sl_ic_five_ball_selected);
		SL_HOME_ICON_SELECTEDS.put("36", R.drawable.sl_ic_six_foot_selected);
		SL_HOME_ICON_SELECTEDS.put("57", R.drawable.sl_ic_seven_selected);
		SL_HOME_ICON_SELECTEDS.put("49", R.drawable.sl_ic_eight_selected);

		// 所有背景集合
		SL_HOME_BACKGROUNDS_RES[0] = R.color.sl_holo_blue_dark;
		// Nine background color resources, indexes 0 through 8; the same color resource is used at
		// index 0 and index 8.
		SL_HOME_BACKGROUNDS_RES[1] = R.color.sl_holo_blue_light;
		SL_HOME_BACKGROUNDS_RES[2] = R.color.sl_holo_green_light;
		SL_HOME_BACKGROUNDS_RES[3] = R.color.sl_holo_orange_dark;
		SL_HOME_BACKGROUNDS_RES[4] = R.color.sl_holo_orange_light;
		SL_HOME_BACKGROUNDS_RES[5] = R.color.sl_holo_purple;
		SL_HOME_BACKGROUNDS_RES[6] = R.color.sl_holo_red_light;
		SL_HOME_BACKGROUNDS_RES[7] = R.color.sl_holo_blue_light_transparent;
		SL_HOME_BACKGROUNDS_RES[8] = R.color.sl_holo_blue_dark;
	}
}
