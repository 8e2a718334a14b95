/*
 * Listener for connection state changes and CallbackData results.
 */
package com.velvemex.grilltempsense.bluetooth;

public interface IBaseCallback {

	// 连接状态
	void onBleStateChanged(CONNECTION_STATE state);

	// 数据回调
	void onDataCallback(final CallbackData data);
}
