/*
 * Periodically fetches operation messages and notification settings from a polling server and
 * shows new messages as a status-bar notification. startAlarm schedules a repeating wake-up alarm
 * that broadcasts ACTION_POLLING back to this receiver. onReceive reacts to that broadcast, and to
 * device boot by rescheduling the alarm. doPolling posts one JSON request built by getJsonArgs
 * with two sections, GetOperationNotice and PushSettingSync. The asynchronous response handler
 * appends type-0 messages to the OperateMsg file, raises the stored unread count, posts the
 * notification and broadcasts ACTION_VIEW_OPERATE_MESSAGE_INCOMING, then saves the PushSettingSync
 * section through GJNotificationSetting.
 */
package com.oblalor.android.webim;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.datamode.GJNotificationSetting;
import com.oblalor.android.data.datamode.OperateMsg;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息轮询
 */
public class PollingAlarm extends BroadcastReceiver {

    private static final String TAG = "PollingAlarm";

    /** 轮询间隔 */
    public static final int INTERVAL_INSIDE = 30; // 内网30分钟
    /**
     * Values are minutes; startAlarm turns them into milliseconds, so 120 becomes 120 * 60 * 1000
     * = 7,200,000 ms.
     */
    public static final int INTERVAL_OUTSIDE = 120; // 外网120分钟

    /** 轮询线上和测试服务器地址 */
    public static String BASE_URL_POLLING = "http://polling.example/";

    public static String BASE_URL_POLLING_TEST = "http://polling-test.example/";

    /** 轮询相关动作 */
    public static final String ACTION_POLLING = AppSettings.PACKAGE_NAME + ".action.POLLING";

    public static final String ACTION_VIEW_MESSAGE = AppSettings.PACKAGE_NAME + ".action.VIEW_MESSAGE";

    /** 跳转到消息列表页面 */
    public static final String ACTION_VIEW_MESSAGE_LIST = AppSettings.PACKAGE_NAME + ".action.VIEW_MESSAGE_LIST";

    /** 操作消息请求结束 */
    public static final String ACTION_VIEW_OPERATE_MESSAGE_INCOMING = AppSettings.PACKAGE_NAME
            + ".action.VIEW_OPERATE_MESSAGE_INCOMING";;

    public static final String EXTRA_SYSTEM_MSG_TYPE = "extra_sysMsgType";

    public static final String EXTRA_DATA = "extra_data";

    public static final String EXTRA_IMDATA = "extra_imdata";

    /**
     * Only response entries whose "type" equals this value are stored, counted and notified;
     * entries of any other type are skipped.
     */
    public static final int MESSAGE_TYPE_OPERATE = 0;

