/*
 * Sorts the device's current connection into one of four kinds by reading the NetworkInfo that the
 * inherited getActiveNetworkInfo returns.
 */
package com.oblalor.android.jujiabibei.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblalor.android.lib.util.NetworkUtil;

/**
 * The program's name for lib.util.NetworkUtil, plus the kind of the current connection.
 */
public class SLNetworkUtil extends NetworkUtil {

    public enum NetworkConnectType {
        NONE, WIFI, MOBILE, OTHER
    }

    public static NetworkConnectType getNetworkConnectType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A missing network and one that exists but is not connected both give NONE, so callers
        // get a single answer for being offline.
        if (info == null || !info.isConnected()) {
            return NetworkConnectType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkConnectType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkConnectType.MOBILE;
            // Any other connected type, such as Ethernet or Bluetooth, is reported as OTHER.
            default:
                return NetworkConnectType.OTHER;
        }
    }
}
