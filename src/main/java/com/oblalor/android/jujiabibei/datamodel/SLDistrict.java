/*
 * A district record used as a node in an SLTreeNode tree, holding its street list and its owning
 * city. getText returns the name and getData returns the object itself.
 */
package com.oblalor.android.jujiabibei.datamodel;

import com.oblalor.android.data.db.Cityinfor;

import java.util.ArrayList;

public class SLDistrict implements SLTreeNode {
	public String districtName; // 地区名称
	public String districtId;// 地区id
	public Cityinfor cityinfo; // 城市信息
	public int scriptIndex; // 拼音索引
	public int displayOrder;

	public ArrayList<SLStreet> streetList; // 当前地区的街道信息
	
	private ArrayList<SLTreeNode> mChildren;
	
	/**
	 * Searches the list in order for an exact name match. Returns null when streetList is null or
	 * no street matches.
	 */
	public SLStreet getStreetByName(String streetName){
		if(streetList!=null){
			for(SLStreet street:streetList){
				if(street.streetName.equals(streetName)){
					return street;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("DistrictInfor{");
		result.append("scriptIndex=").append(scriptIndex);
		result.append(", displayOrder=").append(displayOrder);
		result.append(", districtId='").append(districtId).append("'");
		result.append(", districtName='").append(districtName).append("'");
		result.append("}");
		return result.toString();
	}

	@Override
	public String getText() {
		return districtName;
	}

	/**
	 * Returns the owning Cityinfor, which is not an SLTreeNode.
	 */
	public Cityinfor getParent() {
		return cityinfo;
	}

	@Override
	public ArrayList<SLTreeNode> getChildren() {
		return mChildren;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two districts are equal only when their names match, their scriptIndex values match and
		// both have equal, non-null cityinfo. A null name or null cityinfo makes a district
		// unequal even to itself.
		if(o instanceof SLDistrict) {
			SLDistrict d = (SLDistrict)o;
			if(districtName != null && districtName.equals(d.districtName) && scriptIndex == d.scriptIndex) {
				return cityinfo != null && cityinfo.equals(d.cityinfo);
			}
		}
		return false;
	}

	@Override
	public Object getData() {
		return this;
	}
}
