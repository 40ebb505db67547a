/*
 * Stand-in for the Baidu map SDK 2.x MapController, written for this project because that SDK
 * cannot be had here: keeps the centre and zoom level that MapView projects with. There is no
 * animation; animateTo moves at once. May be called from any thread.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    static final int MIN_ZOOM = 3;
    static final int MAX_ZOOM = 19;

    private final MapView mMapView;
    /** The engine's default centre, inside Beijing. */
    private volatile GeoPoint mCenter = new GeoPoint(39915000, 116404000);
    private volatile int mZoom = 12;
    private volatile boolean mClickEnabled = true;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        if (point != null) {
            mCenter = point;
            mMapView.refresh();
        }
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setZoom(int zoom) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        mMapView.refresh();
    }

    /**
     * Picks the closest zoom at which the spans (millionths of a degree) fit in the view. Does
     * nothing before the view has its size.
     */
    public void zoomToSpan(int latSpanE6, int lngSpanE6) {
        int width = mMapView.getWidth();
        int height = mMapView.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        int zoom = MAX_ZOOM;
        while (zoom > MIN_ZOOM && (lngSpanE6 * pixelsPerDegree(zoom) / 1E6 > width
                || latSpanE6 * pixelsPerDegree(zoom) / 1E6 > height)) {
            zoom--;
        }
        setZoom(zoom);
    }

    /**
     * Whether a tap on the map reaches the overlays.
     */
    public void enableClick(boolean enabled) {
        mClickEnabled = enabled;
    }

    GeoPoint getCenter() {
        return mCenter;
    }

    int getZoom() {
        return mZoom;
    }

    boolean isClickEnabled() {
        return mClickEnabled;
    }

    /**
     * The linear scale of the stand-in: a world 256 pixels wide at zoom 0, doubling per level.
     */
    static double pixelsPerDegree(int zoom) {
        return 256.0 * (1 << zoom) / 360.0;
    }
}
