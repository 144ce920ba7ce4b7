/*
 * Carries assessment figures for one person within a department. There are per-period counts and
 * year totals, plus work time and mileage. The object is filled through setters and read back
 * through getters, with no derived values or checks. Every field starts as null.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;

/**
 * @Description: 考核数据
 */
public class Assessment implements Serializable {

	private String orgId; // 部门编号
	private String orgName; // 部门名称
	private String userId; // 人员编号
	private String userName; // 人员名称
	/**
	 * The counts, from here through maintenanceCountForYear, are held as strings. A caller that
	 * sums or compares them must parse them first, and must handle null and non-numeric text.
	 */
	private String totalPlanCount;// 计划数
	private String planedCount; // 完成数
	private String infoCount; // 临时任务数
	private String heavyWeatherCount;// 恶劣天气数
	private String shiftCount; // 移交数
	private String maintenanceCount; // 维修数
	private String leaveCount; // 请假数
	/**
	 * The creation time is kept as plain text, so its format is whatever the producer supplied;
	 * nothing here parses or checks it.
	 */
	private String createTime;// 数据生成时间
	private String infoCountForYear; // 年度接单数
	private String leaveCountForYear; // 年度请假数
	private String totalForYear; // 年度总数
	private String palnedForYear; // 年度完成数
	private String maintenanceCountForYear;// 年度维修数

	/**
	 * These four are boxed Double, not primitives, so an unset value stays null. Unboxing one into
	 * a double without a null check throws NullPointerException.
	 */
	private Double workTime; // 工作时长
	private Double workMileage; // 巡检里程
	private Double workTimeForYear; // 年度工作时长
	private Double workMileageForYear; // 年度巡检里程

	public Double getWorkTime() {
		return workTime;
	}

	public void setWorkTime(Double workTime) {
		this.workTime = workTime;
	}

	public Double getWorkMileage() {
		return workMileage;
	}

	public void setWorkMileage(Double workMileage) {
		this.workMileage = workMileage;
	}

	public Double getWorkTimeForYear() {
		return workTimeForYear;
	}

	public void setWorkTimeForYear(Double workTimeForYear) {
		this.workTimeForYear = workTimeForYear;
	}

	public Double getWorkMileageForYear() {
		return workMileageForYear;
	}

	public void setWorkMileageForYear(Double workMileageForYear) {
		this.workMileageForYear = workMileageForYear;
	}

	public String getPalnedForYear() {
		return palnedForYear;
	}

	public void setPalnedForYear(String palnedForYear) {
		this.palnedForYear = palnedForYear;
	}

	public String getTotalForYear() {
		return totalForYear;
	}

	public void setTotalForYear(String totalForYear) {
		this.totalForYear = totalForYear;
	}

	public String getInfoCountForYear() {
		return infoCountForYear;
	}

	public void setInfoCountForYear(String infoCountForYear) {
		this.infoCountForYear = infoCountForYear;
	}

	public String getLeaveCountForYear() {
		return leaveCountForYear;
	}

	public void setLeaveCountForYear(String leaveCountForYear) {
		this.leaveCountForYear = leaveCountForYear;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTotalPlanCount() {
		return totalPlanCount;
	}

	public void setTotalPlanCount(String totalPlanCount) {
		this.totalPlanCount = totalPlanCount;
	}

	public String getPlanedCount() {
		return planedCount;
	}

	public void setPlanedCount(String planedCount) {
		this.planedCount = planedCount;
	}

	public String getInfoCount() {
		return infoCount;
	}

	public void setInfoCount(String infoCount) {
		this.infoCount = infoCount;
	}

	public String getHeavyWeatherCount() {
		return heavyWeatherCount;
	}

	public void setHeavyWeatherCount(String heavyWeatherCount) {
		this.heavyWeatherCount = heavyWeatherCount;
	}

	public String getShiftCount() {
		return shiftCount;
	}

	public void setShiftCount(String shiftCount) {
		this.shiftCount = shiftCount;
	}

	public String getMaintenanceCount() {
		return maintenanceCount;
	}

	public void setMaintenanceCount(String maintenanceCount) {
		this.maintenanceCount = maintenanceCount;
	}

	public String getLeaveCount() {
		return leaveCount;
	}

	public void setLeaveCount(String leaveCount) {
		this.leaveCount = leaveCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMaintenanceCountForYear() {
		return maintenanceCountForYear;
	}

	public void setMaintenanceCountForYear(String maintenanceCountForYear) {
		this.maintenanceCountForYear = maintenanceCountForYear;
	}

}
