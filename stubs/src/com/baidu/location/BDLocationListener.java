/*
 * Stand-in for the Baidu location SDK BDLocationListener, written for this project because that
 * SDK cannot be had here. The stand-in LocationClient calls onReceiveLocation on the main thread;
 * it finds no points of interest, so onReceivePoi is never called.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
