/*
 * Turns server JSON responses into the app's model objects, most of them wrapped in an SLData
 * envelope. Each stream-taking method reads the whole body as text and builds a root object. It
 * copies "status", "errMessage" and "errDetail" into the envelope, and only when the status is 0
 * does it hand the payload to private helpers. Array helpers loop over elements and call
 * per-object helpers, which read fields with the lenient opt getters. Failures are re-thrown with
 * the offending JSON attached and end up logged by the top-level method, which returns whatever it
 * has filled in so far. All methods are static and share no state, so they need no call order.
 */
package com.oblalor.android.jujiabibei.utils;

import android.text.TextUtils;

import com.oblalor.android.jujiabibei.model.SLAdItem;
import com.oblalor.android.jujiabibei.model.SLBooking;
import com.oblalor.android.jujiabibei.model.SLBookingComment;
import com.oblalor.android.jujiabibei.model.SLBookingCommentItem;
import com.oblalor.android.jujiabibei.model.SLBookingOrder;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.model.SLEmployeeComment;
import com.oblalor.android.jujiabibei.model.SLEmployeeEval;
import com.oblalor.android.jujiabibei.model.SLImageBean;
import com.oblalor.android.jujiabibei.model.SLListBean;
import com.oblalor.android.jujiabibei.model.SLMode;
import com.oblalor.android.jujiabibei.model.SLModeData;
import com.oblalor.android.jujiabibei.model.SLModeReferData;
import com.oblalor.android.jujiabibei.model.SLModeValidateRule;
import com.oblalor.android.jujiabibei.model.SLNoticeExt;
import com.oblalor.android.jujiabibei.model.SLNoticeInfo;
import com.oblalor.android.jujiabibei.model.SLNoticeMessage;
import com.oblalor.android.jujiabibei.model.SLServiceArea;
import com.oblalor.android.jujiabibei.model.SLServiceCategoryItem;
import com.oblalor.android.jujiabibei.model.SLServiceItem;
import com.oblalor.android.jujiabibei.model.SLUser;
import com.oblalor.android.jujiabibei.model.SLUserInfo;
import com.oblalor.android.jujiabibei.model.SLVerCity;
import com.oblalor.android.jujiabibei.model.SLVerContent;
import com.oblalor.android.jujiabibei.model.SLVersion;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLJsonParser {

    public static final String TAG = "SLJsonParser";

    /**
     * Reads the stream line by line through a buffered reader with a 1024-character buffer and the
     * platform default charset. readLine drops line terminators, so the lines are joined with no
     * separator: "{\"a\":" followed by "1}" becomes "{\"a\":1}". That is harmless for JSON,
     * because newlines outside strings are only whitespace. The reader is never closed, so the
     * stream is left open for the caller to close.
     */
    public static final String getStringFromInputStream(InputStream is) {
        String result = "";
        try {
            if (is != null) {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(is), 1024);
                StringBuilder stringBuilder = new StringBuilder();
                String readerLine = bufferedReader.readLine();
                while (readerLine != null) {
                    stringBuilder.append(readerLine);
                    readerLine = bufferedReader.readLine();
                }
                // The text is stored only after the whole stream has been read, so a read error
                // part-way through discards what was read and the method returns "" rather than a
                // partial document. A null stream also gives "".
                result = stringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the category index response. Unlike the other stream methods it reads the body with
     * this class's own reader. The envelope is always returned and never null; when the status is
     * not 0, only the three error fields are set.
     */
    public static SLData parserGJCategories(InputStream inputStream) {
        SLData hot = new SLData();
        String json = getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                // optInt gives 0 when the key is absent, so a body with no "status" counts as
                // success and the payload is parsed.
                hot.errorCode = jsonRoot.optInt("status");
                hot.errorMsg = jsonRoot.optString("errMessage");
                hot.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    // If "data" is missing, jsonData is null and the next line throws
                    // NullPointerException. The generic catch below logs it, so the caller gets an
                    // envelope with errorCode 0 and no lists.
                    JSONObject jsonData = jsonRoot.optJSONObject("data");
                    hot.total_number = jsonData.optInt("total");
                    // "info" is required. If it is missing, parseGJCategories throws
                    // NullPointerException out of its JSONException-only catch. That skips the
                    // AdItem, vertical and version keys below, and the envelope keeps only the
                    // error fields and the total.
                    hot.mDataList = parseGJCategories(jsonData
                            .optJSONArray("info"));
                    // The has checks make these sections optional. If a key is present but not an
                    // array, the helper receives null, logs the failure and returns an empty list.
                    if (jsonData.has("AdItem")) {
                        hot.mData = parseAdItems(jsonData.optJSONArray("AdItem"));
                    }
                    if (jsonData.has("verticalCategory")) {
                        hot.mVerCategoryData = parseVerContentData(jsonData
                                .optJSONArray("verticalCategory"));
                    }
                    if (jsonData.has("verticalCity")) {
                        hot.mVerCityData = parseVerCityData(jsonData
                                .optJSONArray("verticalCity"));
                    }

                    // The payload's version string is kept in mPlaceData. It is "" when the key is
                    // absent.
                    hot.mPlaceData = jsonData.optString("version");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hot;
    }

    /**
     * Builds the vertical category list by parsing each element with the child-level
     * parseGJCategoryItem. The entries therefore have no nested items and no isParent value. A
     * failing element stops the loop, and the catch returns the categories parsed before it. A
     * null array yields an empty list.
     */
    private static SLData<SLCategory> parseVerContentData(JSONArray jsonArray) {
        SLData<SLCategory> slCategorys = new SLData<SLCategory>();
        slCategorys.mDataList = new ArrayList<SLCategory>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                slCategorys.mDataList.add(parseGJCategoryItem(jsonArray
                        .getJSONObject(i)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return slCategorys;
    }

    /**
     * Elements are plain values rather than objects. optString(i) turns each into text, so a
     * numeric 110 becomes "110", and only the id of each SLVerCity is set. A null array is caught
     * and gives an empty list.
     */
    private static SLData<SLVerCity> parseVerCityData(JSONArray jsonArray) {
        SLData<SLVerCity> slCategorys = new SLData<SLVerCity>();
        slCategorys.mDataList = new ArrayList<SLVerCity>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                SLVerCity slVerCity = new SLVerCity();
                slVerCity.id = jsonArray.optString(i);
                slCategorys.mDataList.add(slVerCity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slCategorys;
    }

    /**
     * Only JSONException is caught here, for example when an element is not an object, and the
     * list parsed so far is returned. A null array or a failure inside parseGJCategory propagates
     * to parserGJCategories.
     */
    private static ArrayList<SLCategory> parseGJCategories(JSONArray arrayItem)
            throws Exception {
        {
            ArrayList<SLCategory> slCategorys = new ArrayList<SLCategory>();
            try {
                for (int i = 0, count = arrayItem.length(); i < count; i++) {
                    slCategorys.add(parseGJCategory(arrayItem.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return slCategorys;
        }
    }

    /**
     * Builds a top-level category and its children. No exception is caught here, so a missing
     * "categoryList" (NullPointerException from parseGJCategoryItems) fails this category and,
     * through its caller, the whole info list.
     */
    private static SLCategory parseGJCategory(JSONObject object)
            throws Exception {

        SLCategory item = new SLCategory();

        item.id = object.optString("livesCategoryId");
        item.title = object.optString("livesCategoryName");
        // Top-level entries get isParent set to 1. The child entries built by parseGJCategoryItem
        // never assign it, and that is how the two levels can be told apart.
        item.isParent = 1;
        item.isShowIndex = object.optInt("isShowIndex");
        item.statSign = object.optString("statSign");
        item.bgColorID = object.optInt("bgColorID");
        item.iconSelectUrl = object.optString("iconSelectUrl");
        item.iconUnselectUrl = object.optString("iconUnselectUrl");
        item.listShowType = object.optString("listShowType");
        item.items = parseGJCategoryItems(object.optJSONArray("categoryList"));
        return item;
    }

    /**
     * Same loop-and-truncate pattern as parseGJCategories. A non-object element ends the list
     * early, while a null array throws NullPointerException to the caller.
     */
    private static List<SLCategory> parseGJCategoryItems(JSONArray arrayItem)
            throws Exception {
        List<SLCategory> categories = new ArrayList<SLCategory>();
        try {
            for (int i = 0, count = arrayItem.length(); i < count; i++) {
                categories
                        .add(parseGJCategoryItem(arrayItem.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Every exception is caught here, so a bad element or a null array never reaches
     * parserGJCategories. The result just holds the ads parsed before the failure, possibly none.
     */
    private static SLData<SLAdItem> parseAdItems(JSONArray arrayItem) {
        SLData<SLAdItem> slAdItems = new SLData<SLAdItem>();
        slAdItems.mDataList = new ArrayList<SLAdItem>();

        try {
            for (int i = 0, count = arrayItem.length(); i < count; i++) {
                slAdItems.mDataList.add(parseAdItem(arrayItem.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slAdItems;
    }


    /**
     * The opt getters return defaults instead of throwing, so missing keys give "" or 0. The catch
     * only adds the object's JSON text to any unexpected error's message before re-throwing it.
     */
    private static SLAdItem parseAdItem(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLAdItem slAdItem = new SLAdItem();
        try {
            slAdItem.id = jsonObject.optString("id");
            slAdItem.image = jsonObject.optString("image");
            slAdItem.title = jsonObject.optString("title");
            slAdItem.type = jsonObject.optInt("type");
            slAdItem.firstCategoryId = jsonObject.optString("firstCategoryId");
            slAdItem.secondCategoryId = jsonObject.optString("secondCategoryId");
            slAdItem.employeePuid = jsonObject.optString("employeePuid");
            slAdItem.commonObject = jsonObject.optInt("commonObject");
            slAdItem.url = jsonObject.optString("url");
            // navTitle is assigned only when the key exists. Otherwise the field keeps whatever
            // SLAdItem starts with, not "".
            if (jsonObject.has("navTitle")) {
                slAdItem.navTitle = jsonObject.optString("navTitle");
            }
            slAdItem.isVertical = jsonObject.optInt("isVertical");
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return slAdItem;
    }

    /**
     * Parses one child category, also used for the vertical category list. It returns null for a
     * null object and wraps unexpected errors with the JSON text.
     */
    private static SLCategory parseGJCategoryItem(JSONObject object) throws Exception {
        if (object == null) {
            return null;
        }
        SLCategory slCategory = new SLCategory();
        try {
            slCategory.id = object.optString("livesCategoryId");
            slCategory.title = object.optString("livesCategoryName");
            slCategory.linkType = object.optInt("linkType");
            slCategory.isBizArea = object.optInt("isBizArea");
            slCategory.isHot = object.optInt("isHot");
            slCategory.isShowIndex = object.optInt("isShowIndex");
            slCategory.statSign = object.optString("statSign");
            slCategory.listShowType = object.optString("listShowType");
            slCategory.iconSelectUrl = object.optString("iconSelectUrl");
            slCategory.iconUnselectUrl = object.optString("iconUnselectUrl");
            // linkUrl is read only for linkType 3. With {"linkType":3,"linkUrl":"u"} it becomes
            // "u", but with linkType 1 any linkUrl present is ignored and the field keeps its
            // initial value.
            if (slCategory.linkType == 3) {
                slCategory.linkUrl = object.optString("linkUrl");
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + object, e);
        }
        return slCategory;
    }

    /**
     * Turns each array element into text with optString, so numbers become their digits. A null
     * array or an error is logged, and the tags gathered so far, possibly none, are returned.
     */
    private static ArrayList<String> parseTags(JSONArray jsonArray)
            throws Exception {
        ArrayList<String> tags = new ArrayList<String>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                tags.add(jsonArray.optString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }

    /**
     * Maps one employee object and is used both for single-employee responses and for each list
     * element. Many keys are copied only when present, leaving the model's initial values
     * otherwise. Any runtime failure, including one from the nested list helpers, is re-thrown
     * with the JSON text, so the whole employee fails.
     */
    public static SLEmployee parseEmployee(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLEmployee employee = new SLEmployee();
        try {
            employee.id = jsonObject.optString("employee_id");
            employee.userid = jsonObject.optString("user_id");
            employee.puid = jsonObject.optString("puid");
            if (jsonObject.has("city_id")) {
                employee.cityId = jsonObject.optString("city_id");
            }
            employee.city = jsonObject.optString("city");
            employee.categoryId = jsonObject.optString("lives_category_id");
            employee.category = jsonObject.optString("lives_category");
            employee.name = jsonObject.optString("name");
            employee.avatar_photo = jsonObject.optString("avatar_photo");
            employee.phonenumber = jsonObject.optString("phone");
            employee.age = jsonObject.optString("age");
            employee.createAt = jsonObject.optString("created_time");
            // On Android, optString returns the text "null" for a JSON null value. The checks
            // comparing with "null" therefore turn both explicit nulls and unset fields into "".
            // After this method, gender, hometown, priceLabel, unit, experience and distance are
            // never null.
            if (jsonObject.has("sex")) {
                employee.gender = jsonObject.optString("sex");
            }
            if (employee.gender == null || "null".equals(employee.gender)) {
                employee.gender = "";
            }
            employee.hometown = jsonObject.optString("native");
            if (employee.hometown == null || "null".equals(employee.hometown)) {
                employee.hometown = "";
            }
            if (jsonObject.has("academic")) {
                employee.educationBackground = jsonObject.optString("academic");
            }
            employee.priceLabel = jsonObject.optString("service_price");
            if (employee.priceLabel == null
                    || "null".equals(employee.priceLabel)) {
                employee.priceLabel = "";
            }
            employee.unit = jsonObject.optString("unit");
            if (employee.unit == null || "null".equals(employee.unit)) {
                employee.unit = "";
            }
            if (jsonObject.has("marriage")) {
                employee.marriage = jsonObject.optString("marriage");
            }
            employee.experience = jsonObject.optString("work_year");
            if (employee.experience == null
                    || "null".equals(employee.experience)) {
                employee.experience = "";
            }

            jsonObject.has("bidNum");
            if (jsonObject.has("distance")) {
                employee.distance = jsonObject.optString("distance");
            }
            if (employee.distance == null || "null".equals(employee.distance)) {
                employee.distance = "";
            }
            if (jsonObject.has("refreshTime")) {
                employee.refreshTime = jsonObject.optString("refreshTime");
            }
            if (jsonObject.has("lineText1")) {
                employee.lineText1 = jsonObject.optString("lineText1");
            }
            if (jsonObject.has("lineText2")) {
                employee.lineText2 = jsonObject.optString("lineText2");
            }
            if (jsonObject.has("lineText3")) {
                employee.lineText3 = jsonObject.optString("lineText3");
            }
            if (jsonObject.has("lineText4")) {
                employee.lineText4 = jsonObject.optString("lineText4");
            }
            if (jsonObject.has("lineText4L")) {
                employee.lineText4L = jsonObject.optString("lineText4L");
            }
            if (jsonObject.has("lineText4R")) {
                employee.lineText4R = jsonObject.optString("lineText4R");
            }
            // description is normalised to "" only when the key exists. When it is absent, the
            // field keeps its initial value, which may be null.
            if (jsonObject.has("description")) {
                employee.description = jsonObject.optString("description");
                if (employee.description == null || "null".equals(employee.description)) {
                    employee.description = "";
                }
            }
            if (jsonObject.has("serviceItemRemark")) {
                employee.serviceItemRemark = jsonObject.optString("serviceItemRemark");
            }
            // The same "tags" string is stored in both tags and skills, so the two fields always
            // match after parsing.
            if (jsonObject.has("tags")) {
                employee.tags = jsonObject.optString("tags");
                employee.skills = jsonObject.optString("tags");
            }

            if (jsonObject.has("serviceArea")) {
                employee.serviceArea = jsonObject.optString("serviceArea");
            }
            if (jsonObject.has("IdAuthDesc")) {
                employee.idAuthDesc = jsonObject.optString("IdAuthDesc");
            }
            if (jsonObject.has("bizAuthDesc")) {
                employee.bizAuthDesc = jsonObject.optString("bizAuthDesc");
            }
            if (jsonObject.has("store_name")) {
                employee.store_name = jsonObject.optString("store_name");
            }
            // When "icons" is present it must be a JSON object. Otherwise iconsObject is null, the
            // has call throws, and the outer catch fails the whole employee.
            if (jsonObject.has("icons")) {
                JSONObject iconsObject = jsonObject.optJSONObject("icons");
                if (iconsObject.has("id_card")) {
                    employee.id_card = iconsObject.optString("id_card");
                }
                if (iconsObject.has("fan")) {
                    employee.fan = iconsObject.optInt("fan");
                }
            }

            if (jsonObject.has("vehicleType")) {
                employee.vehicleType = jsonObject.optString("vehicleType");
            }

            // latlng is expected as "lat,lng"; for example "39.9,116.3" gives lat 39.9 and llong
            // 116.3. The inner try only logs a malformed value. With "39.9" alone (no comma)
            // nothing is set, but with "39.9,abc" lat is already 39.9 when llong fails.
            try {
                if (jsonObject.has("latlng")) {
                    String latlng = jsonObject.optString("latlng");
                    if (!TextUtils.isEmpty(latlng)) {
                        String[] latlngs = latlng.split(",");
                        employee.lat = Double.valueOf(latlngs[0]);
                        employee.llong = Double.valueOf(latlngs[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject.has("tagList")) {
                employee.tagList = parseTags(jsonObject.optJSONArray("tagList"));
            }
            // parseEmployeeEval swallows its own errors, so a commentInfo that is not an object
            // still produces an eval holding the initial counts.
            if (jsonObject.has("commentInfo")) {
                employee.employeeEval = parseEmployeeEval(jsonObject
                        .optJSONObject("commentInfo"));
            }
            // If this key exists but holds something other than an array, parseServiceItems
            // receives null and throws NullPointerException, which fails the whole employee. The
            // same holds for serviceAreaList, imageList and categoryItemList below.
            if (jsonObject.has("serviceItemList")) {
                employee.serviceItems = parseServiceItems(jsonObject
                        .optJSONArray("serviceItemList"));
            }

            if (jsonObject.has("serviceAreaList")) {
                employee.serviceAreas = parseServiceAreas(jsonObject
                        .optJSONArray("serviceAreaList"));
            }

            if (jsonObject.has("store_id")) {
                employee.store_id = jsonObject.optString("store_id");
            }
            if (jsonObject.has("logo")) {
                employee.logo = jsonObject.optString("logo");
            }
            if (jsonObject.has("address")) {
                employee.address = jsonObject.optString("address");
            }
            if (jsonObject.has("store_puid")) {
                employee.store_puid = jsonObject.optString("store_puid");
            }

            if (jsonObject.has("employeeNum")) {
                employee.employeeNum = jsonObject.optInt("employeeNum");
            }

            if (jsonObject.has("commonObject")) {
                employee.commonObject = jsonObject.optInt("commonObject");
            }
            if (jsonObject.has("imageList")) {
                employee.imageList = parseImages(jsonObject
                        .optJSONArray("imageList"));
            }
            if (jsonObject.has("categoryItemList")) {
                employee.categoryItemList = categoryItems(jsonObject
                        .optJSONArray("categoryItemList"));
            }
        } catch (Exception e) {
            // The JSON text is appended to the message so the log shows which employee failed. The
            // cause is kept as the wrapped exception.
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return employee;
    }

    /**
     * Each element becomes one service category. A non-object element raises JSONException, which
     * stops the loop and returns the categories parsed before it. A null array throws
     * NullPointerException to the caller.
     */
    private static ArrayList<SLServiceCategoryItem> categoryItems(
            JSONArray jsonArray) {
        ArrayList<SLServiceCategoryItem> items = new ArrayList<SLServiceCategoryItem>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                items.add(parseServiceCategoryItem(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * All errors are caught and logged here, so a category is always returned. serviceItems is set
     * only when "serviceItemList" is present, and a failure there leaves only the category name
     * filled.
     */
    private static SLServiceCategoryItem parseServiceCategoryItem(
            JSONObject object) {
        SLServiceCategoryItem item = new SLServiceCategoryItem();
        try {
            item.category_name = object.optString("category_name");
            if (object.has("serviceItemList")) {
                item.serviceItems = parseServiceItems(object
                        .optJSONArray("serviceItemList"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Loops over the image objects. A non-object element truncates the list at that point, while a
     * null array throws NullPointerException to the caller.
     */
    private static ArrayList<SLImageBean> parseImages(JSONArray jsonArray) {
        ArrayList<SLImageBean> beans = new ArrayList<SLImageBean>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                beans.add(parseImage(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * Maps "imageUrl" to url, "thumbImageUrl" to thumb and "description" to desc. Absent keys give
     * "".
     */
    private static SLImageBean parseImage(JSONObject jsonObject) {
        SLImageBean bean = new SLImageBean();
        try {
            bean.url = jsonObject.optString("imageUrl");
            bean.thumb = jsonObject.optString("thumbImageUrl");
            bean.desc = jsonObject.optString("description");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Each counter is assigned only when its key exists, and praiseRate is normalised from "null"
     * to "". The empty catch swallows everything without logging, including a null object, so the
     * method always returns an eval and never throws despite its throws clause.
     */
    private static SLEmployeeEval parseEmployeeEval(JSONObject jsonObject)
            throws JSONException {
        SLEmployeeEval eval = new SLEmployeeEval();
        try {
            if (jsonObject.has("commentTotal")) {
                eval.allCount = jsonObject.optInt("commentTotal");
            }
            if (jsonObject.has("praiseRate")) {
                eval.praiseRate = jsonObject.optString("praiseRate");
                if (eval.praiseRate == null
                        || "null".equals(eval.praiseRate)) {
                    eval.praiseRate = "";
                }
            }
            if (jsonObject.has("goodNum")) {
                eval.good = jsonObject.optInt("goodNum");
            }
            if (jsonObject.has("secondaryNum")) {
                eval.secondary = jsonObject.optInt("secondaryNum");
            }
            if (jsonObject.has("badNum")) {
                eval.bad = jsonObject.optInt("badNum");
            }
            if (jsonObject.has("star")) {
                eval.star = jsonObject.optInt("star");
            }
            if (jsonObject.has("bidNum")) {
                eval.bidNum = jsonObject.optInt("bidNum");
            }
        } catch (Exception e) {
        }
        return eval;
    }


    /**
     * The data object's fields go into mData through the JSONObject overload. When "data" is
     * missing, that overload returns null, so a successful status can still leave mData null.
     */
    public static SLData<SLEmployee> parseEmployee(InputStream inputStream)
            throws Exception {
        SLData<SLEmployee> employeeData = new SLData<SLEmployee>();
        String json = SLStreamUtil.getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                employeeData.errorCode = jsonRoot.optInt("status");
                employeeData.errorMsg = jsonRoot.optString("errMessage");
                employeeData.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    employeeData.mData = parseEmployee(jsonRoot.optJSONObject("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return employeeData;
    }

    /**
     * Copies the city, district and street ids and names as text. Errors are only logged, and the
     * partly filled area is returned.
     */
    private static SLServiceArea parseServiceArea(JSONObject jsonObject) {
        SLServiceArea serviceArea = new SLServiceArea();
        try {
            serviceArea.cityId = jsonObject.optString("city_id");
            serviceArea.cityName = jsonObject.optString("city_name");
            serviceArea.districtId = jsonObject.optString("dstrict_id");
            serviceArea.districtName = jsonObject.optString("district_name");
            serviceArea.streetId = jsonObject.optString("street_id");
            serviceArea.streetName = jsonObject.optString("street_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceArea;
    }

    /**
     * Loops over the area objects. A non-object element ends the list early, while a null array
     * propagates NullPointerException to parseEmployee.
     */
    private static ArrayList<SLServiceArea> parseServiceAreas(JSONArray jsonArray)
            throws Exception {
        ArrayList<SLServiceArea> areas = new ArrayList<SLServiceArea>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                areas.add(parseServiceArea(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return areas;
    }

    /**
     * Reads name, price and unit. Price and unit are normalised from "null" to "" in the same way
     * as the employee's price fields, so the list shows blanks rather than the word null.
     */
    private static SLServiceItem parseServiceItem(JSONObject jsonObject) {
        SLServiceItem serviceItem = new SLServiceItem();
        try {
            serviceItem.serviceName = jsonObject.optString("service_name");
            serviceItem.servicePrice = jsonObject.optString("service_price");
            serviceItem.unit = jsonObject.optString("unit");
            if (serviceItem.servicePrice == null
                    || "null".equals(serviceItem.servicePrice)) {
                serviceItem.servicePrice = "";
            }
            if (serviceItem.unit == null || "null".equals(serviceItem.unit)) {
                serviceItem.unit = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceItem;
    }

    /**
     * A non-object element truncates the list. A null array throws NullPointerException to the
     * caller.
     */
    private static ArrayList<SLServiceItem> parseServiceItems(JSONArray jsonArray)
            throws Exception {
        ArrayList<SLServiceItem> items = new ArrayList<SLServiceItem>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                items.add(parseServiceItem(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Only JSONException is caught, so an employee that fails parsing throws out of this loop and
     * discards every employee in the list, not just the bad one.
     */
    private static ArrayList<SLEmployee> parseEmployees(JSONArray jsonArray)
            throws Exception {
        ArrayList<SLEmployee> employees = new ArrayList<SLEmployee>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                employees.add(parseEmployee(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return employees;
    }

    /**
     * 已弃用
     */
    @Deprecated
    public static ArrayList<SLEmployee> parseEmployees(String json) {
        // Returns null, not an empty list, when the text is empty, the status is not 0 or parsing
        // fails. No error fields are available to the caller.
        ArrayList<SLEmployee> employees = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                if (jsonRoot.optInt("status") == 0) {
                    JSONObject dataObject = jsonRoot.optJSONObject("data");
                    employees = parseEmployees(dataObject.optJSONArray("list"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return employees;
    }

    /**
     * Parses a paged employee list. Because the list is parsed before the total, one failing
     * employee leaves both mDataList and total_number unset, and the generic catch logs the error.
     */
    public static SLData<SLEmployee> parseEmployees(InputStream inputStream) {
        SLData<SLEmployee> slEmployees = new SLData<SLEmployee>();
        String json = SLStreamUtil.getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                slEmployees.errorCode = jsonRoot.optInt("status");
                slEmployees.errorMsg = jsonRoot.optString("errMessage");
                slEmployees.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    JSONObject dataObject = jsonRoot.optJSONObject("data");
                    slEmployees.mDataList = parseEmployees(dataObject.optJSONArray("list"));
                    slEmployees.total_number = jsonRoot.optJSONObject("data").optInt("total");
                    // Here "verticalCategory" is an object parsed into an SLListBean and stored in
                    // mVerCategoryData. In parserGJCategories the same key is an array of
                    // categories.
                    if (dataObject.has("verticalCategory")) {
                        slEmployees.mVerCategoryData = parseListBean(dataObject
                                .optJSONObject("verticalCategory"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return slEmployees;
    }

    /**
     * Returns null for a null object. "AdItem" is a single object here, parsed with parseAdItem,
     * unlike the array of ads in the category response.
     */
    public static SLListBean parseListBean(JSONObject jsonObject) throws Exception {
        if (null == jsonObject) {
            return null;
        }
        SLListBean slListBean = new SLListBean();
        try {
            slListBean.pricePrompt = jsonObject.optString("pricePrompt");
            slListBean.priceUrl = jsonObject.optString("priceUrl");
            slListBean.isLoginCall = jsonObject.optInt("isLoginCall");
            if (jsonObject.has("AdItem")) {
                slListBean.slAdItem = parseAdItem(jsonObject.optJSONObject("AdItem"));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return slListBean;
    }

    /**
     * Parses a comment list with its total. When present, "comment_type" is stored in next_cursor,
     * so callers read the comment type from that field.
     */
    public static SLData<SLEmployeeComment> parseEmployeeComments(
            InputStream inputStream) {
        SLData<SLEmployeeComment> comments = new SLData<SLEmployeeComment>();
        String json = SLStreamUtil
                .getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                comments.errorCode = jsonRoot.optInt("status");
                comments.errorMsg = jsonRoot.optString("errMessage");
                comments.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    JSONObject dataObject = jsonRoot.optJSONObject("data");
                    comments.mDataList = parseEmployeeComments(dataObject.optJSONArray("commentList"));
                    comments.total_number = dataObject.optInt("total");

                    if (dataObject.has("comment_type")) {
                        comments.next_cursor = dataObject.optInt("comment_type");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return comments;
    }

    /**
     * Maps one comment. The "name" key goes into commentTo, and "common_object" is read in snake
     * case, unlike the "commonObject" used by other records.
     */
    public static SLEmployeeComment parseEmployeeComment(JSONObject jsonObject)
            throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLEmployeeComment comment = new SLEmployeeComment();
        try {
            comment.commentUserId = jsonObject.optString("comment_user_id");
            comment.phonenumber = jsonObject.optString("phone");
            comment.content = jsonObject.optString("content");
            comment.commentType = jsonObject.optInt("comment_type");
            comment.createAt = jsonObject.optString("comment_at");
            comment.commonObject = jsonObject.optInt("common_object");
            comment.commentTo = jsonObject.optString("name");
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return comment;
    }

    /**
     * A comment that fails parsing throws out of the loop, because only JSONException is caught,
     * and the stream method then leaves mDataList and total unset.
     */
    private static ArrayList<SLEmployeeComment> parseEmployeeComments(
            JSONArray jsonArray) throws Exception {
        ArrayList<SLEmployeeComment> comments = new ArrayList<SLEmployeeComment>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                comments.add(parseEmployeeComment(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comments;
    }

    /**
     * Parses a form definition: a list of fields plus optional price options. mData is attached
     * before the root is even parsed, so any non-empty body gives a non-null SLModeData, even on
     * error status. An empty body leaves mData unset.
     */
    public static SLData<SLModeData> parseModes(InputStream inputStream) {
        SLData<SLModeData> data = new SLData<SLModeData>();
        String json = SLStreamUtil.getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                SLModeData slModeData = new SLModeData();
                data.mData = slModeData;
                JSONObject jsonRoot = new JSONObject(json);

                data.errorCode = jsonRoot.optInt("status");
                data.errorMsg = jsonRoot.optString("errMessage");
                data.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    JSONObject jsonObject = jsonRoot.optJSONObject("data");
                    JSONArray arrayJson = jsonObject.optJSONArray("modelList");
                    slModeData.modeList = parseSLModes(arrayJson);
                    slModeData.prompt = jsonObject.optString("prompt");

                    JSONArray slModeReferDatas = jsonObject
                            .optJSONArray("priceData");
                    // priceData is optional and the list exists only when it is present. A
                    // non-object element throws JSONException, which is caught below, so modeList
                    // and prompt are kept and the price options are cut short.
                    if (slModeReferDatas != null) {
                        slModeData.dataArrayList = new ArrayList<SLModeReferData>();

                        for (int i = 0, count = slModeReferDatas.length(); i < count; i++) {
                            SLModeReferData referData = parseReferData(slModeReferDatas
                                    .getJSONObject(i));
                            if (referData != null) {
                                slModeData.dataArrayList.add(referData);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Each field is added to the list before its extra section is parsed. Because parseExtra
     * catches everything, a field with a missing or bad "extra" still appears, just without a
     * validation rule or options.
     */
    private static ArrayList<SLMode> parseSLModes(JSONArray arrayJson) throws Exception {
        ArrayList<SLMode> modes = new ArrayList<SLMode>();
        try {
            for (int i = 0, count = arrayJson.length(); i < count; i++) {
                JSONObject modeObject = arrayJson.getJSONObject(i);
                SLMode mode = new SLMode();
                mode.mode = modeObject.optString("mode");
                mode.fieldName = modeObject.optString("fieldName");
                mode.title = modeObject.optString("title");
                mode.controlType = modeObject.optString("controlType");
                mode.dataType = modeObject.optString("dataType");
                mode.txtHint = modeObject.optString("placeHolder");
                modes.add(mode);
                parseExtra(modeObject.optJSONObject("extra"), mode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modes;
    }

    /**
     * Reads "validateRule" and the optional "referData" options into the field. A null extra or a
     * missing validateRule throws NullPointerException at the start, caught below, so neither the
     * rule nor the options are set.
     */
    private static void parseExtra(JSONObject extraObject, SLMode mode) {
        try {
            SLModeValidateRule rule = new SLModeValidateRule();
            JSONObject validateRuleObject = extraObject.optJSONObject("validateRule");
            // required is written to both the field and the rule, so either can be checked. The
            // rule object itself is attached only after all its keys are read.
            mode.required = validateRuleObject.optBoolean("required");
            rule.required = validateRuleObject.optBoolean("required");
            rule.name = validateRuleObject.optString("name");
            rule.rule = validateRuleObject.optString("rule");
            rule.errMsg = validateRuleObject.optString("errMsg");
            if (validateRuleObject.has("accurate")) {
                rule.accurate = validateRuleObject.optString("accurate");
            }
            mode.mValidateRule = rule;

            // getJSONArray throws JSONException when referData is not an array. Because the list
            // is created before the loop, an element that fails keeps the options parsed before
            // it.
            if (extraObject.has("referData")) {
                JSONArray referData = extraObject.getJSONArray("referData");
                mode.mReferDataList = new ArrayList<SLModeReferData>();
                for (int i = 0, count = referData.length(); i < count; i++) {
                    SLModeReferData referDat = parseReferData(referData.getJSONObject(i));
                    if (referDat != null) {
                        mode.mReferDataList.add(referDat);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null only for a null object. All seven keys are read as text, with "" for any that
     * are absent.
     */
    private static SLModeReferData parseReferData(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLModeReferData slModeReferData = new SLModeReferData();
        try {
            slModeReferData = new SLModeReferData();
            slModeReferData.id = jsonObject.optString("id");
            slModeReferData.text = jsonObject.optString("text");
            slModeReferData.value = jsonObject.optString("value");
            slModeReferData.tips = jsonObject.optString("tips");
            slModeReferData.pricePrompt = jsonObject.optString("pricePrompt");
            slModeReferData.priceUrl = jsonObject.optString("priceUrl");
            slModeReferData.itemId = jsonObject.optString("itemId");
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return slModeReferData;
    }

    /**
     * Unlike most responses, the user fields sit at the root of the body, so the root itself is
     * passed to parseSLUser. mData is set before the status check, so callers get an SLUser even
     * on failure, with empty fields.
     */
    public static SLData<SLUser> parseUser(InputStream inputStream) {
        SLData<SLUser> userSlData = new SLData<SLUser>();
        String json = SLStreamUtil.getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                SLUser slUser = new SLUser();
                userSlData.mData = slUser;
                JSONObject jsonRoot = new JSONObject(json);

                userSlData.errorCode = jsonRoot.optInt("status");
                userSlData.errorMsg = jsonRoot.optString("errMessage");
                userSlData.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    parseSLUser(slUser, jsonRoot);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userSlData;
    }

    /**
     * Copies the login fields. The extUserInfo object is optional, and only when it is present is
     * userInfo created, so userInfo stays unset for responses without it. If extUserInfo or
     * bizInfo is present but not an object, a NullPointerException goes to the caller's catch.
     */
    private static void parseSLUser(SLUser slUser, JSONObject jsonRoot) throws JSONException {
        slUser.loginId = jsonRoot.optString("LoginId");
        slUser.loginName = jsonRoot.optString("LoginName");
        slUser.isPhone = jsonRoot.optString("IsPhone");
        slUser.wapSessionId = jsonRoot.optString("wapSessionId");
        slUser.credit = jsonRoot.optString("Credit");
        if (jsonRoot.has("extUserInfo")) {
            JSONObject jsonObject = jsonRoot.optJSONObject("extUserInfo");

            slUser.userInfo = new SLUserInfo();
            slUser.userInfo.account = jsonObject.optInt("account");
            slUser.userInfo.postNum = jsonObject.optInt("postNum");
            slUser.userInfo.favoriteNum = jsonObject.optInt("favoriteNum");
            slUser.userInfo.remainResumeNum = jsonObject.optInt("remainResumeNum");
            if (jsonObject.has("bizInfo")) {
                slUser.userInfo.housingBack = jsonObject.optJSONObject("bizInfo").optInt("housingBack");
                slUser.userInfo.fuwuDian = jsonObject.optJSONObject("bizInfo").optInt("fuwuDian");
            }
            slUser.userInfo.interviewUnreadCount = jsonObject.optInt("interviewUnreadCount");
        }
    }

    /**
     * Reads the same user fields as parseUser but from inside "data". mData is set only after a
     * successful parse, so a missing data object leaves it unset.
     */
    public static SLData<SLUser> parsePublish(InputStream inputStream) {
        SLData<SLUser> userSlData = new SLData<SLUser>();
        String json = SLStreamUtil.getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);

                userSlData.errorCode = jsonRoot.optInt("status");
                userSlData.errorMsg = jsonRoot.optString("errMessage");
                userSlData.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    JSONObject jsonObject = jsonRoot.optJSONObject("data");
                    SLUser slUser = new SLUser();
                    parseSLUser(slUser, jsonObject);
                    userSlData.mData = slUser;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userSlData;
    }

    /**
     * Reads the total and the "postList" bookings from the data object. A missing data object
     * gives NullPointerException, which is logged, and the envelope keeps only the error fields.
     */
    public static SLData<SLBooking> parseBookings(InputStream inputStream) {
        SLData<SLBooking> bookingSLData = new SLData<SLBooking>();
        String json = SLStreamUtil
                .getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                bookingSLData.errorCode = jsonRoot.optInt("status");
                bookingSLData.errorMsg = jsonRoot.optString("errMessage");
                bookingSLData.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    JSONObject dataObject = jsonRoot.optJSONObject("data");
                    bookingSLData.total_number = dataObject.optInt("total");
                    bookingSLData.mDataList = parseSLBookings(dataObject.optJSONArray("postList"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bookingSLData;
    }

    /**
     * Every exception is caught, so a failing booking ends the list early without losing the
     * bookings before it, and the total read earlier is kept.
     */
    private static ArrayList<SLBooking> parseSLBookings(JSONArray jsonArray) {
        ArrayList<SLBooking> bookings = new ArrayList<SLBooking>();

        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                bookings.add(parseBooking(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookings;
    }


    /**
     * Maps one booking. The nested order list is filled only when "orderList" exists; if it is
     * present but not an array, the helper gets null and returns an empty list.
     */
    private static SLBooking parseBooking(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLBooking slBooking = new SLBooking();

        try {
            slBooking.needsId = jsonObject.optString("needs_id");
            slBooking.subCategoryId = jsonObject.optString("lives_category_id");
            slBooking.subCategoryName = jsonObject.optString("lives_category_name");
            slBooking.needsStatus = jsonObject.optInt("needs_status");
            slBooking.needsStatusText = jsonObject.optString("needsStatusText");
            slBooking.as_status = jsonObject.optInt("as_status");
            slBooking.as_reason = jsonObject.optString("as_reason");
            slBooking.createAt = jsonObject.optString("created_time");
            slBooking.serviceAt = jsonObject.optString("service_time");
            slBooking.serviceAddress = jsonObject.optString("service_address");
            slBooking.needs_puid = jsonObject.optString("needs_puid");
            slBooking.tags = jsonObject.optString("tags");
            slBooking.content = jsonObject.optString("content");
            slBooking.serviceItem = jsonObject.optString("serviceItem");
            slBooking.isShowOrder = jsonObject.optInt("isShowOrder");
            if (jsonObject.has("orderList")) {
                slBooking.bookingOrders = parseBookingOrders(jsonObject
                        .optJSONArray("orderList"));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return slBooking;
    }

    /**
     * A failing order or a null array is logged, and the orders parsed before it are returned.
     */
    private static ArrayList<SLBookingOrder> parseBookingOrders(
            JSONArray jsonArray) {
        ArrayList<SLBookingOrder> bookingOrders = new ArrayList<SLBookingOrder>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                bookingOrders.add(parseBookingOrder(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookingOrders;
    }


    /**
     * commentStatus is set only when present. All other fields default to "" or 0 through the opt
     * getters, and the evaluation is parsed only when "commentInfo" exists.
     */
    private static SLBookingOrder parseBookingOrder(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLBookingOrder slBookingOrder = new SLBookingOrder();

        try {
            slBookingOrder.orderId = jsonObject.optString("order_id");
            slBookingOrder.subCategoryId = jsonObject.optString("lives_category_id");
            slBookingOrder.subCategoryName = jsonObject.optString("lives_category_name");
            slBookingOrder.name = jsonObject.optString("name");
            slBookingOrder.servicePrice = jsonObject.optString("service_price");
            slBookingOrder.unit = jsonObject.optString("unit");
            slBookingOrder.phone = jsonObject.optString("phone");
            if (jsonObject.has("commentStatus")) {
                slBookingOrder.commentStatus = jsonObject.optInt("commentStatus");
            }
            slBookingOrder.bid_user_id = jsonObject.optString("bid_user_id");
            slBookingOrder.employee_id = jsonObject.optString("employee_id");
            slBookingOrder.puid = jsonObject.optString("puid");
            slBookingOrder.commonObject = jsonObject.optInt("commonObject");
            slBookingOrder.orderAt = jsonObject.optString("created_time");
            slBookingOrder.isCanComment = jsonObject.optInt("isCanComment");
            if (jsonObject.has("commentInfo")) {
                slBookingOrder.employeeEval = parseEmployeeEval(jsonObject
                        .optJSONObject("commentInfo"));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return slBookingOrder;
    }

    /**
     * The data object holds a "version" string, stored in mPlaceData as in the category response,
     * and the comment templates under "list".
     */
    public static SLData<SLBookingComment> parseBookingComments(
            InputStream inputStream) {
        SLData<SLBookingComment> bookingCommentsSLData = new SLData<SLBookingComment>();
        String json = SLStreamUtil
                .getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                bookingCommentsSLData.errorCode = jsonRoot.optInt("status");
                bookingCommentsSLData.errorMsg = jsonRoot
                        .optString("errMessage");
                bookingCommentsSLData.errorDetail = jsonRoot
                        .optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    JSONObject dataObject = jsonRoot.optJSONObject("data");
                    bookingCommentsSLData.mPlaceData = dataObject
                            .optString("version");
                    bookingCommentsSLData.mDataList = parseBookingComments(dataObject
                            .optJSONArray("list"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bookingCommentsSLData;
    }

    /**
     * Every exception is caught, so a bad template ends the list early but keeps the earlier ones.
     */
    private static ArrayList<SLBookingComment> parseBookingComments(
            JSONArray jsonArray) {
        ArrayList<SLBookingComment> slBookingComments = new ArrayList<SLBookingComment>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                slBookingComments.add(parseBookingComment(jsonArray
                        .getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slBookingComments;
    }

    /**
     * Each template holds a category id with optional "good" and "secondary" phrase lists. A
     * missing key leaves that list unset, while a non-array value gives an empty list.
     */
    private static SLBookingComment parseBookingComment(JSONObject jsonObject)
            throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLBookingComment comment = new SLBookingComment();

        try {
            comment.subCategoryId = jsonObject
                    .optString("lives_category_id");
            if (jsonObject.has("good")) {
                comment.mGood = parseBookingCommentItems(jsonObject
                        .optJSONArray("good"));
            }
            if (jsonObject.has("secondary")) {
                comment.mSecondary = parseBookingCommentItems(jsonObject
                        .optJSONArray("secondary"));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return comment;
    }

    /**
     * A failing phrase or a null array is logged, and the phrases gathered so far are returned.
     */
    private static ArrayList<SLBookingCommentItem> parseBookingCommentItems(
            JSONArray jsonArray) {
        ArrayList<SLBookingCommentItem> bookingCommentItems = new ArrayList<SLBookingCommentItem>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                bookingCommentItems.add(parseBookingCommentItem(jsonArray
                        .getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookingCommentItems;
    }

    /**
     * Reads id, comment type and content as text. comment_type is kept as a string here, unlike
     * the integer read for employee comments.
     */
    private static SLBookingCommentItem parseBookingCommentItem(
            JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLBookingCommentItem commentItem = new SLBookingCommentItem();
        try {
            commentItem.id = jsonObject.optString("id");
            commentItem.commentType = jsonObject.optString("comment_type");
            commentItem.content = jsonObject.optString("content");
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return commentItem;
    }

    /**
     * Here "data" is itself the array of notices rather than an object. A missing array gives an
     * empty list through the helper's catch.
     */
    public static SLData<SLNoticeMessage> parseNoticeMessages(
            InputStream inputStream) {
        SLData<SLNoticeMessage> noticesSLData = new SLData<SLNoticeMessage>();
        String json = SLStreamUtil.getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                noticesSLData.errorCode = jsonRoot.optInt("status");
                noticesSLData.errorMsg = jsonRoot.optString("errMessage");
                noticesSLData.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    noticesSLData.mDataList = parseNoticeMessages(jsonRoot
                            .optJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return noticesSLData;
    }

    /**
     * A notice whose info fails, for example because jump_data is not valid JSON, throws out of
     * parseNoticeMessage. This catch then ends the list at that notice.
     */
    private static ArrayList<SLNoticeMessage> parseNoticeMessages(
            JSONArray jsonArray) {
        ArrayList<SLNoticeMessage> slNoticeMessages = new ArrayList<SLNoticeMessage>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                slNoticeMessages.add(parseNoticeMessage(jsonArray
                        .getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slNoticeMessages;
    }

    /**
     * The same object is passed to parseNoticeInfo, so the info fields, including its id, are read
     * from the message object itself, not from a nested key.
     */
    private static SLNoticeMessage parseNoticeMessage(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return null;
        }

        SLNoticeMessage noticeMessage = new SLNoticeMessage();
        try {
            noticeMessage.id = jsonObject.optString("id");
            noticeMessage.title = jsonObject.optString("title");
            noticeMessage.content = jsonObject.optString("content");
            noticeMessage.mNoticeInfo = parseNoticeInfo(jsonObject);
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return noticeMessage;
    }

    @Deprecated
    private static ArrayList<SLNoticeInfo> parseNoticeInfos(JSONArray jsonArray) {
        ArrayList<SLNoticeInfo> slNoticeInfos = new ArrayList<SLNoticeInfo>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                slNoticeInfos.add(parseNoticeInfo(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slNoticeInfos;
    }

    /**
     * Maps the display and jump details of a notice. An error, including one from parsing
     * jump_data, is re-thrown with the JSON text attached.
     */
    private static SLNoticeInfo parseNoticeInfo(JSONObject jsonObject)
            throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLNoticeInfo noticeInfo = new SLNoticeInfo();
        try {
            noticeInfo.id = jsonObject.optString("id");
            noticeInfo.adverid = jsonObject.optString("adverid");
            noticeInfo.img_url = jsonObject.optString("img_url");
            noticeInfo.jump_url = jsonObject.optString("jump_url");
            if (jsonObject.has("jump_data")) {
                // jump_data holds JSON encoded as a string, so it is parsed a second time here.
                // Text that is not valid JSON throws JSONException and fails the whole notice.
                String jumpDataString = jsonObject.optString("jump_data");
                if (jumpDataString != null && jumpDataString.length() > 0) {
                    JSONObject jumpDataObject = new JSONObject(jumpDataString);
                    noticeInfo.ext_info = parseNoticeExt(jumpDataObject);
                    // The outer jump_url replaces any url read from search_condition.
                    // parseNoticeExt returns null when there is no search_condition, so this copy
                    // is skipped then.
                    if (noticeInfo.ext_info != null) {
                        noticeInfo.ext_info.url = noticeInfo.jump_url;
                    }
                }
            }
            noticeInfo.begin_time = jsonObject.optString("begin_time");
            noticeInfo.end_time = jsonObject.optString("end_time");
            noticeInfo.open_mode = jsonObject.optString("open_mode");
            // seconds-based timestamps are padded to milliseconds
            if (noticeInfo.begin_time.length() == 10) {
                noticeInfo.begin_time += "000";
            }
            // Only values exactly 10 characters long are padded. A 13-character value or an empty
            // string (absent key) is left as it is.
            if (noticeInfo.end_time.length() == 10) {
                noticeInfo.end_time += "000";
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return noticeInfo;
    }

    /**
     * Returns null unless "search_condition" exists. If that key holds something other than an
     * object, the reassignment gives null and the first read throws, which is re-thrown wrapped.
     */
    private static SLNoticeExt parseNoticeExt(JSONObject jsonObject)
            throws Exception {
        if (jsonObject == null) {
            return null;
        }

        SLNoticeExt noticeExt = null;
        if (jsonObject.has("search_condition")) {
            noticeExt = new SLNoticeExt();
            try {
                jsonObject = jsonObject.optJSONObject("search_condition");
                noticeExt.aid = jsonObject.optString("aid");
                noticeExt.title = jsonObject.optString("title");
                noticeExt.firstCategoryId = jsonObject
                        .optString("firstCategoryId");
                noticeExt.firstCategoryName = jsonObject
                        .optString("firstCategoryName");
                noticeExt.secondCategoryId = jsonObject
                        .optString("secondCategoryId");
                noticeExt.secondCategoryName = jsonObject
                        .optString("secondCategoryName");
                noticeExt.employeeId = jsonObject.optString("employeeId");
                noticeExt.employeePuid = jsonObject.optString("employeePuid");
                noticeExt.url = jsonObject.optString("url");
                noticeExt.commonObject = jsonObject.optInt("commonObject");
            } catch (Exception e) {
                throw new Exception(e.getMessage() + ":" + jsonObject, e);
            }
        }
        return noticeExt;
    }

    /**
     * "data" is an array of version entries. A missing array gives an empty list, because
     * parseVersions catches everything.
     */
    public static SLData<SLVersion> parseVersions(InputStream inputStream) {
        SLData<SLVersion> slVersionSLData = new SLData<SLVersion>();
        String json = SLStreamUtil.getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonRoot = new JSONObject(json);
                slVersionSLData.errorCode = jsonRoot.optInt("status");
                slVersionSLData.errorMsg = jsonRoot.optString("errMessage");
                slVersionSLData.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    slVersionSLData.mDataList = parseVersions(jsonRoot
                            .optJSONArray("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return slVersionSLData;
    }

    /**
     * Every exception is caught, so one bad entry ends the list but keeps the entries before it.
     */
    private static ArrayList<SLVersion> parseVersions(JSONArray jsonArray) {
        ArrayList<SLVersion> slVersions = new ArrayList<SLVersion>();
        try {
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                slVersions.add(parseVersion(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slVersions;
    }

    /**
     * All three values are kept as text, including isUpdate, so callers compare strings rather
     * than numbers or booleans.
     */
    private static SLVersion parseVersion(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return null;
        }
        SLVersion version = new SLVersion();
        try {
            version.dataType = jsonObject.optString("dataType");
            version.isUpdate = jsonObject.optString("isUpdate");
            version.version = jsonObject.optString("version");

        } catch (Exception e) {
            throw new Exception(e.getMessage() + ":" + jsonObject, e);
        }
        return version;
    }

    /**
     * The data object is a single record, but it is returned as a one-element list. With a success
     * status and no data object, mDataList is set to an empty list rather than left unset.
     */
    public static SLData<SLVerContent> parseLivesGuidePubIndex(InputStream inputStream) {
        SLData<SLVerContent> stSlVerContentData = new SLData<SLVerContent>();
        String json = SLStreamUtil.getStringFromInputStream(inputStream);
        if (!TextUtils.isEmpty(json)) {
            ArrayList<SLVerContent> slVerContents = new ArrayList<SLVerContent>();
            try {
                JSONObject jsonRoot = new JSONObject(json);
                stSlVerContentData.errorCode = jsonRoot.optInt("status");
                stSlVerContentData.errorMsg = jsonRoot.optString("errMessage");
                stSlVerContentData.errorDetail = jsonRoot.optString("errDetail");
                if (jsonRoot.optInt("status") == 0) {
                    JSONObject jsonObject = jsonRoot.optJSONObject("data");
                    if (jsonObject != null) {
                        SLVerContent slVerContent = new SLVerContent();
                        try {
                            slVerContent.employeeNum = jsonObject.optString("employeeNum");
                            slVerContent.leftAdImg = jsonObject.optString("leftAdImg");
                            slVerContent.rightAdImg = jsonObject.optString("rightAdImg");
                            slVerContent.leftAdLink = jsonObject.optString("leftAdLink");
                            slVerContent.rightAdLink = jsonObject.optString("rightAdLink");
                            slVerContents.add(slVerContent);
                        } catch (Exception e) {
                            throw new Exception(e.getMessage() + ":" + jsonObject, e);
                        }
                    }
                    // This assignment runs only on success, so with an error status mDataList
                    // stays unset even though the local list was created.
                    stSlVerContentData.mDataList = slVerContents;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stSlVerContentData;
    }
}
