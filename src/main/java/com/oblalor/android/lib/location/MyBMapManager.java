/*
 * Holds one process-wide map SDK manager, created on first use, and counts start and stop calls so
 * that several location tasks can share it. The underlying start runs only when the count is zero.
 * The underlying stop runs only when the count falls back to zero, and extra stop calls leave the
 * count at zero. getBMapManager initializes the instance with the app key and a listener that logs
 * network and permission states.
 */
package com.oblalor.android.lib.location;

import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.DLog;

/**
 * 在百度的MapActivity启动前，就可以先取定位
 * 
 */
public class MyBMapManager extends BMapManager {

    private static MyBMapManager sBMapManager;

    /**
     * Number of start calls not yet matched by a stop. It is read and written only under the
     * instance lock.
     */
    private int mStartCount;

    /**
     * Synchronized on the class, so concurrent first calls create and initialize only one
     * instance.
     */
    public synchronized static MyBMapManager getBMapManager() {
        if (sBMapManager == null) {
            sBMapManager = new MyBMapManager(GJApplication.getContext());
            sBMapManager.init(AppSettings.BAIDU_MAP_APPKEY, new MyGeneralListener());
        }
        return sBMapManager;
    }

    public static void destoryBMapManager() {
    }

    public MyBMapManager(Context context) {
        super(context);
    }

    @Override
    public synchronized boolean start() {
        if (mStartCount == 0) {
            super.start();
        }
        mStartCount++;
        return true;
    }

    @Override
    public synchronized boolean stop() {
        // For example, after two starts, the first stop takes the count from 2 to 1 and keeps the
        // SDK running. The second takes it to 0 and calls super.stop. A third goes to -1 and is
        // reset to 0 without stopping again.
        mStartCount--;
        if (mStartCount < 0) {
            mStartCount = 0;
        } else if (mStartCount == 0) {
            super.stop();
        }
        return true;
    }

    private static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            DLog.e("BMap", "MKGeneralListener.onGetNetworkState: " + iError);
        }

        @Override
        public void onGetPermissionState(int iError) {
            DLog.e("BMap", "MKGeneralListener.onGetPermissionState: " + iError);
            if (iError == 300) {
                // 授权Key错误：
                DLog.e("BMap", "BMapManager 授权失败");
            }
        }

    }
}
