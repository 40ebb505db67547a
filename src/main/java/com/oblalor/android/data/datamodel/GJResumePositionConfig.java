/*
 * Holds a position configuration version and a list of business-type entries built from the "bts"
 * array of a JSON object. The JSON constructor fills both; the no-arg constructor leaves them null
 * until addValue is called.
 */
package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJResumePositionConfig {
	
	private static final String KEY_V = "v";
	private static final String KEY_BTS = "bts";

	public String versionId;
	private Vector<GJPositionBizType> mVtPositionBizType;
	
	/**
	 * Creates the vector on first use, so getVTPositionBizType returns null until at least one
	 * entry is added.
	 */
	public void addValue(GJPositionBizType value) {
        if (mVtPositionBizType == null) {
        	mVtPositionBizType = new Vector<GJPositionBizType> ();
       	}
       mVtPositionBizType.addElement(value);
    }
	public Vector getVTPositionBizType() {
		return mVtPositionBizType;
	}
	
	public GJResumePositionConfig() {
		
	}	
	
	public GJResumePositionConfig(JSONObject jsonObject){
		String vValue = null;
		
		if(null == jsonObject) {
			return;
		}
		
		// optString gives "" for a missing key, so a missing or empty "v" stops parsing and leaves
		// versionId and the list both null.
		vValue = jsonObject.optString(KEY_V);
		if(TextUtils.isEmpty(vValue)) {
			return;
		}
		
		versionId = vValue;
		
		JSONArray btsArray = jsonObject.optJSONArray(KEY_BTS);
		if ((null != btsArray)&&(btsArray.length()>0)) {
			int length = btsArray.length();
			for (int index = 0; index<length; ++index) {
				// Array elements that are not JSON objects are skipped, and the rest keep their
				// order.
				JSONObject subJson = btsArray.optJSONObject(index);
				if(null == subJson) {
					continue;
				}
				GJPositionBizType positionBizType = new GJPositionBizType(subJson);
				if(null == positionBizType){
					continue;
				}	
				this.addValue(positionBizType);
			}
		}
	}
}
