package com.privorix.mzj.utils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
    /**
     * True for null, "" and the literal "null" that optString gives for a JSON null.
     */
    public static boolean strIsNull(String s) {
        return s == null || s.length() == 0 || s.equals("null");
    }

    /**
     * A server path gets Profiles.mzjurl in front; anything containing "://" (http, drawable) and
     * null come back unchanged.
     */
    public static String getAllUrl(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        return Profiles.mzjurl + url;
    }

    /**
     * The path without scheme, host and query, in its own case. Example:
     * "http://api.example/pro/home/act_info.html?acid=1" gives "/pro/home/act_info.html". Null
     * stays null.
     */
    public static String getJumpUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int s = path.indexOf("://");
        if (s >= 0) {
            int p = path.indexOf('/', s + 3);
            path = p < 0 ? "" : path.substring(p);
        }
        return path;
    }

    /**
     * UTF-8 URL decoding; null stays null and a malformed escape returns the input.
     */
    public static String urlDecodingUtf8(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Digits only and short enough that Integer.valueOf cannot fail.
     */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d{1,9}");
    }

    /**
     * Digit groups separated by dots, e.g. "1.0.3".
     */
    public static boolean isVersion(String s) {
        return s != null && s.matches("\\d+(\\.\\d+)*");
    }

    /**
     * A mainland mobile number: 11 digits starting with 1[3-9].
     */
    public static boolean isMobileNO(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /**
     * A resident ID number: 15 digits, or 17 digits and a check digit or X.
     */
    public static boolean isIdCard(String s) {
        return s != null && s.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /**
     * True exactly when Double.valueOf(s) will not throw.
     */
    public static boolean isStringIsDouble(String s) {
        if (s == null) {
            return false;
        }
        try {
            Double.valueOf(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Unix seconds as text: type 1 gives "yyyy-MM-dd HH:mm:ss", any other type "yyyy-MM-dd".
     * Anything that is not a number gives null, so the caller's fallback shows.
     */
    public static String changeTimeType(String time, int type) {
        if (time == null || !time.trim().matches("\\d{1,12}")) {
            return null;
        }
        String pattern = type == 1 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(time.trim()) * 1000));
    }

    /**
     * Two decimals, rounded half up: 12.5 gives "12.50".
     */
    public static String getTwoPriceByDouble(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getSysDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
