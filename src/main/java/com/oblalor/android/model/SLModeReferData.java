/*
 * Serializable pair of strings, text and value, both printed quoted by toString.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLModeReferData implements Serializable {
	public static final long serialVersionUID = -4899452726203839405L;

	public String text, value;

	@Override
	public String toString() {
		return "SLModeReferData{" + "text='" + text + '\'' + ", value='"
				+ value + '\'' + '}';
	}
}
