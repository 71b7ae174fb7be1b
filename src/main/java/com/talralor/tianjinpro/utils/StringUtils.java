/*
 * Static string helpers: blank checks that also treat the text "null" as empty, case-insensitive
 * equality, and formatting of sizes, distances, lengths and times. They also parse dates and check
 * names, numbers and password strength, strip HTML tags, format badge counts and convert Base64.
 * isEquals and isNumber build on isEmpty, getLength reuses getFloatToStringWidth2, and both
 * stringToLong methods reuse stringToDate. Patterns and formatters are created on each call, so no
 * state is shared.
 */
package com.talralor.tianjinpro.utils;

import android.util.Base64;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static final String UTF_8 = "utf-8";

    /**
     * 判断给定字符串是否空白串 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null、空字符串或"null"，返回true
     *
     * @param input
     * @return boolean
     */
    public static boolean isEmpty(String input) {
        // Trims before comparing, so "   " and " NULL " both count as empty.
        return (input == null || "".equalsIgnoreCase(input.trim()) || "null"
                .equalsIgnoreCase(input.trim()));
    }

    /**
     * 判断两个或多个字符串是否相等
     *
     * @param agrs
     * @return
     */
    public static boolean isEquals(String... agrs) {
        // Compares case-insensitively with the previous non-empty value: ("a","A") is true,
        // ("a","b") is false, any empty argument gives false, and no arguments at all give true.
        String last = null;
        for (String str : agrs) {
            if (!isEmpty(str)) {
                if (last != null && !str.equalsIgnoreCase(last)) {
                    return false;
                }
                last = str;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 格式化文件大小
     *
     * @param fileS 字节数
     * @param flage MB 范围内是否按固定小数位格式化
     * @return
     */
    public static String formatFileSize(long fileS, boolean flage) {

        java.text.DecimalFormat formatKeepTwoZero = new java.text.DecimalFormat(
                "#.00");
        java.text.DecimalFormat formatKeepOneZero = new java.text.DecimalFormat(
                "#.0");
        // Each branch cuts decimals with long division before converting to float: 1536 bytes
        // gives 100*1536/1024 = 150, then 1.5, printed "1.5KB".
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = String.valueOf(fileS + "B");
        } else if (fileS < 10 * 1024) {
            fileSizeString = String
                    .valueOf(100 * fileS / 1024 / 100.0f
                            + "KB");
        } else if (fileS < 100 * 1024) {
            // One decimal: 20000 bytes gives 200000/1024 = 195, so "19.5KB".
            fileSizeString = String.valueOf(10 * fileS / 1024
                    / 10.0f + "KB");
        } else if (fileS < 1024 * 1024) {
            // Whole kilobytes, e.g. 500000 bytes shows "488KB".
            fileSizeString = String.valueOf(fileS / 1024) + "KB";
        } else if (fileS < 10 * 1024 * 1024) {
            // With flage the two-place pattern pads zeros: exactly 2 MB gives 200/100.0f = 2.0,
            // shown "2.00MB" with flage and "2.0MB" without.
            if (flage)
                fileSizeString = formatKeepTwoZero
                        .format(100 * fileS / 1024 / 1024 / 100.0f)
                        + "MB";
            else
                fileSizeString = String
                        .valueOf(100 * fileS / 1024 / 1024 / 100.0f)
                        + "MB";
        } else if (fileS < 100 * 1024 * 1024) {
            if (flage)
                fileSizeString = formatKeepOneZero.format(10 * fileS / 1024
                        / 1024 / 10.0f)
                        + "MB";
            else
                fileSizeString = String.valueOf(10 * fileS / 1024 / 1024
                        / 10.0f)
                        + "MB";
        } else if (fileS < 1024 * 1024 * 1024) {
            // Whole megabytes from 100 MB up to just under 1 GB.
            fileSizeString = String.valueOf(fileS / 1024 / 1024) + "MB";
        } else {
            // Gigabytes to two decimals: 1610612736 bytes gives 150/100.0f, printed "1.5GB".
            fileSizeString = String
                    .valueOf(100 * fileS / 1024
                            / 1024 / 1024 / 100.0f)
                    + "GB";
        }
        return fileSizeString;
    }


    public static String formatDistance(double distance) {
        // Always two decimals, e.g. 3.1 gives "3.10"; rounding follows DecimalFormat's default
        // half-even mode.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(distance);
    }

    public static String formatDate(String date) {
        // Keeps the first ten characters; a shorter string throws StringIndexOutOfBoundsException
        // and null throws NullPointerException.
        return date.substring(0, 10);
    }

    /**
     * 校验名字的正则
     */
    private static String regEx1 = "[\\u4e00-\\u9fa5]{2,4}";

    /**
     * 名字校验
     *
     * @param name
     * @return
     */
    public static boolean isName(String name) {
        Pattern p1 = Pattern.compile(regEx1);
        Matcher m1 = p1.matcher(name);
        // matches() needs the whole name to fit, so extra spaces or letters fail.
        return m1.matches();
    }

    /**
     * 得到完整时间格式的字符串 示例：yyyyMMddHHmm
     *
     * @param formatStr
     * @param time
     * @return
     */
    public static String getFormatedDateTime(String formatStr, long time) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(formatStr);

        // time is in seconds and becomes milliseconds, e.g. 60 becomes 60000; the format uses the
        // default locale and time zone.
        return sDateFormat.format(new Date(time * 1000));
    }


    /**
     * 字符串转为Date类型
     *
     * @param strTime    Date
     * @param formatType String
     * @return Date
     * @throws ParseException
     */

    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        // Throws ParseException when the text does not fit the pattern.
        return formatter.parse(strTime);
    }

    /**
     * 当前String转为Long
     *
     * @param strTime
     * @return
     * @throws ParseException
     */
    public static long stringToLong(String strTime) throws ParseException {
        // The result is milliseconds since the epoch for midnight of that day in the default time
        // zone.
        Date date = stringToDate(strTime, "yyyy-MM-dd");
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }

    /**
     * 当前String大于 yyyy-MM-dd HH:mm转为Long
     *
     * @param strTime
     * @return
     * @throws ParseException
     */
    public static long stringToLong2(String strTime) throws ParseException {
        Date date = stringToDate(strTime, "yyyy-MM-dd HH:mm");
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }

    /**
     * @描述:验证是否为纯数字
     */
    public static boolean isNumber(String str) {
        // Checked first so that blank text and "null" are rejected; the * pattern alone would
        // accept an empty string.
        if (isEmpty(str)) {
            return false;
        }

        String expr = "^[0-9]*$";
        Pattern pattern = Pattern.compile(expr);
        Matcher matcher = pattern.matcher(str);
        // Only ASCII digits pass: "-1", "1.5" and "12a" are all false.
        return matcher.matches();
    }

    /**
     * 将Float型式化为保留小数点后两位的字符串型  */
    public static String getFloatToStringWidth2(float pFloat) {
        String tempStr = "0.00";
        try {
            // The 0 before the point keeps a leading zero, e.g. 0.5f gives "0.50"; "0.00" is
            // returned if formatting throws.
            DecimalFormat fnum = new DecimalFormat("##0.00");
            tempStr = fnum.format(pFloat);
        } catch (Exception ex) {
        }
        return tempStr;
    }

    /**
     * 秒转分钟
     * @param second        秒
     * @return
     */
    public static String secondToMin(long second) {
        long mim = second / 60;
        String s;
        // Strictly over 60 minutes: 3600 s gives "60 分钟 " and 3660 s gives "1 小时 1 分钟 "; leftover
        // seconds are dropped.
        if (mim > 60) {
            long hour = mim / 60;
            long m = mim % 60;
            s = hour + " 小时 " + m + " 分钟 ";
        } else
            s = mim + " 分钟 ";
        return s;
    }

    public static String getLength (float length_m) {
        if (length_m < 1000) {
            // Below 1000 the raw float prints, e.g. 500f gives "500.0米", while 1500f gives
            // "1.50公里".
            return length_m +  "米";
        } else {
            return StringUtils.getFloatToStringWidth2(length_m / 1000) + "公里";
        }
    }

    /**
     * 去除字符串中的Html标签
     * @param htmlStr
     * @return
     */
    public static String delHTMLTag(String htmlStr) {
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
        String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

        // Script and style blocks go first, contents included, because the generic tag pattern
        // would strip only their tags and leave the code text: "<p>a<script>x</script></p>" ends
        // as "a".
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); // 过滤script标签

        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); // 过滤style标签

        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); // 过滤html标签

        return htmlStr.trim(); // 返回文本字符串
    }


    /**
     * 校验密码强度
     *
     * @param passwordStr 密码
     */
    public static String checkPassword(String passwordStr) {
        String regexZ = "\\d*";
        String regexS = "[a-zA-Z]+";
        String regexT = "\\W+$";
        String regexZT = "\\D*";
        String regexST = "[\\d\\W]*";
        String regexZS = "\\w*";
        String regexZST = "[\\w\\W]*";
        // Order matters, since later patterns overlap earlier ones. Digits only (also the empty
        // string), letters only or symbols only give 低. No digits, digits with symbols, or letters
        // with digits give 中. Anything else, such as "a1!", gives 高. \w counts the underscore as a
        // word character, so "abc_" is 中.
        if (passwordStr.matches(regexZ)) {
            passwordStr = "低";
        } else if (passwordStr.matches(regexS)) {
            passwordStr = "低";
        } else if (passwordStr.matches(regexT)) {
            passwordStr = "低";
        } else if (passwordStr.matches(regexZT)) {
            passwordStr = "中";
        } else if (passwordStr.matches(regexST)) {
            passwordStr = "中";
        } else if (passwordStr.matches(regexZS)) {
            passwordStr = "中";
        } else if (passwordStr.matches(regexZST)) {
            passwordStr = "高";
        }
        // The last pattern matches any string, so the input is always replaced by a rating.
        return passwordStr;
    }

    /**
     * 数据处理到小数点后两位
     *
     * @param data
     * @return
     */
    public static String decimalProcessing(double data) {
        // The # pattern drops a leading zero: 0.5 gives ".50", while 12 gives "12.00".
        final DecimalFormat df = new DecimalFormat("#.00");
        return df.format(data);
    }

    /**
     * 红点数字等于0时隐藏数字
     *
     * @param number
     * @return
     */
    public static String formatBadgeNumber(int number) {
        // Zero or negative gives null; 100 and above give "99+".
        if (number <= 0) {
            return null;

        } else if (number < 100) {

            return Integer.toString(number);

        } else {

            return "99+";

        }
    }

    /**
     * Base64解码
     *
     * @param value 解码源
     * @return String 解码后字符串
     */
    public static String decryptBASE64(String value) {
        // Bytes become text with the platform default charset; malformed input throws
        // IllegalArgumentException.
        return new String(Base64.decode(value, Base64.DEFAULT));
    }

    /**
     * Base64编码
     *
     * @param str 编码源
     * @return String 编码后字符串
     */
    public static String encryptBASE64(String str) {
        // Uses the default charset; Base64.DEFAULT wraps lines at 76 characters and ends the
        // output with a newline.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }


}
