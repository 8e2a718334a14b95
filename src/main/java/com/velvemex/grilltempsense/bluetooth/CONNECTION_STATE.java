package com.velvemex.grilltempsense.bluetooth;

/**
 * BleDevice.connect reports CONNECTING right after setConnectionState(STATE_CONNECTING).
 */
public enum CONNECTION_STATE {

	/**
	 * 开始连接
	 */
	CONNECTING,
	CONNECTED,
	DISCONNECT
}
