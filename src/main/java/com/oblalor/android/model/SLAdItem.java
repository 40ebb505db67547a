/*
 * Serializable ad entry whose fields are all public, with no behaviour beyond a toString that
 * prints every field. Ids are kept as strings, and only type is numeric.
 */
package com.oblalor.android.model;

import java.io.Serializable;

/**
 * 广告相关
 * 
 */
public class SLAdItem implements Serializable {
	public static final long serialVersionUID = -4899452726203839417L;

	public String id, image, title, firstCategoryId, secondCategoryId, navTitle,
			employeePuid, url;
	/**
	 * No constants are declared for type here, so it is 0 until set.
	 */
	public int type;

	@Override
	public String toString() {
		return "SLAdItem{" + "id='" + id + '\'' + ", image='" + image + '\''
				+ ", title='" + title + '\'' + ", type=" + type
				+ ", firstCategoryId='" + firstCategoryId + '\''
				+ ", secondCategoryId='" + secondCategoryId + '\''
				+ ", navTitle='" + navTitle + '\'' + ", employeePuid='"
				+ employeePuid + '\'' + ", url='" + url + '\'' + '}';
	}
}
