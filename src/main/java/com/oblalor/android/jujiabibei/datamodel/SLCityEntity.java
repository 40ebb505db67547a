/*
 * One row of the city picker list. SLCityResponse.parse fills the name, short spelling, id and
 * section title, and clears isShowLine on the last row of each section.
 */
package com.oblalor.android.jujiabibei.datamodel;

public class SLCityEntity {
	public String cityId = "";//城市ID
	public String cityName;//城市名称
	public String spellName;//城市简拼
	public String cityTitle;//城市的首字母
	
	public boolean isShowLine = true;//是否显示分割线
	/**
	 * Holds ICON_NOT_SHOW, ICON_SEARCH or ICON_CLEAN, and starts as ICON_NOT_SHOW (0).
	 */
	public int showIcon = 0;//显示搜索图标还是清除图标
	
	public static final int ICON_NOT_SHOW = 0; //搜索和清除图标都不显示
	public static final int ICON_SEARCH = 1;//显示搜索图标
	public static final int ICON_CLEAN = 2;//显示清除图标
	
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("SLCityEntity{");
		result.append("cityId='").append(cityId).append("'");
		result.append(", cityName='").append(cityName).append("'");
		result.append(", spellName='").append(spellName).append("'");
		result.append(", cityTitle='").append(cityTitle).append("'");
		result.append(", isShowLine=").append(isShowLine);
		result.append(", showIcon=").append(showIcon);
		result.append("}");
		
		return result.toString();
	}
	
}
