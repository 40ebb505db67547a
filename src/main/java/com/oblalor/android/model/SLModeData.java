/*
 * Plain holder, not Serializable, of SLMode fields plus prompt text.
 */
package com.oblalor.android.model;

import java.util.ArrayList;

public class SLModeData {

	public ArrayList<SLMode> modeList;
	public String prompt; // 行业维度提示文案
}
