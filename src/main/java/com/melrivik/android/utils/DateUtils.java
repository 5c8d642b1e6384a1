package com.melrivik.android.utils;

import java.util.Calendar;

/**
 * Day boundaries in local time: daily documents are keyed by the epoch millis of their day's start.
 */
public class DateUtils {

    public static long toDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long toDayStart(long millis) {
        return toDay(millis);
    }

    public static long today() {
        return toDay(System.currentTimeMillis());
    }
}
