/*
 * Serializable bean of six String fields with pass-through accessors. Every time and duration is
 * text, so any parsing or arithmetic on them happens outside this class.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;

public class SignTime implements Serializable {
	/**
	 * Fields are package-private, so other classes in this package can bypass the accessors; three
	 * names start upper-case, so their setters assign without this.
	 */
	String DutyDuration;
	String onWorkDate;
	String offWorkDate;
	String PmSignTime;
	String AmSignTime;
	String nowTime;

	public String getDutyDuration() {
		return DutyDuration;
	}

	public void setDutyDuration(String dutyDuration) {
		DutyDuration = dutyDuration;
	}

	public String getOnWorkDate() {
		return onWorkDate;
	}

	public void setOnWorkDate(String onWorkDate) {
		this.onWorkDate = onWorkDate;
	}

	public String getOffWorkDate() {
		return offWorkDate;
	}

	public void setOffWorkDate(String offWorkDate) {
		this.offWorkDate = offWorkDate;
	}

	public String getPmSignTime() {
		return PmSignTime;
	}

	public void setPmSignTime(String pmSignTime) {
		PmSignTime = pmSignTime;
	}

	public String getAmSignTime() {
		return AmSignTime;
	}

	public void setAmSignTime(String amSignTime) {
		AmSignTime = amSignTime;
	}

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}
}
