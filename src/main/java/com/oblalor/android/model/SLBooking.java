/*
 * Serializable booking request that groups its category, status, address, time and text fields
 * with the list of orders made against it. toString prints every field and includes each
 * SLBookingOrder through that class's own toString.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLBooking implements Serializable {
	public static final long serialVersionUID = -4899452726203839416L;

	public String category, subCategoryName, subCategoryId, needsId;

	public String needs_puid;

	public String needsStatusText, serviceAddress, createAt,
			serviceAt, as_reason;

	public String tags, content;

	/**
	 * Both are ints that read as 0 until assigned, so 0 cannot be told apart from "never set".
	 */
	public int needsStatus, as_status;

	/**
	 * Has no initialiser and stays null until assigned; toString then prints "null" instead of a
	 * list.
	 */
	public ArrayList<SLBookingOrder> bookingOrders;

	@Override
	public String toString() {
		return "SLBooking{" + "category='" + category + '\''
				+ ", subCategoryName='" + subCategoryName + '\''
				+ ", subCategoryId='" + subCategoryId + '\'' + ", needsId='"
				+ needsId + '\'' + ", needs_puid='" + needs_puid + '\''
				+ ", needsStatus=" + needsStatus + ", needsStatusText='"
				+ needsStatusText + '\'' + ", as_status=" + as_status
				+ ", serviceAddress='" + serviceAddress + '\'' + ", createAt='"
				+ createAt + '\'' + ", serviceAt='" + serviceAt + '\''
				+ ", as_reason='" + as_reason + '\'' + ", tags='" + tags + '\''
				+ ", content='" + content + '\'' + ", bookingOrders="
				+ bookingOrders + '}';
	}
}
