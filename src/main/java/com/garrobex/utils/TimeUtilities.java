/*
 * Converts between epoch milliseconds and "yyyy-MM-dd HH:mm:ss" text, in the device time zone or
 * in the zone set in SystemConfig.
 */
package com.garrobex.utils;

import com.garrobex.config.SystemConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间（毫秒）与 "yyyy-MM-dd HH:mm:ss" 文本互转
 */
public class TimeUtilities {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 本机时区的 "yyyy-MM-dd HH:mm:ss" 转毫秒，格式不对时返回 0
     */
    public static long StringTime2LongTime(String time) {
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads.
        // Locale.ENGLISH keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
        try {
            // The default formatter is lenient, so an out-of-range month rolls into the next year
            // instead of failing. Text after the seconds is ignored.
            return format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 is also the epoch itself, so callers cannot tell a failure from that instant.
            return 0;
        }
    }

    /**
     * 毫秒转本机时区的 "yyyy-MM-dd HH:mm:ss"
     */
    public static String long2StringTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
        return format.format(time);
    }

    /**
     * 毫秒转软件设置时区（SystemConfig）的 "yyyy-MM-dd HH:mm:ss"
     */
    public static String long2StringTimeZone(long time) {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
        format.setTimeZone(TimeZone.getTimeZone(SystemConfig.creatInist().getZoneTimeStr()));
        return format.format(time);
    }
}
