/*
 * Keeps one shared BMapManager for the app and brings it up on demand. initEngineManager creates
 * the manager once with the application context, then calls init with the app key and a
 * MyGeneralListener. If init succeeds it starts the manager; if init fails it shows a Toast, and a
 * later call retries init on the same manager. start and stop pass through to the manager only
 * once it exists, and the listener logs the network and permission states it is given.
 */
package com.oblalor.android.lib.location;

import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.DLog;

/**
 * 百度地图工具类,先调用getInstance, 会保证只有一个实例, 然后再调用initEngineManager
 *
 */
public class GJBMapUtil {
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static GJBMapUtil sInstance = null;
	private BMapManager mBMapManager = null;
	/**
	 * Result of the most recent init call; while false, the next initEngineManager call runs init
	 * again instead of skipping.
	 */
	private boolean mIsInited = false;
	//the baidu map key
	private String mAppKey = AppSettings.BAIDU_MAP_APPKEY;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private GJBMapUtil() {
	}

	public static GJBMapUtil getInstance() {
		if (sInstance == null) {
			sInstance = new GJBMapUtil();
		}
		return sInstance;
	}

	/**
	 * Returns whether the manager is initialised. Example: the first call's init returns false, so
	 * a Toast shows and false is returned; the second call reuses the manager and calls init
	 * again; once init returns true, further calls skip all work and return true.
	 */
	public boolean initEngineManager() {
		// 百度地图
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(GJApplication.getContext());
			// 如果BMapManager没有初始化则初始化BMapManager
			mIsInited = mBMapManager.init(mAppKey, new MyGeneralListener());
			if (!mIsInited) {
				Toast.makeText(GJApplication.getContext(), "百度地图初始化错误!",
						Toast.LENGTH_LONG).show();
			} else {
                    // The manager is started only after init has succeeded.
                    mBMapManager.start();
            }
		}  else if (!mIsInited) {
			// 如果BMapManager没有初始化则初始化BMapManager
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

	public void start() {
	    // Does nothing before initEngineManager has created the manager.
	    if (mBMapManager != null) {
	        mBMapManager.start();
	    }
	}

    public void stop() {
        if (mBMapManager != null) {
            mBMapManager.stop();
        }
    }

    public static void destroy() {
    }

	 public static class MyGeneralListener implements MKGeneralListener {
	       @Override
	        public void onGetNetworkState(int iError) {
	         // Only codes 2 and 3 produce a log line; other values are ignored.
	         if (iError == 2) {
	            DLog.d("ganji", "您的网络出错啦！");
	         } else if (iError == 3) {
	              DLog.d("ganji", "输入正确的检索条件！");
	         }
	        }

	        @Override
	        public void onGetPermissionState(int iError) {
	             // Any nonzero code is logged together with its value; zero logs success.
	             if (iError != 0) {
	                 //授权Key错误：
	                 DLog.d("ganji", "请输入正确的授权Key,并检查您的网络连接是否正常！error: "+iError);
	             } else {
	                 DLog.d("ganji", "key认证成功");
	             }

	         }
	    }
}
