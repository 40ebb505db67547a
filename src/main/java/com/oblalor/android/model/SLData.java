/*
 * Generic serializable response wrapper. It holds a single item and a list side by side, paging
 * cursors and counts, and the error code, message and detail. The code does not force either the
 * single item or the list to be set.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通用的SLData对象
 * 
 */
public class SLData<T> implements Serializable {
	public static final long serialVersionUID = -4899452726203839411L;

	public T mData;
	/**
	 * Null until assigned, like mData.
	 */
	public ArrayList<T> mDataList;

	public int total_number;

	public int previous_cursor;
	public int next_cursor;
	public boolean hasvisible;

	/**
	 * 服务端错误或者业务方的错误会有这些字段： 错误号、错误信息、detail
	 */
	public int errorCode;
	public String errorMsg;
	public String errorDetail;

	@Override
	public String toString() {
		// Leaves out previous_cursor, next_cursor and hasvisible, so paging state never appears in
		// this output.
		return "SLData{" + "mData=" + mData + ", mDataList=" + mDataList
				+ ", total_number=" + total_number + ", errorCode=" + errorCode
				+ ", errorMsg=" + errorMsg + ", errorDetail='" + errorDetail
				+ '\'' + '}';
	}
}
