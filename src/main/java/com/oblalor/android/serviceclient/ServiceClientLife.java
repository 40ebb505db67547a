/*
 * Builds HTTP requests for many server interfaces and hands each one to the shared ServiceClient
 * for sending. Each public method either builds its request here or gets it from ServiceProtocol
 * or ServiceProtocolBasic. It then wraps the request in a RequestEntry, attaches the caller's
 * RequestListener (and sometimes a tag or type), and passes it to
 * ServiceClient.getInstance().issueRequestEntry. The private builders attach a common set of
 * client headers read from string resources, GJApplication, DataCore and LoginHelper. They encode
 * parameters either as key=value form bodies or as a hand-built JSON text sent under the jsonArgs
 * key. The only state kept is the static singleton reference; every call builds a fresh request
 * from its arguments and the login data read at that moment.
 */
package com.oblalor.android.serviceclient;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.oblalor.android.DataCore;
import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Stateless request factory and dispatcher: apart from the static singleton reference it has no
 * fields, so any instance behaves the same as any other.
 */
public class ServiceClientLife {
	/**
	 * Lazily created by getInstance and cleared by setInstanceNull; guarded by the class lock
	 * because both accessors are static synchronized.
	 */
	private static ServiceClientLife instance = null;

	/**
	 * 
	 * @brief 单键模式
	 * 
	 * @return
	 */
	synchronized public static ServiceClientLife getInstance() {
		// Creation is checked under the class lock, so two threads calling at once still receive
		// the same instance.
		if (instance == null) {
			instance = new ServiceClientLife();
		}
		return instance;
	}

	/**
	 * After this, the next getInstance call creates a new instance; because the class holds no
	 * per-instance data, callers holding the old one are unaffected.
	 */
	synchronized public static void setInstanceNull() {
		instance = null;
	}

