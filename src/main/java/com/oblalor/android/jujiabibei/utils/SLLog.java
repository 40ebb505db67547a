package com.oblalor.android.jujiabibei.utils;

import com.oblalor.android.lib.util.DLog;

/**
 * The program's name for lib.util.DLog (same switches and methods), plus longLog.
 */
public class SLLog extends DLog {

    /**
     * Logcat cuts a single entry at about 4 KB, so a long text (e.g. a whole response body) is
     * written in pieces of this many characters under the same tag.
     */
    private static final int LONG_LOG_PIECE = 3000;

    public static void longLog(String tag, String msg) {
        if (isLog && (msg != null)) {
            for (int start = 0; start < msg.length(); start += LONG_LOG_PIECE) {
                d(tag, msg.substring(start, Math.min(msg.length(), start + LONG_LOG_PIECE)));
            }
        }
    }
}
