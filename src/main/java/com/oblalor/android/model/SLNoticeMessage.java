/*
 * Serializable message record that links an id, title, content and int type to an attached
 * SLNoticeInfo. It also keeps a read flag, which starts unread.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLNoticeMessage implements Serializable {
	public static final long serialVersionUID = -4899452726203839521L;

	public static final int MSG_UNREAD = 0;// 消息未读状态
	public static final int MSG_READ = 1;// 消息已读状态

	/**
	 * 以下字段对应web端网络请求构成的json key
	 */
	public String id;// 消息id
	public long _id;
	public String title;// 消息标题
	public String content;// 消息内容
	public int type;// 消息页面跳转类型
	public SLNoticeInfo mNoticeInfo;// 消息附带信息bean
	/**
	 * Starts at MSG_UNREAD (0); MSG_READ (1) is the only other state declared here.
	 */
	public int unread = MSG_UNREAD;// 消息状态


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
