package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

/**
 * after Bid, user can eval for the detail of the service
 *
 */

public class SLEvalBean implements Serializable {
    public static final long serialVersionUID = -4899452726203839418L;
    /** from booking list */
    public SLBooking slBooking;
    /** from slBooking && after user has Bid successful */
    public SLBookingOrder order;
    /** sl employee from live list */
    public SLEmployee slEmployee;
    /** +0: new enter; +1: from push; */
    public int status;
    /** Enum: 雇员 || 库存 */
    public SLData.LIST_TYPE list_type = SLData.LIST_TYPE.EMPLOYEE;
    /** 0: 未知; 1: from booking list; 2: from iai page;3: from push */
    public int commentFrom = 1;
    public int _id;


    @Override
    public String toString() {
        return "SLEvalBean{" +
                "slBooking=" + slBooking +
                ", order=" + order +
                ", slEmployee=" + slEmployee +
                ", status=" + status +
                ", list_type=" + list_type +
                ", commentFrom=" + commentFrom +
                ", _id=" + _id +
                '}';
    }
}
