/*
 * Adapts SLLocManager callbacks to a Handler: each listener method is final and only posts a
 * message, and handleMessage then calls the matching abstract *2 method on the thread of the
 * handler's Looper. The manager may call back from its timeout Timer thread or a network callback
 * thread. Subclasses implement the *2 methods, which can update UI when the handler belongs to the
 * main thread.
 */
package com.oblalor.android.jujiabibei.location;

import android.os.Handler;
import android.os.Message;

public abstract class SLRequestLocationHandler extends Handler implements
		SLLocManager.RequestLocationListener {

	private static final int MSG_UNAVAILABLE = 1;
	private static final int MSG_OBTAINED = 2;
	private static final int MSG_PARSE_ERROR = 3;
	private static final int MSG_TIMEOUT = 4;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UNAVAILABLE:
			onProviderUnavailable2();
			break;
		case MSG_OBTAINED:
			onLocationObtained2((SLLocationInfo) msg.obj);
			break;
		case MSG_PARSE_ERROR:
			onParseError2(msg.arg1 == 1);
			break;
		case MSG_TIMEOUT:
			onTimeout2();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onProviderUnavailable() {
		sendEmptyMessage(MSG_UNAVAILABLE);
	}

	@Override
	public final void onLocationObtained(SLLocationInfo loc) {
		Message msg = obtainMessage(MSG_OBTAINED, loc);
		sendMessage(msg);
	}

	@Override
	public final void onParseError(boolean isNetworkError) {
		// The boolean travels as arg1, 1 for true and 0 for false, and is decoded in
		// handleMessage.
		Message msg = obtainMessage(MSG_PARSE_ERROR, isNetworkError ? 1 : 0, 0);
		sendMessage(msg);
	}

	@Override
	public final void onTimeout() {
		sendEmptyMessage(MSG_TIMEOUT);
	}

	public abstract void onProviderUnavailable2();

	public abstract void onLocationObtained2(SLLocationInfo loc);

	public abstract void onParseError2(boolean isNetworkError);

	public abstract void onTimeout2();

}
