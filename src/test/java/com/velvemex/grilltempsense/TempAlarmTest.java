/*
 * Checks temperature alarms on connected probes. A single target alarms once when passed, stays
 * quiet within the alarm interval, and closes when the reading drops back. A range alarms on
 * whichever bound was crossed, and the thermometer's own button closes the alarm. openAlarm checks
 * that the started Intent is AlarmActivity with alarm_type 2 and the expected temperature before
 * starting it.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velvemex.grilltempsense.activity.AlarmActivity;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.bean.TriggeredAlarm;
import com.velvemex.grilltempsense.db.TriggerAlarmDao;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;

import java.util.Arrays;

public class TempAlarmTest extends AppTest {

    private ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);

    /**
     * Sets the target straight on the app's Needle, without the picker. Passing the same min and
     * max makes a single target.
     */
    private void target(int probe, float min, float max) {
        Needle needle = app.getNEEDLES().get((byte) probe);
        needle.setName("Beef");
        needle.setDesiredTempMin(min);
        needle.setDesiredTempMax(max);
    }

    private AlarmActivity openAlarm(float alarmTemp) {
        Intent intent = nextStarted();
        assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getByteExtra("alarm_type", (byte) 0));
        assertEquals(alarmTemp, intent.getFloatExtra("alarm_temp", 0), 0);
        return started(AlarmActivity.class, intent);
    }

    private String alarmText(AlarmActivity alarm, int id) {
        return text(alarm.getWindow().getDecorView(), id);
    }

    @Test
    public void aboveSingleTargetAlarmsOnceAndClosesBackInRange() {
        thermometer.setProbe(1, 50f);
        startConnected(thermometer);
        // The probe reads 50, below the 60 target, so the first second must start nothing.
        target(1, 60, 60);
        runFor(1000);
        assertNull(nextStarted());

        thermometer.setProbe(1, 65f);
        runFor(1000);
        AlarmActivity alarm = openAlarm(60);
        assertEquals(app.getString(R.string.temp_reach), alarmText(alarm, R.id.tv_title));
        // The stored record has type 2 and holds the target 60, not the reading 65.
        assertEquals("60℃", alarmText(alarm, R.id.tv_type_value));
        TriggeredAlarm record = TriggerAlarmDao.getInstance(app).getData().get(0);
        assertEquals(2, record.getTriggerType());
        assertEquals(60, record.getVal(), 0);

        runFor(1000);
        // A second reading above 60 inside the alarm interval must add neither an alarm nor a
        // record.
        assertNull("no second alarm inside the interval", nextStarted());
        assertEquals(1, TriggerAlarmDao.getInstance(app).getData().size());

        thermometer.setProbe(1, 55f);
        runFor(1000);
        assertTrue(alarm.isFinishing());
        // Dropping to 55 closes the alarm. The app must then send 0x55 0x07 with probe 1 and sum
        // byte 0x5D (0x55 + 0x07 + 0x01 = 0x5D), the same command that pressButton sends.
        byte[] remove = {0x55, 0x07, 0x01, 0x5D};
        waitFor(() -> thermometer.getReceived().stream().anyMatch(p -> Arrays.equals(p, remove)));
    }

    @Test
    public void outsideRangeShowsCrossedBoundAndDeviceButtonCloses() {
        thermometer.setProbe(2, 45f);
        startConnected(thermometer);
        target(2, 50, 70);
        runFor(1000);
        // 45 is below the 50–70 range, so the alarm carries the lower bound 50 and the min-temp
        // title. In the next test, 75 gives 70 and the max-temp title.
        AlarmActivity alarm = openAlarm(50);
        assertEquals(app.getString(R.string.tips_alarm_min_temp), alarmText(alarm, R.id.tv_title));
        assertEquals("2", alarmText(alarm, R.id.tv_num));

        // pressButton sends command 0x07 with type 1 for probe 2, the probe that is alarming.
        thermometer.pressButton(1, 2);
        idle();
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void aboveRangeShowsHighestBound() {
        thermometer.setProbe(3, 75f);
        startConnected(thermometer);
        target(3, 50, 70);
        runFor(1000);
        AlarmActivity alarm = openAlarm(70);
        assertEquals(app.getString(R.string.tips_alarm_max_temp), alarmText(alarm, R.id.tv_title));
        assertFalse(alarm.isFinishing());
    }
}
