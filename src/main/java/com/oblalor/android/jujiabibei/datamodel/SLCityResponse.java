/*
 * Builds the data for a sectioned city picker from a Properties map. Each key is a section title
 * and each value is a comma-separated list of "name-spell-id" entries. parse sorts the keys, puts
 * a locate section and the Hot section first, and fills a flat city list, a search list and one
 * PinnedEntity per section. resaveCityInfo reads the same assets file to look up a city's id by
 * its name and save it.
 */
package com.oblalor.android.jujiabibei.datamodel;

import android.content.Context;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.ui.pinned.PinnedEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/**
 * 获取全国城市信息的响应, 配置文件: assets/city.properties 
 * 
 */
public class SLCityResponse implements Serializable{
	private static final long  serialVersionUID = 8942994976203848983L;
	public String[] alphabet;
	public Vector<SLCityEntity> cityEntities;
	public Vector<SLCityEntity> searchCityEntities;
	public ArrayList<PinnedEntity> mPinnedEntities;
	public void parse(Properties  pro){
		alphabet = new String[pro.keySet().size()];
		pro.keySet().toArray(alphabet); // fill the array
		Arrays.sort(alphabet);
		Vector<String> newKeyVec = new Vector<String>(alphabet.length + 1);
		for (int i = 0; i < alphabet.length; i++) {
			newKeyVec.add(alphabet[i]);
		}
		// Moves Hot to the front and then puts Loc ahead of it, giving Loc, Hot, then the sorted
		// keys. Loc has no property, so the loop below starts at 1 to skip it.
		newKeyVec.remove("Hot");
		newKeyVec.insertElementAt("Hot", 0);
		newKeyVec.insertElementAt("Loc", 0); // 定位当前城市
		alphabet = new String[newKeyVec.size()];
		newKeyVec.copyInto(alphabet);
		mPinnedEntities = new ArrayList<PinnedEntity>(alphabet.length);
		cityEntities=new Vector<SLCityEntity>(alphabet.length);
		searchCityEntities=new Vector<SLCityEntity>(alphabet.length);
		// The locate section is a single row with mMap 0 and adds no city entity.
		PinnedEntity pe = new PinnedEntity();
		pe.mLeftName = "定位当前所在城市";
		pe.mMidderName = "定位";
		pe.mRightName = "定位";
		pe.mCount = 1;
		pe.mMap = 0; //定位当前城市
		mPinnedEntities.add(pe);
		// mapLocal is the running row position across all sections, with the locate row at 0.
		// Example: with Hot holding 3 cities and A holding 2, Hot gets mMap 1 and A gets mMap 4.
		int mapLocal = 1;
		for (int i = 1; i < newKeyVec.size(); i++) {
			String key = newKeyVec.elementAt(i);
			String starStr = pro.getProperty(key);
			pe = new PinnedEntity();
			pe.mMap = mapLocal;
			String[] cityStrs = starStr.split(",");
			int count = 0;
			for(int j=0;j<cityStrs.length;j++){
				mapLocal++;
				count++;
				String oneCityStr=cityStrs[j];
				// Each entry needs at least three dash-separated parts, in this order: name, short
				// spelling and id.
				String[] cityInfo=oneCityStr.split("-");
				SLCityEntity cityEnity=new SLCityEntity();
				cityEnity.cityName=cityInfo[0];
				cityEnity.spellName=cityInfo[1];
				cityEnity.cityId=cityInfo[2];
				// Hot cities are titled 热门城市 and left out of searchCityEntities, so the search
				// list holds only cities under the other keys.
				if(key.equals("Hot")){
					cityEnity.cityTitle="热门城市";
				}else{
					cityEnity.cityTitle=key;
					searchCityEntities.add(cityEnity);
				}
				cityEntities.add(cityEnity);
			}
			if(key.equals("Hot")){
				pe.mLeftName = "热门城市";
				pe.mMidderName = "热门";
				pe.mRightName = "热门";
			}else{
				pe.mLeftName = key;
				pe.mMidderName = key;
				pe.mRightName = key;
			}
			pe.mCount = count;
			mPinnedEntities.add(pe);
			// The last element is the final row just added for this section.
			cityEntities.elementAt(cityEntities.size()-1).isShowLine=false;//每一部分的最后一个元素不需要显示分割线
		}

	}
	
	/**
	 * Unlike parse, this keeps the keys in their unsorted order and scans every entry for a name
	 * equal to cityInfo.cityName. On a match it copies that entry's id into cityInfo and saves it.
	 */
	public static void resaveCityInfo(Context context,Cityinfor cityInfo){
		Properties pro=new Properties();
		try {
			InputStream is = context.getAssets().open("city.properties");
			try {
				pro.load(is);
			} finally {
				is.close();
			}
			String[] alphabet = new String[pro.keySet().size()];
			pro.keySet().toArray(alphabet); // fill the array
			Vector<String> newKeyVec = new Vector<String>(alphabet.length + 1);
			for (int i = 0; i < alphabet.length; i++) {
				newKeyVec.add(alphabet[i]);
			}
			for (int i = 0; i < newKeyVec.size(); i++) {
				String key = newKeyVec.elementAt(i);
				String starStr = pro.getProperty(key);
				String[] cityStrs = starStr.split(",");
				for(int j=0;j<cityStrs.length;j++){
					String oneCityStr=cityStrs[j];
					String[] cityItemInfo=oneCityStr.split("-");
					SLCityEntity cityEnity=new SLCityEntity();
					cityEnity.cityName=cityItemInfo[0];
					
					if(cityEnity.cityName.equals(cityInfo.cityName)){
						cityInfo.cityId=cityItemInfo[2];
						GJDataHelper.saveCurrentCityInfo(context,cityInfo);
						// break ends only the current key's list and later keys are still scanned.
						// A name listed under several keys, such as under Hot and under its
						// letter, is therefore saved once per match.
						break;
					}
				}
			}
			
		} catch (IOException e) {
			// If reading the asset throws an IOException, the method ends without saving.
			return;
		}
	}
	
}
