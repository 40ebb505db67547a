/*
 * Notice bean that can be passed both through Java serialization and through an Android Parcel.
 * writeToParcel and readFromParcel must handle the same fields in the same order and with the same
 * types, or every later value shifts into the wrong field on read. That order is two strings
 * around one long, then title, content and createAt, one int, and six strings. CREATOR rebuilds
 * instances through the Parcel constructor.
 */
package com.oblalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 消息提示
 */
@Deprecated
public class SLNotice implements Serializable, Parcelable {
	public static final long serialVersionUID = -4899452726203839418L;

	public String id;
	public long _id;
	public String title, content, createAt;
	// 1:家政帖子更新
	// 2:帖子申请联系状态更新
	// 3:帖子投诉处理状态更新
	// 4:广告
	// 5:预约状态
	// 6:0元分享
	public int msg_type;
	public String picture_url, firstCategoryId, secondCategoryId, navTitle,
			employeePuid, wap_url;

	public SLNotice() {
	}

	public SLNotice(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * A new field needs a read here and a write in writeToParcel at the same position; reading it
	 * elsewhere would shift every value after it.
	 */
	protected void readFromParcel(Parcel in) {

		id = in.readString();
		_id = in.readLong();
		title = in.readString();
		content = in.readString();
		createAt = in.readString();
		msg_type = in.readInt();

		picture_url = in.readString();
		firstCategoryId = in.readString();
		secondCategoryId = in.readString();
		navTitle = in.readString();
		employeePuid = in.readString();
		wap_url = in.readString();
	}

	/**
	 * Raw Creator type, but covariant return types still let both methods return SLNotice types.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public SLNotice createFromParcel(Parcel in) {
			return new SLNotice(in);
		}

		@Override
		public SLNotice[] newArray(int size) {
			return new SLNotice[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel holds no special objects such as file descriptors.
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
