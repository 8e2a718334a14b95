/*
 * Plain bean of getters and setters; isTempRange is its only logic, and toString lists every field
 * except iconRes for logs.
 */
package com.velvemex.grilltempsense.bean;

/**
 * A food preset: built-in ones carry negative ids, custom ones the database _id. Temperatures are
 * kept in ℃; equal min and max mean a single target.
 */
public class PresetFood extends BaseBean {

	/**
	 * Fixed, so data serialized with one build of this class still reads back after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int iconRes;
	/**
	 * 熟度等级，0 表示不分熟度。
	 */
	private byte level;
	private float minTemp;
	private float maxTemp;
	private boolean systemItem;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public float getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(float minTemp) {
		this.minTemp = minTemp;
	}

	public float getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(float maxTemp) {
		this.maxTemp = maxTemp;
	}

	public boolean isSystemItem() {
		return systemItem;
	}

	public void setSystemItem(boolean systemItem) {
		this.systemItem = systemItem;
	}

	/**
	 * 最低温度和最高温度不同，即为温度范围。
	 */
	public boolean isTempRange() {
		// Exact float comparison: min 63 and max 63 give false (one target), min 55 and max 60
		// give true, and values that differ only by rounding also count as a range.
		return getMinTemp() != getMaxTemp();
	}

	@Override
	public String toString() {
		return "PresetFood [id=" + id + ", name=" + name + ", level=" + level
				+ ", minTemp=" + minTemp + ", maxTemp=" + maxTemp + ", system=" + systemItem + "]";
	}
}
