/*
 * Plain, non-serializable container for a form: the list of SLMode fields, a prompt string and a
 * list of SLModeReferData.
 */
package com.oblalor.android.jujiabibei.model;

import java.util.ArrayList;

public class SLModeData {

    public ArrayList<SLMode> modeList;

    public String prompt;

    public ArrayList<SLModeReferData> dataArrayList;

    @Override
    public String toString() {
        return "SLModeData{" +
                "modeList=" + modeList +
                ", prompt='" + prompt + '\'' +
                ", dataArrayList=" + dataArrayList +
                '}';
    }
}
