/*
 * Holds one probe's state: its id, latest reading, target bounds, food label and icon, timer
 * settings and a history of readings. Setters store values as given, and the is* methods derive
 * status from them. For example, isAvailable compares temp with Constant.INVALIDE_TEMP, and
 * isSetTimer needs both a start time and a nonzero duration. copy merges settings from another
 * Needle with the same id and keeps this object's own reading and history.
 */
package com.velvemex.grilltempsense.bean;

import com.velvemex.grilltempsense.util.Constant;

import java.util.ArrayList;

public class Needle extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Matched in copy, so settings merge only between needles with the same id.
	 */
	private byte id;
	/**
	 * 当前温度。
	 */
	private float temp;
	/**
	 * 最小温度
	 */
	private float desiredTempMin;
	/**
	 * 最大温度
	 */
	private float desiredTempMax;
	/**
	 * 承载物名称
	 */
	private String name;

	private int iconRes;
	/**
	 * 温度ID。
	 */
	private int desiredTempId;

	/**
	 * 温度等级。能用的需要大于0
	 */
	private byte level;

	/**
	 * 计时分钟。
	 */
	private short minute;

	/**
	 * 计时秒。
	 */
	private byte second;

	/**
	 * 备注。
	 */
	private String remark = "";

	/**
	 * Only tested for being above zero here (isSetTimer); callers decide its unit.
	 */
	private int starttime;
	private int countTime;

	/**
	 * Each entry is a two-element array {countTime, temp}, appended in call order by addTemp.
	 */
	private ArrayList<Integer[]> temps = new ArrayList<>();


	/**
	 * 上次提醒时间
	 */
	private long lastAlarmTime;

	public byte getId() {
		return id;
	}

	public void setId(byte id) {
		this.id = id;
	}

	public int getDesiredTempId() {
		return desiredTempId;
	}

	public void setDesiredTempId(int desiredTempId) {
		this.desiredTempId = desiredTempId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconRes() {
		return iconRes;
	}

	public byte getSecond() {
		return second;
	}

	public void setSecond(byte second) {
		this.second = second;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	// 是否是有效的肉
	public boolean isValidLevel() {
		return getLevel() > 0;
	}


	public float getTemp() {
		return temp;
	}

	public void setTemp(float temp) {
		this.temp = temp;
	}

	public float getDesiredTempMin() {
		return desiredTempMin;
	}

	public boolean isAvailable() {
		return getTemp() != Constant.INVALIDE_TEMP;
	}

	public void setDesiredTempMin(float desiredTempMin) {
		this.desiredTempMin = desiredTempMin;
	}

	public float getDesiredTempMax() {
		return desiredTempMax;
	}

	public void setDesiredTempMax(float desiredTempMax) {
		this.desiredTempMax = desiredTempMax;
	}

	public short getMinute() {
		return minute;
	}

	public void setMinute(short minute) {
		this.minute = minute;
	}

	/**
	 * 总共持续的时间  1分钟=60秒
	 */
	public int getDuration() {
		// Example: minute 2 and second 30 give 2*60+30 = 150 seconds. The short is widened to int
		// first, so even 32767 minutes cannot overflow.
		return minute * 60 + second;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 已经设置了计时器
	 */
	public boolean isSetTimer() {
		// Example: starttime 0 with 5 minutes set returns false; starttime 1 with minute 0 and
		// second 10 returns true.
		return getStarttime() > 0
				&& (getMinute() > 0 || getSecond() > 0);
	}

	/**
	 * 已经设置了预设温度
	 */
	public boolean isSetAlarmTemp() {
		// A bound of zero or below counts as unset, so min 0 with max 70 still counts as set.
		return getDesiredTempMin() > 0 || getDesiredTempMax() > 0;
	}

	/**
	 * 最低温度和最高温度不同，即为温度范围。
	 */
	public boolean isTempRange() {
		// Uses exact float comparison: min 63 with max 63 is a single target, while min 60 with
		// max 65 is a range.
		return getDesiredTempMin() != getDesiredTempMax();
	}

	/**
	 * 开始计时的时间
	 */
	public int getStarttime() {
		return starttime;
	}

	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	/**
	 * 开始计数的时间
	 */
	public int getCountTime() {
		return countTime;
	}

	public void setCountTime(int countTime) {
		this.countTime = countTime;
	}

	public long getLastAlarmTime() {
		return lastAlarmTime;
	}

	public void setLastAlarmTime(long lastAlarmTime) {
		this.lastAlarmTime = lastAlarmTime;
	}

	public ArrayList<Integer[]> getTemps() {
		// Returns the live list, so changes a caller makes alter this needle's history.
		return temps;
	}

	public void addTemp(int countTime, int temp) {
		Integer[] values = {countTime, temp};
		this.temps.add(values);
	}

	public void clearTemp() {
		this.temps.clear();
	}

	/**
	 * Does nothing for null or for a different id. id, temp and the temps history are not copied,
	 * so the live reading stays with this object.
	 */
	public void copy(Needle t) {

		if (t == null) {
			return;
		}

		if (getId() == t.getId()) {
			setName(t.getName());
			setIconRes(t.getIconRes());
			setLevel(t.getLevel());
			setDesiredTempId(t.getDesiredTempId());
			setDesiredTempMin(t.getDesiredTempMin());
			setDesiredTempMax(t.getDesiredTempMax());
			setMinute(t.getMinute());
			setSecond(t.getSecond());
			setRemark(t.getRemark());
			setStarttime(t.getStarttime());
			setCountTime(t.getCountTime());
			setLastAlarmTime(t.getLastAlarmTime());
		}
	}

	@Override
	public String toString() {
		// Lists only id, reading, bounds, countTime and iconRes; name, timer and history are left
		// out.
		return "Needle [id=" + id
				+ ", temp=" + temp
				+ ", minTemp:" + desiredTempMin
				+ ",maxTemp:" + desiredTempMax
				+ ",countTime:" + countTime +
				",iconRes:"+iconRes+
				"]";
	}
}
