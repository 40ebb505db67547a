/*
 * Reads the saved login state from the private shared preferences file named by SL_PREF_USER_INFO.
 * Each getter opens that file and returns the stored string, or an empty string when the key is
 * absent. isLogin combines four of these getters. Whatever writes these values must use the same
 * file name and the exact keys read here.
 */
package com.oblalor.android.jujiabibei.service;

import android.content.Context;
import android.content.SharedPreferences;

public class SLLoginHelper {

    public static final String SL_PREF_LOGIN_INFO = "SL_LOGININFO";

    public static final String SL_PREF_USER_INFO = "sl_userinfo";

    /**
     * Callback that receives a single boolean result when a login finishes.
     */
    public interface LoginCompleteListener {

        public void onLoginComplete(boolean loginResult);
    }

    public static boolean isLogin(Context context) {

        String loginId = getLoginId(context);
        String loginName = getLoginName(context);

        String sessionId = getSessionId(context);
        String token = getToken(context);

        // All four values must be non-empty; for example, a stored loginId and loginName with an
        // empty token still return false, as does a fresh install where every getter returns "".
        if (loginId != null && loginId.length() > 0
                && loginName != null && loginName.length() > 0
                && sessionId != null && sessionId.length() > 0
                && token != null && token.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String getLoginId(Context context) {

        SharedPreferences preference = context.getSharedPreferences(SL_PREF_USER_INFO, Context.MODE_PRIVATE);
        String loginId = preference.getString("loginId", "");

        return loginId;
    }

    public static String getLoginName(Context context) {

        SharedPreferences preference = context.getSharedPreferences(SL_PREF_USER_INFO, Context.MODE_PRIVATE);
        String loginName = preference.getString("loginName", "");
        return loginName;
    }

    public static String getSessionId(Context context) {

        SharedPreferences preference = context.getSharedPreferences(SL_PREF_USER_INFO, Context.MODE_PRIVATE);
        String sessionId = preference.getString("sessionId", "");
        return sessionId;
    }

    public static String getToken(Context context) {

        SharedPreferences preference = context.getSharedPreferences(SL_PREF_USER_INFO, Context.MODE_PRIVATE);
        // The key is "Token" with a capital T; preference keys are case-sensitive, so a value
        // saved under "token" would not be found.
        String token = preference.getString("Token", "");
        return token;
    }
}
