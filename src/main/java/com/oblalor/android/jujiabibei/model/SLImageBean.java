/*
 * Image entry with url, thumbnail, name and description that can travel as an Android Parcelable
 * or as a Java Serializable. The Parcel path writes and reads the four strings in one fixed order.
 */
package com.oblalor.android.jujiabibei.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SLImageBean implements Parcelable, Serializable {
    public String url;
    public String thumb;
    public String name;
    public String desc;

    /**
     * Must read in exactly the order writeToParcel writes: url, thumb, name, desc. A field swapped
     * or added on only one side shifts every later value.
     */
    protected void readFromParcel(Parcel in) {
        url = in.readString();
        thumb = in.readString();
        name = in.readString();
        desc = in.readString();
    }

    /**
     * The no-arg constructor leaves all four strings null.
     */
    public SLImageBean(){

    }
    public SLImageBean(Parcel in) {
        readFromParcel(in);
    }


    @Override
    public int describeContents() {
        // Returning 0 signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeString(name);
        dest.writeString(desc);
    }

    public static final Parcelable.Creator<SLImageBean> CREATOR = new Parcelable.Creator<SLImageBean>() {

        @Override
        public SLImageBean createFromParcel(Parcel in) {
            return new SLImageBean(in);
        }

        @Override
        public SLImageBean[] newArray(int size) {
            return new SLImageBean[size];
        }
    };

    @Override
    public String toString() {
        return "SLImageBean{" +
                "url='" + url + '\'' +
                ", thumb='" + thumb + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
