/*
 * One time-window check against the current clock.
 */
package com.velvemex.grilltempsense.util;

public class DateUtils {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * True when the time, in milliseconds since the epoch, lies within the last 24 hours.
     */
    public static boolean isNearTime(long time) {
        long age = System.currentTimeMillis() - time;
        // A future time gives a negative age and false; exactly 24 hours ago is also false.
        return age >= 0 && age < DAY_MILLIS;
    }
}
