package com.oblalor.android.jujiabibei;

import com.oblalor.android.AppSettings;

public class SLAppSettings {

    /**
     * The same key as AppSettings, which holds the value.
     */
    public static final String BAIDU_MAP_APPKEY = AppSettings.BAIDU_MAP_APPKEY;
}
