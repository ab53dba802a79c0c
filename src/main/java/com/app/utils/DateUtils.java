package com.app.utils;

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
}
