/*
 * Serializable location record of district, street and city names with their ids; it declares no
 * toString.
 */
package com.oblalor.android.model;

import java.io.Serializable;

/**
 * 服务区域
 * 
 */
public class SLServiceArea implements Serializable {
	public static final long serialVersionUID = -4899452726203839403L;

	public String districtName, districtId, streetName, streetId, cityName,
			cityId;
}
