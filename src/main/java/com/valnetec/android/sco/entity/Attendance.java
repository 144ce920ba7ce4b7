package com.valnetec.android.sco.entity;

import java.io.Serializable;

/**
 * Holds only the duty state, kept as an unparsed string.
 */
public class Attendance implements Serializable {
	private String dutyState;
	
	/**
	 * @return the dutyState
	 */
	public String getDutyState() {
		return dutyState;
	}
	/**
	 * @param dutyState the dutyState to set
	 */
	public void setDutyState(String dutyState) {
		this.dutyState = dutyState;
	}
	
	

}
