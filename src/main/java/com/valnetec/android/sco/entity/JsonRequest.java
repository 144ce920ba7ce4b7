/*
 * Request body holder in which every field has a setter but only cmd can be read back. Apart from
 * cmd, the values are visible only to code that reads fields directly, such as a JSON serializer.
 */
package com.valnetec.android.sco.entity;

public class JsonRequest {
	private String cmd;
	private String imei;
	private String username;
	private String password;
	private String userId;
	private String resType;
	private String stepId;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}
}
