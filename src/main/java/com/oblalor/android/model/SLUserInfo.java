/*
 * Serializable set of account counters. All seven are ints that are zero until assigned, and
 * toString prints all of them.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLUserInfo implements Serializable {
	public static final long serialVersionUID = -4899452726203839400L;

	public int account, postNum, favoriteNum, remainResumeNum, housingBack,
			fuwuDian, interviewUnreadCount;

	@Override
	public String toString() {
		return "SLUserInfo{" + "account=" + account + ", postNum=" + postNum
				+ ", favoriteNum=" + favoriteNum
				+ ", remainResumeNum=" + remainResumeNum
				+ ", housingBack=" + housingBack + ", fuwuDian="
				+ fuwuDian + ", interviewUnreadCount="
				+ interviewUnreadCount + '}';
	}
}
