/*
 * Stand-in for the Baidu location SDK LocationClientOption, written for this project because that
 * SDK cannot be had here. The stand-in LocationClient has a single source (a setting) that already
 * gives bd09ll coordinates and one fix per request, so these options change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

    public static final int NetWorkFirst = 2;

    public void disableCache(boolean disable) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String coorType) {
    }

    public void setProdName(String prodName) {
    }

    public void setScanSpan(int millis) {
    }

    public void setPriority(int priority) {
    }

    public void setPoiNumber(int number) {
    }
}
