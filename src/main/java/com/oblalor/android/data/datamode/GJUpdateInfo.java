/*
 * Holds the server's update-check answer. parseGJUpdateInfo turns JSON text into an instance
 * through the JSON constructor, which reads every key with opt methods, so absent keys yield 0,
 * false or "" instead of errors. The MessagePhone value is split into phone and prefix, and
 * UpgradeDays becomes a millisecond re-check interval through setUpgradeDays. GJDataHelper
 * persists only the version, that interval and the last notify time; the notify time is not read
 * from JSON and is set only through its setter.
 */
package com.oblalor.android.data.datamode;

import android.text.TextUtils;

import com.oblalor.android.lib.util.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GJUpdateInfo {
	private static final String TAG = "GJUpdateInfo";
	private static final String KEY_STATUS = "Status";
	private static final String KEY_URL = "Url";
	private static final String KEY_PACKAGESIZE = "PackageSize";
	private static final String KEY_ENABLEMAP = "EnableMap";
	private static final String KEY_ENABLELATLNG = "EnableLatlng";
	private static final String KEY_DESCRIPTION = "Description";
	private static final String KEY_VERSION = "Version";
	private static final String KEY_MESSAGEPHONE = "MessagePhone";
	private static final String KEY_CLIENTLOGCOUNT = "ClientLogCount";
	private static final String KEY_UPGRADEDAYS = "UpgradeDays";
	private static final String KEY_ANONYMOUSUSERID = "anonymousUserId";
	private static final String KEY_AGENCYFLG = "AgencyFlg";

	/**
	 * AgencyFlg equal to 1 sets showRecommendApps; any other value, or a missing key read as 0,
	 * clears it.
	 */
	private static final int SHOW_RECOMMEND_APPS = 1;

	private int anonymousUserId;
	private int mType = 0;
	private String mUpdateUrl = null;
	private String mNewVersion = null;
	private String mNewJarSize = null;
	private String mDescription;
	/**
	 * Boxed, so the setters can store null, in which case the getters return null too.
	 */
	private Boolean isEnableMap = false;
	private Boolean isEnableLatlng = false;
	private String mMessagePhone;
	private String mClientLogCount;
	private String mPrefix;

	// 版本时效，用于控制是否需要重新检查版本时间间隔
	private long mUpdateTimeSection;
	private String mUpgradeDays;
	private long mLastNotifyTime;
	public boolean showRecommendApps;

	/**
	 * 解析升级信息
	 * 
	 * @param str
	 * @return
	 */
	public static GJUpdateInfo parseGJUpdateInfo(String str) {
		// Text must be a JSON object; empty, malformed or array text gives null, and parse errors
		// are logged.
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				if (json != null) {
					return new GJUpdateInfo(json);
				}
			} catch (JSONException e) {
				DLog.e(TAG, e);
			}
		}
		return null;
	}

	public GJUpdateInfo() {

	}

	public GJUpdateInfo(JSONObject json) {
		if (json != null) {
			// A failure part way leaves fields set before it in place; the error is only logged.
			try {
				// A missing Status reads as 0, the same as the field's default.
				mType = json.optInt(KEY_STATUS);
				isEnableMap = json.optBoolean(
						KEY_ENABLEMAP, false);
				isEnableLatlng = json.optBoolean(
						KEY_ENABLELATLNG, false);
				mMessagePhone = json.optString(KEY_MESSAGEPHONE);
				mClientLogCount = json.optString(KEY_CLIENTLOGCOUNT);
				// Also sets mUpdateTimeSection; a missing key gives "", which fails to parse and
				// so means seven days.
				setUpgradeDays(json.optString(KEY_UPGRADEDAYS));
				// optString never returns null, so this block always runs. The value is split on
				// "*": "123*abc" gives phone "123" and prefix "abc". A value without a prefix
				// after "*" leaves the prefix unset.
				if (mMessagePhone != null) {
					// The asterisk is escaped because split takes a regular expression.
					String[] temp = mMessagePhone.split("\\*");
					if (temp.length > 1) {
						mPrefix = temp[1];
					}
					mMessagePhone = temp[0];
				}
				// A missing id reads as 0.
				anonymousUserId = json.optInt(KEY_ANONYMOUSUSERID);
				mUpdateUrl = json.optString(KEY_URL);
				mNewJarSize = json.optString(KEY_PACKAGESIZE);
				mDescription = json.optString(KEY_DESCRIPTION);
				mNewVersion = json.optString(KEY_VERSION);
				showRecommendApps = json.optInt(KEY_AGENCYFLG) == SHOW_RECOMMEND_APPS ? true
						: false;
			} catch (Exception e) {
				DLog.e(TAG, e);
			}
		}
	}

	public int getAnonymousUserId() {
		return anonymousUserId;
	}

	public void setAnonymousUserId(int anonymousUserId) {
		this.anonymousUserId = anonymousUserId;
	}

	/**
	 * Filled by GJDataHelper when restoring saved info, not by the JSON constructor.
	 */
	public long getmLastNotifyTime() {
		return mLastNotifyTime;
	}

	public void setmLastNotifyTime(long mLastNotifyTime) {
		this.mLastNotifyTime = mLastNotifyTime;
	}

	public long getUpdateTimeSection() {
		return mUpdateTimeSection;
	}

	public void setUpdateTimeSection(long mUpdateTimeSection) {
		this.mUpdateTimeSection = mUpdateTimeSection;
	}

	public String getmClientLogCount() {
		return mClientLogCount;
	}

	public void setmClientLogCount(String mClientLogCount) {
		this.mClientLogCount = mClientLogCount;
	}

	public void setUpdateType(int type) {
		mType = type;
	}

	public void setUpdateUrl(String urlUpdate) {
		mUpdateUrl = urlUpdate;
	}

	public void setNewVersion(String version) {
		mNewVersion = version;
	}

	public void setNewJarSize(String jarSize) {
		mNewJarSize = jarSize;
	}

	public void setIsEnableMap(Boolean isEnableMap) {
		this.isEnableMap = isEnableMap;
	}

	public void setIsEnableLatlng(Boolean isEnableLatlng) {
		this.isEnableLatlng = isEnableLatlng;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setMessagePhone(String messagePhone) {
		mMessagePhone = messagePhone;
	}

	public void setPrefix(String prefix) {
		mPrefix = prefix;
	}

	public int getUpdateType() {
		return mType;
	}

	public String getUpdateUrl() {
		return mUpdateUrl;
	}

	public String getNewVersion() {
		return mNewVersion;
	}

	public String getNewJarSize() {
		return mNewJarSize;
	}

	public Boolean getIsEnableMap() {
		return isEnableMap;
	}

	public Boolean getIsEnableLatlng() {
		return isEnableLatlng;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getMessagePhone() {
		return mMessagePhone;
	}

	public String getPrefix() {
		return mPrefix;
	}

	public String getUpgradeDays() {
		return mUpgradeDays;
	}

	/**
	 * Stores the text and derives the interval: "3" gives 3 × 86,400,000 = 259,200,000 ms; null or
	 * non-numeric text keeps the seven-day default of 604,800,000 ms.
	 */
	public void setUpgradeDays(String mUpgradeDays) {
		this.mUpgradeDays = mUpgradeDays;
		// Kept when parsing fails; the interval is computed with 24L so the product is long, since
		// 30 days is 2,592,000,000 ms, past the int limit.
		int days = 7;
		try {
			days = Integer.parseInt(mUpgradeDays);
		} catch (Exception e) {
		}
		// 设置升级时间区间，默认一个星期
		setUpdateTimeSection(days * 24L * 60 * 60 * 1000);
	}
}
