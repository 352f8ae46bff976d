/*
 * Formats epoch-millisecond timestamps into date and time strings and tests whether two instants
 * fall on the same calendar day. Formatters and calendars are created on each call and use the
 * default time zone, plus the default locale unless Locale.US is given. Several methods return an
 * empty string when formatting throws or the input is not positive.
 */
package com.alvonor.talkabout.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    public static String getDate() {
        String dateToDay = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // 获取当前时间
            long currentDate = System.currentTimeMillis();

            Date date = new Date(currentDate);
            dateToDay = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateToDay;
    }

    public static String getUSFormatDate(long timeMillis) {
        try {
            // The pattern gives the full weekday name, a two-digit day, the full month name and
            // the year, spelled in US English whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyy", Locale.US);

            Date date = new Date(timeMillis);
            return sdf.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String trackDeadLine() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");

        long dead_ms = System.currentTimeMillis();
        // 60 * 1000 * 60 * 24 is 86,400,000 ms (one day) and still fits in an int. The final 60L
        // makes the product a long, 5,184,000,000 ms, so the result lies 60 days ahead without int
        // overflow.
        dead_ms = dead_ms + 60 * 1000 * 60 * 24 * 60L;
        Date date = new Date(dead_ms);
        return sdf.format(date);
    }

    /**
     * The Long is unboxed for new Date, so a null stamp throws NullPointerException.
     */
    public static String stampConvertToTime(Long stamp) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date(stamp);
        return format.format(date);
    }

    /**
     * 判断两个日期是否为同一天
     */
    public static boolean isTheSameDay(long now, long old) {

        Date mNow = new Date(now);
        Date mOld = new Date(old);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(mNow);

        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTime(mOld);

        // Era and year are compared along with day-of-year because the same day-of-year recurs
        // every year.
        return nowCalendar.get(Calendar.ERA) == oldCalendar.get(Calendar.ERA) &&
                nowCalendar.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR) &&
                nowCalendar.get(Calendar.DAY_OF_YEAR) == oldCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断是否是今天
     */
    public static boolean isToday(long timeMillis) {
        if (isTheSameDay(timeMillis, System.currentTimeMillis())) {
            return true;
        } else {
            return false;
        }
    }
    public static String stampConvertToDateOrTime(Long stamp) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        Date date = new Date(stamp);
        Date today = new Date(System.currentTimeMillis());

        Calendar now = Calendar.getInstance();
        now.setTime(today);
        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTime(date);

        // Uses the same day test as isTheSameDay: a stamp from today shows only HH:mm, and
        // anything else shows dd/MM/yyyy.
        if (now.get(Calendar.ERA) == oldCalendar.get(Calendar.ERA) &&
                now.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == oldCalendar.get(Calendar.DAY_OF_YEAR)) {
            return timeFormat.format(date);
        } else {
            return dateFormat.format(date);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String stampToDateEnMonth(Long time) {
        String res = "";
        // Zero and negative times return an empty string; a null time throws when it is unboxed
        // for this comparison.
        if (time > 0) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                res = simpleDateFormat.format(new Date(time));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
}
