/*
 * Gathers client fields for a request header. Channel, version, model and test flags come from
 * string resources, the agency comes from GJApplication, and the width and height come from the
 * display metrics.
 */
package com.oblalor.android.jujiabibei.datamodel;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;

public class SLRequestHeader {
	
	public String customerId; //客户(渠道)ID
	public String clientAgent; //设备
	public String versionId;//软件版本号
	public String agency; // agencyId
	public String model;//客户端标识
	public String clientTest;//客户端测试
	public int width;//屏宽
	public int height;//屏高
	
	public SLRequestHeader(Context context){
		customerId = context.getResources().getString(R.string.sl_customerId);
		clientAgent = context.getResources().getString(R.string.sl_clientAgent);
		versionId = context.getResources().getString(R.string.sl_versionId);
		
		
		model = context.getResources().getString(R.string.sl_model);
		agency = GJApplication.getAgencyID(); // agency
		clientTest = context.getResources().getString(R.string.sl_clientTest);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		// Replaces the clientAgent value read from resources above with the device model and
		// screen size. For example, model X on a 1080 by 1920 screen gives "X#1080*1920".
		clientAgent = new StringBuilder().append(Build.MODEL).append("#").append(screenWidth).append("*").append(screenHeight).toString();
		width = screenWidth; // 屏幕宽
		height = screenHeight; // 屏幕高
	}

}
