/*
 * Formats days as yyyy-MM-dd and computes the first and last day of the current week, month and
 * year from the device's default calendar. It also converts between seconds, milliseconds and
 * formatted text. A new SimpleDateFormat is built on every call, so no formatter is shared between
 * calls or threads.
 */
package com.welnoto.ischool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Days as yyyy-MM-dd; weeks run from Monday to Sunday.
 */
public class TimeUtils {
    private static String day(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    private static Calendar monday() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and (d + 5) % 7 counts the days since
        // Monday: Monday 2 gives 0, Wednesday 4 gives 2, Sunday 1 gives 6, so a Sunday ends the
        // week that began six days before.
        calendar.add(Calendar.DATE, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return calendar;
    }

    public static String getFirstDayOfWeek() {
        return day(monday());
    }

    public static String getLastDayOfWeek() {
        Calendar calendar = monday();
        // Monday plus 6 days is that week's Sunday; add rolls over month and year ends.
        calendar.add(Calendar.DATE, 6);
        return day(calendar);
    }

    public static String getFirstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return day(calendar);
    }

    public static String getLastDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum gives this month's real length, e.g. 29 for February in a leap year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return day(calendar);
    }

    public static String getFirstDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return day(calendar);
    }

    public static String getLastDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        // The year's real length, 365 or 366.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        return day(calendar);
    }

    /** The day of a time given in seconds. */
    public static String getStrDate(long seconds) {
        // seconds * 1000 is computed in long arithmetic, as Date expects milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    public static String millis2StringIschool(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** The time of the text in that pattern, or -1 for a text that does not match it. */
    public static long string2Millis(String time, String pattern) {
        try {
            // Only ParseException turns into -1; a null text or pattern, or an invalid pattern,
            // throws.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
