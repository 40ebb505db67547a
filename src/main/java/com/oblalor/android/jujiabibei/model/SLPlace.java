/*
 * Serializable place record with an id, name, address and coordinates, all kept as strings, so lat
 * and lng must be parsed before any numeric use.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLPlace implements Serializable {

    private static final long serialVersionUID = 477142283779516491L;

    /**
     * The empty constructor lets a parser create the object and fill the public fields afterwards.
     */
    public SLPlace() {

    }

    /**
     * Assigns the arguments as given; nothing is validated or trimmed.
     */
    public SLPlace(String uId, String name, String lat, String lng, String address) {
        this.uId = uId;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public String uId;
    public String name;
    public String lat;
    public String lng;
    public String address;

    @Override
    public String toString() {
        return "SLPlace{" +
                "uId='" + uId + '\'' +
                "name='" + name + '\'' +
                "lat='" + lat + '\'' +
                "lng='" + lng + '\'' +
                " address=" + address +
                '}';
    }
}
