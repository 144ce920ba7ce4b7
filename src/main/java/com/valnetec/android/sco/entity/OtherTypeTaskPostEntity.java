/*
 * Mutable message describing a task destination: the screen string that sent it, and the end
 * point's id, name, type and map position. It also carries the behavior id and the task id and
 * name the destination belongs to.
 */
package com.valnetec.android.sco.entity;

import com.amap.api.maps.model.LatLng;

public class OtherTypeTaskPostEntity {
	private String fromActivity;
	private String endId;
	private String endName;
	private String endType;
	/**
	 * Holds an AMap LatLng object by reference rather than a "lng,lat" string like the coords
	 * fields. LatLng takes latitude first, so converting from such a string requires swapping the
	 * two parts.
	 */
	private LatLng endLatLng;
	private String behaviorId;
	private String taskId;
	private String taskName;

	public String getFromActivity() {
		return fromActivity;
	}

	public void setFromActivity(String fromActivity) {
		this.fromActivity = fromActivity;
	}

	public String getEndId() {
		return endId;
	}

	public void setEndId(String endId) {
		this.endId = endId;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	public String getEndType() {
		return endType;
	}

	public void setEndType(String endType) {
		this.endType = endType;
	}

	public LatLng getEndLatLng() {
		return endLatLng;
	}

	public void setEndLatLng(LatLng endLatLng) {
		this.endLatLng = endLatLng;
	}

	public String getBehaviorId() {
		return behaviorId;
	}

	public void setBehaviorId(String behaviorId) {
		this.behaviorId = behaviorId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
}
