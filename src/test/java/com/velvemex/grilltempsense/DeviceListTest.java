/*
 * Exercises the device picker. DeviceListActivity is opened as if from the splash screen, and a
 * scan finds the thermometer. Choosing it writes its address and name into settings, and the
 * MainActivity started next connects to it. The other two tests check what happens when Bluetooth
 * is off or the location permission is refused.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.velvemex.grilltempsense.activity.DeviceListActivity;
import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.bean.BleDevice;
import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class DeviceListTest extends AppTest {

    private DeviceListActivity open() {
        // The "from" extra marks the screen as opened from the splash flow.
        Intent intent = new Intent(app, DeviceListActivity.class).putExtra("from", "splash");
        return started(DeviceListActivity.class, intent);
    }

    @Test
    public void choosingScannedThermometerSavesItAndMainConnects() {
        // Created only for its effect: the scan finds it without the test keeping a reference.
        new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        DeviceListActivity list = open();
        list.findViewById(R.id.cb_search).performClick();
        ListView devices = list.findViewById(R.id.list);
        BleDevice found = (BleDevice) devices.getAdapter().getItem(0);
        // The thermometer is created as "GrillBT01", yet the list entry's deviceName is "Grill01".
        assertEquals("Grill01", found.deviceName);

        // performItemClick needs a row view, so one is built from the adapter for position 0.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertEquals(ADDRESS, setting.getString("device_address", null));
        assertEquals("Grill01", setting.getString("device_name", null));
        MainActivity main = started(MainActivity.class, nextStarted());
        // Time is moved past the link delay before waiting for the connection. After that, the
        // main screen shows the saved name.
        runFor(ThermometerStandIn.LINK_DELAY_MS);
        waitFor(() -> BleHelper.getInstance(app).isConnected());
        assertEquals("Grill01", text(main.getWindow().getDecorView(), R.id.tv_device_name));
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DeviceListActivity list = open();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The enable request goes out as an activity for result with request code 256.
        assertEquals(256, request.requestCode);
    }

    @Test
    public void refusedLocationPermissionShowsMessage() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceListActivity list = open();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is delivered by hand with request code 1, as after a refusal. The
        // screen must then show the tip and hide the scan animation.
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.tips_require_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.layout_scan_anim).getVisibility());
    }
}
