/*
 * Holds one listing post as a map of string fields and turns those fields into display text, share
 * data and saved files. Fields arrive through parseExt, put, saveExtraInfo or readObject and are
 * always stored as strings, so nested JSON is kept as its text. Display code calls
 * getValueByPostData for plain lookups, getStringForSpecialType for formatting chosen by
 * PostData.dataType, and getStringForCom for composite fields, which recurses into the other two.
 * The file helpers write the whole object with Utils.serializeObject into app-private directories,
 * using file names that end in the puid or id so later lookups and deletes can find them by
 * suffix.
 */
package com.oblalor.android.data.post;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.android.ClientApplication;
import com.oblalor.android.DataCore;
import com.oblalor.android.R;
import com.oblalor.android.data.datamode.Serialized;
import com.oblalor.android.data.datamodel.XiaoquPeitaoEntity;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.android.lib.util.TimeUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.lifeservice.GJGuaziWaimaiDetailPost;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GJMessagePost extends GJGuaziWaimaiDetailPost implements GJPostConfig,
		Serialized, Serializable {
	private static final long serialVersionUID = 2808519623628378194L;

	/**
	 * Size limit kept beside postDatasCache1; the static map is shared by every instance and is
	 * emptied by clearPostCache.
	 */
	private static final int CACHE1_MAX_SIZE = 8;
	private static LinkedHashMap<String, PostDatas> postDatasCache1 = new LinkedHashMap<String, PostDatas>();

	private static final int MAJORCATEID_HOUSE = 7;// 房产
	private static final int MAJORCATEID_SECOND = 14;// 二手物品
	static final int MAX_BROWSE_HISTORY_COUNT = 30;

	/**
	 * Computed once when the class loads from the resources of ClientApplication.getContext(), so
	 * that context must already exist; both sizes are the dimension resource minus 2 pixels.
	 */
	public static int thumbWidth = ClientApplication.getContext()
			.getResources().getDimensionPixelSize(R.dimen.postListThumbWidth)
			- 2;
	public static int thumbHeight = ClientApplication.getContext()
			.getResources().getDimensionPixelSize(R.dimen.postListThumbHeight)
			- 2;
	/**
	 * Category ids for which checkPriceIsBlue returns true.
	 */
	private static final int[] priceRedMajorcateIds = { MAJORCATEID_HOUSE,
			MAJORCATEID_SECOND };
	/**
	 * One Calendar shared by all instances; cases 9 and 10 of getStringForSpecialType read its
	 * year.
	 */
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Backing store for every post field, keyed by field name, with values as raw strings that may
	 * hold JSON text such as {"v":"80","u":"平米"}.
	 */
	private HashMap<String, String> nameValues = new HashMap<String, String>(0);
	/**
	 * Transient fields are left out by Java serialization, so they are empty after a post is read
	 * back from a file.
	 */
	public transient ListData[] cacheListData;
	public boolean extraFieldUpdated = false;// 是否下载补充列表字段
	public int jobsType = -1;
	private int mFrom = -1;
	private int mFromActivity = -1;
	private int showContentType;
	// 相关标签or推荐标签
	public JSONArray relatedPostsArr;
	// 更多同类帖子
	public JSONObject moreSimilarPostsObj;
	public transient XiaoquPeitaoEntity mXiaoquPeitaoEntity;

	public GJMessagePost() {
	}

	public GJMessagePost(JSONObject object) {
	}

	public static void clearPostCache() {
		postDatasCache1.clear();
	}

	public void setJobsType(int jobsType) {
		this.jobsType = jobsType;
	}

	/**
	 * Unwraps a stored value for display: {"v":"80","u":"平米"} gives "80平米", {"t":"x"} gives "x", a
	 * "v" of empty or "null" gives "", and plain text is returned unchanged. A missing key or the
	 * literal "null" gives "", so callers never get null.
	 */
	public String getValueByName(String name) {
		String value = nameValues.get(name);
		String ret = "";
		if (!TextUtils.isEmpty(value)) {
			if (value.equals("null"))
				value = "";
			// A value that starts with '{' but does not parse stays as its raw text, because ret
			// is set before the parse is tried.
			if (value.length() > 0 && value.charAt(0) == '{') {
				// 解析失败时保留原始字符串
				ret = value;
				try {
					JSONObject json = new JSONObject(value);
					if (json.has("u")) {
						String v = json.optString("v");
						if (!TextUtils.isEmpty(v) && !v.toLowerCase().equals("null")) {
							ret = v + json.optString("u");
						} else {
							ret = "";
						}
					} else {
						ret = json.optString("t");
					}
				} catch (Exception e) {
				}
			} else {
				ret = value;
			}
		}
		return ret;
	}

	/**
	 * Same unwrapping as getValueByName but drops the unit, so {"v":"80","u":"平米"} gives just
	 * "80".
	 */
	public String getValueByNameWithoutUnit(String name) {
		String value = nameValues.get(name);
		String ret = "";
		if (!TextUtils.isEmpty(value)) {
			if (value.equals("null"))
				value = "";
			if (value.length() > 0 && value.charAt(0) == '{') {
				// 解析失败时保留原始字符串
				ret = value;
				try {
					JSONObject json = new JSONObject(value);
					if (json.has("u")) {
						String v = json.optString("v");
						if (!TextUtils.isEmpty(v) && !v.toLowerCase().equals("null")) {
							ret = v;
						} else {
							ret = "";
						}
					} else {
						ret = json.optString("t");
					}
				} catch (Exception e) {
				}
			} else {
				ret = value;
			}
		}
		return ret;
	}

	/** 原生json字符串 **/
	public String getRawValueByName(String name) {
		// Unlike getValueByName, this returns the stored JSON text untouched and turns only a
		// missing key into "".
		String value = nameValues.get(name);
		if (value == null)
			value = "";
		return value;
	}

	/**
	 * Builds a temporary PostData with dataType 4 and key "price" so the price goes through the
	 * non-age branch of getStringForSpecialType, including formatPrice and the 面议 fallback.
	 */
	public String getPrice() {
		PostData pd = new PostData();
		pd.dataType = 4;
		pd.key = "price";
		return getStringForSpecialType(pd);
	}

	/**
	 * Raw map lookup that returns null when the key is absent.
	 */
	public String getContentByName(String name) {
		return nameValues.get(name);
	}

	/** 仅用于显示, {"u":"元/平方米","v":"bb元/平方米"} -->
	 * bb元/平方米{"t":"-"} -->-{"u":"元/平方米","v":"aa", "special":"面议","svalue":"-"}
	 * -->getnum(aa)元/平方米 **/
	public String getValueByPostData(PostData pd) {
		// Lookup driven by a PostData: pd.special marks a stored value that must be shown as
		// pd.value instead. Example: with special "面议" and value "-", {"u":"元","v":"面议"} becomes
		// "-元".
		String value = nameValues.get(pd.key);
		String ret = "";
		if (!TextUtils.isEmpty(value)) {
			if (value.equals("null"))
				value = "";
			if (value.length() > 0 && value.charAt(0) == '{') {
				// 无法解析或无"u"/"t"字段时保留原始字符串
				ret = value;
				try {
					JSONObject json = new JSONObject(value);
					if (json.has("u")) {
						String v = json.optString("v");
						// The special value is swapped before the empty check, so a replacement of
						// "" yields "" instead of a bare unit.
						if (v.equals(pd.special))
							v = pd.value;
						if (!TextUtils.isEmpty(v) && !v.toLowerCase().equals("null")) {
							ret = v + json.optString("u");
						} else {
							ret = "";
						}
					} else if (json.has("t")) {
						ret = json.optString("t");
						if (ret.equals(pd.special) || ret.equals("null")) {
							ret = pd.value;
						}
					}
				} catch (Exception e) {
				}
			} else {
				// Plain text gets the same special-to-value substitution as the JSON forms.
				if (value.equals(pd.special))
					ret = pd.value;
				else
					ret = value;
			}
		} else {
			// Only an area_title field falls back to the PostData label when the post has no value
			// for it.
			if (!TextUtils.isEmpty(pd.key) && pd.key.equals("area_title")) {
				ret = pd.label;
			}
		}
		// Applied on every path, including empty results, so StringUtil.dotToPercent always sees
		// the final text.
		if (pd.key.equals("green_ratio")) {
			ret = StringUtil.dotToPercent(ret);
		}
		return ret;
	}

	// 在聊天室中的价格显示 带有单位
	public String getPriceForChatingRoom() {
		// Unlike getValueByName, any value is tried as JSON, and a "v" of "0" also counts as
		// empty. Example: {"v":"0","u":"元"} gives "", while {"v":"300","u":"元"} gives "300元".
		String value = nameValues.get("price");
		String ret = "";
		if (!TextUtils.isEmpty(value)) {
			if (value.equals("null"))
				value = "";
			ret = value;
			JSONObject json = null;
			try {
				json = new JSONObject(value);
			} catch (Exception e) {

			}
			// When parsing fails, json stays null and ret keeps the raw value.
			if (json != null) {
				if (json.has("u")) {
					String v = json.optString("v");
					if (!TextUtils.isEmpty(v) && !v.equals("0") && !v.toLowerCase().equals("null")) {
						ret = json.optString("v") + json.optString("u");
					} else {
						ret = "";
					}
				} else if (json.has("t")) {
					ret = json.optString("t");
				}
			}
		}
		return ret;
	}

	/**
	 * True when getImageUrl finds at least one comma-separated entry in ThumbImageUrls.
	 */
	public boolean isImageLogo() {
		String[] images = getImageUrl();
		if (images != null && images.length > 0)
			return true;
		return false;
	}

	public int getCategoryId() {
		// Parsed with 0 passed to StringUtil.parseInt as the fallback; the same pattern serves the
		// other numeric id getters below.
		int categoryId = StringUtil.parseInt(getValueByName("CategoryId"),
				0);
		return categoryId;
	}

	public int getSubCategoryId() {
		return StringUtil
				.parseInt(
						getValueByName("major_category"),
						0);
	}

	/**
	 * 得到二级类别id
	 */
	public int getSubSubId() {
		// getValueByName never returns null, so the empty check is what matters: no minor_category
		// gives -2, which keeps it apart from the 0 fallback used for text that does not parse.
		if (getValueByName("minor_category") != null
				&& !getValueByName("minor_category").equals("")) {
			return StringUtil.parseInt(
					getValueByName("minor_category"),
					0);
		} else {
			return -2;
		}
	}

	/**
	 * 得到tag
	 */
	public int getSubSubTag() {
		if (getValueByName("tag") != null && !getValueByName("tag").equals("")) {
			return StringUtil.parseInt(
					getValueByName("tag"),
					0);
		} else {
			return 0;
		}
	}

	public int getCityId() {
		int cityId = 0;
		try {
			cityId = StringUtil.parseInt(getValueByName("city_index"),
					0);
		} catch (Exception e) {

		}
		return cityId;
	}

	public int getDistrictId() {
		int districtId = 0;
		try {
			districtId = StringUtil.parseInt(getValueByName("district_id"),
					0);
		} catch (Exception e) {

		}
		return districtId;
	}

	public String getDistrictName() {
		return getValueByName("district_name");
	}

	public int getStreetId() {
		return StringUtil.parseInt(getValueByName("street_id"), 0);
	}

	public String getStreetName() {
		return getValueByName("street_name");
	}

	/**
	 * Uses -1 as the parse fallback so a missing status is not read as 0.
	 */
	public int getFavoriteStatus() {
		return StringUtil.parseInt(getValueByName("favorite_status"), -1);
	}

	public String getFavoriteId() {
		return getValueByName("favorite_id");
	}

	public void setFrom(int from) {
		this.mFrom = from;
	}

	public void setFromActivity(int from) {
		this.mFromActivity = from;
	}

	/**
	 * Always returns five entries in order: title, price, person, phone and a bracketed category
	 * name.
	 */
	public Vector<String> getCallHistoryShowData() {
		Vector<String> vec = new Vector<String>();
		vec.add(getValueByName("title"));
		vec.add(getValueByName("price"));
		vec.add(getValueByName("person"));
		vec.add(getValueByName("phone"));
		try {
			int big = Integer.parseInt(getValueByName("CategoryId"));
			int small = Integer.parseInt(getValueByName("major_category"));
			// Any failure in parsing the ids or looking up the category, including a missing
			// category, is caught and adds "" so the vector keeps its five slots.
			String cateStr = "[" + DataCore.getMajorCategoryById(big)
					.getSubCategoryById(small).getCatagroyName() + "]";
			vec.add(cateStr);
		} catch (Exception e) {
			vec.add("");
		}
		return vec;
	}

	/**
	 * Returns null when the post has no id; otherwise joins id, major_category, the script index
	 * for CategoryId and city_index with underscores, for example "123_5_2_1".
	 */
	public String getPostId(Context ctx) {
		String id = getId();
		if (TextUtils.isEmpty(id))
			return null;
		int scriptId = DataCore.getCategroyScriptIndex(ctx,
				StringUtil.parseInt(getValueByName("CategoryId"), 0));
		String n = id + "_" + getValueByName("major_category") + "_"
				+ scriptId + "_" + getValueByName("city_index");
		return n;
	}

	/**
	 * Shows the fixed anonymous label when the person field is empty.
	 */
	public String getContract() {
		String person = getValueByName("person");
		person = TextUtils.isEmpty(person) ? "匿名网友" : person;
		return person;
	}

	/**
	 * Joins district and street with "-" only when both exist; either one alone is returned by
	 * itself, and neither gives "".
	 */
	public String getDistrictStreet() {
		StringBuilder sb = new StringBuilder();
		String district = getValueByName("district_name");
		String street = getValueByName("street_name");
		if (!TextUtils.isEmpty(district)) {
			sb.append(district);
			if (!TextUtils.isEmpty(street)) {
				sb.append("-");
				sb.append(street);
			}
		} else {
			if (!TextUtils.isEmpty(street)) {
				sb.append(street);
			}
		}
		return sb.toString();
	}

	/**
	 * True only when CategoryId equals one of the ids in priceRedMajorcateIds.
	 */
	private boolean checkPriceIsBlue() {
		int majorCateId = StringUtil.parseInt(getValueByName("CategoryId"), 0);
		int catsLen = priceRedMajorcateIds.length;
		boolean isBlue = false;
		for (int i = 0; i < catsLen; i++) {
			if (majorCateId == priceRedMajorcateIds[i]) {
				isBlue = true;
				break;
			}
		}
		return isBlue;
	}

	/** 仅在dataType为1(组合字段)时拼接子字段 */
	private String getStringForCom(PostData pd) {
		// Builds a composite field from pd.comDatas. Without pd.format, each non-empty child is
		// appended and followed by pd.sepelator, and the trailing separator is cut at the end.
		// Example: children "3室" and "2厅" with separator "/" give "3室/2厅/", then "3室/2厅".
		StringBuilder sb = new StringBuilder();
		if (pd.dataType == 1) {
			Vector<PostData> vec = pd.comDatas;
			if (vec == null || vec.isEmpty())
				return sb.toString();
			int size = vec.size();
			List<String> strs = new ArrayList<String>();
			for (int i = 0; i < size; ++i) {
				PostData tmp = vec.elementAt(i);
				String str = "";
				if (tmp != null) {
					// Child types 2–9, 11, 13–17, 21 and 31 go through getStringForSpecialType, 1
					// recurses, 0 is a plain lookup, and any other type, or a null child, yields
					// "".
					switch (tmp.dataType) {
					case 1:
						str = getStringForCom(tmp);
						break;
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 11:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 21:
					case 31:
						str = getStringForSpecialType(tmp);
						break;
					case 0:
						str = getValueByPostData(tmp);
						break;
					}
				}
				// The separator path runs only when the parent has no format; with a format,
				// output comes solely from the MessageFormat step below.
				if (!TextUtils.isEmpty(str) && TextUtils.isEmpty(pd.format)) {
					sb.append(str);
					if ("age_max".equals(tmp.key)) {
						sb.append("岁");
					}
					// A begin or end date in first position is followed by a space instead of the
					// separator, so the date and what follows stay apart.
					if (i == 0
							&& ("begindate".equals(tmp.key) || "enddate"
									.equals(tmp.key))) {
						sb.append(" ");
					} else {
						sb.append(pd.sepelator);
					}
				}
				// A child's own format wraps its text only in the list used for the parent format,
				// not in the separator output above.
				if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(tmp.format)) {
					str = MessageFormat.format(tmp.format, str);
				}
				strs.add(str);
			}
			// Empty children still hold their slot in strs, so positional arguments such as {0}
			// and {1} keep their meaning.
			if (!TextUtils.isEmpty(pd.format)) {
				String[] format = strs.toArray(new String[0]);
				String str = MessageFormat.format(pd.format, format);
				// Strips a leading "-" or "/" left when the first argument is empty. Example:
				// format "{0} - {1}" with "" and "2厅" gives " - 2厅", which becomes "2厅".
				Pattern p = Pattern.compile("^\\s*[\\-/]\\s*(.+)$");
				Matcher m = p.matcher(str);
				if (m.matches()) {
					str = m.group(1);
				}
				sb.append(str);
			}
		}
		String str = sb.toString();
		if (!TextUtils.isEmpty(str) && str.endsWith(pd.sepelator)) {
			str = str.substring(0, (str.length() - pd.sepelator.length()));
		}
		return str;
	}
	
	/**
	 * Turns a number and unit into price text. Example: v "25000", u "元" gives 2.5, then "2.5万元",
	 * then "2.5万". Empty, "0" or "null" gives 面议.
	 */
	private String formatPrice(String v, String u){
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(v) && !v.equals("0") && !v.equals("null")) {
			try{
				double value = Double.parseDouble(v);
				// A value that parses to zero, such as "0.0", still reads as negotiable.
				if(value == 0){
					sb.append("面议");
				} else {if(value >= 10000){
					DecimalFormat format = new DecimalFormat("#.#");
				    v = format.format(value/10000);
					sb.append(v).append("万").append(u);
				} else {
					sb.append(v).append(u);
				}
				// When the unit itself starts with 万, "1.5万万元" becomes "1.5亿元".
				int pos = sb.indexOf("万万");
				if(pos > -1){
					sb.replace(pos, pos+2, "亿");
				}
				}
				// Drops 元 after 万 so prices end in 万 alone.
				int index = sb.indexOf("万元");
				if(index > -1){
					sb.replace(index, index+2, "万");
				}
			}catch(Exception e){
				sb.append(v).append(u);
			}
		} else {
			sb.append("面议");
		}
		return sb.toString();
	}

	/**
	 * 通过dataType来获取字段的显示字符串
	 * 
	 * @param pd
	 */
	public String getStringForSpecialType(PostData pd) {
		// Each case formats one kind of field; types not listed, including 0 and 1, give "".
		StringBuilder sb = new StringBuilder();
		switch (pd.dataType) {

		// Appends the value in parentheses with a leading space, for example " (东城)".
		case 2:
			String region = getValueByPostData(pd);
			if (!TextUtils.isEmpty(region)) {
				sb.append(" (").append(region).append(")");
			}
			break;
		case 3:
			String desc = getValueByPostData(pd);
			if (!TextUtils.isEmpty(desc)) {
				sb.append(desc).append("层");
			}
			break;
		// The age1 field shows only v followed by u when v is non-empty and not "0"; it has no
		// negotiable fallback and gives "" otherwise.
		case 4:
			if("age1".equals(pd.key)){
				String age = nameValues.get(pd.key);
				if(age == null ){
					age = "";
				}else if (age.equals("null")){
					age = "";
				}
				if(age.length() > 0 && age.charAt(0) == '{'){
					try{
						JSONObject age1Obj = new JSONObject(age);
						//暂时认为不会返回面议等信息
						if(age1Obj.has("u")){
							String v = age1Obj.optString("v");
							String u = age1Obj.optString("u");
							if(!TextUtils.isEmpty(v) && !v.equals("0") && !v.toLowerCase().equals("null")){
								sb.append(v).append(u);
							}
						}
					} catch (JSONException e){
						
					}
				}
			} else {
				// Price branch: a missing, empty or "null" value shows 面议.
				String priceStr = nameValues.get(pd.key);
				if (priceStr == null) {
					priceStr = "";
				} else if (priceStr.equals("null"))
					priceStr = "";
				if (priceStr != null && priceStr.length() > 0) {
					// JSON with "u" goes through formatPrice, JSON with only "t" shows that text,
					// and other JSON shows 面议; JSON that fails to parse leaves the result empty.
					if (priceStr.charAt(0) == '{') {
						try {
							JSONObject json = new JSONObject(priceStr);

							if (json.has("u")) {
								String v = json.optString("v");
								String u = json.optString("u");
								sb.append(formatPrice(v, u));
							} else if (json.has("t")) {
								sb.append(json.optString("t"));
							} else {
								sb.append("面议");
							}
						} catch (Exception e) {
						}
					} else {
						// Plain text is formatted only when it is digits followed by 元, for
						// example "25000元" gives "2.5万"; any other text shows 面议.
						if (priceStr.matches("^\\d+元$")) {
							String v = priceStr.substring(0,priceStr.length() - 1);
							String u = priceStr.substring(priceStr.length() - 1);
							sb.append(formatPrice(v, u));
						} else {
							sb.append("面议");
						}
					}
				} else {
					sb.append("面议");
				}
			}
			break;
		case 5:
			String code = getValueByPostData(pd);
			if (!TextUtils.isEmpty(code)) {
				sb.append(pd.label).append(":").append(code);
			}
			break;
		// Falls back to the anonymous label when the field is empty.
		case 11:
			sb.append(getSender(pd.key));
			break;

		// The stored value is read as seconds since the epoch and multiplied by 1000 for
		// TimeUtil.formatTime.
		case 8:
			String time = getValueByPostData(pd);

			try {
				if (!TextUtils.isEmpty(time)) {
					time = TimeUtil.formatTime(1000 * Long.parseLong(time),
							"yyyy-MM-dd HH:mm");
					sb.append(time);
				}
			} catch (Exception e) {
			} finally {
				// The show_time fallback applies only when the looked-up value was empty.
				if (TextUtils.isEmpty(time)) {
					sb.append(getValueByName("show_time"));
				}
			}
			break;
		// Turns a year into an age in years against the shared calendar's year; a result below 1,
		// including a later year, shows "0年".
		case 9:
			String time2 = getValueByPostData(pd);
			try {
				if (!TextUtils.isEmpty(time2)) {
					int date_time = Integer.parseInt(time2);
					date_time = calendar.get(Calendar.YEAR) - date_time;
					sb.append(date_time > 0 ? date_time : 0).append("年");
				}
			} catch (Exception e) {

			}
			break;
		// Same year arithmetic as case 9 but prefixed with the label and a colon.
		case 10:
			String age_d_str = getValueByPostData(pd);
			try {
				if (!TextUtils.isEmpty(age_d_str)) {
					int age_d_int = Integer.parseInt(age_d_str);
					age_d_int = calendar.get(Calendar.YEAR) - age_d_int;
					sb.append(pd.label).append(":")
							.append(age_d_int > 0 ? age_d_int : 0).append("年");
				}
			} catch (Exception e) {

			}
			break;
		// Uses post_at when the keyed field is empty.
		case 7:
			String sexc = getValueByName(pd.key);
			if (TextUtils.isEmpty(sexc)) {
				sexc = getValueByName("post_at");
			}
			sb.append(sexc);
			break;
		// Reads "v" from the price and area JSON; any missing or bad value is caught and gives "".
		// Example: 3000000 over 100 is 30000, giving "3万/㎡"; 500000 over 100 gives "5000元/㎡".
		case 13:
			try {
				String price = nameValues.get("price");
				String area = nameValues.get("area");
				JSONObject priceObj = new JSONObject(price);
				JSONObject areaObj = new JSONObject(area);
				double priceD = Double
						.parseDouble(priceObj.getString("v"));
				double areaD = Double.parseDouble(areaObj.getString("v"));
				if ((priceD / areaD) > 10000) {
					DecimalFormat format = new DecimalFormat("#.##");
				    String s = format.format((priceD / areaD) / 10000);
					sb.append(s).append("万/㎡");
				} else {
					DecimalFormat format = new DecimalFormat("#");
				    String s = format.format((priceD / areaD));
					sb.append(s).append("元/㎡");
				}
			} catch (Exception e) {

			}
			break;
		// Cases 14–17 append a fixed unit only when the value is non-empty.
		case 14:
			String park = getValueByPostData(pd);
			if (!TextUtils.isEmpty(park)) {
				sb.append(park).append("万公里");
			}
			break;
		case 15:
			String eng = getValueByPostData(pd);
			if (!TextUtils.isEmpty(eng)) {
				sb.append(eng).append("L");
			}
			break;
		case 16:
			String year = getValueByPostData(pd);
			if (!TextUtils.isEmpty(year)) {
				sb.append(year).append("年");
			}
			break;
		case 17:
			String month = getValueByPostData(pd);
			if (!TextUtils.isEmpty(month)) {
				sb.append(month).append("月");
			}
			break;
		// Joins the "t" of each object in a JSON array with commas. Example: [{"t":"a"},{"t":"b"}]
		// gives "a,b".
		case 21:
			String onlyForLabel = getValueByPostData(pd);
			try {
				if (!TextUtils.isEmpty(onlyForLabel)) {
					JSONArray array = new JSONArray(onlyForLabel);
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);

							String v = obj.optString("v");
							String t = obj.optString("t");
							// The comma is added only once the builder has text, so there is no
							// leading comma.
							if (!sb.toString().equals("")) {
								t = "," + t;
							}
							sb.append(t);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 31:
			// 只取最后两个字符
			String lastTwo = getValueByName(pd.key);
			// Values of two characters or fewer give "", and "abcd" gives "cd".
			if (!TextUtils.isEmpty(lastTwo) && lastTwo.length() > 2) {
				sb.append(lastTwo.substring(lastTwo.length() - 2, lastTwo.length()));
			}
			break;
		}
		return sb.toString();
	}

	public String getSender(String key) {
		String ret = getValueByName(key);
		if (TextUtils.isEmpty(ret))
			ret = "匿名网友";
		return ret;
	}

	/**
	 * Splits ThumbImageUrls on commas and keeps at most the first 8 entries; an empty field gives
	 * an empty array, never null.
	 */
	public String[] getImageUrl() {
		String val = getValueByName("ThumbImageUrls");
		String[] arrs;
		if (val != null && val.length() > 0) {
			String[] tmp = val.split(",");
			if (tmp != null) {
				arrs = tmp;
			} else {
				arrs = new String[0];
			}
		} else {
			arrs = new String[0];
		}
		int MAX_IMAGES = 8;
		if (arrs.length > MAX_IMAGES) {
			String[] retArr = new String[MAX_IMAGES];
			for (int i = 0; i < MAX_IMAGES; i++) {
				retArr[i] = arrs[i];
			}
			return retArr;
		} else {
			return arrs;
		}
	}

	/**
	 * 返回地图定位信息
	 */
	public String getMapAddress() {
		return getValueByName("latlng");
	}

	/**
	 * Returns 1 when savePath holds a file named after getId() or ending in "_" plus it, else 0.
	 */
	public int getCollectDataStatus(Context ctx, String savePath,
			int shortHouseIndex) {
		if (hasSerializedToFile(getId(), ctx, savePath)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Keeps a capped browse history. A file already saved for this puid is deleted so the post can
	 * be written again with a new time prefix. The synchronized keyword holds only this instance's
	 * lock.
	 */
	public synchronized void saveToBrowseHistory(Context ctx, String savePath) {
		File path = ctx.getDir(savePath, Context.MODE_PRIVATE);
		File names[] = path.listFiles();
		boolean b = false;
		String id = getPuid();
		for (int i = 0; i < names.length; ++i) {
			File f = names[i];
			// Matches both a bare puid name and the time-prefixed names that serializeToFile
			// writes.
			if (f.getName() != null && (f.getName().equals(id) || f.getName().endsWith("_" + id))) {
				b = true;
				names[i].delete();
				break;
			}
		}
		if (!b) {
			// At the cap of 30, names are sorted and the first is deleted; for names written by
			// serializeToFile, which start with the millisecond time, the first is the earliest.
			if (names.length >= MAX_BROWSE_HISTORY_COUNT) {
				// 需要删除文件
				Arrays.sort(names);
				names[0].delete();
			}
		}
        // Writes into the "browsehistory" directory whatever savePath was given, and skips the
        // write if a file for this puid is already there.
        serializeToFile(ctx, "browsehistory");

	}

	/**
	 * Parallel arrays: smsTitle[i] is the label for the field named smsNames[i].
	 */
	static final String smsNames[] = { "title", "price", "person", "phone",
			"im", "email" };
	static final String smsTitle[] = { "标题", "价格", "联系人", "电话", "QQ/MSN", "邮箱" };

	/**
	 * Builds text like "T-P(联系人：A；电话：1；邮箱：e)": title, then "-" and price and "(", then labelled
	 * fields with "；" after each, ending with the email and ")". Empty fields are skipped, but the
	 * brackets always appear.
	 */
	public String getSMSForwarding() {
		String ret = "";
		for (int i = 0, n = 0; i < smsNames.length; ++i, ++n) {
			String sname = smsNames[i];
			String stitle = smsTitle[i];
			String svalue = getValueByName(sname);
			if (svalue == null)
				svalue = "";
			if (n < 2) {
				if (n == 1) {
					if (svalue.length() > 0)
						ret += "-" + svalue + "(";
					else
						ret += "(";
				} else {
					if (svalue.length() > 0)
						ret += svalue;
				}
			} else {
				if (n == 5) {
					if (svalue.length() > 0)
						ret += stitle + "：" + svalue;
					ret += ")";
				} else {
					if (svalue.length() > 0)
						ret += stitle + "：" + svalue + "；";
				}
			}
		}
		return ret;
	}

	/**
	 * A missing or non-numeric UserStatus gives 0.
	 */
	public int getUserStatus() {
		String userStatusStr = getValueByName("UserStatus");
		int ret = 0;
		if (!TextUtils.isEmpty(userStatusStr)) {
			try {
				ret = Integer.valueOf(userStatusStr);
			} catch (NumberFormatException e) {
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Uses CompanyContactPhone when phone is empty and splits the result on commas.
	 */
	public String[] getPhone() {
		String value = getValueByName("phone");
		if (TextUtils.isEmpty(value))
			value = getValueByName("CompanyContactPhone");
		String[] arrs;
		if (value != null && value.length() > 0) {
			String[] tmp = value.split(",");
			if (tmp != null) {
				arrs = tmp;
			} else {
				arrs = new String[0];
			}
		} else {
			arrs = new String[0];
		}
		return arrs;
	}

	/**
	 * The file is named shortHouseIndex, an underscore and the id, inside the private
	 * "collect_network" directory.
	 */
	public void saveNetWorkCollect(Context ctx, String shortHouseIndex) {
		String path = ctx.getDir("collect_network",
				Context.MODE_PRIVATE).getAbsolutePath();
		File saveFile = new File(path + File.separator + shortHouseIndex + "_"
				+ getId());
		Utils.serializeObject(this, saveFile.getAbsolutePath());
	}

	/**
	 * 序列化,必须处理所有序列化错误
	 * 
	 * @param savePath
	 *            保存位置
	 * @param folderPath
	 *            文件夹
	 * @param puid
	 *            文件名
	 * @return 0 成功 2 错误
	 */
	public int saveToFile(Context ctx, String savePath, String folderPath,
			String puid) {
		// Returns 0 after writing to savePath/folderPath/puid, creating the folder if needed; on
		// any exception a partly written file is removed and 2 is returned.
		File filePath = null;
		int copy = 0;
		String path = ctx.getDir(savePath, Context.MODE_PRIVATE)
				.getAbsolutePath();
		File saveFile = null;
		try {
			filePath = new File(path + File.separator + folderPath);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			saveFile = new File(filePath + File.separator + puid);
			Utils.serializeObject(this, saveFile.getAbsolutePath());
		} catch (Exception e) {
			if (saveFile != null && saveFile.exists()) {
				saveFile.delete();
			}
			copy = 2;
		}
		return copy;
	}

	/**
	 * A file counts as matching when its name equals puid or ends with "_" plus puid, which covers
	 * the time-prefixed names.
	 */
	public boolean hasSerializedToFile(String puid, Context ctx,
			String savePath) {
		String list[] = ctx.getDir(savePath, Context.MODE_PRIVATE).list();
		boolean b = false;
		for (String s : list) {
			if (s.equals(puid) || s.endsWith("_" + puid)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * 序列化,必须处理所有序列化错误
	 * 
	 * @param savePath
	 *            保存位置
	 * @return 0 成功 1 已存在 2 错误
	 */
	public int serializeToFile(Context ctx, String savePath) {
		// Returns 1 without writing when a matching file exists, 0 after writing
		// "<millis>_<puid>", and 2 when writing throws.
		int copy = 0;
		if (hasSerializedToFile(getPuid(), ctx, savePath)) {
			copy = 1;
		} else {
			String path = ctx.getDir(savePath, Context.MODE_PRIVATE)
					.getAbsolutePath();
			File saveFile = null;
			try {
				String currentTime = System.currentTimeMillis() + "";
				saveFile = new File(path + File.separator + currentTime + "_"
						+ getPuid());
				Utils.serializeObject(this, saveFile.getAbsolutePath());
			} catch (Exception e) {
				if (saveFile != null && saveFile.exists()) {
					saveFile.delete();
				}
				copy = 2;
			}
		}
		return copy;
	}

	/**
	 * 删除收藏帖子
	 */
	public boolean deleteCollected(Context ctx) {
		// Deletes the first file in the "collect" directory whose name matches the id and exists,
		// returning true; false when none matches.
		String id = getId();
		String list[] = ctx.getDir("collect", Context.MODE_PRIVATE).list();
		for (String s : list) {
			if (s.equals(id) || s.endsWith("_" + id)) {
				String path = ctx
						.getDir("collect",
								Context.MODE_PRIVATE).getAbsolutePath();
				File saveFile;
				try {
					saveFile = new File(path + File.separator + s);
					if (saveFile.exists()) {
						saveFile.delete();
						return true;
					}
				} catch (Exception e) {

				}

			}

		}
		return false;
	}

	@Override
	public void writeObject(DataOutputStream out) throws IOException,
			NullPointerException {

	}

	@Override
	public void readObject(DataInputStream in) throws IOException {
		// Starts from an empty map and reads UTF key and value pairs until a read throws, such as
		// at end of stream; a key without a value is dropped.
		nameValues = new HashMap<String, String>(0);
		try {
			while (true) {
				String key = in.readUTF();
				String value = in.readUTF();
				nameValues.put(key, value);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Chat is supported unless CategoryId is 2 or 3 or the user id is empty or "0"; a CategoryId
	 * that does not parse becomes -1 and passes the category test.
	 */
	public boolean isSupportChat() {
		int catid = -1;
		try {
			catid = Integer.parseInt(getValueByName("CategoryId"));
		} catch (Exception e) {
		}
		String uid = getUserId();
		return catid != 2 && catid != 3 && !TextUtils.isEmpty(uid) && !uid.equals("0");
	}

	public String getUserId() {
		return getValueByName("user_id");
	}

	public String getId() {
		return getValueByName("id");
	}

	public String getFindJobId() {
		return getValueByName("findjob_puid");
	}

	public String getUrl() {
		return getValueByName("url");
	}

	public String getPuid() {
		return getValueByName("puid");
	}

	public String getDomain() {
		return getValueByName("domain");
	}

	public String getUUId() {
		return getValueByName("UniqueId");
	}

	/**
	 * True only when the icons JSON has "quotation" equal to 1; missing or bad JSON gives false.
	 */
	public boolean hasQuotation() {
		try {
			String icons = nameValues.get("icons");
			if (!TextUtils.isEmpty(icons)) {
				int ret = new JSONObject(icons).optInt("quotation", -1);
				return ret == 1 ? true : false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public boolean isShowPrompt() {
		return false;
	}

	/**
	 * 保存额外补充字段
	 * 
	 * @param avgprice
	 *            每平方米均价
	 */
	public void saveExtraInfo(String thumbImageUrls, String uS, String vT,
			String desc, String avgprice, JSONArray relatedPostsArr,
			JSONObject moreSimilarPostsObj) {
		// Passes "" for the house number and -1 for the recommend flag.
		saveExtraInfo(thumbImageUrls, uS, vT, desc, avgprice,
				relatedPostsArr, moreSimilarPostsObj, "", -1);
	}

	public void saveExtraInfo(String thumbImageUrls, String uS, String vT,
			String desc, String avgprice, JSONArray relatedPostsArr,
			JSONObject moreSimilarPostsObj, String xiaoquHouseNum,
			int recommendX) {
		// Null arguments are stored as null, which getValueByName still reports as "".
		nameValues.put("ThumbImageUrls", thumbImageUrls);
		nameValues.put("UserStatus", uS);
		nameValues.put("view_times", vT);
		nameValues.put("description", desc);
		nameValues.put("xiaoqu_house_num", xiaoquHouseNum);
		nameValues.put("nearby_recommend", String.valueOf(recommendX));
		this.relatedPostsArr = relatedPostsArr;
		this.moreSimilarPostsObj = moreSimilarPostsObj;
		// avg_price is updated only when non-empty and not "null", so an earlier value survives a
		// blank one.
		if (avgprice != null && avgprice.length() > 0
				&& !avgprice.equals("null"))
			nameValues.put("avg_price", avgprice);
		// Called after all fields are set, so PostCache gets the post with its new values.
		PostCache.getInstance().updatePost(this);
	}

	public HashMap<String, String> getNameValues() {
		return nameValues;
	}

	public void setShowContentType(int type) {
		showContentType = type;
	}

	public int getShowContentType() {
		return showContentType;
	}

	/*
	 * 使用Json字符串初始化帖子字段
	 */
	@Override
	public void parseExt(String data) {
		// Copies each top-level key with optString, so nested objects and arrays are stored as
		// their JSON text; existing keys are overwritten and other keys are kept.
		if (TextUtils.isEmpty(data))
			return;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(data);
			if (jsonObject == null)
				return;
		} catch (JSONException e) {
			DLog.d("GJMessagePost", e.getMessage());
			return;
		}
		Iterator<String> names = jsonObject.keys();
		if (names == null)
			return;
		while (names.hasNext()) {
			String key = names.next();
			if (TextUtils.isEmpty(key))
				continue;
			String value = jsonObject.optString(key);
			nameValues.put(key, value);
		}
	}

	@Override
	public void put(String key, String value) {
		nameValues.put(key, value);
	}

	/**
	 * 获取最新 最热 比较贵 标签
	 */
	public boolean[] getHotTag(String key) {
		// Returns flags for "w", "s" and "b" in that order, each true only when that key's value
		// is 1.
		String value = nameValues.get(key);
		boolean[] tags = { false, false, false };
		if (!TextUtils.isEmpty(value)) {
			if (value.equals("null"))
				value = "";
			if (value.length() > 0 && value.charAt(0) == '{') {
				try {
					JSONObject json = new JSONObject(value);
					if (json.has("w"))
						if (json.optInt("w") == 1) {
							tags[0] = true;
						}
					if (json.has("s"))
						if (json.optInt("s") == 1) {
							tags[1] = true;
						}
					if (json.has("b"))
						if (json.optInt("b") == 1) {
							tags[2] = true;
						}
				} catch (Exception e) {
				}
			}
		}
		return tags;
	}

	/**
	 * True only when the icons JSON has "yan" equal to 1.
	 */
	public boolean hasYan() {
		String icons = nameValues.get("icons");
		if (!TextUtils.isEmpty(icons)) {
			if (icons.equals("null"))
				icons = "";
			if (icons.length() > 0 && icons.charAt(0) == '{') {
				try {
					int ret = new JSONObject(icons).optInt("yan");
					return ret == 1;
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * Falls back to the name field when title is empty.
	 */
	public String getShareTitle() {
		String title = getValueByName("title");
		if (TextUtils.isEmpty(title)) {
			title = getValueByName("name");
		}
		return title;
	}

	/**
	 * Relative image paths get a fixed image host prefix; only the first image is passed to
	 * StringUtil.getNewImageUrl with the requested size, and null is returned when there are none.
	 */
	public String getShareImgUrl(int width, int height) {
		String[] images = getImageUrl();

		List<String> imgs = new Vector<String>();
		for (String img : images) {
			if (!img.startsWith("http://") && !img.startsWith("https://")) {
				img = "http://image.static.example/" + img;
			}
			imgs.add(img);
		}
		return imgs.size() > 0 ? StringUtil.getNewImageUrl(imgs.get(0), width,
				height) : null;
	}

	/**
	 * Value holder with display defaults: shown, colour type 0 and empty text.
	 */
	public static class ListData {
		public boolean showable = true;
		public int colorType = 0;
		public String value = "";

		public ListData() {

		}

		public ListData(String value, int color) {
			this.value = value;
			this.colorType = color;
		}

	}

}
