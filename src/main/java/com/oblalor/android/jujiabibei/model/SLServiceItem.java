/*
 * Serializable priced service entry with a name, price and unit. Price and unit are both strings,
 * so any arithmetic on servicePrice needs parsing first; toString prints all three fields.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLServiceItem implements Serializable {

    public static final long serialVersionUID = -4899452726203839402L;

    public String serviceName;
    public String servicePrice;
    public String unit;

    @Override
    public String toString() {
        return "SLServiceItem{" +
                "serviceName='" + serviceName + '\'' +
                ", servicePrice='" + servicePrice + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }
}
