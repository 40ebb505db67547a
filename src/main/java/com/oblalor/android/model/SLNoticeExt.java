/*
 * Serializable target payload for a notice. It carries a title, a link and the category and
 * employee ids and names involved. It also declares the string action codes, which sit in groups:
 * 1 to 3, 10 to 12, 20, 30 and 40.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLNoticeExt implements Serializable {

	/**
	 * The codes are Strings, so compare them with equals; == on a value parsed from JSON would
	 * compare object identity and can fail.
	 */
	public static final String ACTION_HOME = "1";

	public static final String ACTION_EMPLOYEE_LIST = "2";

	public static final String ACTION_EMPLOYEE_DETAIL = "3";

	public static final String ACTION_HOME_PUBLISH = "10";

	public static final String ACTION_PUBLISH_SUB_CATEGORY = "11";

	public static final String ACTION_PUBLISH = "12";

	public static final String ACTION_DIAL = "20";

	public static final String ACTION_BOOKING = "30";

	public static final String ACTION_WAP = "40";

	public static final long serialVersionUID = -4899452726203839521L;
	public String aid;
	public String url;
	public String title;

	public String firstCategoryId;
	public String firstCategoryName;
	public String secondCategoryId;
	public String secondCategoryName;
	public String employeeId;
	public String employeePuid;

	/**
	 * Prints all nine instance fields, each quoted.
	 */
	@Override
	public String toString() {
		return "SLNoticeExt{" +
				"aid='" + aid + '\'' +
				", url='" + url + '\'' +
				", title='" + title + '\'' +
				", firstCategoryId='" + firstCategoryId + '\'' +
				", firstCategoryName='" + firstCategoryName + '\'' +
				", secondCategoryId='" + secondCategoryId + '\'' +
				", secondCategoryName='" + secondCategoryName + '\'' +
				", employeeId='" + employeeId + '\'' +
				", employeePuid='" + employeePuid + '\'' +
				'}';
	}
}
