/*
 * Builds the HttpUriRequest of a RequestEntry from an interface name, an endpoint URL, a POST
 * flag, parameters and extra headers. Callers fill these through the public fields and add
 * methods, then build(), which ServiceClient.issueRequestEntry calls, stores the result in the
 * inherited request field.
 */
package com.oblalor.android.lib.net;

import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

/************************************************************
 * RequestEntry 的简易模式
 * 
 *  利用接口名字等信息构造 HttpUriRequest
 */
public class SimpleRequest extends RequestEntry {

    /**
     * Parameter map passed whole to ServiceProtocolBasic; a repeated key keeps only its last
     * value.
     */
    private HashMap<String, String> mParams;
    /**
     * Extra headers; a repeated key keeps its last value, and HashMap gives no fixed order when
     * they are added.
     */
    private HashMap<String, String> mHeaders;

    public String interfaceName;
    public boolean isPost = true;
    /**
     * Defaults to ServiceProtocolBasic.NEW_BASE_URL, and isPost defaults to true.
     */
    public String interfaceUrl = ServiceProtocolBasic.NEW_BASE_URL;

    public SimpleRequest() {
        mParams = new HashMap<String, String>();
        mHeaders = new HashMap<String, String>();
    }

    /********************************************************************
     * 添加请求参数
     * @param key
     * @param value
     ********************************************************************/
    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * Headers added after this call do not reach the built request unless build runs again.
     */
    public final void build() {
        this.request = onCreateHttpUriRequest();
    }

    protected HttpUriRequest onCreateHttpUriRequest() {
        HttpUriRequest request = ServiceProtocolBasic
                .getHttpRequestWithHeader(GJApplication.getContext(), interfaceUrl, mParams, "json2", interfaceName, isPost);
        // Extra headers are appended with addHeader after the protocol's own, so a header with the
        // same name appears twice rather than replacing the first.
        addExtraHeaders(request);
        return request;
    }

    protected void addExtraHeaders(HttpUriRequest request) {
        if(mHeaders != null)
        for (Map.Entry<String,String> entry : mHeaders.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }
}
