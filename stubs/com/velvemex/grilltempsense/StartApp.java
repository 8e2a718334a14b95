/*
 * Drives one start-up by hand, building each next activity from the Intent the previous one
 * started. It then prints each probe as unavailable when rl_top is hidden on its row, and
 * otherwise prints the reading with its unit.
 */
package com.velvemex.grilltempsense;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.grilltempsense.activity.DeviceListActivity;
import com.velvemex.grilltempsense.activity.MainActivity;
import com.velvemex.grilltempsense.activity.SplashActivity;
import com.velvemex.grilltempsense.thermometer.ThermometerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Start command (see README): runs the app under Robolectric from SplashActivity with the
 * thermometer stand-in in range, searches and picks it on the device list as a person would, lets
 * it send a few readings and prints what the main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class StartApp {

    @Test
    public void run() {
        GrillTempSenseApp app = (GrillTempSenseApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ThermometerStandIn thermometer = new ThermometerStandIn("GrillBT01", "00:11:22:33:44:55", -55);
        thermometer.setProbe(1, 23.5f);
        thermometer.setProbe(3, 61f);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toList = shadowOf(app).getNextStartedActivity();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, toList).setup().get();
        list.findViewById(R.id.cb_search).performClick();
        ListView devices = list.findViewById(R.id.list);
        System.out.println("Device list: " + devices.getAdapter().getItem(0));
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            sleep();
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen: " + text(screen, R.id.tv_title));
        System.out.println("Device: " + text(screen, R.id.tv_device_name) + ", state: "
                + main.findViewById(R.id.iv_state).getTag());
        ListView rows = main.findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            boolean live = row.findViewById(R.id.rl_top).getVisibility() == View.VISIBLE;
            System.out.println("Probe " + text(row, R.id.tv_num) + ": " + text(row, R.id.tv_type_name) + " "
                    + (live ? text(row, R.id.tv_current_temp_value) + text(row, R.id.tv_unit) : "unavailable"));
        }
        main.finish();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
