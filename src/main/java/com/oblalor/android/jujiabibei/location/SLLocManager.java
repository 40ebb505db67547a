/*
 * Coordinates one-shot location requests: requestLocation checks that some platform provider is
 * enabled, starts an SLLocatingTask and arms a timeout timer. Whichever finishes first, the task
 * reporting through onLocationParseComplete or the timer firing, notifies every waiting listener
 * with one result code and then tears down both task and timer. Listeners that ask while a request
 * is in flight join it instead of starting another. Changes to the listener list, task and timer
 * are made under the instance lock.
 */
package com.oblalor.android.jujiabibei.location;

import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNetworkUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SLLocManager {

    public static final int LOCATION_TIMEOUT = 60 * 1000;

    private static final String TAG = "SLLocManager";

    protected static final long LOC_MIN_TIME = 1 * 1000;
    protected static final float LOC_MIN_DISTANCE = 0;

    private static final int LOC_RESULT_PROVIDERS_UNAVAILABLE = 0;
    private static final int LOC_RESULT_SUCCESS = 1;
    private static final int LOC_RESULT_PARSE_ERROR = 2;
    private static final int LOC_RESULT_TIMEOUT = 3;

    private static SLLocManager sInstance;

    /**
     * Listeners waiting on the current request; they are kept after a result is delivered and
     * cleared only when a new request starts or removeAllListeners runs.
     */
    private ArrayList<RequestLocationListener> mListeners = new ArrayList<RequestLocationListener>();
    private SLLocatingTask mLocatingTask;
    private Timer mTimeoutTimer;
    /**
     * Updated only on a successful result, after the listeners have been notified.
     */
    private SLLocationInfo mLastKnownLocation;

    /**
     * Integer.MAX_VALUE marks "not yet read"; getMNC keeps retrying the lookup until a value is
     * stored, so a failed or partial read is attempted again on the next call.
     */
    private static int mnc = Integer.MAX_VALUE;

    public static SLLocManager getInstance() {
        if (sInstance == null) {
            sInstance = new SLLocManager();
        }
        return sInstance;
    }

    /**
     * 后台持续获取位置信息
     */
    public synchronized void requestLocation(RequestLocationListener listener) {
        SLLog.d(TAG, "requestLocation:" + listener);
        // A fresh request starts when nothing is running; requesting again with a listener that is
        // already waiting restarts the lookup and drops every other waiting listener.
        if (mLocatingTask == null || mListeners.contains(listener)) {
            mListeners.clear();
            mListeners.add(listener);
            LocationManager service = (LocationManager) GJApplication
                    .getContext()
                    .getSystemService(GJApplication.getContext().LOCATION_SERVICE);
            List<String> providers = service.getAllProviders();
            boolean providersEnabled = false;
            Iterator<String> iterator = providers.iterator();
            while (iterator.hasNext()) {
                String provider = iterator.next();
                if (service.isProviderEnabled(provider)) {
                    providersEnabled = true;
                    break;
                }
            }
            // With no enabled provider, the listener hears onProviderUnavailable at once and no
            // task or timer is created.
            if (!providersEnabled) {
                callbackListeners(LOC_RESULT_PROVIDERS_UNAVAILABLE, null);
                return;
            }
            destroyLocatingTask();
            destroyTimer();
            mLocatingTask = new SLLocatingTask(this);
            // run is called directly, so the location client is started on the caller's thread;
            // the fix arrives later through the client's callback.
            mLocatingTask.run();
            mTimeoutTimer = new Timer();
            // The timeout fires on the Timer's own thread and takes the manager lock before
            // notifying, so it is serialised with onLocationParseComplete and with new requests.
            mTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (SLLocManager.this) {
                        callbackListeners(LOC_RESULT_TIMEOUT, null);
                        destroyLocatingTask();
                        destroyTimer();
                    }
                }
            }, LOCATION_TIMEOUT);
        } else {
            // A request is already in flight, so the new listener simply joins it and receives the
            // same result.
            mListeners.add(listener);
        }
    }

    /**
     * 解除后台持续获取位置信息
     */
    public synchronized void removeAllListeners() {
        mListeners.clear();
        destroyLocatingTask();
        destroyTimer();
    }

    /**
     * 解除某项后台持续获取位置信息
     */
    public synchronized void removeListener(RequestLocationListener listener) {
        // Only detaches the listener; the running task and timer keep going, and their result goes
        // to whoever remains.
        mListeners.remove(listener);
    }

    public SLLocationInfo getLastKnownLocation() {
        return mLastKnownLocation;
    }

    /**
     * Called by the task once the server reply is handled; a null info means the reply was missing
     * or unparsable.
     */
    protected synchronized void onLocationParseComplete(SLLocationInfo info) {
        callbackListeners(info == null ? LOC_RESULT_PARSE_ERROR : LOC_RESULT_SUCCESS, info);
        destroyLocatingTask();
        destroyTimer();
    }

    private void callbackListeners(int result, SLLocationInfo loc) {
        SLLog.d(TAG, "requestLocation:"+mListeners.size()+" result:"+result+" loc:"+loc);
        for (RequestLocationListener listener : mListeners) {
            switch (result) {
                case LOC_RESULT_PROVIDERS_UNAVAILABLE:
                    listener.onProviderUnavailable();
                    break;
                case LOC_RESULT_SUCCESS:
                    listener.onLocationObtained(loc);
                    break;
                case LOC_RESULT_PARSE_ERROR:
                    // The flag is true when the network is unavailable at callback time, letting
                    // listeners tell connectivity failures from bad replies.
                    listener.onParseError(!SLNetworkUtil.isNetworkAvailable(GJApplication.getContext()));
                    break;
                case LOC_RESULT_TIMEOUT:
                    listener.onTimeout();
                    break;
                default:
                    break;
            }
        }
        if (result == LOC_RESULT_SUCCESS) {
            mLastKnownLocation = loc;
        }
    }

    private void destroyLocatingTask() {
        if (mLocatingTask != null) {
            mLocatingTask.stop();
            mLocatingTask = null;
        }
    }

    private void destroyTimer() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
    }

    public static int getMNC() {
        if (mnc == Integer.MAX_VALUE) {
            try {
                TelephonyManager ts = (TelephonyManager) GJApplication
                        .getContext().getSystemService(
                                GJApplication.getContext().TELEPHONY_SERVICE);
                // On GSM, characters 3 and 4 of the operator string are parsed, e.g. "12345" gives
                // "45", i.e. 45; a too-short string or a non-digit throws and is swallowed below.
                if (ts.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM
                        && ts.getNetworkOperator().length() >= 3) {
                    GsmCellLocation location = (GsmCellLocation) ts
                            .getCellLocation();
                    if (location != null) {
                        mnc = Integer.valueOf(ts.getNetworkOperator()
                                .substring(3, 5));
                    }
                } else if (ts.getNetworkOperator().length() >= 3) {
                    // Otherwise the cell location is checked against CdmaCellLocation by
                    // reflection, and its system id is stored as the code.
                    CellLocation cellLocation = ts.getCellLocation();
                    if (cellLocation != null) {
                        Class<?> cdmaBSClass = Class
                                .forName("android.telephony.cdma.CdmaCellLocation");
                        if (cdmaBSClass.isInstance(cellLocation)) {
                            Method localMethod = cdmaBSClass
                                    .getMethod("getSystemId");
                            int i = ((Integer) localMethod.invoke(cellLocation))
                                    .intValue();
                            mnc = i;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
        return mnc;

    }

    public interface RequestLocationListener {
        public void onProviderUnavailable();

        public void onLocationObtained(SLLocationInfo loc);

        public void onParseError(boolean isNetworkError);

        public void onTimeout();
    }
}
