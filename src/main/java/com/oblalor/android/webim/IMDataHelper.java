package com.oblalor.android.webim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.constant.IActionLib;
import com.oblalor.android.data.status.UserStatusHelper;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.webim.data.IMData;
import com.oblalor.android.webim.data.IMMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class IMDataHelper {
   
    public static final String EXTRA_RECV_RESULT_WEBIM = "recv_webim_result";  
    public static final String EXTRA_RECV_RESULT_FRIEND = "recv_friend_result";  

    private static final long oneMini = 60000;
    private static final long oneHour = 3600000;
    private static final long oneDay = 86400000;
    private static long dataKey = 0;
	
    /**
     * Suffixes meaning minutes ago, hours ago and days ago, used by formatSentTime at indexes 0, 1
     * and 2.
     */
    private static String[] strTime = {"分钟前","小时前","天前"};
    
    // Messages whose talk id equals this one are sent to the post chat room.
    public static String currentPostTalkId = "";
	/**
	 * Prefers the login id. With no login it falls back to a numeric id derived from the device
	 * UUID, so the result stays the same as long as that UUID does.
	 */
	public static String getUserID(Context context) {

		String userId = LoginHelper.getLoginId(context);
		if (TextUtils.isEmpty(userId)) {
			String uuid = GJDataHelper.getUUID(context);
			userId = String.valueOf(getIdFromUUID(uuid));
		}
		return userId;
	}

	/**
	 * Reads the 16-byte MD5 digest as four 32-bit unsigned words, adds them, divides by 8 and adds
	 * 0x80000000, so while MD5 is available the result lies between 2147483648 and 4294967295. For
	 * example, a digest whose first byte is 0x10 and whose other bytes are zero gives num[0] = 16,
	 * so 16 / 8 = 2 and the result is 2147483650. If MD5 is unavailable, the method returns 0.
	 */
	private static long getIdFromUUID(String deviceId) {
		byte[] md5 = new byte[16];
		long result = 0;
		try {
			md5 = MessageDigest.getInstance("MD5").digest(deviceId.getBytes());
			long[] num = new long[4];
			for (int i = 0; i < md5.length; i++) {
				// Byte i goes into word i / 4 at bit offset (i % 4) * 8, so bytes 0 to 3 fill
				// num[0] from its low byte upward.
				int from = i % 4 * 8;
				int n = i / 4;
				long cur = Long.valueOf(md5[i] & 0xff);
				num[n] = num[n] | (cur << from);
			}
			int len = num.length;
			for (int i = 0; i < len; i++) {
				num[i] = num[i] & 0xFFFFFFFFL;
			}
			result = num[0] + num[1] + num[2];
			result = (0x80000000L + (num[3] + result) / 8L);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * The three client flags are tested in order and only the first one that is set is handled.
     * The acknowledgement uses fromTalkId for a reply and toTaklId otherwise, and its result is
     * ignored.
     */
    public static void onReceiveMessage(IMData simpleData, boolean isReplyTo) {
		Context context = GJApplication.getContext();
		if (simpleData.talk == null) {
			return;
		}
		// here we record this messages is received and has reached client.
		if (GJApplication.isGanjiClient) {
			// Only channels 0 and 1000 are handled in this build; messages on other channels are
			// neither acknowledged nor broadcast.
			if (simpleData.talk.channel == 0
					|| simpleData.talk.channel == 1000) {
				sendBackRecvToServer(context, isReplyTo ? simpleData.talk.fromTalkId
						: simpleData.talk.toTaklId, simpleData, new RequestListener() {
							@Override
							public void onHttpComplete(RequestEntry requestEntry) {

							}
						});
				if (simpleData.talk.channel == 0) {

					// A message for the talk that is currently shown goes straight to the post
					// chat room. Any other talk raises a notification marked as one new message.
					if (simpleData.getTalkId(context).equals(currentPostTalkId)) {
						Intent awakePostChatRoom = new Intent(IActionLib.ACTION_WEB_IM_MSG_TO_POST_CHAT_ROOM);
						awakePostChatRoom.putExtra(EXTRA_RECV_RESULT_WEBIM,
								GJDataHelper.putTempData(simpleData));
						context.sendBroadcast(awakePostChatRoom);
					} else {
						Intent awakePostNotification = new Intent(IActionLib.ACTION_WEB_IM_MSG_TO_POST_NOTIFICATION);
						simpleData.msgNewCount = 1;
						awakePostNotification.putExtra(EXTRA_RECV_RESULT_WEBIM,
								GJDataHelper.putTempData(simpleData));
						context.sendBroadcast(awakePostNotification);
					}
				} else if (simpleData.talk.channel == 1000) {

					Intent awakeMessageCentre = new Intent(AppSettings.ACTION_FRIEND_PRIVATE_MSG_INCOMING_FROM_WEB_IM);
					awakeMessageCentre.putExtra(
							IMDataHelper.EXTRA_RECV_RESULT_FRIEND,
							GJDataHelper.putTempData(simpleData));
					context.sendBroadcast(awakeMessageCentre);
				}
			}

		} else if (GJApplication.isFriendClient) {

			if (simpleData.talk.channel == 1000) {

				sendBackRecvToServer(context, isReplyTo ? simpleData.talk.fromTalkId
						: simpleData.talk.toTaklId, simpleData, new RequestListener() {
							@Override
							public void onHttpComplete(RequestEntry requestEntry) {

							}
						});

				Intent awakeMessageCentre = new Intent(AppSettings.ACTION_FRIEND_PRIVATE_MSG_INCOMING_FROM_WEB_IM);
				awakeMessageCentre.putExtra(
						IMDataHelper.EXTRA_RECV_RESULT_FRIEND,
						GJDataHelper.putTempData(simpleData));
				context.sendBroadcast(awakeMessageCentre);

			}
		} else if (GJApplication.isJobsClient) {
			// Jobs builds act only on channel 0 and look at the last message alone; its type
			// decides whether the whole batch is acknowledged and broadcast.
			if (simpleData.talk.channel == 0) {

					if (simpleData.msgs != null && simpleData.msgs.size() > 0) {
						IMMsg mMsg = simpleData.msgs
								.elementAt(simpleData.msgs.size() - 1);

						// only system messages of types 1 to 6 are passed on
						if (mMsg != null
								&& ((mMsg.sysMsgType == 1) || (mMsg.sysMsgType == 2)
										|| (mMsg.sysMsgType == 3)

										||

										(mMsg.sysMsgType == 4) || (mMsg.sysMsgType == 5) || (mMsg.sysMsgType == 6))) {

							sendBackRecvToServer(context, isReplyTo ? simpleData.talk.fromTalkId
									: simpleData.talk.toTaklId, simpleData, new RequestListener() {
										@Override
										public void onHttpComplete(RequestEntry requestEntry) {

										}
									});
							Intent awakePostNotification = new Intent(IActionLib.ACTION_WEB_IM_MSG_TO_POST_NOTIFICATION);
							simpleData.msgNewCount = 1;
							awakePostNotification.putExtra(EXTRA_RECV_RESULT_WEBIM,
									GJDataHelper.putTempData(simpleData));
							context.sendBroadcast(awakePostNotification);
						}

				}
			}
		}
	}

	/**
	 * Sends nothing unless talk is set and msgs holds at least one message. Message ids go to the
	 * server as strings, in the order of msgs, together with the talk's channel.
	 */
	public static void sendBackRecvToServer(Context context, String talkId, IMData simpleData,
			RequestListener requestListener) {
		if (simpleData != null && simpleData.talk != null
				&& simpleData.msgs != null && simpleData.msgs.size() > 0) {
			int count = simpleData.msgs.size();
			String[] msgIds = new String[count];
			for (int i = 0; i < count; i++) {
				msgIds[i] = String.valueOf((simpleData.msgs.get(i)).msgId);
			}
			IMNetwork.getInstance().receivedCallbackServer(context, talkId,
					msgIds, simpleData.talk.channel, requestListener);
		}
	}
	/**
	 * Adds the current time in milliseconds to the previous key, so the keys keep growing: calls
	 * at times 1000 and 1005 return 1000 and then 2005.
	 */
	public static String creatKey() {
		dataKey = System.currentTimeMillis() + dataKey;
		return dataKey + "";
	}
	/**
	 * Takes seconds, not milliseconds, and formats in GMT+8 whatever the device zone; a timestamp
	 * of 0 gives 1970-01-01 08:00.
	 */
	public static String getTimeByLong(long timestamp) {
        String str = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat.setTimeZone(calendar.getTimeZone());

        str = dateFormat.format(calendar.getTime());
        return str;
    }
	public static StringBuffer decodeUnicode(String str) {
        StringBuffer sb = new StringBuffer();
        String tempS = "";
        if (str != null && str.indexOf("\\u") == -1) {
            sb.append(str);
        } else {
            if (str != null && !str.equals("") && !str.startsWith("\\u")) {
                tempS = str.substring(0, str.indexOf("\\u"));
                str = str.substring(str.indexOf("\\u"), str.length());
            }
            sb.append(tempS);
            try {
                while (str != null && !str.equals("") && str.startsWith("\\u")) {
                    String d1 = str.substring(0, 6);
                    str = str.substring(6, str.length());
                    String charStr = "";
                    charStr = d1.substring(2, d1.length());

                    char letter = (char) Integer.parseInt(charStr, 16);
                    sb.append(Character.valueOf(letter).toString());
                    if (str.indexOf("\\u") == -1) {
                        sb.append(str);
                         tempS = "";
                    } else {
                        tempS = str.substring(0, str.indexOf("\\u"));
                        str = str.substring(str.indexOf("\\u"), str.length());
                    }

                    sb.append(tempS);
                }
            } catch (Exception e) {

            }
        }
        return sb;
    }

	/**
	 * Takes seconds and returns a relative label. More than three days gives a month-and-day date,
	 * and one to three days gives days ago. Under a day it gives whole hours, and under an hour
	 * whole minutes with a floor of one. For example, a gap of 5,400,000 ms is 0 days and 1 hour,
	 * giving 1 hour ago; a 30-second gap gives 1 minute ago.
	 */
	public static String formatSentTime(long sendTimeValue) {
		String time = "";
		sendTimeValue = sendTimeValue * 1000;
		long currentTime = System.currentTimeMillis();
		long gap = currentTime - sendTimeValue;
		if (gap > 0) {
			int day = (int) (gap / oneDay);
			if (day != 0) {
				if (day > 3) {
					time = getTimeByLong(sendTimeValue, "M月d日");
				} else {
					time = day + strTime[2];
				}
			} else {
				day = (int) (gap / oneHour);
				if (day > 0) {
					time = day + strTime[1];
				} else {
					day = (int) (gap / oneMini);
					if (day >= 0) {
						if (day != 0) {
							time = day + strTime[0];
						} else {
							time = 1 + strTime[0];
						}
					}
				}
			}
		} else {
			// A send time at most six hours (21,600,000 ms) in the future, or exactly now, still
			// shows as 1 minute ago; anything further ahead is shown as a date.
			if (gap > -21600000) {
				time = 1 + strTime[0];
			} else {
				time = getTimeByLong(sendTimeValue, "M月d日");
			}
		}
		return time;
	}

	/**
	 * Unlike the public overload, this takes milliseconds and a caller-chosen pattern, still fixed
	 * to GMT+8.
	 */
	private static String getTimeByLong(long timestamp, String format) {
		String str = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setTimeZone(calendar.getTimeZone());

		str = dateFormat.format(calendar.getTime());
		return str;
	}
    /**
     * Only resets user status; static fields such as dataKey and currentPostTalkId keep their
     * values.
     */
    public static void clearAll() {
        UserStatusHelper.clearUserStatus();
    }
}
