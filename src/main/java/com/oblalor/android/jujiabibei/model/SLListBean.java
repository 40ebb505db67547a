/*
 * Serializable wrapper pairing an optional SLAdItem with price prompt text and link, and an
 * isLoginCall flag. Its only method is toString, which prints the nested ad through the ad's own
 * toString.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLListBean implements Serializable {

    public static final long serialVersionUID = -4999452726203839411L;

    public SLAdItem slAdItem;
    public String pricePrompt;
    public String priceUrl;
    //    * 是否登录才能拨打。0:不需要登录就能拨打，1：必须登录才能拨打。客户端调用拨打电话的时候，需要先调用IsLogin()接口看是否已经登陆，
    //    * 如果没有登陆，则引导登陆再跳转至拨号界面
    public int isLoginCall;

    @Override
    public String toString() {
        return "SLListBean{" +
                "pricePrompt='" + pricePrompt + '\'' +
                ", priceUrl='" + priceUrl + '\'' +
                ", isLoginCall=" + isLoginCall +
                ", slAdItem=" + slAdItem +
                '}';
    }
}
