/*
 * Table-mapped cycle definition keyed by _id, holding a name, a cycle type string and a float
 * cycle value.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;

@Table(name = "maintenance_cycle")
public class MaintenanceCycle {
	@Id
	private String _id;
	private String name;
	private String cycleType;
	/**
	 * Stored as a float, so fractional values such as 0.5 can be held, within float precision.
	 */
	private float cycleValue;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCycleType() {
		return cycleType;
	}

	public void setCycleType(String cycleType) {
		this.cycleType = cycleType;
	}

	public float getCycleValue() {
		return cycleValue;
	}

	public void setCycleValue(float cycleValue) {
		this.cycleValue = cycleValue;
	}
}
