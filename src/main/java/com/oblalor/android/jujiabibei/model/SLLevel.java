/*
 * Integer codes for address levels: 0, then 1 and 2 by increment, plus -1000 for none.
 */
package com.oblalor.android.jujiabibei.model;

public class SLLevel {

    public static final int CITY_DISTRICT_LIVEL = 0;

    public static final int STREET_LEVEL = CITY_DISTRICT_LIVEL + 1;

    public static final int XIAOQU_LIVEL = STREET_LEVEL + 1;

    public static final int NONE = -1000;
}
