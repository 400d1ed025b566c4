package com.gardanex.imageocr.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts. The note and book times are compared as text, so every format runs from the year
 * down to the smallest unit with fixed widths.
 */
public class TimeUtil {

    /** Note and book times, e.g. "2019-05-06 14:03". */
    public static String getcurTimeYMDHM() {
        return format("yyyy-MM-dd HH:mm");
    }

    /** File names, e.g. "20190506140312". */
    public static String getNowTime() {
        return format("yyyyMMddHHmmss");
    }

    /** Request timing in the logs, to the millisecond. */
    public static String getCurTimeForMd5() {
        return format("yyyyMMddHHmmssSSS");
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
