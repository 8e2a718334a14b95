/*
 * Checks the TempertureActivity switches. The unit switch stores ℉ and clears every probe target.
 * When connected it also sends the unit to the thermometer; without a connection, the stored unit
 * reaches the thermometer on the next connect. The three alarm switches and the alarm-interval
 * wheel are checked for persistence.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.velvemex.grilltempsense.activity.TempertureActivity;
import com.velvemex.grilltempsense.bean.Needle;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    @Test
    public void unitSwitchSendsUnitAndClearsTargets() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        startConnected(thermometer);
        // Waiting for seven packets lets the packets sent on connecting arrive first, so the last
        // received packet below is the one caused by the switch.
        waitFor(() -> thermometer.getReceived().size() >= 7);
        Needle needle = app.getNEEDLES().get((byte) 4);
        needle.setDesiredTempMax(70);
        TempertureActivity settings = started(TempertureActivity.class, null);
        assertEquals("opening the screen keeps the targets", 70, needle.getDesiredTempMax(), 0);
        settings.findViewById(R.id.cb_temp).performClick();
        assertEquals("℉", setting.getString("temp_unit", null));
        assertEquals(2, thermometer.getUnit());
        // ThermometerStandIn sets unit 2 (℉) for a packet starting 0x6F and unit 1 for 0x5F, so
        // the last packet must be the ℉ one. The target then reads 0 both on the Needle and under
        // desired_temp_max4.
        assertEquals(0x6F, thermometer.getReceived().get(thermometer.getReceived().size() - 1)[0]);
        assertEquals(0, needle.getDesiredTempMax(), 0);
        assertEquals(0, setting.getFloat("desired_temp_max4", -1), 0);
    }

    @Test
    public void unitSwitchWithoutThermometerStoresUnitForNextConnection() {
        Needle needle = app.getNEEDLES().get((byte) 4);
        needle.setDesiredTempMax(70);
        started(TempertureActivity.class, null).findViewById(R.id.cb_temp).performClick();
        assertEquals("℉", setting.getString("temp_unit", null));
        assertEquals(0, needle.getDesiredTempMax(), 0);
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        startConnected(thermometer);
        // Nothing was connected when the switch was pressed, so the thermometer can only reach
        // unit 2 from the stored setting once it connects.
        waitFor(() -> thermometer.getUnit() == 2);
    }

    @Test
    public void switchesAndIntervalPersist() throws Exception {
        TempertureActivity settings = started(TempertureActivity.class, null);
        settings.findViewById(R.id.cb_connect_notify).performClick();
        settings.findViewById(R.id.cb_alarm_ring).performClick();
        settings.findViewById(R.id.cb_alarm_vibra).performClick();
        assertFalse(setting.getBoolean("conn_notify", true));
        assertFalse(setting.getBoolean("alarm_ring", true));
        assertFalse(setting.getBoolean("alarm_vibrate", true));

        settings.findViewById(R.id.lr_alarm_interval).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Wheel index 3 must give 20 minutes. The value is stored as alarm_interval and shown
        // through R.string.min_.
        findWheel(picker.getWindow().getDecorView()).setValue(3);
        picker.findViewById(R.id.tv_done).performClick();
        assertEquals(20, setting.getInt("alarm_interval", 0));
        assertEquals(app.getString(R.string.min_, 20), text(settings.getWindow().getDecorView(), R.id.tv_alarm_interval_value));
    }
}
