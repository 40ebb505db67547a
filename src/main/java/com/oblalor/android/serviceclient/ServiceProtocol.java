/*
 * Builds the Apache HttpClient request objects that the app sends to its backend, one static
 * factory per server call, on top of the helpers inherited from ServiceProtocolBasic. Most public
 * factories put URL-encoded values into a fresh string map and hand it, with a format tag such as
 * "json2" and a server method name, to getHttpRequestWithHeader2; the returned request is then
 * cast to HttpPost or HttpGet to match the boolean passed. Three private builders instead assemble
 * the URL themselves from LOGIN_URL or LOGIN_URL_NEW and add the common client headers. Values
 * that depend on the signed-in user or the device are read from LoginHelper, DataCore and
 * GJApplication each time a request is built, so a request reflects the login state at that
 * moment.
 */
package com.oblalor.android.serviceclient;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.oblalor.android.DataCore;
import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.datamodel.GJCategroyVersion;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.webim.IMDataHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Holds only static factories and no fields, so every call builds a new, independent request that
 * the caller owns and may change further before sending.
 */
public class ServiceProtocol extends ServiceProtocolBasic {

     /**
      * Builds the request that asks for a phone verification code: the phone number and the
      * current session id become a path segment and query under LOGIN_URL, and headerFooter picks
      * POST when true and GET when false.
      */
     private static HttpUriRequest getMobilephoneRequestWithHeaderAuthCode(Context context, Map<String, String> param,
            boolean headerFooter) {
        // 添加基本的解析参数
        StringBuilder urlBuilder = new StringBuilder(LOGIN_URL);
        // In the jobs client the map always gains a schema entry; when no map was passed, this
        // creates one, so the block below always runs in that client.
        if (GJApplication.isJobsClient) {
            if (param == null) {
                param = new HashMap<String, String>();
            }
            param.put("schema", "1");
        }
        if (param != null) {
            String phone = param.get("phone");
            // Only the phone entry of the map is read here; a missing phone or session id is
            // appended as the text "null", e.g. "/GetPhoneCode/null?session_id=null".
            String sessionId = LoginHelper.getSessionId(context);
            urlBuilder.append("/GetPhoneCode/" + phone + "?session_id=" + sessionId);
        }
        // 添加公共Header
        String customer_Header = context.getResources().getString(R.string.customerId);
        String cilent_Header = GJApplication.getClientAgent();
        String clientTest = context.getResources().getString(R.string.clientTest);
        String deviceModel = context.getResources().getString(R.string.model);
        String clientVerson = context.getResources().getString(R.string.versionId);
        String agencyId = GJApplication.getAgencyID();
        HttpUriRequest request = null;
        // The URL is complete at this point, since both request types take their full address in
        // the constructor and nothing is appended afterwards.
        if (headerFooter) {

            request = new HttpPost(urlBuilder.toString());
        } else {
            request = new HttpGet(urlBuilder.toString());

        }
        // These four headers are added without checks, while the user id, token, agency and test
        // flag headers below are sent only when their value is non-null and non-empty.
        request.addHeader("customerId", customer_Header);
        request.addHeader("clientAgent", cilent_Header);
        request.addHeader("versionId", clientVerson);
        request.addHeader("model", deviceModel);
        request.addHeader("GjData-Version", "1.0");
        // Unlike the builder for code confirmation, this one adds the user id before the token;
        // header order is the only difference in the header block.
        String userIdString = DataCore.getUUID(context);
        if (userIdString != null && userIdString.length() > 0) {
            request.addHeader("userId", userIdString);
        }
        String tokenHeader = LoginHelper.getToken(context);
        if (tokenHeader != null && tokenHeader.length() > 0) {
            request.addHeader("Token", tokenHeader);
        }

        if (agencyId != null && agencyId.length() > 0) {
            request.addHeader("agency", agencyId);
        }
        if (clientTest != null && clientTest.length() > 0) {
            request.addHeader("clientTest", clientTest);
        }
        return request;
    }
     /**
      * Builds the request that submits a received verification code, putting phone, code, login id
      * and session id into the query of LOGIN_URL + "/AuthName", with the same header set as the
      * code-sending builder.
      */
     private static HttpUriRequest getMobilephoneRequestWithHeaderAuthCodeOk(Context context, Map<String, String> param,
            boolean headerFooter) {
        // 添加基本的解析参数
        StringBuilder urlBuilder = new StringBuilder(LOGIN_URL);
        if (GJApplication.isJobsClient) {
            if (param == null) {
                param = new HashMap<String, String>();
            }
            param.put("schema", "1");
        }
        if (param != null) {
            String phone = param.get("phone");
            String code = param.get("code");
            String loginId = LoginHelper.getLoginId(context);
            String sessionId = LoginHelper.getSessionId(context);
            // Phone and code are copied as the caller stored them (the public caller has already
            // URL-encoded them), while the login id and session id are appended exactly as
            // LoginHelper returns them.
            urlBuilder.append("/AuthName?phone=" + phone + "&loginId=" + loginId + "&code=" + code + "&session_id=" + sessionId);
        }
        // 添加公共Header
        String customer_Header = context.getResources().getString(R.string.customerId);
        String cilent_Header = GJApplication.getClientAgent();
        String clientTest = context.getResources().getString(R.string.clientTest);
        String deviceModel = context.getResources().getString(R.string.model);
        String clientVerson = context.getResources().getString(R.string.versionId);
        String agencyId = GJApplication.getAgencyID();
        HttpUriRequest request = null;
        if (headerFooter) {

            request = new HttpPost(urlBuilder.toString());
        } else {
            request = new HttpGet(urlBuilder.toString());

        }
        request.addHeader("customerId", customer_Header);
        request.addHeader("clientAgent", cilent_Header);
        request.addHeader("versionId", clientVerson);
        request.addHeader("model", deviceModel);
        request.addHeader("GjData-Version", "1.0");
        String tokenHeader = LoginHelper.getToken(context);
        if (tokenHeader != null && tokenHeader.length() > 0) {
            request.addHeader("Token", tokenHeader);
        }
        String userIdString = DataCore.getUUID(context);
        if (userIdString != null && userIdString.length() > 0) {
            request.addHeader("userId", userIdString);
        }
        if (agencyId != null && agencyId.length() > 0) {
            request.addHeader("agency", agencyId);
        }
        if (clientTest != null && clientTest.length() > 0) {
            request.addHeader("clientTest", clientTest);
        }
        return request;
    }
    /**
     * Requests the car tag list for a minor category from GetErshoucheTagOrCar, the same server
     * method that getCarTypeOptionListDataRequset uses with a tagId instead.
     */
    public static HttpGet getCarSeriesOptionListDataRequset(Context context, int minorcategoryId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("minorcategoryId", URLEncoder.encode(String.valueOf(minorcategoryId)));
        // The false flag here goes with the cast to HttpGet; if the helper returned any other
        // request type the cast would throw a ClassCastException.
        HttpGet request = (HttpGet) getHttpRequestWithHeader2(context, params, "json2", "GetErshoucheTagOrCar", false);
        // setHeader replaces any Accept-Encoding header the helper may have added, so exactly one
        // gzip value is sent.
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * Same server method as the car series request, but the parameter key is tagId and its value
     * is the chosen series index, e.g. 37 becomes tagId=37.
     */
    public static HttpGet getCarTypeOptionListDataRequset(Context context, int carSeriesIndex) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagId", URLEncoder.encode(String.valueOf(carSeriesIndex)));
        HttpGet request = (HttpGet) getHttpRequestWithHeader2(context, params, "json2", "GetErshoucheTagOrCar", false);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * Builds the delete-post request under LOGIN_URL_NEW, with the API version, post id and both
     * category numbers as path segments, and any map entries as a query string.
     */
    private static HttpUriRequest getDeletePostRequestWithHeader(Context context, int postId, int primaryCategory,
                                                                 int secondCategory, Map<String, String> param, boolean headerFooter, int version) {
        // 添加基本的解析参数
        StringBuilder urlBuilder = new StringBuilder(LOGIN_URL_NEW + "/" + version + "/posts/" + postId + "/" + primaryCategory + "/" + secondCategory);
        // As in the other private builders, the jobs client always adds schema=1, so the query
        // string is never empty there.
        if (GJApplication.isJobsClient) {
            if (param == null) {
                param = new HashMap<String, String>();
            }
            param.put("schema", "1");
        }
        if (param != null) {
            // The first separator is '?' only when the URL has none yet; with version 2, post 5
            // and categories 3 and 14 the URL becomes ".../2/posts/5/3/14?key=value&key=value".
            boolean isFirst = (urlBuilder.toString().indexOf('?') == -1) ? true : false;
            Iterator<String> it = param.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = param.get(key);
                if (isFirst) {
                    isFirst = false;
                    urlBuilder.append('?');
                } else {
                    urlBuilder.append('&');

                }
                // Keys and values are appended as stored, so callers must URL-encode values
                // beforehand; HashMap iteration fixes no order, so the query parameters may appear
                // in any order.
                urlBuilder.append(key).append('=').append(value);
            }

        }
        // 添加公共Header
        String customer_Header = context.getResources().getString(R.string.customerId);
        String cilent_Header = GJApplication.getClientAgent();
        String clientTest = context.getResources().getString(R.string.clientTest);
        String deviceModel = context.getResources().getString(R.string.model);
        String clientVerson = context.getResources().getString(R.string.versionId);
        String agencyId = GJApplication.getAgencyID();
        HttpUriRequest request = null;
        // No Token or SessionId header is set here; the public delete factories add both after
        // this method returns.
        if (headerFooter) {

            request = new HttpPost(urlBuilder.toString());
        } else {
            request = new HttpGet(urlBuilder.toString());

        }
        request.addHeader("customerId", customer_Header);
        request.addHeader("clientAgent", cilent_Header);
        request.addHeader("versionId", clientVerson);
        request.addHeader("model", deviceModel);
        request.addHeader("GjData-Version", "1.0");
        String userIdString = DataCore.getUUID(context);
        if (userIdString != null && userIdString.length() > 0) {
            request.addHeader("userId", userIdString);
        }
        if (agencyId != null && agencyId.length() > 0) {
            request.addHeader("agency", agencyId);
        }
        if (clientTest != null && clientTest.length() > 0) {
            request.addHeader("clientTest", clientTest);
        }
        return request;
    }


