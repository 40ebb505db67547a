/*
 * Generic serializable envelope for a response: an error code and messages, either a list of T or
 * a single T, untyped extra payloads and paging cursors. It also nests an enum that maps string
 * codes to list kinds.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLData<T> implements Serializable {

    public static final long serialVersionUID = -4899452726203839411L;
    public int total_number;
    public int errorCode;
    public String errorMsg;
    public String errorDetail;

    /**
     * mDataList and mData are separate slots; whichever one is not filled stays null.
     */
    public ArrayList<T> mDataList;
    public T mData;

    public Object mVerCityData;
    public Object mVerCategoryData;
    public Object mPlaceData;
    public int previous_cursor;
    public int next_cursor;
    public boolean hasvisible;

    @Override
    public String toString() {
        return "SLData{" +
                "total_number=" + total_number +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", errorDetail='" + errorDetail + '\'' +
                ", mDataList=" + mDataList +
                ", mData=" + mData +
                ", mVerCityData=" + mVerCityData +
                ", mVerCategoryData=" + mVerCategoryData +
                ", mPlaceData=" + mPlaceData +
                '}';
    }

    public enum LIST_TYPE {
        /**
         * 雇员
         */
        EMPLOYEE("1"),
        /**
         * 库存基础信息
         */
        COMPANY("2");

        private String mIntValue;

        LIST_TYPE(String type) {
            mIntValue = type;
        }

        public String getStringValue() {
            return mIntValue;
        }

        /**
         * Maps "1" to EMPLOYEE and every other input, including null or "2", to COMPANY, because
         * the literal's equals returns false for anything but "1".
         */
        public static LIST_TYPE getListType(String type) {
            return "1".equals(type) ? LIST_TYPE.EMPLOYEE : LIST_TYPE.COMPANY;
        }
    }
}
