/*
 * Gets one fix from the map SDK and reports it to the server together with the logged-in user's
 * id, without returning a result to its LocManager2. run posts a message to a Handler on the main
 * looper, so the location request is always registered on the main thread, whatever thread calls
 * run. Each non-null fix calls translateLocation, which builds a small JSON object, URL-encodes it
 * as the jsonArgs parameter and issues a POST through ServiceClient. The response is only read and
 * logged. stop releases one start on the shared MyBMapManager and sets mStoped.
 */
package com.oblalor.android.lib.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.LocationListener;
import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.jujiabibei.service.SLLoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class LocatingTask2 {

    private LocManager2 mLocManager;

    private boolean mStoped;

    /**
     * Created lazily in run and reused by later calls.
     */
    EHandler mEHandler;

    class EHandler extends Handler{
        public EHandler(Looper loop){
            super(loop);
        }
        
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            
            // run sends only what 0; messages with other values do nothing beyond the base
            // Handler.
            if(msg.what == 0){
                MyBMapManager bMapManager = MyBMapManager.getBMapManager();
                // Adds one to MyBMapManager's start count; stop() releases it.
                bMapManager.start();
                bMapManager.getLocationManager().requestLocationUpdates(new LocationListener() {                    
                    @Override
                    public void onLocationChanged(Location location) {
                        if (null != location) {
                            DLog.d("LocManager",
                                    "baidu map got location, lat: " + location.getLatitude() + ", lng: "
                                            + location.getLongitude());
                            translateLocation(location);
                            // Removing the listener after a non-null fix keeps each run to one
                            // report.
                            bMapManager.getLocationManager().removeUpdates(this);
                        }
                    }
                });
            }
        }
    };

    public LocatingTask2(LocManager2 locManager) {
        mLocManager = locManager;
    }

    /**
     * Callable from any thread, because the actual location request is made when the main looper
     * handles the message.
     */
    public void run() {
        if(null == mEHandler){
            mEHandler = new EHandler(Looper.getMainLooper());
        }
        Message msg = Message.obtain(mEHandler);
        msg.what = 0 ;
        mEHandler.sendMessage(msg);
    }

    protected void stop() {
        MyBMapManager.getBMapManager().stop();
        mStoped = true;
    }

    private void translateLocation(final Location location) {
        StringBuilder paramBuffer = new StringBuilder();
        paramBuffer.append('{');
        // For example, user id 42 at 39.9,116.4 gives {"user_id":"42","latlng":"39.9,116.4"}.
        paramBuffer.append("\"user_id\":\"").append(SLLoginHelper.getLoginId(GJApplication.getContext())).append("\",");
        paramBuffer.append("\"latlng\":\"").append(location.getLatitude()+","+location.getLongitude()).append("\"");
        paramBuffer.append('}');
        
        try {
            if (paramBuffer.length() > 0 && paramBuffer.charAt(0) == '&') {
                paramBuffer.deleteCharAt(0);
            }
            DLog.d("locmanager", "param:" + paramBuffer);
            Map<String, String> params = new HashMap<String, String>();
            // The single-argument URLEncoder.encode uses the platform default charset.
            params.put("jsonArgs", URLEncoder.encode(paramBuffer.toString()));
            HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
                    .getHttpRequestWithHeader(GJApplication.getContext(), ServiceProtocolBasic.NEW_BASE_URL, params,
                            "json2", "SimpleLivesChangeLatlng", true);
            RequestEntry requestEntry = new RequestEntry(0, httpRequest);
            
            httpRequest.addHeader("GjData-Version", "1.0");
            
            requestEntry.setRequestListener(new RequestListener() {
                
                @Override
                public void onHttpComplete(RequestEntry requestEntry) {                    
                  // The body is read only to log it. Nothing is passed back to LocManager2.
                  if (requestEntry.userData instanceof InputStream) {
                    String result = StreamUtil
                            .getStringFromInputStream((InputStream) requestEntry.userData);
                    DLog.d("LocManager", "provider " + location.getProvider() + " received: " + result);
                    
                    if (result != null && result.length() > 0) {
                    }
                  }
                }
            });
            ServiceClient.getInstance().issueRequestEntry(requestEntry);
        }catch (Exception e) {
        }
    }
}
