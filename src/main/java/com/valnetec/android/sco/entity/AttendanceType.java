package com.valnetec.android.sco.entity;

import java.io.Serializable;

public class AttendanceType implements Serializable {
	private String phaseFlag;
	private String phaseName;
	/**
	 * These two fields are package-private, unlike the others, so classes in this package can
	 * change them without the setters.
	 */
	String onWorkDate;	//上班打卡时间
	String offWorkDate;	// 	下班打卡时间
	/**
	 * @return the phaseFlag
	 */
	public String getPhaseFlag() {
		return phaseFlag;
	}
	/**
	 * @param phaseFlag the phaseFlag to set
	 */
	public void setPhaseFlag(String phaseFlag) {
		this.phaseFlag = phaseFlag;
	}
	/**
	 * @return the phaseName
	 */
	public String getPhaseName() {
		return phaseName;
	}
	/**
	 * @param phaseName the phaseName to set
	 */
	public void setPhaseName(String phaseName) {
		this.phaseName = phaseName;
	}
	/**
	 * @return the onWorkDate
	 */
	public String getOnWorkDate() {
		return onWorkDate;
	}
	/**
	 * @param onWorkDate the onWorkDate to set
	 */
	public void setOnWorkDate(String onWorkDate) {
		this.onWorkDate = onWorkDate;
	}
	/**
	 * @return the offWorkDate
	 */
	public String getOffWorkDate() {
		return offWorkDate;
	}
	/**
	 * @param offWorkDate the offWorkDate to set
	 */
	public void setOffWorkDate(String offWorkDate) {
		this.offWorkDate = offWorkDate;
	} 
	
	

}
