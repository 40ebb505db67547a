/*
 * Serializable profile of one service provider or store, holding identity, contact, location,
 * rating, display text lines, store data and nested lists of services, areas and images, plus a
 * static copy method. cloneSLEmployee builds a new SLEmployee by assigning fields from the source.
 * Scalar and String fields copy their values, while list fields copy only the reference, so both
 * objects share the same lists. The nested SLEmployeeEval is copied into a fresh object through
 * SLEmployeeEval.cloneEval. Edits inside a copied list therefore show in both objects, while edits
 * to the copied eval do not.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLEmployee implements Serializable {
    /**
     * Keep this value fixed; changing it makes earlier serialized SLEmployee data unreadable,
     * raising InvalidClassException on read.
     */
    public static final long serialVersionUID = -4899452726203839409L;

    /**
     * category and categoryId are separate strings; the class does not check that the name matches
     * the id.
     */
    public String category;
    public String categoryId;
    /**粉丝数*/
    public int fan;
    public String id;
    public String userid;//雇员id
    public String puid;//雇员id
    public String cityId;
    public String city;
    public String name;
    public String avatar_photo;
    /**
     * age and gender are kept as raw strings, so no numeric checks or conversions happen here.
     */
    public String age;
    public String gender;
    public String phonenumber;
    public String hometown;//籍贯
    public String createAt;//发布需求时间
    public String requiredAt;//需求有效时间
    /**
     * rating is a float that defaults to 0.0, which cannot be told apart here from a real zero
     * rating.
     */
    public float rating;//平均等级
    public String marriage;
    public String distance;
    public String experience;
    public String service;//服务标签列表
    public String priceLabel;//前置标签
    public String unit;//单位标签
    public String beGoodAt;//擅长
    public String skills;//技能
    public String educationBackground;//学历
    public String matrimony;//婚育
    /**
     * lat and llong are doubles that default to 0.0 when no position is set, so a 0,0 pair may
     * simply mean unset.
     */
    public double lat;
    public double llong;
    public String refreshTime;
    public String lineText1;
    public String lineText2;
    public String lineText3;
    public String lineText4;
    public String lineText4L;
    public String lineText4R;
    public String description;
    public String serviceItemRemark;
    public String tags;
    public String serviceArea;
    public String marketingAddress;//营销地址
    public String store_name;//店铺名称
    public String idAuthDesc;//身份证
    public String bizAuthDesc;//商家认证
    /**
     * tags holds a single string while tagList holds a list. The class does not derive one from
     * the other, so each must be filled on its own.
     */
    public ArrayList<String> tagList;
    /**服务列表*/
    public ArrayList<SLServiceItem> serviceItems;
    public ArrayList<SLServiceCategoryItem> categoryItemList;
    /**服务区域*/
    public ArrayList<SLServiceArea> serviceAreas;
    /**评论*/
    public SLEmployeeEval employeeEval;
    /**身份证号*/
    public String id_card;
    public String vehicleType;
    /**门店管家标志位*/
    public String store_id;
    /**门店logo*/
    public String logo;
    /**门店地址*/
    public String address;
    /**门店经理puid*/
    public String store_puid;
    /**员工数量*/
    public int employeeNum;

    public int commonObject;
    //雇员相册
    public ArrayList<SLImageBean> imageList;

    /**
     * Precondition: srcEmployee must not be null, since the first field read would throw
     * NullPointerException. The result is a separate object, so reassigning a field on either side
     * leaves the other untouched; only mutation inside the shared lists crosses over.
     */
    public static SLEmployee cloneSLEmployee(SLEmployee srcEmployee) {
        // A fresh instance starts with every field at its Java default, so any field not assigned
        // below would remain null or zero in the copy.
        SLEmployee targetEmployee = new SLEmployee();
        targetEmployee.id = srcEmployee.id;
        targetEmployee.category = srcEmployee.category;
        targetEmployee.categoryId = srcEmployee.categoryId;
        targetEmployee.userid = srcEmployee.userid;
        targetEmployee.puid = srcEmployee.puid;
        targetEmployee.cityId = srcEmployee.cityId;
        targetEmployee.city = srcEmployee.city;
        targetEmployee.name = srcEmployee.name;
        targetEmployee.avatar_photo = srcEmployee.avatar_photo;
        targetEmployee.age = srcEmployee.age;
        targetEmployee.gender = srcEmployee.gender;
        targetEmployee.phonenumber = srcEmployee.phonenumber;
        targetEmployee.hometown = srcEmployee.hometown;
        targetEmployee.createAt = srcEmployee.createAt;
        targetEmployee.requiredAt = srcEmployee.requiredAt;
        // rating, lat, llong, employeeNum, fan and commonObject are primitives, so they are copied
        // by value.
        targetEmployee.rating = srcEmployee.rating;
        targetEmployee.marriage = srcEmployee.marriage;
        targetEmployee.distance = srcEmployee.distance;
        targetEmployee.experience = srcEmployee.experience;
        targetEmployee.service = srcEmployee.service;
        targetEmployee.priceLabel = srcEmployee.priceLabel;
        targetEmployee.unit = srcEmployee.priceLabel;
        targetEmployee.unit = srcEmployee.unit;
        targetEmployee.beGoodAt = srcEmployee.beGoodAt;
        targetEmployee.skills = srcEmployee.skills;
        targetEmployee.educationBackground = srcEmployee.educationBackground;
        targetEmployee.matrimony = srcEmployee.matrimony;
        targetEmployee.lat = srcEmployee.lat;
        targetEmployee.llong = srcEmployee.llong;
        targetEmployee.refreshTime = srcEmployee.refreshTime;
        targetEmployee.lineText1 = srcEmployee.lineText1;
        targetEmployee.lineText2 = srcEmployee.lineText2;
        targetEmployee.lineText3 = srcEmployee.lineText3;
        targetEmployee.lineText4 = srcEmployee.lineText4;
        targetEmployee.lineText4L = srcEmployee.lineText4L;
        targetEmployee.lineText4R = srcEmployee.lineText4R;
        targetEmployee.description = srcEmployee.description;
        targetEmployee.serviceItemRemark = srcEmployee.serviceItemRemark;
        targetEmployee.tags = srcEmployee.tags;
        // tagList is shared by reference, so adding a tag through the copy also changes the
        // source's list.
        targetEmployee.tagList = srcEmployee.tagList;
        targetEmployee.serviceArea = srcEmployee.serviceArea;
        targetEmployee.marketingAddress = srcEmployee.marketingAddress;
        targetEmployee.store_name = srcEmployee.store_name;
        targetEmployee.idAuthDesc = srcEmployee.idAuthDesc;
        targetEmployee.id_card = srcEmployee.id_card;
        targetEmployee.vehicleType = srcEmployee.vehicleType;
        targetEmployee.store_id = srcEmployee.store_id;
        targetEmployee.logo = srcEmployee.logo;
        targetEmployee.address = srcEmployee.address;
        targetEmployee.store_puid = srcEmployee.store_puid;
        targetEmployee.employeeNum = srcEmployee.employeeNum;
        targetEmployee.commonObject = srcEmployee.commonObject;
        targetEmployee.fan = srcEmployee.fan;
        targetEmployee.bizAuthDesc = srcEmployee.bizAuthDesc;
        // serviceItems, categoryItemList, serviceAreas and imageList are shared the same way.
        // Replace a list with a new ArrayList before editing it if the source must stay unchanged.
        targetEmployee.serviceItems = srcEmployee.serviceItems;
        targetEmployee.categoryItemList = srcEmployee.categoryItemList;
        targetEmployee.serviceAreas = srcEmployee.serviceAreas;
        targetEmployee.imageList = srcEmployee.imageList;

        // A null eval stays null in the copy because the field starts null. A non-null eval gets
        // its own SLEmployeeEval with its fields copied, so changing counts on the copy does not
        // affect the source.
        if (srcEmployee.employeeEval != null) {
            targetEmployee.employeeEval = SLEmployeeEval.cloneEval(srcEmployee.employeeEval);
        }
        return targetEmployee;
    }


    /**
     * Builds a one-line dump for logs; nested lists and the eval print through their own toString,
     * and null fields print as null.
     */
    @Override
    public String toString() {
        return "SLEmployee{" +
                "category='" + category + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", fan='" + fan + '\'' +
                ", id='" + id + '\'' +
                ", userid='" + userid + '\'' +
                ", puid='" + puid + '\'' +
                ", cityId='" + cityId + '\'' +
                ", city='" + city + '\'' +
                ", name='" + name + '\'' +
                ", avatar_photo='" + avatar_photo + '\'' +
                ", age='" + age + '\'' +
                ", gender='" + gender + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", hometown='" + hometown + '\'' +
                ", createAt=" + createAt +
                ", requiredAt=" + requiredAt +
                ", rating=" + rating +
                ", marriage='" + marriage + '\'' +
                ", distance='" + distance + '\'' +
                ", experience='" + experience + '\'' +
                ", service='" + service + '\'' +
                ", priceLabel='" + priceLabel + '\'' +
                ", unit='" + unit + '\'' +
                ", beGoodAt='" + beGoodAt + '\'' +
                ", skills='" + skills + '\'' +
                ", educationBackground='" + educationBackground + '\'' +
                ", matrimony='" + matrimony + '\'' +
                ", lat=" + lat +
                ", llong=" + llong +
                ", refreshTime='" + refreshTime + '\'' +
                ", lineText1='" + lineText1 + '\'' +
                ", lineText2='" + lineText2 + '\'' +
                ", lineText3='" + lineText3 + '\'' +
                ", lineText4='" + lineText4 + '\'' +
                ", lineText4L='" + lineText4L + '\'' +
                ", lineText4R='" + lineText4R + '\'' +
                ", description='" + description + '\'' +
                ", serviceItemRemark='" + serviceItemRemark + '\'' +
                ", tags='" + tags + '\'' +
                ", serviceArea='" + serviceArea + '\'' +
                ", marketingAddress='" + marketingAddress + '\'' +
                ", store_name='" + store_name + '\'' +
                ", idAuthDesc='" + idAuthDesc + '\'' +
                ", tagList=" + tagList +
                ", serviceItems=" + serviceItems +
                ", categoryItemList=" + categoryItemList +
                ", serviceAreas=" + serviceAreas +
                ", employeeEval=" + employeeEval +
                ", id_card='" + id_card + '\'' +
                ", vehicleType='" + vehicleType + '\'' +
                ", store_id='" + store_id + '\'' +
                ", logo='" + logo + '\'' +
                ", address='" + address + '\'' +
                ", store_puid='" + store_puid + '\'' +
                ", employeeNum=" + employeeNum +
                ", commonObject=" + commonObject +
                ", imageList=" + imageList +
                '}';
    }
}
