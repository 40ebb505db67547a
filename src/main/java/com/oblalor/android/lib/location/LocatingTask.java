/*
 * Gets one device fix from the map SDK's location manager, sends it to the server's city lookup,
 * and hands the parsed city information to the owning LocManager. run starts the shared
 * MyBMapManager and registers a listener. The first non-null fix triggers translateLocation and
 * removes the listener. translateLocation posts the coordinate as a form body through
 * ServiceClient, and the response callback parses the JSON into a GJLocationInfo. stop undoes what
 * run registered and started, and sets a flag so that a response arriving afterwards is dropped
 * instead of reported.
 */
package com.oblalor.android.lib.location;

import android.location.Location;

import com.baidu.mapapi.LocationListener;
import com.oblalor.android.GJApplication;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LocatingTask implements Runnable {

    private LocManager mLocManager;
    /**
     * Set by stop and read on the network callback. Once it is true, onHttpComplete returns
     * without calling back into LocManager.
     */
    private boolean mStoped;
    /**
     * Kept in a field so that stop can unregister it. It stays null until run has been called.
     */
    private LocationListener mLocationListener;

    public LocatingTask(LocManager locManager) {
        mLocManager = locManager;
    }

    @Override
    public void run() {
        MyBMapManager bMapManager = MyBMapManager.getBMapManager();
        // Each start here is balanced by the stop call in stop(), because MyBMapManager counts
        // starts.
        bMapManager.start();
        mLocationListener = new LocationListener() {
            // Makes sure only one fix is translated, even if further updates are delivered before
            // removeUpdates takes effect.
            private boolean gotLatlng;
            
            @Override
            public void onLocationChanged(Location location) {
                if (!gotLatlng && location != null) {
                    DLog.d("LocManager",
                            "baidu map got location, lat: " + location.getLatitude() + ", lng: "
                                    + location.getLongitude());
                    gotLatlng = true;
                    translateLocation(location);
                    // Unregisters after the first fix, so each run issues only one lookup request.
                    bMapManager.getLocationManager().removeUpdates(this);
                }
            }
        };
        bMapManager.getLocationManager().requestLocationUpdates(mLocationListener);
    }

    protected void stop() {
        // The listener is null when stop is called before run, and then there is nothing to
        // remove.
        if (mLocationListener != null) {
            MyBMapManager.getBMapManager().getLocationManager().removeUpdates(mLocationListener);
        }
        MyBMapManager.getBMapManager().stop();
        mStoped = true;
    }

    private void translateLocation(final Location location) {
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic
                .getHttpRequestWithHeader(GJApplication.getContext(), ServiceProtocolBasic.NEW_BASE_URL, new HashMap<String, String>(),
                        "json", "SearchCityByLocation", true);
        httpRequest.addHeader("GjData-Version", "1.0");
        
        StringBuilder paramBuffer = new StringBuilder();
                
        // Double.MIN_VALUE is the smallest positive double, so the coordinate is added only when
        // both latitude and longitude are above zero. Otherwise the body stays empty.
        if (location.getLatitude() > Double.MIN_VALUE && location.getLongitude() > Double.MIN_VALUE) {
        	paramBuffer.append("&coordinate=").append(location.getLatitude()).append(",").append(location.getLongitude());
        }
        
        try {
            // Strips the leading separator, so the body becomes "coordinate=lat,lng", for example
            // "coordinate=39.9,116.4".
            if (paramBuffer.length() > 0 && paramBuffer.charAt(0) == '&') {
                paramBuffer.deleteCharAt(0);
            }
            StringEntity entity = new StringEntity(paramBuffer.toString(), "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            httpRequest.setEntity(entity);
        }
        catch (UnsupportedEncodingException e) {
        }
        
        RequestEntry requestEntry = new RequestEntry(0, httpRequest);
        requestEntry.setRequestListener(new RequestListener() {

            @Override
            public void onHttpComplete(RequestEntry requestEntry) {
            	// Drops the response if stop ran while the request was in flight.
            	if (mStoped) {
            		return;
            	}
            	GJLocationInfo cityInfo = null;
                // If userData is not an InputStream, cityInfo stays null and LocManager is still
                // called back, with null.
                if (requestEntry.userData instanceof InputStream) {
                    String result = StreamUtil
                            .getStringFromInputStream((InputStream) requestEntry.userData);
	                DLog.d("LocManager", "provider " + location.getProvider() + " received: " + result);
	                if (result != null && result.length() > 0) {
	                	try {
							JSONObject json = new JSONObject(result);
							int cityCode = json.optInt("cityCode", 0);
		                	int scriptIndex = json.optInt("cityScriptIndex", 0);
		                	String cityName = json.optString("cityName", null);
		                	String address = json.optString("currentLocation", null);
							cityInfo = new GJLocationInfo(cityCode, cityName, address);
							cityInfo.cityCode = scriptIndex;
							cityInfo.provider = location.getProvider();
							// getString throws when "latlng" is missing. A value without a comma
							// makes latlng[1] throw, and the generic catch turns that into a null
							// result. For example, "39.9,116.4" gives latitude 39.9 and longitude
							// 116.4.
							String latlngStr = json.getString("latlng");
							String[] latlng = latlngStr.split(",");
						    cityInfo.setLatitude(Double.parseDouble(latlng[0]));
						    cityInfo.setLongitude(Double.parseDouble(latlng[1]));
							} catch (JSONException e) {
								DLog.e("LocatingTask", e.getMessage(), e);
								cityInfo = null;
							}
	                	catch (Exception ee) {
	                		DLog.e("LocatingTask", ee.getMessage(), ee);
	                		cityInfo = null;
	                	}
	                }
                }
                // Reached once for every response that the stop check lets through. On any read or
                // parse failure it passes null.
                mLocManager.onLocationParseComplete(cityInfo);
            }
        });
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }
}