	/**
	 * 
	 * @brief 请求门店信息和管理信息 Post 请求
	 * 
	 * @param listener
	 * @param act
	 * @param postId
	 * @param userId
	 * @param cityIndex
	 * @param categoryIndex
	 * @param majorCategoryIndex
	 */
	public void issueServiceShopManage(Context context,
			RequestListener listener, String act, String userId, String postId,
			int cityIndex, int categoryIndex, int majorCategoryIndex) {
		// Builds the POST first, then the entry, so the listener is already attached when the
		// entry reaches ServiceClient.
		HttpPost request = serviceShopManage(context, act, userId, postId,
				cityIndex, categoryIndex, majorCategoryIndex);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * Null strings and negative indexes leave their keys out of the body entirely rather than
	 * sending empty values. For example, with cityIndex 0 the body holds city_id=0, while with
	 * cityIndex -1 there is no city_id key at all.
	 */
	private HttpPost serviceShopManage(Context context, String act,
			String userId, String postId, int cityIndex, int categoryIndex,
			int majorCategoryIndex) {
		Map<String, String> args = new HashMap<String, String>();

		// URLEncoder.encode(String) uses the platform default charset; each value is encoded here
		// because the map is turned into the request body by ServiceProtocolBasic.
		if (act != null) {
			args.put("act", URLEncoder.encode(act));
		}
		if (userId != null) {
			args.put("user_id", URLEncoder.encode(userId));
		}
		if (postId != null) {
			args.put("post_id", URLEncoder.encode(postId));
		}

		// The test is > -1, so 0 is a valid index and is sent; -1 or any other negative value
		// marks "not given".
		if (cityIndex > -1) {
			args.put("city_id", URLEncoder.encode(String.valueOf(cityIndex)));
		}

		if (categoryIndex > -1) {
			args.put("category_script_index", URLEncoder.encode(String
					.valueOf(categoryIndex)));
		}

		if (majorCategoryIndex > -1) {
			args.put("major_category_script_index", URLEncoder.encode(String
					.valueOf(majorCategoryIndex)));
		}
		// The cast to HttpPost relies on this helper returning a POST for these arguments; a
		// different request type would throw ClassCastException here.
		HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
				.getHttpRequestWithHeader(context,
						ServiceProtocolBasic.NEW_BASE_URL, args,
						"json2",
						"ServiceStoreManage", true);
		// Asks the server for a gzip-compressed response; setHeader replaces any Accept-Encoding
		// value the helper may already have set.
		httpRequest.setHeader("Accept-Encoding", "gzip");
		return httpRequest;
	}

	/**
	 * @brief 找回密码 Post 请求
	 * @param listener
	 * @param step
	 * @param method
	 * @param methodKey
	 * @param imageCode
	 * @param phoneCode
	 * @param password
	 */
	public void issueGetBackPassword(Context context, RequestListener listener,
			String step, String method, String methodKey, String imageCode,
			String phoneCode, String password) {
		HttpPost postBackPWD = getBackPassword(context, step, method,
				methodKey, imageCode, phoneCode, password);
		RequestEntry entry = new RequestEntry(0, postBackPWD);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * Precondition: step, method and methodKey are encoded unconditionally, and URLEncoder.encode
	 * throws NullPointerException on null, so these three must be non-null. The last three are
	 * optional and omitted when null.
	 */
	private HttpPost getBackPassword(Context context, String step,
			String method, String methodKey, String imageCode,
			String phoneCode, String password) {
		Map<String, String> args = new HashMap<String, String>();

		// Each value is percent-encoded before going into the map, so a value such as a password
		// containing '&' or '=' cannot split the form body.
		args.put("step", URLEncoder.encode(step));
		args.put("method", URLEncoder.encode(method));
		args.put("methodKey", URLEncoder.encode(methodKey));

		// A null imageCode leaves the key out; an empty string is still sent as imageCode= with no
		// value.
		if (imageCode != null) {
			args.put("imageCode", URLEncoder.encode(imageCode));
		}

		if (phoneCode != null) {
			args.put("phoneCode", URLEncoder.encode(phoneCode));
		}

		if (password != null) {
			args.put("password", URLEncoder.encode(password));
		}
		// Sent to LOGIN_URL_NEW rather than NEW_BASE_URL, unlike the shop-manage request above.
		HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
				.getHttpRequestWithHeader(context,
						ServiceProtocolBasic.LOGIN_URL_NEW, args,
						"json2",
						"GetBackPassword", true);
		httpRequest.setHeader("Accept-Encoding", "gzip");
		return httpRequest;
	}

	// 设置简历发布
	public void issueSetResumeStatus(Context context, RequestListener listener,
			String puid, int status) {
		HttpPost postBackPWD = SetResumeStatus(context, puid, status);
		RequestEntry entry = new RequestEntry(0, postBackPWD);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * Reads the logged-in user id at call time, so the request reflects whoever is logged in when
	 * it is built, not when it is sent.
	 */
	private HttpPost SetResumeStatus(Context context, String puid, int status) {
		String user_id = LoginHelper.getLoginId(context);
		StringBuffer sbBody = new StringBuffer();
		// The JSON is assembled by string concatenation with every value quoted as a string. For
		// example, user "u1", puid "p9" and status 1 give
		// {"user_id":"u1","puid":"p9","status":"1"}. Values are inserted as-is, without JSON
		// escaping.
		sbBody.append('{').append("\"user_id\":\"" + user_id + "\",").append(
				"\"puid\":\"" + puid + "\",").append(
				"\"status\":\"" + status + "\"").append('}');
		Map<String, String> args = new HashMap<String, String>();
		// The whole JSON text is URL-encoded as one value, so braces, quotes and colons travel as
		// percent escapes inside jsonArgs.
		args.put("jsonArgs", URLEncoder.encode(sbBody.toString()));
		HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
				.getHttpRequestWithHeader(context,
						ServiceProtocolBasic.POST_OPETATION_URL, args,
						"json2",
						"SetResumeStatus", true);
		httpRequest.setHeader("Accept-Encoding", "gzip");
		return httpRequest;
	}

	/**
	 * Builds and issues the request in one method, with no private helper. Unlike the shop-manage
	 * builders, all four ints are always sent, including negative ones.
	 */
	public void issuePostPvStat(Context context, int puid, int cityIndex,
			int categoryIndex, int majorCategoryScriptIndex,
			RequestListener listener) {

		StringBuffer sbBody = new StringBuffer();
		// All four numbers are written as JSON strings. For example, puid 42, cityIndex 5,
		// categoryIndex 3 and majorCategoryScriptIndex 7 give
		// {"puid":"42","cityId":"5","categoryId":"3","majorCategoryScriptIndex":"7"}.
		sbBody.append('{').append("\"puid\":\"" + puid + "\",").append(
				"\"cityId\":\"" + cityIndex + "\",").append(
				"\"categoryId\":\"" + categoryIndex + "\",").append(
				"\"majorCategoryScriptIndex\":" + "\""
						+ majorCategoryScriptIndex + "\"").append('}');
		Map<String, String> args = new HashMap<String, String>();
		args.put("jsonArgs", URLEncoder.encode(sbBody.toString()));
		// getHttpRequestWithHeader2 takes no URL argument, so the target address is chosen inside
		// ServiceProtocolBasic.
		HttpUriRequest request = ServiceProtocolBasic
				.getHttpRequestWithHeader2(context, args,
						"json2",
						"PostPvStat", true);
		request.setHeader("Accept-Encoding", "gzip");

		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 
	 * 充值支付宝
	 * 
	 * @param context
	 * @param url
	 * @param price
	 * @param listener
	 */
	public void getPayUrlForCharge(Context context, String url, String price,
			RequestListener listener) {
		// The login id, amount and type are put into the map without URL-encoding, unlike most
		// builders in this class. The final argument to the helper is false here, while other
		// calls pass true.
		String loginId = LoginHelper.getLoginId(context);
		Map<String, String> args = new HashMap<String, String>();
		args.put("loginId", loginId);
		args.put("amount", price);
		args.put("type", url);
		// The url parameter is sent under the key "type", not as the request address; the address
		// comes from the helper.
		HttpUriRequest request = ServiceProtocolBasic
				.getHttpRequestWithHeader2(context, args,
						"json2",
						"GetThridpartPayUrl", false);
		request.setHeader("Accept-Encoding", "gzip");

		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);

	}

	/**
	 * @brief 根据品牌ID获取车系
	 * @param brand_id
	 */
	public void issueGetCarSeriesOptionListDataRequset(Context context,
			RequestListener listener, int brand_id) {
		// The car series and car type lookups are pure pass-throughs: ServiceProtocol builds the
		// GET and this method only wraps and issues it.
		HttpGet getCarSeries = ServiceProtocol
				.getCarSeriesOptionListDataRequset(context, brand_id);
		RequestEntry entry = new RequestEntry(0, getCarSeries);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);

	}

	/**
	 * @brief 根据车系ID获取车型
	 * @param series_id
	 */
	public void issueGetCarTypeOptionListDataRequset(Context context,
			RequestListener listener, int series_id) {
		HttpGet getCarType = ServiceProtocol
				.getCarTypeOptionListDataRequset(context, series_id);
		RequestEntry entry = new RequestEntry(0, getCarType);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);

	}

	/**
	 * 
	 * @brief 获取最近浏览和最常用分类
	 * 
	 * @param listener
	 * @param currentCity
	 * @param needRecentBrowse
	 */
	public void issueGetLastCategoriesRequest(Context context,
			RequestListener listener, Cityinfor currentCity,
			boolean needRecentBrowse) {
		// Here the request is a POST built from the current city object; currentCity is passed
		// through unchanged.
		HttpPost request = ServiceProtocol.getLastCategoriesRequest(context,
				currentCity, needRecentBrowse);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取帖子详情
	 * 
	 * @param listener
	 * @param cityScriptIndex
	 * @param categoryEnumId
	 * @param majorCategoryScriptId
	 * @param userId
	 * @param puid
	 */
	public void issueGetPostRequest(Context context, RequestListener listener,
			int cityScriptIndex, int categoryEnumId, int majorCategoryScriptId,
			String userId, String puid) {
		// Several issueGetPostRequest overloads exist. This one uses the city, category and user
		// fields, the next adds a session id, and the shortest takes only a puid.
		HttpPost request = ServiceProtocol.getPostRequest(context,
				cityScriptIndex, categoryEnumId, majorCategoryScriptId, userId,
				puid);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取帖子详情
	 * 
	 * @param listener
	 * @param cityScriptIndex
	 * @param categoryEnumId
	 * @param majorCategoryScriptId
	 * @param userId
	 * @param puid
	 * @param sessionId
	 */
	public void issueGetPostRequest(Context context, RequestListener listener,
			int cityScriptIndex, int categoryEnumId, int majorCategoryScriptId,
			String userId, String puid, String sessionId) {
		HttpPost request = ServiceProtocol.getPostRequest(context,
				cityScriptIndex, categoryEnumId, majorCategoryScriptId, userId,
				puid, sessionId);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * The puid-only overload shares its request builder with the tagged variant further down; the
	 * two differ only in whether entry.tag is set.
	 */
	public void issueGetPostRequest(Context context, RequestListener listener,
			String puid) {
		HttpPost request = ServiceProtocol.getPostRequest(context, puid);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取帖子详情,根据puid
	 * 
	 * @param listener
	 * @param postid
	 * @param puid
	 */
	public void issueGetPostByPuidRequest(RequestListener listener,
			String postid, String puid) {
		// Takes no Context; any context the request needs must be obtained inside ServiceProtocol.
		HttpPost request = ServiceProtocol.getPostByPuidRequest(
				postid, puid);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * Uses the application context from GJApplication rather than a caller-supplied one. The
	 * hasDistrict and hasStreet flags, not the id values, decide whether district and street ids
	 * are sent, so an id of 0 can still be sent deliberately.
	 */
	public void issueGetBiotopeRequest(int city, int district,
			boolean hasDistrict, int street, boolean hasStreet, int limit,
			String keyword, String tag, RequestListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("cityScriptIndex", String.valueOf(city));
		// Without the flag, districtId is absent from the request even if district holds a value.
		if (hasDistrict)
			params.put("districtId", String.valueOf(district));
		if (hasStreet)
			params.put("streetId", String.valueOf(street));
		params.put("limit", String.valueOf(limit));
		// Keyword is added only when TextUtils.isEmpty is false, so null and "" both leave the key
		// out.
		if (!TextUtils.isEmpty(keyword))
			params.put("keyword", TextUtils.isEmpty(keyword) ? "" : keyword);
		// Unlike most builders here, the parameter values are not URL-encoded before being put
		// into the map.
		HttpPost request = (HttpPost) ServiceProtocol
				.getHttpRequestWithHeader2(GJApplication.getContext(), params,
						"json2",
						"GetBiotope", true);
		request.setHeader("Accept-Encoding", "gzip");
		RequestEntry entry = new RequestEntry(0, request);
		// This tag is a String, unlike the int tags set by other methods; it is stored on the
		// entry before dispatch.
		entry.tag = tag;
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);

	}

	/**
	 * 获取帖子详情
	 * 
	 * @param listener
	 * @param puid
	 * @param tag
	 */
	public void issueGetPostRequest(Context context, RequestListener listener,
			String puid, final int tag) {
		HttpPost request = ServiceProtocol.getPostRequest(context, puid);
		RequestEntry entry = new RequestEntry(0, request);
		entry.tag = tag;
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 位置更新
	 * 
	 * @param listener
	 * @param puid
	 * @param majorCategoryScriptIndex
	 * @param operationType
	 *            为4时附带 times
	 * @param repeat
	 * @param times
	 */
	public void issueUpdateHouseAgentPostRequest(RequestListener listener,
			String puid, String majorCategoryScriptIndex, int operationType,
			int repeat, Vector<String> times) {
		// Precondition: the current city info must be non-null, since its fields are read directly
		// on the next line.
		Cityinfor cityInfo = DataCore.getCurrentCityInfo(GJApplication
				.getContext());
		// The city index combines province and city as province*100 + city. For example,
		// provinceScriptIndex 12 with scriptIndex 3 gives 1203. Every MessageFormat argument is
		// pre-converted with String.valueOf, so numbers are not grouped; 1203 stays "1203" rather
		// than "1,203".
		int cityIndex = cityInfo.provinceScriptIndex * 100
				+ cityInfo.scriptIndex;
		// 分类固定为 7
		String url = MessageFormat.format(
				"{0}/{1}/posts/{2}/7/{3}/update?post_session_id={4}&major_category_script_index={5}",
				ServiceProtocolBasic.LOGIN_URL_NEW,
				LoginHelper.getLoginId(GJApplication.getContext()),
				String.valueOf(cityIndex), String.valueOf(puid),
				LoginHelper.getSessionId(GJApplication.getContext()),
				String.valueOf(majorCategoryScriptIndex));
		// The fixed feeType, pg and pi values go out on every call; only operationType and repeat
		// vary.
		Map<String, String> params = new HashMap<String, String>();
		params.put("feeType", "1");
		params.put("pg", "2");
		params.put("pi", "1");
		params.put("operationType", String.valueOf(operationType));
		params.put("repeat", String.valueOf(repeat));
		// The numbered times entries are sent only when operationType is 4, and in that case times
		// must be non-null because its size is read.
		if (operationType == 4) {
			// An empty vector still sends one key, times[1], with an empty value, so the server
			// always receives at least one times entry for operation 4.
			if (times.size() == 0) {
				params.put("times[1]", "");
			} else {
				// Keys are numbered from 1. For example, ["09:00","18:00"] becomes times[1]=09:00
				// and times[2]=18:00.
				for (int i = 0; i < times.size(); i++) {
					params.put("times[" + (i + 1) + "]", times.get(i));
				}
			}
		}
		// The full URL, including its query string, is built above and passed in directly, with
		// null for the interface name.
		HttpPost request = (HttpPost) ServiceProtocol
				.getHttpRequestWithHeader(GJApplication.getContext(), url,
						params, "json2", null,
						true);
		request.setHeader("Accept-Encoding", "gzip");
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	public void issueHousingRefreshInfoRequest(RequestListener listener,
			int op, String houseType, String houseId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ucUserId", LoginHelper.getLoginId(GJApplication.getContext()));
		params.put("feeType", "1");
		params.put("pg", "2");
		params.put("pi", "1");
		params.put("op", String.valueOf(op));
		// House type and id are added only for op 1; any other op sends just the user id, the
		// fixed fee fields and op.
		if (op == 1) {
			params.put("houseType", houseType);
			params.put("houseId", houseId);
		}
		// The user id in params comes from LoginHelper at call time, not from an argument.
		HttpPost request = (HttpPost) ServiceProtocol
				.getHttpRequestWithHeader(GJApplication.getContext(),
						ServiceProtocol.NEW_BASE_URL, params,
						"json2",
						"HousingRefreshInfo", true);
		request.setHeader("Accept-Encoding", "gzip");
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 
	 * 二手首页搜索
	 * 
	 * @param listener
	 */
	public void issueCommonSearchHotWordRequest(RequestListener listener) {
		// Passes "" as the argument string, so this request carries no parameters beyond the
		// headers the helper adds.
		HttpPost request = (HttpPost) ServiceProtocol
				.getHttpRequestWithHeader(GJApplication.getContext(),
						ServiceProtocol.NEW_BASE_URL, "",
						"json2",
						"CommonSearchHotWord", true);
		request.setHeader("Accept-Encoding", "gzip");
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	public void issueCommonGetThirdpartDataRequest(RequestListener listener,
			int sourceType, String thirdPostId) {

		Map<String, String> args = new HashMap<String, String>();
		// The JSON is concatenated without quotes around values and is not URL-encoded. For
		// example, sourceType 2 and thirdPostId "123" give {"sourceType":2,"puid":123}.
		// thirdPostId must therefore already be valid JSON for the body to parse as JSON.
		args.put("jsonArgs", "{" + "\"sourceType\":" + sourceType + ","
				+ "\"puid\":" + thirdPostId + "}");
		HttpPost httpRequest = (HttpPost) ServiceProtocol
				.getHttpRequestWithHeader(GJApplication.getContext(),
						ServiceProtocol.NEW_BASE_URL, args,
						"json2",
						"CommonGetThirdpartData", true);
		httpRequest.setHeader("Accept-Encoding", "gzip");

		RequestEntry entry = new RequestEntry(0, httpRequest);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取小区信息
	 * 
	 * @param listener
	 */
	public void issueAjaxGetXiaoquRequest(RequestListener listener,
			String keyword) {

		// The body is built as a literal string "jsonArgs=" plus the encoded keyword. The keyword
		// is sent as-is, not wrapped in a JSON object, and must be non-null for URLEncoder.encode.
		HttpUriRequest rt = ServiceProtocolBasic.getHttpRequestWithHeader(
				GJApplication.getContext(), ServiceProtocolBasic.NEW_BASE_URL,
				"jsonArgs=" + URLEncoder.encode(keyword),
				"json2",
				"GetXiaoquInfo", true);

		RequestEntry entry = new RequestEntry(0, rt);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取帖子详情
	 * 
	 * @param listener
	 * @param cityScriptIndex
	 * @param categoryEnumId
	 * @param majorCategoryScriptId
	 * @param userId
	 * @param puid
	 */
	public void issueGetPostRequest(Activity activity,
			RequestListener listener, int cityScriptIndex, int categoryEnumId,
			int majorCategoryScriptId, String userId, String puid) {
		// Because Activity is a subclass of Context, a call with an Activity argument selects this
		// overload over the Context one with the same other parameters.
		HttpPost request = ServiceProtocol.getPostRequest(activity,
				cityScriptIndex, categoryEnumId, majorCategoryScriptId, userId,
				puid);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 根据APPID获取帖子列表
	 * 
	 * @param context
	 * @param listener
	 * @param appId
	 * @param appType
	 * @param cityIndex
	 * @param categoryIndex
	 * @param tag
	 */
	public void issueGetPostsByAppIDRequest(Context context,
			RequestListener listener, String appId, int appType, int cityIndex,
			int categoryIndex, int tag) {
		HttpPost request = ServiceProtocol.getPostsByAppIDRequest(context,
				appId, appType, cityIndex, categoryIndex);

		RequestEntry entry = new RequestEntry(0, request);
		entry.tag = tag;
		// Both tag and the app type are stored on the entry, so the listener's side can tell
		// responses apart by either.
		entry.type = appType;
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	public void issueGetPostsByPhoneRequest(Context context,
			RequestListener listener, int cityIndex, int categoryEnumId,
			String phoneNum, String keyWord) {
		// cityIndex is passed one higher than received. For example, a caller passing 0 makes the
		// request builder receive 1.
		HttpPost request = ServiceProtocol.getPostsByPhoneRequest(context,
				phoneNum, cityIndex + 1, categoryEnumId, keyWord);

		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 管理收藏
	 * 
	 * @param listener
	 * @param operationType
	 * @param postId
	 * @param loginId
	 * @param token
	 */
	public void issueManageUserFavoriteRequest(Context context,
			RequestListener listener, int operationType, String postId,
			String loginId, String token) {

		HttpPost request = ServiceProtocol.getManageUserFavoriteRequest(
				context, operationType, postId, loginId, token);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取帖子详情,根据puid
	 * 
	 * @param listener
	 * @param puid
	 */
	public void issueGetPostPuidRequest(Context context,
			RequestListener listener, int cityIndexs, int categoryEnumIds,
			int majorCategoryScriptIndexs, String postid, String puid) {
		HttpPost request = ServiceProtocol.getPostPuidRequest(
				context, cityIndexs, categoryEnumIds, majorCategoryScriptIndexs,
				postid, puid);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	public void issueMobilephoneRequestAuthCode(Context context,
			RequestListener listener, String loginId, String cityScriptIndex,
			String phoneNumber, String destination, String type) {
		HttpPost request = ServiceProtocol.getMobilephoneRequestAuthCode(
				context, loginId, cityScriptIndex, phoneNumber, destination,
				type);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	public void issueMobilephoneRequestAuthCodeOk(Context context,
			RequestListener listener, String phoneNumber, String authCode) {
		HttpGet request = ServiceProtocol.getMobilephoneRequestAuthCodeOk(
				context, phoneNumber, authCode);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取最近发布的某大类分类摘要
	 * 
	 * @param context
	 * @param listener
	 * @param majorCategoryEnum
	 * @param selectedCity
	 * @param userId
	 * @param tag
	 * @param token
	 */
	public void issueUserGetCategorySummaryRequest(Context context,
			RequestListener listener, int majorCategoryEnum,
			Cityinfor selectedCity, String userId, int tag, String token) {
		HttpPost request = ServiceProtocol.getGetCategorySummaryRequest(
				context, majorCategoryEnum, selectedCity, userId, token);
		RequestEntry entry = new RequestEntry(0, request);
		entry.tag = tag;
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 查询个人相关信息
	 * 
	 * @param listener
	 *            数据回调接口
	 * @param query
	 *            查询的个人信息的字段串
	 */
	public void issueGetWebSearchQueryIRRequest(String query,
			RequestListener listener) {
		// Only the query string and listener are needed; no Context reaches the request builder
		// from here.
		HttpPost request = ServiceProtocol.getGetWebSearchQueryIRRequest(query);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 
	 * 获取最近发布的帖子模板
	 * 
	 * @param tag
	 * @param city
	 * @param categoryIndex
	 * @param majorCategoryIndex
	 * @param idQuantity
	 * @param classcode
	 * @param listener
	 */
	public void issueUserGetLastPostTemplatesRequest(Context context, int tag,
			RequestListener listener, int city, int categoryIndex,
			int majorCategoryIndex, String idQuantity, int classcode) {

		HttpPost request = ServiceProtocol.getLastPostTemplatesRequest(context,
				city, categoryIndex, majorCategoryIndex, idQuantity, classcode);

		RequestEntry entry = new RequestEntry(0, request);
		entry.tag = tag;
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);

	}

	public void issueGetStartAdver(Context context, RequestListener listener) {
		// Passes "" as jsonArgs, so the POST body becomes exactly "jsonArgs=".
		HttpPost httpRequest = getFriendsRequest(context, "",
				"GetStartAdver");
		RequestEntry entry = new RequestEntry(0, httpRequest);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * jsonArgs is placed after "jsonArgs=" without URL-encoding, so callers must pass text that is
	 * already form-safe.
	 */
	private HttpPost getFriendsRequest(Context context, String jsonArgs,
			String interfaceName) {
		HttpPost httpRequest = (HttpPost) getHttpRequestWithHeader(context,
				"json2", interfaceName);

		// If the UTF-8 encoding were rejected, the stack trace is printed and the request is still
		// returned, without a body.
		try {
			StringEntity entity = new StringEntity("jsonArgs=" + jsonArgs,
					"UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
			httpRequest.setEntity(entity);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Set after the body so the returned request always carries the gzip header, even if the
		// entity step failed.
		httpRequest.setHeader("Accept-Encoding", "gzip");
		return httpRequest;
	}

	/**
	 * Always creates a POST to NEW_BASE_URL and adds the common client headers, but no Token
	 * header; the five-argument overload below is the one that adds Token.
	 */
	private HttpUriRequest getHttpRequestWithHeader(Context context,
			String contentFormate, String interfaceName) {
		StringBuilder builder = new StringBuilder(
				ServiceProtocol.NEW_BASE_URL);
		HttpUriRequest httpRequest = new HttpPost(builder.toString());

		// customerId, clientAgent, versionId and model are always added, even if empty. userId,
		// agency and clientTest are added only when non-empty.
		String customerId = context.getResources().getString(R.string.customerId)
				.toString();
		String clientAgent = GJApplication.getClientAgent();
		String clientTest = context.getResources().getString(R.string.clientTest);
		String model = context.getResources().getString(R.string.model);
		String versionId = context.getResources().getString(R.string.versionId);
		httpRequest.addHeader("customerId", customerId);
		httpRequest.addHeader("clientAgent", clientAgent);
		httpRequest.addHeader("versionId", versionId);
		httpRequest.addHeader("model", model);
		String userId = DataCore.getUUID(context);
		// The userId header carries DataCore.getUUID, not the login id, and is skipped when null
		// or empty.
		if (userId != null && userId.length() > 0) {
			httpRequest.addHeader("userId", userId);
		}
		String agency = GJApplication.getAgencyID();
		if (agency != null && agency.length() > 0) {
			httpRequest.addHeader("agency", agency);
		}
		if (clientTest != null && clientTest.length() > 0) {
			httpRequest.addHeader("clientTest", clientTest);
		}
		// contentformat and interface are added last. The server-facing interface name is the only
		// value that differs between callers of this helper.
		httpRequest.addHeader("contentformat", contentFormate);
		httpRequest.addHeader("interface", interfaceName);
		return httpRequest;
	}

	/**
	 * 简历发布
	 * 
	 * @param listener
	 * @param categoryEnumId
	 * @param cityScriptIndex
	 * @param tag
	 */
	public void issueUserGetResumePositionConfigurationRequest2(
			Context context, RequestListener listener, int categoryEnumId,
			String cityScriptIndex, int tag) {
		// Here the tag goes into the request builder rather than onto entry.tag.
		HttpPost request = ServiceProtocol
				.getResumePositionConfigurationRequest2(context,
						categoryEnumId, cityScriptIndex, tag);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 登录请求
	 * 
	 * @param context
	 * @param listener
	 * @param id
	 * @param pass
	 * @param typetag
	 */
	public void issueUserLoginRequest(Context context,
			RequestListener listener, String id, String pass, int typetag) {
		HttpUriRequest request = ServiceProtocol.getUserLoginRequest(context,
				id, pass);
		RequestEntry entry = new RequestEntry(0, request);
		entry.tag = typetag;
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 房产更新
	 * 
	 * @param majorCategoryScriptIndex
	 * @param puid
	 * @param operationType
	 * @param listener
	 */
	public void issueUpdateHouseAgentPostRequest(String majorCategoryScriptIndex,
			String puid, int operationType, RequestListener listener) {
		Cityinfor cityInfo = DataCore.getCurrentCityInfo(GJApplication
				.getContext());
		int cityIndex = cityInfo.provinceScriptIndex * 100
				+ cityInfo.scriptIndex;
		// 分类固定为 7
		String url = MessageFormat.format(
				"{0}/{1}/posts/{2}/7/{3}/update?post_session_id={4}&major_category_script_index={5}",
				ServiceProtocolBasic.LOGIN_URL_NEW,
				LoginHelper.getLoginId(GJApplication.getContext()),
				String.valueOf(cityIndex), String.valueOf(puid),
				LoginHelper.getSessionId(GJApplication.getContext()),
				String.valueOf(majorCategoryScriptIndex));
		Map<String, String> params = new HashMap<String, String>();
		params.put("feeType", "1");
		params.put("pg", "2");
		params.put("pi", "1");
		params.put("operationType", String.valueOf(operationType));
		// This overload sends only the fixed fields and operationType, with no repeat or times.
		HttpPost request = (HttpPost) ServiceProtocol
				.getHttpRequestWithHeader(GJApplication.getContext(), url,
						params, "json2", null,
						true);
		request.setHeader("Accept-Encoding", "gzip");
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取用户收藏信息
	 * 
	 * @param tag
	 * @param listener
	 * @param userId
	 * @param limit
	 */
	public void issueUserFavorites(Context context, int tag,
			RequestListener listener, String userId, int limit) {
		HttpPost request = ServiceProtocol.getUserFavoritesRequest(context,
				userId, limit);
		RequestEntry entry = new RequestEntry(0, request);
		entry.tag = tag;
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 投票
	 * 
	 * @param context
	 * @param listener
	 */
	public void issueUserVotePostRequest(Context context,
			RequestListener listener, String userId, String id, String point,
			String puid) {
		HttpPost request = ServiceProtocol.getVotePostRequest(context, userId,
				id, point, puid);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取帖子PV数据
	 * 
	 * @param puidList
	 * @param listener
	 */
	public void issueGetPostPVRequest(ArrayList<String> puidList,
			RequestListener listener) {
		// The puids are appended as given, without URL-encoding, each followed by a comma.
		StringBuilder b = new StringBuilder()
				.append("http://analytics.classifieds.example/rta/?method=getSimpleCounts&puids=");
		for (String puid : puidList) {
			b.append(puid).append(",");
		}
		// Removes the comma left after the last puid. For example, ["1","2"] builds
		// "...puids=1,2," and becomes "...puids=1,2".
		b.deleteCharAt(b.length() - 1);

		HttpGet get = new HttpGet(b.toString());
		RequestEntry entry = new RequestEntry(0, get);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取二手标签
	 * 
	 * @param context
	 * @param listener
	 * @param cityIndex
	 * @param majorCategoryIndex
	 * @param userId
	 */
	public void issueSecondhandTagRequest(Context context,
			RequestListener listener, int cityIndex, int majorCategoryIndex,
			String userId) {
		HttpPost request = ServiceProtocol.getSecondhandTagRequest(context,
				cityIndex, majorCategoryIndex, userId);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);

	}

	@Deprecated
	public void issueGetFastCommonFilterRequest(int categoryId, String version,
			RequestListener listener) {
		// 获取城市id
		GJApplication context = GJApplication.getContext();
		// Values are stored as JSON strings, so the body reads, for example,
		// {"cityScriptIndex":"1203","categoryId":"5","version":""}.
		JSONObject params = new JSONObject();

		// Any exception inside this block is ignored. The request still goes out with whatever
		// keys were put before the failure; if none were put, the body is "jsonArgs={}".
		try {
			Cityinfor currentCityInfo = DataCore.getCurrentCityInfo(context);
			int cityScriptIndex = (currentCityInfo.provinceScriptIndex * 100)
					+ currentCityInfo.scriptIndex;
			params.put("cityScriptIndex", String.valueOf(cityScriptIndex));
			params.put("categoryId", String.valueOf(categoryId));
			// A null version is sent as an empty string instead of being left out.
			params.put("version", version == null ? "" : version);
		} catch (Exception e) {

		}
		// The JSON text from params.toString() is placed after "jsonArgs=" without URL-encoding.
		HttpPost request = (HttpPost) ServiceProtocolBasic
				.getHttpRequestWithHeader(context,
						ServiceProtocolBasic.NEW_BASE_URL,
						"jsonArgs=" + params.toString(),
						"json2",
						"getFastCommonFilter", true);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/***
	 * 提交意见反馈
	 * 
	 * @param listener
	 * @param loginid
	 * @param token
	 * @param email
	 * @param mobile
	 */
	public void getFeedbackOpinionRequest(Context context, String loginid,
			String token, String email, String mobile, RequestListener listener) {
		HttpUriRequest request = ServiceProtocol.getFeedbackOpinionRequest(
				context, loginid, token, email, mobile);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	public void issueGetResumeListInfo(Context context, RequestListener listener) {
		HttpPost postBackPWD = GetResumeListInfo(context);
		RequestEntry entry = new RequestEntry(0, postBackPWD);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	private HttpPost GetResumeListInfo(Context context) {

		// Defaults to 0 when no current city is known, so the request is still sent, with
		// "city_code":"0".
		int cityIndex = 0;
		Cityinfor cityInfo = GJDataHelper.getCurrentCityInfo(context);
		// This null check lets the method proceed without city info, unlike the house-agent update
		// methods, which read the city fields directly.
		if (cityInfo != null) {
			cityIndex = cityInfo.provinceScriptIndex * 100
					+ cityInfo.scriptIndex;
		}
		String user_id = LoginHelper.getLoginId(context);
		String token = LoginHelper.getToken(context);
		StringBuffer sbBody = new StringBuffer();
		// For example, user "u1", token "t1" and city 1203 give
		// {"userid":"u1","token":"t1","city_code":"1203"}. Values are inserted without JSON
		// escaping.
		sbBody.append('{').append("\"userid\":\"" + user_id + "\",").append(
				"\"token\":\"" + token + "\",").append(
				"\"city_code\":\"" + cityIndex + "\"").append('}');
		Map<String, String> args = new HashMap<String, String>();
		args.put("jsonArgs", URLEncoder.encode(sbBody.toString()));
		// Uses the five-argument private helper, so this request also carries the Token header and
		// is sent to BASE_URL_JOBS.
		HttpPost httpRequest = (HttpPost) getHttpRequestWithHeader(context,
				args, "json2",
				"GetUserJobList", true);
		httpRequest.setHeader("Accept-Encoding", "gzip");
		return httpRequest;
	}
	
	/**
	 * The target URL depends on interfaceName: the five names checked below go to
	 * URL_COMPANY_COMMENT, and every other name goes to BASE_URL_JOBS. Parameter values are not
	 * encoded here, so callers that need encoding must do it first. Every caller in this class
	 * passes needEncode true, which is what makes their casts of the result to HttpPost hold.
	 */
	private HttpUriRequest getHttpRequestWithHeader(Context context,
			Map<String, String> params, String contentFormate,
			String interfaceName, boolean needEncode) {

		String interFace;
		StringBuilder builder = null;
		if (interfaceName.contentEquals("RefreshPost")) {
			interFace = ServiceProtocolBasic.BASE_URL_REFRESH;
		}

		// For example, "CreateCompany" and "JudgePubWantedPostAuthority" use URL_COMPANY_COMMENT,
		// while "ServiceStoreManage" and "CommonToolbox" fall through to BASE_URL_JOBS.
		if (interfaceName
				.contentEquals("JudgeCompanyCommentAuthority")
				|| interfaceName
						.contentEquals("CreateCompanyComment")
				|| interfaceName
						.contentEquals("JudgePubWantedPostAuthority")
				|| interfaceName
						.contentEquals("JudgePubServiceStoreAuthority")
				|| interfaceName.contentEquals("CreateCompany")) {
			builder = new StringBuilder(ServiceProtocolBasic.URL_COMPANY_COMMENT);
		} else {
			builder = new StringBuilder(ServiceProtocolBasic.BASE_URL_JOBS);
		}

		StringBuilder temp = new StringBuilder();
		// Pairs are joined in HashMap iteration order, not insertion order, so the parameter order
		// in the body is unspecified.
		if (params != null && params.size() > 0) {
			for (String key : params.keySet()) {
				temp.append(key).append('=').append(params.get(key)).append('&');
			}
			// Drops the trailing '&'. For example, {a=1, b=2} builds "a=1&b=2&" and becomes
			// "a=1&b=2". A null or empty map skips the block and leaves args as "".
			temp.deleteCharAt(temp.length() - 1);
		}
		String args = temp.toString();

		HttpUriRequest httpRequest;
		// With needEncode true the parameters go into a form-encoded POST body; with false a GET
		// is built on the same base URL instead.
		if (needEncode) {
			HttpPost post = new HttpPost(builder.toString());
			httpRequest = post;

			// An empty args string yields a POST with no entity at all.
			if (args != null && args.length() > 0) {
				try {
					StringEntity entity = new StringEntity(args.toString(),
							"UTF-8");
					entity.setContentType("application/x-www-form-urlencoded");
					post.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
				}
			}
		} else {
			if (args != null && args.length() > 0) {
				// Uses '?' if the URL has no query yet and '&' otherwise, so an existing query
				// string is extended rather than replaced.
				builder.append((builder.indexOf("?") == -1) ? '?' : '&');
				builder.append(params);
			}
			httpRequest = new HttpGet(builder.toString());

		}

		// The same four base headers as the three-argument helper are always added.
		String customerId = context.getResources().getString(R.string.customerId)
				.toString();

		String clientAgent = GJApplication.getClientAgent();
		String clientTest = context.getResources().getString(R.string.clientTest);
		String model = context.getResources().getString(R.string.model);
		String versionId = context.getResources().getString(R.string.versionId);

		httpRequest.addHeader("customerId", customerId);
		httpRequest.addHeader("clientAgent", clientAgent);
		httpRequest.addHeader("versionId", versionId);
		httpRequest.addHeader("model", model);

		String userId = DataCore.getUUID(context);
		if (userId != null && userId.length() > 0) {
			httpRequest.addHeader("userId", userId);
		}

		// Token is read at build time and added only when non-empty, so a request built while
		// logged out carries no Token header.
		String token = LoginHelper.getToken(context);
		if (token != null && token.length() > 0) {
			httpRequest.addHeader("Token", token);
		}

		String agency = GJApplication.getAgencyID();
		if (agency != null && agency.length() > 0) {
			httpRequest.addHeader("agency", agency);
		}

		// Sends the literal "true" whenever the clientTest resource is non-empty, whereas the
		// three-argument helper sends the resource's own value.
		if (clientTest != null && clientTest.length() > 0) {
			httpRequest.addHeader("clientTest", "true");
		}

		// The interface header repeats interfaceName, which was also used above to pick the base
		// URL.
		httpRequest.addHeader("contentformat", contentFormate);
		httpRequest.addHeader("interface", interfaceName);
		return httpRequest;
	}

	/**
	 * 置顶条件查询
	 * 
	 * @param listener
	 * @param categoryIndex
	 *            大分类
	 * @param majorCategoryIndex
	 * @param classIds
	 * @param cityIndex
	 */
	public void issueTopConditionInfo(Context context,
			RequestListener listener, String categoryIndex,
			String majorCategoryIndex, int classIds, int cityIndex) {
		HttpUriRequest request = ServiceProtocol.getTopConditionRequest(
				context, categoryIndex, majorCategoryIndex, classIds, cityIndex);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 置顶接口
	 * 
	 * @param listener
	 * @param parserMap
	 */
	public void issueCreateStickyOrder(Context context,
			RequestListener listener, HashMap parserMap) {
		HttpUriRequest request = ServiceProtocol.getCreateStickyOrderRequest(
				context, parserMap);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * @param context
	 * @param listener
	 */
	public void getPushSettingSync(Context context, RequestListener listener,
			String loginId, int tag) {
		HttpPost request = ServiceProtocol.getPushSettingSyncRequest(context,
				loginId);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		entry.tag = tag;
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取商家信息接口
	 * 
	 * @param context
	 * @param listener
	 */
	public void issueGetTradingStickyInfo(Context context,
			RequestListener listener, String categoryIndex,
			String majorCategoryIndex) {
		HttpUriRequest request = ServiceProtocol.getTradingStickyInfoRequest(
				context, categoryIndex, majorCategoryIndex);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);

	}

	/**
	 * 获取商家信息接口 (返回帖子平均pv)
	 * 
	 * @param context
	 * @param listener
	 */
	public void issueGetStickyPostAvgPv(Context context,
			RequestListener listener, int classId, int daysOffset, String puid) {

		HttpUriRequest request = ServiceProtocol.getTradingStickyInfoRequest(
				context, classId, daysOffset, puid);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 
	 * @param context
	 * @param listener
	 * @param loginId
	 */
	public void issueIfCreateCompany(Context context,
			RequestListener listener, String loginId) {
		// The request is built by the public getIfCreateCompanyRequest, so callers can also obtain
		// the same request without issuing it.
		HttpUriRequest request = getIfCreateCompanyRequest(
				context, loginId);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 
	 * @param context
	 * @param loginId
	 * @return
	 */
	public HttpUriRequest getIfCreateCompanyRequest(Context context,
			String loginId) {
		// loginId must be non-null because it is passed straight to URLEncoder.encode.
		Map<String, String> args = new HashMap<String, String>();
		args.put("user_id", URLEncoder.encode(loginId));
		// "JudgePubWantedPostAuthority" is in the company list of the five-argument helper, so
		// this request goes to URL_COMPANY_COMMENT.
		HttpUriRequest httpRequest = (HttpPost) getHttpRequestWithHeader(context, args,
				"json2",
				"JudgePubWantedPostAuthority", true);

		return httpRequest;
	}

	/**
	 * 
	 * @param context
	 * @param listener
	 * @param parserMap
	 */
	public void issuePostCreateCompany(Context context,
			RequestListener listener, HashMap<CharSequence, CharSequence> parserMap) {

		// Each key and value is turned into a String, and only the value is URL-encoded; keys are
		// used as given.
		Map<String, String> args = new HashMap<String, String>();
		// String.valueOf turns a null value into the text "null", which is then URL-encoded and
		// sent.
		for (CharSequence key : parserMap.keySet()) {
			args.put(String.valueOf(key),
					URLEncoder.encode(String.valueOf(parserMap.get(key))));
		}
		// Put after the loop, so it overwrites any user_id entry supplied in parserMap; this value
		// is not URL-encoded.
		args.put("user_id", LoginHelper.getLoginId(context));
		HttpPost request = (HttpPost) getHttpRequestWithHeader(context, args,
				"json2",
				"CreateCompany", true);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}

	/**
	 * 获取门店归属
	 * 
	 * @param context
	 * @param listener
	 * @param loginId
	 * @param categoryIndex
	 * @param majorCategoryIndex
	 */
	public void issuePostStoreCategory(Context context,
			RequestListener listener, String loginId,
			int categoryIndex, int majorCategoryIndex) {

		Map<String, String> args = new HashMap<String, String>();
		// None of these values are URL-encoded. act is fixed to "minor_category_list" for this
		// request.
		args.put("user_id", loginId);
		args.put("act", "minor_category_list");
		args.put("category_script_index", String.valueOf(categoryIndex));
		args.put("major_category_script_index", String
				.valueOf(majorCategoryIndex));
		// Sends the same "ServiceStoreManage" interface as issueServiceShopManage, but through the
		// five-argument helper. That routes it to BASE_URL_JOBS with a Token header, rather than
		// to NEW_BASE_URL through ServiceProtocolBasic.
		HttpPost request = (HttpPost) getHttpRequestWithHeader(context, args,
				"json2",
				"ServiceStoreManage", true);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);

	}

	/**
	 * 删除招聘信息
	 * 
	 * @param context
	 * @param listener
	 * @param loginId
	 * @param id
	 */
	public void issueDeleteJobDeliverRecord(Context context,
			RequestListener listener, String loginId, String id) {

		HttpPost request = ServiceProtocol.getJobDeliverRecordRequest(context,
				loginId, id);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);

	}

	/**
	 * 获取应用信息
	 * 
	 * @param context
	 * @param listener
	 * @param limitNum
	 */
	public void issuePostTreasureApps(Context context,
			RequestListener listener, int limitNum) {

		Map<String, String> args = new HashMap<String, String>();
		// limitNum is sent under the key "toolType", and the app version under "version".
		args.put("toolType", String.valueOf(limitNum));
		args.put("version", GJApplication.VERSION_NAME);
		HttpPost request = (HttpPost) getHttpRequestWithHeader(context, args,
				"json2",
				"CommonToolbox", true);
		RequestEntry entry = new RequestEntry(0, request);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}
	
	/**
	 * @param context
	 * @param listener
	 * @param args
	 */
	public void issueGetCatalog(Context context,RequestListener listener,HashMap args){
		// The caller's raw HashMap is passed through as the parameter map, unchanged and without
		// encoding here.
		HttpPost httpPost = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(
				context, ServiceProtocolBasic.NEW_BASE_URL, args,
				"json2",
				"SimpleLivesCategoryInfo", true);
		RequestEntry entry = new RequestEntry(0, httpPost);
		entry.setRequestListener(listener);
		ServiceClient.getInstance().issueRequestEntry(entry);
	}
}
