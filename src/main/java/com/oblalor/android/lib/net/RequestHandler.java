/*
 * Moves the result of an HTTP request onto this Handler's thread. onHttpComplete stores the entry.
 * Without a response class it posts the entry itself. With a response class it first creates and
 * parses a response object, then posts that. handleMessage then calls onComplete or onComplete2 on
 * the Looper's thread, and subclasses override whichever one they need. retry hands the last
 * completed entry back to ServiceClient.
 */
package com.oblalor.android.lib.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblalor.android.lib.util.DLog;

/**
 * Description:<br>
 * 功能描述<br>
 * 1.如果解析Response有特殊要求需要继承这个类，实现onComplete2(T msg)方法设置<br>
 */
public class RequestHandler<T extends SimpleResponse> extends Handler
        implements Retryable, RequestListener {

    private static final int MSG_HTTP_COMPLETE = 0;

    private static final int MSG_HTTP_COMPLETE2 = MSG_HTTP_COMPLETE + 1;

    /**
     * Set only by the Class constructor; when it is set, onHttpComplete takes the parse path that
     * ends in onComplete2.
     */
    private Class<T> mResponseClass;

    private RequestEntry mRequestEntry;

    public RequestHandler() {
    }

    public RequestHandler(Looper looper) {
        super(looper);
    }

    /**
     * newInstance is later called on klass, so it needs an accessible no-argument constructor.
     */
    public RequestHandler(Class<T> klass) {
        mResponseClass = klass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void handleMessage(Message msg) {

        // Messages with any other what value are ignored.
        switch (msg.what) {
            case MSG_HTTP_COMPLETE:
                onComplete((RequestEntry) msg.obj);
                break;
            case MSG_HTTP_COMPLETE2:
                onComplete2((T) msg.obj);
                break;
        }
    }

    @Override
    public void onHttpComplete(RequestEntry entry) {
        // Stored so that retry can resend the same entry.
        mRequestEntry = entry;
        if (mResponseClass == null) {
            // 向异步层提交请求成功的消息
            sendMessage(obtainMessage(MSG_HTTP_COMPLETE, entry));
        } else {
            try {
                T msg = mResponseClass.newInstance();
                msg.setRequestEntry(entry);
                msg.parse();
                // 向异步层提交请求成功的消息
                sendMessage(obtainMessage(MSG_HTTP_COMPLETE2, msg));
            } catch (Exception e) {
                // A failed create or parse is logged, and the raw entry goes to onComplete.
                DLog.e("RequestHandler", e);
                // Creation or parse failure falls back to onComplete with the raw entry, so
                // onComplete2 is never called for that request.
                sendMessage(obtainMessage(MSG_HTTP_COMPLETE, entry));
            }
        }
    }

    /**
     * <br>
     * 功能描述:<br>
     * 网络请求异步回调函数。
     */
    public void onComplete(RequestEntry entry) {

    }

    /**
     * Called on the handler thread with the parsed response, but only when a class was given and
     * parsing succeeded.
     */
    public void onComplete2(T msg) {

    }

    @Override
    public void retry() {
        // Does nothing if no request has completed through this handler yet.
        if (mRequestEntry != null) {
            ServiceClient.getInstance().issueRequestEntry(mRequestEntry);
        }
    }
}
