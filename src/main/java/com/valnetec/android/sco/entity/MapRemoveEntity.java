/*
 * Mutable wrapper around a single resource id string, resId.
 */
package com.valnetec.android.sco.entity;

public class MapRemoveEntity {
	private String resId;

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}
}
