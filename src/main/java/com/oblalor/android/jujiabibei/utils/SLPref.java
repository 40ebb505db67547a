/*
 * Holds only public string constants that callers share as names and keys. Nothing in this class
 * reads or writes them, so which key goes with which FILE_ constant is decided entirely by the
 * code that uses them.
 */
package com.oblalor.android.jujiabibei.utils;

public class SLPref {

    public static final String FILE_BUSINESS = "life-business";

    public static final String ANONYMOUS_LOGINID = "Anonymous_LoginId";

    public static final String FILE_GENERIC = "ganjilib-generic";

    public static final String CAN_ESTABLISH_PUSH_CONNECTION = "can_establish_push_connection";

    // 小米推送 regId
    public static final String MIPUSH_REGID = "mipush_regid";

    public static final String UNREAD_OPERATE_MSG_COUNT = "unread_operate_msg_count";

    // 存储物流查询网站
    public static final String EXPRESS_QUERY_URL = "expressQueryUrl";

    // 验证码 url
    public static final String RANDOM_CODE_URL = "random_code_url";

	public static final String THIRD_LOGIN_NAME = "third_login_name";

}
