/*
 * Serializable holder for a notice's extra data: category ids and names at two levels, employee
 * ids, a url and an int. toString prints each field for logging.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLNoticeExt implements Serializable {

    public static final long serialVersionUID = -4899452726203839521L;

    public String aid;
    public String title;

    public String firstCategoryId;
    public String firstCategoryName;
    public String secondCategoryId;
    public String secondCategoryName;
    public String employeeId;
    public String employeePuid;

    public String url;

    public int commonObject;

    /**
     * These codes are Strings, so a received value must be compared with equals; == tests identity
     * and can fail for strings built from parsed data.
     */
    public static final String ACTION_HOME = "1";
    public static final String ACTION_EMPLOYEE_LIST = "2";
    public static final String ACTION_EMPLOYEE_DETAIL = "3";
    public static final String ACTION_VERTICAL_HOME = "4";
    public static final String ACTION_VERTICAL_LIST = "5";
    public static final String ACTION_HOME_PUBLISH = "10";
    public static final String ACTION_PUBLISH_SUB_CATEGORY = "11";
    public static final String ACTION_PUBLISH = "12";
    public static final String ACTION_VERTICAL_PUBLISH = "13";
    public static final String ACTION_DIAL = "20";
    public static final String ACTION_BOOKING = "30";
    public static final String ACTION_WAP = "40";

    /**
     * Null fields print as the text null, and commonObject prints without quotes because it is an
     * int.
     */
    @Override
    public String toString() {
        return "SLNoticeExt{" +
                "aid='" + aid + '\'' +
                ", title='" + title + '\'' +
                ", firstCategoryId='" + firstCategoryId + '\'' +
                ", firstCategoryName='" + firstCategoryName + '\'' +
                ", secondCategoryId='" + secondCategoryId + '\'' +
                ", secondCategoryName='" + secondCategoryName + '\'' +
                ", employeeId='" + employeeId + '\'' +
                ", employeePuid='" + employeePuid + '\'' +
                ", url='" + url + '\'' +
                ", commonObject=" + commonObject +
                '}';
    }
}
