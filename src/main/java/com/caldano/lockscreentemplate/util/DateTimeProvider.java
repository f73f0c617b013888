/*
 * Formats the current moment with SimpleDateFormat in the device's default locale. A new formatter
 * and a new Date are made on every call, so each text reflects the clock when it is asked for.
 */
package com.caldano.lockscreentemplate.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The clock's texts for the current moment.
 */
public class DateTimeProvider {

    /** 24-hour time, e.g. "17:05". */
    public static String getTime() {
        return format("H:mm");
    }

    /** 12-hour time and marker, e.g. "5:05" and "PM". */
    public static TimeInfo getTimeInfo() {
        return new TimeInfo(format("h:mm"), format("a"));
    }

    /** e.g. "Tuesday, December 15". */
    public static String getDate() {
        return format("EEEE, MMMM d");
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
