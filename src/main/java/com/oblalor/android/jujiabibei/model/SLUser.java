/*
 * Serializable login record: ids, name, session ids, token and credit as strings, plus nested
 * SLUserInfo counters. isPhone is a String rather than a boolean, so checks on it compare text.
 * toString prints the nested SLUserInfo through that class's own toString.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLUser implements Serializable {

    public static final long serialVersionUID = -4899452726203839401L;

    public String loginId;
    public String loginName;
    public String isPhone;
    public String wapSessionId;
    public String credit;
    public String sessionId;
    public String token;

    public SLUserInfo userInfo;

    @Override
    public String toString() {
        return "SLUser{" +
                "loginId='" + loginId + '\'' +
                ", loginName='" + loginName + '\'' +
                ", isPhone='" + isPhone + '\'' +
                ", wapSessionId='" + wapSessionId + '\'' +
                ", credit='" + credit + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", token='" + token + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }
}
