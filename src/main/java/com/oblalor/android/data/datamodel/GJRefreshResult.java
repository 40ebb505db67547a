/*
 * Turns a JSON response read from a stream into a refresh result with a refresh flag, a credit
 * flag, a post id and a description. parseFromStream reads the whole stream into a string, logs
 * it, and fills the four public fields from one JSON object.
 */
package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.StringUtil;

import java.io.InputStream;

import org.json.JSONObject;

public class GJRefreshResult {
    private static final String KEY_REFRESHFLAG= "refreshFlag";
    private static final String KEY_CREDITFLAG = "creditFlag";
    private static final String KEY_POSTID = "PostID";
    private static final String KEY_DESC = "Desc";
    
    public int refreshFlag;
    public boolean creditFlag;
    public String postId;
    public String desc;
    
    public static GJRefreshResult parseFromStream(InputStream in){
    	if(in == null){
    		return null;
    	}

        String jsonData = StreamUtil.getStringFromInputStream(in);
        DLog.i("GJRefreshResult", "jsonData = "+jsonData);
        // A null stream or an empty body yields null. Invalid JSON also yields null, because the
        // parse exception is thrown before the object is created.
        if (!TextUtils.isEmpty(jsonData)) {
    		GJRefreshResult object = null;
    		try{
    			JSONObject jsonObject= new JSONObject(jsonData);
                object = new GJRefreshResult();
    			// All four fields are filled only when refreshFlag is present and non-null;
    			// otherwise the result keeps its defaults (0, false, null, null). If a later key
    			// is missing, getString throws and the catch swallows it, so the partly filled
    			// object is still returned: with no creditFlag, only refreshFlag is set.
    			if(!jsonObject.isNull(KEY_REFRESHFLAG)){
    				object.refreshFlag = StringUtil.parseInt(jsonObject.getString(KEY_REFRESHFLAG), 0);
       				// parseBoolean gives true only for "true" in any letter case, so "1" or "yes"
       				// become false.
       				object.creditFlag = Boolean.parseBoolean(jsonObject.getString(KEY_CREDITFLAG));
       				object.postId = jsonObject.getString(KEY_POSTID);
					object.desc = jsonObject.getString(KEY_DESC);
    			 }
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		return object;
    	}
        return null;
    }
     
    public String getDec(){
    	GJApplication.getContext();
    	return "";
    }

}
