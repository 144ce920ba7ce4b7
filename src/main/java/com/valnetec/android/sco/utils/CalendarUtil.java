/*
 * Serializable bean for one calendar day of attendance: its date, its type, leave and
 * weekend-or-holiday flags, the hours worked that day, and day-level on-duty and off-duty states.
 * It also holds the list of AttendancePhase entries for the phases within that day. All values are
 * strings stored exactly as given.
 */
package com.valnetec.android.sco.utils;

import java.io.Serializable;
import java.util.List;

public class CalendarUtil implements Serializable {
	private String type;
	private String isLeave;// 请假
	private String isWeekendOrHoliday;// 周末或节假日
	private String dutyDuration;// 一天内的工时
	private String date;// 日期
	/**
	 * Day-level states, kept alongside the per-phase states inside attResultItems.
	 */
	private String onDutyState; // 上班考勤打卡状态
	private String offDutyState; // 下班考勤打卡状态

	/**
	 * Stays null until set; the getter hands back this same list instance, so changes made through
	 * it change this day.
	 */
	private List<AttendancePhase> attResultItems;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsWeekendOrHoliday() {
		return isWeekendOrHoliday;
	}

	public void setIsWeekendOrHoliday(String isWeekendOrHoliday) {
		this.isWeekendOrHoliday = isWeekendOrHoliday;
	}

	public String getDutyDuration() {
		return dutyDuration;
	}

	public void setDutyDuration(String dutyDuration) {
		this.dutyDuration = dutyDuration;
	}

	public List<AttendancePhase> getAttResultItems() {
		return attResultItems;
	}

	public void setAttResultItems(List<AttendancePhase> attResultItems) {
		this.attResultItems = attResultItems;
	}

	public String getDate() {
		return date;
	}

	public String getIsLeave() {
		return isLeave;
	}

	public void setIsLeave(String isLeave) {
		this.isLeave = isLeave;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOnDutyState() {
		return onDutyState;
	}

	public void setOnDutyState(String onDutyState) {
		this.onDutyState = onDutyState;
	}

	public String getOffDutyState() {
		return offDutyState;
	}

	public void setOffDutyState(String offDutyState) {
		this.offDutyState = offDutyState;
	}

}
