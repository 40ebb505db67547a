/*
 * Holds one notice's fields and flattens them into an Android Parcel or rebuilds them from one.
 * writeToParcel writes twelve values (strings, one long and one int), and readFromParcel reads
 * them back in the same order. The Parcel constructor, which CREATOR calls, simply delegates to
 * readFromParcel. Parcel values carry no names, so adding or moving a field means changing both
 * methods at the same position.
 */
package com.oblalor.android.jujiabibei.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@Deprecated
public class SLNotice implements Serializable, Parcelable {

    public static final long serialVersionUID = -4899452726203839418L;

    public String id;
    public long _id;
    public String title;
    public String content;
    public String createAt;
    public int msg_type;
    public String picture_url;

    public String firstCategoryId;
    public String secondCategoryId;
    public String navTitle;
    public String employeePuid;

    public String wap_url;

    public SLNotice(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The platform looks up CREATOR to rebuild instances; newArray only allocates, so its entries
     * start as null.
     */
    public static final Creator CREATOR = new Creator() // 公布一个为Creator的内部接口
    {
        @Override
        public SLNotice createFromParcel(Parcel in) {
            return new SLNotice(in);
        }

        @Override
        public SLNotice[] newArray(int size) {
            return new SLNotice[size];
        }
    };

    public SLNotice() {
        super();
    }

    /**
     * The read order must mirror writeToParcel exactly; for example, _id is the second value and
     * is a long, so reading it as a string would shift every later field.
     */
    protected void readFromParcel(Parcel in) {
        this.id = in.readString();
        this._id = in.readLong();
        this.title = in.readString();
        this.content = in.readString();
        this.createAt = in.readString();
        this.msg_type = in.readInt();
        this.picture_url = in.readString();

        this.firstCategoryId = in.readString();
        this.secondCategoryId = in.readString();
        this.navTitle = in.readString();
        this.employeePuid = in.readString();
        this.wap_url = in.readString();
    }

    /**
     * Zero tells the platform that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(createAt);
        dest.writeInt(msg_type);
        dest.writeString(picture_url);

        dest.writeString(firstCategoryId);
        dest.writeString(secondCategoryId);
        dest.writeString(navTitle);
        dest.writeString(employeePuid);

        dest.writeString(wap_url);
    }

}
