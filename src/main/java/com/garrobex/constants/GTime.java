/*
 * Holds a UTC instant as separate fields, with hours, minutes and seconds set through setHMS and
 * the date through setYMD, so the two parts can arrive from different sentences. getUTCDate turns
 * the fields into a Date, and GetTimeout compares two instances in whole seconds through toMillis.
 * copyTo and clone duplicate every field.
 */
package com.garrobex.constants;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * GNSS 时间（UTC）：时分秒来自 GGA，年月日来自 RMC/ZDA
 */
public class GTime implements Cloneable {
    private long mMillisecond;  // 秒内毫秒
    private int mYear;
    private int mMonth;         // 1..12
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    public GTime() {
    }

    public GTime(int millisecond, int year, int month, int day, int hour, int minute, int second) {
        setGTime(millisecond, year, month, day, hour, minute, second);
    }

    public void setGTime(long millisecond, int year, int month, int day, int hour, int minute, int second) {
        mMillisecond = millisecond;
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mSecond = second;
    }

    public void setHMS(int hour, int minute, int second) {
        mHour = hour;
        mMinute = minute;
        mSecond = second;
    }

    public void setYMD(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getSecond() {
        return mSecond;
    }

    /**
     * UTC 时刻；接收机还没给出日期（只有 GGA）时用系统的 UTC 日期
     */
    public Date getUTCDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (mYear > 0) {
            // Calendar months run from 0, hence mMonth - 1. A year of 0, as a default GTime has,
            // keeps today's UTC date.
            calendar.set(mYear, mMonth - 1, mDay);
        }
        calendar.set(Calendar.HOUR_OF_DAY, mHour);
        calendar.set(Calendar.MINUTE, mMinute);
        calendar.set(Calendar.SECOND, mSecond);
        calendar.set(Calendar.MILLISECOND, (int) mMillisecond);
        return calendar.getTime();
    }

    /**
     * 与另一时刻相隔的秒数
     */
    public int GetTimeout(GTime other) {
        // The absolute gap is truncated to whole seconds: for example, 12:00:00.900 against
        // 12:00:02.100 gives 1200 ms, so 1.
        long seconds = Math.abs(toMillis() - other.toMillis()) / 1000;
        return (int) Math.min(seconds, Integer.MAX_VALUE);
    }

    public void copyTo(GTime dst) {
        if (dst == null) {
            throw new IllegalArgumentException();
        }
        dst.setGTime(mMillisecond, mYear, mMonth, mDay, mHour, mMinute, mSecond);
    }

    @Override
    public GTime clone() {
        // Copies field by field into a fresh instance rather than calling super.clone().
        GTime result = new GTime();
        copyTo(result);
        return result;
    }

    private long toMillis() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the fields the set call leaves out; unlike getUTCDate, no date fallback
        // is made here.
        calendar.clear();
        calendar.set(mYear, mMonth - 1, mDay, mHour, mMinute, mSecond);
        return calendar.getTimeInMillis() + mMillisecond;
    }
}
