/*
 * Parcelable holder that carries a captcha text and its bitmap together in an Intent or Bundle.
 * writeToParcel writes the text and then the bitmap. The private Parcel constructor used by
 * CREATOR reads them back in that same order, so the two methods must stay matched.
 */
package com.oblalor.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CustomerResult implements Parcelable {

	private String captchaText;

	private Bitmap captchaBitmap;

	public static final Parcelable.Creator<CustomerResult> CREATOR = new Parcelable.Creator<CustomerResult>() {

		@Override
		public CustomerResult createFromParcel(Parcel source) {
			return new CustomerResult(source);
		}

		@Override
		public CustomerResult[] newArray(int size) {
			return null;
		}

	};

	private CustomerResult(Parcel source) {
		this.captchaText = source.readString();
		// The Bitmap class loader is passed so that readParcelable can rebuild the bitmap.
		this.captchaBitmap = source.readParcelable(Bitmap.class.getClassLoader());
	}

	public CustomerResult(String captchaText, Bitmap captchaBitmap) {
		this.captchaText = captchaText;
		this.captchaBitmap = captchaBitmap;
	}

	public String getCaptchaText() {
		return captchaText;
	}

	public Bitmap getCaptchaBitmap() {
		return captchaBitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(captchaText);
		dest.writeParcelable(captchaBitmap, flags);
	}

}
