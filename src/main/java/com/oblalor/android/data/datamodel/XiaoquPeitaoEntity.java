/*
 * Holds one compound's nearby-facility descriptions as public strings, one for each facility type,
 * with an integer id constant for each type.
 */
package com.oblalor.android.data.datamodel;

public class XiaoquPeitaoEntity {
    /**
     * The ids are neither contiguous nor in field order, so ids and content fields pair by name
     * only, such as SUBWAY_EQUIP_ID with mSubwayContent.
     */
    public static final int SUBWAY_EQUIP_ID = 14;
    public static final int UNIVERSITY_EQUIP_ID = 6;
    public static final int BANK_EQUIP_ID = 4;
    public static final int NURSERY_SCHOOL_EQUIP_ID = 2;
    public static final int MIDDLE_SCHOOL_EQUIP_ID = 1;
    public static final int TRANSIT_EQUIP_ID = 13;
    public static final int SUPERMARKET_EQUIP_ID = 10;
    public static final int HOSPITAL_EQUIP_ID = 8;
    public static final int DINING_EQUIP_ID = 9;

    public String mNurserySchoolContent;
    public String mMiddleSchoolContent;
    public String mBankContent;
    public String mTransitContent;

    public String mSupermarketContent;
    public String mHospitalContent;
    public String mDiningContent;
    public String mSubwayContent;
    public String mUniversityContent;
}
