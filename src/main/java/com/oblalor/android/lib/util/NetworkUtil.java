package com.oblalor.android.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.oblalor.android.GJApplication;

import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isUsingMobileNetwork() {
        NetworkInfo info = getActiveNetworkInfo(GJApplication.getContext());
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * A mobile WAP access point (extra info such as "cmwap") only reaches the web through the
     * carrier proxy that the system reports, so the client is routed through it. Every other
     * network connects directly.
     */
    public static void setupNetwork(Context context, DefaultHttpClient client) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null
                && info.getExtraInfo().toLowerCase(Locale.US).contains("wap")) {
            String host = Proxy.getDefaultHost();
            if (host != null && host.length() > 0) {
                ConnRouteParams.setDefaultProxy(client.getParams(), new HttpHost(host, Proxy.getDefaultPort()));
            }
        }
    }

    /**
     * Null when there is no context, no connectivity service or no active network.
     */
    protected static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
