/*
 * Holds one HTTP request together with its settings and its outcome. The settings are the request
 * itself, its type, priority, listener and user data. The outcome fields are the response,
 * statusCode, statusMessage and responseErrorCode. Entries sort by ascending priority through
 * compareTo. reset clears the status and response but keeps the request and its settings.
 */
package com.oblalor.android.lib.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * <p/>
 * HTTP请求对象的封装
 */
public class RequestEntry implements Comparable<RequestEntry> {

    /**
     * common request for get or post
     */
    public static final int REQUEST_TYPE_NORMAL = 0;
    /**
     * user register
     */
    public static final int REQUEST_TYPE_USER_REGISTER = 1;

    /**
     * error when encoding post body
     */
    public static final String NETWORK_MESSAGE_ERROR_WHEN_ENCODING_POST_BODY = "发送数据编码失败，请稍后重试";
    /**
     * can't connect to server
     */
    public static final String NETWORK_MESSAGE_CONNECTION_ERROR = "网络连接失败，请稍后重试";
    /**
     * server can't handle request now
     */
    public static final String NETWORK_MESSAGE_SERVER_UNAVAILABLE = "服务器暂时不可用，请稍后重试";
    /**
     * connect to server time out
     */
    public static final String NETWORK_MESSAGE_CONNECTION_TIMEOUT = "网络连接超时，请稍后重试";
    /**
     * the response msg is 304
     */
    public static final String NETWORK_MESSAGE_NOT_MODIFIED = "没有新数据";
    /**
     * 请求成功
     */
    public static final String NETWORK_MESSAGE_OK = "成功";
    public static final String NETWORK_MESSAGE_UNKNOWN_ERROR = "发生未知错误，请稍后重试";

    /**
     * Numeric statuses that sit beside the NETWORK_MESSAGE_* strings of the same name.
     */
    public static final int NETWORK_STATUS_ERROR_WHEN_ENCODING_POST_BODY = -1;
    public static final int NETWORK_STATUS_OK = 0;
    /**
     * can't connect to server
     */
    public static final int NETWORK_STATUS_CONNECTION_ERROR = 1;
    /**
     * server can't handle request now
     */
    public static final int NETWORK_STATUS_SERVER_UNAVAILABLE = 2;

     /**
     * connect to server time out
     */
    public static final int NETWORK_STATUS_CONNECTION_TIMEOUT = 3;
    public static final int NETWORK_STATUS_NOT_MODIFIED = 5;
    public static final int NETWORK_STATUS_UNKNOWN_ERROR = 6;
    /**
     * The priority given by the two-argument constructor.
     */
    public static final int DEFAULT_PRIORITY = 100;
    /**
     * user logout
     */
    public static final int REQUEST_TYPE_USER_LOGINOUT = 7;

    /**
     * The only field compareTo reads; a smaller value sorts earlier.
     */
    public int priority = 0;
    public HttpUriRequest request;
    public HttpResponse response;
    public int type = 0;
    public boolean isImage = false;
    public String imageLocalPath;
    public int responseErrorCode = 0;
    public int statusCode = 0;
    public String statusMessage = "";
    public Object tag;// user defined data field
    /**
     * Volatile, so a cancel flag set on one thread is seen by another thread that reads it.
     */
    public volatile boolean isCanceled = false;
    public boolean isResource;
    public Object userData;
    public RequestListener requestListener;

    /**
     * Leaves request null, so toString fails until request is set.
     */
    public RequestEntry() {
    }

    public RequestEntry(int type, HttpUriRequest request) {
        // Uses DEFAULT_PRIORITY and no user data.
        this(type, request, DEFAULT_PRIORITY,null);
    }

    public RequestEntry(int type, HttpUriRequest request, int priority,Object userData) {
        this.type = type;
        this.request = request;
        this.priority = priority;
        this.userData = userData;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    @Override
    public int compareTo(RequestEntry another) {
        // Example: priorities 50 and 100 give 50 - 100 = -50, so the entry with priority 50 comes
        // first.
        return (priority - another.priority);
    }

    /**
     * Clears only the status message, the status code and the response. request, type, priority,
     * listener, responseErrorCode and isCanceled keep their values.
     */
    public void reset() {
        statusMessage = "";
        statusCode = 0;
        response = null;
    }

    @Override
    public String toString() {
        // Needs a non-null request; it prints the request's URI.
        return request.getURI().toString();
    }

    
}
