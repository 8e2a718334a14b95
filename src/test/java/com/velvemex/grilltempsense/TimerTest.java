/*
 * Checks probe timers. A timer set from the main row counts down on the real clock and fires
 * through AlarmManager alarms; when it runs out, it starts AlarmActivity with alarm_type 1 and
 * stores a record with the duration and the note. The second test checks the wheel values, that
 * set with zero time keeps the screen open, and that remove clears the timer.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.widget.EditText;

import com.velvemex.grilltempsense.activity.AlarmActivity;
import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.activity.TimerSettingActivity;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.bean.TriggeredAlarm;
import com.velvemex.grilltempsense.db.TriggerAlarmDao;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

public class TimerTest extends AppTest {

    @Test
    public void timerCountsDownAndAlarmsWhenItRunsOut() throws Exception {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        thermometer.setProbe(1, 30f);
        MainActivity main = startConnected(thermometer).get();
        runFor(1000);
        row(main, 1).findViewById(R.id.iv_time).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        TimerSettingActivity timer = started(TimerSettingActivity.class, request.intent);
        // lr_wheel_min sets the seconds, as the second test shows. Two steps therefore make a
        // 2-second timer: getDuration is 2 and the row shows 00:00:02.
        turn(findWheel(timer.findViewById(R.id.lr_wheel_min)), 2);
        ((EditText) timer.findViewById(R.id.et_content)).setText("Flip");
        // The timer counts whole seconds of the real clock: set it early in one, so that the
        // row below is read within the same second.
        while (System.currentTimeMillis() % 1000 > 100) {
            Thread.sleep(5);
        }
        timer.findViewById(R.id.btn_set).performClick();
        assertTrue(timer.isFinishing());
        Needle needle = (Needle) shadowOf(timer).getResultIntent().getSerializableExtra("needle");
        assertEquals(2, needle.getDuration());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(timer).getResultIntent());
        assertEquals("00:00:02", text(row(main, 1), R.id.tv_left_time));
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        // Consumes whatever was started before, so that the null check below sees only what the
        // fired alarm starts.
        nextStarted();
        // The scheduled PendingIntent is fired by hand. Under a second has passed, so the timer
        // must not alarm yet.
        alarms.peekNextScheduledAlarm().operation.send();
        idle();
        assertNull("not run out yet", nextStarted());

        // 1.1 s of real time plus 1 s of looper time must move the row off 00:00:02. One more real
        // second passes the 2-second duration, so the next fired alarm must start AlarmActivity.
        Thread.sleep(1100);
        runFor(1000);
        assertNotEquals("00:00:02", text(row(main, 1), R.id.tv_left_time));
        Thread.sleep(1000);
        alarms.peekNextScheduledAlarm().operation.send();
        idle();
        Intent alarm = nextStarted();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(1, alarm.getByteExtra("alarm_type", (byte) 0));
        // The record must hold type 1, the duration 2 as its value, and the note typed into
        // et_content.
        TriggeredAlarm record = TriggerAlarmDao.getInstance(app).getData().get(0);
        assertEquals(1, record.getTriggerType());
        assertEquals(2, record.getVal(), 0);
        assertEquals("Flip", record.getRemark());
    }

    @Test
    public void wheelsGiveMinutesAndSecondsZeroDoesNothingRemoveClears() throws Exception {
        Needle needle = app.getNEEDLES().get((byte) 2);
        Intent intent = new Intent(app, TimerSettingActivity.class).putExtra("needle", needle);
        TimerSettingActivity timer = started(TimerSettingActivity.class, intent);
        // Pressing set with every wheel at zero must not finish, so no empty timer is returned.
        timer.findViewById(R.id.btn_set).performClick();
        assertFalse(timer.isFinishing());
        // 125 on lr_wheel1 and 15 on lr_wheel_min must come back as minute 125 and second 15.
        turn(findWheel(timer.findViewById(R.id.lr_wheel1)), 125);
        turn(findWheel(timer.findViewById(R.id.lr_wheel_min)), 15);
        timer.findViewById(R.id.btn_set).performClick();
        Needle set = (Needle) shadowOf(timer).getResultIntent().getSerializableExtra("needle");
        assertEquals(125, set.getMinute());
        assertEquals(15, set.getSecond());

        // A minute of 5 gives remove something to clear. The same Intent is reused with the
        // updated extra, and remove must return duration 0.
        needle.setMinute((short) 5);
        timer = started(TimerSettingActivity.class, intent.putExtra("needle", needle));
        timer.findViewById(R.id.btn_remove).performClick();
        Needle cleared = (Needle) shadowOf(timer).getResultIntent().getSerializableExtra("needle");
        assertEquals(0, cleared.getDuration());
    }
}
