/*
 * Models a region's version id and district list, built from JSON of the form {"v": ..., "g":
 * [...]}. Both parseGJCity overloads return null for empty or invalid text rather than throwing;
 * cityIndex is set only by the two-argument constructor or setCityId.
 */
package com.oblalor.android.data.datamode;

import android.text.TextUtils;

import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区信息
 */
public class GJCity {
	// 版本
	private static final String KEY_V = "v";
	// 城市
	private static final String KEY_G = "g";
	// 版本ID
	public String versionId;
	// 服务器cityIndex
	private int cityIndex;
	// 地区版本的"索引" 城市下-->区县-->街道(有的区县没有街道)
	private Vector districtVector;

	public GJCity() {
	}

	/**
	 * Reads the "v" key and the "g" list. An empty or missing value leaves versionId null; without a
	 * "g" list districtVector stays unset. cityIndex stays unset.
	 */
	public GJCity(JSONObject obj) {
		if (obj != null) {
			String v = obj.optString(KEY_V);
			if (!TextUtils.isEmpty(v)) {
				versionId = v;
			}
			JSONArray g = obj.optJSONArray(KEY_G);
			if (g != null) {
				districtVector = new Vector();
				for (int i = 0; i < g.length(); i++) {
					// Elements are kept as opt returns them, so entries may be JSONObjects,
					// strings or numbers.
					districtVector.add(g.opt(i));
				}
			}
		}
	}

	public GJCity(String versionId, int cityIndex) {
		this.versionId = versionId;
		this.cityIndex = cityIndex;
	}

	public static GJCity parseGJCity(InputStream is) {
		// The whole stream is read into a string first, then parsed by the string overload.
		return parseGJCity(StreamUtil.getStringFromInputStream(is));
	}

	/**
	 * Text must be a JSON object; array or malformed text has its stack trace printed and yields
	 * null.
	 */
	public static GJCity parseGJCity(String str) {
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				if (json != null) {
					return new GJCity(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void setCityId(int cityIndex) {
		this.cityIndex = cityIndex;
	}

	public int getCityIndex() {
		return cityIndex;
	}

	public Vector getDistrictVector() {
		return districtVector;
	}

	public void setDistrictVector(Vector districtVector) {
		this.districtVector = districtVector;
	}

}
