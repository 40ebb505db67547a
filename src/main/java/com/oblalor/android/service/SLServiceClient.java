/*
 * Builds and dispatches the app's life-services requests: employee search and details, comments
 * and complaints, needs posts, contact logging, phone authentication and operation notices. Most
 * methods assemble a small JSON text by hand, URL-encode it into a single "jsonArgs" form value,
 * and pass it with a method name to ServiceProtocolBasic.getHttpRequestWithHeader, which returns
 * the POST for one of three base URLs. Each POST is wrapped in a RequestEntry that carries the
 * caller's RequestListener and is queued on the ServiceClient singleton. Results therefore reach
 * callers only through that listener; no method returns data. The client holds no state of its own
 * beyond its lazily created shared instance.
 */
package com.oblalor.android.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oblalor.android.DataCore;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.model.SLUser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 生活服务客户端
 */
public class SLServiceClient {

    // 静态实例
    private static SLServiceClient instance;

    /**
     * Creates the shared instance on first use. The method is synchronized so that two threads
     * calling at the same moment cannot each create one.
     */
    public static synchronized SLServiceClient getInstance() {
        if (instance == null) {
            instance = new SLServiceClient();
        }
        return instance;
    }

    /**
     * Drops the shared instance so the next getInstance call builds a fresh one. Callers that
     * still hold the old reference keep using it; it carries no per-instance fields.
     */
    public static synchronized void setInstanceNull() {
        instance = null;
    }

