/*
 * Turns LocManager's location callbacks, which may arrive on any thread, into messages on this
 * Handler's looper, and there calls the matching abstract method whose name ends in 2. The four
 * callbacks are final, so subclasses implement only the looper-side versions. onParseError's
 * boolean travels in arg1 as 1 or 0, and the location info travels in obj.
 */
package com.oblalor.android.lib.location;

import android.os.Handler;
import android.os.Message;

public abstract class RequestLocationHandler extends Handler implements LocManager.RequestLocationListener {
    private static final int MSG_UNAVAILABLE = 1;
    private static final int MSG_OBTAINED = 2;
    private static final int MSG_PARSE_ERROR = 3;
    private static final int MSG_TIMEOUT = 4;

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        switch (msg.what) {
        case MSG_UNAVAILABLE:
            onProviderUnavailable2();
            break;
        case MSG_OBTAINED:
            onLocationObtained2((GJLocationInfo) msg.obj);
            break;
        case MSG_PARSE_ERROR:
            // arg1 is 1 only when onParseError was called with true.
            onParseError2((msg.arg1 == 1));
            break;
        case MSG_TIMEOUT:
            onTimeout2();
            break;
        }
    }

    @Override
    public final void onProviderUnavailable() {
        sendEmptyMessage(MSG_UNAVAILABLE);
    }

    @Override
    public final void onLocationObtained(GJLocationInfo locationInfo) {
        sendMessage(obtainMessage(MSG_OBTAINED, locationInfo));
    }

    @Override
    public final void onParseError(boolean fatalError) {
        sendMessage(obtainMessage(MSG_PARSE_ERROR, fatalError ? 1 : 0, 0));
    }

    @Override
    public final void onTimeout() {
        sendEmptyMessage(MSG_TIMEOUT);
    }

    public abstract void onProviderUnavailable2();

    public abstract void onLocationObtained2(GJLocationInfo locationInfo);

    public abstract void onParseError2(boolean fatalError);

    public abstract void onTimeout2();
}
