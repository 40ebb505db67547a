/*
 * Serializable wrapper pairing one SLBooking with int status and type values; toString nests the
 * booking's own output.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLEvalBean implements Serializable {
	public static final long serialVersionUID = -4899452726203839418L;

	public SLBooking slBooking;
	public int status;
	public int type;

	@Override
	public String toString() {
		return "SLEvalBean{" + "slBooking=" + slBooking + ", status=" + status
				+ ", type=" + type + '}';
	}
}
