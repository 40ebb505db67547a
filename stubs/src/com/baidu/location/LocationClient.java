/*
 * Stand-in for the Baidu location SDK LocationClient, written for this project because that SDK
 * (and a device to locate) cannot be had here. The position comes from the system property
 * sl.location, "lat,lng" (default 39.915,116.404, inside Beijing), reported as a network fix
 * (type 161). start() and requestLocation() each report once, on the main thread, to the listeners
 * registered by then; stop() ends reporting. A malformed setting is reported as no fix (type 62).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    public static final String LOCATION_PROPERTY = "sl.location";
    public static final String DEFAULT_LOCATION = "39.915,116.404";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile boolean mStarted;

    public LocationClient(Context context) {
    }

    /**
     * No key service here: any key is taken.
     */
    public void setAK(String key) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        mStarted = true;
        report();
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing unless started.
     */
    public void requestLocation() {
        if (mStarted) {
            report();
        }
    }

    private void report() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                BDLocation location = readLocation();
                for (BDLocationListener listener : mListeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static BDLocation readLocation() {
        String value = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION);
        try {
            String[] latlng = value.split(",");
            return new BDLocation(Double.parseDouble(latlng[0].trim()),
                    Double.parseDouble(latlng[1].trim()), BDLocation.TypeNetWorkLocation);
        } catch (RuntimeException e) {
            return new BDLocation(0, 0, BDLocation.TypeCriteriaException);
        }
    }
}
