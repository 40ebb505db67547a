/*
 * Serializable record of one booking request: its category, status codes, address, times and free
 * text, plus the list of SLBookingOrder objects attached to it. toString prints the nested orders
 * through their own toString.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLBooking implements Serializable {

    /**
     * Version number for Java serialization; it must stay fixed so stored or passed instances
     * still deserialize.
     */
    public static final long serialVersionUID = -4899452726203839416L;
    public String category;//服务
    public String subCategoryName;//二级分类
    public String subCategoryId;//二级分类id
    public String needsId;//需求id
    public String needs_puid;//需求id
    /**
     * needsStatus holds the numeric status code, while needsStatusText keeps the display text
     * separately. Nothing in this class keeps the two in step.
     */
    public int needsStatus;
    public String needsStatusText;//需求状态
    public int as_status;//竞标状态
    public String serviceAddress;//服务地址
    public String createAt;//发布需求时间
    public String serviceAt;
    public String as_reason;//竞标说明（原因）
    public String tags;
    public String content;
    public String serviceItem;//服务项目
    public int isShowOrder;
    /**
     * Left null until assigned; toString then prints "null" rather than failing.
     */
    public ArrayList<SLBookingOrder> bookingOrders;

    @Override
    public String toString() {
        return "SLBooking{" +
                "category='" + category + '\'' +
                ", subCategoryName='" + subCategoryName + '\'' +
                ", subCategoryId='" + subCategoryId + '\'' +
                ", needsId='" + needsId + '\'' +
                ", needs_puid='" + needs_puid + '\'' +
                ", needsStatus=" + needsStatus +
                ", needsStatusText='" + needsStatusText + '\'' +
                ", as_status=" + as_status +
                ", serviceAddress='" + serviceAddress + '\'' +
                ", createAt='" + createAt + '\'' +
                ", serviceAt='" + serviceAt + '\'' +
                ", as_reason='" + as_reason + '\'' +
                ", tags='" + tags + '\'' +
                ", content='" + content + '\'' +
                ", bookingOrders=" + bookingOrders +
                '}';
    }
}
