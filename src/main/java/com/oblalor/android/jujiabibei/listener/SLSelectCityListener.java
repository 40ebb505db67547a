package com.oblalor.android.jujiabibei.listener;

import com.oblalor.android.jujiabibei.datamodel.SLStreet;

/**
 * 区域反馈时的回调函数
 */
public interface SLSelectCityListener {

    /**
     * @param city           选中的区域
     * @param currentLat    当前坐标latitude
     * @param currentLng    当前坐标longitude
     * @param adapterData    通过Adapter传递的对象，可以为空
     */
    void onClick(SLStreet city, double currentLat, double currentLng, Object adapterData);
}
