/*
 * Wraps one WeChat SDK IWXAPI instance, created with the fixed APP_ID. The wrapper checks whether
 * the app is installed, registers the app, passes an activity's intent to an event handler and
 * shares a web page link. getInstance builds the wrapper from the first Context it is given and
 * returns that same wrapper afterwards.
 */
package com.oblalor.android.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeiXinShare {

	// 微信分享相关变量

	private static WeiXinShare mInstance;

	private IWXAPI wxAPI;

	public static final String APP_ID = "YOUR_WX_APP_ID";

	public static final int THUMB_SIZE = 150;

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context passed on
	 * later calls is ignored.
	 */
	public static synchronized WeiXinShare getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new WeiXinShare(context);
		}

		return mInstance;

	}

	private WeiXinShare(Context context) {
		wxAPI = WXAPIFactory.createWXAPI(context, APP_ID, true);

	}

	public boolean isWXAppInstalled() {
		return wxAPI.isWXAppInstalled();
	}

	public Boolean registerApp() {
		return wxAPI.registerApp(APP_ID);
	}

	public void handleIntent(Activity context, IWXAPIEventHandler handler) {
		wxAPI.handleIntent(context.getIntent(), handler);
	}

	/**
	 * 分享信息到微信
	 */
	public void sendToWeiXin(String title, String content, Bitmap bmp, String url) {
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();

		WXMediaMessage localWXMediaMessage = new WXMediaMessage(
				localWXWebpageObject);
		localWXMediaMessage.title = title;
		localWXMediaMessage.description = content;

		// The thumbnail is scaled to 150x150 whatever the source aspect ratio, so a non-square
		// bitmap is distorted; bmp must be non-null.
		Bitmap localBitmap = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		localWXMediaMessage.setThumbImage(localBitmap);

		localWXWebpageObject.webpageUrl = url;

		SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		// The millisecond timestamp gives each request a distinct transaction string.
		localReq.transaction = ("appdata" + System.currentTimeMillis());
		localReq.message = localWXMediaMessage;
		localReq.scene = 0; // 发送到会话
		wxAPI.sendReq(localReq);

	}
}
