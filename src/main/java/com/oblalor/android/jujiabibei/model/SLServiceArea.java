/*
 * Serializable record of a service area at three levels (city, district and street), each stored
 * as an id with its display name.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLServiceArea implements Serializable {

    public static final long serialVersionUID = -4899452726203839403L;

    public String cityId;
    public String cityName;

    public String districtId;
    public String districtName;

    public String streetId;
    public String streetName;
}
