/*
 * Stand-in for the Baidu location SDK BDLocation, written for this project because that SDK cannot
 * be had here: one position reported by the stand-in LocationClient.
 */
package com.baidu.location;

public class BDLocation {

    /** A fix from the network locator, counted as success. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;

    private final double mLatitude;
    private final double mLongitude;
    private final int mLocType;

    BDLocation(double latitude, double longitude, int locType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getLocType() {
        return mLocType;
    }
}
