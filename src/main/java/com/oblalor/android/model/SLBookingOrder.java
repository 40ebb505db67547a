/*
 * Serializable order inside a booking. It carries pricing, contact and review-state fields and an
 * optional nested evaluation summary, and toString prints everything, including that nested
 * summary through its own toString.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLBookingOrder implements Serializable {
	public static final long serialVersionUID = -4899452726203839413L;

	/**
	 * servicePrice is text paired with unit, so no arithmetic is done on it here.
	 */
	public String orderId, subCategoryName, subCategoryId, name, servicePrice,
			unit, phone;

	public int commentStatus;
	public String bid_user_id;

	/**
	 * Null until assigned, and toString then shows "employeeEval=null".
	 */
	public SLEmployeeEval employeeEval;
	public String employee_id;

	@Override
	public String toString() {
		return "SLBookingOrder{" + "orderId='" + orderId + '\''
				+ ", subCategoryName='" + subCategoryName + '\''
				+ ", subCategoryId='" + subCategoryId + '\'' + ", name='"
				+ name + '\'' + ", servicePrice='" + servicePrice + '\''
				+ ", unit='" + unit + '\'' + ", phone='" + phone + '\''
				+ ", commentStatus=" + commentStatus + ", bid_user_id='"
				+ bid_user_id + '\'' + ", employee_id='" + employee_id + '\''
				+ ", employeeEval=" + employeeEval + '}';
	}
}
