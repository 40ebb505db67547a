/*
 * Serializable description of one form field. It holds its name, title, control and data types,
 * hint text, a required flag, an optional validation rule and a list of text/value pairs.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * mode
 * 
 */
public class SLMode implements Serializable {
    public static final long serialVersionUID = -4899452726203839406L;

    public String mode, fieldName, title, controlType, dataType, txtHint;

    public boolean required;

    public SLModeValidateRule mValidateRule;
    public ArrayList<SLModeReferData> mReferDataList;

    @Override
    public String toString() {
        // Wraps the boolean required in quotes, unlike SLModeValidateRule's toString, so the two
        // print it differently.
        return "SLMode{" + "mode='" + mode + '\'' + ", fieldName='" + fieldName
                + '\'' + ", title='" + title + '\'' + ", controlType='"
                + controlType + '\'' + ", dataType='" + dataType + '\''
                + ", required='" + required + '\'' + ", txtHint='" + txtHint
                + '\'' + ", mValidateRule=" + mValidateRule + ", mReferDataList="
                + mReferDataList + '}';
    }
}
