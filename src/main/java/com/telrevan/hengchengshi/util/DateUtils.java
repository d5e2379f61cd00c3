package com.telrevan.hengchengshi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 * Timestamps the server sends are milliseconds since the epoch, as strings.
 */
public class DateUtils {

    /**
     * Pattern "yyyy-MM-dd HH:mm:ss", the form todayYyyyMmDdHhMmSs returns.
     */
    public static final SimpleDateFormat YYYYMMDDHHMMSS_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 时间戳(毫秒)转成指定格式的时间
     */
    public static String stampToDate(String stamp, String pattern) {
        long time = Long.parseLong(stamp.trim());
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 按指定格式格式化时间
     */
    public static String formatDateTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 当前时间, yyyy-MM-dd HH:mm:ss
     */
    public static String todayYyyyMmDdHhMmSs() {
        return YYYYMMDDHHMMSS_FORMAT.format(new Date());
    }

    /**
     * Whether date2 lies before date1 (both parsed with format); text that does not parse gives
     * false.
     */
    public static boolean dateIsBefore(String date1, String date2, SimpleDateFormat format) {
        try {
            return format.parse(date2).before(format.parse(date1));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 是否同一天
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
