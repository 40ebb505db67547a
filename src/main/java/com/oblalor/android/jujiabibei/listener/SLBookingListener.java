/*
 * Callbacks for order-management items, each carrying the booking, its order and adapter data: a
 * click with an action code, an evaluation, or a dial to a number.
 */
package com.oblalor.android.jujiabibei.listener;

import com.oblalor.android.jujiabibei.model.SLBooking;
import com.oblalor.android.jujiabibei.model.SLBookingOrder;

/**
 * 用于各种订单管理的点击事件反馈
 */
public interface SLBookingListener {

    void onClick(SLBooking booking, SLBookingOrder order, int action, Object adapterData);

    void onEval(SLBooking booking, SLBookingOrder order, int date, int efficiency, Object adapterData);

    void onDial(SLBooking booking, SLBookingOrder order, String mobile, int position, Object adapterData);

}
