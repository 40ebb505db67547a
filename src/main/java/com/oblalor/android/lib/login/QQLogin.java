/*
 * Runs a QQ OAuth login from a GJActivity and reports the outcome to a QQLoginListener.
 * loginQQToGanji opens the Tencent login page, and the result comes back as a broadcast.
 * registerReceiver must therefore be called before it, and unregisterReceiver when done. On
 * receipt, the access token is exchanged for an open id and then for user info. The nickname cut
 * out of the user info text is passed, with the token and open id, to onSuccessComplete. Each
 * failure or cancel along the chain calls onFail.
 */
package com.oblalor.android.lib.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.oblalor.android.common.GJActivity;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class QQLogin {

    /**
     * Comma-separated permissions requested during login.
     */
    private static final String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
    private static final String qqAppid = "YOUR_QQ_APP_ID";
    private static final String CALLBACK = "auth://tauth.qq.com/";
    
    /**
     * Starts null and is set from the openid response, so a later loginQQToGanji passes the last
     * open id obtained.
     */
    private String mOpenId;
    private GJActivity mActivity;
    private QQLoginListener mQQLoginListener;
    private AuthReceiver mAuthReceiver;
    
    public QQLogin(GJActivity activity, QQLoginListener qqLoginListener) {
        mActivity = activity;
        mQQLoginListener = qqLoginListener;
    }
    
    public void registerReceiver() {
        mAuthReceiver = new AuthReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.auth.BROWSER");
        // Only this app's own auth page may deliver the token: other apps' broadcasts are refused.
        if (Build.VERSION.SDK_INT >= 33) {
            mActivity.registerReceiver(mAuthReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33, senders must hold this package's AUTH permission.
            mActivity.registerReceiver(mAuthReceiver, intentFilter, mActivity.getPackageName() + ".permission.AUTH", null);
        }
    }
    
    public void loginQQToGanji() {
        // Returns at once; the outcome arrives through AuthReceiver.
        TencentOpenAPI2.logIn(mActivity, mOpenId, scope, qqAppid, "_self", CALLBACK, null, null);
    }
    
    public class AuthReceiver extends BroadcastReceiver {
        @Override 
        public void onReceive(final Context context, Intent intent) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	mActivity.showProgressDialog("账号登录中...", true);
                }
            });
            
            Bundle bundle = intent.getExtras();
            final String accessToken = bundle.getString("access_token");

            String error = bundle.getString("error");
                 
            // The token and the error are checked independently. If both are present, the open id
            // chain starts and the check below also calls onFail.
            if(accessToken != null) {
                TencentOpenAPI.openid(accessToken, new Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        OpenId openidVal = (OpenId)object;
                        // Stored in the outer field, so it outlives this callback and is reused by
                        // loginQQToGanji.
                        mOpenId = openidVal.getOpenId();
                        if (accessToken != null && mOpenId != null) {
                            TencentOpenAPI.userInfo(accessToken, qqAppid, mOpenId, new Callback() {
                                @Override
                                public void onSuccess(Object object) {
                                  if (object != null) {
                                      String userInfo = object.toString();
                                      if (userInfo != null && userInfo.length() > 0) {
                                          try {
                                              // Takes the text between "nickname:" and "icon_30:".
                                              // For example, "nickname:Tom,icon_30:x" gives start
                                              // 9 and end 13, so "Tom,". If "icon_30:" is absent,
                                              // the end index is -1, substring throws, and the
                                              // catch reports onFail.
                                              String nickname = userInfo.substring(userInfo.indexOf("nickname:") + 9, userInfo.indexOf("icon_30:"));  
                                              if (nickname != null && nickname.length() > 0) {
                                                  mQQLoginListener.onSuccessComplete(accessToken, mOpenId, "qq", nickname);
                                              } else {
                                                  mQQLoginListener.onFail();
                                              }
                                          } catch(Exception e) {
                                              mQQLoginListener.onFail();
                                          }
                                      } else {
                                          mQQLoginListener.onFail();
                                      }
                                  } else {
                                      mQQLoginListener.onFail();
                                  }
                                }
                                
                                @Override
                                public void onFail(int rCode, String msg) {
                                    // 响应错误
                                    mQQLoginListener.onFail();
                                }
                                
                                @Override
                                public void onCancel(int arg0) { 
                                    // 取消
                                    mQQLoginListener.onFail();
                                }
                            });
                        } else {
                            mQQLoginListener.onFail();
                        }
                    }
                    
                    @Override
                    public void onFail(int rCode, String msg) {
                        // 响应错误
                        mQQLoginListener.onFail();
                    }
                    
                    @Override
                    public void onCancel(int arg0) { 
                        // 取消
                        mQQLoginListener.onFail();
                    }
                });
            }
            
            // Reported apart from the token path, so onFail can come from here even while the open
            // id request is still running.
            if (error != null) {
                mQQLoginListener.onFail();
            }
        }
    }    

    public void unregisterReceiver() {
        // Null when registerReceiver was never called, in which case nothing is unregistered.
        if (mAuthReceiver != null) {
            mActivity.unregisterReceiver(mAuthReceiver);
        }
    }
    
    public interface QQLoginListener {
        public void onSuccessComplete(String accessToken, String openId, String appFrom, String nickName);
        public void onFail();
    }
}
