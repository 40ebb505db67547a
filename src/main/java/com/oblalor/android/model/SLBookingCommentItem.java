/*
 * Serializable review tag entry with id, type and text, all kept as strings and printed together
 * by toString.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLBookingCommentItem implements Serializable {
	public static final long serialVersionUID = -4899452726203839414L;

	public String id, commentType, content;

	@Override
	public String toString() {
		return "SLBookingCommentItem{" + "id='" + id + '\'' + ", commentType='"
				+ commentType + '\'' + ", content='" + content + '\'' + '}';
	}
}
