/*
 * Third level of the position config tree. It reads a name and an msi integer, then builds a
 * GJResumePositionConfigFourth for each object in the "subClass" array. Unlike the second level it
 * has no early exit, so children are parsed whatever the name holds.
 */
package com.oblalor.android.data.datamodel;

import com.oblalor.android.lib.util.DLog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJResumePositionConfigThird {
	
	private static final String KEY_NAME = "n";
	private static final String KEY_MSI = "msi";
	private static final String KEY_SUBCLASS = "subClass";
	
	private String subCategoryName;
	private int subCategoryMsi;
	
	private Vector<GJResumePositionConfigFourth> subCategoryVector = new Vector<GJResumePositionConfigFourth> ();
	
	public int getSubCategoryMsi() {
		return subCategoryMsi;
	}
	public String getSubCategoryName() {
		return subCategoryName;
	}
	
	public Vector<GJResumePositionConfigFourth> getSubCategoryVector(){
		return subCategoryVector;
	}
	
	public GJResumePositionConfigThird(JSONObject jsonObject){
		DLog.i("xml_xml", "begin Third");
		// A missing "msi" gives 0 and a missing "n" gives "", the same as at the other levels.
		subCategoryMsi = jsonObject.optInt(KEY_MSI);
		DLog.i("xml_xml", "subCategoryMsi = "+subCategoryMsi);
        subCategoryName = jsonObject.optString(KEY_NAME);
        DLog.i("xml_xml", "subCategoryName = "+subCategoryName);
		// A missing, non-array or empty "subClass" leaves subCategoryVector empty but non-null.
		// Non-object elements are skipped, so an array of two objects with a number between them
		// yields two children.
		JSONArray sitNamesArray = jsonObject.optJSONArray(KEY_SUBCLASS);
		if ((null != sitNamesArray)&&(sitNamesArray.length()>0)) {
			int length = sitNamesArray.length();
			for (int index = 0; index<length; ++index) {
				JSONObject subJson = sitNamesArray.optJSONObject(index);
				if(null == subJson){
					continue;
				}
				GJResumePositionConfigFourth subCategory = new GJResumePositionConfigFourth(subJson);
				DLog.i("xml_xml", "01");
				if(null == subCategory){
					continue;
				}
				DLog.i("xml_xml", "02");
				subCategoryVector.add(subCategory);
				
			}
		}
		if (null != subCategoryVector){
			DLog.i("xml_xml", "subCategoryVector.size() = "+subCategoryVector.size());
		}	
	}
}
