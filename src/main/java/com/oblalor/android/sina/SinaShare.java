/*
 * Shares a web page to Sina Weibo through the Weibo SDK. registerApp must run before any share,
 * because it creates the static mWeiboAPI that sendShare and reqWebpageMsg call. A caller fills
 * the public title, description, thumbnail and URL fields of a SinaShare bound to an Activity,
 * then calls sendShare, which builds a WebpageObject from those fields and sends it with a
 * transaction id.
 */
package com.oblalor.android.sina;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.ProvideMessageForWeiboRequest;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.utils.Util;

public class SinaShare {

    public static String APP_KEY = "YOUR_SINA_APP_KEY";

    public static IWeiboAPI mWeiboAPI = null;

    public String mWebpageUrl = null;
    public Bitmap mBitmap    = null;
    public String mTitle       = null;
    public String mDescription = null;
    private Activity mActivity;

    // 缓存的微博请求信息，存在时沿用其 transaction
    public static Bundle sSinaWeiboBundle = null;
    
    public static final int REQUEST_CODE_WEIBO = 765;

    /**
     * 注册微博
     */
    public static void registerApp(Context context) {
        // The API object is created once and kept in the static field, but registerApp on it runs
        // on every call.
        if (mWeiboAPI == null) {
            mWeiboAPI = WeiboSDK.createWeiboAPI(context, APP_KEY);
        }
        mWeiboAPI.registerApp();
    }

    public SinaShare(Activity activity) {
        mActivity = activity;
    }

    public void sendShare() {
        // When the Weibo app is not installed, the caller's URL is replaced by a fixed address
        // with the current time appended.
        if (!mWeiboAPI.isWeiboAppInstalled()) {
            mWebpageUrl = "http://sina.com?eet" + System.currentTimeMillis();
        }

        reqWebpageMsg();
    }

    /**
     * 第三方向第三方微博应用发送请求消息
     */
    private void reqWebpageMsg() {
        WeiboMessage weiboMsg = new WeiboMessage();
        weiboMsg.mediaObject = getWebpageObj();

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // When a cached request bundle exists, its transaction is reused; otherwise the current
        // time in milliseconds becomes the transaction.
        if (sSinaWeiboBundle != null) {
            request.transaction = new ProvideMessageForWeiboRequest(
                    sSinaWeiboBundle).transaction;
        } else {
            request.transaction = String.valueOf(System.currentTimeMillis());
        }
        request.message = weiboMsg;
        mWeiboAPI.sendRequest(mActivity, request);
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Util.generateId();
        mediaObject.title = mTitle;
        mediaObject.description = mDescription;
        // The thumbnail is optional; a null bitmap leaves the object without one.
        if (mBitmap != null) {
            mediaObject.setThumbImage(mBitmap);
        }
        mediaObject.actionUrl = mWebpageUrl;
        return mediaObject;
    }
}
