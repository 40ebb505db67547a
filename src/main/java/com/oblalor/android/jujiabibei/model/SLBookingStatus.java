package com.oblalor.android.jujiabibei.model;

@Deprecated
public enum SLBookingStatus {
    STATUS_AUDIT,//0 待审核:
    STATUS_GRABING,//1 处理中:
    STATUS_NOT_APPROVED,//2 未通过/已取消:
    STATUS_NO_GRAB,//3 未抢单:
    STATUS_GRABED,//4 已抢单:

}
