/*
 * Integer constants for three location levels, plus NONE (-1000) meaning no level.
 */
package com.oblalor.android.data.datamodel;

public class Level {
    public static final int CITY_DISTRICT_LIVEL = 0;
    public static final int STREET_LEVEL = 1;
    public static final int XIAOQU_LIVEL = 2;
    public static final int NONE = -1000;
}
