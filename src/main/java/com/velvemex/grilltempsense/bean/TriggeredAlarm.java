/*
 * Records one alarm that has fired: which needle, the food name and icon, a trigger type, a value,
 * a remark and when it happened. It is a plain bean, and only toString does any work, printing
 * triggerTime both raw and through StringUtil.DATE_FORMAT.
 */
package com.velvemex.grilltempsense.bean;

import com.velvemex.grilltempsense.util.StringUtil;

import java.util.Date;

/**
 * 存储已经触发的任务。
 */
public class TriggeredAlarm extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Separate from needleId; toString prints needleId but not this id.
	 */
	private int id;

	private int needleId;
	/**
	 * 食物名称。
	 */
	private String food;

	private int iconRes;

	/**
	 * 触发类型。
	 */
	private int triggerType;

	private float val;

	/**
	 * 备注。
	 */
	private String remark;

	/**
	 * 触发时间。
	 */
	private long triggerTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNeedleId() {
		return needleId;
	}

	public void setNeedleId(int needleId) {
		this.needleId = needleId;
	}

	public String getFood() {
		return food;
	}

	public void setFood(String food) {
		this.food = food;
	}

	public int getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(int triggerType) {
		this.triggerType = triggerType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(long triggerTime) {
		this.triggerTime = triggerTime;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public float getVal() {
		return val;
	}

	public void setVal(float val) {
		this.val = val;
	}

	@Override
	public String toString() {
		// triggerTime goes to new Date(long), so it is read as milliseconds since the epoch.
		return "TriggeredAlarm [" +
				"needleId=" + needleId +
				", triggerType=" + triggerType +
				", food=" + food +
				", icon:"+iconRes+
				",val:"+val+
				",remark=" + remark +
				", triggerTime=" + triggerTime +
				",date:" + StringUtil.DATE_FORMAT.format(new Date(triggerTime)) +
				"]";
	}
}
