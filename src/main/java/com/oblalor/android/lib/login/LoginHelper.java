/*
 * Reads the saved login token from private shared preferences. Also defines the callback through
 * which a login result is reported as a boolean.
 */
package com.oblalor.android.lib.login;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginHelper {
    public static interface LoginCompleteListener {
        /**
         * Receives true when the login succeeded.
         */
        public void onLoginComplete(boolean isLoginSuc);
    }
    /**
     * 用户信息,包括token,loginStatus
     */
    public static final String PREF_USER_INFO = "userinfo";
    /**
     * 用户登录信息,username,useremail,userphone
     */
    public static final String PREF_LOGIN_INFO = "LOGININFO";

    public static String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
        // Returns an empty string when no "Token" entry has been saved.
        return pref.getString("Token", "");
    }

}
