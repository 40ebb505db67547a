/*
 * Serializable profile of a service worker. It covers identity, contact, location, pricing,
 * experience, display text lines, nested service areas, service items, a tag list and an
 * evaluation summary. No field has an initialiser, so object fields are null and numbers are zero
 * until code assigns them directly. The nested lists are separate objects whose contents print
 * through their own element classes.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 家政一级后的类目 服务人员详情
 */
public class SLEmployee implements Serializable {
	public static final long serialVersionUID = -4899452726203839409L;

	public String category, categoryId, id, userid, puid, cityId, city, name,
			avatar_photo, age, phonenumber, hometown;

	public long createAt, requiredAt;
	/**
	 * rating is a float, unlike the string-typed distance and priceLabel, so it is the only
	 * numeric score in this class.
	 */
	public float rating;

	public String marriage; // 婚姻
	/**
	 * distance and experience are kept as display strings, so sorting by them is text ordering,
	 * not numeric.
	 */
	public String distance, experience, service; // 距离、经验、服务地点
	public int bidNum;
	public String priceLabel, unit, beGoodAt, skills, educationBackground,
			matrimony;

	/**
	 * Coordinates as doubles; llong is used because long is a reserved word in Java.
	 */
	public double lat, llong;// 纬度、经度
	public String refreshTime;
	public String lineText1, lineText2, lineText3, lineText4;
	public String description, serviceItemRemark, tags, serviceArea;

	/**
	 * SLServiceArea declares no toString, so in toString these elements print in Object's default
	 * class@hash form.
	 */
	public ArrayList<SLServiceArea> serviceAreas;
	public SLEmployeeEval employeeEval;
	public ArrayList<SLServiceItem> serviceItems;
	public ArrayList<String> tagList;

	public String marketingAddress;

	/**
	 * These two fields are the only ones toString leaves out.
	 */
	public String lineText4L;
	public String lineText4R;

	public String store_name;
	public String id_card;
	public String vehicleType;
	public String idAuthDesc;

	/**
	 * Concatenates nearly every field in a fixed order and reaches the nested lists and
	 * employeeEval through their own toString.
	 */
	@Override
	public String toString() {
		return "SLEmployee{" + "category='" + category + '\''
				+ ", categoryId='" + categoryId + '\'' + ", id='" + id + '\''
				+ ", userid='" + userid + '\'' + ", puid='" + puid + '\''
				+ ", cityId='" + cityId + '\'' + ", city='" + city + '\''
				+ ", name='" + name + '\'' + ", avatar_photo='" + avatar_photo
				+ '\'' + ", age='" + age + '\'' + ", phonenumber='"
				+ phonenumber + '\'' + ", hometown='" + hometown + '\''
				+ ", createAt=" + createAt + ", requiredAt=" + requiredAt
				+ ", rating=" + rating + ", marriage='" + marriage + '\''
				+ ", distance='" + distance + '\'' + ", experience='"
				+ experience + '\'' + ", service='" + service + '\''
				+ ", bidNum=" + bidNum + ", priceLabel='" + priceLabel + '\''
				+ ", unit='" + unit + '\'' + ", beGoodAt='" + beGoodAt + '\''
				+ ", skills='" + skills + '\'' + ", educationBackground='"
				+ educationBackground + '\'' + ", matrimony='" + matrimony
				+ '\'' + ", lat=" + lat + ", llong=" + llong + ", refreshTime='"
				+ refreshTime + '\'' + ", lineText1='" + lineText1 + '\''
				+ ", lineText2='" + lineText2 + '\'' + ", lineText3='"
				+ lineText3 + '\'' + ", lineText4='" + lineText4 + '\''
				+ ", description='" + description + '\'' + ", serviceItemRemark='"
				+ serviceItemRemark + '\'' + ", tags='" + tags + '\''
				+ ", serviceArea='" + serviceArea + '\'' + ", marketingAddress='"
				+ marketingAddress + '\'' + ", store_name='" + store_name + '\''
				+ ", id_card='" + id_card + '\'' + ", vehicleType='"
				+ vehicleType + '\'' + ", idAuthDesc='" + idAuthDesc + '\''
				+ ", tagList=" + tagList + ", serviceItems=" + serviceItems
				+ ", serviceAreas=" + serviceAreas + ", employeeEval="
				+ employeeEval + '}';
	}
}
