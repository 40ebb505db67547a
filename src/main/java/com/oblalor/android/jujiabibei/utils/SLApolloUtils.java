package com.oblalor.android.jujiabibei.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.List;

public class SLApolloUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Runs the task on the thread pool, or one after another on the serial executor when
     * forceSerial is set. Since Honeycomb, AsyncTask.execute alone is always serial.
     */
    public static <T> void execute(boolean forceSerial, AsyncTask<T, ?, ?> task, T... args) {
        if (hasHoneycomb()) {
            task.executeOnExecutor(forceSerial ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR, args);
        } else {
            task.execute(args);
        }
    }

    /**
     * True when this app's process is not the one the user sees: it has no activity in the
     * foreground. An unknown state counts as foreground.
     */
    public static boolean isApplicationSentToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