    /** PushSettingSync 请求中的 action 参数 */
    private static int action = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This local shadows the static action field, which only getJsonArgs reads.
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Alarms do not survive a reboot, so the schedule is recreated here using the
            // 120-minute interval.
            startAlarm(INTERVAL_OUTSIDE);
        } else if (action.equals(ACTION_POLLING)) {
            // Returns as soon as the request is queued; all handling of the result happens later
            // in onHttpComplete.
            doPolling();
        }
    }

    /**
     * 执行轮询，从服务器拉取动作和消息<br/>
     * 1.拉取消息
     */
    private void doPolling() {

        final GJApplication ctx = GJApplication.getContext();
        String msgUrl = BASE_URL_POLLING;
        // The body is form-style, "jsonArgs=" followed by the JSON text that getJsonArgs builds.
        HttpPost msgRequest = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(ctx, msgUrl, "jsonArgs=" + getJsonArgs(),
                "json2", "AndroidInterFace", true);
        RequestEntry requestEntry = new RequestEntry(0, msgRequest);
        requestEntry.setRequestListener(new RequestListener() {

            @Override
            public void onHttpComplete(RequestEntry entry) {
                // A missing entry or a non-zero statusCode ends handling silently, so neither
                // messages nor settings are updated on that poll.
                if (entry == null || entry.statusCode != 0) {
                    return;
                }

                String content = StreamUtil.getStringFromInputStream((InputStream) entry.userData);

                // Any exception below is logged, and every step after the failing one is skipped,
                // so a failure while handling messages also leaves the push settings unsaved.
                try {
                    JSONObject obj = new JSONObject(content);
                    JSONObject getOperationNotice = obj.optJSONObject("GetOperationNotice");
                    JSONArray data = getOperationNotice.optJSONArray("data");

                    // 如果一条消息都没有，就不处理
                    if (data != null && data.length() > 0) {
                        GJApplication.getUserTracer().add(823);
                        // New messages are appended to the previously stored array, so the file
                        // keeps earlier messages along with this poll's.
                        JSONArray operateArr = OperateMsg.getOperateMsgFromFile();

                        int newOperateMsgCount = 0;
                        // After the loop, operateMsg and operateObj refer to the last type-0
                        // message of this poll, or stay null if there was none.
                        OperateMsg operateMsg = null;
                        JSONObject operateObj = null;
                        for (int i = 0; i < data.length(); i++) {
                            obj = data.optJSONObject(i);
                            int type = obj.optInt("type", -1);
                            if (type == MESSAGE_TYPE_OPERATE) {
                                // The receive time and unread flag are written into the JSON
                                // first, so both the OperateMsg wrapper and the saved array carry
                                // them.
                                obj.put("receiveTime", System.currentTimeMillis()); // 记录接收信息时间
                                obj.put("unread", true); // 记录是否阅读
                                operateMsg = new OperateMsg(obj);
                                operateObj = obj;
                                operateArr.put(obj);
                                newOperateMsgCount++;
                            }

                        }
                        OperateMsg.saveOperateMsgToFile(operateArr); // 将最新消息保存到文件

                        // 通知栏提醒消息
                        SharedPreferences preference = ctx.getSharedPreferences("ganjilib-business", 0);
                        int oldCount = preference.getInt("unread_operate_msg_count", 0);

                        // Unread count is the stored count plus this poll's new messages, e.g. 2
                        // stored + 1 new = 3, which selects the summary form below.
                        int totalUnreadMessageCount = oldCount + newOperateMsgCount;

                        int icon = R.drawable.icon;

                        CharSequence title;
                        CharSequence text;
                        Intent i;
                        // The single-message form needs a total of exactly 1 and a message from
                        // this poll, e.g. 0 stored + 1 new shows that message's title and content
                        // and opens ACTION_VIEW_MESSAGE with its JSON.
                        if (totalUnreadMessageCount == 1 && operateMsg != null) {
                            title = operateMsg.title;
                            text = operateMsg.content;
                            i = new Intent(ACTION_VIEW_MESSAGE);
                            i.putExtra(EXTRA_DATA, operateObj.toString());
                        } else {
                            title = "消息通知";
                            text = "您有" + totalUnreadMessageCount + "条消息，点击查看";
                            i = new Intent(ACTION_VIEW_MESSAGE_LIST);
                        }

                        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
                        // code 0, so the tap carries this poll's intent and extras; FLAG_ONE_SHOT
                        // allows it to fire once.
                        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_ONE_SHOT
                                | PendingIntent.FLAG_CANCEL_CURRENT);
                        Notification not = new Notification(icon, title + " " + text, System.currentTimeMillis());
                        not.flags |= Notification.FLAG_SHOW_LIGHTS;
                        not.flags |= Notification.FLAG_AUTO_CANCEL;
                        not.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
                        not.setLatestEventInfo(ctx, title, text, contentIntent);

                        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        // A fixed id makes each new notification replace the previous one instead
                        // of stacking.
                        nm.notify(205, not);
                        GJApplication.getUserTracer().add(701);

                        // commit writes synchronously, so the new count is stored before listeners
                        // get the broadcast on the next line.
                        preference.edit().putInt("unread_operate_msg_count", totalUnreadMessageCount).commit();
                        ctx.sendBroadcast(new Intent(ACTION_VIEW_OPERATE_MESSAGE_INCOMING));
                    }

                    // 是否响，是否提醒，是否震动的信息
                    obj = new JSONObject(content);
                    // The response is parsed again because obj was reused for the message entries
                    // in the loop above.
                    GJNotificationSetting.saveNotifactionSetting(obj.optJSONObject("PushSettingSync").toString());
                } catch (Exception e) {
                    DLog.e(TAG, e);
                }
            }
        });
        ServiceClient.getInstance().issueRequestEntry(requestEntry);
    }

    /**
     * 拼装Json格式参数
     * 
     * @return 返回Json String
     */
    private static String getJsonArgs() {
        GJApplication context = GJApplication.getContext();
        Cityinfor city = GJDataHelper.getCurrentCityInfo(context);
        // Stays empty when no notification setting is stored; otherwise the stored lastpushtime is
        // sent as lastchangetime.
        String lastchangetime = "";
        GJNotificationSetting notificationSetting = GJNotificationSetting.getNotifactionSetting();
        if (notificationSetting != null) {
            lastchangetime = notificationSetting.lastpushtime;
        }
        JSONObject jsonObject = new JSONObject();
        // A JSONException is swallowed and whatever was built so far is returned, possibly just an
        // empty object.
        try {
            JSONObject arg1 = new JSONObject();
            arg1.put("city_id", city.cityId);
            jsonObject.put("GetOperationNotice", arg1);

            // 是否响，是否提醒，是否震动的信息
            JSONObject arg2 = new JSONObject();
            arg2.put("action", action);
            arg2.put("loginId", LoginHelper.getLoginId(context));
            arg2.put("lastchangetime", lastchangetime);
            jsonObject.put("PushSettingSync", arg2);

        } catch (JSONException e) {

        }
        return jsonObject.toString();
    }

    /**
     * 开启轮询
     * 
     * @param minute 时间（分钟）
     */
    public static void startAlarm(int minute) {
        Context ctx = GJApplication.getContext();
        /** 开启轮询拉取消息任务 */
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_POLLING), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current time, so a poll runs right away; e.g. 30 minutes gives
        // a repeat of 1,800,000 ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), minute * 60 * 1000, pi);
    }
}
