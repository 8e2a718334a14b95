/*
 * Starts AppService against a connected ThermometerStandIn, cuts the link and checks the alert: a
 * beep and a 300 ms vibration by default, neither when the conn_notify option is off.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

public class AppServiceTest extends AppTest {

    private MediaPlayer player;

    private ThermometerStandIn startServiceConnected() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        startConnected(thermometer);
        // Registered before the service starts, so the MediaPlayer the service creates is captured
        // into player.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        AppService service = Robolectric.buildService(AppService.class).create().get();
        // A foreground notification shows the service went to the foreground on create.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        return thermometer;
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void disconnectBeepsAndVibratesWithConnectionNotice() {
        startServiceConnected().dropLink();
        assertEquals(ShadowMediaPlayer.State.STARTED, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertEquals(300, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void disconnectIsSilentWithoutConnectionNotice() {
        // commit writes synchronously, so the service sees the option when it starts.
        setting.edit().putBoolean("conn_notify", false).commit();
        startServiceConnected().dropLink();
        // IDLE means nothing was loaded or played.
        assertEquals(ShadowMediaPlayer.State.IDLE, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }
}
