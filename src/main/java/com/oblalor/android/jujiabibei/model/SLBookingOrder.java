/*
 * Serializable record of one order under a booking. It carries the service category, caretaker
 * name and phone, price as a number string plus unit, comment flags and an optional nested
 * SLEmployeeEval.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLBookingOrder implements Serializable {
    //不分页群组下的订单
    public static final long serialVersionUID = -4899452726203839413L;

    public String orderId;//预约订单id

    public String subCategoryName;//	二级分类
    public String subCategoryId;//二级分类id
    public String name;//订单托管人
    public String servicePrice;//	服务时价格数字，比如“68元/家”，那么此处value string型为68
    public String unit;// 领域定义为单位，以元/单位 的形式进行显示
    public String phone;//手机号

    public int commentStatus;//	点评状态 1: 可点评；2： 已点评;
    public String bid_user_id;//	需求id
    public String employee_id;//雇员id
    /**
     * Stays null unless the source data supplies it; toString then prints null.
     */
    public SLEmployeeEval employeeEval;
    public String orderAt;//	订单预约接单时间
    /**
     * commentStatus and isCanComment are independent ints. Because isCanComment treats 0 as
     * allowed, a freshly constructed order with the default 0 reads as commentable.
     */
    public int isCanComment;//	评论开关 0允许评论 1不允许评论
    public int commonObject;//	1-标服务;2-美容护理;3-租房家装;4-邻居市场
    public String puid;//puid


    @Override
    public String toString() {
        return "SLBookingOrder{" +
                "orderId='" + orderId + '\'' +
                ", subCategoryName='" + subCategoryName + '\'' +
                ", subCategoryId='" + subCategoryId + '\'' +
                ", name='" + name + '\'' +
                ", servicePrice='" + servicePrice + '\'' +
                ", unit='" + unit + '\'' +
                ", phone='" + phone + '\'' +
                ", commentStatus=" + commentStatus +
                ", bid_user_id='" + bid_user_id + '\'' +
                ", employee_id='" + employee_id + '\'' +
                ", employeeEval=" + employeeEval +
                ", orderAt='" + orderAt + '\'' +
                ", commonObject=" + commonObject +
                ", puid='" + puid + '\'' +
                '}';
    }
}
