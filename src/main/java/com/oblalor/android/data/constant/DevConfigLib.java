/*
 * Shared names and settings: preference, directory and file names, a fallback device id and a few
 * feature switches; the non-final fields can be reassigned at runtime, the final ones cannot.
 */
package com.oblalor.android.data.constant;

public class DevConfigLib {

	// 常量配置
	public static final int NEAR_DISTANCE = 3000;

	// 特殊配置
	public static String DIR_GANJI = "ganji";
	public static String DEFAULT_UUID = "EE062C6D19484800111FE238F088D794";

	// 特殊配置(开关标志)
	public static boolean KEY_REVERSE_IMAGE = false; // 图片颠倒
	public static boolean KEY_FRONT_LIGHT = false; // 闪光灯
	public static boolean KEY_VIBRATE = true; // 震动

	public static final String PREF_NAME_GENERAL = "general";
	// 标示活动发起次数
	public static final String PREF_GENERAL_ATTR_ACTION_TIMES = "actionTims";
	public static final String PREF_GENERAL_ATTR_SHOW_MARKET = "isShowMarket";

	public static final String AGENCY_NAME = "agency.txt";

	public static final String DIR_ACTION_IMAGE = "actionImage";
	public static final String DIR_SPECIAL_SUBJECT_IMAGE = "specialSubjectImage";
	public static final String DIR_FIRENDS_PHOTO_IMAGE = "firends_photo_image";
	/**
	 * GJDataHelper uses this both as the preferences name for the city fields and as the private
	 * directory holding the per-city file.
	 */
	public static final String DIR_CITY_INFOR = "cityInfor";
	public static final String FILE_CITY_INFOR = "cityInfor_data";

}
