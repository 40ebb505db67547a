/*
 * Stand-in for the Baidu map SDK 2.x MyLocationOverlay, written for this project because that SDK
 * cannot be had here. The project only declares a field of this type and never creates one.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay {
}
