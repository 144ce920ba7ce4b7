/*
 * Holds one person's attendance summary as strings: user id, name, attendance days, reality days
 * and leave count; with no setters or constructor, values arrive only by reflective filling.
 */
package com.valnetec.android.sco.entity;

public class Persons {
	private String userId;
	private String name;
	private String attendanceDay;
	private String realityDay;
	private String leaveCount;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAttendanceDay() {
		return attendanceDay;
	}

	public String getRealityDay() {
		return realityDay;
	}

	public String getLeaveCount() {
		return leaveCount;
	}
}
