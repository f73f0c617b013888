/*
 * An immutable pair of strings, the formatted 12-hour time and its AM/PM marker, as
 * DateTimeProvider.getTimeInfo builds it.
 */
package com.caldano.lockscreentemplate.util;

/**
 * A 12-hour time and its AM/PM marker.
 */
public class TimeInfo {
    private final String time;
    private final String amPm;

    public TimeInfo(String time, String amPm) {
        this.time = time;
        this.amPm = amPm;
    }

    public String getTime() {
        return time;
    }

    public String getAmPm() {
        return amPm;
    }
}
