package com.oblalor.android.model;

/**
 * 同一个需求各个订单的状态汇总
 * 
 */
@Deprecated
public enum SLBookingStatus {
	/**
	 * Java serializes enum constants by name, so renaming one affects stored values.
	 */
	STATUS_AUDIT, // 需求在审核中
	STATUS_GRABING, // 需求抢单中
	STATUS_NOT_APPROVED, // 需求审核未通过
	STATUS_NO_GRAB, // 需求无人抢单
	STATUS_GRABED; // 需求已有人抢单

}
