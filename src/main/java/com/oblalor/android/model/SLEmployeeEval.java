/*
 * Serializable review summary holding a total, a praise rate kept as text, three per-grade counts
 * and a star value. Nothing here keeps allCount equal to good + secondary + bad.
 */
package com.oblalor.android.model;

import java.io.Serializable;

/**
 * 评价情况统计
 * 
 */
public class SLEmployeeEval implements Serializable {
	public static final long serialVersionUID = -4899452726203839407L;

	public int allCount;
	public String praiseRate;
	public int good, secondary, bad;// 好评 中评 差评
	public int star;

	@Override
	public String toString() {
		return "SLEmployeeEval{" + "allCount=" + allCount + ", praiseRate='"
				+ praiseRate + '\'' + ", good=" + good + ", secondary="
				+ secondary + ", bad=" + bad + ", star=" + star + '}';
	}
}
