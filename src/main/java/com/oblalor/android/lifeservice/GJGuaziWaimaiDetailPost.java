/*
 * Defines the JSON key names used when a post's detail record is saved, plus an abstract contract
 * that subclasses fill in: put stores one named field and parseExt handles an ext string. The
 * static parseDishes helper stands apart from that contract and needs no instance. It turns a JSON
 * array text into Dish objects by reading each element's name and price keys.
 */
package com.oblalor.android.lifeservice;

import android.text.TextUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖中类目存盘时的数据
 * 
 */
public abstract class GJGuaziWaimaiDetailPost {

    public static final String NAME_ADRESS_R = "address_r";
    public static final String NAME_ADRESS = "address";
    public static final String NAME_EXT = "ext";
    public static final String NAME_EXT_DISH_TYPE = "dish_type";
    /**
     * Shares the literal "price" with NAME_DISH_PRICE, so the same key serves ext data and each
     * dish entry.
     */
    public static final String NAME_EXT_PRICE = "price";
    public static final String NAME_EXT_VAIT_TIME = "wait_time";
    public static final String NAME_EXT_SERVICE_AREA = "service_area";
    public static final String NAME_IMAGE_COUNT = "image_count";
    public static final String NAME_IMAGE_WIDTH = "image_width";
    public static final String NAME_IMAGE_HEIGHT = "image_height";
    public static final String NAME_DISHES = "dishes";
    public static final String NAME_BUSINESS_HOUR = "business_hour";

    public static final String NAME_DISH_NAME = "name";
    public static final String NAME_DISH_PRICE = "price";
    public static final String NAME_REC_NUM = "rec_num";// 票数
    public static final String NAME_FAV_NUM = "fav_num";// 收藏人数
    public static final String NAME_DISCUSSION_NUM = "discussion_num";// 评论数
    public static final String NAME_COMMENT_OWNER_INFO = "commentOwnerInfo";// 某人
                                                                            // 的评论
    public static final String NAME_OWNER_TYPE = "ownerType";// 评论所属用户类型

    /**
     * Both fields stay as raw text; price is never parsed to a number, so values like "12.5" or
     * "面议" pass through unchanged.
     */
    public static class Dish {
        public String name;
        public String price;

        public Dish(String name, String price) {
            this.name = name;
            this.price = price;
        }
    }

    public abstract void put(String name, String content);

    public abstract void parseExt(String ext);

    /**
     * Returns null for empty or null input, and null when the text is not a valid JSON array (the
     * exception is only printed). Otherwise it returns a Vector, which is empty when no element is
     * an object. Non-object elements are skipped, and missing keys become "" via optString.
     * Example: [{"name":"A","price":5},3] yields one Dish("A","5").
     */
    public static Vector<Dish> parseDishes(String dishesStr) {
        Vector<Dish> dishes = null;
        if (!TextUtils.isEmpty(dishesStr)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(dishesStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != jsonArray) {
                // Created only after parsing succeeds, which is what lets the null result tell
                // callers that parsing failed rather than that the array was empty.
                dishes = new Vector<Dish>(0);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (null != jsonObject) {
                        String name = jsonObject.optString(NAME_DISH_NAME);
                        String price = jsonObject.optString(NAME_DISH_PRICE);
                        dishes.add(new Dish(name, price));
                    }
                }
            }
        }
        return dishes;
    }
}
