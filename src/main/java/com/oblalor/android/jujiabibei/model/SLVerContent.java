/*
 * Serializable content record with an id, an employee count kept as a string, and two ad slots,
 * left and right, each an image plus a link. toString prints every field on one line for logging.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLVerContent implements Serializable {

    private static final long serialVersionUID = 1735667639734205737L;

    public String id;
    public String employeeNum;

    public String leftAdImg;
    public String leftAdLink;

    public String rightAdImg;
    public String rightAdLink;

    @Override
    public String toString() {
        return "SLVerContentCategoryDes{" +
                "id='" + id + '\'' +
                "employeeNum='" + employeeNum + '\'' +
                "leftAdImg='" + leftAdImg + '\'' +
                "leftAdLink='" + leftAdLink + '\'' +
                "rightAdImg='" + rightAdImg + '\'' +
                ", rightAdLink=" + rightAdLink +
                '}';
    }
}
