/*
 * Pairs two mutable strings, toActivity and selectTabName, with plain getters and setters and no
 * other logic.
 */
package com.valnetec.android.sco.entity;

public class TabSelectEntity {
	private String toActivity;
	private String selectTabName;

	public String getToActivity() {
		return toActivity;
	}

	public void setToActivity(String toActivity) {
		this.toActivity = toActivity;
	}

	public String getSelectTabName() {
		return selectTabName;
	}

	public void setSelectTabName(String selectTabName) {
		this.selectTabName = selectTabName;
	}
}
