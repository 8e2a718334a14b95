/*
 * Holds a scanned BLE device's names and address and opens a GATT link to it through a BleHelper,
 * writing the helper's device, state, timeout task and mBluetoothGatt directly. connect is the
 * guarded path: it claims helper.connectTaskOver, reports CONNECTING, schedules the connect
 * timeout and asks for an auto-connect. re_connect skips those steps and makes a direct
 * connection. Both share a permission gate that requests BLUETOOTH_CONNECT and returns false
 * instead of waiting for the user's answer, and GATT events then arrive on helper.mGattCallback.
 */
package com.velvemex.grilltempsense.bean;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.velvemex.grilltempsense.bluetooth.BleHelper;
import com.velvemex.grilltempsense.bluetooth.CONNECTION_STATE;
import com.velvemex.grilltempsense.util.LogUtil;

public class BleDevice extends BaseBean {

	private static final long serialVersionUID = 1L;
	public String modelName;
	public String deviceName;
	public String address;

	@Override
	public String toString() {
		return "deviceName:" + deviceName + ",addr:" + address;
	}


	/**
	 * Starts an auto-connecting GATT link. Returns false if a connect task is still pending, no
	 * device is found for the address or the connect permission is missing.
	 */
	public synchronized boolean connect(BleHelper helper) {
		BluetoothDevice device = helper.mBluetoothAdapter.getRemoteDevice(address);

		LogUtil.log(BleHelper.TAG + " connect address:" + address + ",device:" + (device == null)+",connectTaskOver:"+ helper.connectTaskOver);

		if (device != null) {
			// connectTaskOver works as a one-at-a-time guard: it is cleared at once, so while it
			// stays false any later call returns false without touching the helper. The lock
			// belongs to this BleDevice, so calls on two different devices that share one helper
			// are not serialized by it.
			if (helper.connectTaskOver) {
				helper.connectTaskOver = false;
				// The device, the state and the CONNECTING callback are set before any GATT call,
				// so listeners see CONNECTING before any event from mGattCallback.
				helper.setDevice(this);
				helper.setConnectionState(BluetoothProfile.STATE_CONNECTING);
				helper.callbackState(CONNECTION_STATE.CONNECTING);

				// The timeout is posted before the permission check, so it is already pending
				// whichever way this call returns.
				helper.mHandler.postDelayed(helper.connectTimeoutTask, BleHelper.CONNECT_TIMEOUT);


				// requestPermissions does not block, so without the permission the connect ends
				// here as a disconnect, and the user connects again once it is granted.
				if (ActivityCompat.checkSelfPermission(helper.mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions((Activity) helper.mContext,
							new String[]{Manifest.permission.BLUETOOTH_CONNECT},
							BleHelper.REQUEST_BLUETOOTH_PERMISSION);

					if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) helper.mContext,
							Manifest.permission.READ_CONTACTS)) {

						Toast.makeText(helper.mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
					}
					helper.disconnect(true);
					return false;
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// With autoConnect true the system waits for the device to come into range
					// instead of failing fast. The overload with a PHY argument exists only from
					// API 26, so older releases use the transport-only form.
					helper.mBluetoothGatt = device.connectGatt(helper.mContext, true, helper.mGattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
				} else {
					helper.mBluetoothGatt = device.connectGatt(helper.mContext, true, helper.mGattCallback, BluetoothDevice.TRANSPORT_LE);
				}
				LogUtil.log(BleHelper.TAG + " connect address:" + address + ",device:" + (device == null)+",connectTaskOver:"+ helper.connectTaskOver);
				return true;
			}
		}else {

			// A failed lookup goes through disconnect(true), while a busy helper (connectTaskOver
			// false) only returns false.
			helper.disconnect(true);
		}
		return false;
	}

	// 直接连接，不使用自动连接
	public synchronized boolean re_connect(BleHelper helper) {

		// Unlike connect, this skips the connectTaskOver guard, the 15 s timeout and the state
		// callbacks. It returns false only when the connect permission is missing.
		BluetoothDevice device = helper.mBluetoothAdapter.getRemoteDevice(address);

		if (ActivityCompat.checkSelfPermission(helper.mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions((Activity) helper.mContext,
					new String[]{Manifest.permission.BLUETOOTH_CONNECT},
					BleHelper.REQUEST_BLUETOOTH_PERMISSION);

			if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) helper.mContext,
					Manifest.permission.READ_CONTACTS)) {

				Toast.makeText(helper.mContext, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
			}
			// Returns before connectGatt, so the caller must call again once the permission is
			// granted.
			return false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// A direct attempt; the returned Gatt overwrites whatever helper.mBluetoothGatt held.
			helper.mBluetoothGatt = device.connectGatt(helper.mContext, false, helper.mGattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
		} else {
			helper.mBluetoothGatt = device.connectGatt(helper.mContext, false, helper.mGattCallback, BluetoothDevice.TRANSPORT_LE);
		}

		LogUtil.log(BleHelper.TAG + " connect address:" + address + ",device:" + (device == null) + ",connectTaskOver:" + helper.connectTaskOver);

		return true;
	}


}
