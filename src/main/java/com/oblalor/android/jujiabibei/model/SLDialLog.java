/*
 * Serializable record of one phone call, holding caller and receiver identity, labels, a float
 * evaluation, long times, counters, and category and employee ids. list_type defaults to "1", the
 * EMPLOYEE code taken from SLData.LIST_TYPE, so a log built without setting it counts as an
 * employee entry.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLDialLog implements Serializable {

    public static final long serialVersionUID = -4899452726203839410L;
    /**
     * No value is assigned here, so _id reads 0 until set.
     */
    public int _id;

    public String username;
    public String caller;
    public String userid;
    public String receiver;
    public String label;
    /** 价格标签。如服务、少儿教育、婚育。 */
    public String price_label;
    public float evaluation;
    public String mobile;

    /**
     * createAt and requiredAt are long values that default to 0 when unset.
     */
    public long createAt;
    public long requiredAt;
    public int dialCount;
    public int commentType;

    /** 二级分类id */
    public String subCategoryId;
    /** 二级分类名称 */
    public String subCategoryName;
    /** 用户USER_ID */
    public String puid;
    /**  雇员id  */
    public String employeeId;
    /** 雇员USER_ID */
    public String employeeUserId;
    /** 信息流描述  1雇员 2库存*/
    public String list_type = SLData.LIST_TYPE.EMPLOYEE.getStringValue();
    /**
     * vertical is an int, though toString prints it inside quotes like a string.
     */
    public int vertical;


    @Override
    public String toString() {
        return "SLDialLog{" +
                "_id=" + _id +
                ", username='" + username + '\'' +
                ", caller='" + caller + '\'' +
                ", userid='" + userid + '\'' +
                ", receiver='" + receiver + '\'' +
                ", label='" + label + '\'' +
                ", price_label='" + price_label + '\'' +
                ", evaluation=" + evaluation +
                ", mobile='" + mobile + '\'' +
                ", createAt=" + createAt +
                ", requiredAt=" + requiredAt +
                ", dialCount=" + dialCount +
                ", commentType=" + commentType +
                ", subCategoryId='" + subCategoryId + '\'' +
                ", subCategoryName='" + subCategoryName + '\'' +
                ", puid='" + puid + '\'' +
                ", employeeId='" + employeeId + '\'' +
                ", employeeUserId='" + employeeUserId + '\'' +
                ", list_type='" + list_type + '\'' +
                ", vertical='" + vertical + '\'' +
                '}';
    }
}
