/*
 * Serializable bean of seven String fields with pass-through accessors. Day counts and
 * approveLevel are kept as text, so callers must parse them before comparing smallDays with
 * largeDays.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * renaming a field stops older serialized instances from being read back.
 */
public class LeaveOrgList implements Serializable{
	private String id;
	private String largeOperator;
	/**
	 * Text, not a number; stays null until set.
	 */
	private String smallDays;
	private String smallOperator;
	private String largeDays;
	private String approveLevel;
	private String approveOrgId;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLargeOperator() {
		return largeOperator;
	}
	public void setLargeOperator(String largeOperator) {
		this.largeOperator = largeOperator;
	}
	public String getSmallDays() {
		return smallDays;
	}
	public void setSmallDays(String smallDays) {
		this.smallDays = smallDays;
	}
	public String getSmallOperator() {
		return smallOperator;
	}
	public void setSmallOperator(String smallOperator) {
		this.smallOperator = smallOperator;
	}
	public String getLargeDays() {
		return largeDays;
	}
	public void setLargeDays(String largeDays) {
		this.largeDays = largeDays;
	}
	public String getApproveLevel() {
		return approveLevel;
	}
	public void setApproveLevel(String approveLevel) {
		this.approveLevel = approveLevel;
	}
	public String getApproveOrgId() {
		return approveOrgId;
	}
	public void setApproveOrgId(String approveOrgId) {
		this.approveOrgId = approveOrgId;
	}
	
}
