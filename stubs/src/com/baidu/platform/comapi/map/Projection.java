/*
 * Stand-in for the Baidu map SDK 2.x Projection, written for this project because that SDK cannot
 * be had here. MapView gives one that maps a GeoPoint to the pixel of the map view.
 */
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {

    /**
     * Fills out (a new Point when null) with the pixel of point and returns it.
     */
    Point toPixels(GeoPoint point, Point out);
}
