/*
 * Serializable category node whose items list holds child SLCategory nodes, so categories form a
 * tree. toString recurses through every child, and its output grows with the depth and breadth of
 * the tree.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家政一级后的类目
 * 
 */
public class SLCategory implements Serializable {
	public static final long serialVersionUID = -4899452726203839412L;

	public String id, title, shortTitle, statSign;

	public int isHot, isShowIndex, isBizArea, isParent;

	/**
	 * Starts as an empty list rather than null, so it can be iterated or added to right away.
	 */
	public List<SLCategory> items = new ArrayList<SLCategory>();

	@Override
	public String toString() {
		return "SLCategory{" + "id='" + id + '\'' + ", title='" + title + '\''
				+ ", shortTitle='" + shortTitle + '\'' + ", isHot=" + isHot
				+ '\'' + ", isShowIndex=" + isShowIndex + '\'' + ", statSign="
				+ statSign + '\'' + ", isBizArea=" + isBizArea + '\''
				+ ", items=" + items + '\'' + ", isParent=" + isParent + '}';
	}
}