    /**
     * 获得分类列表及对应分类的标签
     * @param c 上下文
     * @param l 网络请求结果回调
     */
    public void issueGetCategories(Context c, RequestListener l, HashMap paramsList) {
        // The caller's map is forwarded unchanged, without the jsonArgs wrapping most other
        // requests here use. "json2" and the method name are passed along with it.
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesCategoryInfo", true);
        // Every method ends with the same three steps: wrap the POST, attach the listener that
        // will receive the response, and queue the entry on ServiceClient.
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 获得指定城市及分类的阿姨列表
     * @param c
     * @param l
     */
    public void issueSearchEmployees(Context c, RequestListener l, String cityId, String livesCategoryId, int pageIndex, int pageSize, String queryFilters) {
        // Numbers are written as quoted strings. For example, cityId "12", livesCategoryId "5",
        // pageIndex 1, pageSize 20 and no filters give
        // {"cityId":"12","livesCategoryId":"5","pageIndex":"1","pageSize":"20","queryFilters":""}.
        // String arguments are inserted without escaping, so they must not contain quotes or
        // backslashes.
        StringBuilder json = new StringBuilder();
        json.append('{');
        String cityID = "\"cityId\":\"" + cityId + "\",";
        json.append(cityID);
        String livesCategoryID = "\"livesCategoryId\":\"" + livesCategoryId + "\",";
        json.append(livesCategoryID);
        String pageIndexStr = "\"pageIndex\":\"" + pageIndex + "\",";
        json.append(pageIndexStr);
        String pageSizeStr = "\"pageSize\":\"" + pageSize + "\",";
        json.append(pageSizeStr);
        // queryFilters is inserted raw, not quoted, so a non-empty value must already be a valid
        // JSON value such as an object. A null or empty value becomes the JSON empty string "", so
        // the key is still present.
        queryFilters = TextUtils.isEmpty(queryFilters) ? "\"\"" : queryFilters;
        String queryFiltersStr = "\"queryFilters\":" + queryFilters;
        json.append(queryFiltersStr);
        json.append('}');

        HashMap<String, String> paramsList = new HashMap<String, String>();
        // The whole JSON text becomes one form value. URLEncoder.encode(String) encodes it with
        // the platform's default charset.
        paramsList.put("jsonArgs", URLEncoder.encode(json.toString()));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesSearchEmployeesByJson", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 根据puid获取阿姨详情
     * @param c
     * @param l
     */
    public void issueGetEmployeeByPuid(Context c, RequestListener l, String puid, String subCategoryId) {
        // The body is built without braces; they are added when it is encoded below. The
        // "livesCategoryId" key carries the subCategoryId argument.
        StringBuilder jsonSb = new StringBuilder();
        String subCategoryIID = "\"livesCategoryId\":\"" + subCategoryId + "\",";
        jsonSb.append(subCategoryIID);
        String puidStr = "\"puid\":\"" + puid + "\"";
        jsonSb.append(puidStr);

        HashMap<String, String> paramsList = new HashMap<String, String>();
        // Wraps the two fields in braces, giving for example {"livesCategoryId":"3","puid":"abc"},
        // before URL-encoding.
        paramsList.put("jsonArgs", URLEncoder.encode("{" + jsonSb.toString() + "}"));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesGetEmployeeByPuid", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 获取评价/回复列表
     * @param c
     * @param l
     * @param employeeId
     * @param commentType
     * @param pageIndex
     * @param pageSize
     */
    public void issueGetComments(Context c, RequestListener l, String employeeId, int commentType, int pageIndex, int pageSize) {
        // commentType, pageIndex and pageSize are all sent as quoted strings. For example, type 1,
        // page 2 and size 10 give "commentType":"1","pageIndex":"2","pageSize":"10".
        StringBuilder jsonSb = new StringBuilder();
        String employeeIdStr = "\"employeeId\":\"" + employeeId + "\",";
        jsonSb.append(employeeIdStr);
        String commentTypeStr = "\"commentType\":\"" + commentType + "\",";
        jsonSb.append(commentTypeStr);
        String pageIndexStr = "\"pageIndex\":\"" + pageIndex + "\",";
        jsonSb.append(pageIndexStr);
        String pageSizeStr = "\"pageSize\":\"" + pageSize + "\"";
        jsonSb.append(pageSizeStr);

        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("jsonArgs", URLEncoder.encode("{" + jsonSb.toString() + "}"));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesGetCommentList", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 评价/回复/投诉接口
     * @param c
     * @param l
     * @param employeeId
     * @param userId
     * @param commentUserId
     * @param commentType
     * @param commentItemIds
     * @param content
     * @param phone
     * @param needsId
     * @param orderId
     * @param commentFrom
     */
    public void issueSaveComment(Context c, RequestListener l, String employeeId, String userId, String commentUserId, int commentType,
                                 String commentItemIds, String content, String phone, String needsId, String orderId, int commentFrom) {
        StringBuilder json = new StringBuilder();
        json.append('{');
        // Null or empty ids, phone and needsId are normalised to "", so the JSON carries an empty
        // string rather than the text null. TextUtils.isEmpty treats null and "" alike.
        employeeId = TextUtils.isEmpty(employeeId) ? "" : employeeId;
        String employeeIDStr = "\"employeeId\":\"" + employeeId + "\",";
        json.append(employeeIDStr);
        userId = TextUtils.isEmpty(userId) ? "" : userId;
        String userIdStr = "\"userId\":\"" + userId + "\",";
        json.append(userIdStr);
        commentUserId = TextUtils.isEmpty(commentUserId) ? "" : commentUserId;
        String commentUserIdStr = "\"commentUserId\":\"" + commentUserId + "\",";
        json.append(commentUserIdStr);
        String commentTypeStr = "\"commentType\":\"" + commentType + "\",";
        json.append(commentTypeStr);
        // Comment Id List
        if (1 == commentType || 2 == commentType) {
            String commentItemIdsStr = "\"commentItemIds\":\"" + commentItemIds + "\",";
            json.append(commentItemIdsStr);
            // content
        } else if (3 == commentType) {
            // content is URL-encoded here and then encoded again with the whole JSON below, so it
            // sits percent-encoded inside the JSON; "a b" appears there as "a+b". For type 3,
            // content must be non-null.
            String contentStr = "\"content\":\"" + URLEncoder.encode(content) + "\",";
            json.append(contentStr);
        }
        phone = TextUtils.isEmpty(phone) ? "" : phone;
        String phoneStr = "\"phone\":\"" + phone + "\",";
        json.append(phoneStr);
        needsId = TextUtils.isEmpty(needsId) ? "" : needsId;
        String needIdStr = "\"needsId\":\"" + needsId + "\",";
        json.append(needIdStr);
        String commentFromStr = "\"commentFrom\":\"" + commentFrom + "\",";
        json.append(commentFromStr);
        // orderId
        orderId = TextUtils.isEmpty(orderId) ? "" : orderId;
        // orderId is the last key, so it alone has no trailing comma. Any field added after it
        // must also move that comma.
        String orderid = "\"orderId\":\"" + orderId + "\"";
        json.append(orderid);
        json.append('}');

        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("jsonArgs", URLEncoder.encode(json.toString()));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesSaveComment", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 发布需求帖
     */
    public void issueCreateNeedsPost(Context c, RequestListener l, Map<String, String> param) {
        // Writes every map entry as a JSON string through JSONObject.quote, which escapes quotes
        // and control characters. A null value becomes the string "null" through String.valueOf.
        // Keys are written unescaped, in the map's iteration order.
        StringBuilder json = new StringBuilder();
        json.append('{');
        Iterator<String> iterator = param.keySet().iterator();
        String key;
        String value;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = param.get(key);
            json.append('"').append(key).append("\":").append(JSONObject.quote(String.valueOf(value))).append(',');
        }
        // Removes the comma left by the final entry. This relies on param having at least one
        // entry, since with no entries the removed character would be the opening brace.
        json.deleteCharAt(json.length() - 1);
        json.append('}');
        // Logs the unencoded JSON at debug level, including all the values.
        Log.d("issueCreateNeedsPost", "issueCreateNeedsPost:" + json);

        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("jsonArgs", URLEncoder.encode(json.toString()));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesCreateNeedsPost", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     *我的需求帖
     * @param c
     * @param l
     * @param slUser
     * @param pageIndex
     * @param pageSize
     */
    public void issueGetMyNeedsPosts(Context c, RequestListener l, SLUser slUser, int pageIndex, int pageSize) {
        StringBuilder json = new StringBuilder();
        // The "userId" key is filled from the user's loginId, so slUser must be non-null.
        String livesCategoryIdStr = "\"userId\":\"" + slUser.loginId + "\",";
        json.append(livesCategoryIdStr);
        String pageIndexStr = "\"pageIndex\":\"" + pageIndex + "\",";
        json.append(pageIndexStr);
        String pageSizeStr = "\"pageSize\":\"" + pageSize + "\"";
        json.append(pageSizeStr);

        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("jsonArgs", URLEncoder.encode("{" + json.toString() + "}"));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesGetMyNeedsPostList", true);
        // These headers are added after getHttpRequestWithHeader has built the request. setHeader
        // replaces any header of the same name, so the user's token and session id take
        // precedence.
        post.setHeader("Token",slUser.token);
        post.setHeader("SessionId",slUser.sessionId);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     *我的需求帖
     * @param c
     * @param l
     * @param slUser
     * @param pageIndex    //默认15条数据
     */
    public void issueGetMyNeedsPosts(Context c, RequestListener l, SLUser slUser, int pageIndex) {
        // Convenience overload that fixes the page size at 15.
        issueGetMyNeedsPosts(c, l, slUser, pageIndex, 15);
    }

    /**
     * 用户投诉防骗接口
     * @param c
     * @param l
     * @param userId
     * @param employeeId
     * @param complainContent
     */
    public void issueUserComplain(Context c, RequestListener l, String userId, String employeeId, String complainContent) {
        StringBuilder json = new StringBuilder();
        // userId and employeeId are inserted as quoted strings without escaping; only the
        // complaint text further down goes through JSONObject.quote.
        String userIdStr = "\"userId\":\"" + userId + "\",";
        json.append(userIdStr);
        String employeeIdStr = "\"employeeId\":\"" + employeeId + "\",";
        json.append(employeeIdStr);
        // The complaint text is sent under the key "content", as a JSON string. Unlike
        // issueSaveComment, it is not URL-encoded before the outer encoding.
        String complainContentStr = "\"content\":" + JSONObject.quote(complainContent);
        json.append(complainContentStr);

        HashMap<String, String> paramsList = new HashMap<String, String>();
        // For userId "9", employeeId "4" and the text hi, the encoded value is the form of
        // {"userId":"9","employeeId":"4","content":"hi"}.
        paramsList.put("jsonArgs", URLEncoder.encode("{" + json.toString() + "}"));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesUserComplain", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 拨打电话统计
     * @param c
     * @param l
     * @param userId
     * @param userPhone
     * @param employeeId
     * @param employeeUserId
     * @param employeePhone
     * @param subCategoryId
     */
    public void issueSaveContactHistory(Context c, RequestListener l, String userId, String userPhone,
                                        String employeeId, String employeeUserId, String employeePhone, String subCategoryId) {
        StringBuilder json = new StringBuilder();
        json.append('{');
        // Only userId and userPhone are normalised to "". The employee fields and subCategoryId
        // are inserted as given, so a null there appears as the quoted text "null".
        userId = TextUtils.isEmpty(userId) ? "" : userId;
        String userIdStr = "\"userId\":\"" + userId + "\",";
        json.append(userIdStr);
        userPhone = TextUtils.isEmpty(userPhone) ? "" : userPhone;
        String userPhoneStr = "\"userPhone\":\"" + userPhone + "\",";
        json.append(userPhoneStr);
        String employeeIdStr = "\"employeeId\":\"" + employeeId + "\",";
        json.append(employeeIdStr);
        String employeeUserIdStr = "\"employeeUserId\":\"" + employeeUserId + "\",";
        json.append(employeeUserIdStr);
        String subCategoryIdStr = "\"subCategoryId\":\"" + subCategoryId + "\",";
        json.append(subCategoryIdStr);
        // employeePhone is written last and so has no trailing comma, although it is declared
        // before subCategoryId in the signature.
        String employeePhoneStr = "\"employeePhone\":\"" + employeePhone + "\"";
        json.append(employeePhoneStr);
        json.append('}');

        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("jsonArgs", URLEncoder.encode(json.toString()));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesSaveContactHistory", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * Sends only the category id; "7" gives {"livesCategoryId":"7"}.
     */
    public void issueGetNeedsPostTemplate(Context c, RequestListener l, String livesCategoryId) {
        StringBuilder json = new StringBuilder();
        String livesCategoryIdStr = "\"livesCategoryId\":\"" + livesCategoryId + "\"";
        json.append(livesCategoryIdStr);

        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("jsonArgs", URLEncoder.encode("{" + json.toString() + "}"));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, "json2", "SimpleLivesGetNeedsPostTemplate", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 用户手机登录获得验证码
     * @param c
     * @param l
     * @param phone
     */
    public void issueGetAuthCodeOrBind(Context c, RequestListener l, String method, String getCodeType, String loginId, String phone, String authCode) {
        // These go as plain form parameters to LOGIN_URL, with no jsonArgs wrapper and null where
        // the other calls pass "json2". method and getCodeType are taken from the caller as given.
        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("method", method);
        paramsList.put("getCodeType", getCodeType);
        // loginId and code are added only when non-empty. This lets one method cover both
        // requesting an SMS code, before any code exists, and confirming one. phone is always put,
        // even when null.
        if (!TextUtils.isEmpty(loginId))
            paramsList.put("loginId", loginId);
        paramsList.put("phone", phone);
        if (!TextUtils.isEmpty(authCode))
            paramsList.put("code", authCode);        // 发送短信时不送
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.LOGIN_URL, paramsList, null, "UserPhoneAuth", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 绑定手机
     * @param c
     * @param l
     * @param phone
     * @param code
     * @param signMsg
     */
    public void issueBind(Context c, RequestListener l, String phone, String code, String signMsg) {
        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("phone", phone);
        paramsList.put("code", code);
        // The signMsg argument is sent under the key loginType.
        paramsList.put("loginType", signMsg);     // 绑定需要送LoginType

        // Also reports the currently selected city. When no city is set, an empty string is sent
        // rather than leaving the key out.
        Cityinfor cityNow = DataCore.getCurrentCityInfo(c);
        String cityId = (null == cityNow) ? "" : cityNow.cityId;
        paramsList.put("city_id", cityId);
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.LOGIN_URL, paramsList, null, "userLogin", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 获取评价或回复项列表
     * @param c
     * @param l
     */
    public void issueGetCommentItemList(Context c, RequestListener l) {
        // Sends an empty parameter map, so the request carries only what getHttpRequestWithHeader
        // adds for this method name.
        HashMap<String, String> paramsList = new HashMap<String, String>();
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.NEW_BASE_URL, paramsList, null, "SimpleLivesGetCommentItemList", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 获取生活服务运营通知
     * @param c
     * @param l
     */
    public void getOperationNotice(Context c, RequestListener l){
        StringBuilder json = new StringBuilder();
        json.append('{');
        // Uses the currently selected city, falling back to "" so the body becomes {"city_id":""}
        // when none is set. Unlike the other jsonArgs calls, this one goes to PUSH_URL with null
        // in place of "json2".
        Cityinfor citySelected = DataCore.getCurrentCityInfo(c);
        String cityId = (citySelected != null) ? citySelected.cityId : "";
        String cityIdStr = "\"city_id\":\"" + cityId + "\"";
        json.append(cityIdStr);
        json.append('}');

        HashMap<String, String> paramsList = new HashMap<String, String>();
        paramsList.put("jsonArgs", URLEncoder.encode(json.toString()));
        HttpPost post = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(c,
                ServiceProtocolBasic.PUSH_URL, paramsList, null, "GetOperationNotice", true);
        RequestEntry requestEntry = new RequestEntry(0, post);
        requestEntry.setRequestListener(l);
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

}
