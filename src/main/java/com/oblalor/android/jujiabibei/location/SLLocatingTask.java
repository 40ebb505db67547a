/*
 * Performs one location lookup for SLLocManager. run starts a Baidu LocationClient and waits for a
 * fix. translateLocation posts that fix's coordinates to the service's SearchCityByLocation call,
 * and the reply is parsed into an SLLocationInfo that is handed back through
 * onLocationParseComplete. Only the first acceptable fix is forwarded, because the client listener
 * unregisters itself after sending it. stop halts the client and sets a flag so that a reply
 * arriving afterwards is dropped.
 */
package com.oblalor.android.jujiabibei.location;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.SLAppSettings;
import com.oblalor.android.jujiabibei.SLServiceProtocolBasic;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SLLocatingTask implements Runnable {

    /**
     * Set by stop and read in the HTTP callback; once it is true, any later reply is ignored.
     */
    private boolean mStoped;

    private LocationClient mLocationClient;

    private SLLocManager mLocManager;

    public SLLocatingTask(SLLocManager manager) {
        mLocManager = manager;

        mLocationClient = new LocationClient(GJApplication.getContext());
        mLocationClient.setAK(SLAppSettings.BAIDU_MAP_APPKEY);
    }

    @Override
    public void run() {
        mLocationClient.start();
        LocationClientOption option = new LocationClientOption();
        option.disableCache(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");//设置返回值的坐标类型。
        option.setProdName("com.oblalor.android.jujiabibei"); //设置产品线名称。
        // The short scan span keeps fixes coming until the listener below accepts one and
        // unregisters.
        option.setScanSpan(100);//设置发起定位请求的间隔时间为100ms
        option.setPriority(LocationClientOption.NetWorkFirst);//设置网络优先
        option.setPoiNumber(0);

        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    int locType = bdLocation.getLocType();
                    // Only these location type codes are accepted, and only with both coordinates
                    // above zero, so a 0,0 fix waits for the next scan.
                    if (locType == 61 || locType == 65 || locType == 66 || locType == 68 || locType == 161) {
                        if (bdLocation.getLatitude() > 0.0 && bdLocation.getLongitude() > 0.0) {
                            // The fix is copied into a platform Location with provider "baidu",
                            // which is later logged and stored as the result's provider.
                            Location location = new Location("baidu");
                            location.setLatitude(bdLocation.getLatitude());
                            location.setLongitude(bdLocation.getLongitude());
                            translateLocation(location);
                            // Unregistering right after forwarding yields one server request per
                            // run, even though the client keeps scanning.
                            mLocationClient.unRegisterLocationListener(this);
                        }
                    }
                }
            }
        });
        mLocationClient.requestLocation();
    }

    /**
     * Stopping the client ends scanning, and mStoped makes a reply that is still in flight be
     * ignored.
     */
    protected void stop() {
        mLocationClient.stop();
        mStoped = true;
    }

    private void translateLocation(Location location) {
        HttpPost request = (HttpPost) SLServiceProtocolBasic
                .getHttpRequestWithHeader(GJApplication.getContext(),
                        SLServiceProtocolBasic.NEW_BASE_URL,
                        new HashMap<String, String>(),
                        "json",
                        "SearchCityByLocation", true);

        request.addHeader("GjData-Version", "1.0");
        StringBuilder builder = new StringBuilder();

        // The body is filled only when both coordinates are positive, e.g. 39.9 and 116.4 give
        // "coordinate=39.9,116.4" once the leading '&' is dropped; otherwise the body is empty.
        if (location.getLatitude() > Double.MIN_VALUE
                && location.getLongitude() > Double.MIN_VALUE) {
            builder.append("&").append("coordinate=").append(location.getLatitude())
                    .append(",").append(location.getLongitude());
        }
        try {
            if (builder.length() > 0 && builder.charAt(0) == '&') {
                builder.deleteCharAt(0);
            }
            String content = builder.toString();
            boolean isLog = SLLog.isLog;
            StringEntity entity = new StringEntity(content, "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
        }

        RequestEntry requestEntry = new RequestEntry(0, request);
        requestEntry.setRequestListener(new RequestListener() {
            @Override
            public void onHttpComplete(RequestEntry requestEntry) {
                // Skipped once the task has been stopped after a timeout, completion or cancel, so
                // a finished request produces no further callback.
                if (!mStoped) {
                    SLLocationInfo loc = null;
                    // A body that is not a stream, or that is empty, leaves loc null and is
                    // reported as a parse error.
                    if (requestEntry.userData instanceof InputStream) {
                        String response = SLStreamUtil.getStringFromInputStream((InputStream) requestEntry.userData);
                        SLLog.d("SLLocManager", "provider " + location.getProvider() + " received: " + response);
                        if (response != null && response.length() > 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int cityCode = jsonObject.optInt("cityCode", 0);
                                int cityScriptIndex = jsonObject.optInt("cityScriptIndex", 0);
                                String cityName = jsonObject.optString("cityName", null);
                                String currentLocation = jsonObject.optString("currentLocation", null);
                                loc = new SLLocationInfo(cityCode, cityName, currentLocation);
                                loc.cityCode = cityScriptIndex;
                                loc.provider = location.getProvider();
                                // The result's coordinates come from the server's latlng field,
                                // formatted "lat,lng", not from the device fix; a missing field or
                                // a malformed number is caught below and turns the result into
                                // null.
                                String latlng = jsonObject.getString("latlng");
                                String[] split = latlng.split(",");
                                loc.setLatitude(Double.parseDouble(split[0]));
                                loc.setLongitude(Double.parseDouble(split[1]));
                            } catch (JSONException e) {
                                SLLog.e(SLLocatingTask.class.getSimpleName(), e.getMessage(), e);
                                loc = null;
                            } catch (Exception e) {
                                SLLog.e(SLLocatingTask.class.getSimpleName(), e.getMessage(), e);
                                loc = null;
                            }
                        }
                    }
                    // Reports success or failure; the manager notifies listeners and then calls
                    // stop on this task.
                    mLocManager.onLocationParseComplete(loc);
                }
            }
        });
        ServiceClient.getInstance().issueRequestEntry(requestEntry);

    }
}
