/*
 * Serializable validation rule for one form field: a name, the rule text, an error message, an
 * accurate string and a required flag, with no checking logic of its own.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLModeValidateRule implements Serializable {
    public static final long serialVersionUID = -4899452726203839404L;


    public String name;

    public String rule;

    public String errMsg;

    public String accurate;

    public boolean required;

    @Override
    public String toString() {
        return "SLModeValidateRule{" +
                "name='" + name + '\'' +
                ", rule='" + rule + '\'' +
                ", errMsg='" + errMsg + '\'' +
                ", accurate='" + accurate + '\'' +
                ", required=" + required +
                '}';
    }
}
