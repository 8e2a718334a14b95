package com.velvemex.grilltempsense;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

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
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("from"));
    }

    @Test
    public void withSavedDeviceConnectsAndOpensMain() {
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", ADDRESS, -50);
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
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        setting.edit().putString("device_name", "Grill01").putString("device_address", ADDRESS).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = started(MainActivity.class, nextStarted());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        runFor(ThermometerStandIn.LINK_DELAY_MS);
        waitFor(() -> BleHelper.getInstance(app).isConnected());
        waitFor(() -> "Grill01".equals(text(main.getWindow().getDecorView(), R.id.tv_device_name)));
    }
}
