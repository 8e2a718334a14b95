/*
 * Checks two app-wide behaviours. Probe settings saved through the application must survive a
 * second onCreate. The crash handler must log an uncaught exception and then pass it to the
 * handler that was installed before it.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.util.CrashHandler;
import com.velvemex.grilltempsense.util.LogUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

public class RestartAndCrashTest extends AppTest {

    @Test
    public void probeSettingsAreKeptAcrossRestart() {
        Needle needle = app.getNEEDLES().get((byte) 3);
        needle.setDesiredTempId(-6);
        needle.setName("BBQ");
        needle.setIconRes(R.drawable.temp_bbqsmoke);
        needle.setLevel((byte) 2);
        needle.setDesiredTempMin(102);
        needle.setDesiredTempMax(110);
        app.saveNeedleSetting(needle);

        // Calling onCreate again plays the part of a restart. All six settings must come back
        // while the reading is -1, so only settings are restored, not a temperature.
        app.onCreate();
        Needle restored = app.getNEEDLES().get((byte) 3);
        assertEquals(-6, restored.getDesiredTempId());
        assertEquals("BBQ", restored.getName());
        assertEquals(R.drawable.temp_bbqsmoke, restored.getIconRes());
        assertEquals(2, restored.getLevel());
        assertEquals(102, restored.getDesiredTempMin(), 0);
        assertEquals(110, restored.getDesiredTempMax(), 0);
        assertEquals(-1, restored.getTemp(), 0);
    }

    @Test
    public void crashHandlerLogsAndHandsOn() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // CrashHandler.init is expected to pick up this handler and call it after logging. The
        // finally block puts the earlier default handler back so that later tests in the same JVM
        // keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.set(ex));
        try {
            CrashHandler.getInstance().init(app);
            RuntimeException crash = new RuntimeException("probe failure");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get());
            // ShadowLog collects android.util.Log output, so the crash message must appear under
            // LogUtil.TAG.
            assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).stream().anyMatch(l -> l.msg.contains("probe failure")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
