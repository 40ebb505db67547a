/*
 * Serializable set of review tags for one subcategory, split into three lists. All three lists are
 * null until assigned, and toString prints them as they stand.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预约评价标签
 * 
 */
public class SLBookingComment implements Serializable {
	public static final long serialVersionUID = -4899452726203839415L;

	public String subCategoryId;

	public ArrayList<SLBookingCommentItem> mGood, mSecondary, mBad;

	@Override
	public String toString() {
		return "SLBookingComment{" + "subCategoryId='" + subCategoryId + '\''
				+ ", mGood=" + mGood + ", mSecondary=" + mSecondary + ", mBad="
				+ mBad + '}';
	}
}
