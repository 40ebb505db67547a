/*
 * Callback receiving a chosen street record, its coordinates and extra data.
 */
package com.oblalor.android.listener;

import com.oblalor.android.data.db.StreetInfor;

public interface SelectCityListener {
	void onClick(StreetInfor streetInfor, double latitude, double longitude,
			Object data);
}
