/*
 * Static checks of input strings against regular expressions. checkInput takes a compound rule of
 * several patterns, each of which must pass, and some of which are negated. The other methods test
 * an email, a mobile number, or input that may be an email, a phone number or a QQ number.
 * Patterns are compiled anew on every call.
 */
package com.oblalor.android.lib.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckStringUtil {

    /**
     * A non-zero digit followed by at least four more digits, so five digits or more.
     */
    public static final String QQ_EXP = "^[1-9][0-9]{4,}$"; // qq正则表达式
    public static final String PHONE_EXP = "(^1[3458]\\d{9}$|^(0\\d{2,4}-)?[2-9]\\d{6,7}(-\\d{2,5})?$|^(?!\\d+(-\\d+){3,})[48]00(-?\\d){7,10}$)"; // 电话号码正则表达式
    public static final String EMAIL_EXP = "^(\\w[\\w\\.\\-]*)@[a-zA-Z0-9_\\-]+(\\.(com|cn|org|edu|hk)){1,2}+$"; // 邮箱正则表达式
    public static final String MOBILE_PHONE_EXP = "^1[3458]\\d{9}$"; // 手机号正则表达式
    public static final String mSplitStr = "#@#@#";// 多个字符串分割字符
    public static final String mSplitCheckStr = "######";// 用于分割多个验证正则表达式
    public static final String mSplitCheckTagStr = "%%%%%%";// 以此符号开头的正则表达式表示输入不得与之匹配

    /**
     * 检测是以符合输入标准
     * 
     * @param strExp
     *            正则表达式
     * @param str
     *            输入字符串
     * @return 是否满足标准
     */
    public static boolean checkInput(CharSequence strExp, CharSequence str) {
        if (strExp == null || str == null) {
            return false;
        }
        // Each part must pass in turn. For the rule ^\d+$######%%%%%%^0+$ the input 120 passes
        // both parts, while 000 matches the digits part but is rejected by the negated all-zero
        // part.
        String[] stringExps = strExp.toString().split(mSplitCheckStr);

        boolean returns = false;
        for (int i = 0; i < stringExps.length; i++) {
            String item = stringExps[i];
            boolean postiveOrNegative = false;
            if (item.indexOf(mSplitCheckTagStr) == 0) {
                postiveOrNegative = true;
                item = stringExps[i].substring(mSplitCheckTagStr.length());
            }
            // An invalid pattern throws PatternSyntaxException, which is not caught here.
            Pattern pattern = Pattern.compile(item);
            // Input is trimmed before matching, so leading or trailing spaces do not fail a rule.
            Matcher matcher = pattern.matcher(str.toString().trim());
            if (postiveOrNegative) {
                if (matcher.matches()) {
                    returns = false;
                } else {
                    returns = true;
                }
            } else {
                returns = matcher.matches();
            }
            // Returns false at the first failing part without checking the rest.
            if (!returns) {
                return returns;
            }
        }
        return returns;
    }

    /**
     * 检查email地址是否符合规则
     * 
     * @param str
     *            输入字符串
     * @return 是否符合规则
     */
    public static boolean checkEmail(String str) {
        Pattern pattern = Pattern.compile(CheckStringUtil.EMAIL_EXP);
        // Null or empty input, input without @, or input longer than 100 characters fails before
        // any matching.
        if (TextUtils.isEmpty(str) || str.indexOf("@") < 0 || str.length() > 100) {
            return false;
        }
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 检查手机号是否符合规则
     * 
     * @param str
     *            输入字符串
     * @return 是否符合规则
     */
    public static boolean checkMobilePhone(String str) {
        if (str == null || str.trim().length() == 0) {
            return false;
        } else {
            Pattern pattern = Pattern.compile(CheckStringUtil.MOBILE_PHONE_EXP);
            // Unlike checkInput, the input is not trimmed here, so surrounding spaces fail.
            if (pattern.matcher(str).matches()) {
                return pattern.matcher(str).matches();
            } else {
                return false;
            }
        }
    }

    /**
     * Empty or null input counts as valid. Input containing @ is judged only as an email;
     * otherwise the phone pattern is tried, then the QQ pattern. For example, 12345 fails all
     * three phone alternatives but matches the QQ pattern, so the result is true; 1234 matches
     * none, so it is false.
     */
    public static boolean checkEmailPhoneQQ(String str) {
        boolean returns = false;
        Pattern emailPattern = Pattern.compile(CheckStringUtil.EMAIL_EXP);
        Pattern phonePattern = Pattern.compile(CheckStringUtil.PHONE_EXP);
        Pattern qqPattern = Pattern.compile(CheckStringUtil.QQ_EXP);
        if (TextUtils.isEmpty(str)) {
            returns = true;
        } else if (str.indexOf("@") >= 0) {
            if (str.length() > 100) {
                returns = false;
            } else {
                Matcher matcher = emailPattern.matcher(str);
                returns = matcher.matches();
            }
        } else if (phonePattern.matcher(str).matches()) {
            Matcher matcher = phonePattern.matcher(str);
            returns = matcher.matches();
        } else if (qqPattern.matcher(str).matches()) {
            Matcher matcher = qqPattern.matcher(str);
            returns = matcher.matches();
        }
        return returns;
    }

}
