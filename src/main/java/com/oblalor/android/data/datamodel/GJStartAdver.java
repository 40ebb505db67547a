/*
 * Plain holder of three public strings for a start advert: a start, an expiry and an image URL.
 */
package com.oblalor.android.data.datamodel;

public class GJStartAdver {
	
	public String start;
	
	public String expire;
	
	public String imgUrl;
}
