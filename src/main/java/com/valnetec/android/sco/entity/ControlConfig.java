/*
 * Mutable configuration for one screen: a command string, an int request code and the list of
 * ControlConfigItem field definitions that belong to it.
 */
package com.valnetec.android.sco.entity;

import java.util.ArrayList;
import java.util.List;

public class ControlConfig {
	private String activityName;
	private String cmd;
	private int requestCode;
	/**
	 * Created empty with no setter; getControlConfigItemList hands out this live list, so items
	 * are added through that reference.
	 */
	private List<ControlConfigItem> controlConfigItemList = new ArrayList<ControlConfigItem>();

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public List<ControlConfigItem> getControlConfigItemList() {
		return controlConfigItemList;
	}
}
