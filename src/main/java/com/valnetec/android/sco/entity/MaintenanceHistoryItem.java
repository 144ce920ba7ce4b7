/*
 * Serializable single recorded value within a step: a code, a display name, a value kept as a
 * string whatever its kind, and the Date it was recorded.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;
import java.util.Date;

public class MaintenanceHistoryItem implements Serializable {
	private String code;
	private String name;
	private String value;
	private Date recordTime;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}
}
