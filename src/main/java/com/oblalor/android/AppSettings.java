package com.oblalor.android;

public class AppSettings {

    /**
     * Key handed to BMapManager.init. The map SDK in stubs/ accepts any non-empty key.
     */
    public static final String BAIDU_MAP_APPKEY = "sl-baidu-map-key";
}
