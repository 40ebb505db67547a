package com.oblalor.android.lib.util;

public class StringUtil {

    /**
     * Turns \\uXXXX escapes (as in escaped JSON) into the characters they stand for, e.g.
     * "\\u5317\\u4eac" gives "北京". Other text, and an escape with bad hex digits, is kept as it is.
     */
    public static String ascii2Native(String text) {
        if (text == null || text.indexOf("\\u") < 0) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
                try {
                    builder.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                }
            }
            builder.append(text.charAt(i));
            i++;
        }
        return builder.toString();
    }

    /**
     * The int value of the (trimmed) text, or defaultValue when it is null or not a number.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
