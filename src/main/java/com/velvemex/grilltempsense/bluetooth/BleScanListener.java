/*
 * Callbacks a scanner uses to report scan start, each found BleDevice and scan end.
 */
package com.velvemex.grilltempsense.bluetooth;

import com.velvemex.grilltempsense.bean.BleDevice;

/**
 * 蓝牙扫描监听。
 */
public interface BleScanListener {

	/**
	 *开始扫描。
	 */
	public void onScanStart();

	/**
	 * 扫描结束。
	 */
	public void onScanFinish();

	public void onBleScan(BleDevice bleDevice);
}
