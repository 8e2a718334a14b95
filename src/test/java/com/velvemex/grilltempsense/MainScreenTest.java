/*
 * Checks MainActivity against a ThermometerStandIn: its connection display, disconnect alarm,
 * probe rows and unit switching. runFor moves the test clock to hit the timing edges. The
 * connection icon is identified by the drawable resource it was created from. Probe rows are
 * looked up by number and come back null when hidden.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvemex.grilltempsense.activity.AlarmActivity;
import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.activity.SplashActivity;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.db.TriggerAlarmDao;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTest {

    /**
     * Reads the resource id the state icon's drawable was created from, so it can be compared with
     * R.drawable constants.
     */
    private int stateIcon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsConnectionStateAndSignal() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        setting.edit().putString("device_name", "Grill01").putString("device_address", ADDRESS).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Only create() is run here, so the screen is checked in its connecting state before it
        // starts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted()).create();
        MainActivity main = controller.get();
        assertEquals(app.getString(R.string.device_connecting), text(main.getWindow().getDecorView(), R.id.tv_device_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pb_conn_state).getVisibility());

        controller.start().resume().visible();
        runFor(ThermometerStandIn.LINK_DELAY_MS);
        // An RSSI of -70 shows connect2, and -50 shows connectfull.
        thermometer.setRssi(-70);
        waitFor(() -> stateIcon(main) == R.drawable.connect2);
        assertEquals("Grill01", text(main.getWindow().getDecorView(), R.id.tv_device_name));
        assertEquals(View.GONE, main.findViewById(R.id.pb_conn_state).getVisibility());
        thermometer.setRssi(-50);
        waitFor(() -> stateIcon(main) == R.drawable.connectfull);
    }

    @Test
    public void disconnectAlarmsAfterFiveSecondsOnceConnected() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        MainActivity main = startConnected(thermometer).get();
        // Once the link drops, the icon turns to connect1 at once, but the alarm waits about five
        // seconds. Nothing is recorded at 4900 ms. 200 ms later a trigger of type 3 is stored and
        // AlarmActivity is started with alarm_type 3.
        thermometer.dropLink();
        idle();
        assertEquals(R.drawable.connect1, stateIcon(main));
        runFor(4900);
        assertNull(TriggerAlarmDao.getInstance(app).getData());
        runFor(200);
        assertEquals(app.getString(R.string.device_disconnect), text(main.getWindow().getDecorView(), R.id.tv_device_name));
        assertEquals(3, TriggerAlarmDao.getInstance(app).getData().get(0).getTriggerType());
        Intent alarm = nextStarted();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(3, alarm.getByteExtra("alarm_type", (byte) 0));
    }

    @Test
    public void noDisconnectAlarmWhenNeverConnected() {
        // A device is saved but no thermometer exists, so the link never comes up. After 6 seconds
        // the screen says disconnected but raises no alarm and starts no activity.
        setting.edit().putString("device_name", "Grill01").putString("device_address", ADDRESS).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = started(MainActivity.class, nextStarted());
        runFor(6000);
        assertEquals(app.getString(R.string.device_disconnect), text(main.getWindow().getDecorView(), R.id.tv_device_name));
        assertNull(TriggerAlarmDao.getInstance(app).getData());
        assertNull(nextStarted());
    }

    @Test
    public void showsReadingsInCelsiusAndFahrenheit() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        thermometer.setProbe(2, 61.5f);
        ActivityController<MainActivity> controller = startConnected(thermometer);
        MainActivity main = controller.get();
        // Before any reading, all six rows are shown.
        assertNotNull(row(main, 6));
        runFor(1000);
        View probe2 = row(main, 2);
        // 61.5 ℃ shows as "61", so the value is truncated, not rounded.
        assertEquals("61", text(probe2, R.id.tv_current_temp_value));
        assertEquals("℃", text(probe2, R.id.tv_unit));
        assertNull("unplugged probes are hidden while one is live", row(main, 1));

        setting.edit().putString("temp_unit", "℉").commit();
        // Pausing and resuming makes the screen pick up the changed unit. 61.5 ℃ is 61.5 × 1.8 +
        // 32 = 142.7 ℉, shown truncated as "142".
        controller.pause().resume();
        runFor(1000);
        assertEquals("142", text(row(main, 2), R.id.tv_current_temp_value));
        assertEquals("℉", text(row(main, 2), R.id.tv_unit));
    }

    @Test
    public void rowGivesTheFoodNameRoomAt360dp() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        thermometer.setProbe(1, 30f);
        // The needle for probe 1 gets a built-in food name and icon before the screen starts, so
        // its row shows that name.
        Needle needle = app.getNEEDLES().get((byte) 1);
        needle.setDesiredTempId(-6);
        needle.setIconRes(R.drawable.temp_bbqsmoke);
        needle.setName(app.getString(R.string.desired_temp_bbq_smoke));
        MainActivity main = startConnected(thermometer).get();
        runFor(1000);
        View row = row(main, 1);
        // 360 dp is converted to pixels with the display density, and the row is measured at
        // exactly that width. The name's text area, its width minus padding, must hold the whole
        // measured text.
        int width = Math.round(360 * app.getResources().getDisplayMetrics().density);
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        TextView name = row.findViewById(R.id.tv_type_name);
        assertTrue(name.getMeasuredWidth() - name.getTotalPaddingLeft() - name.getTotalPaddingRight()
                >= name.getPaint().measureText(name.getText().toString()));
    }

    @Test
    public void rowsTurnUnavailableThreeSecondsAfterLastReading() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        thermometer.setProbe(1, 30f);
        MainActivity main = startConnected(thermometer).get();
        runFor(1000);
        // With only probe 1 live, the other rows, such as 4, are hidden.
        assertNull(row(main, 4));
        thermometer.dropLink();
        // Three seconds after the last reading, the row's top turns invisible: it is still visible
        // at 2900 ms and invisible at 3100 ms. The hidden rows then come back, since no probe is
        // live.
        runFor(2900);
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.rl_top).getVisibility());
        runFor(200);
        assertEquals(View.INVISIBLE, row(main, 1).findViewById(R.id.rl_top).getVisibility());
        assertNotNull(row(main, 4));
    }
}
