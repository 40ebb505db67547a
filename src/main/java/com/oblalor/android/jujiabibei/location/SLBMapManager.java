/*
 * Holds one process-wide Baidu map engine, created lazily and initialised with the app key from
 * settings. Callers run initEngineManager before using map features; it creates and starts the
 * engine once, and on later calls retries init only while earlier attempts failed. start and stop
 * pause or resume the engine and do nothing until it exists. MyGeneralListener receives the
 * engine's network and key-permission results and only logs them.
 */
package com.oblalor.android.jujiabibei.location;

import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.SLAppSettings;
import com.oblalor.android.jujiabibei.utils.SLLog;

public class SLBMapManager {

    private static SLBMapManager sInstance;
    /**
     * True only after init has succeeded; this flag gates the retry branch in initEngineManager.
     */
    private boolean mIsInited = false;
    private BMapManager mBMapManager;
    private String mAppKey;

    private SLBMapManager() {
        mAppKey = SLAppSettings.BAIDU_MAP_APPKEY;
    }

    public static SLBMapManager getInstance() {
        if (sInstance == null) {
            sInstance = new SLBMapManager();
        }
        return sInstance;
    }

    /**
     * 初始化引擎服务
     */
    public boolean initEngineManager() {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(GJApplication.getContext());

            mIsInited = mBMapManager.init(mAppKey, new MyGeneralListener());
            if (!mIsInited) {
                Toast.makeText(GJApplication.getContext(), "百度地图初始化错误!",
                        Toast.LENGTH_LONG).show();
            } else {
                mBMapManager.start();
            }
        } else if(!mIsInited){
            mIsInited = mBMapManager.init(mAppKey, new MyGeneralListener());
            if (!mIsInited) {
                Toast.makeText(GJApplication.getContext(), "百度地图初始化错误!",
                        Toast.LENGTH_LONG).show();
            } else {
                mBMapManager.start();
            }
        }
        return mIsInited;

    }

    public void start(){
        if (mBMapManager != null) {
            mBMapManager.start();
        }
    }

    public void stop(){
        if (mBMapManager != null) {
            mBMapManager.stop();
        }
    }

    public static void destroy(){

    }

    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {
            // Only codes 2 and 3 produce a log line; other network states are ignored.
            if (iError == 2) {
                SLLog.d("ganji", "您的网络出错啦！");
            } else if (iError == 3) {
                SLLog.d("ganji", "输入正确的检索条件！");
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            if (iError != 0) {
                // 授权Key错误：
                SLLog.d("ganji",
                        "请输入正确的授权Key,并检查您的网络连接是否正常！error: "
                                + iError);
            } else {
                SLLog.d("ganji", "key认证成功");
            }
        }
    }

}
