/*
 * Polls for operation notices in the background and shows them. onCreate starts a HandlerThread
 * with a ServiceHandler, and each onStartCommand posts one message to it. The handler calls
 * doTask, which requests notices from SLServiceClient with downloadListener and then posts the
 * next message DELAY_TIME later, so fetching repeats until onDestroy clears the queue. Responses
 * arrive in onListComplete, which parses and saves the notices and hands the count and first
 * message to notifyNotice. notifyNotice shows a status-bar notification when the app is in the
 * background and otherwise only sends a broadcast.
 */
package com.oblalor.android.jujiabibei.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.oblalor.android.GJApplication;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.activities.SLHomeActivity;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLNoticeMessage;
import com.oblalor.android.jujiabibei.utils.SLApolloUtils;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class SLNoticeService extends Service {
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, which fits easily in an int. doTask reads this field on
     * every run, so a changed value applies from the next schedule.
     */
    public static int DELAY_TIME = 1000 * 60 * 60 * 2;            //2小时一次

    public static final String TAG = "SLNoticeService";

    public static final String SERVICE_NOTIFY_UNREAD = "";
    public static final String REFRESH = "com.oblalor.android.jujiabibei.service.refresh";

    /**
     * Default shared preferences, loaded in onCreate.
     */
    SharedPreferences settings;
    private NotificationManager mNM; // 通知
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;


    /**
     * Every onBind returns this one instance, so all bound clients share it; getService is
     * package-private, so only classes in this package can reach the service through it.
     */
    private MyBinder myBinder = new MyBinder();

    public boolean isOauthing = false;

    /**
     * Forwards the network callback to onListComplete; keeping it in a field means every request
     * from doTask reuses the same listener.
     */
    RequestListener downloadListener = new RequestHandler() {
        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };

    public class MyBinder extends Binder {
        SLNoticeService getService() {
            return SLNoticeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        SLLog.d(TAG, "SLNoticeService.onBind");

        return myBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        SLLog.d(TAG, "SLNoticeService.onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SLLog.d(TAG, "SLNoticeService.onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Runs once per service instance, before any onStartCommand, so the handler exists by the time
     * fetchNewNotices uses it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SLLog.d(TAG, "SLNoticeService.onCreate");

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is created only here; its flags ask for the screen to turn on bright when
        // the lock is acquired and to stay on briefly after release.
        if (pm != null && mWakeLock == null) {
            mWakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, TAG);
        }

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Work runs on this thread at background priority instead of the main thread, so the fetch
        // and its rescheduling do not block the UI.
        HandlerThread thread = new HandlerThread(
                "ServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(this, thread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SLLog.d(TAG, "SLNoticeService.onDestroy");
        try {
            // Uses the same id that doNotify posts under, so the service's notification goes away
            // with the service; any failure is only printed.
            mNM.cancel(R.string.sl_notice_notify_title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mServiceHandler != null) {
            // Clearing pending messages first drops the next scheduled fetch, and quitting the
            // looper ends the HandlerThread; without this the two-hour chain would keep that
            // thread alive.
            mServiceHandler.removeCallbacksAndMessages(null);
            mServiceHandler.getLooper().quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        SLLog.d(TAG, "onStartCommand," + "flags:" + flags + " startId:" + startId);

        // Each start posts an immediate fetch, with startId placed in the message's arg1.
        fetchNewNotices(intent, startId);
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Requests the operation notices and schedules the next request.
     */
    private void doTask() {

        // Any exception from the request is printed and swallowed, so the finally block still
        // schedules the next run.
        try {
            SLServiceClient.getInstance().getOperationNotice(GJApplication.getContext(), downloadListener);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Schedule the next fetch.
            long nextTimeMillis = DELAY_TIME;

            // Reposting from inside the handler's own task is what makes the fetch repeat: each
            // run queues one follow-up message after DELAY_TIME.
            Message m = mServiceHandler.obtainMessage();
            mServiceHandler.sendMessageDelayed(m, nextTimeMillis);

        }
    }


    /**
     * Static, with a weak reference, so queued messages that can wait two hours do not keep a
     * destroyed service from being collected; once the reference is cleared, a message does
     * nothing.
     */
    private static final class ServiceHandler extends Handler {
        private final WeakReference<SLNoticeService> mService;

        public ServiceHandler(SLNoticeService service, Looper looper) {
            super(looper);
            mService = new WeakReference<SLNoticeService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            SLNoticeService service = mService.get();
            if (service != null) {
                int serviceId = msg.what;

                // Every message triggers one fetch, whatever its contents.
                service.doTask();
            }
        }
    }

    private void fetchNewNotices(Intent intent, int startId) {
        SLLog.d(TAG, "fetchNewNotices.");

        try {
            SLLog.d(TAG, "SLNoticeService.onStartCommand.");

            // obtainMessage takes a pooled Message already targeted at this handler; sendMessage
            // queues it for immediate handling on the background thread.
            Message msg = mServiceHandler.obtainMessage();
            msg.arg1 = startId;
            mServiceHandler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    /**
     * Called when the request finishes; a null entry means there is no result. Only status code 0
     * with a non-null stream is parsed; codes -2 and -3 get their own log line, and anything else
     * is just logged.
     */
    public void onListComplete(RequestEntry requestEntry) {
        if (requestEntry == null) {
            SLLog.d(TAG, "get notice failed.");
        } else {
            // userData carries the response body as an InputStream.
            InputStream inputStream = (InputStream) (requestEntry.userData);
            SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + inputStream);
            if (inputStream != null && requestEntry.statusCode == 0) {
                try {
                    // The whole body is read into a string here only so it can be logged.
                    String string = SLStreamUtil
                            .getStringFromInputStream(inputStream);
                    SLLog.d(TAG, "getOperationNotice");
                    SLLog.longLog(TAG, string);

                    // Rewinds the stream that was just consumed for logging so the parser reads it
                    // from the start; without this the parser would begin at the end of the
                    // stream.
                    inputStream.reset();
                    SLData data = SLJsonParser
                            .parseNoticeMessages(inputStream);
                    SLLog.longLog(TAG, data.toString());
                    // count and message stay 0 and null when the list is missing or empty; for
                    // example, three parsed messages give count 3 and the message at index 0.
                    int count = 0;
                    SLNoticeMessage message = null;
                    if (data != null && data.mDataList != null
                            && data.mDataList.size() > 0) {
                        count = data.mDataList.size();
                        message = (SLNoticeMessage) data.mDataList.get(0);
                    }

                    // The data is saved even when the list is empty; only the notification waits
                    // for count > 0.
                    SLUtil.saveNoticeMessage(data);
                    if (count > 0) {
                        notifyNotice(count, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
                SLLog.d(TAG,
                        "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
            } else {
                SLLog.d(TAG, "requestEntry.else");
            }
        }
    }

    private void notifyNotice(int count, SLNoticeMessage message) {
        boolean isBackground = SLApolloUtils
                .isApplicationSentToBackground(SLNoticeService.this);
        if (isBackground) {// 只有后台才在通知栏处理
            SLLog.d(TAG, "notifyNotice:" + count);
            doNotify(count, message);
        } else {
            SLLog.d(TAG, "don't notify,only sendbroadcast." + count);
            // In the foreground case there is no status-bar entry, only a broadcast carrying the
            // count in the "count" extra.
            Intent intent = new Intent(SERVICE_NOTIFY_UNREAD);
            intent.putExtra("count", count);
            sendBroadcast(intent);
        }
    }

    /**
     * 发状态通知service activity
     *
     * @param count   number of new notices
     * @param message the most recent notice, or null
     */
    @SuppressWarnings("deprecation")
    void doNotify(int count, SLNoticeMessage message) {
        SLLog.d(TAG, "doNotify:" + count + " message:" + message);
        Notification notification = new Notification(R.drawable.sl_icon, "",
                System.currentTimeMillis());
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.sl_notify_view);

        // Fallback text used when message is null; for example, count 3 gives "3条新通知". Otherwise
        // the message's own title and content replace both.
        String title = "新通知";
        String content = count + "条新通知";
        if (message != null) {
            title = message.title;
            content = message.content;
        }

        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.content, content);

        notification.contentView = contentView;
        Intent notificationIntent = new Intent(this, SLHomeActivity.class);
        if (message != null) {
            // SLNoticeMessage is Serializable, so it can travel to SLHomeActivity as an extra.
            notificationIntent.putExtra("notice", message);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes each new notice replace the extras of the
        // existing PendingIntent instead of creating another one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        // FLAG_AUTO_CANCEL removes the entry when it is tapped, and DEFAULT_SOUND adds the system
        // notification sound.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        // Posting under a fixed id replaces any earlier notice rather than stacking another one.
        mNM.notify(R.string.sl_notice_notify_title, notification);
    }
}
