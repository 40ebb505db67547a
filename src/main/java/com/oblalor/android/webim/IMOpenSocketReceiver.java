/*
 * Starts, restarts or stops the shared IMNetwork socket in response to open and close broadcasts.
 * An open request with no customer id, or with this app's CUSTOMER_ID, always ends with a new
 * socket. A request naming another customer only restarts a socket that is already connected and
 * whose login id matches the current login.
 */
package com.oblalor.android.webim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.constant.IActionLib;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.util.DLog;

public class IMOpenSocketReceiver extends BroadcastReceiver {
	public static final String KEY_CUSTOMER_ID = "customer_id";
	public static final String KEY_LOGIN_ID = "login_id";

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		DLog.w("IMNetwork", "IMOpenSocketReceiver received: "
				+ action);

		if (action.equals(IActionLib.ACTION_OPEN_SOCKET)) {

			final String customerId = intent.getStringExtra(KEY_CUSTOMER_ID);
			final String loginId = intent.getStringExtra(KEY_LOGIN_ID);
			// The socket is closed first when it is connected, so an open request restarts a live
			// socket. An open request that fails both checks, for example one with a missing or
			// different login id, is ignored.
			if (customerId == null
					|| customerId.equals(GJApplication.CUSTOMER_ID)) {
				if (IMNetwork.getInstance().isConnected()) {
					IMNetwork.getInstance().closeSocket();
				}
				IMNetwork.getInstance().openSocket();

			} else if (loginId != null &&
					loginId.equals(LoginHelper.getLoginId(context))
					&& IMNetwork.getInstance().isConnected()) {
				IMNetwork.getInstance().closeSocket();
				IMNetwork.getInstance().openSocket();
			}

		} else if (action.equals(IActionLib.ACTION_CLOSE_SOCKET)) {
			IMNetwork.getInstance().closeSocket();
		}
	}
}
