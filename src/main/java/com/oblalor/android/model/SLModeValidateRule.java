/*
 * Serializable field validation settings: name, rule text, error message, an accurate string and
 * its own required flag, separate from SLMode.required.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLModeValidateRule implements Serializable {
    public static final long serialVersionUID = -4899452726203839404L;

    public String name, rule, errMsg, accurate;

    public boolean required;

    @Override
    public String toString() {
        return "SLModeValidateRule{" + "name='" + name + '\'' + ", rule='"
                + rule + '\'' + ", errMsg='" + errMsg + '\'' + ", accurate='"
                + accurate + '\'' + ", required=" + required + '}';
    }
}
