package com.oblalor.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.util.DLog;

/**
 * The application object. getContext() gives it to code that has no Context of its own; it is set
 * in onCreate, before any activity or service starts.
 */
public class GJApplication extends Application {

    private static final String TAG = "GJApplication";

    /** Picks the web6 data set (e.g. sl_categories_web6.json); wins over IS_TEST. */
    public static boolean IS_WEB6 = false;
    /** Picks the test data set (e.g. sl_categories_test.json). */
    public static boolean IS_TEST = false;
    /** Adds a SeqID header to every request. */
    public static boolean ENABLE_PROFILING = false;
    /** With ENABLE_PROFILING, also to image requests. */
    public static boolean ENABLE_PROFILING_IMAGE_REQUEST = false;
    /** Lets the home screen ask the server for a new version. */
    public static boolean ENABLE_UPDATE = true;
    public static String CUSTOMER_ID;
    public static String IMEI;
    /** Set by the launcher activity when it is created. */
    public static Object processGuarder;

    private static GJApplication sContext;
    private static String sAgencyId;

    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        mHandler = new Handler(Looper.getMainLooper());
        CUSTOMER_ID = getString(R.string.sl_customerId);
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            // no permission or no phone
            DLog.w(TAG, "no device id: " + e);
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static GJApplication getContext() {
        return sContext;
    }

    /**
     * Runs the action now when called on the main thread, otherwise posts it there.
     */
    public void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }

    /**
     * The distribution channel, from the application meta-data "agency" of the manifest; "" when
     * there is none.
     */
    public static String getAgencyID() {
        if (sAgencyId == null && sContext != null) {
            String agency = null;
            try {
                ApplicationInfo info = sContext.getPackageManager()
                        .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null && metaData.get("agency") != null) {
                    agency = String.valueOf(metaData.get("agency"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                DLog.e(TAG, e);
            }
            sAgencyId = agency == null ? "" : agency;
        }
        return sAgencyId == null ? "" : sAgencyId;
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeight() {
        return sContext.getResources().getDisplayMetrics().heightPixels;
    }
}
