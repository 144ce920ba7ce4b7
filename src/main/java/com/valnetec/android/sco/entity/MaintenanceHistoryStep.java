/*
 * Serializable step in a maintenance history: the action id and name, an input type string, start
 * and end Dates, and the list of item values captured during the step.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaintenanceHistoryStep implements Serializable {
	private String actionId;
	private String actionName;
	private String inputType;
	private Date startTime;
	private Date endTime;
	/**
	 * Starts empty and getItems returns the live list. setItems swaps in the given reference, null
	 * included, so getItems can return null afterwards.
	 */
	private List<MaintenanceHistoryItem> items = new ArrayList<MaintenanceHistoryItem>();

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public List<MaintenanceHistoryItem> getItems() {
		return items;
	}

	public void setItems(List<MaintenanceHistoryItem> items) {
		this.items = items;
	}
}
