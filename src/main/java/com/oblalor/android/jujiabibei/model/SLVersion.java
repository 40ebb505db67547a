/*
 * Serializable record of a data version. dataType is matched against the DATA_TYPE_ string codes,
 * which needs equals, and isUpdate is kept as text rather than a boolean.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLVersion implements Serializable {

    public static final long serialVersionUID = -4999452726203839410L;

    public String dataType;
    public String version;
    public String isUpdate;

    public static String DATA_TYPE_CATEGORY = "1";
    public static String DATA_TYPE_EMPLOYEE = "2";
    public static String DATA_TYPE_COMPANY = "3";

    @Override
    public String toString() {
        return "SLVersion{" +
                "dataType='" + dataType + '\'' +
                ", version='" + version + '\'' +
                ", isUpdate=" + isUpdate +
                '}';
    }
}
