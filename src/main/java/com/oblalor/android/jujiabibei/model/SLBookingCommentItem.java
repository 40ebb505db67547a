/*
 * Serializable record of one selectable comment option with its id, type and text; toString
 * renders all three fields.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLBookingCommentItem implements Serializable {

    /**
     * Keep this value unchanged so serialized instances stay readable.
     */
    public static final long serialVersionUID = -4899452726203839414L;
    public String id;//id
    public String commentType;//评论类型
    public String content;//评论类型文案


    @Override
    public String toString() {
        return "SLBookingCommentItem{" +
                "id='" + id + '\'' +
                ", commentType='" + commentType + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
