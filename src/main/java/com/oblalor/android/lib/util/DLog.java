/*
 * Static logging helpers that pass messages to Android Log only while the shared isLog switch is
 * on and the message is non-null. Two helpers also write text to files: writeToFile writes to an
 * app-private directory without checking isLog, and writeToSDCard appends to a file on external
 * storage. throwIfDebug uses the same switch to rethrow an exception or let it pass.
 */
package com.oblalor.android.lib.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.oblalor.android.GJApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DLog {

    public static final String FILE_DIR_NAME = "Log";
    public static final String FILE_NAME = "GanjiLog.txt";

    /**
     * Also decides whether throwIfDebug rethrows.
     */
    public static boolean isLog = true;//输出debug模式的log总开关
    public static boolean debuggable = false;


    public static void i(String tag, String msg) {
        if (isLog && (msg != null)) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLog && (msg != null)) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLog && (msg != null)) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLog && (msg != null)) {
            Log.e(tag, msg);
        }
    }
    /**
     * Logs the throwable's own message with its stack trace and is not filtered on a null message.
     */
    public static void e(String tag, Throwable tr) {
        if (isLog) {
            Log.e(tag, tr.getMessage(), tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLog) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * The target directory comes from the application context; an IOException is only logged at
     * info level.
     */
    public static void writeToFile(String msg) {
        try {
            File file = GJApplication.getContext().getDir(FILE_DIR_NAME, Context.MODE_PRIVATE);
            StreamUtil.saveStringToFile(msg, file.getAbsolutePath() + File.separator + FILE_NAME);
        } catch (IOException e) {
            DLog.i("", "书写日志发生错误：" + e.toString());
        }
    }


    /**
     * A non-null tag sends the message to logcat at info level; only a null tag appends it to the
     * file.
     */
    public static void writeToSDCard(String tag, String msg) {
        if (isLog && (msg != null)) {
            if (tag != null) {
                Log.i(tag, msg);
            } else {
                File file = null;
                FileWriter fw = null;
                try {
                    file = new File(Environment.getExternalStorageDirectory()
                            + "/" + FILE_NAME);
                    // start a new file once it exceeds 1 MB
                    if (!file.exists()) {
                        file.createNewFile();
                    } else if (file.length() > (1024 * 1024)) {
                        file.delete();
                        file.createNewFile();
                    }
                    // Opened in append mode, so each call adds one line.
                    fw = new FileWriter(file, true);
                    fw.write(" : " + msg + "\r\n");
                } catch (Exception e) {
                    DLog.i("", "书写日志发生错误：" + e.toString());
                } finally {
                    // Closing in finally releases the writer even after a failed write; a failure
                    // to close is ignored.
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Passing a null tag forces the file path instead of logcat.
     */
    public static void writeToSDCard(String msg) {
        writeToSDCard(null, msg);
    }

    /**
     * Rethrows only while isLog is on; otherwise the exception is dropped and the caller goes on.
     */
    public static void throwIfDebug(RuntimeException e) {
        if (isLog) {
            throw e;
        }

    }
}
