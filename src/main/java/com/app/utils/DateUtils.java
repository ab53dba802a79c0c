package com.app.utils;

import android.content.Context;

import com.yw.lkgps2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as GMT and formats it in the device zone. For example, 08:00:00
     * becomes 16:00:00 on a UTC+8 device. Null or unparsable input yields the current local time.
     */
    public static String toLocalTime(String inputTime) {

        SimpleDateFormat outFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat inFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long d = 0L;
        if (inputTime == null)

            d = System.currentTimeMillis();
        else {
            try {
                inFmt.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
                Date date = inFmt.parse(inputTime);
                d = date.getTime();
            } catch (Exception e) {
                long n = System.currentTimeMillis();
                Date nowdate = new Date(n);
                outFmt.setTimeZone(TimeZone.getDefault());
                return outFmt.format(nowdate);
            }
        }

        Calendar cal = Calendar.getInstance();
        outFmt.setTimeZone(cal.getTimeZone());

        return outFmt.format(d);
    }

    /**
     * Dates use "yyyy/MM/dd", and days may be negative. Calendar carries over month and year ends.
     * Unparsable input is returned unchanged.
     */
    public static String addDays(String oldDate, int days) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(oldDate));
            cal.add(Calendar.DAY_OF_YEAR, days);
            Date d = cal.getTime();
            return format.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return oldDate;
    }

    /**
     * The time as stored, or the fallback when none is stored yet.
     */
    public static String formatTime(String time, String fallback) {
        if (time == null || time.length() == 0) {
            return fallback;
        }
        return time;
    }

    /**
     * Local now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Local today as "yyyy/MM/dd", the form addDays and the calendar use.
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /**
     * Local "yyyy/MM/dd HH:mm:ss" to UTC "yyyy-MM-dd HH:mm:ss", the form the service reads.
     * Unparsable input is returned unchanged.
     */
    public static String toServerTime(String localTime) {
        try {
            SimpleDateFormat outFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            outFmt.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
            return outFmt.format(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(localTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localTime;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" in the device zone, the form toLocalTime gives, or a day
     * "yyyy/MM/dd" (Sleep's date). Null when unparsable.
     */
    public static Date parseDate(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
        } catch (Exception e) {
        }
        try {
            return new SimpleDateFormat("yyyy/MM/dd").parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when date lies from start up to end, the start included and the end not, so that
     * slots sharing a bound hold a time on it once.
     */
    public static boolean isBetween(Date date, Date start, Date end) {
        return date != null && !date.before(start) && date.before(end);
    }

    /**
     * Milliseconds from the second "yyyy-MM-dd HH:mm:ss" time to the first.
     */
    public static long diffMillis(String time, String earlier) {
        return parseDate(time).getTime() - parseDate(earlier).getTime();
    }

    /**
     * A number of minutes as days, hours and minutes, e.g. "1d 2h 5min".
     */
    public static String formatDuration(double minutes) {
        Context context = App.getInstance().getContext();
        long total = (long) minutes;
        StringBuilder text = new StringBuilder();
        if (total >= 1440) {
            text.append(total / 1440).append(context.getString(R.string.day)).append(" ");
        }
        if (total % 1440 >= 60) {
            text.append(total % 1440 / 60).append(context.getString(R.string.hours)).append(" ");
        }
        text.append(total % 60).append(context.getString(R.string.minute));
        return text.toString();
    }
}
