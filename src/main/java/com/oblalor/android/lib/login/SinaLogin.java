/*
 * Runs a Weibo single sign-on login from a GJActivity and reports the outcome to a
 * SinaLoginListener. loginSinaToGanji starts authorization through an SsoHandler, and
 * getSsoHandler exposes that handler so the activity can pass its result back. Once authorization
 * completes, the token, expiry and uid are used to request the user's profile. The profile's
 * screen_name becomes the nickname given to onSuccessComplete, along with the token and uid.
 * Errors, cancels and exceptions at either step call onFail.
 */
package com.oblalor.android.lib.login;

import android.os.Bundle;

import com.oblalor.android.common.GJActivity;
import com.oblalor.android.sina.SinaShare;
import com.oblalor.android.sina.UsersAPI;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class SinaLogin {

    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    public final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog";
    
    /**
     * Stays 0 if the authorization bundle carries no uid. That 0 is then used for the profile
     * request and reported as the id.
     */
    private long uid = 0;
    /**
     * Written by AuthDialogListener and read later by mRequestListener, so the profile result is
     * reported with the token from the latest authorization.
     */
    private String accessToken;
    
    private SsoHandler mSsoHandler;
    private GJActivity mActivity;
    private SinaLoginListener mSinaLoginListener;

    public SinaLogin(GJActivity activity, SinaLoginListener sinaLoginListener) {
        mActivity = activity;
        mSinaLoginListener = sinaLoginListener;
    }

    public void loginSinaToGanji() {
        Weibo mWeibo = Weibo.getInstance(SinaShare.APP_KEY, REDIRECT_URL, SCOPE);

        // Each call replaces the previous handler, so getSsoHandler returns the one from the
        // latest login.
        mSsoHandler = new SsoHandler(mActivity, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener(), null);
    }

    /**
     * Null until loginSinaToGanji has run.
     */
    public SsoHandler getSsoHandler() {
        return mSsoHandler;
    }

    private class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            accessToken = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String uidStr = values.getString("uid");
            if (uidStr != null) {
                uid = Long.parseLong(uidStr);
            }

            Oauth2AccessToken mAccessToken = new Oauth2AccessToken();
            mAccessToken.setToken(accessToken);
            mAccessToken.setExpiresIn(expires_in);
            UsersAPI uapi = new UsersAPI(mAccessToken);
            // The profile result arrives in mRequestListener, not here.
            uapi.show(uid, mRequestListener);
        }

        @Override
        public void onError(WeiboDialogError e) {
            mSinaLoginListener.onFail();
        }

        @Override
        public void onCancel() {
            mSinaLoginListener.onFail();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            mSinaLoginListener.onFail();
        }
    };

    private RequestListener mRequestListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            // 解析json
            try {
                JSONObject userInfo = new JSONObject(response);
                // getString throws when screen_name is absent. The catch reports that as onFail,
                // and an unparsable response is handled the same way.
                String nickName = userInfo.getString("screen_name");
                if (nickName != null && nickName.length() > 0) {
                    // The uid goes in the openId slot as its decimal string, so 12345 becomes
                    // "12345".
                    mSinaLoginListener.onSuccessComplete(accessToken, uid + "", "sina", nickName);
                } else {
                    mSinaLoginListener.onFail();
                }
            }
            catch (Exception e) {
                mSinaLoginListener.onFail();
            }
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS) {
        }

        @Override
        public void onIOException(IOException e) {
            mSinaLoginListener.onFail();
        }

        @Override
        public void onError(WeiboException e) {
            mSinaLoginListener.onFail();
        }

    };
    
    public interface SinaLoginListener {
        public void onSuccessComplete(String accessToken, String openId, String appFrom, String nickName);
        public void onFail();
    }
}
