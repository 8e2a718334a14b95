/*
 * Covers the start-up paths from SplashActivity. With no saved device it leads to the device list;
 * with a saved device it leads to MainActivity and a connection. When Bluetooth is off, the app
 * asks for it to be turned on, and when BLUETOOTH_CONNECT is missing, the permission is requested
 * before connecting. Each path reads the Intent the previous activity started and starts that
 * activity by hand, since Robolectric launches nothing itself.
 */
package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.grilltempsense.activity.DeviceListActivity;
import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.activity.SplashActivity;
import com.velvemex.grilltempsense.bean.BleDevice;
import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTest {

    @Test
    public void withoutSavedDeviceOpensDeviceList() {
        // With nothing saved under device_address, the splash screen must go to DeviceListActivity
        // and mark the Intent with from = "splash".
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("from"));
    }

    @Test
    public void withSavedDeviceConnectsAndOpensMain() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        // The main screen must show the saved name "Grill01", not the advertised "GrillBT01". The
        // list must hold six rows, one per probe.
        ActivityController<MainActivity> main = startConnected(thermometer);
        BleDevice device = (BleDevice) main.getIntent().getSerializableExtra("device");
        assertEquals(ADDRESS, device.address);
        assertEquals("splash", main.getIntent().getStringExtra("from"));
        TextView name = main.get().findViewById(R.id.tv_device_name);
        assertEquals("Grill01", name.getText().toString());
        assertEquals(6, ((ListView) main.get().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void bluetoothOffAtStartConnectsOnceTurnedOn() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        // Bluetooth is off before the splash screen starts, so MainActivity must ask with
        // ACTION_REQUEST_ENABLE instead of connecting.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        setting.edit().putString("device_name", "Grill01").putString("device_address", ADDRESS).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = started(MainActivity.class, nextStarted());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is turned on before RESULT_OK is delivered. The clock then runs for
        // LINK_DELAY_MS, which is how long ThermometerStandIn waits after connectGatt before
        // reporting the link up.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        runFor(ThermometerStandIn.LINK_DELAY_MS);
        waitFor(() -> BleHelper.getInstance(app).isConnected());
        waitFor(() -> "Grill01".equals(text(main.getWindow().getDecorView(), R.id.tv_device_name)));
    }

    @Test
    public void withoutConnectPermissionAsksAndConnectsOnceGranted() {
        new ThermometerStandIn("GrillBT01", ADDRESS, -50);
        // The remote device throws SecurityException while BLUETOOTH_CONNECT is denied, so the
        // first MainActivity cannot connect. Its connect task must still end (isConnectTaskOver)
        // rather than stay pending.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setShouldThrowSecurityExceptions(true);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        setting.edit().putString("device_name", "Grill01").putString("device_address", ADDRESS).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // One Intent, carrying the device the splash screen passed on, starts MainActivity twice:
        // once while the permission is denied and once after it is granted. The permission request
        // itself must come from the splash activity.
        Intent fromList = new Intent(app, MainActivity.class).putExtra("device", nextStarted().getSerializableExtra("device"));
        started(MainActivity.class, fromList);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(BleHelper.getInstance(app).isConnected());
        assertTrue(BleHelper.getInstance(app).isConnectTaskOver());

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        started(MainActivity.class, fromList);
        runFor(ThermometerStandIn.LINK_DELAY_MS);
        waitFor(() -> BleHelper.getInstance(app).isConnected());
    }
}
