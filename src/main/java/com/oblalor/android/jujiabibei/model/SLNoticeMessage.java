/*
 * Serializable message record that wraps an SLNoticeInfo plus a read flag. SLNoticeService passes
 * one as an Intent extra, which depends on every nested type being Serializable.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLNoticeMessage implements Serializable {

    public static final long serialVersionUID = -4899452726203839521L;

    public String id;
    public long _id;
    public String title;
    public String content;
    public int type;
    public SLNoticeInfo mNoticeInfo;
    /**
     * Starts at 0, which equals MSG_UNREAD, so a newly built message counts as unread until it is
     * set to MSG_READ.
     */
    public int unread = 0;

    public static final int MSG_UNREAD = 0;
    public static final int MSG_READ = 1;

    @Override
    public String toString() {
        return "SLNoticeMessage{" +
                "id='" + id + '\'' +
                ", _id=" + _id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", mNoticeInfo=" + mNoticeInfo +
                ", unread=" + unread +
                '}';
    }
}
