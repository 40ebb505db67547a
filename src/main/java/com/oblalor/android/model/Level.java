/*
 * Integer codes for location levels 0 to 2, plus a NONE sentinel of -1000.
 */
package com.oblalor.android.model;

public class Level {
	public static final int NONE = -1000; // 还没有经过正确的查询。
	public static final int CITY_DISTRICT_LIVEL = 0;
	public static final int STREET_LEVEL = 1;
	public static final int XIAOQU_LIVEL = 2;

}
