/*
 * A mutable holder with no logic beyond getters, setters and a toString of all four fields for
 * logs.
 */
package com.velvemex.grilltempsense.bluetooth;

/**
 * One result handed to the listeners: the CallbackType code, a status (0 ok, a device byte, or
 * -1 Bluetooth off, -2 not connected, -4 timeout), an optional result and the probe channel.
 */
public class CallbackData {

	private int type;
	private int status;
	/**
	 * Untyped, so a listener casts it according to type; it stays null when nothing is set.
	 */
	private Object result;
	private byte ch;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public byte getCh() {
		return ch;
	}

	public void setCh(byte ch) {
		this.ch = ch;
	}

	@Override
	public String toString() {
		return "CallbackData [type=" + type + ", status=" + status + ", result=" + result + ", ch=" + ch + "]";
	}
}
