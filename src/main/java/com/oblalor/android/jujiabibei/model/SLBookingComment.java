/*
 * Serializable grouping of comment options for one second-level category id, split into three
 * lists of SLBookingCommentItem named good, secondary and bad.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLBookingComment implements Serializable {


    public static final long serialVersionUID = -4899452726203839415L;

    public String subCategoryId;
    /**
     * Each list stays null until set, and toString prints null for a missing list.
     */
    public ArrayList<SLBookingCommentItem> mGood;
    public ArrayList<SLBookingCommentItem> mSecondary;
    public ArrayList<SLBookingCommentItem> mBad;


    @Override
    public String toString() {
        return "SLBookingComment{" +
                "subCategoryId='" + subCategoryId + '\'' +
                ", mGood=" + mGood +
                ", mSecondary=" + mSecondary +
                ", mBad=" + mBad +
                '}';
    }
}
