/*
 * Serializable service item holding a name, a price and a unit, all as strings, printed together
 * by toString.
 */
package com.oblalor.android.model;

import java.io.Serializable;

/**
 * 服务项目
 * 
 */
public class SLServiceItem implements Serializable {
	public static final long serialVersionUID = -4899452726203839402L;

	public String serviceName, servicePrice, unit;

	@Override
	public String toString() {
		return "SLServiceItem{" + "serviceName='" + serviceName + '\''
				+ ", servicePrice='" + servicePrice + '\'' + ", unit='" + unit
				+ '\'' + '}';
	}
}
