/*
 * Serializable record of a notice's display and timing data (image, jump url, begin and end time,
 * open mode) with a nested SLNoticeExt. The nested type is Serializable too, which Java
 * serialization needs in order to write the whole object graph.
 */
package com.oblalor.android.jujiabibei.model;

import java.io.Serializable;

public class SLNoticeInfo implements Serializable {

    public static final long serialVersionUID = -4899452726203839520L;

    public String id;
    public String adverid;
    public String img_url;
    public String jump_url;
    public SLNoticeExt ext_info;
    public String begin_time;
    public String end_time;
    public String open_mode;

    /**
     * ext_info is printed through its own toString, so one log line shows both levels.
     */
    @Override
    public String toString() {
        return "SLNoticeInfo{" +
                "id='" + id + '\'' +
                ", adverid='" + adverid + '\'' +
                ", img_url='" + img_url + '\'' +
                ", jump_url='" + jump_url + '\'' +
                ", ext_info=" + ext_info +
                ", begin_time='" + begin_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", open_mode='" + open_mode + '\'' +
                '}';
    }
}
