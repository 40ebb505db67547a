/*
 * Serializable account for a logged-in user. It holds the login id and name, a phone flag kept as
 * text, session ids, a token, credit, and nested counters in SLUserInfo.
 */
package com.oblalor.android.model;

import java.io.Serializable;

/**
 * 登录用户
 */
public class SLUser implements Serializable {
	public static final long serialVersionUID = -4899452726203839401L;

	public String loginId, loginName, isPhone, wapSessionId, credit, sessionId,
			token;
	public SLUserInfo userInfo;

	@Override
	public String toString() {
		// Includes sessionId, wapSessionId and token as they stand, and userInfo through its own
		// toString.
		return "SLUser{" + "loginId='" + loginId + '\'' + ", loginName='"
				+ loginName + '\'' + ", isPhone='" + isPhone + '\''
				+ ", wapSessionId='" + wapSessionId + '\'' + ", credit='"
				+ credit + '\'' + ", sessionId='" + sessionId + '\''
				+ ", token='" + token + '\'' + ", userInfo=" + userInfo + '}';
	}
}
