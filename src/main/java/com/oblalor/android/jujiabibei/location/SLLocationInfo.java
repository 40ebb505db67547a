/*
 * Holds one location result: either raw coordinates, or a city lookup reply with city name,
 * address text and index, plus public fields for the city code, source provider and creation time.
 * Fields a constructor does not set stay 0 or null until they are assigned through the setters or
 * directly.
 */
package com.oblalor.android.jujiabibei.location;

import android.os.SystemClock;

/**
 * 位置信息
 */
public final class SLLocationInfo {

    private double longitude;
    private double latitude;
    private String mCityName;
    private String mLocation;

    public int cityScriptIndex;
    public int cityCode;
    public String provider;
    /**
     * Milliseconds since boot at creation, from SystemClock.elapsedRealtime, which keeps counting
     * in deep sleep and ignores wall-clock changes, so results can be aged by subtraction.
     */
    public long locatingTime = SystemClock.elapsedRealtime();

    public SLLocationInfo(double latitude, double longitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Leaves both coordinates at 0.0 until the setters are called.
     */
    public SLLocationInfo(int cityScriptIndex, String cityName, String location) {
        this.cityScriptIndex = cityScriptIndex;
        this.mCityName = cityName;
        this.mLocation = location;
    }

    /**
     * 设置经度值
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    /**
     * 获取经度值
     * @return  double   经度
     */
    public double getLongitude() {
        return longitude;
    }
    /**
     * 设置纬度值
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    /**
     * 获取纬度值
     */
    public double getLatitude() {
        return latitude;
    }
    /**
     * 获取城市名称
     */
    public String getCityName() {
        return mCityName;
    }
    /**
     * 获取当前地址
     */
    public String getLocation() {
        return mLocation;
    }

    @Override
    public String toString() {
        return "SLLocationInfo{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", mCityName='" + mCityName + '\'' +
                ", mLocation='" + mLocation + '\'' +
                ", cityScriptIndex=" + cityScriptIndex +
                ", cityCode=" + cityCode +
                ", provider='" + provider + '\'' +
                ", locatingTime=" + locatingTime +
                '}';
    }
}
