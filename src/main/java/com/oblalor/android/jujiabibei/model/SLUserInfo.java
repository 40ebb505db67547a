/*
 * Serializable set of per-account integer counters. Ints default to 0, so a field never assigned
 * reads as zero and cannot be told apart from a real zero count. toString prints each counter.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLUserInfo implements Serializable {

    public static final long serialVersionUID = -4899452726203839400L;

    public int account;
    public int postNum;
    public int favoriteNum;
    public int remainResumeNum;
    public int housingBack;
    public int fuwuDian;
    public int interviewUnreadCount;

    @Override
    public String toString() {
        return "SLUserInfo{" +
                "account=" + account +
                ", postNum=" + postNum +
                ", favoriteNum=" + favoriteNum +
                ", remainResumeNum=" + remainResumeNum +
                ", housingBack=" + housingBack +
                ", fuwuDian=" + fuwuDian +
                ", interviewUnreadCount=" + interviewUnreadCount +
                '}';
    }
}
