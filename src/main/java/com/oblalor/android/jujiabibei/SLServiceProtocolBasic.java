package com.oblalor.android.jujiabibei;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.datamodel.SLRequestHeader;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.utils.SLLog;

import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * Builds the requests to the backend: the URL, the common headers (who and what is asking, and
 * the operation in the "interface" header) and the arguments.
 */
public class SLServiceProtocolBasic {

    private static final String TAG = "SLServiceProtocolBasic";

    /**
     * Root of every endpoint, from the system property sl.server.url (default: the server
     * stand-in on this machine).
     */
    public static String SERVER_URL = System.getProperty("sl.server.url", "http://127.0.0.1:8930");
    /** Data operations. */
    public static String NEW_BASE_URL = SERVER_URL + "/datashare/";
    /** Phone codes, login and auto login. */
    public static String LOGIN_URL = SERVER_URL + "/user/";
    /** Notices. */
    public static String PUSH_URL = SERVER_URL + "/push/";

    /**
     * params are joined as k1=v1&k2=v2 with the values as given (callers encode them); see the
     * String overload.
     */
    public static HttpUriRequest getHttpRequestWithHeader(Context context, String url, Map<String, String> params,
            String contentFormat, String interfaceName, boolean isPost) {
        StringBuilder args = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (args.length() > 0) {
                    args.append('&');
                }
                args.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return getHttpRequestWithHeader(context, url, args.toString(), contentFormat, interfaceName, isPost);
    }

    /**
     * isPost gives an HttpPost with args as its UTF-8 form body, otherwise an HttpGet of url?args.
     * contentFormat and interfaceName are sent as the headers "contentformat" and "interface"
     * when not null.
     */
    public static HttpUriRequest getHttpRequestWithHeader(Context context, String url, String args,
            String contentFormat, String interfaceName, boolean isPost) {
        HttpUriRequest request;
        if (isPost) {
            HttpPost post = new HttpPost(url);
            if (!TextUtils.isEmpty(args)) {
                try {
                    StringEntity entity = new StringEntity(args, "UTF-8");
                    entity.setContentType("application/x-www-form-urlencoded");
                    post.setEntity(entity);
                } catch (Exception e) {
                    // UTF-8 is always there (older HttpClient versions declare a checked exception)
                    SLLog.e(TAG, e);
                }
            }
            request = post;
        } else {
            if (!TextUtils.isEmpty(args)) {
                url = url + (url.indexOf('?') < 0 ? '?' : '&') + args;
            }
            request = new HttpGet(url);
        }
        addCommonHeaders(context, request);
        if (contentFormat != null) {
            request.addHeader("contentformat", contentFormat);
        }
        if (interfaceName != null) {
            request.addHeader("interface", interfaceName);
        }
        return request;
    }

    /**
     * The same for the data endpoint NEW_BASE_URL; params may be null.
     */
    public static HttpUriRequest getHttpRequestWithHeader2(Context context, Map<String, String> params,
            String contentFormat, String interfaceName, boolean isPost) {
        return getHttpRequestWithHeader(context, NEW_BASE_URL, params, contentFormat, interfaceName, isPost);
    }

    /**
     * customerId, clientAgent, versionId and model always; userId (the device id), Token (when a
     * user is logged in), agency and clientTest when not empty.
     */
    private static void addCommonHeaders(Context context, HttpUriRequest request) {
        SLRequestHeader header = SLDataCore.getInstance().getRequestHeader(context);
        request.addHeader("customerId", header.customerId);
        request.addHeader("clientAgent", header.clientAgent);
        request.addHeader("versionId", header.versionId);
        request.addHeader("model", header.model);
        addIfNotEmpty(request, "userId", SLDataCore.getUUID(context));
        SLUser user = SLDataCore.getSLUser();
        if (user != null) {
            addIfNotEmpty(request, "Token", user.token);
        }
        addIfNotEmpty(request, "agency", header.agency);
        addIfNotEmpty(request, "clientTest", header.clientTest);
    }

    private static void addIfNotEmpty(HttpUriRequest request, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            request.addHeader(name, value);
        }
    }
}
