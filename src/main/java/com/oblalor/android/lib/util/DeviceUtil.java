package com.oblalor.android.lib.util;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

    /**
     * A new random id on every call, as 32 upper-case hex digits (e.g. for the SeqID header).
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
    }
}
