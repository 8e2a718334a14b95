/*
 * Static helpers that fetch the system Vibrator from a Context and start either one buzz (100 ms
 * unless a duration is given) or a pattern, keeping the last Vibrator fetched so stop can cancel
 * it.
 */
package com.velvemex.grilltempsense.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {
    private static final int VIBRATE_DURATION = 100;
    private static Vibrator vibrator;
    public static void vSimple(Context context) {
        vSimple(context, VIBRATE_DURATION);
    }
    public static void vSimple(Context context, int duration) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }
    /**
     * repeat is the index in pattern to loop from, or -1 to play it once.
     */
    public static void vComplicated(Context context, long[] pattern, int repeat) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }
    public static void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
