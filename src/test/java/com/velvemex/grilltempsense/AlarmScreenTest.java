/*
 * Opens AlarmActivity with an alarm type byte and an optional Needle and reads what it shows: a
 * timer alarm with remark and doneness, and a disconnect alarm that hides the doneness, ignores
 * the back key and opens the history from its all button.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.velvemex.grilltempsense.activity.AlarmActivity;
import com.velvemex.grilltempsense.activity.TriggerAlarmListActivity;
import com.velvemex.grilltempsense.bean.Needle;

import org.junit.Test;

public class AlarmScreenTest extends AppTest {

    private AlarmActivity open(int type, Needle needle) {
        // The cast stores the type as a byte extra, not as an int.
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("alarm_type", (byte) type).putExtra("needle", needle);
        return started(AlarmActivity.class, intent);
    }

    private static String shown(AlarmActivity alarm, int id) {
        // Searches the whole window, from the decor view down.
        return text(alarm.getWindow().getDecorView(), id);
    }

    @Test
    public void timerAlarmShowsRemarkAndDoneness() {
        Needle needle = app.getNEEDLES().get((byte) 4);
        needle.setName("Brisket");
        // Level 3 is expected to read as R.string.med below.
        needle.setLevel((byte) 3);
        needle.setRemark("Flip");
        AlarmActivity alarm = open(1, needle);
        assertEquals(app.getString(R.string.timer_reach), shown(alarm, R.id.tv_title));
        assertEquals("Flip", shown(alarm, R.id.tv_type_value));
        assertEquals("Brisket", shown(alarm, R.id.tv_type_name));
        assertEquals(app.getString(R.string.med), shown(alarm, R.id.tv_type_state));
    }

    @Test
    public void disconnectAlarmIgnoresBackAndAllOpensHistory() {
        AlarmActivity alarm = open(3, null);
        assertEquals(app.getString(R.string.tips_disconnect), shown(alarm, R.id.tv_title));
        assertEquals(View.GONE, alarm.findViewById(R.id.tv_type_state).getVisibility());
        // The key goes to onKeyDown directly; the activity not finishing afterwards shows back is
        // ignored.
        alarm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(alarm.isFinishing());

        alarm.findViewById(R.id.tv_all).performClick();
        assertEquals(TriggerAlarmListActivity.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alarm.isFinishing());
    }
}
