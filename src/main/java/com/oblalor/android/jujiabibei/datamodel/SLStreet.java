/*
 * A street record and leaf node of the district tree. getChildren always returns null, getText
 * returns the name and getParent returns the owning SLDistrict.
 */
package com.oblalor.android.jujiabibei.datamodel;

import java.util.ArrayList;

public class SLStreet implements SLTreeNode {
	public String streetName; //街道名字
	public String streetId;//街道id
	public SLDistrict districtInfo; //地区信息
	public int scriptIndex;//拼音索引
	public String categoryUrl;//二级类目所需参数
	public int displayOrder;
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("StreetInfor{");
		result.append("scriptIndex=").append(scriptIndex);
		result.append(", displayOrder=").append(displayOrder);
		result.append(", streetName='").append(streetName).append("'");
		result.append(", streetId='").append(streetId).append("'");
		result.append("}");
		return result.toString();
	}

	@Override
	public String getText() {
		return streetName;
	}

	public SLTreeNode getParent() {
		return districtInfo;
	}

	@Override
	public ArrayList<SLTreeNode> getChildren() {
		return null;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equal only when the names and scriptIndex match and both districtInfo values are
		// non-null and equal by SLDistrict.equals, which in turn compares their cities.
		if(o instanceof SLStreet) {
			SLStreet s = (SLStreet)o;
			if(streetName != null && streetName.equals(s.streetName) && scriptIndex == s.scriptIndex) {
				return districtInfo != null && districtInfo.equals(s.districtInfo);
			}
		}
		return false;
	}

	@Override
	public Object getData() {
		return this;
	}
}
