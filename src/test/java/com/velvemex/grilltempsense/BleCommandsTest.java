/*
 * Drives BleHelper commands against a ThermometerStandIn and checks both ends: what the
 * thermometer ends up holding, and what status codes the helper hands to a registered
 * IBaseCallback. Every reply lands in one shared list. The second test reads that list by position
 * before connecting, then clears it once connected and filters by type after that.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.bluetooth.CONNECTION_STATE;
import com.velvemex.grilltempsense.bluetooth.CallbackData;
import com.velvemex.grilltempsense.bluetooth.IBaseCallback;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleCommandsTest extends AppTest {

    /**
     * CopyOnWriteArrayList lets the test stream over the results while callbacks keep appending,
     * without a ConcurrentModificationException.
     */
    private final List<CallbackData> results = new CopyOnWriteArrayList<>();

    /**
     * Registers a listener on the shared BleHelper that records every data callback in results and
     * ignores connection state changes.
     */
    private BleHelper listen() {
        BleHelper helper = BleHelper.getInstance(app);
        helper.registListener(new IBaseCallback() {
            @Override
            public void onBleStateChanged(CONNECTION_STATE state) {
            }

            @Override
            public void onDataCallback(CallbackData data) {
                results.add(data);
            }
        });
        return helper;
    }

    @Test
    public void callsThatNoScreenMakesReachTheThermometer() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        startConnected(thermometer);
        // Commands are sent only after the thermometer reports an alarm interval of 5 once
        // connected.
        waitFor(() -> thermometer.getAlarmInterval() == 5);
        BleHelper helper = BleHelper.getInstance(app);
        helper.setTimer((byte) 2, (byte) 1, (byte) 30);
        // The bytes 1 and 30 for timer 2 come back as 90, which is 1 × 60 + 30.
        waitFor(() -> thermometer.getTimer(2) == 90);
        helper.setTempUnit((byte) 2);
        waitFor(() -> thermometer.getUnit() == 2);
        helper.closeRealtimeData();
        waitFor(() -> !thermometer.isStreaming());
        helper.openRealtimeData();
        // This is checked without waiting, so openRealtimeData must have restarted streaming by
        // the time it returns.
        assertTrue(thermometer.isStreaming());
    }

    @Test
    public void commandResultsTellOkNotConnectedAndBluetoothOff() {
        // No thermometer is connected yet, so the first command yields status -2 at index 0.
        // Turning the adapter off makes the second command yield -1 at index 1.
        BleHelper helper = listen();
        helper.setTempUnit((byte) 1);
        assertEquals(-2, results.get(0).getStatus());
        assertEquals(1003, results.get(0).getType());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        helper.setTimer((byte) 1, (byte) 0, (byte) 5);
        assertEquals(-1, results.get(1).getStatus());
        // Bluetooth is turned back on before the connected half of the test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        startConnected(thermometer);
        // The earlier failure results are dropped. Replies arrive later, so the reply is found by
        // its type 1003 rather than by index.
        results.clear();
        helper = listen();
        helper.setTempUnit((byte) 2);
        waitFor(() -> results.stream().anyMatch(r -> r.getType() == 1003));
        CallbackData reply = results.stream().filter(r -> r.getType() == 1003).findFirst().get();
        assertEquals("a device status of 1 is reported as 0", 0, reply.getStatus());
    }
}
