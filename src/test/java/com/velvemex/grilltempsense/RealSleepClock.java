/*
 * Shadows SystemClock so that sleep behaves differently by thread. On the main looper it keeps the
 * paused-clock behaviour. On any other thread it blocks the caller for real time.
 */
package com.velvemex.grilltempsense;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The app's worker threads (sending queue, RSSI reader) pace themselves with SystemClock.sleep.
 * Off the main thread this waits for real, as on a phone, instead of moving the test's clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // Sleeps on the main thread still go to the paused clock, so code on the main looper keeps
        // advancing simulated time.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the sleeping worker can still see that it was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
