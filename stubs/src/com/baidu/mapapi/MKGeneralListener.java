/*
 * Stand-in for the Baidu map SDK 2.x MKGeneralListener, written for this project because that SDK
 * cannot be had here: the engine's reports on network and key state.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

    void onGetNetworkState(int error);

    /**
     * 0 when the key is accepted, BMapManager.PERMISSION_KEY_ERROR (300) when it is not.
     */
    void onGetPermissionState(int error);
}
