/*
 * Leaf of the position config tree: it reads a name, an msi integer and a tagid from one JSON
 * object into read-only fields.
 */
package com.oblalor.android.data.datamodel;

import com.oblalor.android.lib.util.DLog;

import org.json.JSONObject;

public class GJResumePositionConfigFourth {
	
	private static final String KEY_NAME = "n";
	private static final String KEY_MSI = "msi";
	private static final String KEY_TAGID = "tagid";
	
	private String subSubCategoryName;
	private int subSubCategoryMsi;
	private String subSubCategoryTagid;
	
	public int getSubSubCategoryMsi() {
		return subSubCategoryMsi;
	}
	public String getSubSubCategoryName() {
		return subSubCategoryName;
	}
	public String getSubSubCategoryTagid() {
		return subSubCategoryTagid;
	}
	
	public GJResumePositionConfigFourth(JSONObject jsonObject){
		DLog.i("xml_xml", "begin Fourth");
		// optInt yields 0 when "msi" is missing or not a number, and optString yields "" for a
		// missing name or tagid. A null jsonObject throws, but GJResumePositionConfigThird only
		// passes non-null objects.
		subSubCategoryMsi = jsonObject.optInt(KEY_MSI);
		DLog.i("xml_xml", "subSubCategoryMsi = "+subSubCategoryMsi);
        subSubCategoryName = jsonObject.optString(KEY_NAME);
        DLog.i("xml_xml", "subSubCategoryName = "+subSubCategoryName);
        subSubCategoryTagid = jsonObject.optString(KEY_TAGID);
	}
}
