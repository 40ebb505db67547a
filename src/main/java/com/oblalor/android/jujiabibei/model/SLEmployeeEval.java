/*
 * Serializable summary of an employee's reviews: a total count, good, secondary and bad counts, a
 * star value, a praise rate string and a bid count. Its copy method is used when an SLEmployee is
 * cloned.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLEmployeeEval implements Serializable {
    public static final long serialVersionUID = -4899452726203839407L;
    public int allCount;
    /**
     * Starts non-null, so readers see an empty value unless it is assigned null.
     */
    public String praiseRate = "";
    public int good;
    public int secondary;
    public int bad;
    public int star;
    /** 竞标数量 */
    public int bidNum;


    /**
     * Copies all seven fields by value. Since praiseRate is an immutable String, the copy is fully
     * independent. A null srcEval throws NullPointerException.
     */
    public static SLEmployeeEval cloneEval(SLEmployeeEval srcEval) {
        SLEmployeeEval targetEval = new SLEmployeeEval();
        targetEval.allCount = srcEval.allCount;
        targetEval.praiseRate = srcEval.praiseRate;
        targetEval.good = srcEval.good;
        targetEval.secondary = srcEval.secondary;
        targetEval.bad = srcEval.bad;
        targetEval.star = srcEval.star;
        targetEval.bidNum = srcEval.bidNum;
        return targetEval;
    }

    @Override
    public String toString() {
        return "SLEmployeeEval{" +
                "allCount=" + allCount +
                ", praiseRate='" + praiseRate + '\'' +
                ", good=" + good +
                ", secondary=" + secondary +
                ", bad=" + bad +
                ", star=" + star +
                ", bidNum=" + bidNum +
                '}';
    }
}
