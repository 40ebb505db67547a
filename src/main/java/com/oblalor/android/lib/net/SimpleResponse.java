/*
 * Wraps the result of one network request held in a RequestEntry and reads its status code and
 * payload from it. Success depends only on a status code of 0; other codes map to fixed
 * user-facing messages, and subclasses can override parse, isSuccess and getFriendlyErrMsg to add
 * their own checks. The payload is read from userData when it is an InputStream, as text or as a
 * rewound stream. A static helper walks a dotted, index-aware path through a JSONObject and
 * returns a typed value or a default.
 */
package com.oblalor.android.lib.net;

import com.oblalor.android.lib.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleResponse {

    /**
     * Lazily matches a name followed by a bracketed decimal index, so "items[3]" gives group 1
     * "items" and group 2 "3".
     */
    private static Pattern jsonArrayPattern = Pattern.compile("(.*?)\\[(\\d+)\\]");

    /**
     * Every accessor below reads this entry without a null check, so it must be set before any of
     * them is called.
     */
    protected RequestEntry mRequestEntry;

    public SimpleResponse() {

    }

    public SimpleResponse(RequestEntry re) {
        mRequestEntry = re;
    }

    public void setRequestEntry(RequestEntry re) {
        mRequestEntry = re;
    }

    public RequestEntry getRequestEntry() {
        return mRequestEntry;
    }

    public void parse() {

    }

    public final boolean isHttpSuccess() {
        return mRequestEntry.statusCode == 0;
    }

    /**
     * Base success is transport success only; subclasses may add checks on the parsed content.
     */
    public boolean isSuccess() {
        return isHttpSuccess();
    }

    /**
     * Returns an empty string on success and also for any failing code that is not listed below.
     */
    public final String getFriendlyHttpErrMsg() {
        String sMsg = "";
        if (!isHttpSuccess()) {
            switch (mRequestEntry.statusCode) {
                case 6:
                    sMsg = "发生未知错误，请稍后重试";
                    break;
                case 1:
                    sMsg = "网络连接失败，请稍后重试";
                    break;
                case 3:
                    sMsg = "网络连接超时，请稍后重试";
                    break;
                case 2:
                    sMsg = "服务器暂时不可用，请稍后重试";
                    break;
                case 5:
                    sMsg = "没有新数据";
                    break;
                case -1:
                    sMsg = "发送数据编码失败，请稍后重试";
                    break;
            }
        }
        return sMsg;
    }

    public String getFriendlyErrMsg() {
        return getFriendlyHttpErrMsg();
    }

    /**
     * Consumes the whole stream into a String; an empty string comes back when userData is not an
     * InputStream.
     */
    public String getPlainText() {
        String s = "";
        if (mRequestEntry.userData instanceof InputStream) {
            s = StreamUtil.getStringFromInputStream((InputStream) mRequestEntry.userData);
        }

        return s;
    }

    /**
     * 获取InputStream
     *
     * @return InputStream
     */
    public InputStream getSaveInputStream() {
        // Rewinds the stored stream to its mark so it can be read again after getPlainText; yields
        // null if userData is not a stream or reset throws.
        InputStream in = null;
        if (mRequestEntry.userData instanceof InputStream) {
            try {
                InputStream msgIn = (InputStream) mRequestEntry.userData;
                msgIn.reset();
                in = msgIn;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return in;
    }


    /**
     * Every key but the last selects a nested object, and the last key reads the value, e.g.
     * "a.b[2].c" goes to obj.a, then element 2 of array b, then reads c. Any missing step, or an
     * unhandled clazz, returns defVal.
     */
    @SuppressWarnings("unchecked")
    public static <T> T optJavascriptProp(JSONObject obj, String prop, Class<T> clazz, T defVal) {
        String[] keys = prop.split("\\.");

        JSONObject nextObj = obj;
        // With a single key such as "x" the loop does not run and the value is read straight from
        // obj.
        for (int i = 0; i < keys.length - 1; ++i) {
            String key = keys[i];
            if (key.endsWith("]")) {
                Matcher m = jsonArrayPattern.matcher(key);
                if (m.find()) {
                    JSONArray arr = nextObj.optJSONArray(m.group(1));
                    nextObj = arr != null
                            ? arr.optJSONObject(Integer.parseInt(m.group(2)))
                            : null;
                } else {
                    // A key ending in "]" that has no numeric index before it, such as "a[x]",
                    // cannot be walked and leads to the default.
                    nextObj = null;
                }
            } else {
                nextObj = nextObj.optJSONObject(keys[i]);
            }
            // Stops at the first missing object or array element instead of walking further.
            if (nextObj == null) {
                return defVal;
            }
        }

        String lastKey = keys[keys.length - 1];
        if (clazz.equals(String.class)) {
            defVal = (T) nextObj.optString(lastKey, (String) defVal);
        } else if (clazz.equals(Boolean.class)) {
            defVal = (T) (Object) nextObj.optBoolean(lastKey, (Boolean) defVal);
        } else if (clazz.equals(Integer.class)) {
            defVal = (T) (Object) nextObj.optInt(lastKey, (Integer) defVal);
        } else if (clazz.equals(Long.class)) {
            defVal = (T) (Object) nextObj.optLong(lastKey, (Long) defVal);
        } else if (clazz.equals(Double.class)) {
            defVal = (T) (Object) nextObj.optDouble(lastKey, (Double) defVal);
        } else if (clazz.equals(JSONObject.class)) {
            // Object and array lookups replace the default only when the value exists and has the
            // requested type.
            JSONObject o = nextObj.optJSONObject(lastKey);
            if (o != null) {
                defVal = (T) o;
            }
        } else if (clazz.equals(JSONArray.class)) {
            JSONArray a = nextObj.optJSONArray(lastKey);
            if (a != null) {
                defVal = (T) a;
            }
        }
        return defVal;
    }

}
