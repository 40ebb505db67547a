/*
 * Stand-in for the Baidu map SDK 2.x ItemizedOverlay, written for this project because that SDK
 * cannot be had here. A subclass gives its items through size() and createItem(int); the base holds
 * none. MapView draws each item's marker with its bottom centre on the item's point, calls
 * onTap(int) for a tap on a marker and onTap(GeoPoint, MapView) for a tap elsewhere.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> {

    /** Drawn for every item; its bounds give the size of the marker and of its tap area. */
    final Drawable mMarker;

    public ItemizedOverlay(Drawable marker, MapView mapView) {
        mMarker = marker;
    }

    protected Item createItem(int index) {
        return null;
    }

    public int size() {
        return 0;
    }

    public Item getItem(int index) {
        return createItem(index);
    }

    /**
     * A tap on the marker of item index. Returns whether the tap was handled.
     */
    protected boolean onTap(int index) {
        return false;
    }

    /**
     * A tap on the map that hit no marker that handled it. Returns whether the tap was handled.
     */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
