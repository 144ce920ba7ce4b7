/*
 * Serializable pair of an int approval result and a remark, readable but never settable.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;

public class ApproveRecord implements Serializable {
	private int result; // 1批准 3不批准
	private String remark;

	public int getResult() {
		return result;
	}

	public String getRemark() {
		return remark;
	}
}
