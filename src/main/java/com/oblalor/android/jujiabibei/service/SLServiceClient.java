/*
 * Builds requests to a remote service for categories, employee searches and details, comments,
 * needs posts, complaints, contact history, phone verification and data-version checks, and hands
 * each one to the shared ServiceClient queue. Most methods build a JSON object by joining strings,
 * percent-encode it and send it as the single "jsonArgs" parameter. The phone-auth, bind, register
 * and check-version methods send plain parameters or headers instead. Each request is wrapped in a
 * RequestEntry carrying the caller's RequestListener, and the request methods return nothing. The
 * class has no instance fields, so the static helpers and any instance behave the same whatever
 * the singleton state.
 */
package com.oblalor.android.jujiabibei.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.SLServiceProtocolBasic;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNetworkUtil;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class SLServiceClient {

    /**
     * Lazily created shared instance; it stays null until the first getInstance call and again
     * after setInstanceNull.
     */
    private static SLServiceClient instance;

    /**
     * Synchronized so two threads calling at once cannot each see null and create separate
     * instances.
     */
    public static synchronized SLServiceClient getInstance() {
        if (instance == null) {
            instance = new SLServiceClient();
        }
        return instance;
    }

    /**
     * Drops the shared instance so the next getInstance builds a fresh one; with no instance
     * fields, the new object behaves the same as the old.
     */
    public static synchronized void setInstanceNull() {
        instance = null;
    }

    /**
     * Static, so it needs no instance. Unlike most methods here, values go as separate
     * percent-encoded parameters rather than a jsonArgs object, and the request is built with
     * getHttpRequestWithHeader2, which takes no base URL.
     */
    public static void issueUserCheckVersionRequest(Context context, RequestListener listener, int uiid, boolean isCheck) {
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("activity", URLEncoder.encode(context.getString(R.string.isAds)));
        // isCheck true sends upgradeMode "1" and false sends "2"; the parameter is always present.
        if (isCheck) {
            extraParams.put("upgradeMode", URLEncoder.encode("1"));
        } else {
            extraParams.put("upgradeMode", URLEncoder.encode("2"));
        }

        // Only the screen width in pixels is sent, taken from the current display metrics (for
        // example 1080).
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        extraParams.put("width", URLEncoder.encode(String.valueOf(dm.widthPixels)));

        String accessMode = null;
        // Access mode is "wifi" on a WiFi connection; otherwise it is the active network's
        // extra-info string, if there is one.
        if (SLNetworkUtil.getNetworkConnectType(context) == SLNetworkUtil.NetworkConnectType.WIFI) {

            accessMode = "wifi";

        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Both null checks and the length check are needed: with no active network, or with
            // blank extra info, accessMode stays null and the parameter is left out.
            if (info != null && info.getExtraInfo() != null && info.getExtraInfo().length() > 0) {

                accessMode = info.getExtraInfo();
            }
        }

        if (accessMode != null) {
            extraParams.put("accessMode", URLEncoder.encode(accessMode));
        }

        HttpUriRequest request = SLServiceProtocolBasic.getHttpRequestWithHeader2(context, extraParams,
                "json2", "CheckVersion", true);

        // The listener is attached here; uiid is kept as the entry's tag so it travels with the
        // request to ServiceClient.
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.tag = uiid;
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * Sends no body parameters; everything extra goes in headers added after the request is built.
     */
    public static void issuegetUserRegisterRequest(Context context, RequestListener listener) {

        HttpUriRequest request = SLServiceProtocolBasic.getHttpRequestWithHeader2(context, null,
                "json2", "userRegister", false);
        // The ReferUIID and UIID header values are fixed for this call.
        request.addHeader("ReferUIID", "22");
        request.addHeader("UIID", "20");
        String imei = getDeviceImei(context);
        // The imei header is added only when a non-empty device id was returned, so an empty or
        // null id sends no such header.
        if (!TextUtils.isEmpty(imei)) {
            request.addHeader("imei", imei);
        }
        RequestEntry requestEntry = new RequestEntry(0, request);

        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * Returns null when the telephony service is not available; otherwise it returns whatever
     * getDeviceId gives.
     */
    public static String getDeviceImei(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneMgr != null) {
            return phoneMgr.getDeviceId();
        }
        return null;
    }

    /**
     * Builds {"cityId":"<cityId>","version":"<version>"}; for example cityId "12" and version "3"
     * give {"cityId":"12","version":"3"}, which is then percent-encoded as jsonArgs.
     */
    public void issueGetCategories(Context context, RequestListener listener, String cityId, String version) {

        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        jsonArgs.append("\"cityId\":\"" + cityId + "\",");
        jsonArgs.append("\"version\":\"" + version + "\"");
        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        // The cast to HttpPost throws ClassCastException if the builder returns any other request
        // type; the same holds for every later method that casts.
        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context, SLServiceProtocolBasic.NEW_BASE_URL,
                extraParams, "json2", "SimpleLivesCategoryInfo", true);

        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * Same search with isVip fixed to "0".
     */
    public void issueSearchEmployees(Context context, RequestListener listener, String cityId, String categoryId,
            int pageIndex, int pageSize, String queryFilters, String mapType, String showType) {
        issueSearchEmployees(context, listener, cityId, categoryId, pageIndex, pageSize, queryFilters, mapType, showType,
                "0");
    }

    public void issueSearchEmployees(Context context, RequestListener listener, String cityId, String categoryId,
            int pageIndex, int pageSize, String queryFilters, String mapType, String showType, String isVip) {
        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');

        jsonArgs.append("\"cityId\":\"" + cityId + "\",");
        jsonArgs.append("\"livesCategoryId\":\"" + categoryId + "\",");
        // Numbers are sent as JSON strings, so pageIndex 2 becomes "pageIndex":"2".
        jsonArgs.append("\"pageIndex\":\"" + pageIndex + "\",");
        jsonArgs.append("\"pageSize\":\"" + pageSize + "\",");
        jsonArgs.append("\"mapType\":\"" + mapType + "\",");
        jsonArgs.append("\"showType\":\"" + showType + "\",");
        jsonArgs.append("\"isVip\":\"" + isVip + "\",");
        // queryFilters goes in unquoted, as raw JSON, so it must already be a valid JSON value
        // such as {"a":1}. A null or empty value becomes the empty string "".
        jsonArgs.append("\"queryFilters\":" + (TextUtils.isEmpty(queryFilters) ? "\"\"" : queryFilters));
        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context, SLServiceProtocolBasic.NEW_BASE_URL,
                extraParams, "json2", "SimpleLivesSearchEmployeesByJson", true);

        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void getEmployeeByPuid(Context context, RequestListener listener, String puid, String livesCategoryId,
            String latlng, String showType) {
        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        jsonArgs.append("\"livesCategoryId\":\"" + livesCategoryId + "\",");

        // latlng is added only when non-empty; because its fragment ends with a comma, the fields
        // after it keep the object well formed either way.
        if (!TextUtils.isEmpty(latlng)) {
            jsonArgs.append("\"latlng\":\"" + latlng + "\",");
        }
        jsonArgs.append("\"showType\":\"" + showType + "\",");
        // puid is written last and has no trailing comma, which closes the field list correctly.
        jsonArgs.append("\"puid\":\"" + puid + "\"");
        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context, SLServiceProtocolBasic.NEW_BASE_URL,
                extraParams, "json2", "SimpleLivesGetEmployeeByPuid", true);

        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void getCompanyEmployees(
            Context context, RequestListener listener,
            String storePuid,
            String livesCategoryId,
            int pageIndex,
            int pageSize) {

        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        jsonArgs.append("\"storePuid\":\"" + storePuid + "\",");
        jsonArgs.append("\"pageIndex\":\"" + pageIndex + "\",");
        jsonArgs.append("\"livesCategoryId\":\"" + livesCategoryId + "\",");
        // pageSize is the last field, so it has no trailing comma; any field added after it must
        // add one here.
        jsonArgs.append("\"pageSize\":\"" + pageSize + "\"");

        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context, SLServiceProtocolBasic.NEW_BASE_URL,
                extraParams, "json2", "SimpleLivesGetStoreEmployeeList", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }

    public void getCommentsByEmpolyee(
            Context context, RequestListener listener,
            String employeeId,
            int commentType,
            int pageIndex,
            int pageSize,
            String commentObject,
            String storePuid) {

        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        jsonArgs.append("\"employeeId\":\"" + employeeId + "\",");
        jsonArgs.append("\"commentType\":\"" + commentType + "\",");
        jsonArgs.append("\"pageIndex\":\"" + pageIndex + "\",");
        // The parameter is commentObject, but the key sent on the wire is "commonObject", the same
        // key used by the other comment and contact methods.
        jsonArgs.append("\"commonObject\":\"" + commentObject + "\",");
        jsonArgs.append("\"storePuid\":\"" + storePuid + "\",");
        jsonArgs.append("\"pageSize\":\"" + pageSize + "\"");

        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context, SLServiceProtocolBasic.NEW_BASE_URL,
                extraParams, "json2", "SimpleLivesGetCommentList", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void issueSaveComment(
            Context context, RequestListener listener,
            String employeeId,
            String userId,
            String commentUserId,
            int commentType,
            String commentItemIds,
            String content,
            String phone,
            String needsId,
            String orderId,
            int commentFrom,
            String commentObject,
            String storePuid) {

        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');

        // Null or empty ids become "" rather than the text "null" that plain string joining would
        // produce.
        jsonArgs.append("\"employeeId\":\"" + (TextUtils.isEmpty(employeeId) ? "" : employeeId)
                + "\",");
        jsonArgs.append("\"userId\":\"" + (TextUtils.isEmpty(userId) ? "" : userId) + "\",");
        jsonArgs.append("\"commentUserId\":\"" + (TextUtils.isEmpty(commentUserId) ? "" : commentUserId)
                + "\",");

        jsonArgs.append("\"commentType\":\"" + commentType + "\",");

        // commentType chooses the extra field: 1 or 2 adds commentItemIds, 3 adds content, and any
        // other value adds neither.
        if (1 == commentType || 2 == commentType) {
            jsonArgs.append("\"commentItemIds\":\"" + commentItemIds + "\",");
        } else if (3 == commentType) {
            // content is percent-encoded here and encoded again with the whole jsonArgs later, so
            // it is escaped twice on the wire.
            jsonArgs.append("\"content\":\"" + URLEncoder.encode(content) + "\",");
        }

        jsonArgs.append("\"phone\":\"" + (TextUtils.isEmpty(phone) ? "" : phone) + "\",");

        jsonArgs.append("\"needsId\":\"" + (TextUtils.isEmpty(needsId) ? "" : needsId) + "\",");

        jsonArgs.append("\"commentFrom\":\"" + commentFrom + "\",");
        jsonArgs.append("\"commonObject\":\"" + commentObject + "\",");
        // storePuid is sent under the key "puid".
        jsonArgs.append("\"puid\":\"" + storePuid + "\",");
        jsonArgs.append("\"orderId\":\"" + (TextUtils.isEmpty(orderId) ? "" : orderId) + "\"");

        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context, SLServiceProtocolBasic.NEW_BASE_URL,
                extraParams, "json2", "SimpleLivesSaveComment", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * Each map entry becomes a JSON string field whose value is escaped by JSONObject.quote. A
     * null value passes through String.valueOf and becomes "null". Fields appear in the map's
     * iteration order.
     */
    public void issueCreateNeedsPost(Context mContext, RequestListener listener, Map<String, String> params) {

        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        for (String key : params.keySet()) {
            jsonArgs.append('\"').append(key).append("\":").append(JSONObject.quote(String.valueOf(params.get(key)))).append(',');
        }
        // drop the trailing comma
        jsonArgs.deleteCharAt(jsonArgs.length() - 1);
        // With an empty map the loop adds nothing, so the deletion removes the opening brace and
        // the argument becomes just "}".
        jsonArgs.append('}');

        SLLog.d("issueCreateNeedsPost", "issueCreateNeedsPost:" + jsonArgs);

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(mContext,
                SLServiceProtocolBasic.NEW_BASE_URL, extraParams, "json2",
                "SimpleLivesCreateNeedsPost", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * user must be non-null: loginId goes into the body, and token and sessionId go into headers.
     */
    public void issueGetMyNeedsPosts(Context mContext, RequestListener listener, SLUser user, int pageIndex, int pageSize) {
        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        jsonArgs.append("\"userId\":\"" + user.loginId + "\",");
        jsonArgs.append("\"pageIndex\":\"" + pageIndex + "\",");
        jsonArgs.append("\"pageSize\":\"" + pageSize + "\"");
        jsonArgs.append('}');
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost httpUriRequest = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(mContext,
                SLServiceProtocolBasic.NEW_BASE_URL, extraParams, "json2",
                "SimpleLivesGetMyNeedsPostList", true);
        // setHeader replaces any Token or SessionId header the builder may already have set,
        // rather than adding a second one.
        httpUriRequest.setHeader("Token", user.token);
        httpUriRequest.setHeader("SessionId", user.sessionId);
        RequestEntry requestEntry = new RequestEntry(0, httpUriRequest);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * Same request with pageSize 15.
     */
    public void issueGetMyNeedsPosts(Context mContext, RequestListener listener, SLUser user, int pageIndex) {
        issueGetMyNeedsPosts(mContext, listener, user, pageIndex, 15);
    }

    public void issueUserComplain(Context mContext, RequestListener listener, String userId, String employeeId, String content) {
        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        jsonArgs.append("\"userId\":\"" + userId + "\",");
        jsonArgs.append("\"employeeId\":\"" + employeeId + "\",");
        // content is passed through JSONObject.quote, which adds its own surrounding quotes and
        // escapes quotes, backslashes and control characters in free text; the id fields are
        // joined as they are.
        jsonArgs.append("\"content\":" + JSONObject.quote(content));
        jsonArgs.append('}');
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(mContext,
                SLServiceProtocolBasic.NEW_BASE_URL, extraParams, "json2",
                "SimpleLivesUserComplain", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void issueSaveContactHistory(
            Context context, RequestListener listener,
            String userId,
            String userPhone,
            String employeeId,
            String employeeUserId,
            String employeePhone,
            String livesCategoryId,
            String storePuid,
            String commonObject) {
        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        // Only userId and userPhone are mapped from null or empty to "". The other fields are
        // joined directly, so a null becomes the text "null" inside quotes.
        jsonArgs.append("\"userId\":\"" + (TextUtils.isEmpty(userId) ? "" : userId) + "\",");
        jsonArgs.append("\"userPhone\":\"" + (TextUtils.isEmpty(userPhone) ? "" : userPhone) + "\",");
        jsonArgs.append("\"employeeId\":\"" + employeeId + "\",");
        jsonArgs.append("\"employeeUserId\":\"" + employeeUserId + "\",");
        jsonArgs.append("\"livesCategoryId\":\"" + livesCategoryId + "\",");
        jsonArgs.append("\"puid\":\"" + storePuid + "\",");
        jsonArgs.append("\"commonObject\":\"" + commonObject + "\",");
        jsonArgs.append("\"employeePhone\":\"" + employeePhone + "\"");
        jsonArgs.append('}');
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context,
                SLServiceProtocolBasic.NEW_BASE_URL, extraParams, "json2",
                "SimpleLivesSaveContactHistory", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void issueGetNeedsPostTemplate(Context context, RequestListener listener, String categoryId, String cityId) {
        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        jsonArgs.append("\"livesCategoryId\":\"" + categoryId + "\",");
        jsonArgs.append("\"cityId\":\"" + cityId + "\"");
        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context,
                SLServiceProtocolBasic.NEW_BASE_URL, extraParams, "json2",
                "SimpleLivesGetNeedsPostTemplate", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * Sends plain, un-encoded parameters to LOGIN_URL rather than a jsonArgs object, and passes
     * null where other methods pass "json2".
     */
    public void issueGetAuthCodeOrBind(
            Context context,
            RequestListener listener,
            String method,
            String getCodeType,
            String loginId,
            String phone,
            String code) {

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("method", method);
        extraParams.put("getCodeType", getCodeType);
        // loginId and code are added only when non-empty; method, getCodeType and phone are always
        // put, even when null.
        if (!TextUtils.isEmpty(loginId)) {
            extraParams.put("loginId", loginId);
        }

        extraParams.put("phone", phone);
        if (!TextUtils.isEmpty(code)) {
            extraParams.put("code", code);
        }

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context,
                SLServiceProtocolBasic.LOGIN_URL, extraParams, null, "UserPhoneAuth",
                true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void issueBind(Context context, RequestListener listener, String phone, String code, String loginType) {

        Map<String, String> extraParams = new HashMap<String, String>();

        extraParams.put("phone", phone);
        extraParams.put("code", code);
        extraParams.put("loginType", loginType);
        // Without a current city, city_id is sent as "" rather than being left out.
        Cityinfor city = GJDataHelper.getCurrentCityInfo(context);
        extraParams.put("city_id", city != null ? city.cityId : "");

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context,
                SLServiceProtocolBasic.LOGIN_URL, extraParams, null, "userLogin", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * Passes null instead of "json2" as the format argument, like the bind, notice and
     * version-list methods.
     */
    public void issueGetCommentItemList(Context context, RequestListener listener, String commentObject) {

        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        jsonArgs.append("\"commonObject\":\"" + commentObject + "\"");

        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context,
                SLServiceProtocolBasic.NEW_BASE_URL, extraParams, null, "SimpleLivesGetCommentItemList",
                true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void getOperationNotice(Context context, RequestListener listener) {

        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        Cityinfor city = GJDataHelper.getCurrentCityInfo(context);
        // Same city rule as issueBind: city_id is "" when no current city is known. This request
        // goes to PUSH_URL.
        jsonArgs.append("\"city_id\":\"" + (city != null ? city.cityId : "") + "\"");
        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context,
                SLServiceProtocolBasic.PUSH_URL, extraParams, null, "GetOperationNotice",
                true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    public void getVersionList(Context context, RequestListener listener) {

        StringBuilder checkList = new StringBuilder();
        SharedPreferences info = GJApplication.getContext().getSharedPreferences(
                "sl_pref_data_version", Context.MODE_PRIVATE);
        info.getString("sl_key_data_version_category", "");
        info.getString("sl_key_data_version_comment_employee", "");
        info.getString("sl_key_data_version_comment_company", "");

        checkList.append("[");
        // The categories entry first uses the in-memory "sl_categories" object and falls back to
        // getCategoriesFromCacheOrFile when that is missing.
        SLData data = (SLData) SLDataCore.get("sl_categories");
        if (data == null) {
            data = SLDataCore.getCategoriesFromCacheOrFile();
        }
        // A missing data object or a null mPlaceData reports version "0"; otherwise mPlaceData's
        // toString text is the version. The comment entries below follow the same rule.
        if (data != null && data.mPlaceData != null) {
            addVersionParam(checkList, "1", data.mPlaceData.toString());
        } else {
            addVersionParam(checkList, "1", "0");
        }
        // -> 2 评论
        data = SLDataCore.getSLBookingComment();
        if (data != null && data.mPlaceData != null) {
            addVersionParam(checkList, "2", data.mPlaceData.toString());
        } else {
            addVersionParam(checkList, "2", "0");
        }
        // ->3 公司评论
        data = SLDataCore.getSLBookingCompanyComment();
        if (data != null && data.mPlaceData != null) {
            addVersionParam(checkList, "3", data.mPlaceData.toString());
        } else {
            addVersionParam(checkList, "3", "0");
        }
        // For example, categories at version "5" with no cached comment data give
        // [{"dataType":"1","version":"5"},{"dataType":"2","version":"0"},{"dataType":"3","version":"0"}].
        checkList.append("]");
        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        // checkList is added as a raw JSON array, not as a quoted string.
        jsonArgs.append("\"checkList\":" + checkList);
        jsonArgs.append('}');

        SLLog.d("getVersionList", checkList + " param:" + jsonArgs);

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context,
                SLServiceProtocolBasic.NEW_BASE_URL, extraParams, null, "SimpleLivesCheckVersion",
                true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }

    @Deprecated
    private void addVersionParam(StringBuilder paramsList, String infoStr) {
        if (paramsList.length() > 1) {
            paramsList.append(",");
        }
        String[] info = infoStr.split(":");
        String type = info[0];
        String version = info[1];
        paramsList.append('{');
        paramsList.append("\"dataType\":\"" + type + "\",");
        paramsList.append("\"version\":\"" + version + "\"");
        paramsList.append('}');
    }

    /**
     * Relies on the builder starting with exactly "[". A length of 1 means no entry yet, so the
     * comma goes only before the second and later entries.
     */
    private void addVersionParam(StringBuilder paramsList, String type, String version) {
        if (paramsList.length() > 1) {
            paramsList.append(",");
        }
        paramsList.append('{');
        paramsList.append("\"dataType\":\"" + type + "\",");
        paramsList.append("\"version\":\"" + version + "\"");
        paramsList.append('}');
    }

    /**
     * Sends {"cityId":"<cityId>","livesCategoryId":"<livesCategoryId>"} as jsonArgs to
     * NEW_BASE_URL in the "json2" format, following the same queueing steps as the other methods.
     */
    public void issueGetLivesGuidePubIndex(
            Context context, RequestListener listener,
            String cityId,
            String livesCategoryId) {

        StringBuilder jsonArgs = new StringBuilder();
        jsonArgs.append('{');
        jsonArgs.append("\"cityId\":\"" + cityId + "\",");
        jsonArgs.append("\"livesCategoryId\":\"" + livesCategoryId + "\"");
        jsonArgs.append('}');

        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("jsonArgs", URLEncoder.encode(jsonArgs.toString()));

        HttpPost request = (HttpPost) SLServiceProtocolBasic.getHttpRequestWithHeader(context,
                SLServiceProtocolBasic.NEW_BASE_URL, extraParams, "json2",
                "SimpleLivesGuidePubIndex", true);
        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(listener);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }

}
