/*
 * Mutable, serializable record of one maintenance run on a resource. It names the resource and
 * behavior (with behavior type and group), the company, organization, user and receiver, and the
 * parent and task it belongs to. It also records where the run happened (address and coords), when
 * it started and ended, and its list of MaintenanceHistoryStep entries. Each step holds
 * MaintenanceHistoryItem values, forming a three-level tree that serializes as a whole because all
 * three classes implement Serializable.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaintenanceHistory implements Serializable {
	/**
	 * _id and id are two independent fields. Only _id has a setter, so id keeps whatever value the
	 * object was built with.
	 */
	private String _id;
	private String id;
	private String resourceId;
	private String resourceName;
	private String resourceType;
	private String behaviorId;
	private String behaviorName;
	private String behaviorType;
	private String behaviorGroupId;
	private String behaviorGroupName;
	private int stepSort;
	private String companyId;
	private String companyName;
	private String organizationId;
	private String organizationName;
	private String userId;
	private String userName;
	private String receiver;
	private String parentId;
	private String taskId;
	private String taskName;
	private String address;
	private String coords;
	/**
	 * The Date setters store the reference they are given, so changing that Date afterwards also
	 * changes this record.
	 */
	private Date startTime;
	private Date endTime;
	/**
	 * Starts as an empty list, and getSteps returns it live, so callers can append steps directly
	 * to it.
	 */
	private List<MaintenanceHistoryStep> steps = new ArrayList<MaintenanceHistoryStep>();

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getBehaviorId() {
		return behaviorId;
	}

	public void setBehaviorId(String behaviorId) {
		this.behaviorId = behaviorId;
	}

	public String getBehaviorName() {
		return behaviorName;
	}

	public void setBehaviorName(String behaviorName) {
		this.behaviorName = behaviorName;
	}

	public void setBehaviorType(String behaviorType) {
		this.behaviorType = behaviorType;
	}

	public void setBehaviorGroupId(String behaviorGroupId) {
		this.behaviorGroupId = behaviorGroupId;
	}

	public void setBehaviorGroupName(String behaviorGroupName) {
		this.behaviorGroupName = behaviorGroupName;
	}

	public int getStepSort() {
		return stepSort;
	}

	public void setStepSort(int stepSort) {
		this.stepSort = stepSort;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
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

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCoords() {
		return coords;
	}

	public void setCoords(String coords) {
		this.coords = coords;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public List<MaintenanceHistoryStep> getSteps() {
		return steps;
	}

	/**
	 * Replaces the list with the given reference, null included; after a null, getSteps returns
	 * null rather than a list.
	 */
	public void setSteps(List<MaintenanceHistoryStep> steps) {
		this.steps = steps;
	}
}
