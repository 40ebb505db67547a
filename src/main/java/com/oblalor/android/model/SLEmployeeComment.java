/*
 * Serializable review of a worker: reviewer id, phone, text, a timestamp string and an int review
 * type. toString wraps the numeric commentType in quotes.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLEmployeeComment implements Serializable {
	public static final long serialVersionUID = -4899452726203839408L;

	public String commentUserId, phonenumber, content, createAt;

	public int commentType;

	@Override
	public String toString() {
		return "SLEmployeeComment{" + "commentUserId='" + commentUserId + '\''
				+ ", phonenumber='" + phonenumber + '\'' + ", content='"
				+ content + '\'' + ", commentType='" + commentType + '\''
				+ ", createAt='" + createAt + '\'' + '}';
	}
}
