/*
 * Serializable record of one dialed call. It holds participant ids and names, labels, a float
 * rating, a phone number, a call count and two long timestamps.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLDialLog implements Serializable{
	
	public static final long serialVersionUID = -4899452726203839410L;

	public int _id;
	
	public String username,caller,userid,receiver,label,price_label;
	
	public int commentType;
	
	public float evaluation;
	
	public String mobile;
	
	public int dialCount;
	
	/**
	 * Plain longs with no conversion applied here; both are 0 until set.
	 */
	public long createAt,requiredAt;

	@Override
	public String toString() {
		// Leaves out commentType and dialCount, so those two never show in this string.
		return "SLDialLog{" +
				"_id=" + _id +
				", username='" + username + '\'' +
				", caller='" + caller + '\'' +
				", userid='" + userid + '\'' +
				", receiver='" + receiver + '\'' +
				", label='" + label + '\'' +
				", price_label='" + price_label + '\'' +
				", evaluation=" + evaluation +
				", mobile='" + mobile + '\'' +
				", createAt=" + createAt +
				", requiredAt=" + requiredAt +
				'}';
	}
}
