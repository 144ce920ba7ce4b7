/*
 * Wraps a single int flag, fixed at construction and read-only afterwards.
 */
package com.valnetec.android.sco.entity;

public class SaveDataEntity {
	private int flag;

	public SaveDataEntity(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
