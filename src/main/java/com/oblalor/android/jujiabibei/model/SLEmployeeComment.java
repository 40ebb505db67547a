/*
 * Serializable record of one comment: author id, account, text, integer type, creation time as a
 * string, and two codes for what was commented on.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLEmployeeComment implements Serializable {

    public static final long serialVersionUID = -4899452726203839408L;

    public String commentUserId;
    public String phonenumber;//账号
    public String content;
    public int commentType;
    /**
     * createAt is kept as a String, unlike the long timestamps in SLDialLog, so no date parsing
     * happens here.
     */
    public String createAt;
    /** comment object 1:服务点评 */
    public int commonObject;
    /**1 雇员被评论 2用户被评论*/
    public String commentTo;


    @Override
    public String toString() {
        return "SLEmployeeComment{" +
                "commentUserId='" + commentUserId + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", content='" + content + '\'' +
                ", commentType=" + commentType +
                ", createAt='" + createAt + '\'' +
                ", commonObject=" + commonObject +
                ", commentTo='" + commentTo + '\'' +
                '}';
    }

}
