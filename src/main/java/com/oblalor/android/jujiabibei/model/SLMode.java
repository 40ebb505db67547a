/*
 * Serializable description of one form field: its name, title, control and data type, required
 * flag and hint, plus an optional validation rule and a list of reference choices.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLMode implements Serializable {

    public static final long serialVersionUID = -4899452726203839406L;
    public String mode;


    public String fieldName;

    public String title;

    public String controlType;


    public String dataType;

    /**
     * This required flag is separate from SLModeValidateRule.required, and the class does not
     * reconcile the two, so callers decide which to honor.
     */
    public boolean required;


    public String txtHint;

    public SLModeValidateRule mValidateRule;

    public ArrayList<SLModeReferData> mReferDataList;

    @Override
    public String toString() {
        return "SLMode{" +
                "mode='" + mode + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", title='" + title + '\'' +
                ", controlType='" + controlType + '\'' +
                ", dataType='" + dataType + '\'' +
                ", required='" + required + '\'' +
                ", txtHint='" + txtHint + '\'' +
                ", mValidateRule=" + mValidateRule +
                ", mReferDataList=" + mReferDataList +
                '}';
    }
}
