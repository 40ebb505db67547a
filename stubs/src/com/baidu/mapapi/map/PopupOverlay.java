/*
 * Stand-in for the Baidu map SDK 2.x PopupOverlay, written for this project because that SDK cannot
 * be had here: shows one view on the map, its bottom centre above a point, until hidden.
 */
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {

    private final MapView mMapView;
    private final View.OnClickListener mListener;
    private View mShown;

    /**
     * listener, when not null, is called for a click on the shown view.
     */
    public PopupOverlay(MapView mapView, View.OnClickListener listener) {
        mMapView = mapView;
        mListener = listener;
    }

    /**
     * Shows view with its bottom yOffset pixels above point (e.g. the height of the marker there),
     * replacing the view shown before.
     */
    public void showPopup(View view, GeoPoint point, int yOffset) {
        hidePop();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
        params.y = -yOffset;
        if (mListener != null) {
            view.setOnClickListener(mListener);
        }
        mMapView.addView(view, params);
        mShown = view;
    }

    public void hidePop() {
        if (mShown != null) {
            mMapView.removeView(mShown);
            mShown = null;
        }
    }
}