    /**
     * 获取分类摘要请求
     *
     * @param context
     * @param categoryId
     * @param cityinfor
     * @param keywords
     * @return
     */
    public static HttpPost getGetCategorySummaryRequest(Context context, int categoryId, Cityinfor cityinfor,
                                                        String keywords, String webVersion) {
        // The city parameter folds province and city into one number: provinceScriptIndex 12 and
        // scriptIndex 3 give 12 * 100 + 3 = 1203, which stays unique only while scriptIndex is
        // below 100.
        Map<String, String> params = new HashMap<String, String>();

        params.put("cityScriptIndex",
                URLEncoder.encode(String.valueOf(cityinfor.provinceScriptIndex * 100 + cityinfor.scriptIndex)));
        params.put("categoryId", URLEncoder.encode(String.valueOf(categoryId)));
        // keywords must be non-null, because URLEncoder.encode throws a NullPointerException for a
        // null string.
        params.put("keywords", URLEncoder.encode(keywords));
        // SeqID is sent only for a non-null, non-empty webVersion; the same optional parameter is
        // handled the same way in the other factories that take webVersion.
        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }
        // The true flag goes with the cast to HttpPost, and this request carries no gzip header,
        // unlike most list requests here.
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetWebSearchCount", true);

        return request;
    }

    /**
     * 获取搜索联想
     *
     * @param keywords 输入的关键字
     * @return
     */
    public static HttpPost getGetWebSearchQueryIRRequest(String keywords) {
        Map<String, String> params = new HashMap<String, String>();

        // No context parameter is taken; the application context from GJApplication supplies both
        // the current city and the request headers.
        GJApplication context = GJApplication.getContext();
        Cityinfor cityInfo = DataCore.getCurrentCityInfo(context);
        // Uses the same province * 100 + city encoding as the category summary request, so both
        // calls name a city by the same number.
        int cityScriptIndex = cityInfo.scriptIndex + cityInfo.provinceScriptIndex * 100;
        params.put("cityScriptIndex",
                URLEncoder.encode(String.valueOf(cityScriptIndex)));
        params.put("keywords", URLEncoder.encode(keywords));
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetWebSearchQueryIR", true);

        return request;
    }

    /**
     * 获取分类列表请求
     *
     * @param context
     * @param cityInfor
     * @param update    是否需要version
     * @return
     */
    public static HttpPost getLastCategoriesRequest(Context context, Cityinfor cityInfor, boolean update) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityScriptIndex",
                URLEncoder.encode(String.valueOf(cityInfor.provinceScriptIndex * 100 + cityInfor.scriptIndex)));
        // With update set, the request lists the category versions the app already holds so the
        // server can compare; without it only the city is sent.
        if (update) {
            String newestVersions = null;
            // Null entries in the stored version vector are skipped, so versions "a", null, "b"
            // produce "a,b"; an empty or missing vector sends no versions parameter at all.
            Vector<GJCategroyVersion> versions = DataCore.getLastCategoriesVersion();
            if (versions != null && versions.size() > 0) {
                for (int i = 0; i < versions.size(); i++) {
                    GJCategroyVersion version = versions.get(i);
                    if (null != version) {
                        // The first non-null entry starts the list without a leading comma, and
                        // each later one is appended as "," plus its versionId.
                        if (newestVersions == null) {
                            newestVersions = version.versionId;
                        } else {
                            newestVersions += "," + version.versionId;
                        }
                    }
                }
            }
            // The whole comma-separated list is encoded once, so each comma is sent as %2C.
            if (newestVersions != null) {
                params.put("versions", URLEncoder.encode(newestVersions));
            }
        }
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetLastCategories", true);
        // Category lists can be large, so gzip is requested for this response as for other list
        // and template downloads.
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    public static HttpPost getUserFavoritesRequest(Context context, String ucenterUserID, int page) {
        Map<String, String> params = new HashMap<String, String>();
        // ucenterUserID must be non-null; page is turned into text by concatenation, e.g. page 2
        // is sent as "2".
        params.put("ucenterUserID", URLEncoder.encode(ucenterUserID));
        params.put("page", URLEncoder.encode(page + ""));
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "UserFavorites", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * Fetches publishing templates for one city and category, with the optional type and versions
     * parameters controlling what the server returns.
     */
    public static HttpPost getLastPostTemplatesRequest(Context context, int gjCityId, int mainCategoryIndex,
                                                       int categoryIndex, String versions, int resumeCategory) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityScriptIndex", URLEncoder.encode(String.valueOf(gjCityId)));
        params.put("categoryId", URLEncoder.encode(String.valueOf(mainCategoryIndex)));
        params.put("majorCategoryScriptIndex", URLEncoder.encode(String.valueOf(categoryIndex)));
        // type is sent only when resumeCategory is exactly 1; any other value, including 0, leaves
        // the parameter out.
        if (resumeCategory == 1) {
            params.put("type", URLEncoder.encode(String.valueOf(resumeCategory)));
        }
        // An empty versions string is treated like null and omitted, so no versions parameter is
        // sent.
        if (versions != null && versions.length() > 0) {
            params.put("versions", URLEncoder.encode(versions));
        }
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetLastPostTemplates",
                true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * Image downloads go straight to the given URL with a bare GET: no common headers and no
     * encoding of imgUrl, and the context argument is not used.
     */
    public static HttpGet getLoadImageRequest(Context context, String imgUrl) {
        return new HttpGet(imgUrl);
    }

    /**
     * Fetches one post by city, category and puid through GetPost; three overloads share that
     * server method and differ in which identifiers they send.
     */
    public static HttpPost getPostRequest(Context context, int cityScriptIndex, int categoryId,
                                          int majorCategoryScriptIndex, String pUid, String webVersion) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityScriptIndex", URLEncoder.encode(String.valueOf(cityScriptIndex)));
        params.put("categoryId", URLEncoder.encode(String.valueOf(categoryId)));
        params.put("majorCategoryScriptIndex", URLEncoder.encode(String.valueOf(majorCategoryScriptIndex)));
        // The puid is stored without URL-encoding, unlike the numeric parameters beside it, so it
        // is passed to the helper exactly as given.
        params.put("puid", pUid);

        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetPost", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * Same as the overload above but also sends postID; both postID and puid are stored unencoded.
     */
    public static HttpPost getPostRequest(Context context, int cityScriptIndex, int categoryId,
                                          int majorCategoryScriptIndex, String postId, String pUid, String webVersion) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityScriptIndex", URLEncoder.encode(String.valueOf(cityScriptIndex)));
        params.put("categoryId", URLEncoder.encode(String.valueOf(categoryId)));
        params.put("majorCategoryScriptIndex", URLEncoder.encode(String.valueOf(majorCategoryScriptIndex)));
        params.put("postID", postId);
        params.put("puid", pUid);
        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetPost", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * Looks up a post by puid alone, with an optional d_sign, using the application context
     * because none is passed in.
     */
    public static HttpPost getPostByPuidRequest(String puId, String dsign) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("puid", puId);
        // A null dsign leaves the d_sign key out entirely, while an empty string is still sent.
        if (dsign != null) {
            params.put("d_sign", dsign);
        }
        Context context = GJApplication.getContext();
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetPostByPuid", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * Minimal GetPost request carrying only the puid, with no city or category fields.
     */
    public static HttpPost getPostRequest(Context context, String puId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("puid", puId);
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetPost", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * Builds a comment list query whose six numbers are packed into one JSON object string and
     * sent as the jsonArgs parameter.
     */
    public static HttpUriRequest getCreditMessageList(Context context, int adOwnerId, int apiType, int secondTypeId,
                                                      int type, int page, int pageSize) {
        StringBuffer rt = new StringBuffer();
        // Every number is written as a quoted JSON string, e.g. owner 7, type 2, comment type 1,
        // grade 0, page 1, size 20 give
        // {"ownerId":"7","ownerType":"2","commentType":"1","commentGrade":"0","pageIndex":"1","pageSize":"20"}.
        rt.append('{').append("\"ownerId\":" + "\"" + adOwnerId + "\"" + ",").append("\"ownerType\":" + "\"" + apiType + "\"" + ",")
                .append("\"commentType\":" + "\"" + secondTypeId + "\"" + ",").append("\"commentGrade\":" + "\"" + type + "\"" + ",")
                .append("\"pageIndex\":" + "\"" + page + "\"" + ",").append("\"pageSize\":" + "\"" + pageSize + "\"").append('}');
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonArgs", URLEncoder.encode(rt.toString()));
        // The request is built with the application context from GJApplication, not with the
        // context passed in.
        Context ctx = GJApplication.getContext();
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(ctx, params, "json2", "GetCommentList", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * 获取帖子详情的请求
     *
     * @param context
     * @param gjCityId
     * @param categoryId
     * @param majorCategoryScriptIndex
     * @param postId
     * @return
     */
    public static HttpPost getPostPuidRequest(Context context, int gjCityId, int categoryId,
                                              int majorCategoryScriptIndex, String postId, String webVersion) {
        // Same parameters as the GetPost overload with webVersion, except no postID, and this one
        // adds no gzip header.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityScriptIndex", URLEncoder.encode(String.valueOf(gjCityId)));
        params.put("categoryId", URLEncoder.encode(String.valueOf(categoryId)));
        params.put("majorCategoryScriptIndex", URLEncoder.encode(String.valueOf(majorCategoryScriptIndex)));
        params.put("puid", postId);
        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetPost", true);
        return request;
    }

    /**
     * 获取一个用户的帖子列表
     *
     * @param context
     * @param ucenterUserID
     * @param isDeleted
     * @param pageIndex
     * @param pageSize
     */
    public static HttpPost getPostsByAppIDRequest(Context context, String ucenterUserID, int isDeleted, int pageIndex,
                                                  int pageSize) {
        Map<String, String> params = new HashMap<String, String>();

        // The user id is optional: null or empty leaves ucenterUserID out, while the deleted flag
        // and paging are always sent.
        if (null != ucenterUserID && ucenterUserID.length() > 0) {
            params.put("ucenterUserID", URLEncoder.encode(ucenterUserID));
        }
        params.put("isDeleted", URLEncoder.encode(String.valueOf(isDeleted)));
        params.put("pageIndex", URLEncoder.encode(String.valueOf(pageIndex)));
        params.put("pageSize", URLEncoder.encode(String.valueOf(pageSize)));
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetPostsByAppId", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    public static HttpPost getPostsByPhoneRequest(Context context, String loginId, int pageIndex,
                                                  int pageSize, String webVersion) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", URLEncoder.encode(loginId));
        params.put("pageIndex", URLEncoder.encode(String.valueOf(pageIndex)));
        params.put("pageSize", URLEncoder.encode(String.valueOf(pageSize)));
        // Category and city are fixed to "-1", which is sent unchanged after encoding, so the
        // server gets no city or category filter from this request.
        params.put("categoryId", URLEncoder.encode(String.valueOf("-1")));
        params.put("cityScriptIndex", URLEncoder.encode(String.valueOf("-1")));
        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetPostsByPhone", true);
        return request;
    }

    /**
     * 用户收藏
     *
     * @param context
     * @param act
     * @param loginId
     * @param puid
     * @param favoriteIDs
     * @return
     */
    public static HttpPost getManageUserFavoriteRequest(Context context, int act, String loginId, String puid,
                                                        String favoriteIDs) {
        // act selects the favorite operation; the call succeeds only when loginId is non-null
        // because it is encoded without a check.
        Map<String, String> params = new HashMap<String, String>();
        params.put("act", URLEncoder.encode(String.valueOf(act)));
        params.put("loginId", URLEncoder.encode(loginId));

        // puid and favoriteIDs are each optional, and null simply omits the parameter, so one
        // method serves calls that name a post and calls that name favorite ids.
        if (puid != null) {
            params.put("puid", URLEncoder.encode(puid));
        }
        if (favoriteIDs != null) {
            params.put("favoriteIds", URLEncoder.encode(favoriteIDs));
        }

        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "ManageUserFavorite", true);
        return request;
    }

    /**
     * 获取职位或简历发布模板需要显示的数据
     *
     * @param context
     * @param gjCityId
     * @param versions
     * @return
     */
    public static HttpPost getResumePositionConfigurationRequest2(Context context, int gjCityId, String versions,
                                                                  int categoryId) {
        // None of these three values is URL-encoded; versions is put in as given and may be null,
        // which a HashMap accepts.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityScriptIndex", String.valueOf(gjCityId));
        params.put("versions", versions);
        params.put("categoryId", String.valueOf(categoryId));
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetNewCategories", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * Sends a ready-made JSON search query as jsonArgs to SearchPostsByJson2; the caller supplies
     * the JSON, and only URL-encoding is applied here.
     */
    public static HttpPost getSearchPostsByJsonRequest2(String jsonArgs, String webVersion) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonArgs", URLEncoder.encode(jsonArgs));
        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }
        // Uses the application context, so the search request can be built from places that hold
        // no context.
        Context context = GJApplication.getContext();
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "SearchPostsByJson2", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * 招聘详情：获取公司其它职位信息
     *
     * @param context
     * @param jsonArgs
     * @return
     */
    public static HttpPost getCompanyOtherWantedRequest(Context context, String jsonArgs, String webVersion) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonArgs", URLEncoder.encode(jsonArgs));
        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetCompanyOtherWanted", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;

    }

    /**
     * 招聘详情：获取公司其它简历信息
     *
     * @param context
     * @param jsonArgs
     * @return
     */
    public static HttpPost getCompanyOtherJobsRequest(Context context, String jsonArgs, String webVersion) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonArgs", URLEncoder.encode(jsonArgs));
        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetCompanyOtherJobs", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * push setting
     *
     * @param context
     * @param jsonArgs
     * @return
     */
    public static HttpPost getPushSettingSyncRequest(Context context, String jsonArgs) {
        // Unlike the map-based factories, the push setting call passes its JSON string directly to
        // the getHttpRequestWithHeader overload that takes PUSH_URL.
        HttpPost request = (HttpPost) getHttpRequestWithHeader(context, ServiceProtocolBasic.PUSH_URL, jsonArgs,
                "json2", "PushSettingSync", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * 校招职位投递接口
     *
     * @param context
     * @param jsonArgs
     * @param token    作为subscribeTime参数提交
     * @return
     */
    public static HttpPost getSubscriblePost(Context context, String jsonArgs, String token, String webVersion) {
        Map<String, String> params = new HashMap<String, String>();

        // jsonArgs and token must both be non-null, since each is URL-encoded without a check.
        String result = URLEncoder.encode(jsonArgs);
        params.put("jsonArgs", result);
        String subscribeToken = URLEncoder.encode(token);
        params.put("subscribeTime", subscribeToken);
        // schema=1 is always sent for this call, whether or not the app runs as the jobs client.
        String schema = URLEncoder.encode("1");
        params.put("schema", schema);

        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }

        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "SubscribePosts", true);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    public static HttpPost getMobilephoneRequestAuthCode(Context context, String method, String getCodeType, String phone,
                                                         String loginId, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", URLEncoder.encode(method));
        if (phone != null) {
            params.put("phone", URLEncoder.encode(phone));
        }
        if (loginId != null) {
            params.put("loginId", URLEncoder.encode(loginId));
        }
        if (code != null) {
            params.put("code", URLEncoder.encode(code));
        }
        if (getCodeType != null) {
            // getCodeType is the one optional value stored without URL-encoding, while method,
            // phone, loginId and code are encoded when present.
            params.put("getCodeType", getCodeType);
        }
        // This is the only factory here that goes through getHttpRequestWithHeader3, and the
        // caller chooses the server operation through the method parameter.
        HttpPost request = (HttpPost) getHttpRequestWithHeader3(context, params, "json2", "UserPhoneAuth", true);

        return request;
    }
     /**
      * Builds the GET request that confirms a phone verification code by feeding an encoded phone
      * and code to the private AuthName builder.
      */
     public static HttpGet getMobilephoneRequestAuthCodeOk(Context context, String phone,String code) {
        Map<String, String> params = new HashMap<String, String>();

            // Both phone and code must be non-null, because URLEncoder.encode throws for null.
            params.put("phone", URLEncoder.encode(phone));

            params.put("code", URLEncoder.encode(code));

        // Passing false makes the private builder create an HttpGet, which is what makes this cast
        // hold.
        HttpGet request = (HttpGet) getMobilephoneRequestWithHeaderAuthCodeOk(context,params,false);

        return request;
    }
    /**
     * 根据头信息来删除信息
     *
     * @param activity
     * @param postId
     * @param primaryCategory
     * @param majorCategoryScriptIndex
     * @param secondCategory
     * @return
     */
    public static HttpPost getUserDeletePostRequest(Activity activity, int postId, int primaryCategory,
                                                    int majorCategoryScriptIndex, int secondCategory, int version) {
        Map<String, String> param = new HashMap<String, String>();
        // Each delete gets a fresh random UUID as post_session_id, so two deletes built one after
        // another never share that value.
        String sessionId = URLEncoder.encode(String.valueOf(UUID.randomUUID()));
        param.put("post_session_id", sessionId);
        param.put("major_category_script_index", URLEncoder.encode(String.valueOf(majorCategoryScriptIndex)));
        HttpPost request = (HttpPost) getDeletePostRequestWithHeader(activity, postId, primaryCategory,
                secondCategory, param, true, version);
        // Session id and token are added after the URL and common headers are in place; the
        // private builder sets neither of them for delete requests.
        String ssid = LoginHelper.getSessionId(activity);
        String token = LoginHelper.getToken(activity);
        request.addHeader("SessionId", ssid);
        request.addHeader("Token", token);
        return request;
    }

    /**
     * Same delete request as the Activity overload, plus an optional SeqID and an anonymity
     * header.
     */
    public static HttpPost getUserDeletePostRequest(Context context, int postId, int primaryCategory,
                                                    int majorCategoryScriptIndex, int secondCategory, String webVersion, int version, int anonymity) {
        Map<String, String> param = new HashMap<String, String>();
        String sessionId = URLEncoder.encode(String.valueOf(UUID.randomUUID()));
        param.put("post_session_id", sessionId);
        param.put("major_category_script_index", URLEncoder.encode(String.valueOf(majorCategoryScriptIndex)));
        if (!TextUtils.isEmpty(webVersion)) {
            param.put("SeqID", URLEncoder.encode(webVersion));
        }
        HttpPost request = (HttpPost) getDeletePostRequestWithHeader(context, postId, primaryCategory,
                secondCategory, param, true, version);
        String ssid = LoginHelper.getSessionId(context);
        String token = LoginHelper.getToken(context);
        request.addHeader("SessionId", ssid);
        request.addHeader("Token", token);
        // 匿名删除时附加anonymity头
        if (anonymity == 1) {
            // Only the value 1 adds the header, so any other anonymity value sends the request
            // without it.
            request.addHeader("anonymity", String.valueOf(anonymity));
        }
        return request;
    }

    /**
     * 用户登录
     *
     * @param context
     * @param email
     * @param password
     * @return
     */
    public static HttpUriRequest getUserLoginRequest(Context context, String email, String password) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("login_name", URLEncoder.encode(email));
        param.put("password", URLEncoder.encode(password));
        // Login uses the getHttpRequestWithHeader overload with LOGIN_URL and no format or method
        // name; the false flag and the HttpUriRequest result type leave the request type to that
        // helper.
        HttpUriRequest request = getHttpRequestWithHeader(context, ServiceProtocolBasic.LOGIN_URL, param, null, null,
                false);
        // The data-version header is added here because the helper call does not take it as an
        // argument, matching the value the private builders send.
        request.addHeader("GjData-Version", "1.0");
        return request;
    }

    /**
     * 给sourceId标记的信息投票
     *
     * @param context
     * @param sourceId
     * @param choose
     * @param explain
     * @return
     */
    public static HttpPost getVotePostRequest(Context context, String sourceId, String choose, String explain, String webVersion) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uniqueId", URLEncoder.encode(sourceId));
        params.put("phone", URLEncoder.encode(choose));
        params.put("description", URLEncoder.encode(explain));
        if (!TextUtils.isEmpty(webVersion)) {
            params.put("SeqID", URLEncoder.encode(webVersion));
        }

        // The vote is the one request here that uses the "bin" format tag; the choose value is
        // sent under the key phone and explain under description.
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "bin", "VotePost", true);
        return request;
    }

    /**
     * getActionRequest.
     *
     * @param context      请求上下文
     * @param jsonArgs     请求参数
     * @param isGetAdver   boolean.是否需要启动页数据
     * @return
     */
    public static HttpPost getActionRequest(Context context, String jsonArgs, boolean isGetAdver) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonArgs", URLEncoder.encode(jsonArgs));
        // The flag picks the server interface name: GetAdver when start-page data is wanted,
        // GetAdverByCategory otherwise.
        if (isGetAdver) {
            params.put("interface", URLEncoder.encode("GetAdver"));
        } else {
            params.put("interface", URLEncoder.encode("GetAdverByCategory"));
        }
        // Ad requests go to NEW_BASE_URL with the plain "json" format and no method name, so the
        // interface parameter above is what names the operation.
        return (HttpPost) getHttpRequestWithHeader(context, ServiceProtocolBasic.NEW_BASE_URL, params, "json",
                null, true);
    }

    /**
     * 获取二手车模板数据
     *
     * @param context
     * @param gjCityId
     * @param versions
     * @return
     */
    public static HttpPost getSecondhandTagRequest(Context context, int categoryId, int gjCityId, String versions) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityScriptIndex", URLEncoder.encode(String.valueOf(gjCityId)));
        params.put("categoryId", URLEncoder.encode(String.valueOf(categoryId)));
        // versions is optional; a null or empty string omits it.
        if (null != versions && versions.length() > 0) {
            params.put("versions", URLEncoder.encode(versions));
        }
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetLastTags", true);
        return request;
    }

    /**
     * 反馈意见
     *
     * @return
     */
    public static HttpUriRequest getFeedbackOpinionRequest(Context context, String act, String type, String contents, String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act", URLEncoder.encode(act));
        if (null != type && type.length() > 0) {
            params.put("type", URLEncoder.encode(type));
        }
        if (null != contents && contents.length() > 0) {
            params.put("contents", URLEncoder.encode(contents));
        }
        if (null != phone && phone.length() > 0) {
            params.put("phone", URLEncoder.encode(phone));
        }
        // The login id comes from IMDataHelper using the application context and is put in
        // unencoded, even when it is null.
        String loginId = IMDataHelper.getUserID(GJApplication.getContext());
        params.put("loginId", loginId);
        // The false flag goes with the HttpUriRequest cast; this is the only map-based factory
        // here besides the car lookups that passes false.
        HttpUriRequest request = (HttpUriRequest) getHttpRequestWithHeader2(context, params, "json2", "YJJY", false);
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * 获取置顶的时候需要的参数
     *
     * @param context
     * @param postId
     * @return
     */
    public static HttpUriRequest getTopConditionRequest(Context context, String postId, String cityId, int mainCategoryIndex, int categoryIndex) {
        Map<String, String> params = new HashMap<String, String>();
        // postId and cityId are pasted into the JSON without quotes, so they must already be valid
        // JSON numbers: postId "88", cityId "12", categories 2 and 5 give
        // {"post_id":88,"city_id":12,"categoryId":2,"majorCategoryScriptIndex":5}.
        params.put("jsonArgs", URLEncoder.encode("{\"post_id\":" + postId + ",\"city_id\":" + cityId + ",\"categoryId\":" + mainCategoryIndex + ",\"majorCategoryScriptIndex\":" + categoryIndex + "}"));
        HttpUriRequest request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetTradingStickyOption", true);
        return request;
    }

    /**
     * 获取支付需要的参数
     *
     * @param context
     * @param map
     * @return
     */
    public static HttpUriRequest getCreateStickyOrderRequest(Context context, HashMap map) {
        Map<String, String> params = new HashMap<String, String>();
        StringBuilder builder = new StringBuilder();
        // A null map leaves the builder empty, so jsonArgs is sent as an empty string rather than
        // as "{}".
        if (map != null) {
            Set<String> keySet = map.keySet();
            builder.append("{");
            for (String key : keySet) {
                if (key != null) {
                    // Entries whose value is null are skipped, and each kept pair is written as
                    // "key":"value", followed by a comma.
                    if (map.containsKey(key) && map.get(key) != null) {
                        builder.append("\"" + key + "\":");
                        builder.append("\"" + map.get(key) + "\"");
                        builder.append(",");
                    }
                }
            }
            // Removes the trailing comma only when at least one pair was written; for an empty map
            // the builder holds just "{" and the result becomes "{}".
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append("}");
        }
        // The JSON text is built in HashMap iteration order, so the key order in jsonArgs is not
        // fixed between runs.
        params.put("jsonArgs", URLEncoder.encode(builder.toString()));
        HttpUriRequest request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "CreateStickyOrder", true);
        return request;
    }


    /**
     * 获取订单状态
     *
     * @param context
     * @param orderId
     * @param notice_url
     * @return
     */
    public static HttpUriRequest getTradingStickyInfoRequest(Context context, String orderId, String notice_url) {
        Map<String, String> params = new HashMap<String, String>();
        // order_id is inserted as a bare JSON value and notice_url as a quoted string, e.g.
        // {"order_id":123,"notice_url":"..."}.
        params.put("jsonArgs", URLEncoder.encode("{\"order_id\":" + orderId + ",\"notice_url\":\"" + notice_url + "\"}"));
        HttpUriRequest request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetTradingStickyInfo", true);
        return request;
    }

    /**
     * 获取今日已售数量
     *
     * @return
     */
    public static HttpUriRequest getTradingStickyInfoRequest(Context context, int gjCategroyId, int gjMajorCateGoryId, String gjCityId) {
        Map<String, String> params = new HashMap<String, String>();
        // city_id is copied without quotes, so gjCityId must be numeric text; the two category
        // numbers are written as JSON integers.
        params.put("jsonArgs", URLEncoder.encode("{\"city_id\":" + gjCityId + ",\"categoryId\":" + gjCategroyId + ",\"majorCategoryScriptIndex\":" + gjMajorCateGoryId + "}"));
        HttpUriRequest request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "GetStickyPostAvgPv", true);
        return request;
    }

    /***
     *职位详情：查询投递简历信息
     *
     * @param context
     * @param userId
     * @param uuids
     * @return
     */
    public static HttpPost getJobDeliverRecordRequest(Context context, String userId, String uuids) {
        Map<String, String> params = new HashMap<String, String>();
        // Neither user_id nor puid_info is URL-encoded, so both reach the helper exactly as the
        // caller passed them.
        params.put("user_id", userId);
        params.put("puid_info", uuids);
        HttpPost request = (HttpPost) getHttpRequestWithHeader2(context, params, "json2", "WantedDeleteUserDeliveryResumes", true);
        return request;
    }

}
