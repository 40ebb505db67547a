/*
 * Stand-in for the Baidu map SDK 2.x BMapManager, written for this project because that SDK cannot
 * be had here. There is no map engine and no key service: init always succeeds and reports the key
 * as accepted unless it is empty; start and stop have nothing to run.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class BMapManager {

    public static final int PERMISSION_KEY_ERROR = 300;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BMapManager(Context context) {
    }

    /**
     * Returns true. As with the real engine, the key state reaches the listener later, on the main
     * thread.
     */
    public boolean init(String key, final MKGeneralListener listener) {
        final int state = TextUtils.isEmpty(key) ? PERMISSION_KEY_ERROR : 0;
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetPermissionState(state);
                }
            });
        }
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }
}
