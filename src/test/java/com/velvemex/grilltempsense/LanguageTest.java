/*
 * Follows a language change from end to end. chooseLanguage opens the More screen from a connected
 * main screen, turns the language wheel in the dialog and confirms. It then checks that the index
 * is saved, that both screens finish and that SplashActivity is started. Finally it starts the app
 * again and returns the new main screen, whose title shows which language won.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.activity.MoreActivity;
import com.velvemex.grilltempsense.activity.SplashActivity;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;
import com.velvemex.grilltempsense.util.AppLanguageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


public class LanguageTest extends AppTest {

    /** Picks a language on the More screen; the main screen restarts the app through SplashActivity. */
    private MainActivity chooseLanguage(int index, String systemLanguage) throws Exception {
        RuntimeEnvironment.setQualifiers(systemLanguage);
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        MainActivity main = startConnected(thermometer).get();
        main.findViewById(R.id.iv_right).performClick();
        MoreActivity more = started(MoreActivity.class, nextStarted());
        more.findViewById(R.id.rl_change_lan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // turn moves the wheel to the given index before OK reads it.
        turn(findWheel(dialog.findViewById(R.id.lr_wheel)), index);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(index, setting.getInt("lanIndex", -1));
        assertTrue(more.isFinishing());
        // MoreActivity is finishing right after the click, but MainActivity finishes only once the
        // main looper has run.
        idle();
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The process was killed: the new one starts from the system's configuration.
        RuntimeEnvironment.setQualifiers(systemLanguage);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return started(MainActivity.class, nextStarted());
    }

    @Test
    public void germanChosenShowsGermanAfterRestart() throws Exception {
        // Index 2 gives German even though the system language is English.
        MainActivity main = chooseLanguage(2, "en");
        assertEquals("Grillthermometer", text(main.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void followSystemShowsSystemLanguage() throws Exception {
        // The stored index 2 is overwritten by index 0, which follows the system, so French shows.
        setting.edit().putInt("lanIndex", 2).commit();
        MainActivity main = chooseLanguage(0, "fr");
        assertEquals("Thermomètre de grill", text(main.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void cancelKeepsTheLanguage() throws Exception {
        setting.edit().putInt("lanIndex", 1).commit();
        // No thermometer is needed because More is started directly. Cancel must leave the stored
        // index 1 in place although the wheel was moved to 2.
        started(MoreActivity.class, null).findViewById(R.id.rl_change_lan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        turn(findWheel(dialog.findViewById(R.id.lr_wheel)), 2);
        dialog.findViewById(R.id.btn_cancle).performClick();
        assertEquals(1, setting.getInt("lanIndex", -1));
    }

    @Test
    public void unsupportedLanguageFallsBackToEnglish() {
        // An unsupported language code falls back to "en"; a supported one comes back unchanged.
        assertEquals("en", AppLanguageUtils.getSupportLanguage("ja"));
        assertEquals("tr", AppLanguageUtils.getSupportLanguage("tr"));
    }
}
