/*
 * Second level of the position config tree. It reads a category id, a name and a version from a
 * JSON object, then builds one GJResumePositionConfigThird for each object in its "class" array,
 * and each of those builds the fourth level. The child vector is created with the object and never
 * reassigned, so getCategoryVector never returns null.
 */
package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import com.oblalor.android.lib.util.DLog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJResumePositionConfigSecond {
	
	private static final String KEY_ID = "cid";
	private static final String KEY_NAME = "n";
	private static final String KEY_CLASS = "class";
	private static final String KEY_V = "v";
	
	private Vector<GJResumePositionConfigThird> categoryVector = new Vector<GJResumePositionConfigThird> ();
	private String categoryId;
	private String categoryName;
	private String version;
	
	public String getCategoryId() {
		return categoryId;
	}
    public String geteVersion() {
		return version;
	}
    public GJResumePositionConfigSecond(JSONObject jsonObject){
    	DLog.i("xml_xml", "begin Second");
    	categoryId = jsonObject.optString(KEY_ID);
    	DLog.i("xml_xml", "categoryId = "+categoryId);
    	categoryName = jsonObject.optString(KEY_NAME);
        DLog.i("xml_xml", "categoryName = "+categoryName);
        version = jsonObject.optString(KEY_V);
		
		// An empty or missing "cid" returns here. The name and version are already set at that
		// point, and the child vector stays empty.
		if(TextUtils.isEmpty(categoryId)) {
			return;
		}
		JSONArray VertsArray = jsonObject.optJSONArray(KEY_CLASS);
		if ((null != VertsArray)&&(VertsArray.length()>0)) {
			int length = VertsArray.length();
			for (int index = 0; index<length; ++index) {
				// Non-object entries in "class" are skipped, and the remaining ones keep their
				// array order.
				JSONObject subJson = VertsArray.optJSONObject(index);
				if(null == subJson) {
					continue;
				}
				GJResumePositionConfigThird category = new GJResumePositionConfigThird(subJson);
				if(null == category){
					continue;
				}	
				categoryVector.add(category);
			}
		}
		if (null != categoryVector){
			DLog.i("xml_xml", "categoryVector.size() = "+categoryVector.size());
		}	
	}

	public Vector<GJResumePositionConfigThird> getCategoryVector(){
		return categoryVector;
	}
	
}
