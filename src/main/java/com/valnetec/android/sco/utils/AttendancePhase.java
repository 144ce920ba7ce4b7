/*
 * Serializable bean for one attendance phase: a work type, a phase flag and name, and two matching
 * groups of values for the on-duty and off-duty clock-in, each with a record id, a state, a punch
 * time, a duty time and coordinates. Every value is a String with a plain getter and setter.
 * Nothing is parsed, checked or converted here, so callers own the formats of times, states and
 * coordinates. CalendarUtil holds a list of these for a single day.
 */
package com.valnetec.android.sco.utils;

import java.io.Serializable;

/**
 * Both this class and CalendarUtil, which holds a list of it, are Serializable, so a day and its
 * phases can be written out together with Java serialization. No serialVersionUID is declared, so
 * the computed default applies.
 */
public class AttendancePhase implements Serializable {
	private String workType;
	private String phaseFlag;
	private String phaseName;

	private String onAttRecordId; // 上班考勤打卡id
	private String onDutyState; // 上班考勤打卡状态
	private String onTime; // 上班打卡时间
	private String onDutyTime; // 上班

	/**
	 * Latitude and longitude are kept together in one String; its layout is not checked here.
	 */
	private String onCoords;// 上班打卡经纬度

	private String offAttRecordId; // 下班考勤打卡id
	private String offDutyState; // 下班考勤打卡状态
	private String offTime; // 下班打卡时间
	/**
	 * Off-duty counterpart of onDutyTime, read and written as an unparsed string.
	 */
	private String offDutyTime;

	private String offCoords;// 下班打卡经纬度

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getPhaseFlag() {
		return phaseFlag;
	}

	public void setPhaseFlag(String phaseFlag) {
		this.phaseFlag = phaseFlag;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}

	public String getOnAttRecordId() {
		return onAttRecordId;
	}

	public void setOnAttRecordId(String onAttRecordId) {
		this.onAttRecordId = onAttRecordId;
	}

	public String getOnDutyState() {
		return onDutyState;
	}

	public void setOnDutyState(String onDutyState) {
		this.onDutyState = onDutyState;
	}

	public String getOnTime() {
		return onTime;
	}

	public void setOnTime(String onTime) {
		this.onTime = onTime;
	}

	public String getOnDutyTime() {
		return onDutyTime;
	}

	public void setOnDutyTime(String onDutyTime) {
		this.onDutyTime = onDutyTime;
	}

	public String getOnCoords() {
		return onCoords;
	}

	public void setOnCoords(String onCoords) {
		this.onCoords = onCoords;
	}

	public String getOffAttRecordId() {
		return offAttRecordId;
	}

	public void setOffAttRecordId(String offAttRecordId) {
		this.offAttRecordId = offAttRecordId;
	}

	public String getOffDutyState() {
		return offDutyState;
	}

	public void setOffDutyState(String offDutyState) {
		this.offDutyState = offDutyState;
	}

	public String getOffTime() {
		return offTime;
	}

	public void setOffTime(String offTime) {
		this.offTime = offTime;
	}

	public String getOffDutyTime() {
		return offDutyTime;
	}

	public void setOffDutyTime(String offDutyTime) {
		this.offDutyTime = offDutyTime;
	}

	public String getOffCoords() {
		return offCoords;
	}

	public void setOffCoords(String offCoords) {
		this.offCoords = offCoords;
	}

}
