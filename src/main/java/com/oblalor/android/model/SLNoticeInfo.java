/*
 * Serializable push-message payload. It holds ids, a link, an int type, a title, a sign, begin and
 * end times kept as strings, display and filter settings, and a nested SLNoticeExt.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLNoticeInfo implements Serializable {

	public static final long serialVersionUID = -4899452726203839520L;

	/**
	 * 封装推送消息的对象
	 */
	public String id;
	public String adverid;
	public String url;
	public int type;
	public String title;
	public String sign;
	public String begin_time;
	public String end_time;
	public String wap_login;
	public String filter_param;
	public String show_type;
	public String topic;
	public String tool_id;
	public String virture_id;

	public SLNoticeExt ext_info;

	/**
	 * Prints all fifteen fields; ext_info comes out in quotes around the nested SLNoticeExt
	 * string, or as 'null'.
	 */
	@Override
	public String toString() {
		return "SLNoticeInfo{" +
				"id='" + id + '\'' +
				", adverid='" + adverid + '\'' +
				", url='" + url + '\'' +
				", type=" + type +
				", title='" + title + '\'' +
				", sign='" + sign + '\'' +
				", ext_info='" + ext_info + '\'' +
				", begin_time='" + begin_time + '\'' +
				", end_time='" + end_time + '\'' +
				", wap_login='" + wap_login + '\'' +
				", filter_param='" + filter_param + '\'' +
				", show_type='" + show_type + '\'' +
				", topic='" + topic + '\'' +
				", tool_id='" + tool_id + '\'' +
				", virture_id='" + virture_id + '\'' +
				'}';
	}
}
