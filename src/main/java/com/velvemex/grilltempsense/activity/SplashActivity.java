/*
 * Reads the saved device address and name from the private preferences, builds the intent for the
 * next screen, and only then starts AppService, launches that screen and finishes, so the splash
 * never stays on the back stack.
 */
package com.velvemex.grilltempsense.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvemex.grilltempsense.AppService;
import com.velvemex.grilltempsense.bean.BleDevice;
import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.util.Constant;

/**
 * Launcher. With a saved device it opens MainActivity, connecting first while Bluetooth is on (with
 * it off, MainActivity asks to turn it on and connects); without one it opens the device list.
 * Either way it starts AppService and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences setting = getSharedPreferences(Constant.APP_CONFIG, MODE_PRIVATE);
        // A null default lets TextUtils.isEmpty send both a missing and an empty address to the
        // device list.
        String address = setting.getString(Constant.KEY_DEVICE_ADDRESS, null);
        // Created here first, so the helper asks for permissions through an activity.
        BleHelper bleHelper = BleHelper.getInstance(this);
        Intent intent;
        if (TextUtils.isEmpty(address)) {
            intent = new Intent(this, DeviceListActivity.class);
            intent.putExtra("from", "splash");
        } else {
            BleDevice device = new BleDevice();
            // The name defaults to empty, never null, when only the address was saved.
            device.deviceName = setting.getString(Constant.KEY_DEVICE_NAME, "");
            device.address = address;
            intent = new Intent(this, MainActivity.class);
            intent.putExtra(DeviceListActivity.EXTRA_DEVICE, device);
            if (bleHelper.isBluetoothOpen()) {
                bleHelper.scanAndConnect(address);
                // Marked only when the connection was started here, so a MainActivity intent
                // without it means Bluetooth was off.
                intent.putExtra("from", "splash");
            }
        }
        startService(new Intent(this, AppService.class));
        startActivity(intent);
        finish();
    }
}
