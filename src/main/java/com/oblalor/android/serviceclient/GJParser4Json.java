/*
 * Turns server response text, or an InputStream read into a String through StreamUtil, into the
 * app's data-model objects. Each InputStream overload converts the stream and delegates to the
 * String overload of the same name, so both forms share one parsing path. The String parsers
 * return null instead of throwing when input is empty or parsing fails, and some of them print the
 * stack trace first. parseWebSearchQueryIRResponse reuses parseGJCategorySummary for its non-jump
 * branch, and the String form of parseGJCategorySummary feeds the JSONArray form.
 */
package com.oblalor.android.serviceclient;

import android.text.TextUtils;

import com.oblalor.android.data.datamodel.GJCategorySummary;
import com.oblalor.android.data.datamodel.GJCategroyVersion;
import com.oblalor.android.data.datamodel.GJPostFilterVersion;
import com.oblalor.android.data.datamodel.GJPostsInfo;
import com.oblalor.android.data.datamodel.GJResumePositionConfig;
import com.oblalor.android.data.datamodel.GJResumePositionConfigFirst;
import com.oblalor.android.data.datamodel.GJStartAdver;
import com.oblalor.android.data.datamodel.WebSearchQueryIRResponse;
import com.oblalor.android.data.post.GJPostResult;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GJParser4Json {
    public static final String TAG = "GJParser4Json";

    /**
     * 解析一级分类
     */
    public static final Vector<GJCategroyVersion> parseCategory(
            String resultString) {

        // Stays null for empty input, malformed JSON or a zero-length array; an array whose
        // entries are all non-objects or all turned down by createGJCategroyVersionFromJSON gives
        // an empty Vector instead.
        Vector<GJCategroyVersion> vector = null;

        if (!TextUtils.isEmpty(resultString)) {
            try {
                JSONArray arr = new JSONArray(resultString);
                if (arr != null && arr.length() > 0) {
                    int length = arr.length();
                    vector = new Vector<GJCategroyVersion>(0);

                    for (int i = 0; i < length; i++) {
                        // optJSONObject gives null for entries that are not objects, so such
                        // entries are skipped instead of ending the whole parse.
                        JSONObject json = arr.optJSONObject(i);
                        if (json != null) {
                            GJCategroyVersion categroyVersion = GJCategroyVersion
                                    .createGJCategroyVersionFromJSON(json);
                            // The factory can return null for an entry; those entries are dropped,
                            // so the result can be shorter than the array.
                            if (categroyVersion != null) {
                                vector.add(categroyVersion);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return vector;
    }

    public static GJResumePositionConfig parseGJResumePositionConfig(
            String resultString) {
        GJResumePositionConfig gjResumePositionConfig = null;

        if (!TextUtils.isEmpty(resultString)) {
            try {
                // This variant needs a top-level JSON object; a top-level array makes the
                // constructor throw JSONException and null is returned.
                JSONObject json = new JSONObject(resultString);
                if (json != null) {
                    gjResumePositionConfig = new GJResumePositionConfig(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return gjResumePositionConfig;
    }

    public static GJResumePositionConfigFirst parseGJResumePositionConfigNew(
            String resultString) {
        GJResumePositionConfigFirst gjResumePositionConfigFirst = null;

        if (!TextUtils.isEmpty(resultString)) {
            try {
                // The New variant needs a top-level JSON array and hands the whole array to
                // GJResumePositionConfigFirst; a top-level object fails here and null is returned.
                JSONArray json = new JSONArray(resultString);
                if (json != null) {
                    gjResumePositionConfigFirst = new GJResumePositionConfigFirst(
                            json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return gjResumePositionConfigFirst;
    }

    public static GJResumePositionConfigFirst parseGJResumePositionConfigNew(
            InputStream in) {
        return parseGJResumePositionConfigNew(StreamUtil
                .getStringFromInputStream(in));
    }

    public static GJResumePositionConfig parseGJResumePositionConfig(
            InputStream in) {
        return parseGJResumePositionConfig(StreamUtil
                .getStringFromInputStream(in));
    }

    /**
     * 解析帖子列表或帖子收藏
     */
    public static GJPostsInfo parseGJPostInfo(InputStream in) {
        // The String overload always returns null, so this overload also always returns null.
        return parseGJPostInfo(StreamUtil.getStringFromInputStream(in));
    }

    public static GJPostFilterVersion parseGJPostFilterVersion(InputStream in) {
        String xmlStr = StreamUtil.getStringFromInputStream(in);
        // There is no empty check or exception handling here: the text goes to the
        // GJPostFilterVersion constructor as is, and whatever that constructor does with it
        // reaches the caller.
        GJPostFilterVersion version = new GJPostFilterVersion(xmlStr);
        return version;
    }

    /**
     * 解析帖子列表或帖子收藏
     * 
     * @param resultString json数据
     * @return 始终为 null
     */
    public static GJPostsInfo parseGJPostInfo(String resultString) {
        return null;
    }

    public static GJStartAdver parseGetStartAdver(InputStream in) {
        String result = StreamUtil.getStringFromInputStream(in);
        GJStartAdver gjStartAdver = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                // The object is created before parsing. Empty input, malformed JSON or a response
                // missing "params", "data" or a key returns null.
                gjStartAdver = new GJStartAdver();
                JSONObject jsonObject = new JSONObject(result)
                        .getJSONObject("params").getJSONObject("data");
                gjStartAdver.imgUrl = jsonObject.getString("imgUrl");
                gjStartAdver.expire = jsonObject.getString("expire");
                gjStartAdver.start = jsonObject.getString("start");
            } catch (Exception e) {
                e.printStackTrace();
                gjStartAdver = null;
            }
        }
        return gjStartAdver;
    }

    public static GJPostResult parseGJMessagePost(InputStream in) {
        return parseGJMessagePost(StreamUtil.getStringFromInputStream(in));
    }

    /**
     * 私信发送
     * @param resultString json格式字符串
     * @return 结构体
     */
    public static GJPostResult parseGJMessagePost(String resultString) {
        // Parse failures are dropped without logging, so a null result does not tell the caller
        // whether the text was empty or malformed.
        GJPostResult result = null;
        if (!TextUtils.isEmpty(resultString)) {
            try {
                JSONObject json = new JSONObject(resultString);
                result = new GJPostResult(json);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static Vector<GJCategorySummary> parseGJCategorySummary(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                // Malformed text throws here and null is returned; well-formed text goes on to the
                // JSONArray overload.
                return parseGJCategorySummary(new JSONArray(result));
            } catch (JSONException e) {
            }
        }

        return null;
    }

    /**
     * 解析热门搜索及热门分类数据
     * @param json
     * @return
     */
    public static Vector<GJCategorySummary> parseGJCategorySummary(
            JSONArray json) {
        // Catching Exception, not only JSONException, means a failure in any GJCategorySummary
        // constructor throws away the whole list and returns null, not a partial list.
        try {
            if (json != null && json.length() > 0) {
                // Capacity is set to the array length, but entries that are not objects are
                // skipped, so the Vector can hold fewer items.
                Vector<GJCategorySummary> categoryVec = new Vector<GJCategorySummary>(
                        json.length());
                JSONObject obj;
                GJCategorySummary categorySummary;
                for (int i = 0; i < json.length(); i++) {
                    obj = json.optJSONObject(i);
                    if (obj != null) {
                        categorySummary = new GJCategorySummary(obj);
                        categoryVec.add(categorySummary);
                    }
                }
                return categoryVec;
            }
        } catch (Exception e) {
        }
        // Null or zero-length input also ends here, so the caller gets null, never an empty
        // Vector.
        return null;
    }

    /**
     * 解析 首页搜索IR查询返回结果。可能跳转至分类，可能返回热门搜索及热门分类
     * @param resultString
     * @return
     */
    public static WebSearchQueryIRResponse parseWebSearchQueryIRResponse(
            String resultString) {
        // Empty input, malformed JSON or any other exception returns null.
        try {
            if (!TextUtils.isEmpty(resultString)) {
                WebSearchQueryIRResponse result = new WebSearchQueryIRResponse();
                JSONObject json = new JSONObject(resultString);
                // optBoolean gives false when "jump" is missing or can't be read as a boolean,
                // which sends the response down the hot-search branch.
                result.jump = json.optBoolean("jump");
                if (result.jump) {// 需要跳转至分类
                    JSONObject jumpInfo = json.optJSONObject("jumpInfo");
                    if (jumpInfo != null) {
                        JSONObject category = jumpInfo
                                .optJSONObject("category");
                        if (category != null) {
                            // A missing or non-numeric id becomes 0, and a missing name becomes
                            // the empty string through optString.
                            result.jumpCategoryId = category.optInt("id", 0);
                            result.jumpCategoryName = category
                                    .optString("name");
                        }

                        JSONObject major_category = jumpInfo
                                .optJSONObject("major_category");
                        if (major_category != null) {
                            // For major_category the subcategory id is read from "script_index",
                            // not "id"; an absent value gives 0.
                            result.jumpSubcategoryId = major_category.optInt(
                                    "script_index", 0);
                            result.jumpSubcategoryName = major_category
                                    .optString("name");
                        }

                        // Each of the three sub-objects is optional and read on its own, so a
                        // response can fill only some jump fields and leave the rest at their
                        // defaults.
                        JSONObject tag_category = jumpInfo
                                .optJSONObject("tag_category");
                        if (tag_category != null) {
                            result.tagUrl = tag_category.optString("url");
                            result.tagName = tag_category.optString("name");
                        }
                    }
                } else {// 返回热门搜索及热门分类
                    // optJSONArray gives null when "webSearchCount" is absent, and
                    // parseGJCategorySummary then returns null, so webSearchCounts can be null
                    // even when the parse succeeds.
                    result.webSearchCounts = parseGJCategorySummary(json
                            .optJSONArray("webSearchCount"));
                }
                return result;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
