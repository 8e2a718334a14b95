/*
 * Integer tags from 1000 to 1009 that mark which kind of result a CallbackData carries.
 */
package com.velvemex.grilltempsense.bluetooth;

/**
 * 回调Data 的type
 */
public class CallbackType {

	/**
	 * 同步时间
	 */
	public static final int TYPE_SYNC_TIME = 1000;
	/**
	 * 设置温度单位
	 */
	public static final int TYPE_SET_TEMP_UNIT = 1003;

	/**
	 * 设置 预设温度
	 */
	public static final int TYPE_SET_ALARM_TEMP = 1002;

	/**
	 * 刷新 实时温度
	 */

	public static final int TYPE_POST_TEMP = 1004;

	/**
	 * 移除预设
	 */
	public static final int TYPE_REMOVE_ALARM = 1005;

	/**
	 * 设置计时器
	 */
	public static final int TYPE_SET_ALARM_TIME = 1001;


	/**
	 * 获取ID 对应的预设温度
	 */
	public static final int TYPE_GET_ALARM_TEMP_MAX = 1006;
	/**
	 * The values are not declared in numeric order, so check every existing value before adding
	 * one; a duplicate would make two results indistinguishable.
	 */
	public static final int TYPE_GET_ALARM_TEMP_MIN = 1007;

	public static final int TYPE_GET_ALARM_TIME_START = 1008;
	public static final int TYPE_GET_ALARM_TIME_DURATION = 1009;


}
